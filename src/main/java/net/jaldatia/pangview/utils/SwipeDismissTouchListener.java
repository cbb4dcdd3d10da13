/*
 * Tracks one touch gesture at a time across separate onTouch calls. ACTION_DOWN records the start
 * point and obtains a VelocityTracker only if canDismiss allows it. MOVE decides whether a
 * horizontal swipe has begun, then moves and fades the card. UP or CANCEL animates the card away,
 * slides it back or leaves it, and then reset clears the gesture state. The tracker doubles as the
 * marker of an active gesture, so MOVE, UP and CANCEL do nothing while it is null.
 */
package net.jaldatia.pangview.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a card be swiped sideways. While the finger drags horizontally the card follows it and
 * fades; released past half its width, or flung fast enough, it slides off and the callbacks'
 * onDismiss runs. Otherwise it slides back. Taps still reach the card's click listener, and a
 * vertical drag is left to the scrolling list.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    /**
     * Starts at 1 so the divisions below never divide by zero before the view is measured; onTouch
     * reads the real width while it is under 2.
     */
    private int mViewWidth = 1;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    private float mTranslationX;

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only a clearly fast release counts as a fling.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The card moves under the finger, so positions are taken as if it had not moved.
        motionEvent.offsetLocation(mTranslationX, 0);

        if (mViewWidth < 2) {
            mViewWidth = mView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                if (mCallbacks.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                }
                // Not consumed, so the card still gets its pressed state and click.
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Integer half of the width: at 400 pixels, a release 250 pixels to the right
                // dismisses rightward, while one 180 pixels away does not by distance alone.
                if (mSwiping && Math.abs(deltaX) > mViewWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mSwiping && mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX) {
                    // A fling counts only in the direction the card was dragged.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // Example: dragged 80 pixels right but flung left, the signs differ, so
                    // dismiss stays false and the card slides back below.
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    mView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Cleared before onDismiss so that later animations of this
                                    // view, such as a slide back, do not fire onDismiss again.
                                    mView.animate().setListener(null);
                                    mCallbacks.onDismiss(mView, mToken);
                                }
                            });
                } else if (mSwiping) {
                    slideBack();
                }
                // Runs right after the animation starts; the animation keeps going, but the
                // tracker is recycled and the next gesture starts clean.
                reset();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mSwiping) {
                    slideBack();
                }
                reset();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // With a slop of 16, a move of 30 right and 14 down starts a swipe; 15 down does
                // not, since the vertical distance must stay under half of 30.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // Subtracted from the translation below so the card starts from where it lay
                    // instead of jumping by the slop.
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                    // Keeps the scrolling parent from taking the rest of the gesture once the
                    // swipe is known to be horizontal.
                    mView.getParent().requestDisallowInterceptTouchEvent(true);

                    // The card's own press ends here, so the swipe does not turn into a click.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    mTranslationX = deltaX;
                    mView.setTranslationX(deltaX - mSwipingSlop);
                    // Fully opaque at rest and invisible at half the width: at width 400, a 100
                    // pixel drag gives alpha 0.5.
                    mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    return true;
                }
                break;
            }
        }
        // Unhandled and non-swiping events go on to the view's own handling.
        return false;
    }

    private void slideBack() {
        mView.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(mAnimationTime)
                .setListener(null);
    }

    /**
     * Only called while a tracker exists; it leaves the card's translation and alpha to whatever
     * animation is running.
     */
    private void reset() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mTranslationX = 0;
        mDownX = 0;
        mDownY = 0;
        mSwiping = false;
    }
}
