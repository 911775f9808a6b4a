/*
 * Prints an AsyncEscPosPrinter's receipt in the background (execute(printer)), then tells the user
 * how it went and calls OnPrintFinished: onSuccess once the bytes are written, otherwise onError with
 * one of the FINISH_ codes. Subclasses send the bytes to a kind of printer in doInBackground.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;

/**
 * Takes one AsyncEscPosPrinter and returns one of the FINISH_ codes as its result. The subclass's
 * doInBackground must store its printer in the printer field, because onPostExecute hands that
 * field to the callbacks.
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Integer, Integer> {

    /**
     * Any result other than FINISH_SUCCESS, FINISH_NO_PRINTER or FINISH_NO_PERMISSION gets the
     * could-not-connect message.
     */
    public static final int FINISH_SUCCESS = 1;
    public static final int FINISH_NO_PRINTER = 2;
    public static final int FINISH_PRINTER_DISCONNECTED = 3;
    public static final int FINISH_NO_PERMISSION = 4;

    public interface OnPrintFinished {
        void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException);

        void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter);
    }

    /**
     * Held weakly so a pending print does not keep the screen alive; by the time the task
     * finishes, the reference may be cleared.
     */
    private final WeakReference<Context> weakContext;
    private final OnPrintFinished onPrintFinished;
    protected AsyncEscPosPrinter printer;

    public AsyncEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        this.weakContext = new WeakReference<>(context);
        this.onPrintFinished = onPrintFinished;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Context context = weakContext.get();
        // The toast is skipped when the context is gone or its activity is finishing, but the
        // callback below still runs.
        if (context != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            // The Integer result is unboxed and compared with the int constants.
            if (result == FINISH_SUCCESS) {
                Toasty.success(context, "Struk telah dikirim ke printer", Toast.LENGTH_SHORT).show();
            } else if (result == FINISH_NO_PRINTER) {
                Toasty.error(context, "Printer bluetooth tidak ditemukan, silahkan pair printer terlebih dahulu", Toast.LENGTH_LONG).show();
            } else if (result == FINISH_NO_PERMISSION) {
                Toasty.error(context, "Izin bluetooth belum diberikan", Toast.LENGTH_LONG).show();
            } else {
                Toasty.error(context, "Gagal terhubung ke printer bluetooth, pastikan printer menyala", Toast.LENGTH_LONG).show();
            }
        }
        // The callback is optional; when it is set, exactly one of its two methods is called for
        // each run.
        if (onPrintFinished != null) {
            if (result == FINISH_SUCCESS) {
                onPrintFinished.onSuccess(printer);
            } else {
                onPrintFinished.onError(printer, result);
            }
        }
    }
}
