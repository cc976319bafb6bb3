/*
 * Collects the finger's strokes into one Path, which is repainted on every invalidate. On request,
 * the view, white background included, is rendered into a bitmap.
 */
package com.brariza.support.signcp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: the finger's strokes are drawn as lines, and getSignature returns them as a
 * Bitmap at the view's size.
 */
public class SignatureView extends View {

    /**
     * All strokes share this path. Each ACTION_DOWN starts a new subpath, so separate strokes are
     * not joined.
     */
    private final Path oPath = new Path();
    private final Paint oPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        oPaint.setColor(Color.BLACK);
        oPaint.setStyle(Paint.Style.STROKE);
        oPaint.setStrokeWidth(5f);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(oPath, oPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are added first, so a fast stroke keeps its curve
                // instead of becoming one straight line.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    oPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                oPath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                oPath.lineTo(event.getX(), event.getY());
                performClick();
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave the path unchanged.
                return false;
        }
        invalidate();
        return true;
    }

    public void clearSignature() {
        oPath.reset();
        invalidate();
    }

    public Bitmap getSignature() {
        // createBitmap throws on a zero width or height, so this works only after the view has
        // been laid out.
        Bitmap oBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw() paints the white background before onDraw's path, so the bitmap shows black ink
        // on white.
        draw(new Canvas(oBitmap));
        return oBitmap;
    }
}
