/*
 * Runs the checkout screen for one product or a bulk order. It loads the product, stock, bank
 * accounts, address, balance, membership and override data, then the store's shipping options and,
 * for courier shipping, each service's cost. Each request passes an integer code to
 * HttpRequesterNew, and onTaskCompleted routes the reply by that code. TranskasiCheckout holds the
 * shared cart state (quantity, prices, shipping type and cost, voucher, membership), and
 * setPerhitunganPembayaran re-reads it after every change to decide whether the confirm button
 * shows. Confirming builds the order, may pass through a PIN dialog, and then locks the button
 * against a second order.
 */
package co.belvivik.KONFIRMASI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import co.belvivik.AKUN.AlamatSaya;
import co.belvivik.AKUN.OVERRIDE.OverrideTransaksi;
import co.belvivik.AKUN.TambahAlamat;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.BrandUtls;
import co.belvivik.CustomBackground;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DeliveryMapActivity;
import co.belvivik.DialogPIN;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.KONFIRMASI.BULK.BulkTransaksiActivity;
import co.belvivik.KONFIRMASI.OBJEK.ListOngkir;
import co.belvivik.KONFIRMASI.OBJEK.PascaBayar;
import co.belvivik.KONFIRMASI.OBJEK.ProdukCheckout;
import co.belvivik.KONFIRMASI.OBJEK.TranskasiCheckout;
import co.belvivik.KONFIRMASI.OBJEK.VarianCheckout;
import co.belvivik.KONFIRMASI.OBJEK.VoucherCheckout;
import co.belvivik.OnPinChecked;
import co.belvivik.R;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import id.CircleIndicator.PinType;
import id.costum.EditTextCurrency;
import id.costum.NonBlockingRequester;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every HttpRequesterNew started here passes this activity as its listener, so all replies arrive
 * in onTaskCompleted. DialogPIN reports its result to isPinValid through the OnPinChecked
 * interface.
 */
public class KonfirmasiTranskasiSingle extends AppCompatActivity implements AsyncTaskCompleteListener, OnPinChecked {
    private Button konfirmasi_belanja, info_otomatis, button_pilih_delivery;
    private Button tambah_alamat, pilih_alamat_single, btn_topup_single;
    private CardView card_alamat, card_ongkir;
    private TextView total_transaksi, no_alamat, alamat_lengkap, alamat_kota, saldo_tidak_cukup;
    private TextView cashback_txt, kontak_detail, tipe_cod, catatan_inqpasca, txt_kode_trans, txt_voucher;
    private TextView harga_produk_total, ongkir_keranjang, poin_single_txt;
    private TextView nama_delivery, biaya_tambahan, biaya_membership_single, catatan_tambahan_txt;
    private TextView total_ongkir_delivery, detail_jumlah, total_berat, txt_total_belanja;
    private RadioButton radio_saldo, radio_transfer, radio_cod, radio_ekspedisi, radio_delivery;
    private TextView judul_cart, jumlah_saldo, catatan_txt, harga_barang, jumlah_keuntungan_info;
    private RadioGroup grup_pembayaran, grup_delivery;
    private TranskasiCheckout transkasiCheckout;
    private AlamatUserClass alamatUserClass;
    private JSONArray result_ekspedisi;
    private ImageView gambar_cart;
    private Dialog dialogVoucher;
    private View viewVoucher;
    /**
     * These flags say whether balance, bank transfer and cash-on-delivery payment are allowed.
     * They start true and are lowered by the advanced settings in setPengaturanTransaksi, by bulk
     * orders and by a settled postpaid bill. setPerhitunganPembayaran hides the confirm button
     * when the checked payment radio's flag is false.
     */
    private Boolean X_saldo = true, X_transfer = true, X_cod = true;
    /**
     * kode_unik_trans comes from the "unik_trans" setting. cancel_promo is a one-shot guard: code
     * that unchecks switch_promo itself sets it first, so the switch listener skips its usual work
     * once and then resets it. override_pascabayar keeps bank transfer open for a settled postpaid
     * bill, but only when override transactions are also on.
     */
    private Boolean kode_unik_trans = false, cancel_promo = false, override_pascabayar = false;
    /**
     * pascaBayar is non-null only when the shipping reply reports a postpaid digital product.
     * While its status is unsettled, the confirm button requests the bill instead of placing the
     * order.
     */
    private PascaBayar pascaBayar = null;
    /**
     * butuh_pin comes from the detail reply; when true, confirming opens the PIN dialog first.
     * isOverrideTransaksi swaps the transfer details for the override image and routes a
     * successful transfer order to OverrideTransaksi. show_topup_button comes from the advanced
     * settings and allows the top-up button when the balance is too low.
     */
    private Boolean butuh_pin = false, isOverrideTransaksi = false, show_topup_button = false;
    private Switch switch_konfirmasi, switch_dropship, switch_promo;
    private EditText nama_pengirim, no_hp_dropship;
    /**
     * These are the labels bound to spinner_ongkir for the chosen courier. An empty list while the
     * type is EKSPEDISI means no service is available, so setPerhitunganPembayaran hides the
     * confirm button and the confirm handler sends no courier choice.
     */
    private ArrayList<String> list_ongkir = new ArrayList<>();
    private LinearLayout linier_saldo, linier_delivery, linier_ekspedisi, linier_kode_unik;
    private LinearLayout linier_transfer, linier_list_alamat, linier_selsai_delivery, linier_dropship, margin_linier, linier_berat;
    private Spinner spinner_ongkir, spinner_ekspedisi, spinner_rekening;
    private EditTextCurrency jumlah_keuntungan;
    private ProgressBar progress_pasca;
    ImageView img_override;
    /**
     * Names the courier used for the cash-on-delivery cost check. setEkspedisi switches it to
     * "SICEPAT" when the COD option's settings ask for it. It is sent lowercased as nama_kurir and
     * also appears in the COD notes.
     */
    private String nama_cod = "JNT";

    /**
     * Requests the checkout detail with result code 1, which goes to addData. onCreate calls it
     * first, and it runs again whenever an address screen returns OK under request code 400, so
     * addData must cope with running more than once. The variant id and the balance flag are sent
     * only when they apply.
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "transaksi/single/detail_konfirmasi_single.php");
        params.put("id_user", GueUtils.id_user(this));
        params.put("id_barang", transkasiCheckout.getId_barang());
        params.put("jumlah_barang", transkasiCheckout.getJumlah_itemString());
        if (transkasiCheckout.getId_varian() != null) {
            params.put("id_varian", transkasiCheckout.getId_varian());
        }
        if (GueUtils.getStatusSaldo(this)) {
            params.put("saldo", "true");
        }
        new HttpRequesterNew(this, params, 1, this);
    }

    /**
     * Parses the checkout detail and fills the screen. Along the way it merges the variant into
     * the product, caps the quantity at stock, reads bank accounts, address, balance, PIN,
     * membership and override data, and finally chains the shipping-options request (code 2). Any
     * parsing exception is only logged, so a malformed reply leaves the screen partly filled with
     * no shipping request sent.
     */
    private void addData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject produk = jsonObject.getJSONObject("produk");
            // Both guards close the screen. token_trans is sent with every later request,
            // including the final order, so checkout cannot go on without it.
            if(produk.optString("status").equals("none")) {
                Toasty.warning(this, "Produk tidak ditemukan").show();
                GueUtils.removeSimpleProgressDialog();
                finish();
                return;
            } else if(!jsonObject.has("token_trans") || jsonObject.optString("token_trans", "").equals("")) {
                Toasty.warning(this, "Produk tidak ditemukan").show();
                GueUtils.removeSimpleProgressDialog();
                finish();
                return;
            }
            JSONObject data_produk = produk.getJSONObject("data_produk");
            // optString and optInt are used here, so a missing product field becomes an empty
            // string or 0 instead of throwing.
            ProdukCheckout produkCheckout = new ProdukCheckout(
                    data_produk.optString("id_origin"),
                    data_produk.optString("nama_barang"),
                    data_produk.optString("url_gambar_barang"),
                    data_produk.optString("harga_grosir"),
                    data_produk.optString("setting_barang"),
                    data_produk.optInt("berat"),
                    data_produk.optInt("harga_barang"),
                    data_produk.optInt("stok_barang"),
                    data_produk.optString("id_kategori")
            );
            // A variant replaces the product's name, price and stock. For example, product "Shirt"
            // with variant "Red" becomes "Shirt (Red)", and the variant's price and stock feed the
            // totals and the stock check below.
            if (jsonObject.has("varian")) {
                JSONObject varian = jsonObject.getJSONObject("varian");
                if (varian.optString("status").equals("ok")) {
                    JSONObject data_varian = varian.getJSONObject("data_varian");
                    VarianCheckout varianCheckout = new VarianCheckout(data_varian.optString("id_varian"),
                            data_varian.optString("judul_varian"),
                            data_varian.optInt("harga_varian"),
                            data_varian.optInt("stok_varian"),
                            GueUtils.cekVarianUtama(data_varian.optString("tipe_varian")));
                    transkasiCheckout.setVarianCheckout(varianCheckout);
                    if (transkasiCheckout.getVarianCheckout() != null) {
                        produkCheckout.setNama_produk(produkCheckout.getNama_produk() + " (" + varianCheckout.getNama_varian() + ")");
                        produkCheckout.setHarga_produk(varianCheckout.getHarga_varian());
                        produkCheckout.setStok_produk(varianCheckout.getStok_varian());
                    }
                }
            }
            transkasiCheckout.setProdukCheckout(produkCheckout);
            transkasiCheckout.setToken_trans(jsonObject.optString("token_trans"));
            // The stock check runs after the variant merge, so the variant's stock is the one
            // tested. With stock 0 the screen closes. With quantity 5 and stock 3, the user is
            // warned and the quantity drops to 3, and checkout continues.
            if (transkasiCheckout.getProdukCheckout().getStok_produk() <= 0) {
                Toasty.warning(this, "Produk ini tidak memiliki stok").show();
                GueUtils.removeSimpleProgressDialog();
                finish();
                return;
            } else if (transkasiCheckout.getJumlah_item() > transkasiCheckout.getProdukCheckout().getStok_produk()) {
                Toasty.warning(this, "Jumlah pemesanan melebihi stok").show();
                transkasiCheckout.setJumlah_item(transkasiCheckout.getProdukCheckout().getStok_produk());
            }
            judul_cart.setText(produkCheckout.getNama_produk());
            getSupportActionBar().setTitle("Beli " + produkCheckout.getNama_produk());
            harga_barang.setText(produkCheckout.getHarga_produkString());
            detail_jumlah.setText(transkasiCheckout.getJumlah_itemString());
            total_berat.setText(transkasiCheckout.getTotalBerat_produkString());
            // The weight row is hidden only when the total weight is 0 and a single item is
            // ordered. Any other combination shows it.
            if (transkasiCheckout.getTotalBerat_produk() == 0 && transkasiCheckout.getJumlah_item() == 1) {
                linier_berat.setVisibility(View.GONE);
            } else {
                linier_berat.setVisibility(View.VISIBLE);
            }
            harga_produk_total.setText("Sub total : " + transkasiCheckout.getTotalHarga_produkString());
            // The image loads only for a non-empty value that is not the literal text "null",
            // which optString returns for a JSON null.
            if (!produkCheckout.getGambar_produk().equals("") && !produkCheckout.getGambar_produk().equals("null")) {
                Picasso.with(this).load(produkCheckout.getGambar_produk()).placeholder(R.drawable.progress_image).into(gambar_cart);
            }
            if (transkasiCheckout.getCatatan() != null && !transkasiCheckout.getCatatan().equals("")) {
                catatan_txt.setVisibility(View.VISIBLE);
                catatan_txt.setText(transkasiCheckout.getCatatan());
            }
            // The extra note can take three shapes. An object with nama_var (and an optional opsi
            // array) is shown as a sentence. An object with warna and/or ukuran is shown as
            // labelled lines. Any other non-empty object is handed back to setCatatan_tambahan()
            // and shown serialized in catatan_inqpasca.
            if (transkasiCheckout.getCatatan_tambahan() != null) {
                try {
                    JSONObject json_tambahan = transkasiCheckout.getCatatan_tambahan();
                    if (json_tambahan.has("nama_var")) {
                        StringBuilder teks_tamabahan = new StringBuilder();
                        teks_tamabahan.append(json_tambahan.optString("nama_var") + ". ");
                        if (json_tambahan.has("opsi")) {
                            // For nama_var "Size" and opsi ["S","M"], the loop gives "Size. S, M."
                            // Every option ends with a comma except the last, which ends with a
                            // period.
                            for (int i = 0; i < json_tambahan.getJSONArray("opsi").length(); i++) {
                                if (i == json_tambahan.getJSONArray("opsi").length() - 1) {
                                    teks_tamabahan.append(json_tambahan.getJSONArray("opsi").optString(i) + ".");
                                } else {
                                    teks_tamabahan.append(json_tambahan.getJSONArray("opsi").optString(i) + ", ");
                                }
                            }
                        }
                        catatan_tambahan_txt.setVisibility(View.VISIBLE);
                        catatan_tambahan_txt.setText(teks_tamabahan);
                    } else if (json_tambahan.has("warna") || json_tambahan.has("ukuran")) {
                        StringBuilder teks_tamabahan = new StringBuilder();
                        if (json_tambahan.has("warna")) {
                            teks_tamabahan.append("Warna : " + json_tambahan.optString("warna"));
                        }
                        if (json_tambahan.has("warna") && json_tambahan.has("ukuran")) {
                            teks_tamabahan.append("\n");
                        }
                        if (json_tambahan.has("ukuran")) {
                            teks_tamabahan.append("Ukuran : " + json_tambahan.optString("ukuran"));
                        }
                        catatan_tambahan_txt.setVisibility(View.VISIBLE);
                        catatan_tambahan_txt.setText(teks_tamabahan);
                    } else if (json_tambahan.keys().hasNext()) {
                        transkasiCheckout.setCatatan_tambahan();
                        catatan_inqpasca.setVisibility(View.VISIBLE);
                        catatan_inqpasca.setText(transkasiCheckout.getSerializeJson());
                    }
                } catch (Exception e) {
                    GueUtils.logTryError(this, e);
                }
            }
            // With one item, the unit price equals the subtotal, so the price line is hidden.
            // Otherwise it shows price times quantity, for example "Rp10.000 x 3".
            if (transkasiCheckout.getJumlah_item() == 1) {
                harga_barang.setVisibility(View.GONE);
            } else {
                harga_barang.setVisibility(View.VISIBLE);
                harga_barang.setText(transkasiCheckout.getHargaProdukString() + " x " + transkasiCheckout.getJumlah_itemString());
            }
            // getJSONObject throws if "rekening" is missing, which skips everything after it in
            // addData. listRekenings stays null unless the status is ok, and the confirm handler
            // refuses bank transfer while it is null. Spinner positions match list indices, which
            // the confirm handler and the order result rely on.
            JSONObject rek = jsonObject.getJSONObject("rekening");
            if (rek.optString("status").equals("ok")) {
                JSONArray data_rek = rek.getJSONArray("data_rek");
                listRekenings = new ArrayList<>();
                for (int i = 0; i < data_rek.length(); i++) {
                    JSONObject rek_data = data_rek.getJSONObject(i);
                    listRekenings.add(new ListRekening(rek_data.optString("nama_bank"),
                            rek_data.optString("logo")));
                }
                SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, listRekenings);
                spinner_rekening.setAdapter(spinnerAdapter);
            }
            // Both address screens return under request code 400, and an OK result reloads
            // everything through getData so prices and shipping are recomputed for the new
            // address.
            pilih_alamat_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent alamat_saya = new Intent(KonfirmasiTranskasiSingle.this, AlamatSaya.class);
                    alamat_saya.putExtra("dari", "konfirmasi");
                    startActivityForResult(alamat_saya, 400);
                }
            });
            tambah_alamat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent tambah_alamat = new Intent(KonfirmasiTranskasiSingle.this, TambahAlamat.class);
                    tambah_alamat.putExtra("dari", "single");
                    tambah_alamat.putExtra("id_barang", transkasiCheckout.getId_barang());
                    tambah_alamat.putExtra("jumlah_item", transkasiCheckout.getJumlah_itemString());
                    startActivityForResult(tambah_alamat, 400);
                }
            });
            // alamatUserClass is assigned only when the status is ok and data_alamat exists.
            // Otherwise it keeps its previous value. While it is null, a non-digital order cannot
            // be confirmed.
            if (jsonObject.has("alamat_user")) {
                JSONObject alamat_user = jsonObject.getJSONObject("alamat_user");
                if (alamat_user.optString("status").equals("ok") && alamat_user.has("data_alamat")) {
                    alamatUserClass = new AlamatUserClass(alamat_user.getJSONObject("data_alamat"));
                }
            }
            // The balance radio label uses the app name when the configured balance name is the
            // default "Saldo", and the custom name otherwise.
            if (GueUtils.getStatusSaldo(this)) {
                radio_saldo.setVisibility(View.VISIBLE);
                if (GueUtils.getNamaSaldo(this).equals("Saldo")) {
                    radio_saldo.setText("Saldo " + getString(R.string.app_name));
                } else {
                    radio_saldo.setText("Saldo " + GueUtils.getNamaSaldo(this));
                }
            }
            // A missing, zero or negative balance is stored as 0 and the shortfall notice shown.
            // The stored value is what setPerhitunganPembayaran and the confirm handler compare
            // against the order total.
            if (jsonObject.optInt("saldo", 0) <= 0) {
                saldo_tidak_cukup.setVisibility(View.VISIBLE);
                transkasiCheckout.setJumlah_saldo(0);
            } else {
                transkasiCheckout.setJumlah_saldo(jsonObject.optInt("saldo", 0));
            }
            butuh_pin = jsonObject.optBoolean("butuh_pin", false);
            // Membership applies only when cekBatasanMembership accepts this product's origin and
            // category. Points and the reseller margin field are handled only inside that branch.
            if (jsonObject.has("membership")) {
                JSONObject ship = jsonObject.getJSONObject("membership");
                if (ship.optString("status").equals("ok")) {
                    JSONObject data_ship = ship.getJSONObject("data_ship");
                    if (GueUtils.cekBatasanMembership(data_ship, produkCheckout.getId_origin(), produkCheckout.getId_kategori())) {
                        transkasiCheckout.setMembershipClass(data_ship);
                        if (jsonObject.has("data_poin")) {
                            JSONObject data_poin = jsonObject.optJSONObject("data_poin");
                            if (data_poin != null) {
                                if (data_poin.optString("status_client").equals("aktif")) {
                                    transkasiCheckout.setPoinActive(true);
                                }
                                BrandUtls.setPoin(this, data_poin);
                            }
                        }

                        if (transkasiCheckout.getMembershipClass() != null &&
                                transkasiCheckout.getMembershipClass().getData_ship_global().optBoolean("reseller", false)) {
                            // For reseller memberships, each edit to the margin field reruns
                            // setPerhitunganPembayaran, so the shown total follows the margin as
                            // it is typed.
                            jumlah_keuntungan.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    setPerhitunganPembayaran();
                                }
                            });
                            transkasiCheckout.getMembershipClass().setJumlah_keuntungan(jumlah_keuntungan, switch_dropship);
                            margin_linier.setVisibility(View.VISIBLE);
                        } else {
                            margin_linier.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // A successful override relabels the transfer radio and, when a usable image is given,
            // shows it instead of the bank-account details (see setViewLinierTransfer). It also
            // marks transfer orders to open OverrideTransaksi after they are saved.
            if (jsonObject.has("override")) {
                JSONObject override = jsonObject.getJSONObject("override");
                if (override.optString("status").equals("ok")) {
                    isOverrideTransaksi = true;
                    if (!override.optString("judul").equals("null")) {
                        radio_transfer.setText(override.optString("judul"));
                    }

                    // The image is used only when it is an https URL. It is evicted from the cache
                    // and loaded with NO_CACHE, so a changed image at the same address is fetched
                    // fresh.
                    if (!override.optString("url_gambar").equals("none") &&
                            URLUtil.isHttpsUrl(override.optString("url_gambar"))) {
                        Picasso.with(this).invalidate(override.optString("url_gambar"));
                        img_override.setVisibility(View.VISIBLE);
                        Picasso.with(this).load(override.optString("url_gambar"))
                                .placeholder(R.drawable.progress_image)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .into(img_override);
                    }

                    override_pascabayar = override.optBoolean("pascabayar", false);
                }
            }

            // The shipping-options request (code 2) is chained here because it needs the product
            // origin and the token from this reply. support_pasca lets the server report a
            // postpaid product through is_pasca_digi.
            HashMap<String, String> params2 = new HashMap<>();
            params2.put("url", getString(R.string.endpoint) + "transaksi/get_ekspedisi.php");
            params2.put("id_origin", produkCheckout.getId_origin());
            params2.put("token_trans", transkasiCheckout.getToken_trans());
            params2.put("support_pasca", "true");
            GueUtils.showSimpleProgressDialog(KonfirmasiTranskasiSingle.this, "", "Silahkan tunggu...", false);
            new HttpRequesterNew(this, params2, 2, this);

            // Cashback is set up from the product settings after the shipping request has been
            // sent, so it does not wait for that reply.
            settingCashback(produkCheckout.getSetting_produk());
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Cashback is credited to balance, so nothing is shown when the balance feature is off. A
     * membership cashback takes precedence over the product's own cashback. A JSONException closes
     * the screen.
     */
    private void settingCashback(JSONObject jsonObject) {
        if (GueUtils.getStatusSaldo(this) && jsonObject != null) {
            try {
                if (transkasiCheckout.getMembershipClass() != null && transkasiCheckout.getMembershipClass().isMembershipHasCashback()) {
                    setCashback(transkasiCheckout.getMembershipClass().getMembershipCashback());
                } else if (jsonObject.has("cashback")) {
                    setCashback(jsonObject.getJSONObject("cashback"));
                }
            } catch (JSONException e) {
                GueUtils.logTryError(this, e);
                finish();
            }
        }
    }

    /**
     * Builds the cashback rule, then lets it check the product subtotal. The note is shown only
     * when the callback reports cashback is available, but the rule is stored on the checkout
     * either way. The balance name is left out of the sentence when it is the default "Saldo".
     */
    private void setCashback(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("tipe_cashback")) return;
        CashbackClass cashbackClass = new CashbackClass(this,
                jsonObject.optString("tipe_cashback"),
                jsonObject.optString("caption"),
                jsonObject.optInt("jumlah_cashback"),
                jsonObject.optInt("minimum_pembelian"),
                jsonObject.optInt("maksimal_cashback")
        );
        cashbackClass.setTotal_belanja(transkasiCheckout.getTotalHarga_produk(), new CashbackClass.CashbackReturn() {
            @Override
            public void isCashbackAvailable(String value, Boolean isAvailable) {
                if (isAvailable) {
                    String namaSaldo = GueUtils.getNamaSaldo(KonfirmasiTranskasiSingle.this).equals("Saldo") ? "" : GueUtils.getNamaSaldo(KonfirmasiTranskasiSingle.this);
                    cashback_txt.setVisibility(View.VISIBLE);
                    cashback_txt.setText(cashbackClass.getCaption() + "\n" +
                            "Anda mendapatkan cashback " + GueUtils.getAngkaHarga(value) + ".\n" +
                            "Cashback akan masuk ke saldo " + namaSaldo + " setelah transaksi selesai.");
                }
            }
        });
        transkasiCheckout.setCashbackClass(cashbackClass);
    }

    /**
     * Reads the shipping-options reply (code 2) and classifies each entry as a TipeTransaksi,
     * while collecting plain courier names for the courier spinner. It then checks the address,
     * asks for courier costs (code 3) or sets up custom shipping, installs the confirm handler,
     * and starts the electricity inquiry or amount entry for digital products. It always ends with
     * setPengaturanTransaksi unless parsing throws.
     */
    private void setEkspedisi(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.optString("status").equals("ok")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<String> eskpedisi = new ArrayList<>();
                ArrayList<TipeTransaksi> tipeTransaksis = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // A digital entry makes the order digital. is_pasca_digi is read from the
                    // top-level reply, not from the entry. When it is set, a PascaBayar is created
                    // so the confirm button first asks for the bill; otherwise any earlier one is
                    // dropped.
                    if (object.optString("nama_ekspedisi").equals("PRODUK DIGITAL")) {
                        tipeTransaksis.add(TipeTransaksi.DIGITAL);
                        transkasiCheckout.setTipeTransaksi(TipeTransaksi.DIGITAL);

                        if (jsonObject.optBoolean("is_pasca_digi", false)) {
                            if (X_transfer && radio_transfer.isChecked()) {
                                Toasty.info(this, "Pembelian Pascabayar hanya bisa menggunakan saldo", Toast.LENGTH_LONG).show();
                            }
                            pascaBayar = new PascaBayar();
                        } else {
                            pascaBayar = null;
                        }
                    } else if (object.optString("nama_ekspedisi").equals("DELIVERY")) {
                        if (object.has("delivery_setting")) {
                            JSONObject setting_delivery = new JSONObject(object.optString("delivery_setting"));
                            DeliveryClass deliveryClass = new DeliveryClass(
                                    setting_delivery.optInt("max_km"), setting_delivery.optInt("harga_km"),
                                    setting_delivery.optDouble("lat"), setting_delivery.optDouble("lng"),
                                    0, setting_delivery.optInt("min_km"),
                                    setting_delivery.optInt("harga_minimal_km"));
                            tipeTransaksis.add(TipeTransaksi.DELIVERY);
                            initializeDelivery();
                            transkasiCheckout.setDeliveryClass(deliveryClass);
                            transkasiCheckout.setTipeTransaksi(TipeTransaksi.DELIVERY_COD);
                        }
                    } else if (object.has("nama_ekspedisi")) {
                        // The COD courier settings are parsed only when the text is neither empty
                        // nor "null". use_sicepat switches nama_cod, which decides which service
                        // setCODJNTOngkir picks.
                        if (object.optString("nama_ekspedisi").equals("COD JNT")) {
                            tipeTransaksis.add(TipeTransaksi.COD_JNT);
                            if (!object.optString("data_kostum_ekspedisi").equals("") &&
                                    !object.optString("data_kostum_ekspedisi").equals("null")) {
                                JSONObject data_kostum = new JSONObject(object.optString("data_kostum_ekspedisi"));
                                if (data_kostum.optBoolean("use_sicepat", false)) {
                                    nama_cod = "SICEPAT";
                                }
                            }
                        } else if (object.optString("nama_ekspedisi").equals("COD MANUAL")) {
                            tipeTransaksis.add(TipeTransaksi.COD_MANUAL);
                        } else if (object.optString("nama_ekspedisi").equals("KOSTUM")) {
                            if (object.has("data_kostum_ekspedisi")) {
                                JSONObject setting_kostum = new JSONObject(object.optString("data_kostum_ekspedisi"));
                                KostumEkspedisi kostumEkspedisi = new KostumEkspedisi(setting_kostum.optString("nama_kostum_ekspedisi"),
                                        setting_kostum.optInt("harga_kostum_ongkir"));
                                tipeTransaksis.add(TipeTransaksi.KOSTUM);
                                transkasiCheckout.setKostumEkspedisi(kostumEkspedisi);
                            }
                        } else {
                            // Any other named entry counts as a plain courier. Its name is shown
                            // in the courier spinner and sent in the cost request.
                            tipeTransaksis.add(TipeTransaksi.EKSPEDISI);
                            eskpedisi.add(object.optString("nama_ekspedisi"));
                        }
                    }

                    // Each entry may carry data_tambahan. A later entry replaces the DataTambahan
                    // set by an earlier one.
                    if (object.has("data_tambahan") && !object.optString("data_tambahan").equals("null") &&
                            !object.optString("data_tambahan").equals("")) {
                        JSONObject data_tambahan = new JSONObject(object.optString("data_tambahan"));
                        transkasiCheckout.setDataTambahan(new DataTambahan(data_tambahan, grup_pembayaran));
                    }
                }
                transkasiCheckout.setListTipeTransaksi(tipeTransaksis);

                // The custom courier is appended last, so the plain couriers keep positions from 0
                // in the same order as the names sent in nama_kurir. That keeps spinner positions
                // aligned with result_ekspedisi indices.
                if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.KOSTUM)) {
                    eskpedisi.add(transkasiCheckout.getKostumEkspedisi().getNama_kostum_ekspedisi());
                }

                // setAlamatUser returns true when an address exists or the order is digital.
                // Without an address, the address list is hidden and the add-address screen opens
                // at once through a simulated click.
                if (setAlamatUser()) {
                    if (eskpedisi.size() > 0) {
                        linier_ekspedisi.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                                (this, android.R.layout.simple_spinner_item, eskpedisi);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_ekspedisi.setAdapter(spinnerArrayAdapter);

                        if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.EKSPEDISI)) {
                            // Joins the plain courier names with colons, leaving out the custom
                            // courier, and lowercases them. For example, JNE, TIKI and a custom
                            // "Kurir Toko" give "jne:tiki". The substring drops the trailing
                            // colon. This branch runs only when at least one plain courier exists,
                            // so the builder is never empty here.
                            StringBuilder sakurikaKaEkspedisi = new StringBuilder();
                            for (String ekspedisi : eskpedisi) {
                                if (transkasiCheckout.getKostumEkspedisi() != null) {
                                    if (!transkasiCheckout.getKostumEkspedisi().getNama_kostum_ekspedisi().equals(ekspedisi)) {
                                        sakurikaKaEkspedisi.append(ekspedisi);
                                        sakurikaKaEkspedisi.append(":");
                                    }
                                } else {
                                    sakurikaKaEkspedisi.append(ekspedisi);
                                    sakurikaKaEkspedisi.append(":");
                                }
                            }

                            String nama_kurir = sakurikaKaEkspedisi
                                    .substring(0, sakurikaKaEkspedisi
                                            .toString()
                                            .length() - 1)
                                    .toLowerCase();
                            // "checkall" asks for costs of every listed courier at once. The reply
                            // comes back as code 3 and goes to setResultEkspedisi.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", getString(R.string.endpoint) + "transaksi/single/hitung_ongkir_single.php");
                            params.put("id_barang", transkasiCheckout.getId_barang());
                            params.put("jumlah", transkasiCheckout.getJumlah_itemString());
                            params.put("nama_kurir", nama_kurir);
                            params.put("token_trans", transkasiCheckout.getToken_trans());
                            params.put("tipe", "checkall");
                            GueUtils.showSimpleProgressDialog(KonfirmasiTranskasiSingle.this, "", "Memeriksa ongkos kirim...", false);
                            new HttpRequesterNew(this, params, 3, this);
                        } else if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.KOSTUM)) {
                            transkasiCheckout.setTipeTransaksi(TipeTransaksi.KOSTUM);
                            setPengaturanTransaksi();
                            setKostumOngkir();
                            radio_transfer.setChecked(true);
                        }
                    }
                } else {
                    linier_list_alamat.setVisibility(View.GONE);
                    Toasty.info(this, "Silahkan tambahkan alamat pengiriman anda", Toast.LENGTH_SHORT, true).show();
                    tambah_alamat.performClick();
                }

                // The confirm handler runs its checks in order: postpaid bill first, then bulk
                // orders, then the single-order parameters. Each failed check clears
                // konfirmasi_pesanan but building continues, so several warnings can appear from
                // one tap. The order is sent only if every check passed.
                konfirmasi_belanja.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Boolean konfirmasi_pesanan = true;
                        // While a postpaid bill is unsettled, the button asks for the bill (code
                        // 7) instead of ordering. setDataPasca later settles it and relabels the
                        // button.
                        if (pascaBayar != null && !pascaBayar.getStatusPascaBayar()) {
                            inqueryPasca(true);
                            return;
                        }

                        // A bulk order sends only the token and the item list to the bulk endpoint
                        // (code 10). If a PIN is required, the dialog opens first, and isPinValid
                        // re-clicks this button after clearing butuh_pin.
                        if (transkasiCheckout.isBulkTransaction()) {
                            if (butuh_pin) {
                                DialogPIN dialogPIN = new DialogPIN();
                                dialogPIN.setPinType(PinType.CONFIRM_PAYMENT, transkasiCheckout.getToken_trans());
                                dialogPIN.setOnPinChecked(KonfirmasiTranskasiSingle.this);
                                dialogPIN.show(getSupportFragmentManager(), "pin");
                                return;
                            }
                            HashMap<String, String> params = new HashMap<>();
                            params.put("token_trans", transkasiCheckout.getToken_trans());
                            params.put("list_bulk", transkasiCheckout.getList_bulkAsJson());
                            GueUtils.showSimpleProgressDialog(KonfirmasiTranskasiSingle.this, "Silahkan tunggu", "Sedang membuat pesanan...", false);
                            params.put("url", getString(R.string.endpoint) + "transaksi/bulk/native.php");
                            new HttpRequesterNew(KonfirmasiTranskasiSingle.this, params, 10, KonfirmasiTranskasiSingle.this);
                            return;
                        }

                        HashMap<String, String> params = new HashMap<>();
                        params.put("catatan", transkasiCheckout.getCatatan());
                        if (transkasiCheckout.getCatatan_tambahan() != null) {
                            params.put("catatan_tambahan", transkasiCheckout.getCatatan_tambahan().toString());
                        }
                        // The unique-code request is sent only for bank transfer with automatic
                        // confirmation switched off.
                        if (kode_unik_trans && !switch_konfirmasi.isChecked() && radio_transfer.isChecked()) {
                            params.put("kode_unik_trans", "true");
                        }
                        params.put("batasan_status", String.valueOf(transkasiCheckout.getDataTambahanStatus()));
                        params.put("konfirmasi_otomatis", switch_konfirmasi.isChecked() ? "1" : "0");
                        // The client's total is sent with the order. A "wrong_value" reply to this
                        // request closes the screen in onTaskCompleted.
                        params.put("total_belanja", String.valueOf(transkasiCheckout.totalBelanja()));

                        // With balance payment, a total of 150000 against a balance of 100000
                        // blocks the order. The balance name is sent as the account name either
                        // way.
                        if (radio_saldo.isChecked()) {
                            if (transkasiCheckout.totalBelanja() > transkasiCheckout.getJumlah_saldo()) {
                                konfirmasi_pesanan = false;
                                Toasty.warning(KonfirmasiTranskasiSingle.this, "Saldo anda tidak cukup", Toast.LENGTH_SHORT).show();
                            }
                            params.put("rekening", GueUtils.getNamaSaldo(KonfirmasiTranskasiSingle.this));
                            params.put("gunakan_saldo", "true");
                        } else if (radio_transfer.isChecked() && listRekenings == null) {
                            konfirmasi_pesanan = false;
                            Toasty.info(KonfirmasiTranskasiSingle.this, "Maaf, daftar rekening saat ini sedang tidak tersedia.", Toast.LENGTH_SHORT).show();
                        } else if (radio_transfer.isChecked()) {
                            params.put("rekening", listRekenings.get(spinner_rekening.getSelectedItemPosition()).getNama_rekening());
                        }

                        // checkDataDropship returns false both when the switch is off and when a
                        // field is empty. The switch state tells the two apart: on means
                        // incomplete, which blocks the order (the field error is already set). The
                        // reseller margin is sent only together with dropship data.
                        if (checkDataDropship()) {
                            params.put("data_dropshop", getDataDropshop());
                            if (transkasiCheckout.getMembershipClass() != null && transkasiCheckout.getMembershipClass().getResellerJumlah() != null) {
                                params.put("reseller", transkasiCheckout.getMembershipClass().getResellerJumlah());
                            }
                        } else if (switch_dropship.isChecked()) {
                            konfirmasi_pesanan = false;
                        }
                        // Delivery needs a chosen location. getDataDelivery is "none" until the
                        // map screen has returned one. tipe_checkout separates prepaid delivery
                        // from delivery paid on arrival.
                        if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY_COD ||
                                transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY) {
                            if (!transkasiCheckout.getDataDelivery().equals("none")) {
                                params.put("ekspedisi", transkasiCheckout.getDataDelivery());
                                if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY) {
                                    params.put("tipe_checkout", "delivery");
                                } else {
                                    params.put("tipe_checkout", "delivery_cod");
                                }
                                params.put("ongkir", transkasiCheckout.getListOngkir().getHarga_ongkirString());
                            } else {
                                konfirmasi_pesanan = false;
                                Toasty.error(KonfirmasiTranskasiSingle.this, "Silahkan pilih alamat delivery kembali", Toast.LENGTH_SHORT).show();
                            }
                        } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.EKSPEDISI &&
                                !list_ongkir.isEmpty()) {
                            params.put("tipe_checkout", "ekspedisi");
                            params.put("ekspedisi", String.valueOf(spinner_ekspedisi.getSelectedItemPosition()));
                            params.put("ongkir", String.valueOf(spinner_ongkir.getSelectedItemPosition()));
                        } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.KOSTUM) {
                            params.put("tipe_checkout", "kostum");
                        } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.COD_JNT) {
                            params.put("tipe_checkout", "cod_jnt");
                            if (nama_cod.equals("SICEPAT")) {
                                params.put("cod_using_sicepat", "true");
                            }
                        } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.COD_MANUAL) {
                            params.put("tipe_checkout", "cod_manual");
                        } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DIGITAL) {
                            params.put("tipe_checkout", "digital");
                        }

                        if (transkasiCheckout.getVoucherCheckout() != null) {
                            params.put("id_voucher", transkasiCheckout.getVoucherCheckout().getId_voucher());
                        }

                        // A total below zero blocks the order.
                        if (transkasiCheckout.totalBelanja() < 0) {
                            Toasty.error(KonfirmasiTranskasiSingle.this, "Pesanan anda kurang dari 0 rupiah", Toast.LENGTH_SHORT).show();
                            konfirmasi_pesanan = false;
                        }

                        // One of the three payment radios must be checked.
                        if (!radio_saldo.isChecked() && !radio_cod.isChecked() && !radio_transfer.isChecked()) {
                            Toasty.info(KonfirmasiTranskasiSingle.this, "Pilih metode pembayaran terlebih dulu", Toast.LENGTH_SHORT).show();
                            konfirmasi_pesanan = false;
                        }


                        // When a PIN is needed, the order is not sent here. isPinValid clears
                        // butuh_pin and clicks again, and every parameter is rebuilt from the
                        // current screen.
                        if (konfirmasi_pesanan && butuh_pin) {
                            DialogPIN dialogPIN = new DialogPIN();
                            dialogPIN.setPinType(PinType.CONFIRM_PAYMENT, transkasiCheckout.getToken_trans());
                            dialogPIN.setOnPinChecked(KonfirmasiTranskasiSingle.this);
                            dialogPIN.show(getSupportFragmentManager(), "pin");
                        } else if (konfirmasi_pesanan) {
                            // The button's listener is replaced before the request goes out, so
                            // further taps only show the warning and cannot send a second order.
                            // The reply arrives as code 4.
                            blockKonfirmasi();
                            params.put("token_trans", transkasiCheckout.getToken_trans());
                            params.put("url", getString(R.string.endpoint) + "transaksi/single/SimpanTransaksiSingle.php");
                            GueUtils.showSimpleProgressDialog(KonfirmasiTranskasiSingle.this, "Silahkan tunggu", "Sedang membuat pesanan...", false);
                            new HttpRequesterNew(KonfirmasiTranskasiSingle.this, params, 4, KonfirmasiTranskasiSingle.this);
                        }
                    }
                });

                // Digital products may need input before ordering. Prepaid electricity starts a
                // customer-number inquiry (code 9) using the note. Free-amount e-money takes its
                // amount from the launching intent or from the amount dialog.
                if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DIGITAL && transkasiCheckout.getProdukCheckout().getSetting_produk() != null) {
                    if (transkasiCheckout.getProdukCheckout().getSetting_produk().has("digital")) {
                        if (transkasiCheckout.getProdukCheckout().getSetting_produk().optJSONObject("digital").optBoolean("is_pln_pra", false)) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", getString(R.string.endpoint) + "transaksi/inquery_pln.php");
                            params.put("token_trans", transkasiCheckout.getToken_trans());
                            params.put("catatan", transkasiCheckout.getCatatan());
                            GueUtils.showSimpleProgressDialog(KonfirmasiTranskasiSingle.this, "Silahkan tunggu", "Memeriksa nomor pelanggan...", false);
                            new HttpRequesterNew(this, params, 9, this);
                        } else if (transkasiCheckout.getProdukCheckout().getSetting_produk().optJSONObject("digital").optBoolean("is_emoney_bebas", false)) {
                            try {
                                // A nominal extra of "50000" becomes amount_topup, and the confirm
                                // button is clicked after 200 ms. "500", a non-digit value or a
                                // missing extra opens the amount dialog instead. Either way the
                                // click reaches the confirm handler, which asks for the bill with
                                // amount_topup when pascaBayar is unsettled.
                                if (getIntent() != null && getIntent().hasExtra("nominal") && TextUtils.isDigitsOnly(getIntent().getStringExtra("nominal"))) {
                                    if (Integer.parseInt(getIntent().getStringExtra("nominal")) > 999) {
                                        amount_topup = getIntent().getStringExtra("nominal");
                                        new android.os.Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (konfirmasi_belanja != null) {
                                                    konfirmasi_belanja.performClick();
                                                }
                                            }
                                        }, 200);
                                    } else {
                                        showAmountInput();
                                    }
                                } else {
                                    showAmountInput();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // Runs even when the reply's status is not "ok", so listeners and payment defaults are
            // set up regardless.
            setPengaturanTransaksi();
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Holds the chosen e-money amount as digits. It is null until set, and inqueryPasca sends it
     * only when it is non-null.
     */
    String amount_topup = null;

    /**
     * Shows a modal, non-cancelable amount dialog. The confirm button inside validates the amount;
     * cancel closes the whole checkout, since the product cannot be bought without an amount.
     */
    private void showAmountInput() {
        final Dialog dialogBuy = new Dialog(KonfirmasiTranskasiSingle.this);
        dialogBuy.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_emoney_amount, null);
        dialogBuy.setContentView(view);
        dialogBuy.setCancelable(false);
        dialogBuy.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditTextCurrency txt_amount_topup = (EditTextCurrency) view.findViewById(R.id.txt_amount_topup);
        Button konfirmasi_amount_topup = (Button) view.findViewById(R.id.konfirmasi_amount_topup);
        Log.i("cek", transkasiCheckout.getProdukCheckout().getSetting_produk().toString());

        konfirmasi_amount_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt_amount_topup != null && dialogBuy.isShowing()) {
                    // Limits come from the product's digital settings. If only a maximum is set,
                    // the minimum becomes 1000. If only a minimum is set, the maximum becomes
                    // 99999999. For example, with min 10000 and max 500000, an entry of 5000 is
                    // rejected with the minimum message. Without the digital block, both stay null
                    // and the fallback rule below applies.
                    Integer min = null, max = null;
                    if (transkasiCheckout.getProdukCheckout().getSetting_produk() != null && transkasiCheckout.getProdukCheckout().getSetting_produk().has("digital")) {
                        if (transkasiCheckout.getProdukCheckout().getSetting_produk().optJSONObject("digital").has("is_emoney_bebas_min")) {
                            min = transkasiCheckout.getProdukCheckout().getSetting_produk().optJSONObject("digital").optInt("is_emoney_bebas_min", 0);
                        }
                        if (transkasiCheckout.getProdukCheckout().getSetting_produk().optJSONObject("digital").has("is_emoney_bebas_max")) {
                            max = transkasiCheckout.getProdukCheckout().getSetting_produk().optJSONObject("digital").optInt("is_emoney_bebas_max", 99999999);
                        }
                        if (min == null && max != null) {
                            min = 1000;
                        } else if (min != null && max == null) {
                            max = 99999999;
                        }
                    }
                    if (!txt_amount_topup.getText().toString().equals("")) {
                        int topupvalue = txt_amount_topup.getCleanIntValue();
                        if (min != null && max != null) {
                            if (topupvalue < min) {
                                txt_amount_topup.setError("Minimal topup yaitu " + GueUtils.getAngkaHarga(min));
                                txt_amount_topup.requestFocus();
                                return;
                            }
                            if (topupvalue > max) {
                                txt_amount_topup.setError("Maksimal topup yaitu " + GueUtils.getAngkaHarga(max));
                                txt_amount_topup.requestFocus();
                                return;
                            }
                            // A valid amount is stored, then the confirm button is clicked to
                            // start the bill inquiry, then the dialog closes.
                            amount_topup = txt_amount_topup.getCleanIntValueString();
                            konfirmasi_belanja.performClick();
                            dialogBuy.dismiss();
                        } else {
                            // With no configured limits, any amount above 999 is accepted. For
                            // example, 1000 passes and 999 shows the Rp1.000 minimum error.
                            if (txt_amount_topup.getCleanIntValue() > 999) {
                                amount_topup = txt_amount_topup.getCleanIntValueString();
                                konfirmasi_belanja.performClick();
                                dialogBuy.dismiss();
                            } else {
                                txt_amount_topup.setError("Minimal topup yaitu Rp1.000");
                                txt_amount_topup.requestFocus();
                            }
                        }
                    } else {
                        txt_amount_topup.setError("Silahkan isi nilai topup");
                        txt_amount_topup.requestFocus();
                    }
                }
            }
        });
        Button btn_batal_amount = (Button) view.findViewById(R.id.btn_batal_amount);
        btn_batal_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuy.dismiss();
                finish();
            }
        });

        dialogBuy.show();
        try {
            // The keyboard opens after 500 ms, and only if the dialog is still showing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialogBuy != null && dialogBuy.isShowing() && txt_amount_topup != null) {
                        txt_amount_topup.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(txt_amount_topup, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 500);
        } catch (Exception e) {

        }
    }

    /**
     * Asks for the postpaid bill (code 7). The polling timer calls it with progress false so
     * repeated polls do not stack progress dialogs; the button calls it with true.
     */
    private void inqueryPasca(boolean progress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "transaksi/single/inquery_pasca.php");
        params.put("token_trans", transkasiCheckout.getToken_trans());
        params.put("catatan", transkasiCheckout.getCatatan());
        if (amount_topup != null) {
            params.put("amount_topup", amount_topup);
        }

        new HttpRequesterNew(this, params, 7, this);

        if (progress) {
            GueUtils.showSimpleProgressDialog(KonfirmasiTranskasiSingle.this, "Silahkan tunggu", "Sedang memeriksa tagihan...", false);
        }
    }

    /**
     * Replaces the confirm listener after an order is sent. Any later tap shows a non-cancelable
     * warning whose button opens the dashboard in a cleared task, and reports the repeated tap to
     * auth/double_data.php with the user id through a request whose reply is not handled here.
     */
    private void blockKonfirmasi() {
        konfirmasi_belanja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing() && !isDestroyed()) {
                    new AlertDialog.Builder(KonfirmasiTranskasiSingle.this)
                            .setTitle("Perhatian!")
                            .setMessage("Anda telah menekan tombol bayar/beli, anda tidak bisa menekan tombol bayar lebih dari 1x.\n\n" +
                                    "- Coba periksa apakah pesanan ini telah muncul pada halaman daftar Transaksi.\n" +
                                    "- Jika anda membeli menggunakan saldo, restart aplikasi ini untuk melihat perubahan jumlah saldo anda.\n\n" +
                                    "Demi keamanan, halaman transaksi ini akan ditutup.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent i2 = new Intent(KonfirmasiTranskasiSingle.this, Dashboard_New.class);
                                    i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i2);
                                }
                            })
                            .setCancelable(false)
                            .show();

                    HashMap<String, String> map = new HashMap<>();
                    map.put("url", getString(R.string.endpoint) + "auth/double_data.php");
                    map.put("id_user", GueUtils.id_user(KonfirmasiTranskasiSingle.this));
                    new NonBlockingRequester(map);
                }
            }
        });
    }

    /**
     * Asks for the cash-on-delivery courier's cost with tipe "checkjnt" and the lowercased
     * nama_cod. The reply is code 6, handled by setCODJNTOngkir.
     */
    private void checkOngkirCODJNT() {
        GueUtils.showSimpleProgressDialog(KonfirmasiTranskasiSingle.this, "", "Memeriksa ongkir " + nama_cod + "...", false);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "transaksi/single/hitung_ongkir_single.php");
        params.put("id_barang", transkasiCheckout.getId_barang());
        params.put("jumlah", transkasiCheckout.getJumlah_itemString());
        params.put("nama_kurir", nama_cod.toLowerCase());
        params.put("tipe", "checkjnt");
        params.put("token_trans", transkasiCheckout.getToken_trans());
        new HttpRequesterNew(this, params, 6, this);
    }

    /**
     * Opens the delivery map with the store's location and pricing limits. The chosen point,
     * recipient and price return under request code 401.
     */
    private void initializeDelivery() {
        button_pilih_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (transkasiCheckout.getDeliveryClass() != null) {
                    Intent deliveryMap = new Intent(KonfirmasiTranskasiSingle.this, DeliveryMapActivity.class);
                    deliveryMap.putExtra("lat_client", transkasiCheckout.getDeliveryClass().getLat_client());
                    deliveryMap.putExtra("lng_client", transkasiCheckout.getDeliveryClass().getLng_client());
                    deliveryMap.putExtra("harga_km", transkasiCheckout.getDeliveryClass().getHarga_km());
                    deliveryMap.putExtra("max_km", transkasiCheckout.getDeliveryClass().getJarak_maksimal());
                    deliveryMap.putExtra("min_km", transkasiCheckout.getDeliveryClass().getMin_jarak());
                    deliveryMap.putExtra("min_harga", transkasiCheckout.getDeliveryClass().getMin_harga());
                    startActivityForResult(deliveryMap, 401);
                }
            }
        });
    }

    /**
     * Recomputes the whole payment state after any change. Each failed check sets adaYangError. At
     * the end, the confirm button becomes INVISIBLE (keeping its space) or visible, and the total,
     * extra fees, membership and points text are refreshed. Almost every handler calls it,
     * including itself indirectly when it changes a payment radio.
     */
    private void setPerhitunganPembayaran() {
        Boolean adaYangError = false;

        // When the balance is short, the shortfall notice shows, and the top-up button shows only
        // if the settings allow it. Otherwise both are hidden and the confirm button is shown. The
        // final error check still decides its visibility.
        if (radio_saldo.isChecked()) {
            if (transkasiCheckout.totalBelanja() > transkasiCheckout.getJumlah_saldo()) {
                adaYangError = true;
                saldo_tidak_cukup.setVisibility(View.VISIBLE);
                if (show_topup_button) {
                    btn_topup_single.setVisibility(View.VISIBLE);
                    setTopupbutton();
                }
            } else {
                saldo_tidak_cukup.setVisibility(View.GONE);
                btn_topup_single.setVisibility(View.GONE);
                konfirmasi_belanja.setVisibility(View.VISIBLE);
            }
            if (GueUtils.getNamaSaldo(this).equals("Saldo")) {
                jumlah_saldo.setText("Saldo anda sebesar " + transkasiCheckout.getJumlah_saldoString());
                radio_saldo.setText("Saldo " + getString(R.string.app_name));
            } else {
                jumlah_saldo.setText("Saldo " + GueUtils.getNamaSaldo(this) + " anda sebesar " + transkasiCheckout.getJumlah_saldoString());
                radio_saldo.setText("Saldo " + GueUtils.getNamaSaldo(this));
            }

            linier_saldo.setVisibility(View.VISIBLE);
        } else {
            linier_saldo.setVisibility(View.GONE);
        }

        if (radio_transfer.isChecked()) {
            setViewLinierTransfer(View.VISIBLE);
        } else {
            setViewLinierTransfer(View.GONE);
        }

        // With cash on delivery, delivery becomes DELIVERY_COD. For the COD courier, a cost of 0
        // counts as an error, because setCODJNTOngkir stores 0 when no service was found.
        if (radio_cod.isChecked()) {
            if (radio_delivery.isChecked()) {
                transkasiCheckout.setTipeTransaksi(TipeTransaksi.DELIVERY_COD);
            } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.COD_JNT) {
                card_ongkir.setVisibility(View.GONE);
                if (transkasiCheckout.getListOngkir().getHarga_ongkir() == 0) {
                    adaYangError = true;
                }
            } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.COD_MANUAL) {
                card_ongkir.setVisibility(View.GONE);
            }

            // For reseller memberships, the COD flag is set on the membership and the margin note
            // shown. Any other payment clears the flag.
            if (transkasiCheckout.getMembershipClass() != null &&
                    transkasiCheckout.getMembershipClass().getData_ship_global().optBoolean("reseller", false)) {
                transkasiCheckout.getMembershipClass().setResellerCOD(true);
                jumlah_keuntungan_info.setVisibility(View.VISIBLE);
            }
        } else {
            if (transkasiCheckout.getMembershipClass() != null) {
                transkasiCheckout.getMembershipClass().setResellerCOD(false);
            }
            jumlah_keuntungan_info.setVisibility(View.GONE);
        }

        if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.EKSPEDISI && list_ongkir.isEmpty()) {
            Toasty.warning(this, "Ongkos kirim tidak tersedia", Toast.LENGTH_SHORT).show();
            adaYangError = true;
        }

        // recheckDelivery also copies the delivery cost into ListOngkir. It runs before
        // recheckVoucher, so a free-shipping voucher is rebuilt from the current cost.
        if (recheckDelivery()) {
            adaYangError = true;
        }

        recheckVoucher();

        // Only the first matching unavailability applies. For a disallowed COD, the method
        // switches to transfer or balance. That setChecked fires the payment group listener, which
        // calls this method again with the new choice.
        if (!X_transfer && radio_transfer.isChecked()) {
            if (pascaBayar != null && pascaBayar.getStatusPascaBayar()) {
                Toasty.info(this, "Pembelian Pascabayar hanya bisa menggunakan saldo", Toast.LENGTH_LONG).show();
            } else {
                Toasty.warning(this, "Pembayaran dengan transfer tidak tersedia", Toast.LENGTH_SHORT).show();
            }

            adaYangError = true;
        } else if (!X_saldo && radio_saldo.isChecked()) {
            Toasty.warning(this, "Pembayaran dengan saldo tidak tersedia", Toast.LENGTH_SHORT).show();
            adaYangError = true;
        } else if (!X_cod && radio_cod.isChecked()) {
            if (X_transfer) {
                radio_transfer.setChecked(true);
            } else if (GueUtils.getStatusSaldo(this) && X_saldo) {
                radio_saldo.setChecked(true);
            }
            Toasty.warning(this, "Pembayaran dengan COD tidak tersedia", Toast.LENGTH_SHORT).show();

            adaYangError = true;
        }

        // Shows a blocking notice when the member's plan does not allow the chosen shipping type.
        if (!transkasiCheckout.checkMembershipTipeKirim()) {
            new AlertDialog.Builder(KonfirmasiTranskasiSingle.this)
                    .setMessage("Membership anda sekarang tidak bisa melakukan pemesanan pada tipe pengiriman yang dipilih.")
                    .setPositiveButton("Tutup", null)
                    .setCancelable(false).show();
            adaYangError = true;
        }

        // For postpaid orders, the label follows the bill state. No data yet and unsettled shows
        // "Cek Tagihan". Data returned but unsettled is an error and hides the button. Settled
        // shows "Bayar".
        if (pascaBayar != null) {
            radio_saldo.isChecked();
            if (pascaBayar.getData_pasca() == null && !pascaBayar.getStatusPascaBayar()) {
                konfirmasi_belanja.setText("Cek Tagihan");
            } else if (pascaBayar.getData_pasca() != null && !pascaBayar.getStatusPascaBayar()) {
                adaYangError = true;
            } else {
                konfirmasi_belanja.setText("Bayar");
            }
        }

        // Every non-digital order needs a delivery address.
        if (alamatUserClass == null && transkasiCheckout.getTipeTransaksi() != TipeTransaksi.DIGITAL) {
            adaYangError = true;
        }

        if (adaYangError) {
            konfirmasi_belanja.setVisibility(View.INVISIBLE);
        } else {
            konfirmasi_belanja.setVisibility(View.VISIBLE);
            // The shipping line is refreshed only when there is no error.
            ongkir_keranjang.setText("Ongkos kirim : " + GueUtils.getAngkaHarga(transkasiCheckout.getListOngkir().getHarga_ongkirString()));
        }

        total_transaksi.setText(transkasiCheckout.totalBelanjaString());
        if (transkasiCheckout.getTotalBiayaTambahan() > 0) {
            biaya_tambahan.setVisibility(View.VISIBLE);
            biaya_tambahan.setText(transkasiCheckout.getTeksBiayaTambahan());
        } else {
            biaya_tambahan.setVisibility(View.GONE);
        }
        if (transkasiCheckout.getMembershipClass() != null) {
            biaya_membership_single.setVisibility(View.VISIBLE);
            biaya_membership_single.setText(Html.fromHtml(transkasiCheckout.getMembershipClass().getInfoShip()));

            if (transkasiCheckout.getMembershipClass().isPoinActive() && transkasiCheckout.getMembershipClass().getJumlahPoin() != null) {
                poin_single_txt.setVisibility(View.VISIBLE);
                poin_single_txt.setText("Anda akan mendapatkan " + transkasiCheckout.getMembershipClass().getJumlahPoin() + " " + GueUtils.getNamaPoin(this) + " setelah transaksi selesai.");
            }
        }
    }

    /**
     * The top-up button toggles between two actions by its label. The first tap opens the top-up
     * dialog and relabels it "Refresh Saldo". The next tap requests the latest balance (code 8)
     * and restores the label.
     */
    private void setTopupbutton() {
        btn_topup_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btn_topup_single.getText().toString().equals("TopUp Saldo")) {
                    GueUtils.startDialogTopup(KonfirmasiTranskasiSingle.this, getSupportFragmentManager(), true);
                    btn_topup_single.setText("Refresh Saldo");
                } else {
                    btn_topup_single.setText("TopUp Saldo");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.endpoint) + "akun/saldo/get_saldo_terbaru.php");
                    new HttpRequesterNew(KonfirmasiTranskasiSingle.this, params, 8, KonfirmasiTranskasiSingle.this);
                }
            }
        });
    }

    /**
     * With an override active, the override image takes the place of the bank-account section. The
     * unique-code note is shown or hidden only when kode_unik_trans is on.
     */
    private void setViewLinierTransfer(int view) {
        if (view == View.VISIBLE) {
            if (isOverrideTransaksi) {
                img_override.setVisibility(View.VISIBLE);
                linier_transfer.setVisibility(View.GONE);
            } else {
                img_override.setVisibility(View.GONE);
                linier_transfer.setVisibility(View.VISIBLE);
                if (kode_unik_trans) {
                    txt_kode_trans.setVisibility(View.VISIBLE);
                }
            }
        } else {
            img_override.setVisibility(View.GONE);
            linier_transfer.setVisibility(View.GONE);
            if (kode_unik_trans) {
                txt_kode_trans.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true, meaning error, when a delivery type has no chosen location yet. Otherwise it
     * refreshes ListOngkir from the delivery cost for either delivery type, so the total always
     * uses the latest map result.
     */
    private Boolean recheckDelivery() {
        if ((transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY ||
                transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY_COD) &&
                transkasiCheckout.getDeliveryClass().getNama_lokasi() == null) {
            Toasty.info(this, "Pilih lokasi pengiriman terlebih dulu", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY) {
                transkasiCheckout.setListOngkir(new ListOngkir("DELIVERY", transkasiCheckout.getDeliveryClass().getTotal_ongkir()));
            } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY_COD) {
                transkasiCheckout.setListOngkir(new ListOngkir("DELIVERY COD", transkasiCheckout.getDeliveryClass().getTotal_ongkir()));
            }
            return false;
        }
    }

    /**
     * Wires the remaining listeners and picks the starting payment and shipping state from the
     * available shipping types and the advanced settings. setEkspedisi calls it once at its end,
     * and again first when the custom courier is the only option. Any exception is logged and
     * skips the steps after it.
     */
    private void setPengaturanTransaksi() {
        try {
            info_otomatis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(KonfirmasiTranskasiSingle.this);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_otomatis, null);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            });

            // Dropship appears only when the store setting is 1. Unchecking it resets the margin
            // to "0" and recomputes, so an earlier margin no longer counts.
            if (GueUtils.getDropship(this) == 1) {
                switch_dropship.setVisibility(View.VISIBLE);
                switch_dropship.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if (checked) {
                            linier_dropship.setVisibility(View.VISIBLE);
                        } else {
                            jumlah_keuntungan.setText("0");
                            linier_dropship.setVisibility(View.GONE);
                            setPerhitunganPembayaran();
                        }
                    }
                });
            }

            // A membership can disable the dropship switch, but only when the switch is shown.
            if (transkasiCheckout.getMembershipClass() != null) {
                if (switch_dropship.getVisibility() == View.VISIBLE) {
                    if (transkasiCheckout.getMembershipClass().MatikanDropship()) {
                        switch_dropship.setEnabled(false);
                    }
                }
            }

            // Checking the promo switch opens the voucher dialog, whose button checks the code
            // (code 5). Cancelling the dialog sets cancel_promo before unchecking, so this
            // listener skips the removal branch once. A normal uncheck removes the voucher and
            // recomputes.
            switch_promo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (!cancel_promo) {
                        if (checked) {
                            dialogVoucher = new Dialog(KonfirmasiTranskasiSingle.this);
                            dialogVoucher.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            viewVoucher = getLayoutInflater().inflate(R.layout.dialog_voucher, null);
                            dialogVoucher.setContentView(viewVoucher);
                            dialogVoucher.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            Button cek_voucher = (Button) viewVoucher.findViewById(R.id.cek_voucher);
                            final EditText isi_voucher = (EditText) viewVoucher.findViewById(R.id.isi_voucher);

                            cek_voucher.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("url", getString(R.string.endpoint) + "transaksi/setvoucher.php");
                                    params.put("isi_voucher", isi_voucher.getText().toString());
                                    new HttpRequesterNew(KonfirmasiTranskasiSingle.this, params, 5, KonfirmasiTranskasiSingle.this);
                                    GueUtils.showSimpleProgressDialog(KonfirmasiTranskasiSingle.this, "", "Memeriksa ketersedian voucher...", false);
                                }
                            });

                            dialogVoucher.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    cancel_promo = true;
                                    switch_promo.setChecked(false);
                                }
                            });

                            dialogVoucher.show();
                        } else {
                            transkasiCheckout.setVoucherCheckout(null);
                            setPerhitunganPembayaran();
                            txt_voucher.setVisibility(View.GONE);
                        }
                    } else {
                        cancel_promo = false;
                    }
                }
            });


            // The address card and courier section are shown only when the order is neither
            // digital nor delivery.
            if (!transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.DIGITAL) &&
                    !transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.DELIVERY) &&
                    !transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.DELIVERY_COD)) {
                card_alamat.setVisibility(View.VISIBLE);
                linier_ekspedisi.setVisibility(View.VISIBLE);
            }
            // With delivery available, the delivery-or-courier choice is shown. Checking
            // radio_delivery fires that group's listener, which runs initializeDeliveryRadio.
            if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.DELIVERY) ||
                    transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.DELIVERY_COD)) {

                grup_delivery.setVisibility(View.VISIBLE);
                linier_ekspedisi.setVisibility(View.GONE);
                grup_delivery.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        initializeDeliveryRadio();
                    }
                });
                radio_delivery.setChecked(true);
            }
            // Digital orders have no shipping: a zero cost labelled "PRODUK DIGITAL" is stored and
            // the shipping views are hidden.
            if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DIGITAL) {
                transkasiCheckout.setListOngkir(new ListOngkir("PRODUK DIGITAL", 0));

                card_ongkir.setVisibility(View.GONE);
                ongkir_keranjang.setVisibility(View.GONE);
                setPerhitunganPembayaran();
            }
            // Delivery with no plain courier preselects cash on delivery.
            if (!transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.EKSPEDISI) &&
                    (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.DELIVERY) ||
                            transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.DELIVERY_COD))) {
                radio_cod.setChecked(true);
                setPerhitunganPembayaran();
            }

            // On the first run, the setChecked calls above happen before this listener exists, so
            // they do not trigger it. Each choice sets the button label and the TipeTransaksi,
            // then recomputes.
            grup_pembayaran.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Cash on delivery prefers the COD courier, whose cost request makes
                    // setCODJNTOngkir set the type and recompute. Otherwise manual COD uses zero
                    // cost with a note. Otherwise delivery becomes DELIVERY_COD.
                    if (i == R.id.radio_cod) {
                        konfirmasi_belanja.setText("PESAN");
                        if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.COD_JNT)) {
                            checkOngkirCODJNT();
                        } else if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.COD_MANUAL)) {
                            transkasiCheckout.setTipeTransaksi(TipeTransaksi.COD_MANUAL);
                            transkasiCheckout.setListOngkir(new ListOngkir("COD MANUAL", 0));
                            tipe_cod.setText("Ongkos kirim akan kami hitung secara manual");
                            tipe_cod.setVisibility(View.VISIBLE);
                            setPerhitunganPembayaran();
                        } else if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.DELIVERY)) {
                            transkasiCheckout.setTipeTransaksi(TipeTransaksi.DELIVERY_COD);
                            setPerhitunganPembayaran();
                        }
                    } else if (i == R.id.radio_transfer) {
                        konfirmasi_belanja.setText("BAYAR");
                        tipe_cod.setVisibility(View.GONE);

                        setViewLinierTransfer(View.VISIBLE);

                        if (radio_delivery.isChecked()) {
                            transkasiCheckout.setTipeTransaksi(TipeTransaksi.DELIVERY);
                            card_ongkir.setVisibility(View.VISIBLE);
                        } else if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.EKSPEDISI)) {
                            transkasiCheckout.setTipeTransaksi(TipeTransaksi.EKSPEDISI);
                            card_ongkir.setVisibility(View.VISIBLE);
                        } else if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.KOSTUM)) {
                            transkasiCheckout.setTipeTransaksi(TipeTransaksi.KOSTUM);
                            card_ongkir.setVisibility(View.VISIBLE);
                            setKostumOngkir();
                        }
                        setPerhitunganPembayaran();
                        // Once courier costs are loaded, the courier spinner resets to the first
                        // courier and its services reload, so the stored cost matches what is
                        // shown.
                        if (result_ekspedisi != null &&
                                (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.EKSPEDISI ||
                                        transkasiCheckout.getTipeTransaksi() == TipeTransaksi.KOSTUM)) {
                            spinner_ekspedisi.setSelection(0, true);
                            setOngkosKirim(0);
                        }
                    } else if (i == R.id.radio_saldo) {
                        if (transkasiCheckout.isBulkTransaction()) {
                            konfirmasi_belanja.setText("Buat Pesanan");
                        } else {
                            konfirmasi_belanja.setText("BAYAR");
                        }

                        linier_saldo.setVisibility(View.VISIBLE);
                        tipe_cod.setVisibility(View.GONE);

                        if (radio_delivery.isChecked()) {
                            transkasiCheckout.setTipeTransaksi(TipeTransaksi.DELIVERY);
                            card_ongkir.setVisibility(View.VISIBLE);
                        } else if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.EKSPEDISI)) {
                            transkasiCheckout.setTipeTransaksi(TipeTransaksi.EKSPEDISI);
                            card_ongkir.setVisibility(View.VISIBLE);
                        } else if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.KOSTUM)) {
                            transkasiCheckout.setTipeTransaksi(TipeTransaksi.KOSTUM);
                            card_ongkir.setVisibility(View.VISIBLE);
                            setKostumOngkir();
                        }
                        setPerhitunganPembayaran();
                        if (result_ekspedisi != null && transkasiCheckout.getTipeTransaksi() == TipeTransaksi.EKSPEDISI) {
                            spinner_ekspedisi.setSelection(0, true);
                            setOngkosKirim(0);
                        }
                    }
                }
            });

            // If balance is already selected, its view state is applied here, because the group
            // listener did not exist when it was checked.
            if (radio_saldo.isChecked()) {
                if (radio_delivery.isChecked()) {
                    transkasiCheckout.setTipeTransaksi(TipeTransaksi.DELIVERY);
                }
                if (transkasiCheckout.getTipeTransaksi() != TipeTransaksi.DIGITAL) {
                    card_ongkir.setVisibility(View.VISIBLE);
                }

                linier_saldo.setVisibility(View.VISIBLE);
                tipe_cod.setVisibility(View.GONE);
                setPerhitunganPembayaran();
                if (result_ekspedisi != null) {
                    spinner_ekspedisi.setSelection(0, true);
                    setOngkosKirim(0);
                }
            }

            // The advanced settings are read only when they look like a JSON object. Otherwise the
            // balance radio (if the feature is on) is shown and checked, and transfer is shown.
            String pengaturan_lanjutan = GueUtils.getPengaturanLanjutan(this);
            if (!pengaturan_lanjutan.equals("none") && !pengaturan_lanjutan.equals("null") &&
                    !pengaturan_lanjutan.equals("") && pengaturan_lanjutan.startsWith("{")) {
                JSONObject json = new JSONObject(pengaturan_lanjutan);

                if (json.has("metode_pembayaran")) {
                    JSONObject pembayaran = json.getJSONObject("metode_pembayaran");
                    // Balance payment is allowed only when the settings do not forbid it and the
                    // balance feature is on. Transfer and COD default to allowed when their keys
                    // are missing.
                    if (pembayaran.optBoolean("saldo", true)) {
                        X_saldo = GueUtils.getStatusSaldo(this);
                    } else {
                        X_saldo = false;
                    }
                    X_transfer = pembayaran.optBoolean("rekening", true);
                    X_cod = pembayaran.optBoolean("cod", true);
                }

                // kode_unik set to false turns off automatic confirmation and hides that section.
                if (json.has("kode_unik") && !json.optBoolean("kode_unik", true)) {
                    switch_konfirmasi.setChecked(false);
                    linier_kode_unik.setVisibility(View.GONE);
                }

                if (json.optBoolean("unik_trans", false)) {
                    kode_unik_trans = true;
                }

                if (json.has("show_topup")) {
                    show_topup_button = json.optBoolean("show_topup", false);
                }
            } else {
                if (GueUtils.getStatusSaldo(this)) {
                    radio_saldo.setVisibility(View.VISIBLE);
                    radio_saldo.setChecked(true);
                }
                radio_transfer.setVisibility(View.VISIBLE);
            }


            // Bulk orders are balance-only with no voucher, and the total is labelled as an
            // estimate.
            if (transkasiCheckout.isBulkTransaction()) {
                X_transfer = false;
                X_cod = false;
                X_saldo = true;
                switch_promo.setVisibility(View.GONE);
                txt_total_belanja.setText("Perkiraan Total");
            }

            if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.COD_JNT) ||
                    transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.COD_MANUAL)) {
                radio_cod.setVisibility(View.VISIBLE);
            }

            // A store with only cash-on-delivery options locks payment to COD. Checking it here
            // fires the group listener, which starts the COD cost check.
            if (!transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.EKSPEDISI) &&
                    !transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.KOSTUM) &&
                    (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.COD_JNT) ||
                            transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.COD_MANUAL))) {
                radio_transfer.setEnabled(false);
                radio_saldo.setEnabled(false);
                radio_cod.setChecked(true);
                setPerhitunganPembayaran();
            } else if (!transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.COD_JNT) &&
                    (!transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.COD_MANUAL) ||
                            transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.EKSPEDISI) ||
                            !transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.KOSTUM))) {
                if (transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.DIGITAL)) {
                    if (!GueUtils.getStatusSaldo(KonfirmasiTranskasiSingle.this)) {
                        radio_transfer.setChecked(true);
                    } else {
                        radio_saldo.setChecked(true);
                        if (!X_transfer) {
                            setViewLinierTransfer(View.GONE);
                            radio_transfer.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (transkasiCheckout.getKostumEkspedisi() != null) {
                setKostumOngkir();
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Applies the delivery-or-courier choice. Delivery picks cash on delivery and shows the map
     * section. Courier hides COD, clears and re-checks the payment as transfer, and reloads the
     * first courier's services. When no courier or custom option exists, the courier radio is
     * disabled and delivery is forced.
     */
    private void initializeDeliveryRadio() {
        if (radio_delivery.isChecked() && radio_cod.isChecked()) {
            transkasiCheckout.setTipeTransaksi(TipeTransaksi.DELIVERY_COD);
        } else if (radio_delivery.isChecked() && !radio_cod.isChecked()) {
            transkasiCheckout.setTipeTransaksi(TipeTransaksi.DELIVERY);
        }

        if (radio_delivery.isChecked()) {
            radio_cod.setVisibility(View.VISIBLE);
            radio_cod.setChecked(true);
            linier_ekspedisi.setVisibility(View.GONE);
            linier_delivery.setVisibility(View.VISIBLE);
            card_alamat.setVisibility(View.GONE);
        }
        if (radio_ekspedisi.isChecked()) {
            transkasiCheckout.setTipeTransaksi(TipeTransaksi.EKSPEDISI);
            radio_cod.setVisibility(View.GONE);
            grup_pembayaran.clearCheck();
            card_alamat.setVisibility(View.VISIBLE);
            radio_transfer.setChecked(true);
            linier_ekspedisi.setVisibility(View.VISIBLE);
            linier_delivery.setVisibility(View.GONE);
            if (result_ekspedisi != null) {
                spinner_ekspedisi.setSelection(0, true);
                setOngkosKirim(0);
            }
        }
        if (!transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.EKSPEDISI) &&
                !transkasiCheckout.getListTipeTransaksi().contains(TipeTransaksi.KOSTUM)) {
            radio_ekspedisi.setEnabled(false);
            radio_delivery.setChecked(true);
        }
        setPerhitunganPembayaran();
    }

    /**
     * Reads the courier-cost reply (code 3). Status code "400" means no costs. "200" stores the
     * results and binds the courier spinner, where choosing the custom courier's name switches to
     * KOSTUM and any other position indexes result_ekspedisi directly. Balance payment is then
     * checked whenever the reply's own status is "ok".
     */
    private void setResultEkspedisi(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.optString("status").equals("ok")) {
                jsonObject = jsonObject.getJSONObject("data").getJSONObject("rajaongkir");
                JSONObject status = jsonObject.getJSONObject("status");

                if (status.optString("code").equals("400")) {
                    Toasty.error(this, "Maaf, ongkos kirim tidak ditemukan", Toast.LENGTH_SHORT, true).show();
                } else if (status.optString("code").equals("200")) {
                    result_ekspedisi = jsonObject.getJSONArray("results");
                    spinner_ekspedisi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (transkasiCheckout.getKostumEkspedisi() != null) {
                                if (transkasiCheckout.getKostumEkspedisi().getNama_kostum_ekspedisi().equals(spinner_ekspedisi.getSelectedItem().toString())) {
                                    transkasiCheckout.setTipeTransaksi(TipeTransaksi.KOSTUM);
                                    setKostumOngkir();
                                } else {
                                    transkasiCheckout.setTipeTransaksi(TipeTransaksi.EKSPEDISI);
                                    setOngkosKirim(i);
                                }
                            } else {
                                transkasiCheckout.setTipeTransaksi(TipeTransaksi.EKSPEDISI);
                                setOngkosKirim(i);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    setOngkosKirim(0);
                }
                radio_saldo.setChecked(true);
            }
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Applies the custom courier's fixed cost as the only service. The service spinner's listener
     * is removed before the new adapter is set, so a selection event cannot apply a price from an
     * earlier courier's service list.
     */
    private void setKostumOngkir() {
        transkasiCheckout.getKostumEkspedisi().setBerat(GueUtils.convertDouble(transkasiCheckout.getTotalBerat_produk()));
        transkasiCheckout.setListOngkir(new ListOngkir(
                transkasiCheckout.getKostumEkspedisi().getNama_kostum_ekspedisi(),
                transkasiCheckout.getKostumEkspedisi().getHarga_kostum_ekspedisi()
        ));
        list_ongkir.clear();
        list_ongkir.add(GueUtils.getAngkaHarga(transkasiCheckout.getKostumEkspedisi().getHarga_kostum_ekspedisiString()));
        spinner_ongkir.setOnItemSelectedListener(null);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                (KonfirmasiTranskasiSingle.this, android.R.layout.simple_spinner_item, list_ongkir);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_ongkir.setAdapter(spinnerArrayAdapter);
        setPerhitunganPembayaran();
    }

    /**
     * Builds the service list for the courier at position orang. Each label reads "service
     * (price,-) Estimasi etd", and its price comes from the first cost entry. JNE services are
     * kept only when checkJNEtipe accepts them. list_ongkir is replaced by a new list, and
     * list_harga_ongkir stays index-aligned with it for the selection listener.
     */
    private void setOngkosKirim(int orang) {
        try {
            list_ongkir = new ArrayList<>();
            list_ongkir.clear();
            ArrayList<ListOngkir> list_harga_ongkir = new ArrayList<>();
            JSONObject jsonObject = result_ekspedisi.getJSONObject(orang);
            JSONArray costs = jsonObject.getJSONArray("costs");
            // Skip to the next courier when the selected one has no services
            if (costs.length() == 0 && result_ekspedisi.length() - 1 > orang) {
                // Selecting the next courier fires the courier spinner listener, which calls this
                // method with orang + 1. The last courier with no services falls to the else
                // branch and ends with an empty list.
                Toasty.warning(KonfirmasiTranskasiSingle.this, "Ongkos kirim " + spinner_ekspedisi.getSelectedItem().toString() + " tidak tersedia", Toast.LENGTH_SHORT).show();
                spinner_ekspedisi.setSelection(orang + 1, true);
            } else {
                for (int i = 0; i < costs.length(); i++) {
                    JSONObject cost = costs.getJSONObject(i);
                    StringBuilder keterangan = new StringBuilder();
                    keterangan.append(cost.optString("service"));
                    JSONObject value = cost.getJSONArray("cost").getJSONObject(0);
                    keterangan.append(" (" + GueUtils.getAngkaHarga(value.optString("value")) + ",-)");
                    keterangan.append(" Estimasi " + value.optString("etd"));
                    // For code "jne", a service "REG" costing 10000 with etd "2-3" becomes "REG
                    // (Rp10.000,-) Estimasi 2-3" when allowed, stored as "jne REG" with 10000.
                    if (jsonObject.optString("code").equalsIgnoreCase("jne")) {
                        if (transkasiCheckout.checkJNEtipe(cost.optString("service"))) {
                            list_ongkir.add(keterangan.toString());
                            list_harga_ongkir.add(new ListOngkir(jsonObject.optString("code") + " " + cost.optString("service"), value.optInt("value")));
                        }
                    } else {
                        list_ongkir.add(keterangan.toString());
                        list_harga_ongkir.add(new ListOngkir(jsonObject.optString("code") + " " + cost.optString("service"), value.optInt("value")));
                    }

                }
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                        (this, android.R.layout.simple_spinner_item, list_ongkir);

                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item
                );
                spinner_ongkir.setAdapter(spinnerArrayAdapter);
                // Selecting a service stores its price and recomputes. With no services and a
                // courier order, the confirm button is hidden here directly.
                if (list_ongkir.size() > 0) {
                    spinner_ongkir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            transkasiCheckout.setListOngkir(list_harga_ongkir.get(i));
                            setPerhitunganPembayaran();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.EKSPEDISI) {
                    Toasty.warning(this, "Ongkos kirim tidak tersedia", Toast.LENGTH_SHORT).show();
                    konfirmasi_belanja.setVisibility(View.INVISIBLE);
                }
            }
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Returns whether checkout may continue without asking for an address. No address is
     * acceptable only for digital orders. An existing address is shown as street, city and
     * "recipient, phone". An exception counts as missing.
     */
    private Boolean setAlamatUser() {
        try {
            if (alamatUserClass == null) {
                if (transkasiCheckout.getTipeTransaksi() != TipeTransaksi.DIGITAL) {
                    return false;
                } else {
                    return true;
                }
            } else {
                linier_list_alamat.setVisibility(View.VISIBLE);
                no_alamat.setVisibility(View.GONE);
                alamat_lengkap.setText(alamatUserClass.getAlamat_lengkap());
                alamat_kota.setText(alamatUserClass.getAlamatKotaFull());
                kontak_detail.setText(alamatUserClass.getNama_penerima() + ", " + alamatUserClass.getNomor_telepon());
                return true;
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
            return false;
        }
    }

    /**
     * Stays null until addData receives an "ok" account list. The confirm handler checks it before
     * allowing bank transfer.
     */
    private ArrayList<ListRekening> listRekenings;

    /**
     * Binds every view field. It must run before getData, because addData and the handlers it
     * installs use these fields.
     */
    private void initializeView() {
        total_transaksi = findViewById(R.id.total_transaksi);
        konfirmasi_belanja = findViewById(R.id.konfirmasi_belanja);
        card_alamat = findViewById(R.id.card_alamat);
        no_alamat = findViewById(R.id.no_alamat);
        linier_list_alamat = findViewById(R.id.linier_list_alamat);
        alamat_lengkap = findViewById(R.id.alamat_lengkap);
        radio_ekspedisi = findViewById(R.id.radio_ekspedisi);
        saldo_tidak_cukup = findViewById(R.id.saldo_tidak_cukup);
        radio_saldo = findViewById(R.id.radio_saldo);
        radio_transfer = findViewById(R.id.radio_transfer);
        linier_saldo = findViewById(R.id.linier_saldo);
        radio_delivery = findViewById(R.id.radio_delivery);
        radio_cod = findViewById(R.id.radio_cod);
        switch_konfirmasi = findViewById(R.id.switch_konfirmasi);
        alamat_kota = findViewById(R.id.alamat_kota);
        kontak_detail = findViewById(R.id.kontak_detail);
        switch_dropship = findViewById(R.id.switch_dropship);
        nama_pengirim = findViewById(R.id.nama_pengirim);
        no_hp_dropship = findViewById(R.id.no_hp_dropship);
        tambah_alamat = findViewById(R.id.tambah_alamat);
        pilih_alamat_single = findViewById(R.id.pilih_alamat_single);
        linier_transfer = findViewById(R.id.linier_transfer);
        info_otomatis = findViewById(R.id.info_otomatis);
        card_ongkir = findViewById(R.id.card_ongkir);
        grup_delivery = findViewById(R.id.grup_delivery);
        linier_delivery = findViewById(R.id.linier_delivery);
        linier_ekspedisi = findViewById(R.id.linier_ekspedisi);
        button_pilih_delivery = findViewById(R.id.button_pilih_delivery);
        nama_delivery = findViewById(R.id.nama_delivery);
        total_ongkir_delivery = findViewById(R.id.total_ongkir_delivery);
        linier_ekspedisi = findViewById(R.id.linier_ekspedisi);
        spinner_ongkir = findViewById(R.id.spinner_ongkir);
        spinner_ekspedisi = findViewById(R.id.spinner_ekspedisi);
        judul_cart = findViewById(R.id.judul_cart);
        jumlah_saldo = findViewById(R.id.jumlah_saldo);
        grup_pembayaran = findViewById(R.id.grup_pembayaran);
        harga_barang = findViewById(R.id.harga_barang);
        harga_produk_total = findViewById(R.id.harga_produk_total);
        catatan_txt = findViewById(R.id.catatan_txt);
        cashback_txt = findViewById(R.id.cashback_txt);
        detail_jumlah = findViewById(R.id.detail_jumlah);
        total_berat = findViewById(R.id.total_berat);
        ongkir_keranjang = findViewById(R.id.ongkir_keranjang);
        gambar_cart = findViewById(R.id.gambar_cart);
        spinner_rekening = findViewById(R.id.spinner_varian);
        linier_kode_unik = findViewById(R.id.linier_kode_unik);
        linier_dropship = findViewById(R.id.linier_dropship);
        switch_promo = findViewById(R.id.switch_promo);
        txt_voucher = findViewById(R.id.txt_voucher);
        linier_selsai_delivery = findViewById(R.id.linier_selsai_delivery);
        tipe_cod = findViewById(R.id.tipe_cod);
        biaya_tambahan = findViewById(R.id.biaya_tambahan);
        biaya_membership_single = findViewById(R.id.biaya_membership_single);
        margin_linier = findViewById(R.id.margin_linier);
        jumlah_keuntungan = findViewById(R.id.jumlah_keuntungan);
        jumlah_keuntungan_info = findViewById(R.id.jumlah_keuntungan_info);
        txt_kode_trans = findViewById(R.id.txt_kode_trans);
        catatan_tambahan_txt = findViewById(R.id.catatan_tambahan_txt);
        catatan_inqpasca = findViewById(R.id.catatan_inqpasca);
        img_override = findViewById(R.id.img_override_single);
        btn_topup_single = findViewById(R.id.btn_topup_single);
        linier_berat = findViewById(R.id.linier_berat);
        poin_single_txt = findViewById(R.id.poin_single_txt);

        progress_pasca = findViewById(R.id.progress_pasca);

        txt_total_belanja = findViewById(R.id.txt_total_belanja);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_transkasi_single);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CustomBackground.setDecorBackground(this);
        initializeView();

        // A bulk order uses the number of items in list_bulk as its quantity, with empty notes. A
        // single order takes quantity, notes and the optional variant from the intent.
        if (getIntent().hasExtra("list_bulk")) {
            transkasiCheckout = new TranskasiCheckout(getIntent().getStringArrayListExtra("list_bulk").size(),
                    getIntent().getStringExtra("id_barang"),
                    "",
                    "");
            transkasiCheckout.setList_bulk(getIntent().getStringArrayListExtra("list_bulk"));
        } else {
            transkasiCheckout = new TranskasiCheckout(Integer.parseInt(getIntent().getStringExtra("jumlah_item")),
                    getIntent().getStringExtra("id_barang"),
                    getIntent().getStringExtra("catatan"),
                    getIntent().getStringExtra("catatan_tambahan"));
            if (getIntent().getStringExtra("varian") != null) {
                transkasiCheckout.setId_varian(getIntent().getStringExtra("varian"));
            }
        }

        // When the store is marked closed, the screen finishes and a centred notice is shown, and
        // no data is requested.
        if (GueUtils.getLibur(this)) {
            finish();
            Toast toast = Toast.makeText(this, "Maaf, toko " + getString(R.string.toko_name) + " saat ini sedang tutup.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            GueUtils.showSimpleProgressDialog(KonfirmasiTranskasiSingle.this, "", "Silahkan tunggu", false);
            getData();
        }


    }

    /**
     * A rooted device is logged out each time the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (GueUtils.isRootedDevice(this)) {
            Toasty.error(this, "Aplikasi tidak bisa berjalan pada Android root", Toast.LENGTH_SHORT).show();
            GueUtils.logout(this);
        }
    }

    /**
     * Cancelling the postpaid timer stops its ticks from sending bill inquiries or touching views
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (count != null) {
            count.cancel();
            count = null;
        }
        super.onDestroy();
    }

    /**
     * 400 reloads checkout after an address change. 401 carries the map result. A result other
     * than OK or cancelled shows a warning and hides the confirm button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Boolean error = false;
        String pesan_error = "noerror";
        if (requestCode == 400) {
            if (resultCode == RESULT_OK) {
                getData();
            }
        } else if (requestCode == 401) {
            if (resultCode == RESULT_OK) {
                transkasiCheckout.getDeliveryClass().setLat_member(data.getDoubleExtra("lat_member", 0.0));
                transkasiCheckout.getDeliveryClass().setLng_member(data.getDoubleExtra("lng_member", 0.0));
                transkasiCheckout.getDeliveryClass().setNama_lokasi(data.getStringExtra("nama"));
                transkasiCheckout.getDeliveryClass().setNo_hp_delivery(data.getStringExtra("no_hp_delivery"));
                transkasiCheckout.getDeliveryClass().setNama_penerima(data.getStringExtra("nama_penerima"));
                // The delivery class falls back to 1000 when no price was returned, while the
                // ListOngkir copies below fall back to 0. recheckDelivery later overwrites
                // ListOngkir from the class value on the next recompute.
                transkasiCheckout.getDeliveryClass().setTotal_ongkir(data.getIntExtra("total_harga", 1000));

                linier_selsai_delivery.setVisibility(View.VISIBLE);
                total_ongkir_delivery.setText("Biaya Delivery : " + GueUtils.getAngkaHarga(String.valueOf(transkasiCheckout.getDeliveryClass().getTotal_ongkir())));
                nama_delivery.setText(transkasiCheckout.getDeliveryClass().getNama_lokasi());
                if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY) {
                    transkasiCheckout.setListOngkir(new ListOngkir("DELIVERY", data.getIntExtra("total_harga", 0)));
                } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY_COD) {
                    transkasiCheckout.setListOngkir(new ListOngkir("DELIVERY COD", data.getIntExtra("total_harga", 0)));
                } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.EKSPEDISI) {
                    transkasiCheckout.setListOngkir(new ListOngkir("DELIVERY", data.getIntExtra("total_harga", 0)));
                }
                setPerhitunganPembayaran();
            } else if (resultCode == RESULT_CANCELED) {

            } else {
                error = true;
                pesan_error = "Maaf, silahkan coba kembali";
            }

            if (error) {
                Toasty.warning(this, pesan_error, Toast.LENGTH_SHORT).show();
                konfirmasi_belanja.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Routes each reply by the code its request was started with; each code is listed with its
     * request method.
     */
    @Override
    public void onTaskCompleted(String response, int type) {
        if (type == 1) {
            addData(response);
        } else if (type == 2) {
            setEkspedisi(response);
        } else if (type == 3) {
            setResultEkspedisi(response);
        } else if (type == 4) {
            // Code 4 is the saved order. On "ok", the payment-details screen is chosen:
            // cash-on-delivery types go to the COD page, balance to the balance page, and transfer
            // to OverrideTransaksi or the bank page. "error_process" and "wrong_value" close the
            // screen. Any other status leaves it open with the button already locked.
            try {
                JSONObject object = new JSONObject(response);
                if (object.optString("status").equals("ok")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nomor_pembayaran", object.optString("nomor_pembayaran"));
                    bundle.putString("dari", "konfirmasi");
                    bundle.putString("tanggal_transaksi", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    bundle.putString("catatan", catatan_txt.getText().toString());
                    bundle.putString("total_bayar", transkasiCheckout.totalBelanjaString());

                    Intent intent;
                    if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.COD_MANUAL ||
                            transkasiCheckout.getTipeTransaksi() == TipeTransaksi.COD_JNT ||
                            transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY_COD) {
                        bundle.putString("tipe_halaman", "data_html_cod");
                        bundle.putString("metode", "Cash On Delivery (COD)");
                        intent = GueUtils.getIntentNewTransaksi(this, "cod", bundle);
                    } else {
                        if (radio_saldo.isChecked()) {
                            bundle.putString("tipe_halaman", "data_html_saldo");
                            bundle.putString("metode", GueUtils.getNamaSaldo(this));
                            intent = GueUtils.getIntentNewTransaksi(this, "saldo", bundle);
                        } else {
                            // The override screen is used only for totals above 1000. A total of
                            // exactly 1000 still goes to the normal bank page.
                            if (isOverrideTransaksi && transkasiCheckout.totalBelanja() > 1000) {
                                intent = new Intent(this, OverrideTransaksi.class);
                            } else {
                                bundle.putString("tipe_halaman", "data_html_rek");
                                bundle.putString("metode", listRekenings.get(spinner_rekening.getSelectedItemPosition()).getNama_rekening());
                                intent = GueUtils.getIntentNewTransaksi(this, "rekening", bundle);
                            }
                        }
                    }


                    // Manual COD is marked "manual", and every other order "auto", including
                    // non-COD ones.
                    if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.COD_MANUAL) {
                        intent.putExtra("tipe_cod", "manual");
                    } else {
                        intent.putExtra("tipe_cod", "auto");
                    }

                    intent.putExtra("nomor_pembayaran", object.optString("nomor_pembayaran"));
                    intent.putExtra("dari", "konfirmasi");
                    startActivity(intent);
                    finish();
                } else if (object.optString("status").equals("error_process")) {
                    Toasty.error(this, "Terdapat kendala dalam memproses pesanan anda, silahkan kontak admin untuk pengecekan lebih lanjut.", Toast.LENGTH_LONG).show();
                    finish();
                } else if (object.optString("status").equals("wrong_value")) {
                    Toasty.warning(this, "Total pesanan anda mengalami perubahan, silahkan lakukan pemesanan ulang", Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (JSONException e) {
                GueUtils.logTryError(this, e);
            }
        } else if (type == 5) {
            checkVoucherResult(response);
        } else if (type == 6) {
            setCODJNTOngkir(response);
        } else if (type == 7) {
            setDataPasca(response);
        } else if (type == 8) {
            // Code 8 is the balance refresh from the top-up button. The new balance replaces the
            // stored one and the total is recomputed.
            try {
                JSONObject data = new JSONObject(response);
                if (data.has("saldo")) {
                    transkasiCheckout.setJumlah_saldo(data.optInt("saldo"));
                    setPerhitunganPembayaran();
                }
            } catch (Exception e) {
                GueUtils.logTryError(this, e);
            }
        } else if (type == 9) {
            try {
                JSONObject pln = new JSONObject(response);
                if (pln.optString("status").equals("ok") && pln.getJSONObject("data").has("data")) {
                    JSONObject inquiry = pln.getJSONObject("data").getJSONObject("data");
                    if (GueUtils.getJsonPlnInquiry(inquiry) != null) {
                        catatan_inqpasca.setVisibility(View.VISIBLE);
                        catatan_inqpasca.setText(GueUtils.getStringPlnInquiry(inquiry));
                        transkasiCheckout.setCatatan_tambahan(GueUtils.getJsonPlnInquiry(inquiry));
                    }
                }
            } catch (Exception e) {
            }
        } else if (type == 10) {
            // Code 10 is a created bulk order. Only an "ok" reply carrying a uuid opens the bulk
            // screen.
            try {
                JSONObject response_data = new JSONObject(response);
                if (response_data.optString("status").equals("ok") && response_data.has("uuid")) {
                    Intent intent = new Intent(this, BulkTransaksiActivity.class);
                    intent.putExtra("uuid", response_data.optString("uuid"));
                    intent.putExtra("new", "new");
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles a bill reply (code 7). While unsettled, a reply that needs waiting starts the
     * 40-second poll once; otherwise the poll stops and the failure text shows. Once settled with
     * a price, the poll stops, payment is limited, the bill price replaces the product price and
     * the membership figures are updated.
     */
    private void setDataPasca(String response) {
        try {
            JSONObject result = new JSONObject(response);
            pascaBayar.setData_pasca(result);
            catatan_inqpasca.setVisibility(View.VISIBLE);
            if (!pascaBayar.getStatusPascaBayar()) {
                if (pascaBayar.needWait()) {
                    if (count == null) {
                        catatan_inqpasca.setText("Sedang menunggu respon, silahkan tunggu...");
                        progress_pasca.setVisibility(View.VISIBLE);
                        catatan_inqpasca.setTypeface(null, Typeface.BOLD);
                        startCountPasca();
                    }
                } else {
                    if (count != null) {
                        progress_pasca.setVisibility(View.GONE);
                        count.cancel();
                        count = null;
                    }
                    catatan_inqpasca.setText(pascaBayar.getPesanGagal());
                }
            } else {
                if (pascaBayar.getSellingPrice() != null) {
                    if (count != null) {
                        progress_pasca.setVisibility(View.GONE);
                        count.cancel();
                        count = null;
                    }
                    catatan_inqpasca.setTypeface(null, Typeface.NORMAL);
                    // A settled bill disables COD. It disables transfer unless both override
                    // transactions and override_pascabayar are on.
                    if (!isOverrideTransaksi || !override_pascabayar) {
                        X_transfer = false;
                    }
                    X_cod = false;
                    catatan_inqpasca.setText(pascaBayar.getDetailTagihan());
                    transkasiCheckout.getProdukCheckout().setHarga_produk(pascaBayar.getSellingPrice());
                    harga_barang.setText(transkasiCheckout.getProdukCheckout().getHarga_produkString());
                    harga_produk_total.setText("Sub total : " + transkasiCheckout.getTotalHarga_produkString());
                    transkasiCheckout.updateMembershipPasca();
                    if (pascaBayar.getCatatanFromPasca() != null) {
                        transkasiCheckout.setCatatan_tambahan(pascaBayar.getCatatanFromPasca());
                    }
                }
            }
            setPerhitunganPembayaran();
        } catch (Exception e) {
            GueUtils.logTryError(KonfirmasiTranskasiSingle.this, e);
        }
    }

    /**
     * Holds the bill polling timer. It is null when no poll is running, which lets setDataPasca
     * avoid starting a second one.
     */
    CountDownTimer count = null;

    /**
     * Polls for the bill for up to 40 seconds, ticking every second. When it ends, a timeout
     * message is left, and nothing stops the wait except setDataPasca or onDestroy.
     */
    private void startCountPasca() {
        count = new CountDownTimer(40000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // timeleaf counts the seconds left. The modulo test matches at 36, 31, 26, 21, 16,
                // 11, 6 and 1 seconds, giving eight inquiries without a progress dialog.
                int timeleaf = (int) (millisUntilFinished / 1000);
                // Re-query the bill every 5 seconds while waiting
                if (timeleaf % 5 == 1) {
                    inqueryPasca(false);
                }
                catatan_inqpasca.setText("Mendapatkan informasi tagihan, silahkan tunggu... " +
                        String.valueOf(timeleaf) + "s");
                // The bar shows the share of time left. For example, 20 seconds left gives (20 /
                // 40) * 100 = 50.
                progress_pasca.setProgress((int) (((double) timeleaf / 40) * 100));
            }

            @Override
            public void onFinish() {
                catatan_inqpasca.setTypeface(null, Typeface.NORMAL);
                catatan_inqpasca.setText("Waktu tunggu habis, tutup halaman ini lalu coba kembali.");
            }
        }.start();
    }

    /**
     * Reads the cash-on-delivery cost reply (code 6) from the first result's services. For JNT,
     * the first service is used. For SICEPAT, the loop keeps the last service named "SIUNT". No
     * matching service shows an error and keeps the previous cost. An empty list stores cost 0,
     * which setPerhitunganPembayaran treats as an error.
     */
    private void setCODJNTOngkir(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status").equals("ok")) {
                jsonObject = jsonObject.getJSONObject("data").getJSONObject("rajaongkir");
                JSONArray costs = jsonObject.getJSONArray("results").getJSONObject(0)
                        .getJSONArray("costs");
                if (costs.length() > 0) {
                    JSONObject costnya = null;
                    if (nama_cod == "JNT") {
                        costnya = costs.getJSONObject(0);
                    } else if (nama_cod == "SICEPAT") {
                        for (int i = 0; i < costs.length(); i++) {
                            if (costs.getJSONObject(i).optString("service").equals("SIUNT")) {
                                costnya = costs.getJSONObject(i);
                            }
                        }
                    }

                    if (costnya == null) {
                        Toasty.error(KonfirmasiTranskasiSingle.this, "Ongkir tidak ditemukan", Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject value = costnya.getJSONArray("cost").getJSONObject(0);
                        // The cost is stored under the label "COD JNT" whichever courier was
                        // priced. The note shows the actual courier name and price.
                        transkasiCheckout.setListOngkir(new ListOngkir(
                                "COD JNT",
                                value.optInt("value")
                        ));
                        transkasiCheckout.setTipeTransaksi(TipeTransaksi.COD_JNT);
                        tipe_cod.setText("Ekspedisi menggunakan " + nama_cod + " dengan ongkos kirim " +
                                GueUtils.getAngkaHarga(value.optString("value")) + ",-");
                        tipe_cod.setVisibility(View.VISIBLE);
                    }
                    setPerhitunganPembayaran();
                } else {
                    transkasiCheckout.setTipeTransaksi(TipeTransaksi.COD_JNT);
                    transkasiCheckout.setListOngkir(new ListOngkir(
                            "COD JNT", 0
                    ));
                    tipe_cod.setText("Ekspedisi dengan "+nama_cod+" tidak ditemukan, silahkan coba dengan metode pembayaran lainnya.");
                    tipe_cod.setVisibility(View.VISIBLE);
                    setPerhitunganPembayaran();
                }
            }
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Handles the voucher check (code 5). An "ok" reply with a non-empty code goes on to the
     * minimum-spend check, while "ok" with an empty code does nothing. Any other status shows the
     * not-found line inside the open voucher dialog.
     */
    private void checkVoucherResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status").equals("ok")) {
                jsonObject = jsonObject.getJSONObject("data");
                if (!jsonObject.optString("kode_voucher").equals("")) {
                    checkMinimalBelanja(jsonObject);
                }
            } else {
                TextView no_voucher = (TextView) viewVoucher.findViewById(R.id.no_voucher);
                no_voucher.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * The minimum spend is compared with the product subtotal only, without shipping. A percent
     * voucher is computed from totalBelanjaRaw: 200000 at 10 gives 20000, using integer division.
     * A flat voucher uses its amount. Free shipping takes the current shipping or delivery cost.
     * Any exception removes the voucher and unchecks the switch with the guard set.
     */
    private void checkMinimalBelanja(JSONObject jsonObject) {
        int total_belanja = transkasiCheckout.getTotalHarga_produk();
        if (total_belanja >= jsonObject.optInt("minimal_belanja")) {
            VoucherCheckout voucherCheckout = null;
            try {
                JSONArray data_batasan = null;
                if (jsonObject.has("data_batasan") && !jsonObject.optString("data_batasan").equals("null") &&
                        !jsonObject.optString("data_batasan").equals("")) {
                    data_batasan = new JSONArray(jsonObject.optString("data_batasan"));
                }
                switch (jsonObject.optString("tipe")) {
                    case "diskon":
                        voucherCheckout = new VoucherCheckout(jsonObject.optString("id_voucher"),
                                (transkasiCheckout.totalBelanjaRaw() * jsonObject.optInt("jumlah_potongan")) / 100,
                                VoucherCheckout.TIPE_VOUCHER.DISKON,
                                jsonObject.optInt("jumlah_potongan"),
                                data_batasan
                        );
                        break;
                    case "potongan":
                        voucherCheckout = new VoucherCheckout(jsonObject.optString("id_voucher"),
                                jsonObject.optInt("jumlah_potongan"),
                                VoucherCheckout.TIPE_VOUCHER.POTONGAN,
                                data_batasan
                        );
                        break;
                    case "gratis_ongkir":
                        // With delivery chosen, free shipping uses the delivery price. A missing
                        // delivery setup shows a notice, and its button unchecks the switch with
                        // the guard set, so no voucher is applied.
                        if (radio_delivery.isChecked() && transkasiCheckout.getDeliveryClass() != null) {
                            voucherCheckout = new VoucherCheckout(jsonObject.optString("id_voucher"),
                                    transkasiCheckout.getDeliveryClass().getTotal_ongkir(),
                                    VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM,
                                    data_batasan
                            );
                        } else if (radio_delivery.isChecked() && transkasiCheckout.getDeliveryClass() == null) {
                            new AlertDialog.Builder(this)
                                    .setMessage("Silahkan tentukan lokasi pengiriman terlebih dulu untuk bisa menggunakan voucher ini.")
                                    .setPositiveButton("OKE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            cancel_promo = true;
                                            switch_promo.setChecked(false);
                                            txt_voucher.setVisibility(View.GONE);
                                        }
                                    }).setCancelable(false).show();
                        } else {
                            // For other shipping, the voucher equals the shipping cost already
                            // stored. Without one, a notice asks the user to choose shipping
                            // first.
                            if (transkasiCheckout.getListOngkir() != null) {
                                voucherCheckout = new VoucherCheckout(jsonObject.optString("id_voucher"),
                                        transkasiCheckout.getListOngkir().getHarga_ongkir(),
                                        VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM,
                                        data_batasan
                                );
                            } else {
                                new AlertDialog.Builder(this)
                                        .setMessage("Ongkos kirim gagal ditemukan, silahkan pilih ongkos kirim terlebih dulu")
                                        .setPositiveButton("OKE", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                cancel_promo = true;
                                                switch_promo.setChecked(false);
                                                txt_voucher.setVisibility(View.GONE);
                                            }
                                        }).setCancelable(false).show();
                            }

                        }
                        break;
                }
            } catch (Exception e) {
                cancel_promo = true;
                switch_promo.setChecked(false);
                txt_voucher.setVisibility(View.GONE);
                dialogVoucher.dismiss();
                transkasiCheckout.setVoucherCheckout(null);
                Toasty.warning(KonfirmasiTranskasiSingle.this, "Maaf, Voucher tidak dapat digunakan.", Toast.LENGTH_SHORT).show();
                GueUtils.logTryError(this, e);
            }
            // The maximum discount cap is set before the voucher is stored, so the amount shown
            // and used already respects it. The dialog closes and the total is recomputed.
            if (voucherCheckout != null) {
                voucherCheckout.setMaksimal_voucher(jsonObject.optInt("maksimal_potongan"));
                txt_voucher.setVisibility(View.VISIBLE);
                transkasiCheckout.setVoucherCheckout(voucherCheckout);
                txt_voucher.setText("Voucher berhasil diterapkan.\nAnda mendapatkan potongan\nsebesar " +
                        GueUtils.getAngkaHarga(String.valueOf(transkasiCheckout.getJumlahPotongan())));
                if (dialogVoucher != null) {
                    dialogVoucher.dismiss();
                }
                setPerhitunganPembayaran();
            }
        } else {
            Toasty.warning(this, "Minimal belanja harus senilai " +
                    GueUtils.getAngkaHarga(jsonObject.optString("minimal_belanja")) +
                    " untuk menggunakan voucher ini", Toast.LENGTH_SHORT, true).show();
            cancel_promo = true;
            switch_promo.setChecked(false);
            if (dialogVoucher != null) {
                dialogVoucher.dismiss();
            }
        }
    }

    /**
     * Runs on every recompute so the voucher follows changes. A free-shipping voucher is rebuilt
     * from the current courier or delivery cost; delivery without a location unchecks the switch,
     * which clears the voucher through its listener. A percent voucher is rebuilt from the product
     * subtotal. Then the voucher's restrictions are checked against this product.
     */
    private void recheckVoucher() {
        // Only vouchers with an amount of 0 or more are rebuilt.
        if (transkasiCheckout.getVoucherCheckout() != null && transkasiCheckout.getVoucherCheckout().getJumlah_potongan() > -1) {
            if (transkasiCheckout.getVoucherCheckout().getTipe_voucher() == VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM) {
                try {
                    if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.EKSPEDISI ||
                            transkasiCheckout.getTipeTransaksi() == TipeTransaksi.KOSTUM) {
                        VoucherCheckout voucherCheckout = new VoucherCheckout(transkasiCheckout.getVoucherCheckout().getId_voucher(),
                                transkasiCheckout.getListOngkir().getHarga_ongkir(),
                                VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM,
                                transkasiCheckout.getVoucherCheckout().getData_batasan());
                        voucherCheckout.setMaksimal_voucher(transkasiCheckout.getVoucherCheckout().getMaksimal_voucher());
                        transkasiCheckout.setVoucherCheckout(voucherCheckout);
                        txt_voucher.setText("Voucher berhasil diterapkan.\nAnda mendapatkan potongan\nsebesar " +
                                GueUtils.getAngkaHarga(String.valueOf(transkasiCheckout.getVoucherCheckout().getJumlah_potongan())));
                    } else if (transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY_COD ||
                            transkasiCheckout.getTipeTransaksi() == TipeTransaksi.DELIVERY) {
                        if (transkasiCheckout.getDeliveryClass().getNama_lokasi() != null) {
                            VoucherCheckout voucherCheckout = new VoucherCheckout(transkasiCheckout.getVoucherCheckout().getId_voucher(),
                                    transkasiCheckout.getDeliveryClass().getTotal_ongkir(),
                                    VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM,
                                    transkasiCheckout.getVoucherCheckout().getData_batasan());
                            voucherCheckout.setMaksimal_voucher(transkasiCheckout.getVoucherCheckout().getMaksimal_voucher());
                            transkasiCheckout.setVoucherCheckout(voucherCheckout);
                            txt_voucher.setText("Voucher berhasil diterapkan.\nAnda mendapatkan potongan\nsebesar " +
                                    GueUtils.getAngkaHarga(String.valueOf(transkasiCheckout.getVoucherCheckout().getJumlah_potongan())));
                        } else {
                            switch_promo.setChecked(false);
                        }
                    }
                } catch (Exception e) {
                    switch_promo.setChecked(false);
                    Toasty.warning(this, "Gagal mendapatkan informasi voucher, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    GueUtils.logTryError(this, e);
                }
            } else if (transkasiCheckout.getVoucherCheckout().getTipe_voucher() == VoucherCheckout.TIPE_VOUCHER.DISKON) {
                // Here the percentage uses the product subtotal. For example, a subtotal of 150000
                // at 10 percent gives 15000 before the maximum cap.
                int dis = (transkasiCheckout.getTotalHarga_produk() * transkasiCheckout.getVoucherCheckout().getJumlah_persen()) / 100;
                VoucherCheckout voucherCheckout = new VoucherCheckout(transkasiCheckout.getVoucherCheckout().getId_voucher(),
                        dis,
                        VoucherCheckout.TIPE_VOUCHER.DISKON,
                        transkasiCheckout.getVoucherCheckout().getJumlah_persen(),
                        transkasiCheckout.getVoucherCheckout().getData_batasan());
                voucherCheckout.setMaksimal_voucher(transkasiCheckout.getVoucherCheckout().getMaksimal_voucher());
                transkasiCheckout.setVoucherCheckout(voucherCheckout);
                txt_voucher.setText("Voucher berhasil diterapkan.\nAnda mendapatkan potongan\nsebesar " +
                        GueUtils.getAngkaHarga(String.valueOf(transkasiCheckout.getVoucherCheckout().getJumlah_potongan())));
            }

            // A non-empty restriction list allows the voucher when any entry matches. Type "0"
            // matches the product id, "1" the category, "2" the origin and "3" the membership id.
            // With no match, the voucher is removed and the switch unchecked with the guard set. A
            // null or empty list means no restriction.
            try {
                if (transkasiCheckout.getVoucherCheckout().getData_batasan() != null) {
                    if (transkasiCheckout.getVoucherCheckout().getData_batasan().length() > 0) {
                        try {
                            Boolean oke_bisa_digunakan = false;
                            for (int i = 0; i < transkasiCheckout.getVoucherCheckout().getData_batasan().length(); i++) {
                                JSONObject batasan = transkasiCheckout.getVoucherCheckout().getData_batasan().getJSONObject(i);
                                if (batasan.optString("tipe").equals("0")) {
                                    if (batasan.optString("id").equals(transkasiCheckout.getId_barang())) {
                                        oke_bisa_digunakan = true;
                                    }
                                } else if (batasan.optString("tipe").equals("1")) {
                                    if (batasan.optString("id").equals(transkasiCheckout.getProdukCheckout().getId_kategori())) {
                                        oke_bisa_digunakan = true;
                                    }
                                } else if (batasan.optString("tipe").equals("2")) {
                                    if (batasan.optString("id").equals(transkasiCheckout.getProdukCheckout().getId_origin())) {
                                        oke_bisa_digunakan = true;
                                    }
                                } else if (batasan.optString("tipe").equals("3")) {
                                    if (transkasiCheckout.getMembershipClass() != null && batasan.optString("id").equals(transkasiCheckout.getMembershipClass().getId_ship())) {
                                        oke_bisa_digunakan = true;
                                    }
                                }
                            }

                            if (!oke_bisa_digunakan) {
                                Toasty.warning(this, "Voucher ini tidak bisa digunakan pada produk ini", Toast.LENGTH_LONG).show();
                                cancel_promo = true;
                                switch_promo.setChecked(false);
                                txt_voucher.setVisibility(View.GONE);
                                transkasiCheckout.setVoucherCheckout(null);
                            }
                        } catch (Exception e) {
                            GueUtils.logTryError(this, e);
                        }
                    }
                }
            } catch (Exception e) {
                GueUtils.logTryError(this, e);
            }
        }
    }

    /**
     * Returns true only when dropship is on and both sender fields are filled. An empty field gets
     * an error and focus. The confirm handler uses the switch state to tell "off" from
     * "incomplete".
     */
    private Boolean checkDataDropship() {
        if (switch_dropship.isChecked()) {
            if (TextUtils.isEmpty(nama_pengirim.getText().toString())) {
                nama_pengirim.setError("Masukkan nama pengirim");
                nama_pengirim.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(no_hp_dropship.getText().toString())) {
                no_hp_dropship.setError("Masukkan nomor telepon pengirim");
                no_hp_dropship.requestFocus();
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Sends the sender's name and number as a JSON string under nama_pengirim and nomor_pengirim.
     * It returns an empty string if building the JSON throws.
     */
    private String getDataDropshop() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nama_pengirim", nama_pengirim.getText().toString());
            jsonObject.put("nomor_pengirim", no_hp_dropship.getText().toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
        return "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An invalid PIN is ignored. A valid one clears butuh_pin before re-clicking, so the confirm
     * handler goes straight to sending instead of opening the dialog again.
     */
    @Override
    public void isPinValid(boolean is_valid) {
        if (!is_valid) {
            return;
        }
        butuh_pin = false;
        konfirmasi_belanja.performClick();
    }

    /**
     * A PIN timeout does nothing, so the order stays unsent until the user taps confirm again.
     */
    @Override
    public void onTimeOut() {

    }
}
