/*
 * Builds and at once shows a bottom sheet with two actions, logout and settings, from the
 * new_person_dialog_view layout. The caller creates a Builder, sets its OnMenuClickListener and
 * calls build. Clicks go to whatever listener is set at click time, and do nothing when none is
 * set.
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

public class PersonMenuDialog extends Dialog {

    public PersonMenuDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{

        private Context context;

        private TextView logoutView;
        private TextView settingView;

        private OnMenuClickListener listener;

        public Builder(Context context){
            this.context = context;
        }

        public PersonMenuDialog build(){
            // Inflated with no parent, so the MATCH_PARENT params passed to setContentView below
            // decide its size.
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.new_person_dialog_view, null);
            logoutView = (TextView) view.findViewById(R.id.person_dialog_logout);
            settingView = (TextView) view.findViewById(R.id.person_dialog_set);

            logoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the click happens, so a listener set after
                    // build still receives it.
                    if (listener != null){
                        listener.onLogout();
                    }
                }
            });

            settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onSetting();
                    }
                }
            });

            final PersonMenuDialog dialog = new PersonMenuDialog(context, R.style.ActionSheetDialogStyle);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Window window = dialog.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();
            // Gravity and width are set on the window attributes, so the sheet sits at the bottom
            // and is AppConfig.screenWidth wide.
            window.setGravity(Gravity.BOTTOM);
            lp.width = AppConfig.screenWidth;

            window.setAttributes(lp);

            // The dialog is already showing when build returns it, so the caller needs no show
            // call; neither click handler dismisses it.
            dialog.show();
            return dialog;
        }

        public void setListener(OnMenuClickListener listener) {
            this.listener = listener;
        }

        public interface OnMenuClickListener{
            void onLogout();
            void onSetting();
        }
    }
}
