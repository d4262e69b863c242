/*
 * Part of the com.highlight stand-in (see HighLight): places a tip view at a given distance from
 * the lit rect.
 */
package com.highlight.position;

import com.highlight.HighLight;

public abstract class OnBaseCallback implements HighLight.OnPosCallback {

    /** Distance between the lit rect and the tip, in pixels. */
    protected final float offset;

    public OnBaseCallback(float offset) {
        this.offset = offset;
    }
}
