/*
 * Drives the checkout confirmation screen for a shopping cart. It fetches checkout details from
 * the server, groups the products into carts by origin, and shows the shipping address. It then
 * lets the user pick shipping (expedition, local delivery or COD), a payment method (balance, bank
 * transfer or COD), a voucher, and dropship or reseller options. Every selection change runs
 * through setPerhitunganPembayaran, which recomputes totals and shows or hides the confirm button.
 * The confirm button then submits the order and routes to a result screen chosen by cart type and
 * payment radio. Server replies return through onTaskCompleted keyed by request code.
 * multiTranskasiCheckout holds the token, balance, delivery and voucher, and the adapter created
 * in addData holds carts and totals, so nearly every method needs the first detail response to
 * have arrived.
 */
package co.belvivik.KONFIRMASI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AKUN.AlamatSaya;
import co.belvivik.AKUN.OVERRIDE.OverrideTransaksi;
import co.belvivik.AKUN.TambahAlamat;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.BrandUtls;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DeliveryMapActivity;
import co.belvivik.DialogPIN;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.KONFIRMASI.OBJEK.ListOngkir;
import co.belvivik.KONFIRMASI.OBJEK.VarianCheckout;
import co.belvivik.KONFIRMASI.OBJEK.VoucherCheckout;
import co.belvivik.KONFIRMASI.OBJEK_MULTI.MultiKeranjangCheckout;
import co.belvivik.KONFIRMASI.OBJEK_MULTI.MultiProdukCheckout;
import co.belvivik.KONFIRMASI.OBJEK_MULTI.MultiTranskasiCheckout;
import co.belvivik.KONFIRMASI.OBJEK_MULTI.Recycler_Transkasi_1;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KonfirmasiTransaksi extends AppCompatActivity implements AsyncTaskCompleteListener, OnPinChecked {

    private TextView total_transaksi;
    private Button konfirmasi_belanja;
    private CardView card_alamat;
    private Dialog dialogVoucher;
    private RecyclerView rv_list_transaksi;
    private LinearLayout linier_dropship,linier_transfer, linier_ekspedisi, linier_saldo, linier_list_alamat, linier_delivery_card, linier_selsai_delivery,linier_kode_unik,margin_linier;
    private TextView no_alamat, alamat_lengkap, alamat_kota, kontak_detail, jumlah_saldo,total_berat,tipe_cod,txt_voucher,total_ongkir_delivery,nama_delivery,jumlah_keuntungan_info, txt_kode_trans;
    private CardView card_ongkir;
    private Switch switch_dropship, switch_konfirmasi,switch_promo;
    private EditText nama_pengirim, no_hp_dropship;
    private Button tambah_alamat,button_pilih_delivery, pilih_alamat_single, info_otomatis,btn_topup_multi;
    /**
     * True when the detail response yields exactly one cart. The single-cart branches in
     * setPerhitunganPembayaran and setPengaturanAplikasi only run in that case and always act on
     * cart index 0.
     */
    Boolean single = false;
    private RadioGroup grup_delivery, grup_pembayaran;
    private RadioButton radio_delivery, radio_ekspedisi, radio_saldo, radio_transfer, radio_cod;
    private Spinner spinner_rekening;
    private TextView saldo_tidak_cukup;
    /**
     * Created in addData only after a valid address is found. Most methods dereference it without
     * a null check, so they must not run before the detail response has been applied.
     */
    Recycler_Transkasi_1 adapter;
    /**
     * One dialog instance is created in onCreate and reused for the membership shipping warning.
     * Its isShowing check keeps repeated recalculations from stacking the same message.
     */
    AlertDialog alert;

    /**
     * The X_ flags say whether balance, transfer and COD payment are allowed. They start true and
     * are narrowed by the advanced settings in setPengaturanAplikasi. cancel_promo is a one-shot
     * marker: when set before the promo switch is unchecked in code, the switch listener only
     * consumes the flag instead of removing the voucher.
     */
    private Boolean X_saldo = true, X_transfer = true, X_cod = true,cancel_promo = false;
    /**
     * Enabled by the "unik_trans" setting. It controls the visibility of txt_kode_trans while
     * transfer is selected and adds the kode_unik_trans parameter on submit when auto-confirmation
     * is off.
     */
    private Boolean kode_unik_trans = false;

    /**
     * Set when the detail response carries an "override" object with status ok. It swaps the bank
     * panel for an image and, for totals above 1000, routes the paid order to OverrideTransaksi
     * instead of the bank-transfer page.
     */
    boolean isOverrideTransaksi = false;

    /**
     * Filled only when the "rekening" block has status ok. Spinner positions index straight into
     * it both at submit time and when building the result screen.
     */
    private ArrayList<ListRekening> listRekenings;

    /**
     * Rebuilt on each detail response from its token_trans. Every later request, the voucher
     * state, the saved balance and the delivery choice hang off this one object.
     */
    private MultiTranskasiCheckout multiTranskasiCheckout;
    /**
     * Stays null unless membership data exists and at least one cart was built, so every use
     * checks for null first.
     */
    private MembershipClass ResellerMembership;
    private EditTextCurrency jumlah_keuntungan;
    /**
     * butuh_pin comes from the detail response and makes checkAllReq ask for a PIN before
     * submitting. show_topup_button comes from the advanced settings and decides whether an
     * insufficient balance also offers a top-up button.
     */
    private Boolean butuh_pin  =false,show_topup_button = false;
    /**
     * Holds the view of the most recently opened voucher dialog. checkVoucherResult looks up its
     * "no_voucher" label, so a voucher reply must arrive after a dialog was opened.
     */
    private View viewVoucher;
    /**
     * Courier used for COD cost lookups. Only "JNT" and "SICEPAT" pick a cost in setCODJNTOngkir,
     * and "SICEPAT" also adds cod_using_sicepat to the order parameters.
     */
    private String nama_cod = "JNT";

    ImageView img_override_multi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_transaksi);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the shop is flagged closed, the activity finishes before any view is bound. The
        // early return matters because nothing below is initialised, and the toast still appears
        // because it only needs the context.
        if (GueUtils.getLibur(this)) {
            finish();
            Toast toast = Toast.makeText(this, "Maaf, toko " + getString(R.string.toko_name) + " saat ini sedang tutup.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // Built before any data arrives so setPerhitunganPembayaran can always reuse the same
        // alert instead of creating one per call.
        alert = new AlertDialog.Builder(this).create();
        initializeView();
        GueUtils.showSimpleProgressDialog(this);
        getData();
    }
    /**
     * Requests the checkout detail, whose reply is handled as code 1 in onTaskCompleted. It runs
     * again after an address change (request 400) and after a successful cart deletion, which
     * rebuilds the whole checkout state from scratch.
     */
    private void getData(){
        HashMap<String,String> param  = new HashMap<>();
        param.put("url",getString(R.string.endpoint) + "transaksi/multi/DetailKonfirmasiMulti.php");
        param.put("id_user", GueUtils.id_user(this));
        // The "saldo" parameter is sent only when the balance feature is enabled, so the reply's
        // balance field may be absent and then reads as 0 in addData.
        if (GueUtils.getStatusSaldo(this)){
            param.put("saldo","true");
        }
        HttpRequesterNew httpRequesterNew = new HttpRequesterNew(this,param,1,this);
    }

    public RadioGroup getGrup_pembayaran() {
        return grup_pembayaran;
    }

    /**
     * Dispatches server replies by the code given when each request was created: 1 checkout
     * detail, 2 cart deletion, 3 COD shipping cost, 4 voucher lookup, 5 order save, 6 refreshed
     * balance. Unknown codes are ignored.
     */
    @Override
    public void onTaskCompleted(String response, int code) {
        if (code == 1){
            addData(response);
        }else if (code ==2 ){
            // Reloads the checkout only when the deletion reply passes the status check. A failed
            // deletion leaves the current screen as it was.
            if (GueUtils.cekStatusRespon(response)){
                getData();
            }
        }else if (code ==3 ){
            setCODJNTOngkir(response);
        }else if (code ==4){
            checkVoucherResult(response);
        }else if (code ==5){
            // Handles the reply to the order submitted from the confirm button. Every branch
            // finishes the activity, so a submitted checkout is never reused, whether it succeeded
            // or failed.
            try {
                JSONObject o = new JSONObject(response);
                switch (o.optString("status")){
                    case "ok" :
                        Bundle bundle = new Bundle();
                        bundle.putString("nomor_pembayaran",o.optString("nomor_pembayaran"));
                        bundle.putString("dari","konfirmasi");
                        // The transaction date is taken from the device clock when the reply
                        // arrives, not from the server.
                        bundle.putString("tanggal_transaksi", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        bundle.putString("catatan","Lihat detail transaksi");
                        // The amount shown on the result screen is the adapter total at reply
                        // time, formatted for display.
                        bundle.putString("total_bayar", GueUtils.getAngkaHarga(adapter.getTotalBelanja()));

                        Intent i = null;
                        // The result page is chosen from the first cart only. COD, JNT-COD and
                        // delivery-COD carts go to the COD page whatever radio is checked.
                        // Otherwise the balance radio wins, then override or bank transfer.
                        MultiKeranjangCheckout multiKeranjangCheckout = adapter.getMultiKeranjang().get(0);
                        if (multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.COD_MANUAL || multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.COD_JNT || multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.DELIVERY_COD){
                            bundle.putString("tipe_halaman","data_html_saldo");
                            bundle.putString("metode","Cash On Delivery (COD)");
                            i = GueUtils.getIntentNewTransaksi(this,"cod",bundle);
                        }else{
                            if (radio_saldo.isChecked()){
                                bundle.putString("tipe_halaman","data_html_saldo");
                                bundle.putString("metode",GueUtils.getNamaSaldo(this));
                                i = GueUtils.getIntentNewTransaksi(this,"saldo",bundle);
                            }else{
                                // Override routing needs a total strictly above 1000. A total of
                                // exactly 1000 still goes to the bank-transfer page. The override
                                // intent carries only the extras added below, not the bundle.
                                if (isOverrideTransaksi && adapter.getTotalBelanja() > 1000){
                                    i = new Intent(this, OverrideTransaksi.class);
                                }else{
                                    bundle.putString("tipe_halaman","data_html_rek");
                                    // Reads the bank name at the current spinner position, so
                                    // listRekenings must have been filled by the detail response
                                    // for a transfer order.
                                    bundle.putString("metode",listRekenings.get(spinner_rekening.getSelectedItemPosition()).getNama_rekening());
                                    i = GueUtils.getIntentNewTransaksi(this,"rekening",bundle);

                                }
                            }
                        }
                        // tipe_cod is always attached. Every cart type other than COD_MANUAL,
                        // including non-COD types, is reported as "auto".
                        if (multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.COD_MANUAL){
                            i.putExtra("tipe_cod","manual");
                        }else{
                            i.putExtra("tipe_cod","auto");
                        }

                        i.putExtra("nomor_pembayaran",o.optString("nomor_pembayaran"));
                        i.putExtra("dari","konfirmasi");
                        startActivity(i);
                        // Closing here keeps Back from returning to a checkout that the server has
                        // already recorded.
                        finish();
                        break;
                    // A changed total, processing error, bad request or any unknown status closes
                    // the screen after a message, so the user has to start checkout again.
                    case "wrong_value":
                        Toasty.warning(this,"Total pesanan anda mengalami perubahan, silahkan lakukan pemesanan ulang",Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    case "error_process":
                        Toasty.error(this,"Terdapat kendala dalam memproses pesanan anda, silahkan kontak admin untuk pengecekan lebih lanjut.",Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    case "bad_request":
                        Toasty.error(this,"Pemesanan gagal dilakukan, silakan coba kembali",Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    default:
                        Toasty.error(this,"Pemesanan gagal dilakukan",Toast.LENGTH_LONG).show();
                        finish();
                        break;
                }
            } catch (JSONException e) {
                GueUtils.logTryError(this,e);
            }
        }else if (code == 6){
            // Reply to the "Refresh Saldo" tap. The stored balance is replaced only when the reply
            // has a "saldo" key, then everything is recomputed so the insufficient-balance state
            // and button update.
            try {
                JSONObject o = new JSONObject(response);
                if (o.has("saldo")){
                    multiTranskasiCheckout.setJumlahSaldo(o.optInt("saldo"));
                    setPerhitunganPembayaran();
                }
            } catch (Exception e) {
                GueUtils.logTryError(this,e);
            }
        }
    }

    /**
     * Turns the detail reply into checkout state. It validates the products and token, builds
     * product objects with variants, options and membership, and groups them into carts. It then
     * sets up the reseller profit field, the bank list, the address buttons, the adapter and the
     * override display. Any JSONException from a required key is logged and stops the method,
     * leaving the remaining setup undone.
     */
    private void addData(String res){
        try {
            ArrayList<MultiKeranjangCheckout> multiKeranjangCheckouts = new ArrayList<>();
            ArrayList<MultiProdukCheckout> multiProdukCheckouts = new ArrayList<>();

            JSONObject object = new JSONObject(res);
            JSONObject produk = object.getJSONObject("produk");
            // Without products or a non-empty token_trans nothing can be submitted, because every
            // later request sends that token. The screen therefore closes here after removing the
            // progress dialog.
            if (produk.optString("status").equals("none") || !object.has("token_trans") || object.optString("token_trans","").equals("")) {
                Toasty.warning(this,"Produk tidak ditemukan").show();
                GueUtils.removeSimpleProgressDialog();
                finish();
                return;
            }
            multiTranskasiCheckout = new MultiTranskasiCheckout(object.optString("token_trans"));

            JSONObject membershipJSON = null;
            // Membership settings come as a JSON string inside "data_ship" and are parsed only
            // when the membership status is ok. Otherwise membershipJSON stays null and all
            // membership handling below is skipped.
            if (object.has("membership")){
                JSONObject membership = object.getJSONObject("membership");

                if (membership.optString("status").equals("ok")) {
                    membershipJSON= new JSONObject(membership.optString("data_ship"));

                }
            }

            JSONArray data_produk = produk.getJSONArray("data_produk");
            for (int i =0; i<data_produk.length(); i++){
                JSONObject obj = data_produk.getJSONObject(i);

                MultiProdukCheckout produkCheckout = new MultiProdukCheckout(
                        obj.optString("id_cart"),
                        obj.optString("id_barang"),
                        obj.optString("id_origin"),
                        obj.optString("nama_barang"),
                        obj.optString("url_gambar_barang"),
                        obj.optString("harga_grosir"),
                        obj.optString("setting_barang"),
                        obj.optString("catatan_cart"),
                        obj.optInt("berat"),
                        obj.optInt("harga_barang"),
                        obj.optInt("jumlah_barang"),
                        obj.optString("id_kategori")
                );

                // A variant is applied only when the "varian" object reports status ok. Products
                // without one fall to the else branch, which keeps only their raw options.
                if (obj.has("varian") && obj.getJSONObject("varian").optString("status").equals("ok")){
                    JSONObject varian = obj.getJSONObject("varian");
                    if (!varian.optString("status").equals("none")){

                        // The variant replaces the product price with the variant price and
                        // appends its name to the product name. For example a product "Kaos" with
                        // variant "XL" becomes "Kaos (XL)". The additional note is built from the
                        // variant name plus data_opsi.
                        VarianCheckout varianCheckout = new VarianCheckout(varian.optString("id_varian"),varian.optString("judul_varian"),varian.optInt("harga_varian"),varian.optInt("stok_varian"), GueUtils.cekVarianUtama(varian.optString("tipe_varian")));
                        produkCheckout.setVarianCheckout(varianCheckout);

                        if (produkCheckout.getVarianCheckout() != null){
                            String varianName = varianCheckout.getNama_varian();
                            produkCheckout.setNama_produk(produkCheckout.getNama_produk() + " ("+ varianName +")");
                            produkCheckout.setHarga_produk(varianCheckout.getHarga_varian());
                            produkCheckout.setCatatan_tambahan(varianCheckout.getNama_varian(),obj.optString("data_opsi"));
                        }
                    }
                }else{
                    // optString returns the text "null" for a JSON null, so both "null" and empty
                    // data_opsi are treated as no options.
                    if (!obj.optString("data_opsi").equals("null") && !obj.optString("data_opsi").equals("")) {
                        produkCheckout.setCatatan_tambahan(null, obj.optString("data_opsi"));
                    }
                }
                // Stock is checked here only for products without a variant. A variant-less
                // product with stock 0 or less shows a warning and closes the activity.
                if (produkCheckout.getVarianCheckout() == null && obj.optInt("stok_barang") <= 0){
                    Toasty.warning(this,"Salah satu produk anda pilih tidak memiliki stok.",Toast.LENGTH_LONG).show();
                    GueUtils.removeSimpleProgressDialog();
                    finish();
                    return;

                }

                // Membership is attached per product only when cekBatasanMembership accepts that
                // product's origin and category. Points are switched on for the product only when
                // data_poin reports status_client "aktif".
                if (membershipJSON != null){
                    if (GueUtils.cekBatasanMembership(membershipJSON,produkCheckout.getId_origin(),produkCheckout.getId_kategori())){
                        produkCheckout.setMembershipClassMulti(membershipJSON);
                        if (object.has("data_poin")){
                            JSONObject data_poin = object.optJSONObject("data_poin");
                            if (data_poin !=null ) {
                                BrandUtls.setPoin(this,data_poin);
                                if (data_poin.optString("status_client").equals("aktif")){
                                    produkCheckout.setPoinActive(true);
                                }
                            }
                        }
                    }
                }
                multiProdukCheckouts.add(produkCheckout);
            }
            // The grouping loop below merges only consecutive products that share an id_origin.
            // Products of one origin therefore end up in one cart only if this sort places them
            // next to each other: origins A, A, B give carts [A, A] and [B], while A, B, A would
            // give three carts.
            Collections.sort(multiProdukCheckouts);
            // "0" marks that no cart has been opened yet, so the first product always starts a new
            // cart.
            String origin = "0";
            for(int i = 0; i < multiProdukCheckouts.size(); i++){

                if (origin.equals("0")){
                    ArrayList<MultiProdukCheckout> prod = new ArrayList<>();
                    prod.add(multiProdukCheckouts.get(i));
                    multiKeranjangCheckouts.add(new MultiKeranjangCheckout(prod,membershipJSON));
                    origin = multiProdukCheckouts.get(i).getId_origin();
                }else{
                    if (origin.equals(multiProdukCheckouts.get(i).getId_origin())){
                        multiKeranjangCheckouts.get(multiKeranjangCheckouts.size()-1).getMultiProdukCheckouts().add(multiProdukCheckouts.get(i));
                    }else{
                        ArrayList<MultiProdukCheckout> prod = new ArrayList<>();
                        prod.add(multiProdukCheckouts.get(i));
                        multiKeranjangCheckouts.add(new MultiKeranjangCheckout(prod,membershipJSON));
                        origin = multiProdukCheckouts.get(i).getId_origin();
                    }
                }
            }

            // Reseller profit handling is set up only when membership data exists, at least one
            // cart was built, and the global ship data has "reseller" true. Otherwise the margin
            // section stays hidden.
            if (membershipJSON != null){
                if (multiKeranjangCheckouts.size() >0){
                    ResellerMembership = new MembershipClass(membershipJSON.optString("id_ship"),membershipJSON.optString("nama_ship"));
                    ResellerMembership.setData_ship_global(membershipJSON.optString("data_ship"));

                    if (ResellerMembership.getData_ship_global().optBoolean("reseller",false)) {
                        // Every edit to the profit amount triggers a full recalculation, so the
                        // total and button state follow the typed margin.
                        jumlah_keuntungan.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                setPerhitunganPembayaran();
                            }
                        });
                        ResellerMembership.setJumlah_keuntungan(jumlah_keuntungan, switch_dropship);
                        margin_linier.setVisibility(View.VISIBLE);
                    }else{
                        margin_linier.setVisibility(View.GONE);
                    }
                }
            }


            // The "rekening" object is read with getJSONObject, so a reply without it throws. The
            // address, balance and adapter setup below are then skipped.
            JSONObject rekening = object.getJSONObject("rekening");
            if (rekening.optString("status").equals("ok")){
                JSONArray rek = rekening.getJSONArray("data_rek");
                listRekenings = new ArrayList<>();
                for (int j=0;j <rek.length() ; j++){
                    JSONObject obj = rek.getJSONObject(j);
                    listRekenings.add(new ListRekening(obj.optString("nama_bank"),obj.optString("logo")));
                }
                SpinnerAdapter spinnerAdatper = new SpinnerAdapter(this,listRekenings);
                spinner_rekening.setAdapter(spinnerAdatper);
            }

            // Both address buttons use request code 400, so onActivityResult reloads the full
            // checkout whenever either screen returns RESULT_OK.
            tambah_alamat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(KonfirmasiTransaksi.this, TambahAlamat.class);
                    i.putExtra("dari","multi");
                    startActivityForResult(i,400);
                }
            });

            pilih_alamat_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(KonfirmasiTransaksi.this, AlamatSaya.class);
                    i.putExtra("dari","konfirmasi");
                    startActivityForResult(i,400);
                }
            });

            // The adapter, balance and PIN flag are set up only when a usable address exists. With
            // no address, setAlamatUser opens the add-address screen and the adapter stays unset
            // until the reload.
            if (setAlamatUser(object.getJSONObject("alamat_user"))){
                int saldo = object.optInt("saldo",0);
                // A zero or negative balance is stored as 0 and the insufficient-balance label is
                // shown immediately.
                if (saldo <= 0) {
                    saldo_tidak_cukup.setVisibility(View.VISIBLE);
                    multiTranskasiCheckout.setJumlahSaldo(0);
                }else{
                    multiTranskasiCheckout.setJumlahSaldo(object.optInt("saldo",0));
                }
                // The PIN requirement is re-read on every reload, so a PIN already entered in this
                // screen is asked for again after the checkout is refreshed.
                butuh_pin = object.optBoolean("butuh_pin",false);

                if (multiKeranjangCheckouts.size() == 1) {
                    single = true;
                }
                adapter = new Recycler_Transkasi_1(this,multiKeranjangCheckouts, single, ResellerMembership);

                LinearLayoutManager llm = new LinearLayoutManager(this);
                rv_list_transaksi.setLayoutManager(llm);
                // The view cache size equals the cart count, so every cart's views stay bound.
                // Other methods reach into each cart's holder views directly and need them to
                // exist.
                rv_list_transaksi.setItemViewCacheSize(multiKeranjangCheckouts.size());
                rv_list_transaksi.setHasFixedSize(true);
                rv_list_transaksi.setAdapter(adapter);

                if (GueUtils.getStatusSaldo(this)){
                    radio_saldo.setVisibility(View.VISIBLE);
                }
            }

            // Override display: the transfer radio is renamed unless the title is the text "null".
            // The image is shown and loaded without caching only when url_gambar is an https URL
            // other than "none".
            if (object.has("override")){
                JSONObject jsonObject = object.getJSONObject("override");
                if (jsonObject.optString("status").equals("ok")){
                    isOverrideTransaksi = true;
                    if (!jsonObject.optString("judul").equals("null")) {
                        radio_transfer.setText(jsonObject.optString("judul"));
                    }
                    if (!jsonObject.optString("url_gambar").equals("none")) {
                        if (URLUtil.isHttpsUrl(jsonObject.optString("url_gambar"))){
                            img_override_multi.setVisibility(View.VISIBLE);
                            Picasso.with(this).load(jsonObject.optString("url_gambar")).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.progress_image).into(img_override_multi);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            GueUtils.logTryError(this,e);
        }
    }

    /**
     * Builds a multi-line note from the user note, the variant name and the option lists in a JSON
     * string. An empty or "null" note becomes a leading blank line, and each option list is joined
     * with ", " and ended with ".". For example note "x" with opsi ["A","B"] gives "x\nOpsi : A,
     * B.". A parse error is logged and the text built so far is returned.
     */
    private String setDataCatatanVarian(String catatan, String data_varian,String data_tambahan){
        StringBuilder s = new StringBuilder();
        if (!catatan.equals("") && !catatan.equals("null")){
            s.append(catatan).append("\n");
        }else{
            s.append("\n");
        }
        if (data_varian != null){
            s.append("Varian : ").append(data_varian).append("\n");
        }

        try {
            if (!data_tambahan.equals("") && !data_tambahan.equals("null")){

                JSONObject jsonObject = new JSONObject(data_tambahan);
                if (jsonObject.has("opsi")){
                    JSONArray varian = jsonObject.getJSONArray("opsi");
                    if (varian.length() >0){
                        s.append("Opsi : ");
                        for (int i=0; i<varian.length(); i++){
                            s.append(varian.optString(i));
                            if (i == varian.length()-1){
                                s.append(".");
                            }else{
                                s.append(", ");
                            }
                        }
                    }
                }


                if (jsonObject.has("opsi_warna")){
                    JSONArray varian = jsonObject.getJSONArray("opsi_warna");
                    if (varian.length() >0){
                        s.append("Opsi Warna : ");
                        for (int i=0; i<varian.length(); i++){
                            s.append(varian.optString(i));
                            if (i == varian.length()-1){
                                s.append(".");
                            }else{
                                s.append(", ");
                            }
                        }
                        // Only the colour list is followed by a line break. The plain and size
                        // lists end directly with their period.
                        s.append("\n");
                    }
                }

                if (jsonObject.has("opsi_ukuran")){
                    JSONArray varian = jsonObject.getJSONArray("opsi_ukuran");
                    if (varian.length() >0){
                        s.append("Opsi Ukuran : ");
                        for (int i=0; i<varian.length(); i++){
                            s.append(varian.optString(i));
                            if (i == varian.length()-1){
                                s.append(".");
                            }else{
                                s.append(", ");
                            }
                        }
                    }
                }
            }

        }catch (Exception e){
            GueUtils.logTryError(this,e);
        }

        return s.toString();
    }

    public void showCardAlamat(){
        card_alamat.setVisibility(View.VISIBLE);
    }

    public void hideCardAlamat(){
        card_alamat.setVisibility(View.GONE);
    }

    /**
     * Installs the delivery/expedition listener for the cart at position. Delivery makes that cart
     * DELIVERY_COD, hides the address card and forces COD. Expedition makes it EKSPEDISI, resets
     * cart 0's courier spinner and shipping cost to 0, shows the address card and forces transfer.
     * The listener is attached before radio_delivery is checked so that this first check already
     * runs the delivery branch. A true aBoolean disables expedition and locks the cart to
     * delivery.
     */
    public void ekspedisiDanDelivery( int position, Boolean aBoolean) {
        grup_delivery.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_delivery){
                    linier_delivery_card.setVisibility(View.VISIBLE);
                    adapter.getMultiKeranjang().get(position).getHolder().linier_ekspedisi_card.setVisibility(View.GONE);
                    adapter.getMultiKeranjang().get(position).setTipeKeranjang(TipeTransaksi.DELIVERY_COD);
                    hideCardAlamat();
                    radio_cod.setVisibility(View.VISIBLE);
                    radio_cod.setChecked(true);
                }else if (checkedId == R.id.radio_ekspedisi){
                    linier_delivery_card.setVisibility(View.GONE);
                    adapter.getMultiKeranjang().get(position).getHolder().linier_ekspedisi_card.setVisibility(View.VISIBLE);
                    adapter.getMultiKeranjang().get(position).setTipeKeranjang(TipeTransaksi.EKSPEDISI);
                    adapter.getMultiKeranjang().get(0).getHolder().spinner_ekspedisi.setSelection(0, true);
                    // Zeroing the cost forces the user to pick a courier again before the
                    // expedition checks in the adapter pass.
                    adapter.setOngkosKirim(0, 0);
                    showCardAlamat();

                    radio_cod.setVisibility(View.GONE);
                    radio_transfer.setChecked(true);
                }
            }
        });
        radio_delivery.setChecked(true);
        if (aBoolean){
            radio_ekspedisi.setEnabled(false);
        }
    }

    public void showCardOngkir(){
        card_ongkir.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the delivery settings and makes the pick button open the map with the client
     * location, per-km price and distance and price limits. The map's result comes back as request
     * 401. Taps are ignored while no delivery settings are stored.
     */
    public void setDeliveryButton(DeliveryClass dc){
        multiTranskasiCheckout.setDeliveryClass(dc);

        button_pilih_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiTranskasiCheckout.getDeliveryClass() != null) {
                    Intent i = new Intent(KonfirmasiTransaksi.this, DeliveryMapActivity.class);
                    i.putExtra("lat_client", multiTranskasiCheckout.getDeliveryClass().getLat_client());
                    i.putExtra("lng_client", multiTranskasiCheckout.getDeliveryClass().getLng_client());
                    i.putExtra("harga_km", multiTranskasiCheckout.getDeliveryClass().getHarga_km());
                    i.putExtra("max_km", multiTranskasiCheckout.getDeliveryClass().getJarak_maksimal());
                    i.putExtra("min_km", multiTranskasiCheckout.getDeliveryClass().getMin_jarak());
                    i.putExtra("min_harga", multiTranskasiCheckout.getDeliveryClass().getMin_harga());
                    startActivityForResult(i, 401);
                }
            }
        });
    }

    public void hideKonfirmasiButton(){
        konfirmasi_belanja.setVisibility(View.INVISIBLE);
    }
    public void showKonfirmasiButton(){
        konfirmasi_belanja.setVisibility(View.VISIBLE);
    }
    /**
     * Central recomputation run after almost every change. The konfirmasi flag means "block": each
     * failed check sets it, and at the end the confirm button is hidden when it is set and shown
     * otherwise. The method also updates balance labels, single-cart shipping costs, the
     * unique-code label, the voucher and the displayed total.
     */
    public void setPerhitunganPembayaran(){
        Boolean konfirmasi = false;
        if (radio_saldo.isChecked()){
            // Insufficient means the total is strictly greater than the balance. For example a
            // total of 150000 with a balance of 100000 blocks, while equal amounts pass.
            if (adapter.getTotalBelanja() > multiTranskasiCheckout.getJumlahSaldo()){
                saldo_tidak_cukup.setVisibility(View.VISIBLE);
                if (show_topup_button){
                    btn_topup_multi.setVisibility(View.VISIBLE);
                    // The top-up listener is re-registered on each insufficient recalculation, and
                    // it works from the button's current label.
                    setTopupbutton();
                }
                konfirmasi = true;
            }else{
                saldo_tidak_cukup.setVisibility(View.GONE);
                btn_topup_multi.setVisibility(View.GONE);
            }

            // When the configured balance name is exactly "Saldo", the app name is used in the
            // labels instead of repeating the word.
            if (GueUtils.getNamaSaldo(this).equals("Saldo")){
                jumlah_saldo.setText("Saldo anda sebesar " + multiTranskasiCheckout.getJumlahSaldoString());
                radio_saldo.setText("Saldo " + getString(R.string.app_name));
            }else{
                jumlah_saldo.setText("Saldo " + GueUtils.getNamaSaldo(this) +" anda sebesar " + multiTranskasiCheckout.getJumlahSaldoString());
                radio_saldo.setText("Saldo " + GueUtils.getNamaSaldo(this));
            }

        }

        if (single){
            MultiKeranjangCheckout multiKeranjangCheckout = adapter.getMultiKeranjang().get(0);
            // The delivery branch assumes setDeliveryButton has already stored delivery settings.
            // A null location name means the map has not returned a place yet, so submission is
            // blocked.
            if (radio_delivery.isChecked() && multiTranskasiCheckout.getDeliveryClass().getNama_lokasi() == null){
                konfirmasi = true;
                Toasty.info(this,"Silahkan pilih lokasi delivery dulu").show();
            }else if (multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.DELIVERY_COD && radio_delivery.isChecked()){
                // For delivery carts the only shipping option becomes the delivery fee from the
                // map result. The cart's ongkir and total labels are refreshed from it.
                multiKeranjangCheckout.setListOngkir(new ListOngkir("DELIVERY COD",multiTranskasiCheckout.getDeliveryClass().getTotal_ongkir()));
                setKeranjangTextDelivery(multiKeranjangCheckout.getHolder().ongkir_keranjang,multiKeranjangCheckout.getHolder().total_keranjang, multiKeranjangCheckout.getOngkirString(), String.valueOf(adapter.getTotalKeranjang(0)));
                ArrayList<ListOngkir> lo = new ArrayList<>();
                lo.add(new ListOngkir("DELIVERY COD",multiTranskasiCheckout.getDeliveryClass().getTotal_ongkir()));
                multiKeranjangCheckout.setList_harga_ongkir(lo);
            }else if (multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.DELIVERY && radio_delivery.isChecked()){
                multiKeranjangCheckout.setListOngkir(new ListOngkir("DELIVERY",multiTranskasiCheckout.getDeliveryClass().getTotal_ongkir()));
                setKeranjangTextDelivery(multiKeranjangCheckout.getHolder().ongkir_keranjang,multiKeranjangCheckout.getHolder().total_keranjang, multiKeranjangCheckout.getOngkirString(), String.valueOf(adapter.getTotalKeranjang(0)));
                ArrayList<ListOngkir> lo = new ArrayList<>();
                lo.add(new ListOngkir("DELIVERY",multiTranskasiCheckout.getDeliveryClass().getTotal_ongkir()));
                multiKeranjangCheckout.setList_harga_ongkir(lo);
            }else if (multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.COD_JNT){
                card_ongkir.setVisibility(View.GONE);
                // A zero JNT-COD cost is the marker left by noCODJNT when no cost was found, so it
                // blocks confirmation.
                if (multiKeranjangCheckout.getListOngkir().getHarga_ongkir() == 0){
                    konfirmasi = true;
                }
            }else if (multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.COD_MANUAL){
                card_ongkir.setVisibility(View.GONE);
                // Manual COD carries a single option with cost 0, because shipping is charged
                // later by hand.
                ArrayList<ListOngkir> lo = new ArrayList<>();
                lo.add(new ListOngkir("COD MANUAL",0));
                multiKeranjangCheckout.setList_harga_ongkir(lo);
            }
        }

        // Blocks when the adapter reports that the membership does not allow the chosen shipping
        // type. The warning is skipped while it is already on screen.
        if (!adapter.checkMembershipTipeKirim()){
            if (alert != null && !alert.isShowing()){
                alert.setMessage("Membership anda sekarang tidak bisa melakukan pemesanan pada tipe pengiriman yang dipilih.");
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "Tutup", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
            konfirmasi = true;
        }

        if (!adapter.checkAllReq()){
            konfirmasi = true;
        }

        // Only the first disallowed method that is checked gets a warning, because the checks form
        // an else-if chain. Any of them blocks confirmation.
        if (!X_transfer && radio_transfer.isChecked()) {
            Toasty.warning(this, "Pembayaran dengan transfer tidak tersedia",Toast.LENGTH_SHORT).show();
            konfirmasi = true;
        }else if (!X_saldo && radio_saldo.isChecked()) {
            Toasty.warning(this, "Pembayaran dengan saldo tidak tersedia",Toast.LENGTH_SHORT).show();
            konfirmasi = true;
        }else if (!X_cod && radio_cod.isChecked()) {
            Toasty.warning(this, "Pembayaran dengan COD tidak tersedia",Toast.LENGTH_SHORT).show();
            konfirmasi = true;
        }

        if (kode_unik_trans && radio_transfer.isChecked()){
            txt_kode_trans.setVisibility(View.VISIBLE);
        }else{
            txt_kode_trans.setVisibility(View.GONE);
        }
        // The voucher is re-evaluated against the current totals and shipping before the button
        // state and total text are written.
        recheckVoucher();
        if (konfirmasi){
            hideKonfirmasiButton();
        }else{
            showKonfirmasiButton();
        }

        total_transaksi.setText(GueUtils.getAngkaHarga(String.valueOf(adapter.getTotalBelanja())));

        // When transfer is disabled but balance payment is allowed and enabled, the whole transfer
        // option is removed from view.
        if (!X_transfer && X_saldo && GueUtils.getStatusSaldo(this)){
            setViewLinierTransfer(View.GONE);
            radio_transfer.setVisibility(View.GONE);
        }
    }

    /**
     * The top-up button toggles on its own label. The first tap opens the top-up dialog and
     * relabels the button "Refresh Saldo". The next tap asks for the latest balance (reply code 6)
     * and restores the label, so each top-up takes two taps.
     */
    private void setTopupbutton(){
        btn_topup_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_topup_multi.getText().toString().equals("TopUp Saldo")){
                    GueUtils.startDialogTopup(KonfirmasiTransaksi.this,getSupportFragmentManager(),true);
                    btn_topup_multi.setText("Refresh Saldo");
                }else{
                    btn_topup_multi.setText("TopUp Saldo");
                    //req saldo
                    HashMap<String,String > param = new HashMap<>();
                    param.put("url",getString(R.string.endpoint) + "akun/saldo/get_saldo_terbaru.php");
                    HttpRequesterNew httpRequesterNew = new HttpRequesterNew(KonfirmasiTransaksi.this,param,6,KonfirmasiTransaksi.this);
                }
            }
        });
    }

    /**
     * The caller supplies every parameter, including the URL. The reply is handled as code 2,
     * which reloads the checkout on success.
     */
    public void hapusKeranjang(HashMap<String, String> param){
        HttpRequesterNew httpRequesterNew = new HttpRequesterNew(this,param,2,this);
        GueUtils.showSimpleProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at start: a rooted device is told so and logged out.
        if (GueUtils.isRootedDevice(this)){
            Toasty.error(this,"Aplikasi tidak bisa berjalan pada Android root",Toast.LENGTH_LONG).show();
            GueUtils.logout(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned address screen with RESULT_OK rebuilds the whole checkout through getData. A
        // cancel changes nothing.
        if (requestCode == 400) {
            if (resultCode == RESULT_OK) {
                getData();
            }
        }else if (requestCode == 401){
            if (resultCode == RESULT_OK) {

                // Copies the map's result into the delivery settings: member position, place name,
                // phone, recipient and fee. The fee becomes cart 0's only shipping option, the
                // labels are refreshed, and a recalculation runs.
                MultiKeranjangCheckout multiKeranjangCheckout = adapter.getMultiKeranjang().get(0);

                multiTranskasiCheckout.getDeliveryClass().setLat_member(data.getDoubleExtra("lat_member", 0));
                multiTranskasiCheckout.getDeliveryClass().setLng_member(data.getDoubleExtra("lng_member", 0));
                multiTranskasiCheckout.getDeliveryClass().setNama_lokasi(data.getStringExtra("nama"));
                multiTranskasiCheckout.getDeliveryClass().setNo_hp_delivery(data.getStringExtra("no_hp_delivery"));
                multiTranskasiCheckout.getDeliveryClass().setNama_penerima(data.getStringExtra("nama_penerima"));
                multiTranskasiCheckout.getDeliveryClass().setTotal_ongkir(data.getIntExtra("total_harga", 1000));
                total_ongkir_delivery.setText("Biaya Delivery : " +  GueUtils.getAngkaHarga(String.valueOf(multiTranskasiCheckout.getDeliveryClass().getTotal_ongkir())));
                linier_selsai_delivery.setVisibility(View.VISIBLE);
                nama_delivery.setText(multiTranskasiCheckout.getDeliveryClass().getNama_lokasi());

                multiKeranjangCheckout.setListOngkir(new ListOngkir("DELIVERY COD",data.getIntExtra("total_harga",0)));
                // Re-asserts the delivery radio so the payment screen stays in delivery mode after
                // returning from the map.
                radio_delivery.setChecked(true);
                setKeranjangTextDelivery(multiKeranjangCheckout.getHolder().ongkir_keranjang,multiKeranjangCheckout.getHolder().total_keranjang, multiKeranjangCheckout.getOngkirString(), String.valueOf(adapter.getTotalKeranjang(0)));
                setPerhitunganPembayaran();
            }else if (resultCode != RESULT_CANCELED){
                Toasty.warning(this,"Maaf, silahkan coba kembali",Toast.LENGTH_SHORT).show();
                konfirmasi_belanja.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeView (){
        total_transaksi = findViewById(R.id.total_transaksi);
        konfirmasi_belanja = findViewById(R.id.konfirmasi_belanja);
        card_alamat = findViewById(R.id.card_alamat);
        no_alamat = findViewById(R.id.no_alamat);
        linier_list_alamat = findViewById(R.id.linier_list_alamat);
        alamat_lengkap = findViewById(R.id.alamat_lengkap);

        card_ongkir = findViewById(R.id.card_ongkir);

        saldo_tidak_cukup = findViewById(R.id.saldo_tidak_cukup);
        radio_saldo = findViewById(R.id.radio_saldo);
        radio_transfer = findViewById(R.id.radio_transfer);
        linier_saldo = findViewById(R.id.linier_saldo);
        radio_cod = findViewById(R.id.radio_cod);
        switch_konfirmasi = findViewById(R.id.switch_konfirmasi);
        alamat_kota = findViewById(R.id.alamat_kota);
        kontak_detail = findViewById(R.id.kontak_detail);
        switch_dropship = findViewById(R.id.switch_dropship);
        nama_pengirim = findViewById(R.id.nama_pengirim);
        no_hp_dropship = findViewById(R.id.no_hp_dropship);
        tambah_alamat = findViewById(R.id.tambah_alamat);
        grup_delivery = findViewById(R.id.grup_delivery);
        pilih_alamat_single = findViewById(R.id.pilih_alamat_single);
        linier_transfer = findViewById(R.id.linier_transfer);
        radio_delivery = findViewById(R.id.radio_delivery);
        info_otomatis = findViewById(R.id.info_otomatis);
        linier_ekspedisi = findViewById(R.id.linier_ekspedisi);
        radio_ekspedisi = findViewById(R.id.radio_ekspedisi);
        jumlah_saldo = findViewById(R.id.jumlah_saldo);
        grup_pembayaran = findViewById(R.id.grup_pembayaran);
        total_berat = findViewById(R.id.total_berat);
        // The bank-account spinner is the view with id spinner_varian.
        spinner_rekening = findViewById(R.id.spinner_varian);
        linier_kode_unik = findViewById(R.id.linier_kode_unik);
        linier_dropship = findViewById(R.id.linier_dropship);
        switch_promo = findViewById(R.id.switch_promo);
        txt_voucher = findViewById(R.id.txt_voucher);
        tipe_cod = findViewById(R.id.tipe_cod);
        rv_list_transaksi = findViewById(R.id.rv_list_transaksi);
        linier_delivery_card = findViewById(R.id.linier_delivery_card);
        total_ongkir_delivery = findViewById(R.id.total_ongkir_delivery);
        button_pilih_delivery = findViewById(R.id.button_pilih_delivery);
        nama_delivery = findViewById(R.id.nama_delivery);
        linier_selsai_delivery = findViewById(R.id.linier_selsai_delivery);
        margin_linier = findViewById(R.id.margin_linier);
        jumlah_keuntungan = findViewById(R.id.jumlah_keuntungan);
        jumlah_keuntungan_info = findViewById(R.id.jumlah_keuntungan_info);
        txt_kode_trans = findViewById(R.id.txt_kode_trans);
        img_override_multi = findViewById(R.id.img_override_multi);
        btn_topup_multi = findViewById(R.id.btn_topup_multi);
    }

    /**
     * VISIBLE shows either the override image or the bank panel, never both. The unique-code label
     * appears only with the bank panel when kode_unik_trans is on. Any other value hides the
     * image, the panel and, when enabled, the unique-code label.
     */
    private void setViewLinierTransfer(int input){
        if (input == View.VISIBLE){
            if (isOverrideTransaksi){
                img_override_multi.setVisibility(View.VISIBLE);
                linier_transfer.setVisibility(View.GONE);
            }else{
                img_override_multi.setVisibility(View.GONE);
                linier_transfer.setVisibility(View.VISIBLE);
                if (kode_unik_trans){
                    txt_kode_trans.setVisibility(View.VISIBLE);
                }
            }
        }else{
            img_override_multi.setVisibility(View.GONE);
            linier_transfer.setVisibility(View.GONE);
            if (kode_unik_trans){
                txt_kode_trans.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Payment listener for a single cart. COD sets the button to "PESAN" and picks the cart type:
     * delivery-COD when delivery is chosen, else an asynchronous JNT cost check, else manual COD
     * at cost 0. Transfer and balance set "BAYAR" and pick delivery or, when a shipping result
     * exists, expedition with a reset cost. Each branch toggles the reseller COD mode and ends
     * with a recalculation.
     */
    public void initializeSinglePembayaran(){
        grup_pembayaran.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MultiKeranjangCheckout multiKeranjangCheckout = adapter.getMultiKeranjang().get(0);
                if (checkedId == R.id.radio_cod){
                    konfirmasi_belanja.setText("PESAN");
                    setViewLinierTransfer(View.GONE);
                    linier_saldo.setVisibility(View.GONE);
                    if (radio_delivery.getVisibility() == View.VISIBLE && radio_delivery.isChecked()){
                        multiKeranjangCheckout.setTipeKeranjang(TipeTransaksi.DELIVERY_COD);
                    }else if (multiKeranjangCheckout.getListTipeKeranjang().contains(TipeTransaksi.COD_JNT)){
                        // The COD cost arrives later as reply code 3. Until then the cart keeps
                        // its previous type and cost.
                        checkOngkirCODJNT();
                    }else if (multiKeranjangCheckout.getListTipeKeranjang().contains(TipeTransaksi.COD_MANUAL)){
                        multiKeranjangCheckout.setTipeKeranjang(TipeTransaksi.COD_MANUAL);
                        multiKeranjangCheckout.setListOngkir(new ListOngkir("COD MANUAL",0));
                        tipe_cod.setText("Ongkos kirim akan kami hitung secara manual");
                        tipe_cod.setVisibility(View.VISIBLE);
                        setKeranjangTextDelivery(multiKeranjangCheckout.getHolder().ongkir_keranjang,multiKeranjangCheckout.getHolder().total_keranjang, multiKeranjangCheckout.getOngkirString(), String.valueOf(adapter.getTotalKeranjang(0)));
                        multiKeranjangCheckout.getHolder().linier_ekspedisi_card.setVisibility(View.GONE);
                    }

                    if (ResellerMembership != null && ResellerMembership.getData_ship_global().optBoolean("reseller",false)){
                        ResellerMembership.setResellerCOD(true);
                        jumlah_keuntungan_info.setVisibility(View.VISIBLE);
                    }

                }else if (checkedId == R.id.radio_transfer){
                    konfirmasi_belanja.setText("BAYAR");
                    setViewLinierTransfer(View.VISIBLE);
                    linier_saldo.setVisibility(View.GONE);
                    tipe_cod.setVisibility(View.GONE);
                    if (radio_delivery.getVisibility() == View.VISIBLE && radio_delivery.isChecked()){
                        multiKeranjangCheckout.setTipeKeranjang(TipeTransaksi.DELIVERY);
                    }else if (multiKeranjangCheckout.getResult_ongkir() != null && multiKeranjangCheckout.getListTipeKeranjang().contains(TipeTransaksi.EKSPEDISI)){
                        multiKeranjangCheckout.setTipeKeranjang(TipeTransaksi.EKSPEDISI);
                        multiKeranjangCheckout.getHolder().linier_ekspedisi_card.setVisibility(View.VISIBLE);
                        multiKeranjangCheckout.getHolder().spinner_ekspedisi.setSelection(0, true);
                        adapter.setOngkosKirim(0, 0);
                    }

                    if (ResellerMembership != null && ResellerMembership.getData_ship_global().optBoolean("reseller",false)){
                        ResellerMembership.setResellerCOD(false);
                        jumlah_keuntungan_info.setVisibility(View.GONE);
                    }
                }else if (checkedId == R.id.radio_saldo){
                    konfirmasi_belanja.setText("BAYAR");
                    setViewLinierTransfer(View.GONE);
                    linier_saldo.setVisibility(View.VISIBLE);
                    tipe_cod.setVisibility(View.GONE);
                    if (radio_delivery.getVisibility() == View.VISIBLE && radio_delivery.isChecked()){
                        multiKeranjangCheckout.setTipeKeranjang(TipeTransaksi.DELIVERY);
                    }else if (multiKeranjangCheckout.getResult_ongkir() != null && multiKeranjangCheckout.getListTipeKeranjang().contains(TipeTransaksi.EKSPEDISI)){
                        multiKeranjangCheckout.setTipeKeranjang(TipeTransaksi.EKSPEDISI);
                        multiKeranjangCheckout.getHolder().linier_ekspedisi_card.setVisibility(View.VISIBLE);
                        multiKeranjangCheckout.getHolder().spinner_ekspedisi.setSelection(0, true);
                        adapter.setOngkosKirim(0, 0);
                    }
                    if (ResellerMembership != null && ResellerMembership.getData_ship_global().optBoolean("reseller",false)){
                        ResellerMembership.setResellerCOD(false);
                        jumlah_keuntungan_info.setVisibility(View.GONE);
                    }
                }
                setPerhitunganPembayaran();
            }
        });

        // The default radio is checked after the listener is attached so the listener runs once.
        // X_transfer reflects the settings only if setPengaturanAplikasi ran before this, because
        // it starts true.
        if (GueUtils.getStatusSaldo(this)){
            radio_saldo.setChecked(true);
            if (!X_transfer){
                setViewLinierTransfer(View.GONE);
                radio_transfer.setVisibility(View.INVISIBLE);
            }
        }else{
            radio_transfer.setChecked(true);
        }
    }

    public void showRadioCod(){
        radio_cod.setVisibility(View.VISIBLE);
    }
    public void hideRadioCod(){
        radio_cod.setVisibility(View.GONE);
    }

    /**
     * Payment listener for several carts. There is no COD branch, and only the first cart's type
     * is switched: DIGITAL when that type is offered, otherwise EKSPEDISI. A null type list leaves
     * the type unchanged.
     */
    public void initializeMultiPembayaran(){
        grup_pembayaran.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_saldo){
                    setViewLinierTransfer(View.GONE);
                    linier_saldo.setVisibility(View.VISIBLE);
                    if (adapter.getMultiKeranjang().get(0).getListTipeKeranjang() != null ){
                        if (adapter.getMultiKeranjang().get(0).getListTipeKeranjang().contains(TipeTransaksi.DIGITAL)){
                            adapter.getMultiKeranjang().get(0).setTipeKeranjang(TipeTransaksi.DIGITAL);
                        }else{
                            adapter.getMultiKeranjang().get(0).setTipeKeranjang(TipeTransaksi.EKSPEDISI);
                        }
                    }
                }else if (checkedId == R.id.radio_transfer){
                    setViewLinierTransfer(View.VISIBLE);
                    linier_saldo.setVisibility(View.GONE);
                    if (adapter.getMultiKeranjang().get(0).getListTipeKeranjang() != null ){
                        if (adapter.getMultiKeranjang().get(0).getListTipeKeranjang().contains(TipeTransaksi.DIGITAL)){
                            adapter.getMultiKeranjang().get(0).setTipeKeranjang(TipeTransaksi.DIGITAL);
                        }else{
                            adapter.getMultiKeranjang().get(0).setTipeKeranjang(TipeTransaksi.EKSPEDISI);
                        }
                    }
                }
                setPerhitunganPembayaran();
            }
        });

        if (GueUtils.getStatusSaldo(this)){
            radio_saldo.setChecked(true);
            if (!X_transfer){
                setViewLinierTransfer(View.GONE);
                radio_transfer.setVisibility(View.INVISIBLE);
            }
        }else{
            radio_transfer.setChecked(true);
        }
    }

    /**
     * Shows the saved shipping address and returns true. On status "none" it hides the list,
     * prompts, and clicks the add-address button, which opens that screen under request 400, then
     * returns false. A parse failure also returns false. The city line reads "kecamatan, kota,
     * provinsi, kode_pos".
     */
    private Boolean setAlamatUser(JSONObject alamat_user){
        try {
            if (alamat_user.optString("status").equals("none")){
                linier_list_alamat.setVisibility(View.GONE);
                Toasty.info(this,"Silahkan tambahkan alamat pengiriman anda",Toast.LENGTH_SHORT,true).show();
                tambah_alamat.performClick();
                return false;
            }else{
                JSONObject alamat = alamat_user.getJSONObject("data_alamat");
                linier_list_alamat.setVisibility(View.VISIBLE);
                no_alamat.setVisibility(View.GONE);
                alamat_lengkap.setText(alamat.optString("alamat_lengkap"));
                alamat_kota.setText(alamat.optString("kecamatan") + ", " + alamat.optString("kota") + ", " + alamat.optString("provinsi") + ", " + alamat.optString("kode_pos"));
                kontak_detail.setText(alamat.optString("nama_penerima") + ", " + alamat.optString("nomor_telepon"));
            }
            return true;
        } catch (Exception e) {
            GueUtils.logTryError(this,e);
            return false;
        }
    }

    /**
     * The ongkir text is expected to be formatted already, while the total is formatted here from
     * its numeric string.
     */
    private void setKeranjangTextDelivery(TextView tv_ongkir, TextView tv_total, String ongkir, String harga_total){
        tv_ongkir.setText("Ongkir : " + ongkir);
        tv_total.setText("Total Keranjang : " + GueUtils.getAngkaHarga(harga_total));
    }

    /**
     * Reads the COD cost from data.rajaongkir.results[0].costs. For JNT the first cost entry is
     * taken; for SICEPAT the last entry whose service is "SIUNT" is taken, since later matches
     * overwrite earlier ones. Any other courier name finds nothing and shows an error. Empty
     * costs, a non-ok status or a parse error fall back to noCODJNT.
     */
    private void setCODJNTOngkir(String res){
        try {

            MultiKeranjangCheckout m =adapter.getMultiKeranjang().get(0);

            JSONObject object = new JSONObject(res);
            if (object.optString("status").equals("ok")){
                JSONObject data = object.getJSONObject("data");
                JSONObject rajaongkir = data.getJSONObject("rajaongkir");
                JSONArray results = new JSONObject(rajaongkir.toString()).getJSONArray("results");
                JSONArray costs = results.getJSONObject(0).getJSONArray("costs");
                if (costs.length() >0 ){
                    JSONObject costData = null;
                    if ("JNT".equals(nama_cod)){
                        costData = costs.getJSONObject(0);
                    }else if("SICEPAT".equals(nama_cod)){
                        for (int i = 0; i<costs.length(); i++){
                            if (costs.getJSONObject(i).optString("service").equals("SIUNT")){
                                costData = costs.getJSONObject(i);
                            }
                        }
                    }

                    if (costData == null){
                        Toasty.error(this,"Ongkir tidak ditemukan",Toast.LENGTH_LONG).show();
                    }else{
                        // The fee is the "value" of the first item in the chosen entry's cost
                        // array. It becomes cart 0's single COD option, and the cart is marked
                        // COD_JNT.
                        JSONObject harga = costData.getJSONArray("cost").getJSONObject(0);
                        adapter.getMultiKeranjang().get(0).setListOngkir(new ListOngkir("COD JNT",harga.optInt("value")));
                        adapter.getMultiKeranjang().get(0).setTipeKeranjang(TipeTransaksi.COD_JNT);

                        String text = "Ekspedisi menggunakan "+ nama_cod + " dengan ongkos kirim " + GueUtils.getAngkaHarga(harga.optString("value"))+",-";

                        tipe_cod.setText(text);
                        tipe_cod.setVisibility(View.VISIBLE);
                        setKeranjangTextDelivery(m.getHolder().ongkir_keranjang,m.getHolder().total_keranjang, m.getOngkirString(), String.valueOf(adapter.getTotalKeranjang(0)));
                        m.getHolder().linier_ekspedisi_card.setVisibility(View.GONE);
                    }
                    // The recalculation runs after a found cost and after the not-found toast. In
                    // the not-found case the cart keeps its earlier cost.
                    setPerhitunganPembayaran();
                }else{
                    noCODJNT();
                }
            }else{
                noCODJNT();
            }
        }catch (JSONException e){
            noCODJNT();
            GueUtils.logTryError(this,e);
        }
    }

    /**
     * Marks the cart as JNT-COD with cost 0. setPerhitunganPembayaran and checkAllReq both treat
     * that combination as blocking, so COD cannot be submitted until another method is picked.
     */
    private void noCODJNT(){
        adapter.getMultiKeranjang().get(0).setTipeKeranjang(TipeTransaksi.COD_JNT);
        adapter.getMultiKeranjang().get(0).setListOngkir(new ListOngkir("COD JNT",0));
        String text = "Ekspedisi dengan JNT tidak ditemukan, silahkan coba dengan metode pembayaran lainnya.";
        tipe_cod.setText(text);
        tipe_cod.setVisibility(View.VISIBLE);
        adapter.getMultiKeranjang().get(0).getHolder().linier_ekspedisi_card.setVisibility(View.GONE);
        setPerhitunganPembayaran();
    }

    /**
     * Shows a progress dialog and asks for the COD cost of nama_cod, sent in lower case. It needs
     * the transaction token, so it must run after the detail reply. The answer is handled as code
     * 3.
     */
    private void checkOngkirCODJNT(){
        GueUtils.showSimpleProgressDialog(this, "", "Memeriksa ongkir " + nama_cod + "...", false);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", getString(R.string.endpoint) + "transaksi/multi/HitungOngkirMulti.php");
        hashMap.put("nama_kurir",nama_cod.toLowerCase());
        hashMap.put("tipe","checkjnt");
        hashMap.put("token_trans", multiTranskasiCheckout.getToken_trans());
        HttpRequesterNew requesterNew = new HttpRequesterNew(this, hashMap,3, this);
    }

    /**
     * Leaves COD as the only usable method. Checking the COD radio fires the payment listener, if
     * one is installed.
     */
    public void hideTransaksiDanSaldo(){
        radio_transfer.setEnabled(false);
        radio_saldo.setEnabled(false);
        radio_cod.setChecked(true);
    }

    /**
     * Applies app-level settings. It attaches the info dialog, the dropship switch (only when the
     * dropship setting is 1) and the promo switch, and preselects COD for a single cart that only
     * offers COD shipping. It then reads the advanced-settings JSON for allowed payment methods,
     * the unique code, unique-transfer and top-up options. These flags affect only recalculations
     * that run after this call.
     */
    public void setPengaturanAplikasi() {
        try {

            info_otomatis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new Dialog(KonfirmasiTransaksi.this);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_info_otomatis, null);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                }
            });

            if (GueUtils.getDropship(this) == 1) {
                switch_dropship.setVisibility(View.VISIBLE);
                switch_dropship.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            linier_dropship.setVisibility(View.VISIBLE);
                        } else {
                            linier_dropship.setVisibility(View.GONE);
                        }
                    }
                });

            }

            try {
                // A membership's global shipping rules may switch dropship off, but only after the
                // switch was made visible above. Errors here are logged so the remaining settings
                // still apply.
                if (adapter.getMultiKeranjang().get(0).getMembershipOngkirGlobal() != null) { // disable dropship
                    if (switch_dropship.getVisibility() == View.VISIBLE) {
                        if (adapter.getMultiKeranjang().get(0).getMembershipOngkirGlobal().MatikanDropship()) {
                            switch_dropship.setEnabled(false);
                        }
                    }
                }
            }catch (Exception e){
                GueUtils.logTryError(this,e);
            }

            switch_promo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // After an uncheck in code preceded by cancel_promo, this listener only clears
                    // the flag. Such callers remove the voucher themselves when needed.
                    if (!cancel_promo) {
                        if (isChecked) {

                            // Each check builds a fresh voucher dialog and replaces viewVoucher,
                            // so later voucher replies look up the label in the newest dialog.
                            dialogVoucher = new Dialog(KonfirmasiTransaksi.this);
                            dialogVoucher.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater inflater = getLayoutInflater();
                            viewVoucher = inflater.inflate(R.layout.dialog_voucher, null);
                            dialogVoucher.setContentView(viewVoucher);
                            dialogVoucher.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            Button cek_voucher = viewVoucher.findViewById(R.id.cek_voucher);

                            EditText isi_voucher = viewVoucher.findViewById(R.id.isi_voucher);
                            cek_voucher.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends the typed voucher code. The reply is handled as code 4
                                    // through checkVoucherResult.
                                    HashMap<String, String> param = new HashMap<>();
                                    param.put("url", getString(R.string.endpoint) + "transaksi/setvoucher.php");
                                    param.put("isi_voucher", isi_voucher.getText().toString());
                                    HttpRequesterNew httpRequesterNew = new HttpRequesterNew(KonfirmasiTransaksi.this, param, 4, KonfirmasiTransaksi.this);
                                    GueUtils.showSimpleProgressDialog(KonfirmasiTransaksi.this,"","Memeriksa ketersedian voucher...",false);
                                }
                            });

                            // Dismissing the dialog without a valid voucher unchecks the switch
                            // through the cancel_promo path. Nothing is cleared because no voucher
                            // was applied yet.
                            dialogVoucher.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    cancel_promo = true;
                                    switch_promo.setChecked(false);
                                }
                            });

                            dialogVoucher.show();

                        }  else {
                            // A user uncheck removes the voucher and recalculates the totals.
                            multiTranskasiCheckout.setVoucherCheckout(null);
                            setPerhitunganPembayaran();
                            txt_voucher.setVisibility(View.GONE);
                        }
                    } else {
                        cancel_promo = false;
                    }
                }
            });

            // A single cart with no expedition or custom shipping but with JNT-COD or manual COD
            // is switched to COD straight away.
            if (single) {
                if (!adapter.getMultiKeranjang().get(0).getListTipeKeranjang().contains(TipeTransaksi.EKSPEDISI) && !adapter.getMultiKeranjang().get(0).getListTipeKeranjang().contains(TipeTransaksi.KOSTUM)) {
                    if (adapter.getMultiKeranjang().get(0).getListTipeKeranjang().contains(TipeTransaksi.COD_JNT) || adapter.getMultiKeranjang().get(0).getListTipeKeranjang().contains(TipeTransaksi.COD_MANUAL)) {
                        radio_cod.setChecked(true);
                        setPerhitunganPembayaran();
                    }
                }
            }

            String str = GueUtils.getPengaturanLanjutan(this);

            // Only text that starts with "{" and is not "none", "null" or empty is parsed.
            // Anything else keeps the defaults, shows the transfer radio, and shows and checks the
            // balance radio when balance is enabled.
            if (!str.equals("none") && !str.equals("null") && !str.equals("") && str.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.has("metode_pembayaran")) {
                    JSONObject pembayaran = jsonObject.getJSONObject("metode_pembayaran");
                    // Balance payment needs both the setting (default true) and the balance
                    // feature to be on. Transfer and COD default to allowed when their keys are
                    // missing.
                    if (pembayaran.optBoolean("saldo", true)){
                        X_saldo = GueUtils.getStatusSaldo(this);
                    }else{
                        X_saldo = false;
                    }
                    X_transfer = pembayaran.optBoolean("rekening",true);
                    X_cod = pembayaran.optBoolean("cod",true);
                }
                if (jsonObject.has("kode_unik")) {
                    // When kode_unik is explicitly false, auto-confirmation is switched off and
                    // its section hidden.
                    if (!jsonObject.optBoolean("kode_unik",true)){
                        switch_konfirmasi.setChecked(false);
                        linier_kode_unik.setVisibility(View.GONE);
                    }
                }
                if (jsonObject.optBoolean("unik_trans",false)){
                    kode_unik_trans = true;
                }
                if (jsonObject.has("show_topup")){
                    show_topup_button = jsonObject.optBoolean("show_topup",false);
                }
            }else{
                if (GueUtils.getStatusSaldo(this)) {
                    radio_saldo.setVisibility(View.VISIBLE);
                    radio_saldo.setChecked(true);
                }
                radio_transfer.setVisibility(View.VISIBLE);
            }


        } catch (JSONException e) {
            GueUtils.logTryError(this,e);
        }
    }

    /**
     * Applies a voucher whose server data passed lookup. The current total must be at least
     * minimal_belanja, and a missing minimum reads as 0 and always passes. The voucher is then
     * built by type: percentage discount, fixed cut or free shipping. An unknown type builds
     * nothing and leaves the dialog open. A built voucher is stored with its maximum, announced,
     * and followed by a recalculation.
     */
    private void checkMinimalBelanja(JSONObject data){
        int totalBelanja = adapter.getTotalBelanja();
        int minimal_belanja = data.optInt("minimal_belanja");
        if (totalBelanja >= minimal_belanja){
            VoucherCheckout voucherCheckout = null;
            try {
                JSONArray data_batasan = null;
                // Restrictions arrive as a JSON array inside a string. "null" or empty means none,
                // and recheckVoucher then skips the product check.
                if (data.has("data_batasan") && !data.optString("data_batasan").equals("null") && !data.optString("data_batasan").equals("")){
                    data_batasan = new JSONArray(data.optString("data_batasan"));
                }
                switch (data.optString("tipe")){
                    case "diskon":
                        // Multiplication happens before integer division, so the discount
                        // truncates. A raw total of 199999 at 10 percent gives 19999.
                        int potongan = adapter.getTotalBelanjaRaw() * data.optInt("jumlah_potongan") / 100;
                        voucherCheckout = new VoucherCheckout(data.optString("id_voucher"),potongan, VoucherCheckout.TIPE_VOUCHER.DISKON,data.optInt("jumlah_potongan"),data_batasan);
                        break;
                    case "potongan":
                        voucherCheckout = new VoucherCheckout(data.optString("id_voucher"),data.optInt("jumlah_potongan"), VoucherCheckout.TIPE_VOUCHER.POTONGAN,data_batasan);
                        break;
                    case "gratis_ongkir":
                        // For delivery, a free-shipping voucher is worth the current delivery fee.
                        // Without delivery settings the user is told to choose a location first,
                        // and the switch is turned off through the cancel_promo path.
                        if (radio_delivery.isChecked() && multiTranskasiCheckout.getDeliveryClass() != null){
                            voucherCheckout = new VoucherCheckout(data.optString("id_voucher"),multiTranskasiCheckout.getDeliveryClass().getTotal_ongkir(), VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM,data_batasan);
                        }else if(radio_delivery.isChecked() && multiTranskasiCheckout.getDeliveryClass() == null){
                            AlertDialog.Builder a = new AlertDialog.Builder(this);
                            a.setMessage("Silahkan tentukan lokasi pengiriman terlebih dulu untuk bisa menggunakan voucher ini.");
                            a.setPositiveButton("OKE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    cancel_promo = true;
                                    switch_promo.setChecked(false);
                                    txt_voucher.setVisibility(View.GONE);
                                }
                            }).setCancelable(false).show();
                        }else{
                            // Otherwise the voucher is worth cart 0's chosen shipping cost. If no
                            // cost has been chosen, the user is asked to pick one and the switch
                            // is turned off.
                            if (adapter.getMultiKeranjang().get(0).getListOngkir() != null){
                                voucherCheckout = new VoucherCheckout(data.optString("id_voucher"),adapter.getMultiKeranjang().get(0).getListOngkir().getHarga_ongkir(), VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM,data_batasan);
                            }else{
                                AlertDialog.Builder a = new AlertDialog.Builder(this);
                                a.setMessage("Ongkos kirim gagal ditemukan, silahkan pilih ongkos kirim terlebih dulu");
                                a.setPositiveButton("OKE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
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
                // Any failure while building the voucher resets the whole voucher state and closes
                // the dialog.
                cancel_promo = true;
                switch_promo.setChecked(false);
                txt_voucher.setVisibility(View.GONE);
                dialogVoucher.dismiss();
                multiTranskasiCheckout.setVoucherCheckout(null);
                Toasty.warning(this,"Maaf, Voucher tidak dapat digunakan.",Toast.LENGTH_SHORT).show();
                GueUtils.logTryError(this,e);
            }
            if (voucherCheckout != null){
                // A missing maksimal_potongan is stored as 0.
                voucherCheckout.setMaksimal_voucher(data.optInt("maksimal_potongan"));
                txt_voucher.setVisibility(View.VISIBLE);
                multiTranskasiCheckout.setVoucherCheckout(voucherCheckout);
                // The announced amount goes through getPotonganVoucher, so a free-shipping voucher
                // shows at most cart 0's shipping cost.
                txt_voucher.setText("Voucher berhasil diterapkan.\nAnda mendapatkan potongan\nsebesar " + GueUtils.getAngkaHarga(String.valueOf(getPotonganVoucher())));
                if (dialogVoucher != null) {
                    dialogVoucher.dismiss();
                }
                setPerhitunganPembayaran();
            }

        }else{
            // Below the minimum the switch is turned off through the cancel_promo path. No voucher
            // was stored, so none is cleared.
            Toasty.warning(this,"Minimal belanja harus senilai " + GueUtils.getAngkaHarga(data.optString("minimal_belanja")) + " untuk menggunakan voucher ini",Toast.LENGTH_SHORT,true).show();
            cancel_promo = true;
            switch_promo.setChecked(false);
            if (dialogVoucher != null) {
                dialogVoucher.dismiss();
            }
        }
    }

    /**
     * Handles the voucher lookup reply. Status ok with a non-empty kode_voucher continues to
     * checkMinimalBelanja, while ok with an empty code does nothing. Any other status shows the
     * "no voucher" label inside the open dialog.
     */
    private void checkVoucherResult(String res){
        try {
            JSONObject object = new JSONObject(res);
            if (object.optString("status").equals("ok")){
                JSONObject data = object.getJSONObject("data");
                if (!data.optString("kode_voucher").equals("")){ //jika ada
                    checkMinimalBelanja(data);
                }
            }else{
                TextView no_voucher = viewVoucher.findViewById(R.id.no_voucher);
               no_voucher.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            GueUtils.logTryError(this,e);
        }
    }

    /**
     * Re-evaluates an applied voucher on every recalculation. Free-shipping vouchers are rebuilt
     * from the current delivery fee or chosen shipping cost, and percentage vouchers from the
     * current raw total, while fixed cuts stay unchanged. Restrictions are then checked against
     * every product in every cart.
     */
    private void recheckVoucher(){
        //check voucher baru dari perubahan total belanja dan ongkir
        if (multiTranskasiCheckout.getVoucherCheckout() != null){
            // Only vouchers with an amount of 0 or more are re-evaluated.
            if (multiTranskasiCheckout.getVoucherCheckout().getJumlah_potongan() > -1){

                if (multiTranskasiCheckout.getVoucherCheckout().getTipe_voucher() == VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM){

                    try {
                        if (adapter.getMultiKeranjang().get(0).getTipeKeranjang() == TipeTransaksi.DELIVERY_COD || adapter.getMultiKeranjang().get(0).getTipeKeranjang() == TipeTransaksi.DELIVERY){
                            // Delivery without a chosen location unchecks the switch without
                            // cancel_promo, so the listener removes the voucher and recalculates.
                            if (multiTranskasiCheckout.getDeliveryClass().getNama_lokasi() != null){
                                VoucherCheckout newv =new VoucherCheckout(multiTranskasiCheckout.getVoucherCheckout().getId_voucher(),
                                        multiTranskasiCheckout.getDeliveryClass().getTotal_ongkir(), VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM,multiTranskasiCheckout.getVoucherCheckout().getData_batasan());
                                newv.setMaksimal_voucher(multiTranskasiCheckout.getVoucherCheckout().getMaksimal_voucher());
                                multiTranskasiCheckout.setVoucherCheckout(newv);
                                txt_voucher.setText("Voucher berhasil diterapkan.\nAnda mendapatkan potongan\nsebesar " + GueUtils.getAngkaHarga(String.valueOf(multiTranskasiCheckout.getVoucherCheckout().getJumlah_potongan())));
                            }else{
                                switch_promo.setChecked(false);
                            }
                        }else if (adapter.getMultiKeranjang().get(0).getListTipeKeranjang().get(adapter.getMultiKeranjang().get(0).getHolder().spinner_ekspedisi.getSelectedItemPosition()) == TipeTransaksi.EKSPEDISI || adapter.getMultiKeranjang().get(0).getListTipeKeranjang().get(adapter.getMultiKeranjang().get(0).getHolder().spinner_ekspedisi.getSelectedItemPosition()) == TipeTransaksi.KOSTUM){
                            VoucherCheckout newv =new VoucherCheckout(multiTranskasiCheckout.getVoucherCheckout().getId_voucher(),
                                    adapter.getMultiKeranjang().get(0).getListOngkir().getHarga_ongkir(), VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM,multiTranskasiCheckout.getVoucherCheckout().getData_batasan());
                            newv.setMaksimal_voucher(multiTranskasiCheckout.getVoucherCheckout().getMaksimal_voucher());
                            multiTranskasiCheckout.setVoucherCheckout(newv);
                            txt_voucher.setText("Voucher berhasil diterapkan.\nAnda mendapatkan potongan\nsebesar "+ GueUtils.getAngkaHarga(String.valueOf(multiTranskasiCheckout.getVoucherCheckout().getJumlah_potongan())));
                        }
                    }catch (Exception e){
                        // On failure the switch is unchecked without cancel_promo, so the listener
                        // itself removes the voucher and recalculates.
                        switch_promo.setChecked(false);
                        Toasty.warning(this,"Gagal mendapatkan informasi voucher, silahkan coba kembali",Toast.LENGTH_LONG).show();
                        GueUtils.logTryError(this,e);
                    }

                }else if (multiTranskasiCheckout.getVoucherCheckout().getTipe_voucher() == VoucherCheckout.TIPE_VOUCHER.DISKON){
                    // Same truncating percentage as when the voucher was first applied, now using
                    // the current raw total.
                    int potongan = adapter.getTotalBelanjaRaw() * multiTranskasiCheckout.getVoucherCheckout().getJumlah_persen() / 100;
                    VoucherCheckout newV = new VoucherCheckout(multiTranskasiCheckout.getVoucherCheckout().getId_voucher(),potongan, VoucherCheckout.TIPE_VOUCHER.DISKON,multiTranskasiCheckout.getVoucherCheckout().getJumlah_persen(),multiTranskasiCheckout.getVoucherCheckout().getData_batasan());
                    newV.setMaksimal_voucher(multiTranskasiCheckout.getVoucherCheckout().getMaksimal_voucher());
                    multiTranskasiCheckout.setVoucherCheckout(newV);
                    txt_voucher.setText("Voucher berhasil diterapkan.\nAnda mendapatkan potongan\nsebesar " + GueUtils.getAngkaHarga(String.valueOf(multiTranskasiCheckout.getVoucherCheckout().getJumlah_potongan())));
                }
                try {
                    if (multiTranskasiCheckout.getVoucherCheckout().getData_batasan() != null) {
                        if (multiTranskasiCheckout.getVoucherCheckout().getData_batasan().length() > 0) {
                            try{
                                Boolean ok = false;
                                // Restriction entries match by tipe: "0" product id, "1" category,
                                // "2" origin, "3" the first cart's membership id. One match for
                                // any product in any cart accepts the voucher. With no match at
                                // all, the voucher is removed and the switch turned off.
                                for (int i =0; i< multiTranskasiCheckout.getVoucherCheckout().getData_batasan().length(); i++){
                                    JSONObject object = multiTranskasiCheckout.getVoucherCheckout().getData_batasan().getJSONObject(i);
                                    for (MultiKeranjangCheckout mk : adapter.getMultiKeranjang()){
                                        for (MultiProdukCheckout md : mk.getMultiProdukCheckouts()){
                                            if (object.optString("tipe").equals("0") && object.optString("id").equals(md.getId_barang())){
                                                ok = true;
                                            }else if (object.optString("tipe").equals("1") && object.optString("id").equals(md.getId_kategori())){
                                                ok = true;
                                            }else if (object.optString("tipe").equals("2") && object.optString("id").equals(md.getId_origin())){
                                                ok = true;
                                            }else if (object.optString("tipe").equals("3") && adapter.getMultiKeranjang().get(0).getMembershipOngkirGlobal() != null && object.optString("id").equals(adapter.getMultiKeranjang().get(0).getMembershipOngkirGlobal().getId_ship())){
                                                ok = true;
                                            }
                                        }
                                    }
                                }
                                if (!ok){
                                    Toasty.warning(this,"Voucher ini tidak bisa digunakan pada produk ini",Toast.LENGTH_LONG).show();
                                    cancel_promo = true;
                                    switch_promo.setChecked(false);
                                    txt_voucher.setVisibility(View.GONE);
                                    multiTranskasiCheckout.setVoucherCheckout(null);
                                }
                            }catch (Exception e){
                                GueUtils.logTryError(this,e);
                            }
                        }
                    }
                }catch (Exception e){
                    GueUtils.logTryError(this,e);
                }
            }
        }

    }

    /**
     * Returns the discount to show. A free-shipping voucher larger than cart 0's shipping cost is
     * capped at that cost, for example a 20000 voucher on 15000 shipping gives 15000. Other
     * positive amounts are returned unchanged. No voucher, a zero or negative amount, or any error
     * gives 0.
     */
    public int getPotonganVoucher(){
        try {
            if (multiTranskasiCheckout != null && multiTranskasiCheckout.getVoucherCheckout() != null) {

                if (adapter.getMultiKeranjang().get(0) != null && adapter.getMultiKeranjang().get(0).getListOngkir() != null && multiTranskasiCheckout.getVoucherCheckout().getTipe_voucher() == VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM && multiTranskasiCheckout.getVoucherCheckout().getJumlah_potongan() > adapter.getMultiKeranjang().get(0).getListOngkir().getHarga_ongkir()) {
                    return adapter.getMultiKeranjang().get(0).getListOngkir().getHarga_ongkir();
                } else if (multiTranskasiCheckout.getVoucherCheckout().getJumlah_potongan() > 0) {
                    return multiTranskasiCheckout.getVoucherCheckout().getJumlah_potongan();
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this,e);
        }
        return 0;
    }

    /**
     * Serialises the sender name and phone for the order. Returns an empty string if building the
     * JSON fails.
     */
    private String getDataDropshop(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nama_pengirim",nama_pengirim.getText().toString());
            jsonObject.put("nomor_pengirim",no_hp_dropship.getText().toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            GueUtils.logTryError(this,e);
        }
        return "";
    }

    /**
     * True only when dropship is switched on and both fields are filled. An empty field shows an
     * error and takes focus. The caller stops on false while the switch is on, and otherwise
     * reads false as "send no dropship data".
     */
    private Boolean checkDataDropship(){
        if (switch_dropship.isChecked()) {
            if (TextUtils.isEmpty(nama_pengirim.getText().toString())) {
                nama_pengirim.setError("Masukkan nama pengirim");
                nama_pengirim.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(no_hp_dropship.getText().toString())) {
                no_hp_dropship.setError("Masukkan nomor telepon pengirim");
                no_hp_dropship.requestFocus();
                return false;
            }
            return true;
        }
        return false;
    }

    public String getDataDelivery(){
        return multiTranskasiCheckout.getDataDelivery();
    }

    /**
     * Wires the confirm button. The button only submits once checkAllReq passes, which may first
     * ask for a PIN. Before the request, blockKonfirmasi replaces the listener so repeated taps
     * cannot submit twice. COD orders send no "rekening" parameter. The reply is handled as code
     * 5.
     */
    public void initializeKonfirmasiBelanja(){
        konfirmasi_belanja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_dropship.isChecked() && !checkDataDropship()){
                    return;
                }
                if (checkAllReq()){
                    blockKonfirmasi();
                    HashMap<String,String> param = new HashMap<>();
                    if (radio_saldo.isChecked()){
                        param.put("rekening", GueUtils.getNamaSaldo(KonfirmasiTransaksi.this));
                        param.put("gunakan_saldo","true");
                    }else if (radio_transfer.isChecked()){
                        param.put("rekening",listRekenings.get(spinner_rekening.getSelectedItemPosition()).getNama_rekening());
                    }
                    // The client total is sent along. A server that computes a different total
                    // answers "wrong_value", which closes the screen.
                    param.put("total_belanja",String.valueOf(adapter.getTotalBelanja()));
                    if (kode_unik_trans && !switch_konfirmasi.isChecked() && radio_transfer.isChecked()){
                        param.put("kode_unik_trans","true");
                    }

                    if (multiTranskasiCheckout.getVoucherCheckout() != null){
                        param.put("id_voucher",multiTranskasiCheckout.getVoucherCheckout().getId_voucher());
                    }

                    if (checkDataDropship()) {
                        param.put("data_dropship", getDataDropshop());

                        // Reseller profit is sent only together with dropship data, and only when
                        // the adapter reports an amount.
                        if (adapter.getJumlah_KeuntunganReseller() != null){ //jika ada keuntungan reseller
                            param.put("reseller",adapter.getJumlah_KeuntunganReseller());
                        }
                    }
                    param.put("konfirmasi_otomatis",switch_konfirmasi.isChecked()?"1":"0");
                    if (nama_cod.equals("SICEPAT")){
                        param.put("cod_using_sicepat","true");
                    }

                    param.put("token_trans", multiTranskasiCheckout.getToken_trans());
                    param.put("url", getString(R.string.endpoint) + "transaksi/multi/SimpanTransaksiMulti.php");
                    param.put("pilihan_ongkir",adapter.getDataPilihanKeranjang());

                    //confirm transkasi
                    GueUtils.showSimpleProgressDialog(KonfirmasiTransaksi.this,"Silahkan tunggu","Sedang membuat pesanan...",false);

                    HttpRequesterNew request = new HttpRequesterNew(KonfirmasiTransaksi.this, param,5,KonfirmasiTransaksi.this);
                }
            }
        });
    }

    /**
     * After a submission, any further tap shows a warning that cannot be cancelled, whose button
     * opens the dashboard as a new task. Each such tap also reports the repeated attempt for the
     * user, without waiting for an answer. The finishing and destroyed check keeps the dialog off
     * a window that is going away.
     */
    private void blockKonfirmasi() {
        konfirmasi_belanja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing() && !isDestroyed()){
                    new AlertDialog.Builder(KonfirmasiTransaksi.this)
                            .setTitle("Perhatian!")
                            .setMessage("Anda telah menekan tombol bayar/beli, anda tidak bisa menekan tombol bayar lebih dari 1x.\n\n- Coba periksa apakah pesanan ini telah muncul pada halaman daftar Transaksi.\n- Jika anda membeli menggunakan saldo, restart aplikasi ini untuk melihat perubahan jumlah saldo anda.\n\nDemi keamanan, halaman transaksi ini akan ditutup.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(KonfirmasiTransaksi.this, Dashboard_New.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            })
                            .setCancelable(false)
                            .show();
                    HashMap<String, String> param = new HashMap<>();
                    param.put("url", getString(R.string.endpoint) + "auth/double_data.php");
                    param.put("id_user", GueUtils.id_user(KonfirmasiTransaksi.this));
                    new NonBlockingRequester(param);
                }
            }
        });
    }

    /**
     * Final checks before submitting, in order: a negative total, a balance below the total,
     * delivery without delivery data, expedition without a chosen cost, JNT-COD at cost 0, and no
     * payment method. The first failure shows its message and returns false. A total equal to the
     * balance passes.
     */
    private Boolean checkAllReq() {
        MultiKeranjangCheckout multiKeranjangCheckout = adapter.getMultiKeranjang().get(0);
        if (adapter.getTotalBelanja() < 0) {
            Toasty.error(this, "Pesanan anda kurang dari 0 rupiah", Toast.LENGTH_SHORT).show();
            return false;
        } else if (radio_saldo.isChecked() && adapter.getTotalBelanja() > multiTranskasiCheckout.getJumlahSaldo()) {
            Toasty.info(this, "Saldo anda tidak cukup", Toast.LENGTH_SHORT).show();
            return false;
        } else if (radio_transfer.isChecked() && listRekenings == null) {
            Toasty.info(this, "Maaf, daftar rekening saat ini sedang tidak tersedia.", Toast.LENGTH_SHORT).show();
            return false;
        } else  if ((multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.DELIVERY_COD || multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.DELIVERY) && multiTranskasiCheckout.getDataDelivery().equals("none")){
            Toasty.info(this, "Silahkan pilih alamat delivery kembali", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            if (multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.EKSPEDISI && !adapter.checkAllReq()) {
                Toasty.info(this, "Silahkan pilih ongkos kirim", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if (multiKeranjangCheckout.getTipeKeranjang() == TipeTransaksi.COD_JNT && multiKeranjangCheckout.getListOngkir().getHarga_ongkir() == 0){
                    Toasty.info(this, "Ongkos kirim tidak tersedia", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (!radio_saldo.isChecked() && !radio_cod.isChecked() && !radio_transfer.isChecked()) {
                    Toasty.info(this, "Pilih metode pembayaran terlebih dulu", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    // When a PIN is required, the PIN dialog is shown and false is returned. A
                    // valid PIN clears butuh_pin and taps the button again, so the second pass
                    // reaches the true result.
                    if (butuh_pin){
                        DialogPIN dialogPIN = new DialogPIN();
                        dialogPIN.setPinType(PinType.CONFIRM_PAYMENT,getTokenTrans());
                        dialogPIN.setOnPinChecked(this);
                        dialogPIN.show(getSupportFragmentManager(),"pin");
                        return false;
                    }
                    return true;
                }
            }
        }
    }

    /**
     * Returns null instead of an empty token, so callers can tell a missing token apart.
     */
    public String getTokenTrans(){
        if (multiTranskasiCheckout != null && multiTranskasiCheckout.getToken_trans() != null && !multiTranskasiCheckout.getToken_trans().equals("")){
            return multiTranskasiCheckout.getToken_trans();
        }
        return null;
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * An invalid PIN changes nothing. A valid one lifts the PIN requirement until the next reload
     * of the checkout, then repeats the confirm tap.
     */
    @Override
    public void isPinValid(boolean valid) {
        if (!valid) {
            return;
        }
        butuh_pin = false;
        konfirmasi_belanja.performClick();
    }

    /**
     * Must be set before COD is chosen to affect the cost lookup, because the courier name is read
     * when the request is built and again when its reply is parsed.
     */
    public void setNama_cod(String nama_cod) {
        this.nama_cod = nama_cod;
    }
}
