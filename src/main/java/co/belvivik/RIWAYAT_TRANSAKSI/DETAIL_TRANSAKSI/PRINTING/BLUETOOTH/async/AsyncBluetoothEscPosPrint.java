/*
 * Prints on a Bluetooth ESC/POS printer: the printer's own device, or else the first paired device
 * that is an imaging (printer) device, or else the first paired device. It opens an RFCOMM socket on
 * the serial port profile, writes the receipt's bytes and closes it.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public AsyncBluetoothEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        super(context, onPrintFinished);
    }

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printers) {
        printer = printers[0];
        BluetoothSocket socket = null;
        try {
            BluetoothDevice device = printer.getPrinterDevice() != null ? printer.getPrinterDevice() : firstPairedPrinter();
            if (device == null) {
                return FINISH_NO_PRINTER;
            }
            byte[] bytes = printer.getEscPosBytes();
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
            // closing drops what the link has not sent yet: give it time (about 10 kB/s)
            Thread.sleep(Math.min(10000, 300 + bytes.length / 10));
            return FINISH_SUCCESS;
        } catch (SecurityException e) {
            return FINISH_NO_PERMISSION;
        } catch (IOException | InterruptedException e) {
            return FINISH_PRINTER_DISCONNECTED;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private BluetoothDevice firstPairedPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded == null || bonded.isEmpty()) {
            return null;
        }
        for (BluetoothDevice device : bonded) {
            BluetoothClass deviceClass = device.getBluetoothClass();
            if (deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                return device;
            }
        }
        return bonded.iterator().next();
    }
}
