/*
 * Builds an untitled dialog with a transparent window background that asks whether to connect to
 * the named service, and reports the user's choice to an optional listener. Both buttons share one
 * click listener. That listener finds the dialog through the content view's tag, which is set only
 * after the view becomes the dialog's content, and dismisses it. Connect calls onConnect before
 * dismissing, while cancel dismisses first and then calls onCancel. Callers receive the dialog
 * unshown and must show it themselves.
 */
package com.pelmetia.ui.orange.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelmetia.R;

import utils.PlatformUtils;

public class WebLoginConnectionDialogFactory
{
    public static Dialog create(Context context, final OrangeConnectionDialogListener listener, final String serviceName)
    {
        final Dialog connectionDialog = new Dialog(context);
        connectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        connectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View connectionDialogView = LayoutInflater.from(context).inflate(R.layout.orange_connection_dialog, null);

        TextView txt_cancel = connectionDialogView.findViewById(R.id.txt_cancel);
        TextView txt_connect = connectionDialogView.findViewById(R.id.txt_connect);
        TextView txt_title = connectionDialogView.findViewById(R.id.txt_title);
        TextView txt_desc = connectionDialogView.findViewById(R.id.txt_desc);

        // Same capitalising rule as the login screen, so serviceName must be non-empty; "orange"
        // becomes "Orange".
        String capitalServiceName = serviceName.toUpperCase().charAt(0) + serviceName.substring(1);
        txt_title.setText(capitalServiceName);
        // The prompt resource is used as a format string, and the capitalised name fills its slot.
        txt_desc.setText(String.format(PlatformUtils.getString(R.string.web_login_connect_prompt), capitalServiceName));

        View.OnClickListener buttonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Dialog tagDialog = (Dialog) connectionDialogView.getTag();

                // Any view other than the connect button counts as cancel, so new buttons added to
                // this listener would cancel.
                if (v.getId() != R.id.txt_connect)
                {
                    tagDialog.dismiss();
                    if (listener != null)
                    {
                        listener.onCancel();
                    }
                }
                else
                {
                    if (listener != null)
                    {
                        listener.onConnect();
                    }
                    tagDialog.dismiss();
                }
            }
        };

        txt_cancel.setOnClickListener(buttonClickListener);
        txt_connect.setOnClickListener(buttonClickListener);

        // Closing with the back button dismisses the dialog without calling either listener
        // method, because no cancel listener is attached.
        connectionDialog.setCancelable(true);
        connectionDialog.setContentView(connectionDialogView);
        // The shared click listener casts this tag back to a Dialog; without it, a click would
        // have no dialog to dismiss.
        connectionDialogView.setTag(connectionDialog);
        return connectionDialog;
    }

    public interface OrangeConnectionDialogListener
    {
        void onCancel();

        void onConnect();
    }
}
