/*
 * Wraps the MaterialDialog builder so that a screen can show a titled two-button dialog and get
 * the taps through OnDialogClickListener.
 */
package com.mivono.charge.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtils {

    /**
     * A two-button dialog that only its buttons close, so a forced update cannot be tapped away.
     */
    public static void showMyDialog(Context context, String title, String content, String okText,
                                    String cancelText, final OnDialogClickListener listener) {
        // cancelable(false) blocks the back key and outside taps, leaving the buttons as the only
        // way to answer. listener must not be null, because both callbacks call it without a
        // check.
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(okText)
                .negativeText(cancelText)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Runs on the main thread when the positive button is tapped, so the
                        // listener may touch views directly.
                        listener.onConfirm();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }
}
