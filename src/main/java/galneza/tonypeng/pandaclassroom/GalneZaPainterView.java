/*
 * Implements finger drawing and erasing on an offscreen bitmap. onSizeChanged creates the bitmap
 * and its canvas, so it has to run before any touch, and onTouchEvent drives startStroke,
 * continueStroke and finishStroke to grow one Path per gesture. In pen mode onDraw previews the
 * live path over the bitmap, and the path is copied into the bitmap on lift. In eraser mode,
 * chosen by setPenColor(0), the path is drawn straight into the bitmap on every move with a CLEAR
 * transfer mode.
 */
package galneza.tonypeng.pandaclassroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public class GalneZaPainterView extends View {
    private Bitmap bitmap;
    private Canvas canvas;
    private Path path;
    private Paint bitmapPaint;
    private Paint paint;
    private float lastX;
    private float lastY;

    /**
     * Moves under 4 pixels on both axes are ignored. Otherwise a quadratic curve uses the previous
     * point as control and the midpoint as end. For example, going from (10,10) to (16,11) curves
     * toward (13,10.5).
     */
    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4) {
            path.quadTo(
                    lastX,
                    lastY,
                    (x+lastX)/2,
                    (y+lastY)/2);

            lastX = x;
            lastY = y;
        }

        // A non-null transfer mode means eraser mode, which clears bitmap pixels as the finger
        // moves instead of waiting for finishStroke.
        if (paint.getXfermode() != null) {
            canvas.drawPath(path, paint);
        }
    }

    // Common constructor code
    private void initialize(Context context) {
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);
        // Treat this as a normal drawing pen as default
        paint.setXfermode(null);

        path = new Path();
    }

    // Use this to finish a stroke
    private void finishStroke() {
        path.lineTo(lastX, lastY);
        // commit the path to our offscreen
        canvas.drawPath(path, paint);
        // kill this so we don't double draw
        path.reset();
    }

    // Use this to start a stroke
    private void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        // The one-pixel segment gives a tap with no movement a visible round-capped dot.
        path.lineTo(x+1,y+1);
        lastX = x;
        lastY = y;
    }

    // Clears this View
    public void clear() {
        path.reset();
        if (canvas != null) {
            // canvas is set together with bitmap in onSizeChanged, so this null check also guards
            // the bitmap.
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    // Required constructors
    public GalneZaPainterView(Context context) {
        super(context);
        initialize(context);
    }

    public GalneZaPainterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GalneZaPainterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawBitmap( bitmap, 0, 0, bitmapPaint);
        // Only pen strokes are previewed here, because eraser strokes already reached the bitmap
        // in continueStroke.
        if (paint.getXfermode() == null) {
            canvas.drawPath( path, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is skipped. Any other size change replaces the bitmap and discards what was
        // drawn.
        if (w != 0 && h != 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                finishStroke();
                break;
            default:
                // Other actions, such as cancel, return without redrawing. Returning true keeps
                // the view receiving the rest of the gesture.
                return true;
        }

        invalidate();
        return true;
    }

    public void setPenColor(int color) {
        Log.i("GalneZaPainterView", String.format(Locale.US, "Color : %d", color));
        // Color 0, fully transparent, switches to eraser mode and leaves the stored pen color
        // unchanged. Any other value returns to pen mode with that color.
        if (color == 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setXfermode(null);
            paint.setColor(color);
        }
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
    }
}
