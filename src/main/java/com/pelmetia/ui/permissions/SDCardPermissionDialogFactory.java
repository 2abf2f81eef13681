/*
 * Builds two variants of a title-less, non-cancelable dialog with a transparent window background,
 * each from its own layout, and reports the user's choice through SDCardPermissionDialogListener.
 * In each variant one click listener is shared by the buttons and tells them apart by view id.
 * That listener reads the owning Dialog from the root view's tag, which is set just before the
 * dialog is returned. The countdown variant also runs a Handler loop that lowers an on-screen
 * number once a second and closes the dialog at zero. The plain variant offers a go-to-settings
 * button beside close.
 */
package com.pelmetia.ui.permissions;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelmetia.R;

import utils.DelayedClickListener;

public class SDCardPermissionDialogFactory {

    /**
     * Every call site checks the listener for null first, so either factory method may be given a
     * null listener.
     */
    public interface SDCardPermissionDialogListener {
        void onGoToSettings();
        void onClose();
    }

    // second design
    public static Dialog createWithCountdown(Context context, SDCardPermissionDialogListener listener) {
        // With setCancelable(false), back press and outside touches do nothing, so only the close
        // button or the timer can end this dialog.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background means only the inflated layout's own drawing is
        // visible, not the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_info_sdcard_permission2, null);

        final View closeButton = dialogView.findViewById(R.id.img_btn_close);
        final TextView txt_countdown = dialogView.findViewById(R.id.txt_countdown);

        // The text and the tag start equal at 6; the tag holds the count as an Integer, so the
        // runnable needs no separate counter field.
        txt_countdown.setText(String.valueOf(6));
        txt_countdown.setTag(6);
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the main thread, where the text updates below are allowed.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The count is unboxed from the tag and written back to both places; on the first
                // tick, for example, 6 becomes 5.
                int count = (int)txt_countdown.getTag();
                count--;

                txt_countdown.setText(String.valueOf(count));
                txt_countdown.setTag(count);

                // Reposting only while the count is non-zero ends the loop after exactly six
                // ticks; at zero the dialog closes as the close button would.
                if (count == 0) {
                    if (listener != null) {
                        listener.onClose();
                    }
                    dialog.dismiss();
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick is scheduled here at creation, so the six seconds count from this call
        // rather than from show().
        handler.postDelayed(runnable, 1000);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
            @Override
            public void onClick(View v) {
                if (!delayedClickHandler.isSafe()) return; // to prevent double click
                // The dialog comes from the tag set at the end of this method; a click can only
                // arrive once the dialog is shown, which is after that point.
                Dialog ownerDialog = (Dialog) dialogView.getTag();
                switch (v.getId()) {
                    case R.id.img_btn_close:
                        if (listener != null) {
                            listener.onClose();
                        }

                        ownerDialog.dismiss();
                        break;
                    default:
                        break;
                }
                // The pending tick is cancelled after any click, so the timer cannot call onClose
                // or dismiss a second time.
                handler.removeCallbacks(runnable);

            }
        };

        closeButton.setOnClickListener(onClickListener);

        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        // The dialog is stored on its root view so the shared click listener can reach it.
        dialogView.setTag(dialog);
        return dialog;
    }


    // first design
    public static Dialog create(Context context, SDCardPermissionDialogListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        // This layout also holds a go-to-settings view, which is wired below next to the close
        // button.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_info_sdcard_permission, null);

        final View closeButton = dialogView.findViewById(R.id.img_btn_close);
        final View goToSettingsButton = dialogView.findViewById(R.id.txt_go_to_settings);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
            @Override
            public void onClick(View v) {
                if (!delayedClickHandler.isSafe()) return; // to prevent double click
                Dialog ownerDialog = (Dialog) dialogView.getTag();
                // Each branch dismisses the dialog and makes exactly one listener call; an unknown
                // id dismisses first and then reports onClose, the reverse of the close branch.
                switch (v.getId()) {
                    case R.id.img_btn_close:
                        if (listener != null) {
                            listener.onClose();
                        }
                        ownerDialog.dismiss();
                        break;
                    case R.id.txt_go_to_settings:
                        if (listener != null) {
                            listener.onGoToSettings();
                        }
                        ownerDialog.dismiss();
                        break;
                    default:
                        ownerDialog.dismiss();
                        if (listener != null) {
                            listener.onClose();
                        }
                        break;
                }

            }
        };

        closeButton.setOnClickListener(onClickListener);
        goToSettingsButton.setOnClickListener(onClickListener);

        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialogView.setTag(dialog);
        return dialog;
    }
}
