/*
 * A progress dialog that neither a tap outside nor a single back press cancels. onCreate inflates
 * the second_down_dialog layout, centres the window and sets its width to the screen width minus
 * 50 pixels. The progress views are looked up only in onCreate, which Dialog runs on the first
 * show() or create(). setProgress and setProgressText therefore need that to have happened first,
 * or they reach null fields.
 */
package com.selnovan.thumei.Activity.newhomepage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnovan.thumei.R;

public class LoadingDialog extends Dialog {

    private Context context;
    /**
     * Consumes back-key events whose repeat count is 0. A normal press sends both its down and up
     * events with count 0, so a single back press does not cancel the dialog; other keys return
     * false and get default handling.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    };
    private ProgressBar progressBar;
    private TextView progressTextView;
    private TextView messageView;
    private TextView titleView;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.second_down_dialog, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(keyListener);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        messageView = (TextView) view.findViewById(R.id.dialog_msg);
        progressTextView = (TextView) view.findViewById(R.id.dialog_prgtxt);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_prg);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        dialogWindow.setGravity(Gravity.CENTER);
        // Width is in raw pixels, not dp: a 1080-pixel-wide screen gives a 1030-pixel dialog.
        params.width = metrics.widthPixels - 50;
        dialogWindow.setAttributes(params);

    }

    public void setProgress(int progress) {
        // Primary and secondary progress get the same value, so the secondary track stays hidden
        // under the main bar.
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(progress);
    }

    public void setProgressText(String text) {
        // Appends a fixed "/100", so setProgressText("42") shows 42/100; callers pass only the
        // count.
        progressTextView.setText(text + "/100");
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private Callback callback;

    public interface Callback {


    }


}
