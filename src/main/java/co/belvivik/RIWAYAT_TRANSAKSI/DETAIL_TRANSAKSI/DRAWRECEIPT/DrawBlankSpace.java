/*
 * Receipt item that paints nothing and only takes up blankSpace pixels of height in the layout.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DRAWRECEIPT;

import android.graphics.Canvas;

public class DrawBlankSpace implements IDrawItem {

    private final int blankSpace;

    public DrawBlankSpace(int blankSpace) {
        this.blankSpace = blankSpace;
    }

    @Override
    public void drawOnCanvas(Canvas canvas, float left, float top) {
    }

    @Override
    public int getHeight() {
        return blankSpace;
    }
}
