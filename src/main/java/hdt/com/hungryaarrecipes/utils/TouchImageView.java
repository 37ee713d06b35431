/*
 * Lets the user pinch to zoom the image between 1x and 4x around the fingers' focus point. Every
 * touch goes to a ScaleGestureDetector, whose callback keeps the current zoom in scale. Each step
 * multiplies the existing image matrix by the ratio of the new zoom to the old one.
 */
package hdt.com.hungryaarrecipes.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers (from 1x to 4x, around the fingers' focus).
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f, MAX_SCALE = 4f;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // For example, at scale 3.5 a factor of 1.5 would give 5.25, which is clamped to
                // 4, so the matrix is scaled by 4/3.5, about 1.14.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                scale = newScale;
                // setImageMatrix only takes effect under the MATRIX scale type, so the first pinch
                // replaces whatever scale type the layout set.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true for every event keeps the detector receiving the whole gesture. super is
        // not called, so the ImageView's own click handling does not run.
        return true;
    }
}
