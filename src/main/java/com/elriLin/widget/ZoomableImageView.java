/*
 * Keeps one Matrix that the pinch listener scales, one-finger moves translate and fitImage resets,
 * applying it with setImageMatrix after each change. Every touch event reaches the scale detector
 * first, so a drag can tell whether a pinch is running. A new drawable or a new view size refits
 * the image, dropping any zoom and pan.
 */
package com.elriLin.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image can be pinch-zoomed and dragged with one finger. Each new image starts
 * fitted and centred in the view.
 */
public class ZoomableImageView extends ImageView {
    Matrix matrix = new Matrix();
    PointF last = new PointF();
    ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the MATRIX scale type makes ImageView draw with the image matrix; any other type
        // would ignore the zoom and pan.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus keeps the point between the fingers still: a factor of
                // 1.1 at (100, 100) leaves that point in place and stretches distances from it by
                // a tenth.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                // last is updated even when nothing was translated, so the first drag step after a
                // pinch starts from where the finger is now.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue the drag from the finger that stays down, so the image does not jump.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(keep), event.getY(keep));
                break;
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // matrix is still null when ImageView's constructor sets an android:src drawable.
        if (matrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio: a 200x100 image in a 400x400 view scales by min(2, 4) = 2
        // to 400x200 and is shifted down (400 - 200) / 2 = 100.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }
}
