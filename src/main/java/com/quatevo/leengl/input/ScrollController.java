package com.quatevo.leengl.input;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;

/**
 * Turns the launcher's offsets, or touch drags when those are off, into a scroll position from
 * 0 (leftmost screen) to 1 (rightmost). Taps go to the touch listener, visibility changes to the
 * visibility listener.
 */
public class ScrollController {
	
	private final LeenSurfaceView surfaceView;
	
	private OffsetListener offsetListener = null;
	private TouchListener touchListener = null;
	private VisibilityListener visibilityListener = null;
	
	// Launcher offsets drive the position; otherwise touch drags do
	private boolean scrollingEnabled = false;
	
	// Number of screens a drag scrolls over
	private int virtualScreens = 5;
	
	// Scroll position, starting centred
	private volatile float position = 0.5f;
	
	// Movement in pixels before a touch counts as a drag rather than a tap
	private final int touchSlop;
	
	private float downX, downY, lastX;
	private boolean dragging = false;
	
	public ScrollController(LeenSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		touchSlop = ViewConfiguration.get(surfaceView.getContext()).getScaledTouchSlop();
	}
	
	public float getPosition() {
		return position;
	}
	
	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}
	
	public void setVirtualScreens(int screens) {
		virtualScreens = screens;
	}
	
	public void setOffsetListener(OffsetListener listener) {
		offsetListener = listener;
	}
	
	public void setTouchListener(TouchListener listener) {
		touchListener = listener;
	}
	
	public void setVisibilityListener(VisibilityListener listener) {
		visibilityListener = listener;
	}
	
	/** The launcher's offset from 0 to 1 is the position */
	public void setOffsets(float xOffset, float xOffsetStep) {
		setPosition(xOffset);
	}
	
	public void onVisibilityChanged(boolean visible) {
		visibilityListener.onVisibilityChanged(visible);
	}
	
	public void onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			lastX = x;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) dragging = true;
			// A drag of one screen width moves one virtual screen, leftwards to the right
			if (dragging && !scrollingEnabled && virtualScreens > 1) {
				float screenWidth = surfaceView.getResources().getDisplayMetrics().widthPixels;
				setPosition(position - (x - lastX) / (screenWidth * (virtualScreens - 1)));
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			// Taps are handled on the GL thread, where the scene lives
			if (!dragging) {
				surfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						touchListener.onTouch(x, y);
					}
				});
			}
			break;
		}
	}
	
	private void setPosition(float newPosition) {
		position = Math.max(0.0f, Math.min(1.0f, newPosition));
		offsetListener.onOffsetChanged(position);
	}
}
