/*
 * Draws a receipt Bitmap of the given width from IDrawItem rows added top to bottom: text in the
 * current size, colour and alignment, images, lines, blank space and paragraph breaks. Rows are
 * drawn on a content canvas as wide as the page less the side margins, so that the items' alignment
 * is measured inside the margins, and the content is then laid on a white page.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DRAWRECEIPT;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class ReceiptBuilder {

    private final int width;
    private final ArrayList<IDrawItem> items = new ArrayList<>();
    private int marginHorizontal = 0;
    private int marginVertical = 0;
    private float textSize = 30;
    private int color = Color.BLACK;
    private Paint.Align align = Paint.Align.LEFT;

    public ReceiptBuilder(int width) {
        this.width = width;
    }

    public ReceiptBuilder setMargin(int horizontal, int vertical) {
        this.marginHorizontal = horizontal;
        this.marginVertical = vertical;
        return this;
    }

    public ReceiptBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public ReceiptBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public ReceiptBuilder setAlign(Paint.Align align) {
        this.align = align;
        return this;
    }

    /** Text that stays on the line: the next item is drawn beside it. */
    public ReceiptBuilder addText(String text) {
        return addText(text, false);
    }

    public ReceiptBuilder addText(String text, boolean newLine) {
        items.add(new DrawText(text, textSize, color, align, newLine));
        return this;
    }

    /** An image in the current alignment, scaled down to the content width when wider. */
    public ReceiptBuilder addImage(Bitmap bitmap) {
        if (bitmap != null) {
            int contentWidth = width - 2 * marginHorizontal;
            if (bitmap.getWidth() > contentWidth) {
                int height = Math.max(1, Math.round(bitmap.getHeight() * (float) contentWidth / bitmap.getWidth()));
                bitmap = Bitmap.createScaledBitmap(bitmap, contentWidth, height, true);
            }
            DrawImage image = new DrawImage(bitmap);
            image.setAlign(align);
            items.add(image);
        }
        return this;
    }

    public ReceiptBuilder addBlankSpace(int height) {
        items.add(new DrawBlankSpace(height));
        return this;
    }

    /** A line across the content width. */
    public ReceiptBuilder addLine() {
        DrawLine line = new DrawLine(width - 2 * marginHorizontal);
        line.setColor(color);
        line.setAlign(align);
        items.add(line);
        return this;
    }

    /** Moves down one line of the current text size. */
    public ReceiptBuilder addParagraph() {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        items.add(new DrawBlankSpace(DrawText.lineHeight(paint)));
        return this;
    }

    public Bitmap build() {
        int contentHeight = 0;
        for (IDrawItem item : items) {
            contentHeight += item.getHeight();
        }
        Bitmap content = Bitmap.createBitmap(width - 2 * marginHorizontal, Math.max(1, contentHeight), Bitmap.Config.ARGB_8888);
        Canvas contentCanvas = new Canvas(content);
        float top = 0;
        for (IDrawItem item : items) {
            item.drawOnCanvas(contentCanvas, 0, top);
            top += item.getHeight();
        }
        Bitmap page = Bitmap.createBitmap(width, Math.max(1, contentHeight + 2 * marginVertical), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(content, marginHorizontal, marginVertical, null);
        content.recycle();
        return page;
    }
}
