/*
 * Turns touches into changes of the image matrix. A first finger starts a drag, and a second
 * finger starts a zoom about the midpoint of the two if it is far enough from the first. Each move
 * rebuilds the matrix from the one saved at the gesture's start, so offsets and scale ratios are
 * measured from that start and do not pile up between events. Lifting any finger ends the gesture.
 */
package com.mivono.charge.draw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be dragged with one finger and scaled with two, through the
 * image matrix (the glasses over the face photo in the try-on).
 */
public class ScaleView extends ImageView {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    // 两指距离在10以内算一个点
    private static final float ZOOM_THRESHOLD = 10f;

    /**
     * mode stays NONE until a finger goes down, and ACTION_MOVE acts only in DRAG or ZOOM.
     */
    private int mode = NONE;
    private PointF startPoint = new PointF();
    private PointF middlePoint = new PointF();
    private float startDistance;
    private Matrix matrix = new Matrix();
    private Matrix currentMatrix = new Matrix();

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw through the image matrix, which setImageMatrix
        // then changes.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                currentMatrix.set(getImageMatrix());
                startPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // When the two fingers start too close together, mode stays DRAG and the first
                // finger's drag goes on from its own start point.
                if (startDistance > ZOOM_THRESHOLD) {
                    mode = ZOOM;
                    middlePoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    currentMatrix.set(getImageMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(currentMatrix);
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    setImageMatrix(matrix);
                } else if (mode == ZOOM) {
                    float endDistance = distance(event);
                    if (endDistance > ZOOM_THRESHOLD) {
                        // The scale is a ratio to the starting distance: fingers that start 100
                        // pixels apart and spread to 150 give 1.5, applied to the saved matrix.
                        // ZOOM is only entered with startDistance over the threshold, so the
                        // division is never by zero.
                        float scale = endDistance / startDistance;
                        matrix.set(currentMatrix);
                        matrix.postScale(scale, scale, middlePoint.x, middlePoint.y);
                        setImageMatrix(matrix);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Once a second finger lifts, the finger still down no longer drags until a new
                // ACTION_DOWN.
                mode = NONE;
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }
}
