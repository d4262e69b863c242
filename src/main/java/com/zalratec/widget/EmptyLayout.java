package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrivo.comic.R;

/**
 * Stands in for a list while it loads, fails or is empty. A tap on a failed or empty list goes to
 * the listener set with setOnLayoutClickListener, to load it again.
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final ImageView mImage;
    private final TextView mText;
    private final ProgressBar mProgress;
    private View.OnClickListener mListener;
    private int mErrorState = NETWORK_LOADING;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_error_layout, this);
        mImage = (ImageView) findViewById(R.id.img_error_layout);
        mText = (TextView) findViewById(R.id.tv_error_layout);
        mProgress = (ProgressBar) findViewById(R.id.animProgress);
        setOnClickListener(this);
    }

    /**
     * 1 network error, 2 loading, 3 no data, 4 hidden.
     */
    public void setErrorType(int type) {
        mErrorState = type;
        setVisibility(type == HIDE_LAYOUT ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(type == NETWORK_LOADING ? View.VISIBLE : View.GONE);
        mImage.setVisibility(type == NETWORK_ERROR || type == NODATA ? View.VISIBLE : View.GONE);
        switch (type) {
            case NETWORK_ERROR:
                mImage.setImageResource(R.drawable.page_icon_network);
                mText.setText(R.string.error_view_network_error_click_to_refresh);
                break;
            case NETWORK_LOADING:
                mText.setText(R.string.error_view_loading);
                break;
            case NODATA:
                mImage.setImageResource(R.drawable.page_icon_empty);
                mText.setText(R.string.error_view_no_data);
                break;
            default:
                break;
        }
    }

    public void setOnLayoutClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null && (mErrorState == NETWORK_ERROR || mErrorState == NODATA)) {
            mListener.onClick(v);
        }
    }
}
