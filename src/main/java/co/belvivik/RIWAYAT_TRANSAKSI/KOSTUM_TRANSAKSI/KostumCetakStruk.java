/*
 * Shows a transaction receipt for the payment number passed in the intent. A first request (flag
 * 1) fetches the receipt data. If the server reports a different HTML template version than the
 * cached one, a second request (flag 2) downloads and stores the new base64 template. The
 * template's {{key}} placeholders are then filled from the response JSON and the page is loaded
 * into a WebView. Menu actions turn the rendered WebView into a bitmap through screenshot. That
 * bitmap is saved to the gallery, shared, printed through the system print framework, or
 * thresholded to black and white and sent to a Bluetooth ESC/POS printer. jsonData is shared
 * state: the first response sets it and loadDataHtml reads it.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.KOSTUM_TRANSAKSI;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.print.PrintHelper;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DatabaseHelper;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncBluetoothEscPosPrint;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrint;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrinter;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.textparser.PrinterTextParserImg;

import es.dmoral.toasty.Toasty;

import id.webview.MyWebChromeClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Receives both HTTP responses through onTaskCompleted, which tells them apart by the flag given
 * when each HttpRequesterNew was created.
 */
public class KostumCetakStruk extends AppCompatActivity implements AsyncTaskCompleteListener {

    LinearLayout linier_struk;
    WebView web_html_login;
    WebViewClient mywebviewclient;
    /**
     * Stays null when the intent lacks the extra, in which case onCreate finishes. It is also used
     * in saved file names and as the print job name.
     */
    String nomor_bayar = null;
    DatabaseHelper databaseHelper;
    /**
     * Set only by the flag 1 response. loadDataHtml dereferences it, so the template can be
     * rendered only after that response has arrived.
     */
    JSONObject jsonData;

    @Override
    protected void onCreate ( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any WebView is created, so that draw() in screenshot paints the whole
        // document and not only the visible part.
        WebView.enableSlowWholeDocumentDraw();
        setContentView(R.layout.activity_kostum_struk);
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        linier_struk = findViewById(R.id.linier_struk);
        web_html_login = findViewById(R.id.page_webview);
        databaseHelper = new DatabaseHelper(this);

        DisplayMetrics dm = new DisplayMetrics();
        KostumCetakStruk.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float densityDpi = KostumCetakStruk.this.getResources()
                .getDisplayMetrics().densityDpi;
        // Narrows and centres the WebView on wide, lower-density screens. For example, a width of
        // 1600 gives 800 + 150 = 950 px, and a width of 2400 gives 1200 px.
        if (dm.widthPixels >= 1200 && densityDpi < 420) {
            ViewGroup.LayoutParams params = web_html_login.getLayoutParams();
            if(dm.widthPixels > 2000){
                params.width = dm.widthPixels/2;
            }else{
                params.width = (dm.widthPixels/2) + 150;
            }
            web_html_login.setLayoutParams(params);
            linier_struk.setGravity(Gravity.CENTER);
        }

        web_html_login.setWebChromeClient(new MyWebChromeClient(this));

        final WebSettings webSettings = web_html_login.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Sets the action bar title from the page title once loading finishes.
        web_html_login.setWebViewClient(new CetakStruView(this));
        if (getIntent()!=null && getIntent().hasExtra("nomor_pembayaran")) {
            nomor_bayar = getIntent().getStringExtra("nomor_pembayaran");
            getData();
        }else{
            finish();
        }
    }

    private void getData(){
        final HashMap<String, String> params = new HashMap<>();
        params.put("url",getString(R.string.endpoint)+"riwayat_transaksi/kostum_transaksi/get_kostum_struk.php");
        params.put("nomor_pembayaran",nomor_bayar);
        // The membership JSON goes to the server and is also used later in loadDataHtml to
        // override the store name and icon.
        if(getIntent().hasExtra("membership_struk") && getIntent().getStringExtra("membership_struk")!=null){
            params.put("membership_struk",getIntent().getStringExtra("membership_struk"));
        }
        // Sends the cached template version; the response's versi_html is compared against it in
        // onTaskCompleted.
        params.put("versi_html",String.valueOf(databaseHelper.getVersiHtml("html_struk")));
        // Flag 1 routes this response to the first branch of onTaskCompleted.
        new HttpRequesterNew(this,params,1,this);
        GueUtils.showSimpleProgressDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.save_gambar) {
            saveImage();
        } else if (id == R.id.share_gambar) {
            shareResultAsImage();
        } else if (id == R.id.print_bluetooth) {
            showDialogPrint();
        }
        // The super result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private void shareResultAsImage() {
        try {
            final Bitmap bitmap = screenshot(false);
            if (bitmap != null) {
                // insertImage writes the bitmap into MediaStore and returns its content URI as a
                // string, which becomes the shared stream. The millisecond suffix keeps titles
                // distinct.
                String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(),bitmap, "data" + System.currentTimeMillis(), null);
                Uri bitmapUri = Uri.parse(bitmapPath);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/png");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                startActivity(intent );
            }

        } catch (final Exception e) {
            Toasty.error(this, e.getMessage(), Toasty.LENGTH_LONG).show();
            GueUtils.logTryError(this,e);
        }
    }

    private void createWebPrintJob() {
        final WebSettings webSettings = web_html_login.getSettings();
        // Raises the minimum font size for the capture; both print callbacks lower it back to 15.
        // The 300 ms delay lets the WebView re-render with the larger font before it is drawn.
        webSettings.setMinimumFontSize(20);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have been closed during the delay, and capturing its WebView
                // then is skipped.
                if(!isFinishing() && !isDestroyed()) {
                    Bitmap bitmapWebView = screenshot(true);
                    if (bitmapWebView != null) {
                        final AsyncEscPosPrinter asyncEscPosPrinter =
                                new AsyncEscPosPrinter(null, 203, 48f, 32);
                        // The black-and-white bitmap is encoded as a hexadecimal string inside an
                        // img tag of the printer text markup, prefixed with the [C] tag.
                        String printableText = "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(asyncEscPosPrinter,
                                bitmapWebView) + "</img>" +
                                "\n";
                        new AsyncBluetoothEscPosPrint(KostumCetakStruk.this,
                                new AsyncEscPosPrint.OnPrintFinished() {
                                    @Override
                                    public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int i) {
                                        // The font size is restored whether printing fails or
                                        // succeeds.
                                        webSettings.setMinimumFontSize(15);
                                    }

                                    @Override
                                    public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                                        webSettings.setMinimumFontSize(15);
                                    }
                                }
                        ).execute(asyncEscPosPrinter.addTextToPrint(printableText));
                    }
                }
            }
        },300);
    }

    private void showDialogPrint() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Pilih provider printer");
        alertDialog.setItems(new String[]{"Bluetooth via " + getString(R.string.app_name), "Print lewat aplikasi lain"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    // When permissions are missing, they are requested here and printing resumes
                    // from onRequestPermissionsResult.
                    if(checkPermissionBluetooth()) {
                        createWebPrintJob();
                    }
                }else{
                    printViaAplikasiLain();
                }
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    private void printViaAplikasiLain() {
        // Uses the colour capture; SCALE_MODE_FIT scales the whole receipt onto one page.
        Bitmap output = screenshot(false);
        PrintHelper photoPrinter = new PrintHelper(this);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap(nomor_bayar, output);
    }

    private boolean checkPermissionBluetooth(){
        // Up to Android 11 (API 30) Bluetooth needs no runtime permission; BLUETOOTH_CONNECT and
        // BLUETOOTH_SCAN are runtime permissions from API 31.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.R){
            return true;
        }else{
            String[] permissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_SCAN};
            boolean isMissing = GueUtils.lacksPermissions(this,permissions);
            if(isMissing){
                // Both permissions are requested together, so the result handler expects two grant
                // entries.
                ActivityCompat.requestPermissions(this,permissions,1);
                return false;
            }else{
                return true;
            }
        }

    }

    public  Bitmap screenshot(boolean bwImg) {
        try {
            float scale = web_html_login.getScale();
            // getContentHeight is in CSS pixels; multiplying by the scale and rounding gives
            // device pixels. For example, 801 × 1.5 = 1201.5, plus 0.5 truncates to 1202.
            int realHeight = (int)(web_html_login.getContentHeight() * scale + 0.5);
            Bitmap image = Bitmap.createBitmap(web_html_login.getWidth(),realHeight
                    , Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            // Paints the full document height because of enableSlowWholeDocumentDraw in onCreate.
            web_html_login.draw(canvas);
            if(bwImg) {
                return createBlackAndWhite(image);
            }else{
                return image;
            }
        }catch(Exception e){
            Toasty.error(this,"Gagal menggenerate halaman : "+e.getMessage(),Toasty.LENGTH_LONG).show();
            return null;
        }
    }

    // Turns every pixel pure white or black by weighted brightness, for thermal printing
    public static Bitmap createBlackAndWhite(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // One int per pixel; the source pixels are read into the first array and the thresholded
        // colours are written to the second.
        int[] pixels = new int[width * height];
        int[] pixelsafter = new int[width * height];

        src.getPixels(pixels, 0, width, 0, 0, width, height);

        int index = 0;

        for (int pixel : pixels) {

            // Only the red, green and blue channels are extracted; alpha does not affect the
            // result.
            float R = ((pixel >> 16) & 0xff);

            float G = ((pixel >> 8) & 0xff);

            float B = (pixel & 0xff);

            // Rec. 709 luma weights, scaled to 0..1. For example, grey 128 gives 0.502 and turns
            // white, grey 100 gives 0.392 and turns black, and pure red gives 0.2126 and turns
            // black.
            float average = (0.2126f * R + 0.7152f * G + 0.0722f * B) / 255.0f;

            if (average > 0.4) {
                pixelsafter[index] = Color.WHITE;
            } else {
                pixelsafter[index] = Color.BLACK;
            }
            index++;
        }

        result.setPixels(pixelsafter, 0, width, 0, 0, width, height);

        return result;
    }

    public void saveImage() {
        try {
            Bitmap bitmap = screenshot(false);
            if(bitmap!=null){
                // From Android 10 (API 29) the JPEG goes through a MediaStore row under
                // Pictures/<app name>, written via the resolver's output stream.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                    try {
                        ContentResolver resolver = getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Struk_"+nomor_bayar+"_" + System.currentTimeMillis() + ".jpg");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));
                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        Objects.requireNonNull(fos);
                        fos.close();
                        Toasty.success(this, "Struk berhasil disimpan ke Gallery", Toasty.LENGTH_LONG).show();
                    }catch (Exception ex){
                        Toasty.error(this, ex.toString(), Toasty.LENGTH_LONG).show();
                    }
                }else{
                    try {
                        // Before API 29 the file goes into a folder in the app's first external
                        // media directory. The media scanner broadcast then makes it visible in
                        // the gallery.
                        File file =  new File(getExternalMediaDirs()[0], "Struk Transaksi " + getString(R.string.app_name));
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        File outFile = new File(file, "Struk_" + nomor_bayar + "_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream outputStream = new FileOutputStream(outFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                        Uri uri = Uri.fromFile(outFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        Toasty.success(this, "Struk berhasil disimpan ke Gallery", Toasty.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        Toasty.error(this, ex.toString(), Toasty.LENGTH_LONG).show();
                    }
                }
            }
        }catch(final Exception e){
            Toasty.error(this, e.toString(), Toasty.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        // Shows the first and third items of menu_save.
        menu.getItem(0).setVisible(true);
        menu.getItem(2).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onTaskCompleted(String data, int flag) {
        if(nomor_bayar==null){
            finish();
        }
        if(flag==1){
            try{
                jsonData = new JSONObject(data);
                // Any other status leaves the page empty.
                if(jsonData.optString("status").equals("ok")){
                    String htmlString = databaseHelper.getDataHtml("html_struk");
                    if(jsonData.has("versi_html")){
                        // A missing server version counts as 0. For example, a server version of 5
                        // against a cached 4 downloads the new template; equal versions render the
                        // cached one. When nothing is cached (null), nothing is loaded.
                        if (jsonData.optInt("versi_html",0)!= databaseHelper.getVersiHtml("html_struk")){
                            getNewHtml();
                        }else{
                            if(htmlString!=null) {
                                loadDataHtml(htmlString);
                            }
                        }
                    }else{
                        if(htmlString!=null) {
                            loadDataHtml(htmlString);
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else if(flag==2){
            try{
                JSONObject res = new JSONObject(data);
                if(res.optString("status").equals("ok") && res.has("versi_html") && res.has("html")){
                    // Stores the template with its version, so later openings can use the cache
                    // until the server version changes.
                    databaseHelper.updateData(res.optString("html"), "html_struk",res.optInt("versi_html"));
                    loadDataHtml(res.optString("html"));
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private void getNewHtml(){
        HashMap<String,String> params = new HashMap<>();
        params.put("url",getString(R.string.endpoint)+"riwayat_transaksi/kostum_transaksi/get_struk_versi.php");
        // Flag 2 routes this response to the second branch of onTaskCompleted.
        new HttpRequesterNew(this,params,2,this);
    }

    private void loadDataHtml(String htmlEncode){
        try {
            GetDomainName getDomainName = new GetDomainName(this);
            // Templates are stored base64 encoded and decoded here as UTF-8.
            byte[] data = Base64.decode(htmlEncode, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            // Without json_struk_transaksi in the response nothing is rendered.
            if (jsonData.has("json_struk_transaksi")) {
                if(getIntent().hasExtra("membership_struk") && getIntent().getStringExtra("membership_struk")!=null){
                    try{
                        JSONObject membership = new JSONObject(getIntent().getStringExtra("membership_struk"));
                        if(membership.has("nama_toko") && !membership.optString("nama_toko").isEmpty()){
                            // The store name is HTML-escaped because it is inserted into markup.
                            text = text.replace("{{nama_toko}}",TextUtils.htmlEncode(membership.optString("nama_toko")));
                        }
                        if(membership.has("path")){
                            // The icon URL is written into the nested object before substitution,
                            // so it appears in the text that replaces {{json_struk_transaksi}}.
                            jsonData.optJSONObject("json_struk_transaksi").put("url_icon_aplikasi","file://"+membership.optString("path"));
                        }
                    }catch (Exception ignored){}
                }
                // Every top-level key replaces its {{key}} placeholder with optString, which turns
                // nested objects into JSON text. Both branches do the same replacement.
                Iterator<?> keys = jsonData.keys();
                while( keys.hasNext() ) {
                    String key = (String)keys.next();
                    if(key.equals("json_struk_transaksi")) {
                        text = text.replace("{{json_struk_transaksi}}",
                                jsonData.optString(key));
                    }else{
                        text = text.replace("{{" + key + "}}", jsonData.optString(key));
                    }
                }
                // The base URL from GetDomainName lets relative resources in the page resolve. The
                // text also passes through GueUtils.getHtmlReplacer before loading.
                web_html_login.loadDataWithBaseURL(getDomainName.getUrlWebsiteNew(), GueUtils.getHtmlReplacer(text,this),
                        "text/html", "UTF-8", null);
            }
        }catch ( Exception ex){
            ex.printStackTrace();
        }
    }

    private class CetakStruView extends WebViewClient{
        KostumCetakStruk kostumCetakStruk;
        public CetakStruView(KostumCetakStruk kostumCetakStruk) {
            this.kostumCetakStruk = kostumCetakStruk;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            kostumCetakStruk.getSupportActionBar().setTitle(view.getTitle());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions must be granted. The length check guards against a shorter result
        // array, for example one left empty when the request is cancelled.
        if(grantResults.length > 1 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED){
            createWebPrintJob();
        }else{
            Toasty.warning(this,"Izin aplikasi diperlukan",Toasty.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() { }
}
