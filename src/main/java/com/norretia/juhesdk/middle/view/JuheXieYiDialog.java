/*
 * Builds the privacy dialog in code, with a web view loading the given URL above a row of two
 * equal buttons. The web view fills all the height the buttons leave. Each button dismisses the
 * dialog before calling back, so a callback that opens the next screen or ends the process starts
 * with the dialog already closed.
 */
package com.norretia.juhesdk.middle.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The privacy protocol: a web page and two buttons. The user must choose one, so back and a
 * touch outside do not close it.
 */
public class JuheXieYiDialog extends Dialog {

    public JuheXieYiDialog(Activity activity, String url, final JuheXieYiCallback callback) {
        super(activity);
        setCancelable(false);
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(activity);
        webView.loadUrl(url);
        // Height 0 with weight 1 gives the page all the height the button row leaves.
        ll.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(activity);
        Button disagree = new Button(activity);
        disagree.setText("不同意");
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onFailure("disagree");
            }
        });
        Button agree = new Button(activity);
        agree.setText("同意");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onSuccess("agree");
            }
        });
        // Width 0 and weight 1 on both buttons split the row in half.
        buttons.addView(disagree, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(agree, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ll.addView(buttons, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setContentView(ll);
        // Stretches the dialog window to the whole screen; otherwise the dialog keeps its default
        // size.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
