/*
 * Floating icon window that the user drags around the screen; after a drag, releasing it snaps it
 * to the nearer side edge. A tap without a drag opens a larger floating view on the side where the
 * touch began and removes this icon through FloatWindowHelper; a left-side tap also calls the
 * stored click listener. Both constructors build system-alert window params from their left and
 * top arguments, and posX and posY track the last placement for getPosition.
 */
package com.galvito.recordsdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import unnamed.FloatWindowHelper;
import unnamed.ResourceUtil;

public class FloatWindowTvView extends ImageView{

	private float downX;
	private float downY;
	private float moveY;
	private float rawX;
	private float rawY;
	private float lastY = 0;

	private OnClickListener clickListener;

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	private boolean isMoving = false;
	/**
	 * Set at ACTION_DOWN when raw x is beyond 250 px, and set again by the edge snap; it chooses
	 * which large view a tap opens.
	 */
	private boolean isRightSide = false;

	private int gameId;

	/**
	 * Last window position, either as placed or as computed at a tap; returned by getPosition.
	 */
	private float posX;

	private float posY;

	/**
	 * Places the window at left and top, truncated to ints.
	 */
	public FloatWindowTvView(Context context, float left, float top, int gameId) {
		super(context);
		this.gameId = gameId;
		isMoving = false;
		isRightSide = false;
		windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		layoutParams = FloatWindowHelper.createLayoutParams();
		setImageResource(ResourceUtil.getResourceId(getContext(), "drawable", "ic_tuoluo"));
		
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		Log.d("View", "---- view ---- " + left +" "+top);
		layoutParams.x = (int) left;
		layoutParams.y = (int) top;
		
		posX = left;
		posY = top;
		
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		setPadding(10, 0, 10, 0);
	}

	/**
	 * Unlike the float constructor, this one halves top with integer division, so top 301 places
	 * the window at y 150.
	 */
	public FloatWindowTvView(Context context, int left, int top, int gameId) {
		super(context);
		this.gameId = gameId;
		isMoving = false;
		isRightSide = false;
		windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		layoutParams = FloatWindowHelper.createLayoutParams();
		setImageResource(ResourceUtil.getResourceId(getContext(), "drawable", "ic_tuoluo"));

		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		Log.d("View", "---- view ---- " + left +" "+top);
		layoutParams.x = left;
		layoutParams.y = top / 2;
		
		posX = left;
		posY = top / 2;
		
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		setPadding(10, 0, 10, 0);
	}

	/**
	 * Puts the window's top-left at the raw finger position minus the down offset inside the view.
	 */
	private void updatePosition() {
		posX = rawX - downX ;
		posY = rawY - downY ;
		layoutParams.x = (int) posX;
		layoutParams.y = (int) posY;
		windowManager.updateViewLayout(this, layoutParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame serves as the status bar height, and raw y is
		// shifted by it.
		int statusBarHeight = frame.top;
		rawX = event.getRawX();
		rawY =  event.getRawY() - statusBarHeight;
		
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				lastY = rawY;

				isMoving = false;
				isRightSide = false;
				if(rawX > 250)
					isRightSide = true;
				break;
			case MotionEvent.ACTION_MOVE:
				rawX = event.getRawX();
				moveY = event.getRawY() - statusBarHeight;

				// A move is applied when the finger is more than 85 px from both side edges, or
				// has moved more than 5 px vertically since the last applied move; near an edge,
				// only vertical motion moves the icon.
				if ((rawX > 85 && screenWidth - rawX > 85) || Math.abs(moveY - lastY) > 5) {
					isMoving = true;
					lastY = moveY;
					updatePosition();
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.d("tag", " up --- isMove "+isMoving +" isRight "+isRightSide);
				if(isMoving) {
					isMoving = false;
					// 松手后贴靠到较近的屏幕边缘
					if(rawX <=screenWidth/2) {
						rawX = 0;
						isRightSide = false;
					}
					else {
						rawX = screenWidth;
						isRightSide = true;
					}
					updatePosition();
				}else {
					// Without a drag the release counts as a tap. The large view is created only
					// if its slot in FloatWindowHelper is empty, with the shared params made on
					// first use, and the icon is removed either way.
					if(isRightSide) {

						posX = rawX - event.getX();
						posY = rawY - event.getY();
						Context context = getContext();
						WindowManager manager = FloatWindowHelper.getWindowManager(context);
						manager.getDefaultDisplay().getWidth();
						manager.getDefaultDisplay().getHeight();
						if(FloatWindowHelper.rightBigView == null) {
							FloatWindowHelper.rightBigView = new FloatWindowBigView(context, posX, posY, true, gameId);
							if(FloatWindowHelper.bigWindowParams == null) {
								FloatWindowHelper.bigWindowParams = new WindowManager.LayoutParams();
							}
							manager.addView(FloatWindowHelper.rightBigView, FloatWindowHelper.bigWindowParams);
						}
						FloatWindowHelper.removeTvView(getContext());
					}else {

						posX = rawX - event.getX();
						posY = rawY - event.getY();
						Context context = getContext();
						WindowManager manager = FloatWindowHelper.getWindowManager(context);
						manager.getDefaultDisplay().getWidth();
						manager.getDefaultDisplay().getHeight();
						if(FloatWindowHelper.leftBigView == null) {
							FloatWindowHelper.leftBigView = new FloatWindowBigView(context, posX, posY, false, gameId);
							if(FloatWindowHelper.bigWindowParams == null) {
								FloatWindowHelper.bigWindowParams = new WindowManager.LayoutParams();
							}
							manager.addView(FloatWindowHelper.leftBigView, FloatWindowHelper.bigWindowParams);
						}
						FloatWindowHelper.removeTvView(getContext());
						if(clickListener != null) {
							clickListener.onClick(this);
						}
					}
				}
				// With the offset cleared, an updatePosition before the next ACTION_DOWN places
				// the window at the raw position itself.
				downY = 0;
				downX = 0;
				break;

		}
		return true;
	}

	public final float[] getPosition(){
		return new float[]{posX, posY};
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}
}
