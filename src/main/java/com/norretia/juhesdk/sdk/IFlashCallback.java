/*
 * Receives the channel initialization result: onSuccess with a message, or onFailed with a code
 * and a message.
 */
package com.norretia.juhesdk.sdk;

public interface IFlashCallback {

    void onSuccess(String msg);

    void onFailed(int code, String msg);
}
