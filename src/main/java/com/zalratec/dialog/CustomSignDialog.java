package com.zalratec.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrivo.comic.R;

/**
 * The sign-in dialog: a CustomDialog with a field for the phone number and a close button.
 */
public class CustomSignDialog extends CustomDialog {

    public EditText mEdit;

    public CustomSignDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {
        private String neutralButtonText;
        private DialogInterface.OnClickListener neutralButtonClickListener;

        public Builder(Context context) {
            super(context);
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            neutralButtonText = text;
            neutralButtonClickListener = listener;
            return this;
        }

        @Override
        public CustomSignDialog create() {
            CustomSignDialog dialog = create(new CustomSignDialog(context), R.layout.dialog_sign_layout);
            dialog.mEdit = (EditText) dialog.findViewById(R.id.phone_edit);
            bindButton(dialog, (TextView) dialog.findViewById(R.id.btn_close), neutralButtonText,
                    neutralButtonClickListener, DialogInterface.BUTTON_NEUTRAL);
            return dialog;
        }
    }
}
