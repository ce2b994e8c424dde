/*
 * Turns one touch-down/touch-up pair into one of four swipe callbacks, which only log here and are
 * meant to be overridden. onTouch stores the down point, then on the up event compares the two
 * points: vertical drift over SWIPE_MAX_OFF_PATH rejects the gesture, horizontal travel over
 * SWIPE_MIN_DISTANCE picks left or right, and otherwise vertical travel picks top or bottom.
 */
package com.ixvino.android.utils.ui;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Class that detects swiping gestures and calls the corresponding methods for top, bottom, left and right
 *
 */
public class ActivitySwipeDetector implements View.OnTouchListener
{

	protected static final int SWIPE_MIN_DISTANCE = 120;
	protected static final int SWIPE_MAX_OFF_PATH = 250;
	protected Activity activity;
	/**
	 * Shared between the down and up events; 0 means not yet recorded, and only a horizontal swipe
	 * resets all four to 0.
	 */
	private float downX, downY, upX, upY;


	public ActivitySwipeDetector(Activity activity)
	{
		this.activity = activity;
	}


	public void onRightToLeftSwipe()
	{
		Log.i(getClass().getName(), "RightToLeftSwipe!");
	}


	public void onLeftToRightSwipe()
	{
		Log.i(getClass().getName(), "LeftToRightSwipe!");
	}


	public void onTopToBottomSwipe()
	{
		Log.i(getClass().getName(), "onTopToBottomSwipe!");
	}


	public void onBottomToTopSwipe()
	{
		Log.i(getClass().getName(), "onBottomToTopSwipe!");
	}


	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				Log.i(getClass().getName(), "Caught ACTION DOWN. downX=" + downX + " downY=" + downY);
				// The view handles the down as well; claiming it keeps the rest of the gesture
				// coming here, even on a view that is not clickable.
				v.onTouchEvent(event);
				return true;
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				upY = event.getY();
				Log.i(getClass().getName(), "Caught ACTION UP. upX=" + upX + " upY=" + upY);

				// Because 0 means unset, a touch that starts or ends exactly on x or y 0 is
				// rejected as well.
				if((upX != 0) && (upY != 0) && (downX != 0) && (downY != 0))
				{
					// Down minus up, so positive deltaX means the finger moved left: down 300, up
					// 100 gives 200, over 120, so onRightToLeftSwipe runs.
					float deltaX = downX - upX;
					float deltaY = downY - upY;
					Log.i(getClass().getName(), "deltaX=" + deltaX + " deltaY=" + deltaY);

					// too much vertical movement?
					if(Math.abs(deltaY) > SWIPE_MAX_OFF_PATH)
					{
						// This check runs first, so a vertical swipe counts only when its absolute
						// deltaY is 121 to 250: -200 gives onTopToBottomSwipe, -300 returns false.
						return false;
					}
					// left or right
					if(Math.abs(deltaX) > SWIPE_MIN_DISTANCE)
					{
						if(deltaX < 0)
						{
							this.onLeftToRightSwipe();
							upY = 0;
							upX = 0;
							downY = 0;
							downX = 0;
							return true;
						}
						if(deltaX > 0)
						{
							this.onRightToLeftSwipe();
							upY = 0;
							upX = 0;
							downY = 0;
							downX = 0;
							return true;
						}
					}
					else
					{
						Log.i(getClass().getName(), "Swipe was only " + Math.abs(deltaX) + " long, need at least " + SWIPE_MIN_DISTANCE);
					}
					// top or down
					if(Math.abs(deltaY) > SWIPE_MIN_DISTANCE)
					{
						if(deltaY < 0)
						{
							this.onTopToBottomSwipe();
							return true;
						}
						if(deltaY > 0)
						{
							this.onBottomToTopSwipe();
							return true;
						}
					}
					else
					{
						Log.i(getClass().getName(), "Swipe was only " + Math.abs(deltaX) + " long, need at least " + SWIPE_MIN_DISTANCE);
					}

					return false;
				}
				else
				{
					Log.w(getClass().getName(), "One of the coordinates is 0. upX=" + upX + " upY=" + upY + " downX=" + downX + " downY=" + downY);
					return false;
				}
		}
		// Moves and any other actions are not consumed.
		return false;
	}
}
