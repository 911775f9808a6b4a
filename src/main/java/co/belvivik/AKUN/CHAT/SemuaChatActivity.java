/*
 * Lists the user's conversations per product and offers a button for the admin chat. The list is
 * fetched again in every onResume and gets a fresh adapter each time, so coming back from a chat
 * shows current data. An "admin" extra equal to "admin" opens the admin chat straight away with
 * the same intent the button uses. Rows are parsed into the nested list_chat_barang holder.
 */
package co.belvivik.AKUN.CHAT;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;
import co.belvivik.RECYCLE_OLAH.Recycler_Chat_Barang;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// Semua percakapan pengguna (per produk) dan tombol chat dengan admin
public class SemuaChatActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    RecyclerView rv_chat_barang;
    View chat_barang_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_semua_chat);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_chat_barang = findViewById(R.id.rv_chat_barang);
        chat_barang_nodata = findViewById(R.id.chat_barang_nodata);
        rv_chat_barang.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_chatadmin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bukaChatAdmin();
            }
        });

        // Checked in onCreate only, so a recreated activity with the same intent opens the admin
        // chat again.
        if ("admin".equals(getIntent().getStringExtra("admin"))) {
            bukaChatAdmin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // dimuat ulang agar jumlah pesan belum dibaca terbaru
        HashMap<String, String> params = new HashMap<>();
        // One request code; onTaskCompleted does not check it.
        params.put("url", getString(R.string.endpoint) + "akun/chat/get_semua_chat.php");
        new HttpRequesterNew(this, params, 1, this);
    }

    private void bukaChatAdmin() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("id_barang", "admin");
        // ChatActivity titles admin chats "Chat Admin" whatever nama_barang holds.
        intent.putExtra("nama_barang", "Admin");
        startActivity(intent);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        ArrayList<list_chat_barang> data = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A non-ok status or parse error leaves data empty, showing the empty view and
            // replacing any earlier adapter with an empty one.
            if (jsonObject.optString("status").equals("ok")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);
                    // optInt gives 0 when cek_notif is missing or not a number.
                    data.add(new list_chat_barang(row.optString("id_barang"), row.optString("nama_barang"),
                            row.optString("url_gambar_barang"), row.optString("stok"), row.optInt("cek_notif")));
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        chat_barang_nodata.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        rv_chat_barang.setAdapter(new Recycler_Chat_Barang(this, data));
    }

    @Override
    public void onTimeOut() {
        // A timeout shows the empty view but keeps any adapter set before.
        chat_barang_nodata.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Immutable holder for one conversation row; every field is set once in the constructor.
     */
    public static class list_chat_barang {
        private final String id_barang, nama_barang, url_gambar_barang, stok;
        private final int cek_notif;

        public list_chat_barang(String id_barang, String nama_barang, String url_gambar_barang, String stok, int cek_notif) {
            this.id_barang = id_barang;
            this.nama_barang = nama_barang;
            this.url_gambar_barang = url_gambar_barang;
            this.stok = stok;
            this.cek_notif = cek_notif;
        }

        public String getId_barang() {
            return id_barang;
        }

        public String getNama_barang() {
            return nama_barang;
        }

        public String getUrl_gambar_barang() {
            return url_gambar_barang;
        }

        public String getStok() {
            return stok;
        }

        public int getCek_notif() {
            return cek_notif;
        }
    }
}
