/*
 * Draws a full frame over the preview and asks for a redraw of the scanning square every 20 ms,
 * which moves the scan line. The square comes from CameraManager's framing rectangle, so it
 * matches the area cut out for decoding. The mask and the corner marks sit outside or on the edge
 * of that square; only the line changes between frames.
 */
package com.pelvaro.smokepay.widget.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelvaro.smokepay.widget.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens all but the scanning square, marks its corners, and runs
 * a scan line down it.
 */
public final class ViewfinderView extends View {

    /**
     * 20 ms between redraws, about 50 line steps a second.
     */
    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xfff49f06;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int cornerLength;
    private final int cornerWidth;
    private int lineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        cornerLength = (int) (16 * density);
        cornerWidth = (int) (4 * density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        // Before CameraManager.init nothing is drawn and no redraw is scheduled, so the animation
        // starts only at a later invalidate.
        if (manager == null) {
            return;
        }
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(MASK_COLOR);
        // Four bands around the square: the top and bottom span the full width, and the left and
        // right fill the rows in between.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // Each corner is two bars, one cornerLength long and cornerWidth thick across and one
        // down, meeting at the frame's corner.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // the scan line moves down a few pixels a frame and starts over at the top
        if (lineTop < frame.top || lineTop >= frame.bottom - cornerWidth) {
            // lineTop starts at -1, so the first draw puts the line at the top. With frame top
            // 500, bottom 1175 and cornerWidth 12, it steps 500, 512, … and restarts once it
            // reaches 1163.
            lineTop = frame.top;
        } else {
            lineTop += cornerWidth;
        }
        // A 2 px line inset by the corner thickness on each side, drawn in the corner colour.
        canvas.drawRect(frame.left + cornerWidth, lineTop, frame.right - cornerWidth, lineTop + 2, paint);

        // Only the square is redrawn again, since the mask and corners outside it do not change.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Draws the viewfinder afresh, as a new scan starts.
     */
    public void drawViewfinder() {
        // Draws once at once; onDraw keeps rescheduling itself after that.
        invalidate();
    }
}
