/*
 * Tests the Bluetooth ESC/POS receipt printing. One Robolectric paired device gets a socket whose
 * output stream feeds a pipe. print() runs AsyncBluetoothEscPosPrint on a printer holding
 * formatted text and waits for the result. The callbacks record the result code in a field that
 * print() returns. One test compares every byte the printer received with an expected sequence
 * built by bytes(). The other checks the no-printer code and its toast.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncBluetoothEscPosPrint;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrint;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrinter;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.textparser.PrinterTextParserImg;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EscPosPrintTest {

    /**
     * Used as the task's context and for granting the permission.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by print() and the two callbacks; it is reset to 0 on each print, so 0 remains if
     * neither callback has run.
     */
    private int finished;

    @Before
    public void grantBluetooth() {
        // Granted before each test, because the print path works with paired Bluetooth devices.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    private int print(AsyncEscPosPrinter printer) throws Exception {
        finished = 0;
        AsyncBluetoothEscPosPrint task = new AsyncBluetoothEscPosPrint(app, new AsyncEscPosPrint.OnPrintFinished() {
            @Override
            public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                finished = codeException;
            }

            @Override
            public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                finished = AsyncEscPosPrint.FINISH_SUCCESS;
            }
        });
        // get waits up to 20 seconds for the background work and throws if it takes longer.
        task.execute(printer).get(20, TimeUnit.SECONDS);
        // Running the main looper lets the result delivered to the main thread call a callback
        // before finished is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return finished;
    }

    @Test
    public void printsFormattedReceiptToFirstPairedPrinter() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // Exactly one bonded device, so it is the first paired printer the test name refers to.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        // A 64 KB pipe buffer holds the whole receipt, because the test reads only after printing
        // ends and a full pipe would block the writer.
        PipedInputStream printerSide = new PipedInputStream(1 << 16);
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        // Bytes written to this device's socket land in printerSide.
        socket.setOutputStream(new PipedOutputStream(printerSide));

        // The last argument, 32, matches the 32-character total line in the expected output.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(null, 203, 48f, 32);
        Bitmap logo = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        // Black pixels at both ends of the first row and a white one in the second: the image
        // bytes in the expected sequence depend on these exact pixels.
        logo.setPixel(0, 0, Color.BLACK);
        logo.setPixel(9, 0, Color.BLACK);
        logo.setPixel(1, 1, Color.WHITE);
        // as DialogPrintStruk formats an image, a big bold centred title, an item line and the total
        printer.addTextToPrint("[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, logo) + "</img>\n"
                + "[C]<font size='big'><b>TOKO</font>\n</b>\n"
                + "[L]2x <b>Kopi</b>\n"
                + "[R]Total : [R]<b>Rp10.000</b>\n");

        assertEquals(AsyncEscPosPrint.FINISH_SUCCESS, print(printer));
        // Reads exactly what is buffered in the pipe, which is everything the task wrote.
        byte[] sent = new byte[printerSide.available()];
        printerSide.read(sent);
        // The total line is 16 characters of label and 8 of padding before the 8-character amount,
        // 32 in all, because both parts are tagged [R].
        assertArrayEquals(bytes(0x1B, 0x40,
                0x1B, 0x61, 1, 0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, 0x80, 0x40, 0x00, 0x00,
                0x1B, 0x45, 1, 0x1D, 0x21, 0x11, "TOKO", 0x0A,
                0x1B, 0x61, 0, 0x0A,
                0x1B, 0x45, 0, 0x1D, 0x21, 0, "2x ", 0x1B, 0x45, 1, "Kopi", 0x0A,
                0x1B, 0x45, 0, "        Total : ", "        ", 0x1B, 0x45, 1, "Rp10.000", 0x0A,
                0x1B, 0x64, 4), sent);
        assertEquals("Struk telah dikirim ke printer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportsNoPrinterWhenNoneIsPaired() throws Exception {
        // An empty set of bonded devices leaves no printer to pick.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>());
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(null, 203, 48f, 32).addTextToPrint("[L]Tes\n");

        // The error callback receives the no-printer code, and the task still shows a toast.
        assertEquals(AsyncEscPosPrint.FINISH_NO_PRINTER, print(printer));
        assertEquals("Printer bluetooth tidak ditemukan, silahkan pair printer terlebih dahulu", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the expected output from mixed parts: a String adds its US-ASCII bytes, so "TOKO"
     * gives four bytes. An Integer adds one byte, its low eight bits, so 0x1B gives one byte. Any
     * other part type fails the cast.
     */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String) {
                byte[] text = ((String) part).getBytes(StandardCharsets.US_ASCII);
                out.write(text, 0, text.length);
            } else {
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }
}
