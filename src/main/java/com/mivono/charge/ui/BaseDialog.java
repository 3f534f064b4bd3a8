/*
 * Dialog subclass that only passes its context and theme to Dialog's constructor.
 */
package com.mivono.charge.ui;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

	private String pageTitle;


	public BaseDialog(Context context, int theme) {
        super(context,theme);
    }

}
