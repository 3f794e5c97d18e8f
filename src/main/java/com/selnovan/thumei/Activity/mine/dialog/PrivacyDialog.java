/*
 * Builds and at once shows a bottom-sheet prompt. It reuses the person menu layout and swaps in
 * the privacy message and two button texts. The view the menu uses for logout becomes cancel, and
 * the settings view becomes confirm. Each click goes to the OnPrivacyClickListener that is set on
 * the Builder at click time, if there is one. Callers create a Builder, set the listener and call
 * build, which returns the dialog already showing.
 */
package com.selnovan.thumei.Activity.mine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnovan.thumei.R;
import com.selnovan.thumei.Application.config.AppConfig;

public class PrivacyDialog extends Dialog {

    public PrivacyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;

        private TextView messageView;

        //取消按钮
        private TextView cancelView;
        //确认按钮
        private TextView confirmView;

        private OnPrivacyClickListener listener;


        public Builder(Context context) {
            this.context = context;
        }

        public PrivacyDialog build() {
            // Same layout as PersonMenuDialog, so the ids below keep their menu names while
            // showing other text.
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.new_person_dialog_view, null);
            messageView = (TextView) view.findViewById(R.id.person_dialog_msg);
            // Set in code, so these strings replace whatever text the shared layout gives the
            // three views.
            messageView.setText(context.getString(R.string.privarydialog_msg));
            cancelView = (TextView) view.findViewById(R.id.person_dialog_logout);
            cancelView.setText(context.getString(R.string.privarydialog_cancle));
            confirmView = (TextView) view.findViewById(R.id.person_dialog_set);
            confirmView.setText(context.getString(R.string.privarydialog_set));

            // Neither handler dismisses the dialog; each only calls the listener, so closing on
            // cancel or confirm happens outside this class.
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });

            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });

            // Built with the same ActionSheetDialogStyle theme as the person menu, so both sheets
            // look alike.
            final PrivacyDialog dialog = new PrivacyDialog(context, R.style.ActionSheetDialogStyle);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Window window = dialog.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();
            // Gravity and width are set on the window attributes, so the sheet sits at the bottom
            // and is AppConfig.screenWidth wide.
            window.setGravity(Gravity.BOTTOM);
            lp.width = AppConfig.screenWidth;

            window.setAttributes(lp);

            // Shown before returning, so build both creates the prompt and puts it on screen.
            dialog.show();
            return dialog;
        }

        public void setListener(OnPrivacyClickListener listener) {
            this.listener = listener;
        }

        public interface OnPrivacyClickListener {
            void onCancel();
            void onConfirm();
        }
    }
}
