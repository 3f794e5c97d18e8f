/*
 * Builds a bottom sheet with two text entries, share and save, for the QR image. In one build
 * call, Builder inflates the layout, wires each entry's click to the ShareActions it holds, then
 * creates, sizes and shows a ShareDialog. The actions can be set before or after build, because
 * the click listeners read the field only when tapped. With no actions set, taps do nothing.
 */
package com.selnovan.thumei.Activity.qr.dialog;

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

import com.selnovan.thumei.Application.config.AppConfig;
import com.selnovan.thumei.R;

/**
 * Bottom sheet with share and save entries for the QR image, built through Builder.
 */
public class ShareDialog extends Dialog {

    /**
     * Only the theme is passed on; Builder always supplies ActionSheetDialogStyle.
     */
    public ShareDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{

        private Context context;

        private TextView shareView;
        private TextView saveView;

        private ShareActions shareActions;

        public Builder(Context context){
            this.context = context;
        }

        /**
         * Shows the dialog before returning it. The actions are read at click time and close the
         * dialog themselves (ShowQRActivity dismisses it in onShare/onSave).
         */
        public ShareDialog build(){
            // The layout is inflated with a null parent, so its layout params are given at
            // setContentView instead.
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_share, null);
            shareView = (TextView) view.findViewById(R.id.share_dialog_share);
            saveView = (TextView) view.findViewById(R.id.share_dialog_save);

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check lets the dialog be shown before setShareActions is called.
                    if (shareActions != null){
                        shareActions.onShare();
                    }
                }
            });

            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareActions != null){
                        shareActions.onSave();
                    }
                }
            });

            final ShareDialog dialog = new ShareDialog(context, R.style.ActionSheetDialogStyle);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Window window = dialog.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();
            // Bottom gravity plus a width of AppConfig.screenWidth makes the window span the
            // screen along its lower edge.
            window.setGravity(Gravity.BOTTOM);
            lp.width = AppConfig.screenWidth;

            window.setAttributes(lp);

            dialog.show();
            return dialog;
        }

        public void setShareActions(ShareActions shareActions) {
            this.shareActions = shareActions;
        }

        /**
         * Both methods are called from the click listeners. Neither listener dismisses the dialog,
         * so implementers must.
         */
        public interface ShareActions{
            void onShare();
            void onSave();
        }
    }
}
