package com.zalratec.dialog;

import android.content.Context;

import com.lorrivo.comic.R;

/**
 * The monthly VIP offer: a CustomDialog with the offer's own layout.
 */
public class MouthPayDialog extends CustomDialog {

    public MouthPayDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public MouthPayDialog create() {
            return create(new MouthPayDialog(context), R.layout.dialog_mouth_layout);
        }
    }
}
