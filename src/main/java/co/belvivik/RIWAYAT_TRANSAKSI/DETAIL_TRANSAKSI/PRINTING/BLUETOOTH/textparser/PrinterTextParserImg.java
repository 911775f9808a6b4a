/*
 * Turns a bitmap into the hexadecimal text of an ESC/POS raster image command (GS v 0), for an
 * <img>...</img> line of a receipt, and that text back into bytes. The bitmap is scaled down to the
 * printer's width when wider, laid on white and made black and white at half brightness.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.textparser;

import android.graphics.Bitmap;
import android.graphics.Color;

import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrinter;

public class PrinterTextParserImg {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bitmapToHexadecimalString(AsyncEscPosPrinter printer, Bitmap bitmap) {
        int maxWidth = printer.getPrinterWidthPx();
        if (bitmap.getWidth() > maxWidth) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * (float) maxWidth / bitmap.getWidth()));
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] command = new byte[8 + bytesPerRow * height];
        command[0] = 0x1D; // GS v 0 m xL xH yL yH
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0;
        command[4] = (byte) bytesPerRow;
        command[5] = (byte) (bytesPerRow >> 8);
        command[6] = (byte) height;
        command[7] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int alpha = Color.alpha(pixel);
                // luminance of the pixel laid on white paper
                int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                gray = (gray * alpha + 255 * (255 - alpha)) / 255;
                if (gray < 128) {
                    command[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }

        StringBuilder hex = new StringBuilder(command.length * 2);
        for (byte b : command) {
            hex.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return hex.toString();
    }

    public static byte[] hexadecimalStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
