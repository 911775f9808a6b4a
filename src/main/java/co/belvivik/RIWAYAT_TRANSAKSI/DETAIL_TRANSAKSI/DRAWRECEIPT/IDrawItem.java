/*
 * Contract for receipt rows: draw at a left/top position and report the vertical height used.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DRAWRECEIPT;

import android.graphics.Canvas;

public interface IDrawItem {
    void drawOnCanvas(Canvas canvas, float left, float top);

    int getHeight();
}
