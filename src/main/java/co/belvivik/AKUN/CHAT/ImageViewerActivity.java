package co.belvivik.AKUN.CHAT;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import co.belvivik.GueUtils;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.DataPrinting;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.DialogPrintStruk;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.StrukTemplateFinal;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.OutputStream;

// menampilkan gambar dari url atau file lokal; dalam mode struk bisa disimpan, dibagikan dan dicetak
public class ImageViewerActivity extends AppCompatActivity {

    private ImageView viewimage;
    /**
     * Read in onCreate, before the menu is built, so onCreateOptionsMenu sees the right value.
     */
    private boolean isStruk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty title is used when no "title" extra is given.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "");

        viewimage = findViewById(R.id.viewimage);
        final ProgressBar progressBar = findViewById(R.id.p);
        isStruk = getIntent().getBooleanExtra("isstruk", false);
        final boolean download = getIntent().getBooleanExtra("download", false);
        String url = getIntent().getStringExtra("url");
        // Closes before Picasso is called, so an empty or missing url never reaches it.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                // Auto-save runs only after a successful load because saveImage needs the drawn
                // bitmap.
                if (download) {
                    saveImage();
                }
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                Toasty.error(ImageViewerActivity.this, "Gambar gagal dimuat", Toasty.LENGTH_LONG).show();
            }
        };
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Picasso.with(this).load(url).into(viewimage, callback);
        } else {
            Picasso.with(this).load(new File(url)).into(viewimage, callback);
        }
    }

    private Bitmap getBitmap() {
        // Any other drawable, or none, gives null, and every caller then returns without a
        // message.
        if (viewimage.getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) viewimage.getDrawable()).getBitmap();
        }
        return null;
    }

    private void saveImage() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) return;
        try {
            // From Android 10 the image goes through MediaStore into Pictures/<app name>; the
            // current milliseconds in the name keep repeated saves apart.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Foto_" + System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));
                OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
                // JPEG at quality 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } else {
                // Before Android 10 insertImage picks the location itself.
                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Foto_" + System.currentTimeMillis(), null);
            }
            Toasty.success(this, "Gambar berhasil disimpan ke Gallery", Toasty.LENGTH_LONG).show();
        } catch (Exception e) {
            Toasty.error(this, "Gambar gagal disimpan", Toasty.LENGTH_LONG).show();
            GueUtils.logTryError(this, e);
        }
    }

    private void shareImage() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) return;
        try {
            // Sharing first inserts a copy into the gallery to get a content uri, so each share
            // adds one more image there.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "struk" + System.currentTimeMillis(), null);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            startActivity(Intent.createChooser(intent, "Bagikan struk"));
        } catch (Exception e) {
            Toasty.error(this, "Gambar gagal dibagikan", Toasty.LENGTH_LONG).show();
            GueUtils.logTryError(this, e);
        }
    }

    // cetak template struk ke printer bluetooth (mode struk dari DialogPrintStruk)
    private void printBluetooth() {
        // Above Android 11 the Bluetooth connect and scan permissions are needed; if either is
        // missing they are requested and printing stops, so the user taps print again after
        // granting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            String[] permissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
            if (GueUtils.lacksPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                return;
            }
        }
        StrukTemplateFinal template = (StrukTemplateFinal) getIntent().getSerializableExtra("template_data");
        DataPrinting dataPrinting = (DataPrinting) getIntent().getSerializableExtra("data_printing");
        // Both extras must be present; either missing shows an error and nothing is sent.
        if (template == null || dataPrinting == null) {
            Toasty.error(this, "Data struk tidak ditemukan", Toasty.LENGTH_LONG).show();
            return;
        }
        DialogPrintStruk dialogPrintStruk = new DialogPrintStruk(this);
        dialogPrintStruk.setDataPrinting(this, dataPrinting);
        dialogPrintStruk.setUrl_icon(getIntent().getStringExtra("url_icon"));
        dialogPrintStruk.startPrinterBluetooth(template);
        Toasty.info(this, "Mengirim struk ke printer...", Toasty.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        MenuItem save = menu.findItem(R.id.save_gambar);
        MenuItem share = menu.findItem(R.id.share_gambar);
        MenuItem print = menu.findItem(R.id.print_bluetooth);
        // Save is always offered; share and print only for receipts.
        if (save != null) save.setVisible(true);
        if (share != null) share.setVisible(isStruk);
        if (print != null) print.setVisible(isStruk);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.save_gambar) {
            saveImage();
        } else if (id == R.id.share_gambar) {
            shareImage();
        } else if (id == R.id.print_bluetooth) {
            printBluetooth();
        }
        return super.onOptionsItemSelected(item);
    }
}
