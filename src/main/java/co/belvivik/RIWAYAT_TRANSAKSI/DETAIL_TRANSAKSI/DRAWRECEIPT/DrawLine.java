/*
 * Receipt item that draws a horizontal line of length size in its paint's colour, aligned like
 * text by the paint's alignment, and always reports a height of 6.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DRAWRECEIPT;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawLine implements IDrawItem {

    private final Paint paint = new Paint();
    private final int size;

    public DrawLine(int size) {
        this.size = size;
    }

    @Override
    public void drawOnCanvas(Canvas canvas, float left, float top) {
        float x = getX(canvas, left);
        // Drawn 5 pixels below top, which keeps it inside the fixed height of 6 that getHeight
        // reports.
        canvas.drawLine(x, top + 5, x + size, top + 5, paint);
    }

    /**
     * With a canvas 384 wide and size 300, CENTER starts at left + 42 and RIGHT at left + 84;
     * (width - size) / 2 is integer division.
     */
    private float getX(Canvas canvas, float left) {
        if (paint.getTextAlign().equals(Paint.Align.CENTER)) {
            return left + (canvas.getWidth() - size) / 2;
        } else if (paint.getTextAlign().equals(Paint.Align.RIGHT)) {
            return left + (canvas.getWidth() - size);
        } else {
            return left;
        }
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setAlign(Paint.Align align) {
        paint.setTextAlign(align);
    }

    public Paint.Align getAlign() {
        return paint.getTextAlign();
    }

    @Override
    public int getHeight() {
        return 6;
    }
}
