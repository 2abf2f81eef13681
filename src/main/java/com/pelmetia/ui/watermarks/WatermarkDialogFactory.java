/*
 * Builds three small untitled dialogs for the watermark screens, each inflated from its own layout
 * over a transparent window background. Every factory method follows the same steps: create the
 * Dialog, request no title, inflate, wire one click listener, set the content view, then store the
 * dialog in the root view's tag. The click listeners read that tag back to dismiss the dialog and
 * pass the choice to an optional listener interface, which may be null. Callers must call show()
 * on the returned dialog themselves.
 */
package com.pelmetia.ui.watermarks;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetia.R;
import com.pelmetia.data.entities.Watermark;

import utils.ImageLoaderHelper;

public class WatermarkDialogFactory {


    /**
     * Callback for the notice dialog; onCancel runs when the user presses its OK text.
     */
    public static interface NoWatermarkFoundDialogListener {

        void onCancel();
    }

    public static Dialog createNoWatermarkFound(Context context, final NoWatermarkFoundDialogListener listener) {

        final Dialog dialog = new Dialog(context);

        // Window features must be requested before setContentView, so this comes ahead of the
        // inflate-and-set steps below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; setContentView later attaches it to the dialog's window.
        final View view = inflater.inflate(R.layout.watermark_issue_dialog, null);

        TextView txt_ok = view.findViewById(R.id.txt_ok);

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is read from the view tag set just before the factory returns, which
                // has always happened by the time a click arrives.
                Dialog tmpDialog = (Dialog) view.getTag();

                switch (v.getId()) {

                    case R.id.txt_ok:
                        if (listener != null) {
                            listener.onCancel();
                        }
                        tmpDialog.dismiss();
                        break;

                    // Only txt_ok carries this listener, so this branch runs only if the listener
                    // is attached to another view.
                    default:
                        tmpDialog.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                        break;
                }
            }
        });

        // The back key or a touch outside dismisses the dialog without calling listener.onCancel,
        // since no cancel listener is set on the dialog.
        dialog.setCancelable(true);
        dialog.setContentView(view);
        view.setTag(dialog);

        return dialog;
    }

    /**
     * Callbacks for the image-source dialog: camera, gallery or cancel; each fires once, before
     * the dialog is dismissed.
     */
    public static interface AddImageDialogListener {
        void onGallery();

        void onTakePicture();

        void onCancel();
    }

    public static Dialog createAddNewImage(Context context, final AddImageDialogListener listener) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.watermark_add_picture_dialog, null);

        TextView txt_take_picture = view.findViewById(R.id.txt_take_picture);
        TextView txt_gallery = view.findViewById(R.id.txt_gallery);
        TextView txt_cancel = view.findViewById(R.id.txt_cancel);

        // One shared handler serves all three text views and routes by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dialog tmpDialog = (Dialog) view.getTag();

                switch (v.getId()) {
                    case R.id.txt_take_picture:
                        if (listener != null) {
                            listener.onTakePicture();
                        }
                        tmpDialog.dismiss();
                        break;
                    case R.id.txt_gallery:
                        if (listener != null) {
                            listener.onGallery();
                        }
                        tmpDialog.dismiss();
                        break;
                    case R.id.txt_cancel:
                        if (listener != null) {
                            listener.onCancel();
                        }
                        tmpDialog.dismiss();
                        break;
                    default:
                        tmpDialog.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                        break;
                }
            }
        };

        txt_take_picture.setOnClickListener(onClickListener);
        txt_gallery.setOnClickListener(onClickListener);
        txt_cancel.setOnClickListener(onClickListener);

        // As with the notice dialog, cancelling by the back key or an outside touch skips every
        // listener callback.
        dialog.setCancelable(true);
        dialog.setContentView(view);
        view.setTag(dialog);

        return dialog;
    }

    public static interface AddWatermarkFromDeepLinkListener {

        void onCancel();

        void onAdd();
    }

    /**
     * The watermark's saved file path is loaded as a thumbnail into the logo view; watermark must
     * be non-null since getSourceFileSavePath is called on it directly.
     */
    public static Dialog createAddWatermarkFromDeepLink(Context context, Watermark watermark, final AddWatermarkFromDeepLinkListener listener) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.watermark_deeplink_watermark, null);

        ImageView img_watermark_logo = view.findViewById(R.id.img_watermark_logo);
        TextView txt_cancel = view.findViewById(R.id.txt_cancel);
        TextView txt_add = view.findViewById(R.id.txt_add);

        ImageLoaderHelper.loadThumbnailImageFromUrl(img_watermark_logo, watermark.getSourceFileSavePath());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dialog tmpDialog = (Dialog) view.getTag();

                switch (v.getId()) {
                    case R.id.txt_add:
                        if (listener != null) {
                            listener.onAdd();
                        }
                        tmpDialog.dismiss();
                        break;
                    case R.id.txt_cancel:
                        if (listener != null) {
                            listener.onCancel();
                        }
                        tmpDialog.dismiss();
                        break;

                    default:
                        tmpDialog.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                        break;
                }
            }
        };

        txt_cancel.setOnClickListener(onClickListener);
        txt_add.setOnClickListener(onClickListener);

        // Not cancelable, so the back key cannot close this dialog; the user must press Add or
        // Cancel, which gives exactly one listener callback when a listener is given.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        view.setTag(dialog);

        return dialog;
    }

}
