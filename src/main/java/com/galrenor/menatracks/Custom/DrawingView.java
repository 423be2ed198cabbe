/*
 * Signature pad that builds a Path while the finger is down and, when the finger lifts, paints the
 * finished stroke onto an off-screen bitmap. onDraw shows the bitmap with the stroke in progress
 * drawn on top. canvas() creates the bitmap lazily at the view's current size, and a size change
 * drops it, so strokes made before a resize are lost.
 */
package com.galrenor.menatracks.Custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: the finger's strokes are drawn onto a bitmap; clear() wipes it and getBitmap()
 * gives the drawing.
 */
public class DrawingView extends View {
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas canvas;

    public DrawingView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Setting the bitmap to null makes the next canvas() call create one that matches the new
        // size.
        bitmap = null;
    }

    private Canvas canvas() {
        if (bitmap == null) {
            // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero
            // dimension, e.g. when getBitmap() is called before layout.
            bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        return canvas;
    }

    @Override
    protected void onDraw(Canvas c) {
        canvas();
        c.drawBitmap(bitmap, 0, 0, null);
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                // The stroke is painted onto the bitmap before the reset; otherwise it would
                // vanish at the next onDraw.
                canvas().drawPath(path, paint);
                path.reset();
                break;
            default:
                // For other actions such as cancel, returning false leaves the path unchanged and
                // skips the redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void clear() {
        path.reset();
        // CLEAR mode sets every pixel to transparent rather than painting a transparent colour
        // over the old ink.
        canvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    public Bitmap getBitmap() {
        canvas();
        return bitmap;
    }
}
