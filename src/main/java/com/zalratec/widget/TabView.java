/*
 * Draws a four-tab bar and keeps at most one tab highlighted. Taps on the four tab containers and
 * calls to setCurrentTab both go through switchState. switchState greys all icons and labels,
 * highlights the chosen one, then notifies the registered listener. mState holds the current index
 * and suppresses repeat work, so the listener hears only real changes.
 */
package com.zalratec.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrivo.comic.R;

/**
 * 自定义Tab Bar控件
 */
public class TabView extends LinearLayout implements OnClickListener {

    private final ImageView mStateButton1, mStateButton2, mStateButton3, mStateButton4;

    private OnTabChangeListener mOnTabChangedListener;

    /**
     * Starts at -1, outside the 0 to 3 range, so the first setCurrentTab with any tab index always
     * applies and fires the listener.
     */
    private int mState = -1;

    private final TextView mText1, mText2, mText3, mText4;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // Inflates the tab layout into this view, so the findViewById calls below search its
        // children.
        inflate(context, R.layout.widget_view_tab, this);

        mStateButton1 = (ImageView) findViewById(R.id.button_state1);
        mStateButton2 = (ImageView) findViewById(R.id.button_state2);
        mStateButton3 = (ImageView) findViewById(R.id.button_state3);
        mStateButton4 = (ImageView) findViewById(R.id.button_state4);

        LinearLayout tabLayout1 = (LinearLayout) findViewById(R.id.tab_host_1);
        LinearLayout tabLayout2 = (LinearLayout) findViewById(R.id.tab_host_2);
        LinearLayout tabLayout3 = (LinearLayout) findViewById(R.id.tab_host_3);
        LinearLayout tabLayout4 = (LinearLayout) findViewById(R.id.tab_host_4);

        tabLayout1.setOnClickListener(this);
        tabLayout2.setOnClickListener(this);
        tabLayout3.setOnClickListener(this);
        tabLayout4.setOnClickListener(this);

        mText1 = (TextView) findViewById(R.id.button_text_1);
        mText2 = (TextView) findViewById(R.id.button_text_2);
        mText3 = (TextView) findViewById(R.id.button_text_3);
        mText4 = (TextView) findViewById(R.id.button_text_4);
    }

    /**
     * Set the listener before the first setCurrentTab if the initial tab should also be reported.
     */
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        mOnTabChangedListener = listener;
    }

    /**
     * Behaves like a tap: the listener is notified too, unless index equals the current tab.
     */
    public void setCurrentTab(int index) {
        switchState(index);
    }

    private void switchState(int state) {
        // Re-selecting the current tab does nothing and sends no callback.
        if (mState != state) {
            mState = state;

            // All four are reset first so that only the chosen tab ends up selected and coloured.
            mStateButton1.setSelected(false);
            mStateButton2.setSelected(false);
            mStateButton3.setSelected(false);
            mStateButton4.setSelected(false);

            mText1.setTextColor(Color.GRAY);
            mText2.setTextColor(Color.GRAY);
            mText3.setTextColor(Color.GRAY);
            mText4.setTextColor(Color.GRAY);

            switch (mState) {
                case 0:
                    // Highlight colour for the active label; each case uses the same value.
                    mText1.setTextColor(Color.rgb(0, 201, 141));
                    mStateButton1.setSelected(true);
                    break;
                case 1:
                    mText2.setTextColor(Color.rgb(0, 201, 141));
                    mStateButton2.setSelected(true);
                    break;
                case 2:
                    mText3.setTextColor(Color.rgb(0, 201, 141));
                    mStateButton3.setSelected(true);
                    break;
                case 3:
                    mText4.setTextColor(Color.rgb(0, 201, 141));
                    mStateButton4.setSelected(true);
                    break;

                // An index outside 0 to 3 leaves every tab grey, but it is still stored in mState
                // and still reported below.
                default:
                    break;
            }

            if (mOnTabChangedListener != null) {
                mOnTabChangedListener.onTabChange(mState);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The tab containers map to indices 0 to 3 in order; other ids are ignored.
        switch (v.getId()) {
            case R.id.tab_host_1:
                switchState(0);
                break;

            case R.id.tab_host_2:
                switchState(1);
                break;

            case R.id.tab_host_3:
                switchState(2);
                break;

            case R.id.tab_host_4:
                switchState(3);
                break;

            default:
                break;
        }
    }

    /**
     * Receives the new index after the bar has already been redrawn for it.
     */
    public interface OnTabChangeListener {
        /**
         * 页面切换时的回调
         *
         * @param state
         */
        public void onTabChange(int state);
    }
}
