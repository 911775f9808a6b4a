/*
 * Receipt item that draws one line of text with its own Paint (size, colour, alignment), its top at
 * top. It takes a line's height when it ends the line (newLine) and none otherwise, so the next item
 * is drawn on the same line.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DRAWRECEIPT;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawText implements IDrawItem {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final boolean newLine;

    public DrawText(String text, float textSize, int color, Paint.Align align, boolean newLine) {
        this.text = text;
        this.newLine = newLine;
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTextAlign(align);
    }

    @Override
    public void drawOnCanvas(Canvas canvas, float left, float top) {
        canvas.drawText(text, getX(canvas, left), top - paint.ascent(), paint);
    }

    /** The paint's alignment puts LEFT text after x, CENTER text around it and RIGHT text before it. */
    private float getX(Canvas canvas, float left) {
        if (paint.getTextAlign().equals(Paint.Align.CENTER)) {
            return left + canvas.getWidth() / 2f;
        } else if (paint.getTextAlign().equals(Paint.Align.RIGHT)) {
            return left + canvas.getWidth();
        } else {
            return left;
        }
    }

    @Override
    public int getHeight() {
        return newLine ? lineHeight(paint) : 0;
    }

    static int lineHeight(Paint paint) {
        return (int) Math.ceil(paint.getFontSpacing());
    }
}
