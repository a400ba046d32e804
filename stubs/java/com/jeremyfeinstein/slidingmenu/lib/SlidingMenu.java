/*
 * Stand-in for jfeinstein's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu):
 * a plain FrameLayout holding the content and, on top of it, the menu. When open, the menu covers
 * the content from the left up to the behind offset and the visible rest of the content is dimmed
 * (a touch there closes the menu); when closed, the menu is gone. No swipe gestures.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;

	private final FrameLayout content;
	private final View shade;
	private final FrameLayout menu;
	private int mode = LEFT;
	private int touchModeAbove;
	private int behindOffset;
	private boolean fadeEnabled = true;
	private float fadeDegree = 0.33f;
	private boolean menuShowing;
	private OnOpenListener onOpenListener;
	private OnClosedListener onClosedListener;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		shade = new View(context);
		shade.setVisibility(View.GONE);
		shade.setClickable(true);
		shade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		menu = new FrameLayout(context);
		menu.setVisibility(View.GONE);
		menu.setClickable(true);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/**
	 * Replaces the content (the activity's setContentView lands here).
	 */
	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	/**
	 * Replaces the menu with the given view.
	 */
	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view);
	}

	/**
	 * Replaces the menu with the inflated layout; an earlier menu (with its ids) is removed.
	 */
	public void setMenu(int res) {
		menu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, menu, true);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Kept only: this stand-in has no touch gestures.
	 */
	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/**
	 * Width of the content that stays visible beside the open menu.
	 */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getContext().getResources().getDimensionPixelSize(resId));
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
		updateShade();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		updateShade();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		updateShade();
		shade.setVisibility(View.VISIBLE);
		menu.setVisibility(View.VISIBLE);
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
	}

	public void showContent() {
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		menu.setVisibility(View.GONE);
		shade.setVisibility(View.GONE);
		if (onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void updateShade() {
		int alpha = fadeEnabled ? (int) (Math.max(0f, Math.min(1f, fadeDegree)) * 255) : 0;
		shade.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The menu leaves behindOffset of the content visible.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = (LayoutParams) menu.getLayoutParams();
		lp.width = Math.max(0, width - behindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
