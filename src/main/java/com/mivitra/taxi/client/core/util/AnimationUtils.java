/*
 * Runs view animations for sliding panels in and out, moving a view up or down by a computed
 * offset, and fading views. The slide helpers load XML animations and change a target view's
 * visibility from animation callbacks. scrollView pairs a TranslateAnimation with a listener that
 * relayouts the view once the motion ends and locks the scroll button until then. visibility fades
 * alpha with ViewCompat and applies the final visibility only if the fade was not canceled.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.library.util.Log;

public class AnimationUtils
{
	public static void showFromLeft(Context mContext, ViewGroup viewContainer)
	{
		Animation mAnimation = android.view.animation.AnimationUtils.loadAnimation(mContext, R.anim.from_left_to_right);
		viewContainer.startAnimation(mAnimation);
	}

	public static void showFromRight(Context mContext, ViewGroup viewContainer)
	{
		Animation mAnimation = android.view.animation.AnimationUtils.loadAnimation(mContext, R.anim.from_right_to_left);
		viewContainer.startAnimation(mAnimation);
	}

	/**
	 * The animation runs on viewContainer while visibility changes on view; view is made VISIBLE
	 * at the start so the slide-in is seen from its first frame.
	 */
	public static void slideUp(Context mContext, ViewGroup viewContainer, final ViewGroup view)
	{
		Animation mAnimation = android.view.animation.AnimationUtils
				.loadAnimation(mContext, R.anim.slide_up);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation)
			{
				view.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationEnd(Animation animation)
			{
			}
		});
		viewContainer.startAnimation(mAnimation);
	}

	/**
	 * view is hidden only when the slide has finished, so the slide-out stays visible while it
	 * plays.
	 */
	public static void slideDown(Context mContext, ViewGroup viewContainer, final ViewGroup view)
	{
		Animation mAnimation = android.view.animation.AnimationUtils
				.loadAnimation(mContext, R.anim.slide_down);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation)
			{
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationEnd(Animation animation)
			{
				view.setVisibility(View.GONE);
			}
		});
		viewContainer.startAnimation(mAnimation);
	}

	/**
	 * Moves current by the height difference between it and mViewScrollHide, and returns true only
	 * when an animation was started. Example: heights 500 and 100 give an offset of 400. Scrolling
	 * up needs bottom 500 and moves by -400, and the listener's relayout then leaves bottom at
	 * 100. Scrolling down then needs 100 + 400 == 500 and moves by +400.
	 */
	public static boolean scrollView(View current, View mViewScrollHide, ImageView ivScroll, boolean scrollDown) 
	{
		boolean isStart = false;
		int mOffsetBetweenItems = current.getMeasuredHeight() - mViewScrollHide.getMeasuredHeight();

		Log.e("scrollView", current.getMeasuredHeight() + "-" + mOffsetBetweenItems + "-" + current.getBottom() + "-" + scrollDown);

		int modifier = 0;
		// Each branch refuses to move unless current sits where the opposite move would leave it,
		// so repeated requests in one direction do nothing.
		if (!scrollDown) {
			if ((current.getMeasuredHeight() - current.getBottom()) != 0) {
				return isStart;
			}
			modifier = -mOffsetBetweenItems;
		} else if (current.getBottom() + mOffsetBetweenItems != current.getMeasuredHeight()) {
			return isStart;
		} else {
			modifier = mOffsetBetweenItems;
		}
		// A TranslateAnimation shifts only the drawing; the real bounds are changed afterwards in
		// AnimationListeners.onAnimationEnd.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, modifier);
		anim.setDuration(200);
		anim.setFillEnabled(true);
		AnimationListeners animList = new AnimationListeners(current, modifier, ivScroll);
		anim.setAnimationListener(animList);
		current.startAnimation(anim);

		isStart = true;
		return isStart;
	}
	
	/**
	 * Keeps the moved view and the offset so the layout can be shifted by the same amount as the
	 * animation, and disables ivScroll while it runs.
	 */
	private static class AnimationListeners implements Animation.AnimationListener {
		View mView;
		int mModifier;
		ImageView ivScroll;


		AnimationListeners(View view, int modifier, ImageView ivScrollBtn) {
			mView = view;
			mModifier = modifier;
			ivScroll = ivScrollBtn;
		}


		@Override
		public void onAnimationEnd(Animation animation) {


			int[] pos = new int[4];
			pos[0] = mView.getLeft();
			pos[1] = mView.getTop() + mModifier;
			pos[2] = mView.getRight();
			pos[3] = mView.getBottom() + mModifier;
			ivScroll.setClickable(true);
			// Without this relayout the view would return to its old bounds when the animation
			// ends.
			mView.layout(pos[0], pos[1], pos[2], pos[3]);

		}


		@Override
		public void onAnimationRepeat(Animation animation) {

		}


		@Override
		public void onAnimationStart(Animation animation) {
			// Clicks on the scroll button are ignored until onAnimationEnd re-enables them, so a
			// second move cannot start mid-animation.
			ivScroll.setClickable(false);


		}
	}
	/**
	 * Fades to alpha 1 for VISIBLE and to 0 for any other value, over 200 ms.
	 */
	public static void visibility(final View view, final int visibility) {
		ViewPropertyAnimatorCompat anim = ViewCompat.animate(view).alpha(visibility == View.VISIBLE ? 1 : 0).
				setDuration(200).setListener(new ViewPropertyAnimatorListenerAdapter() {

					// Each call creates its own listener, so this flag covers one fade only; a
					// canceled fade leaves the view VISIBLE at whatever alpha it reached.
					private boolean mCanceled = false;

					public void onAnimationStart(View view) {
						// The view is made visible at the start even when hiding, otherwise a
						// fade-out would not be seen.
						view.setVisibility(View.VISIBLE);
					}

					public void onAnimationEnd(View view) {
						if (!mCanceled) {
							view.setVisibility(visibility);
						}
					}

					@Override
					public void onAnimationCancel(View view) {
						mCanceled = true;
					}
				});
		anim.start();
	}
}
