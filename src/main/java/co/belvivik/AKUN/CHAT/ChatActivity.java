/*
 * Shows one conversation keyed by id_barang, falling back to "admin" when no product id is passed.
 * The first page is loaded with request code 1. getNewData asks for older messages with code 2,
 * using the number already held as the offset. Every fetched or sent message lives in pesan,
 * oldest first, and susunBaris rebuilds the adapter's rows from it, so each change to pesan is
 * followed by susunBaris. Text is shown at once as "loading" and dropped if sending fails. An
 * image is uploaded first (code 3) and its returned file name is then sent as text. Code 4 deletes
 * the conversation.
 */
package co.belvivik.AKUN.CHAT;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DATA_OBJEK.list_chat;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ImagePicker;
import co.belvivik.OnImageUriSelected;
import co.belvivik.PRODUK.ProdukClass;
import co.belvivik.R;
import co.belvivik.RECYCLE_OLAH.Recycler_Chat;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// Satu percakapan: tentang satu produk (id_barang) atau dengan admin (id_barang "admin")
public class ChatActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    /**
     * A page shorter than this is taken as the last one: onTaskCompleted sets endofline when fewer
     * than 30 rows arrive.
     */
    private static final int JUMLAH_PER_HALAMAN = 30;
    /**
     * True when no older messages remain to fetch; set after every list load and after a
     * successful delete.
     */
    public boolean endofline = false;
    /**
     * stok comes as a string extra; "0" hides the add-to-cart menu item.
     */
    String id_barang, nama_barang, stok;
    RecyclerView rv_chat;
    EditText isi_chat;
    LinearLayoutManager layoutManager;
    Recycler_Chat adapter;
    ImagePicker imagePicker;
    // pesan urut dari yang terlama; rvData = pesan + baris tanggal
    final ArrayList<list_chat> pesan = new ArrayList<>();
    /**
     * This list is handed to the adapter once, in onCreate, and is only cleared and refilled in
     * place, so the adapter always reads the same object.
     */
    final ArrayList<list_chat> rvData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        id_barang = getIntent().getStringExtra("id_barang");
        nama_barang = getIntent().getStringExtra("nama_barang");
        stok = getIntent().getStringExtra("stok");
        // With no id the screen becomes the admin chat: isAdmin turns true, the title is "Chat
        // Admin" and the menu offers delete instead of the product actions.
        if (id_barang == null) id_barang = "admin";
        getSupportActionBar().setTitle(isAdmin() || TextUtils.isEmpty(nama_barang) ? "Chat Admin" : nama_barang);

        rv_chat = findViewById(R.id.rv_chat);
        isi_chat = findViewById(R.id.isi_chat);
        ImageView kirim_chat = findViewById(R.id.kirim_chat);
        ImageView kirim_gambar = findViewById(R.id.kirim_gambar);

        adapter = new Recycler_Chat(this, rvData);
        layoutManager = new LinearLayoutManager(this);
        // Rows fill from the bottom, so a short conversation sits next to the input field.
        layoutManager.setStackFromEnd(true);
        rv_chat.setLayoutManager(layoutManager);
        rv_chat.setAdapter(adapter);

        kirim_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String teks = isi_chat.getText().toString().trim();
                // Blank or whitespace-only input is ignored; the field is cleared before sending,
                // so the text then exists only in the pending message.
                if (!teks.isEmpty()) {
                    isi_chat.setText("");
                    kirimPesan(teks);
                }
            }
        });
        kirim_gambar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is made on each tap; the field keeps the latest one so
                // onActivityResult and onRequestPermissionsResult can pass results to it.
                imagePicker = new ImagePicker(ChatActivity.this);
                imagePicker.setOnImageUriSelected(new OnImageUriSelected() {
                    @Override
                    public void OnImageUriSelected(Uri uri, String filePath) {
                        // Only a pick with both a uri and a file path is uploaded; anything else
                        // does nothing.
                        if (uri != null && filePath != null) {
                            uploadGambar(filePath);
                        }
                    }
                });
                imagePicker.startPicker();
            }
        });

        // Offset 0 with code 1, which replaces whatever pesan holds.
        ambilPesan(0, 1);
    }

    private boolean isAdmin() {
        return id_barang.equals("admin");
    }

    /**
     * sort is sent as the offset; kode comes back as requestCode in onTaskCompleted and decides
     * whether the rows replace the list (1) or are put in front of it (2).
     */
    private void ambilPesan(int sort, int kode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/chat/get_chat.php");
        params.put("id_barang", id_barang);
        params.put("sort", String.valueOf(sort));
        new HttpRequesterNew(this, params, kode, this);
    }

    // pesan yang lebih lama (tombol di baris tanggal paling atas)
    public void getNewData() {
        // pesan.size() counts every message held, including ones sent from this screen; after one
        // full page of 30 the next request asks from offset 30.
        ambilPesan(pesan.size(), 2);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if (requestCode == 1 || requestCode == 2) {
            ArrayList<list_chat> data = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A status other than "ok" leaves data empty, so a code 1 load then clears the
                // list and sets endofline.
                if (jsonObject.optString("status").equals("ok")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        data.add(new list_chat(row.optString("no_identifikasi_pesan"), row.optString("pesan_teks"),
                                row.optString("dari"), row.optString("waktu"), row.optString("status_baca")));
                    }
                }
            } catch (Exception e) {
                GueUtils.logTryError(this, e);
                // A failed older-page load leaves the list and endofline unchanged; a failed first
                // load goes on with the rows parsed before the error.
                if (requestCode == 2) {
                    Toasty.error(this, "Gagal memuat pesan, silahkan coba lagi", Toasty.LENGTH_LONG).show();
                    return;
                }
            }
            // For example 30 rows give false, so more can be fetched, while 12 rows give true.
            endofline = data.size() < JUMLAH_PER_HALAMAN;
            if (requestCode == 1) {
                pesan.clear();
                pesan.addAll(data);
                susunBaris();
                // Only the first load jumps to the newest row; prepending older rows does not
                // scroll.
                rv_chat.scrollToPosition(rvData.size() - 1);
            } else {
                // An older page goes in front as one block at index 0, keeping the order of its
                // rows as received.
                pesan.addAll(0, data);
                susunBaris();
            }
        } else if (requestCode == 3) {
            // Closes the dialog opened in uploadGambar.
            GueUtils.removeSimpleProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("ok")) {
                    // The uploaded file name is sent as ordinary message text through kirimPesan.
                    kirimPesan(jsonObject.optString("file_name"));
                } else if (jsonObject.optString("status").equals("size")) {
                    // Only "ok" and "size" are acted on; any other status closes the dialog and
                    // nothing more.
                    Toasty.error(this, "Size gambar yang anda upload terlalu besar, maksimal 2MB", Toasty.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                GueUtils.logTryError(this, e);
            }
        } else if (requestCode == 4) {
            GueUtils.removeSimpleProgressDialog();
            if (GueUtils.cekStatusRespon(response)) {
                pesan.clear();
                // After clearing there is nothing older left to request.
                endofline = true;
                susunBaris();
                Toasty.success(this, "Percakapan telah dihapus", Toasty.LENGTH_SHORT).show();
            } else {
                Toasty.error(this, "Percakapan gagal dihapus", Toasty.LENGTH_LONG).show();
            }
        }
    }

    // sisipkan baris tanggal setiap kali tanggal pesan berganti
    private void susunBaris() {
        rvData.clear();
        String tanggalTerakhir = null;
        for (list_chat item : pesan) {
            // The date key is the first ten characters, the yyyy-MM-dd part of a "yyyy-MM-dd
            // HH:mm:ss" timestamp such as kirimPesan writes; shorter values are used whole.
            String tanggal = item.getWaktu().length() >= 10 ? item.getWaktu().substring(0, 10) : item.getWaktu();
            // Each message is compared only with the one before it, so a date that comes back
            // after a different one gets a second header.
            if (!tanggal.equals(tanggalTerakhir)) {
                // A header row has a null id and the formatted date in the time field; messages
                // parsed here or made in kirimPesan have a non-null id.
                rvData.add(new list_chat(null, "", "", formatTanggal(tanggal), ""));
                tanggalTerakhir = tanggal;
            }
            rvData.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads yyyy-MM-dd and writes day, full month name and year in the Indonesian locale; text
     * that does not parse is returned unchanged.
     */
    private String formatTanggal(String tanggal) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(tanggal);
            return new SimpleDateFormat("dd MMMM yyyy", new Locale("in", "ID")).format(date);
        } catch (Exception e) {
            return tanggal;
        }
    }

    private void kirimPesan(String teks) {
        // Pending message: empty id, sender "u" plus the user id, current local time and status
        // "loading".
        final list_chat item = new list_chat("", teks, "u" + GueUtils.id_user(this),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), "loading");
        pesan.add(item);
        susunBaris();
        rv_chat.scrollToPosition(rvData.size() - 1);

        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/chat/kirim_chat.php");
        params.put("id_barang", id_barang);
        params.put("pesan", teks);
        // Uses its own listener, so this reply never reaches the activity's onTaskCompleted
        // despite code 1.
        new HttpRequesterNew(this, params, 1, new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response, int requestCode) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("status").equals("ok")) {
                        // The same object sits in pesan and rvData, so updating it and notifying
                        // is enough without susunBaris.
                        item.setNo_identifikasi_pesan(jsonObject.optString("no_identifikasi_pesan"));
                        item.setStatus_baca("dikirim");
                        adapter.notifyDataSetChanged();
                        return;
                    }
                } catch (Exception e) {
                    GueUtils.logTryError(ChatActivity.this, e);
                }
                // Any non-ok reply or parse error ends here, as does a timeout below.
                gagalKirim(item);
            }

            @Override
            public void onTimeOut() {
                gagalKirim(item);
            }
        });
    }

    private void gagalKirim(list_chat item) {
        // Drops the pending message and rebuilds rows; the typed text is not put back into the
        // input field.
        pesan.remove(item);
        susunBaris();
        Toasty.error(this, "Pesan gagal dikirim, silahkan coba lagi", Toasty.LENGTH_LONG).show();
    }

    private void uploadGambar(String path) {
        // The dialog cannot be dismissed by the user; it closes in the code 3 branch or in
        // onTimeOut.
        GueUtils.showSimpleProgressDialog(this, "", "Sedang mengupload gambar...", false);
        HashMap<String, String> params = new HashMap<>();
        // The file goes to the image processing address from GueUtils, with the local path as
        // filename.
        params.put("url", GueUtils.getImageProcesorNormal());
        params.put("filename", path);
        new HttpRequesterNew(this, params, 3, this);
    }

    @Override
    public void onTimeOut() {
        // A timed-out list load only reaches this, so the list stays as it was.
        GueUtils.removeSimpleProgressDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isAdmin()) {
            getMenuInflater().inflate(R.menu.menu_hapus_chat, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_chat, menu);
            // A null stok keeps the cart item visible; only exactly "0" hides it.
            if ("0".equals(stok)) {
                menu.findItem(R.id.cart_menu_chat).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.detail_menu_chat) {
            Intent intent = GueUtils.getIntentProduk(this);
            intent.putExtra("id_barang", id_barang);
            startActivity(intent);
        } else if (id == R.id.cart_menu_chat) {
            ProdukClass.addToKeranjang(this, id_barang);
        } else if (id == R.id.delete_allchat) {
            new AlertDialog.Builder(this)
                    .setMessage("Hapus semua pesan pada percakapan ini?")
                    .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request carries code 4 back to this activity.
                            GueUtils.showSimpleProgressDialog(ChatActivity.this, "", "Menghapus percakapan...", false);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", getString(R.string.endpoint) + "akun/chat/hapus_chat.php");
                            params.put("id_barang", id_barang);
                            new HttpRequesterNew(ChatActivity.this, params, 4, ChatActivity.this);
                        }
                    })
                    .setNegativeButton("Batal", null)
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imagePicker is null until the image button is first tapped, and results before then are
        // ignored.
        if (imagePicker != null) {
            imagePicker.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagePicker != null) {
            imagePicker.handlePermission(requestCode, permissions, grantResults);
        }
    }
}
