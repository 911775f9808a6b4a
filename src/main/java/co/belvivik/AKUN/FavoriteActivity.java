/*
 * Shows the user's favourite products fetched from the server. onCreate starts a single request
 * with id 1, and its reply goes through onTaskCompleted to addData. addData turns each product
 * into a list_favorite that carries either structured variants or plain colour and size lists,
 * plus optional input settings, preorder text and a minimum purchase. The empty-state panel
 * appears on a timeout, on a non-ok status, or when no product is left after parsing.
 */
package co.belvivik.AKUN;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DATA_OBJEK.list_favorite;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ListVarian;
import co.belvivik.R;
import co.belvivik.RECYCLE_OLAH.Recycler_Favorit;

import es.dmoral.toasty.Toasty;

import id.costum.InfoDigital;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    private RecyclerView rv_fav;
    private LinearLayoutManager layoutManager;
    /**
     * Progress bar, hidden both when a reply completes and on a timeout.
     */
    private ProgressBar vafpg;
    private LinearLayout no_fav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_fav = (RecyclerView) findViewById(R.id.rv_fav);
        vafpg = (ProgressBar) findViewById(R.id.vafpg);
        no_fav = (LinearLayout) findViewById(R.id.no_fav);
        //get data
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/favorite/get_favorite.php");
        // The reply comes back to onTaskCompleted with id 1; only the url is sent.
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTimeOut() {
        no_fav.setVisibility(View.VISIBLE);
        vafpg.setVisibility(View.GONE);

    }

    @Override
    public void onTaskCompleted(String result, int id) {
        vafpg.setVisibility(View.GONE);
        if (id == 1) {
            addData(result);
        }
    }


    /**
     * Parses a reply shaped as {status, data:[...]}. Products whose own status is "none" are
     * skipped, so three entries with one marked "none" give two rows.
     */
    private void addData(String jsonlist) {
        ArrayList<list_favorite> listRetail = new ArrayList<>();
        try {
            JSONObject jRoo = new JSONObject(jsonlist);
            if (jRoo.optString("status").equals("ok")) {
                // suksesnya dapat data
                JSONArray dataArray = jRoo.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    ArrayList<String> warnaz = new ArrayList<>();
                    ArrayList<String> ukuranz = new ArrayList<>();
                    JSONObject barang = dataArray.getJSONObject(i);
                    if (!(barang.optString("status").equals("none"))) {
                        // warna and ukuran arrive as JSON array text inside a string. They are
                        // parsed only when GueUtils.cekList accepts that string; otherwise they
                        // stay empty lists.
                        if (GueUtils.cekList(barang.optString("warna"))) {
                            // ada array warnanya
                            JSONArray jA1 = new JSONArray(barang.optString("warna"));
                            for (int i1 = 0; i1 < jA1.length(); i1++) {
                                warnaz.add(jA1.getString(i1));
                            }
                        }
                        if (GueUtils.cekList(barang.optString("ukuran"))) {
                            // ada array ukuran
                            JSONArray jA1 = new JSONArray(barang.optString("ukuran"));
                            for (int i1 = 0; i1 < jA1.length(); i1++) {
                                ukuranz.add(jA1.getString(i1));
                            }
                        }
                        // null means no usable variants. It stays null when the key is absent,
                        // when the array is empty, or when any variant fails to parse, and in
                        // those cases the colour and size lists are used instead.
                        ArrayList<ListVarian> mlistvarian = null;
                        if (barang.has("varian")) {
                            mlistvarian = new ArrayList<>();
                            JSONArray jsonArray = barang.getJSONArray("varian");
                            if (jsonArray.length() > 0) {
                                try {
                                    for (int var = 0; var < jsonArray.length(); var++) {
                                        JSONObject mainObject = jsonArray.getJSONObject(var);
                                        // opsi_varian is itself a string holding a JSON array. A
                                        // malformed value throws and drops every variant for this
                                        // product, not just this entry.
                                        JSONArray jsonArrayOpsi = new JSONArray(mainObject.optString("opsi_varian"));
                                        ArrayList<String> opnsiz = new ArrayList<>();
                                        for (int v = 0; v < jsonArrayOpsi.length(); v++) {
                                            opnsiz.add(jsonArrayOpsi.optString(v));
                                        }
                                        // multi_varian of 1 maps to true through cekMulti;
                                        // tipe_varian is interpreted by GueUtils.cekVarianUtama.
                                        mlistvarian.add(new ListVarian(mainObject.optString("id_varian"),
                                                mainObject.optString("judul_varian"),
                                                mainObject.optInt("harga_varian"),
                                                mainObject.optInt("stok_varian"),
                                                opnsiz, cekMulti(mainObject.optInt("multi_varian")), GueUtils.cekVarianUtama(mainObject.optString("tipe_varian"))));
                                    }
                                } catch (Exception e) {
                                    // varian rusak: pakai warna/ukuran
                                    mlistvarian = null;
                                }
                            } else {
                                mlistvarian = null;
                            }
                        }

                        InfoDigital info_digital = null;
                        String pre = null;
                        Integer min_beli = null;
                        // optString returns the text "null" for a JSON null, hence both checks;
                        // setting_barang is itself a JSON string. A parse error inside keeps
                        // whatever fields were already read and leaves the rest null, and the
                        // product is still added.
                        if (!barang.optString("setting_barang").equals("") && !barang.optString("setting_barang").equals("null")) {
                            //parse
                            try {
                                JSONObject jobjj_d = new JSONObject(barang.optString("setting_barang"));
                                // A digital block takes priority over caption_fisik. A physical
                                // caption becomes a text input that is not required, not single
                                // and not bulk; only_one defaults to false when absent.
                                if (jobjj_d.has("digital")) {
                                    JSONObject info_digits = jobjj_d.getJSONObject("digital");
                                    info_digital = new InfoDigital(info_digits.optString("caption"),
                                            info_digits.optString("tipe_input"),
                                            info_digits.optBoolean("wajib_isi"),
                                            info_digits.optBoolean("only_one", false),
                                            info_digits.optBoolean("is_bulk")
                                    );
                                } else if (jobjj_d.has("caption_fisik")) {
                                    info_digital = new InfoDigital(
                                            jobjj_d.optString("caption_fisik"),
                                            "teks", false, false,
                                            false);
                                }
                                if (jobjj_d.has("preorder")) {
                                    pre = jobjj_d.optString("preorder");
                                }
                                if (jobjj_d.has("min_beli")) {
                                    min_beli = jobjj_d.optInt("min_beli");
                                }
                            } catch (Exception e) {

                            }
                        }
                        list_favorite item = new list_favorite(barang.optString("id_favorit"), barang.optString("id_barang"),
                                barang.optString("nama_barang"),
                                barang.optString("harga_barang"),
                                barang.optString("kondisi_barang"),
                                barang.optString("url_gambar_barang"),
                                barang.optString("berat"),
                                barang.optInt("stok_barang"),
                                info_digital, pre, min_beli);
                        // Exactly one of the two setTipeKeranjang forms is applied, and variants
                        // take priority.
                        if (mlistvarian != null) {
                            item.setTipeKeranjang(mlistvarian);
                        } else {
                            item.setTipeKeranjang(warnaz, ukuranz);
                        }
                        listRetail.add(item);

                    }
                }
            } else {
                // A non-ok status shows the empty panel; the check below shows it again because
                // the list is still empty.
                no_fav.setVisibility(View.VISIBLE);
            }

            // An empty data array, or one where every entry was skipped, also ends in the empty
            // panel rather than an empty list.
            if (!listRetail.isEmpty()) {
                Recycler_Favorit adapter = new Recycler_Favorit(this, listRetail);
                layoutManager = new LinearLayoutManager(this);
                rv_fav.setLayoutManager(layoutManager);
                rv_fav.setHasFixedSize(true);
                rv_fav.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                no_fav.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A malformed reply, or a data or varian field that is not an array, stops the whole
            // parse and only shows a retry hint; nothing parsed so far is displayed.
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only for 1; 0, 2 or any other value gives false.
     */
    private Boolean cekMulti(int mulvalue) {
        if (mulvalue == 1) {
            return true;
        } else {
            return false;
        }
    }


}
