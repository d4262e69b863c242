/*
 * Part of the com.highlight stand-in (see HighLight): the tip above the lit rect, starting at its
 * middle.
 */
package com.highlight.position;

import android.graphics.RectF;
import android.view.Gravity;

import com.highlight.HighLight;

public class OnTopPosCallback extends OnBaseCallback {

    public OnTopPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.gravity = Gravity.LEFT | Gravity.BOTTOM;
        marginInfo.leftMargin = rectF.centerX();
        marginInfo.bottomMargin = bottomMargin + rectF.height() + offset;
    }
}
