/*
 * An image view that fits its drawable to the view and lets the user pinch-zoom, drag, and
 * double-tap to reset, all by editing one Matrix used as the image matrix. onMeasure computes the
 * fitted base scale, centering offsets and content size on each size change while unzoomed. The
 * scale listener multiplies saveScale within minScale..maxScale and scales the matrix, and the
 * touch listener pans in DRAG mode. correctTranslation clamps the translation after every change.
 * saveScale is relative to the fit, so 1 means fitted.
 */
package app.ui.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ZoomImageView extends androidx.appcompat.widget.AppCompatImageView {

    public static final Companion Companion = new Companion(null);

    /**
     * Inner class, so it reads and writes the enclosing view's scale, bounds and matrix directly.
     */
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Intrinsics.checkNotNullParameter(detector, "detector");
            float mScaleFactor = detector.getScaleFactor();
            float origScale = getSaveScale();
            // Clamping also rescales the factor so the matrix stops exactly at the limit. Example:
            // saveScale 3.5, maxScale 4, factor 1.5 gives 5.25, clamped to 4, and the factor
            // becomes 4/3.5 ≈ 1.14.
            setSaveScale(getSaveScale() * mScaleFactor);

            if (getSaveScale() > getMaxScale()) {
                setSaveScale(getMaxScale());
                mScaleFactor = getMaxScale() / origScale;
            } else if (getSaveScale() < getMinScale()) {
                setSaveScale(getMinScale());
                mScaleFactor = getMinScale() / origScale;
            }

            // This equals scaled content size minus view size, the overflow along the axis.
            // Example: view width 1000, redundantXSpace 100, scale 2 gives 2000 − 1000 − 400 =
            // 600, which is 800×2 − 1000.
            setRightBound((getViewWidth() * getSaveScale()) - getViewWidth() - (2 * getRedundantXSpace() * getSaveScale()));
            setBottomBound((getViewHeight() * getSaveScale()) - getViewHeight() - (2 * getRedundantYSpace() * getSaveScale()));

            // While the scaled content fits along either axis, it scales about the view center so
            // it stays centered; otherwise it scales about the pinch focus.
            if (ZoomImageView.this.origWidth * ZoomImageView.this.getSaveScale() <= ZoomImageView.this.getViewWidth() ||
                    ZoomImageView.this.origHeight * ZoomImageView.this.getSaveScale() <= ZoomImageView.this.getViewHeight()) {
                ZoomImageView.this.getZoomMatrix().postScale(mScaleFactor, mScaleFactor,
                        ZoomImageView.this.getViewWidth() / 2,
                        ZoomImageView.this.getViewHeight() / 2);
            } else {
                ZoomImageView.this.getZoomMatrix().postScale(mScaleFactor, mScaleFactor,
                        detector.getFocusX(), detector.getFocusY());
            }

            // Scaling about a point can push an edge inward, so the translation is clamped again
            // right away.
            ZoomImageView.this.correctTranslation();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Intrinsics.checkNotNullParameter(detector, "detector");
            // ZOOM stops the touch listener from panning until a later ACTION_DOWN sets DRAG
            // again.
            ZoomImageView.this.setMode(ZOOM);
            return true;
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Touch modes: NONE idle, DRAG panning with one finger, ZOOM pinching.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    public ZoomImageView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        initView(context);
    }

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    private int mode;
    /**
     * last is the previous pointer position for drag deltas; start is the ACTION_DOWN position
     * used to detect taps.
     */
    private PointF last = new PointF();
    private PointF start = new PointF();
    private float minScale = 1f;
    private float maxScale = 3f;
    /**
     * Scratch buffer for the nine matrix values read by correctTranslation; it is allocated in
     * initView.
     */
    private float[] m;
    private int viewWidth;
    private int viewHeight;
    private float saveScale = 1f;
    /**
     * Overflow of the scaled content past the view on each axis, recomputed on every scale step.
     */
    private float right;
    private float bottom;
    /**
     * Size in pixels of the fitted image at saveScale 1.
     */
    private float origWidth;
    private float origHeight;

    /**
     * Half the empty space left on each axis after fitting, which is the centering offset.
     */
    private float redundantXSpace;
    private float redundantYSpace;

    /**
     * Bounds at the fit, restored on double tap.
     */
    private float savedRight;
    private float savedBottom;

    /**
     * Centering offsets from the last fit, reapplied when a double tap resets the matrix.
     */
    private float translateX;
    private float translateY;

    /**
     * Size from the last full measure, used to skip refitting when the size has not changed.
     */
    private int lastMeasuredHeight;
    private int lastMeasuredWidth;

    /**
     * Scale that fits the drawable in the view; the matrix scale is baseScale × saveScale.
     */
    private float baseScale;

    // No movement along an axis where the scaled content fits inside the view.
    private float limitDelta(float delta, float viewSize, float contentSize) {
        // Example: content 800 wide in a 1000-wide view gives 0 for any drag.
        return (contentSize <= viewSize) ? 0f : delta;
    }

    // Offset that moves the content back within the allowed translation range.
    private float computeCorrection(float translation, float viewSize, float contentSize) {
        // Allowed range: if the content fits, anywhere inside the view (0..view − content); if
        // not, no gap at either edge (view − content..0). Example: content 1600 in view 1000
        // allows −600..0, so translation 50 gives −50 and −700 gives 100.
        float minTrans, maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0f;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0f;
        }
        if (translation < minTrans)
            return -translation + minTrans;
        if (translation > maxTrans)
            return -translation + maxTrans;
        return 0f;
    }

    private void initView(Context context) {
        super.setClickable(true);
        setViewContext(context);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setZoomMatrix(new Matrix());
        m = new float[9];
        setImageMatrix(getZoomMatrix());
        // MATRIX scale type draws with the image matrix as given, so all fitting and zooming is
        // done here.
        setScaleType(ScaleType.MATRIX);

        mGestureDetector = new GestureDetector(context, new DoubleTapListener());

        // The listener returns true on every path, consuming all touches on the view.
        setOnTouchListener((v, event) -> {
            // A double tap resets the zoom to the initial fit.
            if (mGestureDetector.onTouchEvent(event)) {
                mode = NONE;
                bottom = savedBottom;
                right = savedRight;
                last = new PointF();
                start = new PointF();
                m = new float[9];
                saveScale = 1f;

                // A fresh matrix is rebuilt from the last fit: the base scale first, then the
                // centering offsets.
                setZoomMatrix(new Matrix());
                getZoomMatrix().setScale(baseScale, baseScale);
                getZoomMatrix().postTranslate(translateX, translateY);

                setImageMatrix(getZoomMatrix());
                invalidate();
                return true;
            }

            // The scale detector sees every event, even while dragging, and switches the mode to
            // ZOOM through onScaleBegin.
            mScaleDetector.onTouchEvent(event);
            PointF curr = new PointF(event.getX(), event.getY());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    last.set(curr);
                    start.set(last);
                    mode = DRAG;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mode == DRAG) {
                        // The delta is measured from the previous move, not from the down point.
                        float dx = curr.x - last.x;
                        float dy = curr.y - last.y;

                        dx = limitDelta(dx, viewWidth, origWidth * saveScale);
                        dy = limitDelta(dy, viewHeight, origHeight * saveScale);

                        getZoomMatrix().postTranslate(dx, dy);
                        // Clamping after each step keeps a drag from pulling the content past its
                        // edges.
                        correctTranslation();

                        last.set(curr.x, curr.y);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    mode = NONE;
                    // A lift within 3 pixels of the down point on both axes counts as a click.
                    // Example: moving 2 and 1 clicks, while moving 3 on either axis doesn't.
                    int xDiff = (int) Math.abs(curr.x - start.x);
                    int yDiff = (int) Math.abs(curr.y - start.y);
                    if (xDiff < 3 && yDiff < 3) {
                        performClick();
                    }
                    break;
                }
                // Lifting one finger of a pinch ends zooming, and the remaining finger doesn't pan
                // until a new down.
                case MotionEvent.ACTION_POINTER_UP: {
                    mode = NONE;
                    break;
                }
            }

            // The matrix is reapplied after every event, because the matrix object may have
            // changed.
            setImageMatrix(getZoomMatrix());
            invalidate();
            return true;
        });
    }

    public final void correctTranslation() {
        getZoomMatrix().getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        // Example: view 1000, content 1600, translation 50 gives a correction of −50.
        float correctionX = computeCorrection(transX, viewWidth, origWidth * saveScale);
        float correctionY = computeCorrection(transY, viewHeight, origHeight * saveScale);

        // The matrix is only changed when a correction is needed.
        if (correctionX != 0 || correctionY != 0) {
            getZoomMatrix().postTranslate(correctionX, correctionY);
        }
    }

    public float getBottomBound() {
        return bottom;
    }

    public Context getViewContext() {
        Context context = this.viewContext;
        if (context != null) {
            return context;
        }
        // Throws when initView has not run yet; the return after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("context");
        return null;
    }

    public Matrix getZoomMatrix() {
        Matrix matrix = this.matrix;
        if (matrix != null) {
            return matrix;
        }
        Intrinsics.throwUninitializedPropertyAccessException("matrix");
        return null;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public int getMode() {
        return mode;
    }

    public float getRedundantXSpace() {
        return redundantXSpace;
    }

    public float getRedundantYSpace() {
        return redundantYSpace;
    }

    public float getRightBound() {
        return right;
    }

    public float getSaveScale() {
        return saveScale;
    }

    public PointF getStart() {
        return start;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the raw spec sizes. The fit below may replace them with sizes resolved against the
        // drawable.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Skips work when the size is unchanged or either side is zero.
        if (lastMeasuredWidth == viewWidth && lastMeasuredHeight == viewHeight ||
                viewWidth == 0 || viewHeight == 0) {
            return;
        }

        lastMeasuredHeight = viewHeight;
        lastMeasuredWidth = viewWidth;

        // The view only refits while unzoomed; at other scales it keeps the matrix and just clamps
        // it.
        if (saveScale == 1f) {
            int dw;
            int dh;
            if (getDrawable() != null) {
                dw = getDrawable().getIntrinsicWidth();
                dh = getDrawable().getIntrinsicHeight();
            } else {
                // Nothing to fit before the image arrives; forgetting the size makes the measure
                // that follows it fit the image.
                lastMeasuredHeight = 0;
                lastMeasuredWidth = 0;
                return;
            }

            // resolveSize returns the spec size under EXACTLY, the smaller of intrinsic and spec
            // size under AT_MOST, and the intrinsic size when UNSPECIFIED.
            viewWidth = View.resolveSize(dw, widthMeasureSpec);
            viewHeight = View.resolveSize(dh, heightMeasureSpec);

            float scale;
            float scaleX = viewWidth / (float) dw;
            float scaleY = viewHeight / (float) dh;

            // The smaller ratio makes the whole image fit. Example: view 1000×1500 and drawable
            // 500×500 give scales 2 and 3, so scale 2; the image is 1000×1000, redundantYSpace is
            // 250 and redundantXSpace is 0.
            scale = Math.min(scaleX, scaleY);
            getZoomMatrix().setScale(scale, scale);

            saveScale = 1f;
            baseScale = scale;

            redundantYSpace = viewHeight - (scale * dh);
            redundantXSpace = viewWidth - (scale * dw);
            redundantYSpace /= 2;
            redundantXSpace /= 2;

            translateX = redundantXSpace;
            translateY = redundantYSpace;

            getZoomMatrix().postTranslate(redundantXSpace, redundantYSpace);

            // This equals scale × drawable size, 1000 in the example above.
            origWidth = viewWidth - 2 * redundantXSpace;
            origHeight = viewHeight - 2 * redundantYSpace;

            // At saveScale 1 this is fitted size minus view size. In the example it gives right 0
            // and bottom −500.
            right = viewWidth * saveScale - viewWidth - (2 * redundantXSpace * saveScale);
            bottom = viewHeight * saveScale - viewHeight - (2 * redundantYSpace * saveScale);

            savedRight = right;
            savedBottom = bottom;

            setImageMatrix(getZoomMatrix());
        }

        // Runs after any size change, zoomed or not, so a resized view keeps its content in range.
        correctTranslation();
    }

    public void setBottomBound(float f) {
        bottom = f;
    }

    public void setViewContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        this.viewContext = context;
    }

    public void setZoomMatrix(Matrix matrix) {
        Intrinsics.checkNotNullParameter(matrix, "<set-?>");
        this.matrix = matrix;
    }

    public void setMaxScale(float f) {
        maxScale = f;
    }

    /**
     * Writes the same field as setMaxScale.
     */
    public void setMaxZoom(float f) {
        maxScale = f;
    }

    public void setMinScale(float f) {
        minScale = f;
    }

    public void setMode(int i) {
        mode = i;
    }

    public void setRedundantXSpace(float f) {
        redundantXSpace = f;
    }

    public void setRedundantYSpace(float f) {
        redundantYSpace = f;
    }

    public void setRightBound(float f) {
        right = f;
    }

    public void setSaveScale(float f) {
        saveScale = f;
    }

    public void setStart(PointF pointF) {
        Intrinsics.checkNotNullParameter(pointF, "<set-?>");
        this.start = pointF;
    }

    public void setViewHeight(int i) {
        viewHeight = i;
    }

    public void setViewWidth(int i) {
        viewWidth = i;
    }

    /**
     * Backing fields for getViewContext and getZoomMatrix; both are set in initView.
     */
    public Context viewContext;
    public Matrix matrix;
}
