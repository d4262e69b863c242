/*
 * Part of the com.highlight stand-in (see HighLight): the tip to the right of the lit rect.
 */
package com.highlight.position;

import android.graphics.RectF;

import com.highlight.HighLight;

public class OnRightPosCallback extends OnBaseCallback {

    public OnRightPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.leftMargin = rectF.right + offset;
        marginInfo.topMargin = rectF.top;
    }
}
