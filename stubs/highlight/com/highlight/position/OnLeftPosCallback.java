/*
 * Part of the com.highlight stand-in (see HighLight): the tip to the left of the lit rect.
 */
package com.highlight.position;

import android.graphics.RectF;
import android.view.Gravity;

import com.highlight.HighLight;

public class OnLeftPosCallback extends OnBaseCallback {

    public OnLeftPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.gravity = Gravity.RIGHT | Gravity.TOP;
        marginInfo.rightMargin = rightMargin + rectF.width() + offset;
        marginInfo.topMargin = rectF.top;
    }
}
