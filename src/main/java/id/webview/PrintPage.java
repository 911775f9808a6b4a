/*
 * Captures what a WebView has rendered as a bitmap and, according to the tipe given at
 * construction, saves it to the gallery, shares it, or prints it. startPrint is the entry point.
 * Printing offers either a Bluetooth ESC/POS job or the system print framework through
 * PrintHelper. The Bluetooth job enlarges the page font, captures the page in pure black and white
 * after a short delay, and sends it as an image. pesan, when set, replaces the success message
 * shown after saving.
 */
package id.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.print.PrintHelper;

import co.belvivik.GueUtils;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncBluetoothEscPosPrint;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrint;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrinter;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.textparser.PrinterTextParserImg;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

public class PrintPage {

    Activity activity;
    WebView webView;
    String pesan;
    /**
     * One of "save", "share" or "print"; it must be non-null, and any other value makes startPrint
     * do nothing.
     */
    String tipe;

    public PrintPage(Activity activity, WebView webView, String tipe) {
        this.tipe = tipe;
        this.webView = webView;
        this.activity = activity;
    }

    public String getPesan() {
        return pesan;
    }

    /**
     * Null restores the default save message; share and print ignore it.
     */
    public void setPesan(String pesan) {
        this.pesan = pesan;
    }

    public void startPrint(){
        if(tipe.equals("save")){
            saveImage();
        }
        else if(tipe.equals("share")){
            shareResultAsImage();
        }
        else if(tipe.equals("print")){
            showDialogPrint();
        }
    }

    /**
     * From API 31 Bluetooth connect and scan are runtime permissions. When they are missing they
     * are requested with code 1 and false is returned, so the user has to pick Bluetooth again
     * after granting.
     */
    private boolean checkPermissionBluetooth(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R){
            final String perm[] = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};

            if (GueUtils.lacksPermissions(activity, perm)) {
               ActivityCompat.requestPermissions(activity, perm, 1);
               return false;
            }
            else{
                return true;
            }
        }
        else{
            return true;
        }
    }

    /**
     * The bitmap covers the full page height, not just the visible part, at the view's width.
     */
    private Bitmap screenshot(boolean iHitamPutih) {
        try {
            float scale = webView.getScale();

            // Content height is in CSS pixels, so it is scaled to screen pixels and rounded: 701
            // at scale 1.5 gives 1051.5 + 0.5, truncated to 1052.
            int height = (int) (webView.getContentHeight() * scale + 0.5);
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            webView.draw(canvas);
            if (iHitamPutih)
                bitmap = createBlackAndWhite(bitmap);
            return bitmap;
        } catch (Exception e) {
            // A zero width or height makes createBitmap throw; the error is shown as a toast and
            // null is returned.
            Toasty.error(activity, "Gagal menggenerate halaman : " + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Alpha is ignored, and two int arrays of width × height are allocated. Pure red (255,0,0)
     * gives 0.2126 and turns black, pure green gives 0.7152 and turns white, and a gray of 128
     * gives about 0.50, also white.
     */
    private static Bitmap createBlackAndWhite(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int size = width * height;
        int[] pixels = new int[size];
        int[] output = new int[size];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < size; i++) {
            int pixel = pixels[i];
            // relative luminance, thresholded to pure white or black
            float luminance = (pixel >> 16 & 0xff) * 0.2126f / 255f
                    + (pixel >> 8 & 0xff) * 0.7152f / 255f
                    + (pixel & 0xff) * 0.0722f / 255f;
            output[i] = luminance > 0.4 ? Color.WHITE : Color.BLACK;
        }
        result.setPixels(output, 0, width, 0, 0, width, height);
        return result;
    }

    private void saveImage(){
        try {
            Bitmap bitmap =screenshot(false);

            if (bitmap != null) {
                // From Android 10 the file goes through MediaStore into Pictures/<app name>;
                // requireNonNull turns a failed insert or stream into an exception shown as a
                // toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        ContentResolver resolver = activity.getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Print_" + System.currentTimeMillis() + ".jpg");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + activity.getString(R.string.app_name));
                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        Objects.requireNonNull(fos).close();

                        Toasty.success(activity, pesan == null ? "Struk berhasil disimpan ke Gallery" : pesan, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toasty.error(activity, e.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Before Android 10 the JPEG is written into a folder under the first external
                    // media directory, created one level deep if missing. A media scan broadcast
                    // then makes it visible in the gallery.
                    File dir = new File(activity.getExternalMediaDirs()[0], "Struk Transaksi " + activity.getString(R.string.app_name));
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File file = new File(dir, "Print_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream fOut = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }

                    Uri fileUri = Uri.fromFile(file);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri); //Broadcast the Intent.
                    activity.sendBroadcast(mediaScanIntent);

                    Toasty.success(activity, pesan == null ? "Struk berhasil disimpan ke Gallery" : pesan, Toast.LENGTH_LONG).show();

                }
            }

        }catch (Exception e){
            Toasty.error(activity, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void shareResultAsImage() {
        try{
            Bitmap b = screenshot(false);

            if (b != null) {
                // insertImage stores the bitmap in MediaStore and returns its URI string; a null
                // return makes Uri.parse throw, which the catch reports.
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), b, "data" + (System.currentTimeMillis()), null));

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                activity.startActivity(share);
            }
        }
        catch (Exception e){
            Toasty.error(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    private void createWebPrintJob() {
        final WebSettings settings = webView.getSettings();
        // Text is enlarged for the capture; both print callbacks set the minimum back to 15.
        settings.setMinimumFontSize(20);

        // Capture runs 300 ms later on this thread's looper, after the WebView has had a chance to
        // relayout with the larger font. Nothing happens if the activity is finishing or destroyed
        // by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!activity.isFinishing() && !activity.isDestroyed()){
                    Bitmap bitmap = screenshot(true);
                    if (bitmap != null) {
                        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(null, 203, 48f, 32);
                        // The thresholded bitmap becomes the printer library's hex image text,
                        // wrapped in its [C]<img>...</img> markup as a single print line.
                        String text = PrinterTextParserImg.bitmapToHexadecimalString(printer, bitmap);
                        new AsyncBluetoothEscPosPrint(
                                activity, new AsyncEscPosPrint.OnPrintFinished() {
                            @Override
                            public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int i) {
                                settings.setMinimumFontSize(15);
                            }

                            @Override
                            public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                                settings.setMinimumFontSize(15);
                            }
                        }
                        ).execute(printer.addTextToPrint("[C]" + "<img>" + text + "</img>\n"));
                    }
                }
            }
        }, 300);


    }

    private void showDialogPrint(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Pilih provider printer");

        String[] listServices = {"Bluetooth via " + activity.getString(R.string.app_name),
                "Print lewat aplikasi lain"};

        // Index 0 is the Bluetooth entry, which starts a job only when permissions are already
        // granted; index 1 hands the page to other print apps.
        builder.setItems(listServices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (checkPermissionBluetooth()){
                        createWebPrintJob();
                    }
                }
                else{
                    printViaAplikasiLain();
                }
            }
        });

        builder.setCancelable(true);
        builder.show();
    }

    private void printViaAplikasiLain() {
        Bitmap bitmap = screenshot(false);
        PrintHelper photoPrinter = new PrintHelper(activity);
        // Fit mode scales the whole page capture to the paper chosen in the system print dialog.
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("print_page", bitmap);
    }

}
