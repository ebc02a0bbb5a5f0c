// Stand-in for me.dm7.barcodescanner's ViewFinderView (the library is not served by any registry
// here): a view that dims everything outside a centred scan frame and draws border lines at the
// frame's four corners.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewFinderView extends View implements IViewFinder {
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private boolean squareViewFinder;
    private int borderLineLength = 60;

    public ViewFinderView(Context context) {
        super(context);
        init();
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskPaint.setColor(0x60000000);
        borderPaint.setColor(Color.GREEN);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setAntiAlias(true);
    }

    public void setSquareViewFinder(boolean square) {
        squareViewFinder = square;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderStrokeWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderLineLength(int length) {
        borderLineLength = length;
        invalidate();
    }

    /**
     * Square frames take 3/4 of the shorter side; otherwise the frame is 3/4 of the width and half
     * as tall (at most 3/4 of the height). The frame is centred in the view.
     */
    @Override
    public Rect getFramingRect() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            return null;
        }
        int width;
        int height;
        if (squareViewFinder) {
            width = Math.min(viewWidth, viewHeight) * 3 / 4;
            height = width;
        } else {
            width = viewWidth * 3 / 4;
            height = Math.min(width / 2, viewHeight * 3 / 4);
        }
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Draws only the mask and the corner lines; the library's view finder can also draw a laser
     * line across the frame, which this stub never does.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);

        int length = borderLineLength;
        Path path = new Path();
        path.moveTo(frame.left, frame.top + length);
        path.lineTo(frame.left, frame.top);
        path.lineTo(frame.left + length, frame.top);
        path.moveTo(frame.right - length, frame.top);
        path.lineTo(frame.right, frame.top);
        path.lineTo(frame.right, frame.top + length);
        path.moveTo(frame.right, frame.bottom - length);
        path.lineTo(frame.right, frame.bottom);
        path.lineTo(frame.right - length, frame.bottom);
        path.moveTo(frame.left + length, frame.bottom);
        path.lineTo(frame.left, frame.bottom);
        path.lineTo(frame.left, frame.bottom - length);
        canvas.drawPath(path, borderPaint);
    }
}
