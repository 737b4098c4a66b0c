/*
 * Draws a track, the selected slice from left to right, a playing mark and two thumbs. Values run
 * from 0 to maxValue and map onto the width, inset at each end by the thumb radius. A touch picks
 * the nearer thumb on down and moves it on move and up. Only an up or a setter notifies the
 * listener, so the listener sees the final slice and not each drag step.
 */
package com.galvito.recordsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A bar with two thumbs choosing a slice of a video (values in ms) and a mark at the playing position. */
public class VideoSliceSeekBar extends View {

	public interface OnSliceChangeListener {
		void onSliceChanged(int leftProgress, int rightProgress);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Thumb radius: 12 dp in pixels. It also insets both ends of the track so the thumbs stay
	 * inside the view.
	 */
	private final float radius;
	private int maxValue = 100;
	private int minDiff;
	private int left;
	private int right = 100;
	private int playing;
	/** The thumb being dragged: 0 none, 1 left, 2 right. */
	private int dragging;
	private OnSliceChangeListener listener;

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 12 * context.getResources().getDisplayMetrics().density;
	}

	/** Sets the length and selects all of it. */
	public void setMaxValue(int maxValue) {
		// At least 1, because toX and toValue divide by it.
		this.maxValue = Math.max(1, maxValue);
		left = 0;
		right = this.maxValue;
		invalidate();
	}

	/** The least span that dragging a thumb leaves between the two. */
	public void setProgressMinDiff(int minDiff) {
		this.minDiff = minDiff;
	}

	public void setSeekBarChangeListener(OnSliceChangeListener listener) {
		this.listener = listener;
	}

	public void setPlayingProgress(int progress) {
		playing = clamp(progress, 0, maxValue);
		invalidate();
	}

	public void setLeftProgress(int progress) {
		// The setters keep left at or below right but ignore minDiff, which only dragging
		// enforces.
		left = clamp(progress, 0, right);
		changed();
	}

	public void setRightProgress(int progress) {
		right = clamp(progress, left, maxValue);
		changed();
	}

	private void changed() {
		invalidate();
		if (listener != null) {
			listener.onSliceChanged(left, right);
		}
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private float toX(int value) {
		return radius + (getWidth() - 2 * radius) * value / maxValue;
	}

	private int toValue(float x) {
		float track = getWidth() - 2 * radius;
		// The inverse of toX. For example, width 224 and radius 12 give a track of 200, so x 112
		// with maxValue 100 gives round(100 * 100 / 200) = 50. A view with no width yet gives 0.
		return track <= 0 ? 0 : clamp(Math.round((x - radius) * maxValue / track), 0, maxValue);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int value = toValue(event.getX());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A tie goes to the right thumb, and a touch left of the left thumb takes the left
			// one. For example, with left 20 and right 60, a touch at 40 picks the right thumb.
			dragging = Math.abs(value - left) < Math.abs(value - right) || value < left ? 1 : 2;
			break;
		case MotionEvent.ACTION_MOVE:
			drag(value);
			break;
		case MotionEvent.ACTION_UP:
			drag(value);
			dragging = 0;
			changed();
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = 0;
			break;
		default:
			break;
		}
		return true;
	}

	private void drag(int value) {
		if (dragging == 1) {
			// Keeps at least minDiff between the thumbs. For example, with right 60 and minDiff
			// 10, the left thumb stops at 50.
			left = clamp(value, 0, Math.max(0, right - minDiff));
		} else if (dragging == 2) {
			right = clamp(value, Math.min(maxValue, left + minDiff), maxValue);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		canvas.drawRect(radius, y - radius / 3, getWidth() - radius, y + radius / 3, paint);
		paint.setColor(0xff33b5e5);
		canvas.drawRect(toX(left), y - radius / 3, toX(right), y + radius / 3, paint);
		paint.setColor(Color.WHITE);
		// The playing mark is a 4 px wide bar, the full height of the view, centred on the playing
		// value.
		canvas.drawRect(toX(playing) - 2, 0, toX(playing) + 2, getHeight(), paint);
		paint.setColor(0xffff8800);
		canvas.drawCircle(toX(left), y, radius, paint);
		canvas.drawCircle(toX(right), y, radius, paint);
	}
}
