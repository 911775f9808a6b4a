/*
 * Loads one bulk order by its uuid and shows its header and each entry with its payment number,
 * total and status. Entries whose status is neither queued ("antri") nor processing ("proses")
 * count as finished. Those counts drive the progress bar. While any entry is unfinished, a Handler
 * re-requests the data every 5 seconds and the options menu offers cancellation. Request code 1 is
 * the fetch and code 2 the cancellation, after which the data is fetched again.
 */
package co.belvivik.KONFIRMASI.BULK;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// satu pesanan massal (bulk): transaksi per catatan beserta statusnya, diperbarui selama masih diproses
public class BulkTransaksiActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    /**
     * Required. Without it the activity closes immediately in onCreate.
     */
    private String uuid;
    private ImageView foto_gambar_bulk;
    private TextView nama_barang_bulk, uuid_bulk_code, tanggal_bulk, txt_bulk_live_status;
    private ProgressBar persentase_transaksi_bulk;
    private LinearLayout bulk_live_status;
    private RecyclerView rv_bulk_list;
    /**
     * Shared between the response handler, which rebuilds it, and the adapter, which reads it
     * directly.
     */
    private final ArrayList<list_bulk_data> listBulk = new ArrayList<>();
    /**
     * True while at least one entry is unfinished. It controls both the polling and whether the
     * cancel menu is inflated.
     */
    private boolean masihProses = false;
    /**
     * Created with the activity, so it posts to the thread that constructs it, the main thread.
     */
    private final Handler handler = new Handler();
    private final Runnable muatUlang = new Runnable() {
        @Override
        public void run() {
            // Skips the reload when the activity is already finishing, so a late callback sends no
            // request.
            if (!isFinishing()) getData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_transaksi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Transaksi Massal");

        uuid = getIntent().getStringExtra("uuid");
        // Checked before any view lookups, so a missing extra never touches the layout.
        if (uuid == null) {
            finish();
            return;
        }
        foto_gambar_bulk = findViewById(R.id.foto_gambar_bulk);
        nama_barang_bulk = findViewById(R.id.nama_barang_bulk);
        uuid_bulk_code = findViewById(R.id.uuid_bulk_code);
        tanggal_bulk = findViewById(R.id.tanggal_bulk);
        txt_bulk_live_status = findViewById(R.id.txt_bulk_live_status);
        persentase_transaksi_bulk = findViewById(R.id.persentase_transaksi_bulk);
        bulk_live_status = findViewById(R.id.bulk_live_status);
        rv_bulk_list = findViewById(R.id.rv_bulk_list);
        rv_bulk_list.setLayoutManager(new LinearLayoutManager(this));
        rv_bulk_list.setAdapter(new RecycleBulk());

        uuid_bulk_code.setText(uuid);
        // Callers that just created the order pass "new" so that a one-time success toast shows.
        if ("new".equals(getIntent().getStringExtra("new"))) {
            Toasty.success(this, "Pesanan massal anda telah dibuat dan sedang diproses", Toasty.LENGTH_LONG).show();
        }
        getData();
    }

    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "transaksi/bulk/get_bulk.php");
        params.put("uuid", uuid);
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        if (id == 1) {
            try {
                JSONObject json = new JSONObject(response);
                // A non-"ok" status shows a not-found message and returns without scheduling
                // another poll.
                if (!json.optString("status").equals("ok")) {
                    txt_bulk_live_status.setText("Data transaksi massal tidak ditemukan");
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                nama_barang_bulk.setText(data.optString("nama_barang"));
                tanggal_bulk.setText(data.optString("tanggal"));
                // JSON null arrives from optString as the literal text "null", so both that and an
                // empty URL skip image loading.
                if (!data.optString("url_gambar_barang").equals("") && !data.optString("url_gambar_barang").equals("null")) {
                    Picasso.with(this).load(data.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).into(foto_gambar_bulk);
                }
                // The list is rebuilt from scratch on every poll, so entries dropped by the server
                // disappear too.
                listBulk.clear();
                JSONArray array = data.optJSONArray("list_bulk");
                int selesai = 0;
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // A blank status is treated as queued, so it counts as unfinished and
                        // keeps polling alive.
                        String status = o.optString("status").isEmpty() ? "antri" : o.optString("status");
                        listBulk.add(new list_bulk_data(o.optString("id_bulk"), o.optString("nomor_pembayaran"),
                                o.optString("catatan"), status, o.optInt("total_bayar")));
                        // Any other status string, whatever its value, counts as finished.
                        if (!status.equals("antri") && !status.equals("proses")) {
                            selesai++;
                        }
                    }
                }
                rv_bulk_list.getAdapter().notifyDataSetChanged();
                // Integer percentage, for example 3 of 8 finished gives 300 / 8 = 37. An empty
                // list shows 100 and, since 0 < 0 is false, stops polling.
                int persen = listBulk.isEmpty() ? 100 : selesai * 100 / listBulk.size();
                persentase_transaksi_bulk.setProgress(persen);
                masihProses = selesai < listBulk.size();
                if (masihProses) {
                    bulk_live_status.setVisibility(View.VISIBLE);
                    txt_bulk_live_status.setText("Memproses " + selesai + " dari " + listBulk.size() + " transaksi (" + persen + "%)");
                    // Removing any pending run first keeps at most one scheduled reload, even if
                    // responses arrive close together.
                    handler.removeCallbacks(muatUlang);
                    handler.postDelayed(muatUlang, 5000);
                } else {
                    txt_bulk_live_status.setText("Semua transaksi telah diproses");
                }
                // Rebuilds the menu so that the cancel item appears or disappears with
                // masihProses.
                invalidateOptionsMenu();
            } catch (Exception e) {
                GueUtils.logTryError(this, e);
            }
        } else if (id == 2) {
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(this, "Antrian transaksi dibatalkan", Toasty.LENGTH_LONG).show();
            } else {
                Toasty.warning(this, "Antrian gagal dibatalkan", Toasty.LENGTH_LONG).show();
            }
            // Reloads after either outcome so that the list reflects which entries were actually
            // cancelled.
            getData();
        }
    }

    @Override
    public void onTimeOut() {
        // On a timeout of either request, polling resumes after 5 seconds while entries are still
        // unfinished. Otherwise nothing is retried.
        if (masihProses) {
            handler.postDelayed(muatUlang, 5000);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending reload so that no request fires after the activity is gone.
        handler.removeCallbacks(muatUlang);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The list menu is always shown. The cancel menu is added on top only while processing,
        // based on the state when the menu is built.
        getMenuInflater().inflate(R.menu.list_menu_bulk, menu);
        if (masihProses) {
            getMenuInflater().inflate(R.menu.menu_bulk, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_list_bulk) {
            new DialogListBulkTransaksi().show(getSupportFragmentManager(), "list_bulk");
        } else if (item.getItemId() == R.id.menu_cancel_bulk) {
            // Cancellation asks for confirmation first. "Tidak" simply closes the prompt.
            new AlertDialog.Builder(this)
                    .setMessage("Batalkan transaksi yang masih dalam antrian?")
                    .setPositiveButton("Ya, batalkan", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", getString(R.string.endpoint) + "transaksi/bulk/batal_bulk.php");
                            params.put("uuid", uuid);
                            // Request code 2 routes the reply to the cancellation branch of
                            // onTaskCompleted.
                            new HttpRequesterNew(BulkTransaksiActivity.this, params, 2, BulkTransaksiActivity.this);
                            GueUtils.showSimpleProgressDialog(BulkTransaksiActivity.this);
                        }
                    })
                    .setNegativeButton("Tidak", null)
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so it reads the activity's listBulk directly and reflects it after each
     * notifyDataSetChanged.
     */
    private class RecycleBulk extends RecyclerView.Adapter<RecycleBulk.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_bulk, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            list_bulk_data data = listBulk.get(position);
            holder.txt_catatan_bulk.setText(data.getCatatan());
            holder.bulk_nomor_bayar.setText("#" + data.getNomor_pembayaran());
            holder.bulk_total_bayar.setText(GueUtils.getAngkaHarga(String.valueOf(data.getTotal_bayar())));
            holder.status_bulk.setText(data.getStatus());
            holder.cardview_bulk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time, because the bound position can be
                    // stale after the list changes. NO_POSITION during a pending layout ignores
                    // the click.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    String nomor = listBulk.get(pos).getNomor_pembayaran();
                    // An entry whose payment number is "-" or empty has nothing to open, so the
                    // click does nothing.
                    if (!nomor.equals("-") && !nomor.isEmpty()) {
                        Intent intent = GueUtils.getIntentDetailTransaksi(BulkTransaksiActivity.this);
                        intent.putExtra("nomor_pembayaran", nomor);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return listBulk.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardview_bulk;
            TextView txt_catatan_bulk, bulk_nomor_bayar, bulk_total_bayar, status_bulk;

            ViewHolder(View itemView) {
                super(itemView);
                cardview_bulk = itemView.findViewById(R.id.cardview_bulk);
                txt_catatan_bulk = itemView.findViewById(R.id.txt_catatan_bulk);
                bulk_nomor_bayar = itemView.findViewById(R.id.bulk_nomor_bayar);
                bulk_total_bayar = itemView.findViewById(R.id.bulk_total_bayar);
                status_bulk = itemView.findViewById(R.id.status_bulk);
            }
        }
    }
}
