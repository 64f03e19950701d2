/*
 * Receives the protocol dialog's outcome: onSuccess("agree") or onFailure("disagree").
 */
package com.norretia.juhesdk.middle.view;

public interface JuheXieYiCallback {

    void onSuccess(String msg);

    void onFailure(String msg);
}
