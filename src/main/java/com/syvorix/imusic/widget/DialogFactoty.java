/*
 * Builds two dialogs: a progress dialog that is already showing with a fixed loading message, and
 * a confirm dialog inflated from confirm_dialog with caller-supplied content text and two button
 * listeners. Both methods show the dialog before returning it, so callers only keep the reference
 * to dismiss it later.
 */
package com.syvorix.imusic.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvorix.imusic.R;

public class DialogFactoty {
    public static ProgressDialog createProgressDialog(Context context) {
        return ProgressDialog.show(context, null, "正在加载，请稍后");
    }

    /**
     * The two buttons only run the caller's listeners, and this method does not dismiss the
     * dialog, so a listener must call dismiss on the returned dialog to close it.
     */
    public static AlertDialog showDialow(Context context, String content, View.OnClickListener onClickListenerLeft, View.OnClickListener onClickListenerRight) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
        TextView textViewContent = (TextView) view.findViewById(R.id.textView17);
        textViewContent.setText(content);
        view.findViewById(R.id.button).setOnClickListener(onClickListenerLeft);
        view.findViewById(R.id.button5).setOnClickListener(onClickListenerRight);
        alertDialog.setView(view);
        alertDialog.show();
        return alertDialog;
    }
}
