package com.zalratec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrivo.comic.R;

/**
 * The app's dialog: a title, a message and up to two buttons. A button's listener gets the dialog
 * and closes it itself when it should.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public static class Builder {
        protected final Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveButtonText = text;
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeButtonText = text;
            negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            return create(new CustomDialog(context), R.layout.dialog_normal_layout);
        }

        /**
         * Fills the dialog with the layout, its title, message and buttons; a button without a
         * listener is not shown.
         */
        protected <T extends CustomDialog> T create(T dialog, int layout) {
            View view = LayoutInflater.from(context).inflate(layout, null);
            ((TextView) view.findViewById(R.id.title)).setText(title);
            TextView messageView = (TextView) view.findViewById(R.id.message);
            if (messageView != null) {
                messageView.setText(message);
            }
            bindButton(dialog, (TextView) view.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (TextView) view.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * An empty text keeps the button's own text from the layout.
         */
        protected void bindButton(final Dialog dialog, TextView button, String text,
                                  final DialogInterface.OnClickListener listener, final int which) {
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            if (text != null && text.length() > 0) {
                button.setText(text);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
