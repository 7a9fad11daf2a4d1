/*
 * Shows a non-cancellable dialog with one text field for a Facebook page name, and passes the
 * typed text to the caller's callback when the settings button is pressed.
 */
package com.dravivia.ezpano.uvc.graph;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravivia.ezpano.R;

public class FacebookPageDialog {

    /**
     * 弹窗输入Facebook页面名称
     */
    public static void showDialog(final Context context, final OnCallback onCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = View.inflate(context, R.layout.input_facebook_page_layout, null);
        EditText pageNameEdx = (EditText) dialogView.findViewById(R.id.page_name);
        builder.setView(dialogView);
        builder.setTitle("Warning");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.facebook_page_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pageName = pageNameEdx.getText().toString();
                // Any text of one or more characters is accepted as-is, even a lone space. An
                // empty field skips the callback; instead the field is flagged with an error and a
                // short toast is shown.
                if (pageName != null && pageName.length()>=1) {
                    onCallback.onSucceed(pageName);
                } else {
                    CharSequence cs = context.getText(R.string.can_not_be_empty);
                    pageNameEdx.setError(cs);
                    Toast.makeText(context,R.string.can_not_be_empty,Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Implemented by the caller, and it only ever receives non-empty page names.
     */
    public interface OnCallback {
        void onSucceed(String pageNmae);
    }

}
