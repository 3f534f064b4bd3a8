/*
 * Shows a list of strings as a full-width dialog anchored to the bottom of the screen. The
 * constructor stores the listener and the names, and onCreate builds the window, the list and the
 * cancel button. A tap on a row is passed on to the listener with its position, and then the
 * dialog closes. Cancel, back and a touch outside close it without calling the listener.
 */
package com.mivono.charge.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivono.charge.R;

import java.util.List;

/**
 * A dialog at the bottom of the screen listing the given choices above a cancel button. Tapping a
 * choice reports it to the listener and closes the dialog.
 */
public class SelectDialog extends Dialog implements AdapterView.OnItemClickListener {
    private final SelectDialogListener mListener;
    private final List<String> mNames;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        mListener = listener;
        mNames = names;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        Window window = getWindow();
        // Bottom gravity plus a MATCH_PARENT width makes a sheet across the screen's bottom edge;
        // the attributes have to be set back on the window before the change applies.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.gc_bottom_dialog_anim);

        ListView list = (ListView) findViewById(R.id.select_list);
        // Each row shows one string of mNames, in order, so the position given to the listener is
        // an index into mNames.
        list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_select_dialog, mNames));
        list.setOnItemClickListener(this);
        findViewById(R.id.select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener runs before dismiss, so it gets the tap while the list is still attached;
        // it must not be null.
        mListener.onItemClick(parent, view, position, id);
        dismiss();
    }

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
