/*
 * Shows at most one loading dialog, tracked in a static field. show() dismisses any current dialog
 * and displays a new one, and hideLoading() dismisses and clears it. When a dialog is created it
 * plays the animation in its layout's image and schedules a message that dismisses whatever dialog
 * is current 10 seconds later. The dialog therefore closes even when hideLoading() is never
 * called.
 */
package com.zalratec;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lorrivo.comic.R;

/**
 * 程序等待窗口
 */
public class LoadingDialog extends Dialog {
	private static LoadingDialog instance = null;
	private ImageView mImageView;
	private AnimationDrawable mAnimation;

	/**
	 * Replaces rather than stacks: two quick calls leave only the second dialog showing.
	 */
	public static void show(Context context) {
		if (instance != null) {
			instance.dismiss();
		}

		instance = new LoadingDialog(context, R.style.DialogBgNoDark);

		instance.show();
	}

	public static void hideLoading() {
		if(instance != null) {
			instance.dismiss();
			instance = null;
		}
	}

	// 超时后自动关闭等待窗口
	private static Handler handler = new Handler() {
		// Code 0 is the timeout and other codes are ignored. If hideLoading() already ran,
		// instance is null and nothing happens.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if(instance != null) {
					instance.setCancelable(true);
					instance.dismiss();
					instance = null;
				}
				break;
			default:
				break;
			}
		};
	};

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
		// Back presses cannot cancel it; the code closes it through hideLoading() or the timeout.
		setCancelable(false);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initData() {
		// The image in dialog_progress must hold an AnimationDrawable, or this cast throws
		// ClassCastException.
		mAnimation = (AnimationDrawable) mImageView.getDrawable();
		// After 10000 ms, message 0 dismisses whatever instance is current then. An earlier
		// dialog's pending message is dropped first, so it cannot dismiss this one.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 10000);
	}

	private void initView() {
		setContentView(R.layout.dialog_progress);
		mImageView = (ImageView) findViewById(R.id.loadingView);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, including the first time the window gains focus; calling
		// start on an animation that is already running does not restart it.
		mAnimation.start();
		super.onWindowFocusChanged(hasFocus);
	}

}
