/*
 * Shows the user's shopping cart and sends edits back before checkout. getData requests the cart
 * as request 1, and addData turns each JSON item into a list_keranjang with its price, settings
 * and variant choices, then hands the list to Recycler_Keranjang. The confirm button, once the
 * account check passes, runs simpanKeranjang. It reads the quantity, note and chosen options from
 * each item's row holder, validates them and posts the whole cart as request 2; success opens
 * checkout. A response with id 4 reports a deletion and reloads the cart. listKeranjang is shared
 * by loading and saving and is replaced on every reload.
 */
package co.belvivik.KONFIRMASI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DATA_OBJEK.list_keranjang;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ListVarian;
import co.belvivik.R;
import co.belvivik.RECYCLE_OLAH.Recycler_Keranjang;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import id.costum.InfoDigital;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeranjangBelanja extends AppCompatActivity implements AsyncTaskCompleteListener {

    private RecyclerView keranjang_recyvle;
    private LinearLayout keranjang_nodata;
    private ProgressBar progres_kranjang;
    private TextView total_belanja;
    private Button konfirmasi_cart;
    /**
     * Replaced by a new list on every addData call. simpanKeranjang walks it and reads each item's
     * row through getViewHolder.
     */
    private ArrayList<list_keranjang> listKeranjang = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keranjang_belanja);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        keranjang_recyvle = findViewById(R.id.keranjang_recyvle);
        keranjang_nodata = findViewById(R.id.keranjang_nodata);
        progres_kranjang = findViewById(R.id.progres_kranjang);
        total_belanja = findViewById(R.id.total_belanja);
        konfirmasi_cart = findViewById(R.id.konfirmasi_cart);
        keranjang_recyvle.setLayoutManager(new LinearLayoutManager(this));

        konfirmasi_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving starts only when GueUtils.onStatusAkunCheck returns true; otherwise
                // nothing is sent.
                if (GueUtils.onStatusAkunCheck(KeranjangBelanja.this)) {
                    simpanKeranjang();
                }
            }
        });
        getData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // isi keranjang bisa berubah setelah checkout
        getData();
    }

    private void getData() {
        // Hidden again in onTaskCompleted for every response id, and in onTimeOut.
        progres_kranjang.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/get_cart.php");
        new HttpRequesterNew(this, params, 1, this);
    }

    /**
     * Expects an already formatted amount. addData passes a formatted zero when the cart is empty.
     */
    public void setPerhitunganKeranjang(String total) {
        total_belanja.setText(total);
    }

    // 0 = semua item bisa dibeli, 4 = ada item yang stoknya habis
    public void setLanjutButton(int kode) {
        // Any code other than 0 disables the button, not only 4.
        if (kode == 0) {
            konfirmasi_cart.setEnabled(true);
            konfirmasi_cart.setText("Lanjut ke Pembayaran");
        } else {
            konfirmasi_cart.setEnabled(false);
            konfirmasi_cart.setText("Ada produk yang stoknya habis");
        }
    }

    @Override
    public void onTaskCompleted(String result, int id) {
        // Hidden first, whatever the id, so a reply to a save or delete also clears a spinner left
        // by a reload.
        progres_kranjang.setVisibility(View.GONE);
        if (id == 1) {
            addData(result);
        } else if (id == 2) {
            if (GueUtils.cekStatusRespon(result)) {
                startActivity(GueUtils.getIntentCheckout(this, false));
            } else {
                Toasty.warning(this, "Keranjang gagal disimpan, silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
            }
        } else if (id == 4) {
            if (GueUtils.cekStatusRespon(result)) {
                Toasty.success(this, "Item telah dihapus dari keranjang", Toasty.LENGTH_SHORT).show();
            } else {
                Toasty.warning(this, "Item gagal dihapus", Toasty.LENGTH_SHORT).show();
            }
            // Reloads even when the delete failed, so the list always matches the server after a
            // delete attempt.
            getData();
        }
    }

    @Override
    public void onTimeOut() {
        progres_kranjang.setVisibility(View.GONE);
    }

    private void addData(String result) {
        // The list is fresh before parsing, so a status other than ok leaves it empty and the
        // no-data view shown.
        listKeranjang = new ArrayList<>();
        try {
            JSONObject jRoot = new JSONObject(result);
            if (jRoot.optString("status").equals("ok")) {
                JSONArray dataArray = jRoot.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject barang = dataArray.getJSONObject(i);
                    InfoDigital info_digital = null;
                    String pre = null;
                    Integer min_beli = null;
                    // setting_barang is a JSON string nested inside the item; an empty value or
                    // the text null skips it. A malformed setting is swallowed by the inner catch,
                    // so the item is still added, only without digital info, preorder or minimum
                    // purchase.
                    if (!barang.optString("setting_barang").equals("") && !barang.optString("setting_barang").equals("null")) {
                        try {
                            JSONObject setting = new JSONObject(barang.optString("setting_barang"));
                            // A digital block takes precedence over caption_fisik. The physical
                            // caption is wrapped as an optional text input with every flag false.
                            if (setting.has("digital")) {
                                JSONObject digital = setting.getJSONObject("digital");
                                info_digital = new InfoDigital(digital.optString("caption"), digital.optString("tipe_input"),
                                        digital.optBoolean("wajib_isi"), digital.optBoolean("only_one", false), digital.optBoolean("is_bulk"));
                            } else if (setting.has("caption_fisik")) {
                                info_digital = new InfoDigital(setting.optString("caption_fisik"), "teks", false, false, false);
                            }
                            if (setting.has("preorder")) {
                                pre = setting.optString("preorder");
                            }
                            if (setting.has("min_beli")) {
                                min_beli = setting.optInt("min_beli");
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    int harga = barang.optInt("harga_barang");
                    // If GueUtils.hitungGrosir returns more than zero for this item's quantity,
                    // that price replaces harga_barang. For example, 10000 with a result of 9000
                    // stores 9000, while a result of 0 keeps 10000.
                    int hargaGrosir = GueUtils.hitungGrosir(barang.optString("harga_grosir"), barang.optInt("jumlah_barang"));
                    if (hargaGrosir > 0) {
                        harga = hargaGrosir;
                    }
                    list_keranjang item = new list_keranjang(barang.optString("id_cart"), barang.optString("id_barang"),
                            barang.optInt("jumlah_barang"), barang.optString("tanggal"), barang.optString("nama_barang"),
                            barang.optInt("stok_barang"), harga, barang.optString("url_gambar_barang"),
                            barang.optString("catatan"), barang.optString("harga_grosir"), info_digital,
                            barang.optString("id_varian"), barang.optString("data_opsi"), pre, min_beli);

                    ArrayList<ListVarian> listVarian = new ArrayList<>();
                    JSONArray varian = barang.optJSONArray("varian");
                    if (varian != null) {
                        for (int v = 0; v < varian.length(); v++) {
                            JSONObject o = varian.getJSONObject(v);
                            ArrayList<String> opsi = new ArrayList<>();
                            // opsi_varian is itself a JSON array string. When GueUtils.cekList
                            // rejects it, the variant gets an empty option list.
                            if (GueUtils.cekList(o.optString("opsi_varian"))) {
                                JSONArray jOpsi = new JSONArray(o.optString("opsi_varian"));
                                for (int a = 0; a < jOpsi.length(); a++) {
                                    opsi.add(jOpsi.optString(a));
                                }
                            }
                            ListVarian listVarian1 = new ListVarian(o.optString("id_varian"), o.optString("judul_varian"),
                                    o.optInt("harga_varian"), o.optInt("stok_varian"), opsi,
                                    o.optInt("multi_varian") == 1, GueUtils.cekVarianUtama(o.optString("tipe_varian")));
                            // Set only when positive, so a zero or missing harga_asli_varian
                            // leaves it unset.
                            if (o.optInt("harga_asli_varian", 0) > 0) {
                                listVarian1.setHarga_asli_varian(o.optInt("harga_asli_varian"));
                            }
                            listVarian.add(listVarian1);
                        }
                    }
                    ArrayList<String> warna = getListString(barang.optString("warna"));
                    ArrayList<String> ukuran = getListString(barang.optString("ukuran"));
                    // Variants win over the colour and size lists. An item with none of them gets
                    // the plain cart type.
                    if (!listVarian.isEmpty()) {
                        item.setTipeKeranjang(listVarian);
                    } else if (!warna.isEmpty() || !ukuran.isEmpty()) {
                        item.setTipeKeranjang(warna, ukuran);
                    } else {
                        item.setTipeKeranjang();
                    }
                    listKeranjang.add(item);
                }
            }
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
            Toasty.warning(this, "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
        }

        // An empty cart shows a formatted zero total and disables checkout.
        if (listKeranjang.isEmpty()) {
            keranjang_nodata.setVisibility(View.VISIBLE);
            keranjang_recyvle.setVisibility(View.GONE);
            setPerhitunganKeranjang(GueUtils.getAngkaHarga("0"));
            konfirmasi_cart.setEnabled(false);
        } else {
            keranjang_nodata.setVisibility(View.GONE);
            keranjang_recyvle.setVisibility(View.VISIBLE);
            keranjang_recyvle.setAdapter(new Recycler_Keranjang(this, listKeranjang));
        }
    }

    /**
     * Returns an empty list when GueUtils.cekList rejects the input. On a parse error it returns
     * whatever was read before the error.
     */
    private ArrayList<String> getListString(String json) {
        ArrayList<String> list = new ArrayList<>();
        if (GueUtils.cekList(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    /**
     * Collects the labels of checked chips in child order. Every child must be a Chip; otherwise
     * the cast throws, and simpanKeranjang's catch reports it.
     */
    private JSONArray getChipTerpilih(ChipGroup chipGroup) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            Chip chip = (Chip) chipGroup.getChildAt(i);
            if (chip.isChecked()) {
                array.put(chip.getText().toString());
            }
        }
        return array;
    }

    // simpan jumlah, catatan, varian dan opsi yang diubah, lalu lanjut ke checkout keranjang
    private void simpanKeranjang() {
        JSONArray dataCart = new JSONArray();
        try {
            for (list_keranjang keranjang : listKeranjang) {
                Recycler_Keranjang.ViewHolder holder = keranjang.getViewHolder();
                JSONObject cart = new JSONObject();
                cart.put("id_cart", keranjang.getId_cart());
                // An item without a holder sends its stored quantity and note unchanged, with no
                // id_varian or data_opsi.
                if (holder == null) {
                    cart.put("jumlah_barang", keranjang.getJumlah_barang());
                    cart.put("catatan", keranjang.getCatatan());
                    dataCart.put(cart);
                    continue;
                }
                String catatan = holder.catatan_tambahan.getText().toString();
                // getCatatan_wajib may be null, which counts as not required. Returning here stops
                // the whole save, so nothing is sent until the field is filled.
                if (keranjang.getCatatan_wajib() != null && keranjang.getCatatan_wajib() && TextUtils.isEmpty(catatan)) {
                    holder.catatan_tambahan.setError("Catatan wajib di isi");
                    holder.catatan_tambahan.requestFocus();
                    return;
                }
                // Non-digits are stripped and a 0 is prefixed so an empty field still parses. For
                // example, "1.2a" becomes "012" = 12, and "" becomes "0" = 0, which fails the
                // check below. A number too large for int throws and lands in the catch below.
                int jumlah = Integer.parseInt("0" + holder.jumlah.getText().toString().replaceAll("\\D+", ""));
                if (jumlah <= 0) {
                    holder.jumlah.setError("Jumlah minimal 1");
                    holder.jumlah.requestFocus();
                    return;
                }
                cart.put("jumlah_barang", jumlah);
                cart.put("catatan", catatan);
                JSONObject opsi = new JSONObject();
                // Type 2 sends the chosen variant id and its checked options. Type 1 sends the
                // checked colours and sizes. Any other type sends an empty JSON object as
                // data_opsi.
                if (keranjang.getTipe_keranjang() == 2) {
                    // The spinner position indexes getListVarian, so both must be in the same
                    // order. An out-of-range position throws and is reported by the catch below.
                    ListVarian varian = keranjang.getListVarian().get(holder.spinner_varian.getSelectedItemPosition());
                    cart.put("id_varian", varian.getId_varian());
                    opsi.put("opsi", getChipTerpilih(holder.chip_grup_opsi));
                } else if (keranjang.getTipe_keranjang() == 1) {
                    opsi.put("opsi_warna", getChipTerpilih(holder.chip_grup_warna));
                    opsi.put("opsi_ukuran", getChipTerpilih(holder.chip_grup_ukuran));
                }
                cart.put("data_opsi", opsi.toString());
                dataCart.put(cart);
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
            Toasty.warning(this, "Periksa kembali jumlah dan varian, lalu ulangi kembali", Toasty.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/update_cart.php");
        params.put("data_cart", dataCart.toString());
        new HttpRequesterNew(this, params, 2, this);
        GueUtils.showSimpleProgressDialog(this, "Silahkan tunggu", "Menyimpan keranjang", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
