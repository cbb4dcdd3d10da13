package net.jaldatia.pangview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import net.jaldatia.pangview.Constants;
import net.jaldatia.pangview.PangView;
import net.jaldatia.pangview.event.PageLoadRequestEvent;

/**
 * The page view of the viewer. It places the page with its own matrix (fit, drag), turns pages on
 * taps, flicks and volume keys, and asks ViewActivity for the next or previous page by posting a
 * PageLoadRequestEvent. A two-page spread (PAGE2) is read one half at a time: the half read first
 * (the right one unless reading left to right), then the other, before the next page is asked for.
 */
public class CustomImageView extends ImageView {
    private static final String TAG = "CustomImageView";
    private static final int LEFT = 0;
    private static final int RIGHT = 1;

    private Constants.Type mType = Constants.Type.UNKNOWN;
    private Constants.CustomScaleType mCustomScaleType = Constants.CustomScaleType.AUTO;
    private boolean mTap = true;
    private boolean mFlick = true;
    /**
     * true: the turn areas are the left and right halves; false: the top and bottom halves.
     */
    private boolean mVerticalDivide = true;
    private boolean mLeftToRight = false;
    private boolean mIgnoreRatio = false;
    private boolean mShowArrow = false;
    private boolean mShowGuide = false;

    /**
     * The half of a PAGE2 spread on screen, LEFT or RIGHT.
     */
    private int mHalf = RIGHT;
    private float mScaleX = 1;
    private float mScaleY = 1;
    private float mTransX;
    private float mTransY;
    private final Matrix mMatrix = new Matrix();
    private ValueAnimator mSlide;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mTap) {
                    if (nextArea().contains(e.getX(), e.getY())) {
                        turn(true);
                    } else if (previousArea().contains(e.getX(), e.getY())) {
                        turn(false);
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mTransX -= distanceX;
                mTransY -= distanceY;
                place(false);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mFlick && Math.abs(velocityX) > Math.abs(velocityY)) {
                    // Right to left reading turns forward on a flick to the right.
                    turn(mLeftToRight ? velocityX < 0 : velocityX > 0);
                }
                return true;
            }
        });
    }

    /**
     * Pages are always placed by this view's matrix, whatever scale type is asked for.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * A bitmap larger than the GPU's largest texture is scaled down to fit it.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        int max = PangView.MAX_TEXTURE_SIZE;
        if (bitmap != null && max > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > max) {
            float ratio = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)),
                    Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
        }
        super.setImageBitmap(bitmap);
    }

    /**
     * A new page starts on the half read first and is fitted again.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mHalf = mLeftToRight ? LEFT : RIGHT;
        if (mMatrix != null) {
            place(true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    public void setType(Constants.Type type) {
        mType = type;
    }

    public Constants.Type getType() {
        return mType;
    }

    public void setCustomScaleType(Constants.CustomScaleType scaleType) {
        mCustomScaleType = scaleType;
    }

    public Constants.CustomScaleType getCustomScaleType() {
        return mCustomScaleType;
    }

    public void requestFitImageToView() {
        place(true);
    }

    public void ignoreRatio(boolean ignore) {
        mIgnoreRatio = ignore;
        place(true);
    }

    public void enableTapGesture() {
        mTap = true;
    }

    public void disableTapGesture() {
        mTap = false;
    }

    public void enableFlickGesture() {
        mFlick = true;
    }

    public void disableFlickGesture() {
        mFlick = false;
    }

    public void setDividePolicy(boolean vertical) {
        mVerticalDivide = vertical;
        invalidate();
    }

    public void setReadDirection(boolean leftToRight) {
        mLeftToRight = leftToRight;
        invalidate();
    }

    public void showArrow() {
        mShowArrow = true;
        invalidate();
    }

    public void hideArrow() {
        mShowArrow = false;
        invalidate();
    }

    public void showGuide() {
        mShowGuide = true;
        invalidate();
    }

    public void hideGuide() {
        mShowGuide = false;
        invalidate();
    }

    /**
     * Volume keys: true turns forward.
     */
    public void movePage(boolean next) {
        turn(next);
    }

    /**
     * Shows the half of a spread read last (the left one unless reading left to right), the half a
     * spread reached by paging back ends on.
     */
    public void showFirstPage() {
        if (mType == Constants.Type.PAGE2) {
            mHalf = mLeftToRight ? RIGHT : LEFT;
            place(true);
        }
    }

    private void turn(boolean next) {
        if (mType == Constants.Type.PAGE2 && getDrawable() != null) {
            int first = mLeftToRight ? LEFT : RIGHT;
            int target = next ? 1 - first : first;
            if (mHalf != target) {
                mHalf = target;
                slideToHalf();
                return;
            }
        }
        PangView.getInstance().getBus().post(new PageLoadRequestEvent(
                next ? Constants.Direction.NEXT : Constants.Direction.PREV, TAG));
    }

    /**
     * Moves to the other half of a spread: sliding when "page sliding" is on, else at once.
     */
    private void slideToHalf() {
        boolean sliding = PangView.getInstance().getSharedPreferences(Constants.SHARED_PREFERENCE,
                Context.MODE_PRIVATE).getBoolean(Constants.PREF_KEY_ANIMATION_PAGE_SLIDING, true);
        float from = mTransX;
        place(true);
        if (!sliding) {
            return;
        }
        final float to = mTransX;
        mTransX = from;
        applyMatrix();
        mSlide = ValueAnimator.ofFloat(from, to);
        mSlide.setDuration(300);
        mSlide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTransX = (Float) animation.getAnimatedValue();
                applyMatrix();
            }
        });
        mSlide.start();
    }

    /**
     * Places the shown unit (a whole page, or one half of a spread). With fit set, the scale comes
     * from the fit setting and the unit starts at its top, on the side read first; otherwise the
     * current position is only kept within the unit, so what is off screen is reached by
     * dragging.
     */
    private void place(boolean fit) {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        if (mSlide != null) {
            mSlide.cancel();
            mSlide = null;
        }
        boolean spread = mType == Constants.Type.PAGE2;
        float unitWidth = spread ? drawable.getIntrinsicWidth() / 2f : drawable.getIntrinsicWidth();
        float unitHeight = drawable.getIntrinsicHeight();
        float unitLeft = spread && mHalf == RIGHT ? unitWidth : 0;

        if (fit) {
            float fitWidth = viewWidth / unitWidth;
            float fitHeight = viewHeight / unitHeight;
            if (mIgnoreRatio) {
                mScaleX = fitWidth;
                mScaleY = fitHeight;
            } else if (mCustomScaleType == Constants.CustomScaleType.WIDTH) {
                mScaleX = mScaleY = fitWidth;
            } else if (mCustomScaleType == Constants.CustomScaleType.HEIGHT) {
                mScaleX = mScaleY = fitHeight;
            } else {
                mScaleX = mScaleY = Math.min(fitWidth, fitHeight);
            }
            mTransX = mLeftToRight ? -unitLeft * mScaleX : viewWidth - (unitLeft + unitWidth) * mScaleX;
            mTransY = 0;
        }
        mTransX = keepInside(mTransX, unitLeft, unitWidth, mScaleX, viewWidth);
        mTransY = keepInside(mTransY, 0, unitHeight, mScaleY, viewHeight);
        applyMatrix();
    }

    /**
     * One axis: a unit smaller than the view is centred, a larger one may not leave an empty band.
     */
    private static float keepInside(float translation, float start, float size, float scale, int view) {
        float scaled = size * scale;
        if (scaled <= view) {
            return (view - scaled) / 2 - start * scale;
        }
        return Math.min(-start * scale, Math.max(view - scaled - start * scale, translation));
    }

    private void applyMatrix() {
        mMatrix.setScale(mScaleX, mScaleY);
        mMatrix.postTranslate(mTransX, mTransY);
        setImageMatrix(mMatrix);
        invalidate();
    }

    /**
     * The area that turns forward: left of the middle when reading right to left, right of it
     * when reading left to right, or the lower half when the areas are split top and bottom.
     */
    private RectF nextArea() {
        int w = getWidth();
        int h = getHeight();
        if (!mVerticalDivide) {
            return new RectF(0, h / 2f, w, h);
        }
        return mLeftToRight ? new RectF(w / 2f, 0, w, h) : new RectF(0, 0, w / 2f, h);
    }

    private RectF previousArea() {
        int w = getWidth();
        int h = getHeight();
        if (!mVerticalDivide) {
            return new RectF(0, 0, w, h / 2f);
        }
        return mLeftToRight ? new RectF(0, 0, w / 2f, h) : new RectF(w / 2f, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF next = nextArea();
        RectF previous = previousArea();
        if (mShowGuide) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x402166CC);
            canvas.drawRect(next, mPaint);
            mPaint.setColor(0x40CC3333);
            canvas.drawRect(previous, mPaint);
        }
        if (mShowArrow) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x80FFFFFF);
            drawArrow(canvas, next, previous);
            drawArrow(canvas, previous, next);
        }
    }

    /**
     * A triangle in the middle of area, pointing away from the other area.
     */
    private void drawArrow(Canvas canvas, RectF area, RectF other) {
        float size = Math.min(getWidth(), getHeight()) / 12f;
        float cx = area.centerX();
        float cy = area.centerY();
        float dx = Math.signum(area.centerX() - other.centerX()) * size;
        float dy = Math.signum(area.centerY() - other.centerY()) * size;
        Path path = new Path();
        path.moveTo(cx + dx, cy + dy);
        path.lineTo(cx - dx - dy, cy - dy - dx);
        path.lineTo(cx - dx + dy, cy - dy + dx);
        path.close();
        canvas.drawPath(path, mPaint);
    }
}
