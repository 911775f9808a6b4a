/*
 * Shows one order, identified by the "nomor_pembayaran" extra. getData requests its rows under id
 * 1. onTaskCompleted builds a TransaksiClass, grouping consecutive rows that share an origin into
 * baskets, then tampilkanData fills the totals and picks the actions from the first product's
 * status. A pending order offers payment and cancellation (request id 2); a paid order that has
 * been shipped offers confirmation of receipt (request id 3), and both actions reload the order
 * afterwards.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.belvivik.AKUN.OVERRIDE.OverrideTransaksi;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// detail satu transaksi: keranjang dan produknya, status, total, bayar, konfirmasi terima, batalkan
public class DetailTransaksi extends AppCompatActivity implements AsyncTaskCompleteListener {

    /**
     * Set true in onRestart and false after each successful parse; nothing in this class reads it.
     */
    public boolean shouldRefresh = false;
    private String nomor_pembayaran;
    /**
     * Null until the first successful reply; showAllStatus checks for that case.
     */
    private TransaksiClass transaksiClass;
    /**
     * Taken from "override_payment_transaksi"; when true, payment opens OverrideTransaksi instead
     * of the usual payment page.
     */
    private boolean isOverride;

    private SwipeRefreshLayout swipe;
    private ProgressBar progress_transdetail;
    private LinearLayout state_transaksi, linier_belum_bayar, linier_voucher, linier_total_membership, linier_total_kodeunik, linier_total_admin;
    private TextView no_bayar, detail_tanggal, txt_status_bayar, txt_status_kirim, txt_trans_totalbelanja, txt_trans_ongkir,
            txt_voucher_trans, txt_total_membership, txt_total_kodeunik, txt_total_admin, txt_total_pembayaran;
    private RecyclerView rv_detail;
    private Button btn_konfirmasi, batalkan_pesanan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_transaksi_new);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Detail Pesanan");

        nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran");
        // Nothing can be requested without a payment number, so the activity closes.
        if (nomor_pembayaran == null) {
            finish();
            return;
        }
        swipe = findViewById(R.id.swipe);
        progress_transdetail = findViewById(R.id.progress_transdetail);
        state_transaksi = findViewById(R.id.state_transaksi);
        linier_belum_bayar = findViewById(R.id.linier_belum_bayar);
        linier_voucher = findViewById(R.id.linier_voucher);
        linier_total_membership = findViewById(R.id.linier_total_membership);
        linier_total_kodeunik = findViewById(R.id.linier_total_kodeunik);
        linier_total_admin = findViewById(R.id.linier_total_admin);
        no_bayar = findViewById(R.id.no_bayar);
        detail_tanggal = findViewById(R.id.detail_tanggal);
        txt_status_bayar = findViewById(R.id.txt_status_bayar);
        txt_status_kirim = findViewById(R.id.txt_status_kirim);
        txt_trans_totalbelanja = findViewById(R.id.txt_trans_totalbelanja);
        txt_trans_ongkir = findViewById(R.id.txt_trans_ongkir);
        txt_voucher_trans = findViewById(R.id.txt_voucher_trans);
        txt_total_membership = findViewById(R.id.txt_total_membership);
        txt_total_kodeunik = findViewById(R.id.txt_total_kodeunik);
        txt_total_admin = findViewById(R.id.txt_total_admin);
        txt_total_pembayaran = findViewById(R.id.txt_total_pembayaran);
        rv_detail = findViewById(R.id.rv_detail);
        btn_konfirmasi = findViewById(R.id.btn_konfirmasi);
        batalkan_pesanan = findViewById(R.id.batalkan_pesanan);
        View btn_copy_nobayar = findViewById(R.id.btn_copy_nobayar);

        // The list does not scroll on its own, so it moves with its parent layout.
        rv_detail.setLayoutManager(new LinearLayoutManager(this));
        rv_detail.setNestedScrollingEnabled(false);
        no_bayar.setText("#" + nomor_pembayaran);
        btn_copy_nobayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Nomor Pembayaran", nomor_pembayaran));
                Toasty.success(DetailTransaksi.this, "Nomor pembayaran telah dicopy", Toasty.LENGTH_SHORT).show();
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the old content and shows progress until the new reply is drawn.
                resetViewState();
                getData();
            }
        });
        resetViewState();
        getData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // data bisa berubah selama halaman lain dibuka (pembayaran, cetak struk)
        shouldRefresh = true;
    }

    public TransaksiClass getTransaksiClass() {
        return transaksiClass;
    }

    public void resetViewState() {
        state_transaksi.setVisibility(View.GONE);
        progress_transdetail.setVisibility(View.VISIBLE);
    }

    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "riwayat_transaksi/get_detail_transaksi.php");
        params.put("nomor_pembayaran", nomor_pembayaran);
        // The reply returns under id 1 to onTaskCompleted.
        new HttpRequesterNew(this, params, 1, this, true);
    }

    // status per produk ditampilkan bila produk dalam transaksi ini memiliki status berbeda
    public boolean showAllStatus() {
        // Returns false before any data has loaded.
        if (transaksiClass == null) return false;
        // Every product is compared with the first one; the first difference in payment or
        // shipping status returns true. For example, Lunas/dikirim next to Lunas/diproses gives
        // true, and a single product gives false.
        list_produk pertama = null;
        for (list_keranjang keranjang : transaksiClass.getList_keranjang()) {
            for (list_produk produk : keranjang.getProdukArrayList()) {
                if (pertama == null) {
                    pertama = produk;
                } else if (!pertama.getStatus_bayar().equals(produk.getStatus_bayar())
                        || !pertama.getStatus_pengiriman().equals(produk.getStatus_pengiriman())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        // The refresh spinner stops for every request id.
        if (swipe.isRefreshing()) {
            swipe.setRefreshing(false);
        }
        if (id == 1) {
            // Progress is hidden even on failure, while the content stays hidden until
            // tampilkanData shows it.
            progress_transdetail.setVisibility(View.GONE);
            try {
                JSONObject object = new JSONObject(response);
                JSONArray jsonArray = object.optJSONArray("data_transaksi");
                // A missing status, a null array or an empty array shows a toast and leaves
                // transaksiClass unchanged.
                if (!object.optString("status_trans").equals("ok") || jsonArray == null || jsonArray.length() == 0) {
                    Toasty.warning(this, "Data transaksi tidak ditemukan", Toasty.LENGTH_LONG).show();
                    return;
                }
                // Membership data is read only when its own status is "ok", and it is then
                // attached to every product.
                JSONArray jsonArrayMembership = null;
                if (object.optString("status_membership").equals("ok")) {
                    jsonArrayMembership = object.optJSONArray("data_membership");
                }
                // The order date comes from the first row only, with a placeholder text when it is
                // missing.
                TransaksiClass transaksi = new TransaksiClass(nomor_pembayaran, jsonArray.getJSONObject(0).optString("tanggal", "Belum ada data"));
                int oriId = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // These setters run for every row, so the last row's values are the ones kept.
                    transaksi.setOtomatis(jsonObject.optInt("otomatis", 0));
                    transaksi.setPotongan(jsonObject.optInt("potongan", 0));
                    list_produk produk = new list_produk(jsonObject.optString("id_transaksi"), jsonObject.optString("id_barang"), jsonObject.optString("id_origin"),
                            jsonObject.optString("nomor_keranjang"), jsonObject.optString("jumlah_barang"),
                            jsonObject.optInt("total_harga"), jsonObject.optString("status_bayar"), jsonObject.optString("status_pengiriman"),
                            jsonObject.optString("catatan"), jsonObject.optString("nomor_resi"), jsonObject.optString("catatan_tambahan"),
                            jsonObject.optString("nama_barang"), jsonObject.optString("url_gambar_barang"));
                    if (jsonArrayMembership != null && jsonArrayMembership.length() > 0) {
                        produk.setJson_membership(jsonArrayMembership);
                    }
                    if (jsonObject.has("cashback")) {
                        try {
                            // The cashback field is a JSON string parsed a second time; it is kept
                            // only if it holds "hasil_cashback", and a parse failure skips just
                            // that product's cashback.
                            JSONObject cashback = new JSONObject(jsonObject.optString("cashback"));
                            if (cashback.has("hasil_cashback")) {
                                produk.setCashback(cashback);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // produk dengan origin yang sama secara berurutan masuk ke satu keranjang
                    if (oriId == 0 || oriId != jsonObject.optInt("id_origin")) {
                        // Example: rows with origins 4, 4, 7, 4 give three baskets, [4,4], [7] and
                        // [4]. A missing origin reads as 0, and because oriId 0 always opens a
                        // basket, each such row gets a basket of its own.
                        oriId = jsonObject.optInt("id_origin");
                        list_keranjang keranjang = new list_keranjang(jsonObject.optString("id_origin"), jsonObject.optString("nomor_keranjang"),
                                jsonObject.optString("nama_pengirim"), jsonObject.optString("provinsi"), jsonObject.optString("kota"),
                                jsonObject.optString("kecamatan"), jsonObject.optString("kode_pos"), jsonObject.optString("no_hp"),
                                jsonObject.optInt("ongkos_kirim"), jsonObject.optString("ekspedisi"), jsonObject.optString("delivery_data"));
                        transaksi.getList_keranjang().add(keranjang);
                    }
                    // The product goes into the last basket, which is the one just opened or the
                    // one still running.
                    transaksi.getList_keranjang().get(transaksi.getList_keranjang().size() - 1).getProdukArrayList().add(produk);
                }
                // The result is assigned only after every row has parsed, so an exception keeps
                // the previous data.
                transaksiClass = transaksi;
                isOverride = object.optBoolean("override_payment_transaksi", false);
                shouldRefresh = false;
                tampilkanData();
            } catch (Exception e) {
                GueUtils.logTryError(this, e);
                Toasty.warning(this, "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
            }
        } else if (id == 2) {
            // Cancellation shows its toast and reloads without reading the reply, so the screen
            // shows the status the server now reports.
            Toasty.success(this, "Pesanan telah dibatalkan", Toasty.LENGTH_LONG).show();
            resetViewState();
            getData();
        } else if (id == 3) {
            // Only confirmation of receipt checks the reply before choosing the message.
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(this, "Terimakasih telah berbelanja di " + getString(R.string.app_name), Toasty.LENGTH_LONG).show();
            } else {
                Toasty.error(this, "Konfirmasi penerimaan gagal, silahkan coba lagi", Toasty.LENGTH_LONG).show();
            }
            resetViewState();
            getData();
        }
    }

    private void tampilkanData() {
        // The first product of the first basket sets the status shown and the actions offered; the
        // non-empty check above ensures it exists.
        list_produk produk = transaksiClass.getList_keranjang().get(0).getProdukArrayList().get(0);
        String status_bayar = produk.getStatus_bayar();
        String status_pengiriman = produk.getStatus_pengiriman();

        detail_tanggal.setText(transaksiClass.getTanggal_transaksi());
        // Shown in capitals; for example, "pending" becomes "PENDING".
        txt_status_bayar.setText(status_bayar.toUpperCase());
        txt_status_kirim.setText(status_pengiriman.toUpperCase());

        txt_trans_totalbelanja.setText(transaksiClass.stringToRp(transaksiClass.getTotalProduk()));
        txt_trans_ongkir.setText(transaksiClass.stringToRp(transaksiClass.getTotalOngkir()));
        // The voucher row shows only for a positive discount, and the amount is shown as negative.
        linier_voucher.setVisibility(transaksiClass.getPotongan() > 0 ? View.VISIBLE : View.GONE);
        txt_voucher_trans.setText(GueUtils.getAngkaHargaMinus(String.valueOf(transaksiClass.getPotongan())));
        String membership = transaksiClass.getTotalMembershipString();
        // An empty membership string hides the row; the text is trimmed before display.
        linier_total_membership.setVisibility(membership.isEmpty() ? View.GONE : View.VISIBLE);
        txt_total_membership.setText(membership.trim());
        linier_total_kodeunik.setVisibility(transaksiClass.getTotalKodeUnik() != 0 ? View.VISIBLE : View.GONE);
        txt_total_kodeunik.setText(transaksiClass.stringToRp(transaksiClass.getTotalKodeUnik()));
        linier_total_admin.setVisibility(transaksiClass.getAdmin() != 0 ? View.VISIBLE : View.GONE);
        txt_total_admin.setText(transaksiClass.stringToRp(transaksiClass.getAdmin()));
        txt_total_pembayaran.setText(transaksiClass.stringToRp(transaksiClass.getTotalBayar()));

        // A new adapter is built on every load, so it reads the current transaksiClass.
        rv_detail.setAdapter(new RecycleTransaksiKeranjang(this, this));

        // Cancel is hidden first so that a reload after a status change does not leave it visible.
        batalkan_pesanan.setVisibility(View.GONE);
        // The status strings are compared exactly, including case: "pending", "Lunas" and
        // "dikirim".
        if (status_bayar.equals("pending")) {
            linier_belum_bayar.setVisibility(View.VISIBLE);
            batalkan_pesanan.setVisibility(View.VISIBLE);
            btn_konfirmasi.setText("Bayar Sekarang");
            btn_konfirmasi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Both routes get the payment number; the regular route also builds its intent
                    // from a bundle through GueUtils.getIntentNewTransaksi.
                    if (isOverride) {
                        intent = new Intent(DetailTransaksi.this, OverrideTransaksi.class);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("nomor_pembayaran", nomor_pembayaran);
                        bundle.putString("dari", "detail");
                        bundle.putString("tipe_halaman", "data_html_rek");
                        intent = GueUtils.getIntentNewTransaksi(DetailTransaksi.this, "rekening", bundle);
                        intent.putExtra("dari", "detail");
                    }
                    intent.putExtra("nomor_pembayaran", nomor_pembayaran);
                    startActivity(intent);
                }
            });
            batalkan_pesanan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(DetailTransaksi.this)
                            .setMessage("Apakah anda yakin ingin membatalkan pesanan ini?")
                            .setPositiveButton("Ya, batalkan", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("url", getString(R.string.endpoint) + "riwayat_transaksi/batalkan_transkasi.php");
                                    params.put("nomor_pembayaran", nomor_pembayaran);
                                    // Id 2 tells onTaskCompleted to treat the reply as a
                                    // cancellation.
                                    new HttpRequesterNew(DetailTransaksi.this, params, 2, DetailTransaksi.this, true);
                                    GueUtils.showSimpleProgressDialog(DetailTransaksi.this);
                                }
                            })
                            .setNegativeButton("Kembali", null)
                            .show();
                }
            });
        } else if (status_bayar.equals("Lunas") && status_pengiriman.equals("dikirim")) {
            linier_belum_bayar.setVisibility(View.VISIBLE);
            btn_konfirmasi.setText("Konfirmasi Terima Barang");
            btn_konfirmasi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(DetailTransaksi.this)
                            .setTitle("Konfirmasi terima barang")
                            .setMessage("Apakah anda sudah menerima produk yang dikirim?")
                            .setPositiveButton("Sudah, Konfirmasi Penerimaan", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("url", getString(R.string.endpoint) + "riwayat_transaksi/aksi_transaksi.php");
                                    params.put("nomor_pembayaran", nomor_pembayaran);
                                    // "aksi" 1 marks receipt as confirmed, and the reply comes
                                    // back under id 3.
                                    params.put("aksi", "1");
                                    new HttpRequesterNew(DetailTransaksi.this, params, 3, DetailTransaksi.this, true);
                                    GueUtils.showSimpleProgressDialog(DetailTransaksi.this);
                                }
                            })
                            .setNegativeButton("Kembali", null)
                            .show();
                }
            });
        } else {
            // Every other status hides the action area, since these statuses offer no action.
            linier_belum_bayar.setVisibility(View.GONE);
        }
        // The content is revealed only after every field and button has been set.
        state_transaksi.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimeOut() {
        // A timeout hides the progress bar, but the content stays hidden until a later request
        // succeeds.
        progress_transdetail.setVisibility(View.GONE);
        if (swipe.isRefreshing()) {
            swipe.setRefreshing(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
