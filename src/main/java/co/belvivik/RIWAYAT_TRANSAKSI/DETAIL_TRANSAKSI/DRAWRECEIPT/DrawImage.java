/*
 * Receipt item that draws a bitmap, aligned horizontally by the text alignment stored in its own
 * Paint. It reports the bitmap's height as its row height.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DRAWRECEIPT;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawImage implements IDrawItem {
    private final Paint paint = new Paint();
    private final Bitmap bitmap;

    public DrawImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setAlign(Paint.Align align) {
        paint.setTextAlign(align);
    }

    public Paint.Align getAlign() {
        return paint.getTextAlign();
    }

    @Override
    public void drawOnCanvas(Canvas canvas, float left, float top) {
        canvas.drawBitmap(bitmap, getX(canvas, left), getY(top), paint);
    }

    /**
     * Moves the bitmap below top by the default paint's text ascent; ascent is negative, so its
     * negation is a positive offset.
     */
    private float getY(float top) {
        return -paint.ascent() + top;
    }

    /**
     * Example with a canvas 384 wide, a bitmap 100 wide and left 0: CENTER gives 142, RIGHT gives
     * 284 and LEFT gives 0. The halving is integer division and happens before left is added.
     */
    private float getX(Canvas canvas, float left) {
        if (paint.getTextAlign().equals(Paint.Align.CENTER)) {
            return left + (canvas.getWidth() - bitmap.getWidth()) / 2;
        } else if (paint.getTextAlign().equals(Paint.Align.RIGHT)) {
            return left + (canvas.getWidth() - bitmap.getWidth());
        } else {
            return left;
        }
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
}
