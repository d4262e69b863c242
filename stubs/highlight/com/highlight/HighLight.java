/*
 * Stand-in for the com.highlight guide library, which no registry serves: a small working overlay
 * written from the app's calls. It dims the screen, leaves the highlighted views lit in a shape,
 * and places a tip view beside each of them.
 */
package com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HighLight {

    /** Where a tip view goes: its margins inside the overlay. */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
        public int gravity = Gravity.LEFT | Gravity.TOP;
    }

    /**
     * Places a tip view. rightMargin and bottomMargin are the distances from the lit rect to the
     * overlay's right and bottom edges.
     */
    public interface OnPosCallback {
        void getPosition(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /** Cuts the lit area for a view's rect out of the dimmed layer. */
    public interface LightShape {
        void shape(Canvas canvas, Paint paint, RectF rectF);
    }

    public interface OnClickCallback {
        void onClick();
    }

    private static class Light {
        View view;
        int padding;
        View tipView;
        OnPosCallback posCallback;
        LightShape shape;
    }

    private final Activity mActivity;
    private final List<Light> mLights = new ArrayList<Light>();
    private boolean mAutoRemove = true;
    private OnClickCallback mClickCallback;
    private FrameLayout mOverlay;

    public HighLight(Context context) {
        mActivity = (Activity) context;
    }

    /** Whether a tap on the overlay removes it. */
    public HighLight autoRemove(boolean autoRemove) {
        mAutoRemove = autoRemove;
        return this;
    }

    public HighLight addHighLight(View view, View tipView, OnPosCallback posCallback, LightShape shape) {
        return addHighLight(view, 0, tipView, posCallback, shape);
    }

    /** padding: how far the lit area reaches beyond the view, in pixels. */
    public HighLight addHighLight(View view, int padding, View tipView, OnPosCallback posCallback,
                                  LightShape shape) {
        Light light = new Light();
        light.view = view;
        light.padding = padding;
        light.tipView = tipView;
        light.posCallback = posCallback;
        light.shape = shape;
        mLights.add(light);
        return this;
    }

    public HighLight setClickCallback(OnClickCallback callback) {
        mClickCallback = callback;
        return this;
    }

    public void show() {
        if (mOverlay != null) {
            return;
        }
        final ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
        mOverlay = new FrameLayout(mActivity) {
            private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            {
                setWillNotDraw(false);
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(0xCC000000);
                for (Light light : mLights) {
                    light.shape.shape(canvas, mPaint, rectOf(light, root));
                }
            }
        };
        mOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickCallback != null) {
                    mClickCallback.onClick();
                }
                if (mAutoRemove) {
                    remove();
                }
            }
        });
        for (Light light : mLights) {
            RectF rect = rectOf(light, root);
            MarginInfo info = new MarginInfo();
            light.posCallback.getPosition(root.getWidth() - rect.right, root.getHeight() - rect.bottom, rect, info);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, info.gravity);
            params.leftMargin = (int) info.leftMargin;
            params.topMargin = (int) info.topMargin;
            params.rightMargin = (int) info.rightMargin;
            params.bottomMargin = (int) info.bottomMargin;
            mOverlay.addView(light.tipView, params);
        }
        root.addView(mOverlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (mOverlay != null) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
            mOverlay.removeAllViews();
            mOverlay = null;
        }
    }

    /** The view's rect, grown by its padding, in the coordinates of root. */
    private static RectF rectOf(Light light, View root) {
        int[] view = new int[2];
        int[] origin = new int[2];
        light.view.getLocationInWindow(view);
        root.getLocationInWindow(origin);
        float left = view[0] - origin[0] - light.padding;
        float top = view[1] - origin[1] - light.padding;
        return new RectF(left, top, left + light.view.getWidth() + 2 * light.padding,
                top + light.view.getHeight() + 2 * light.padding);
    }
}
