/*
 * Shows one product's detail screen and drives its buy, cart, favourite, shipping-cost, share and
 * review actions. onCreate binds the views and calls getData, which requests the product by the
 * id_barang intent extra. Each server reply comes back through onTaskCompleted with a request
 * code: 1 product, 2 add to cart, 3 favourite, 4 reviews, 6 review report. addData fills the
 * views, builds the image slider, variants and settings, wires every click handler, and then
 * starts the review request. Fields such as stok, list_varian, infoDigital, min_beli and url_maps
 * are set while parsing and read later by the click handlers, the buy dialogs and the HTML
 * template filler.
 */
package co.belvivik.PRODUK;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AKUN.CHAT.ChatActivity;
import co.belvivik.AUTH.DaftarActivity;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.BrandUtls;
import co.belvivik.DialogCekOngkir;
import co.belvivik.DialogDetailGambar;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ItemMultiBuy;
import co.belvivik.ItemSingleBuy;
import co.belvivik.ListVarian;
import co.belvivik.OnBuyConfirm;
import co.belvivik.R;
import co.belvivik.ULASAN.DialogSemuaUlasan;
import co.belvivik.ULASAN.DialogUlasan;
import co.belvivik.ULASAN.List_SemuaUlasan;
import co.belvivik.ULASAN.RecycleUlasan;
import co.belvivik.ULASAN.UlasanListener;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import id.costum.InfoDigital;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.html.HtmlEscape;

public class Detail_Barang extends AppCompatActivity implements AsyncTaskCompleteListener,BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, OnBuyConfirm, UlasanListener {
    /**
     * Views filled by addData from the product JSON; several of them are later read back as text
     * by getHtmlReplacerDetailProduk and the share builder.
     */
    private TextView kondisi,judul_detail,harga_detail,detail_sku,detail_kondisi,detail_merek,detail_isi,detail_garansi,detail_warna,detail_berat,detail_stok,detail_tanggal,diskon,deskripsi_singkat,detail_ukuran,harga_asli;
    private WebView deskripsi_panjang;
    private SliderLayout mDemoSlider;
    private FloatingActionButton fab,fab_keranjang,fab_chat;
    /**
     * Row containers hidden with GONE when their field is empty or "null"; beli and keranjang are
     * the bottom buy and cart buttons.
     */
    private LinearLayout linier_sku,linier_merek,linier_warna,beli,linier_ukuran,linier_isi,keranjang,linier_diskon;
    private Button ajukan_pertanyaan,detail_btn_ulasan,ongkir_barang;
    /**
     * Product id from the launching intent, sent with the product, cart, favourite, review and
     * chat requests.
     */
    private String id_barang;
    /**
     * Stock count from the product JSON, passed to ItemSingleBuy and put into the {{stok_produk}}
     * placeholder.
     */
    private int stok;
    private CardView card_ket_bar;
    private ProgressBar progress_detail;
    /**
     * Stays null until the response has a "varian" array; the cart and buy handlers check it for
     * null or empty to choose between the single and the variant flow.
     */
    private ArrayList<ListVarian> list_varian;
    private ImageButton share_produk;
    ImageView icon_keranjang_btn;
    /**
     * js_ulasan holds the branding review configuration from BrandUtls.getUlasan, not a server
     * review; js_share holds the share flags, either read from advanced settings or defaulted to
     * three true keys.
     */
    JSONObject js_ulasan,js_share;
    private List<String> chipWarna, chipUkuran;
    /**
     * Plain text of the long HTML description, kept for the share text.
     */
    String plainTextFromHTML;
    /**
     * Stays null unless setting_barang has "preorder"; passed to ItemSingleBuy as is.
     */
    String jumlah_preorder = null;
    /**
     * Stays null unless setting_barang has "min_beli"; given to ItemSingleBuy and to the variant
     * setup.
     */
    Integer min_beli = null;
    /**
     * Set to true when any shipping entry is named "PRODUK DIGITAL"; this hides the shipping-cost
     * button in the button-layout logic.
     */
    private Boolean produk_digital = false;
    /**
     * Built from setting_barang's "digital" object, or from "caption_fisik" with input type
     * "teks"; stays null when neither key is present.
     */
    InfoDigital infoDigital = null;
    String url_gambar = "";
    /**
     * Picasso keeps only a weak reference to a Target, so this field keeps the share target alive
     * while its image loads.
     */
    Target targetShare = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds every view before getData is called, because addData and the response handlers use
        // these fields without null checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_barang);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is cleared here and later set to the product name in addData once the data
        // arrives.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //slider gambar
        mDemoSlider = findViewById(R.id.slider);
        ajukan_pertanyaan = findViewById(R.id.ajukan_pertanyaan);
        linier_diskon = findViewById(R.id.linier_diskon);
        progress_detail = findViewById(R.id.progress_detail);
        diskon = findViewById(R.id.diskon);
        share_produk = findViewById(R.id.share_produk);
        ongkir_barang = findViewById(R.id.ongkir_barang);
        harga_asli = findViewById(R.id.harga_asli);
        // May be null if the launching intent has no such extra; it is passed unchanged to every
        // request.
        id_barang = getIntent().getStringExtra("id_barang");
        fab_keranjang = findViewById(R.id.fab_keranjang);
        fab_chat = findViewById(R.id.fab_chat);
        fab = findViewById(R.id.fab);
        detail_sku = findViewById(R.id.detail_sku);
        detail_merek = findViewById(R.id.detail_merek);
        detail_warna = findViewById(R.id.detail_warna);
        detail_ukuran = findViewById(R.id.detail_ukuran);
        detail_berat = findViewById(R.id.detail_berat);
        detail_kondisi = findViewById(R.id.detail_kondisi);
        detail_isi = findViewById(R.id.detail_isi);
        detail_garansi = findViewById(R.id.detail_garansi);
        detail_stok = findViewById(R.id.detail_stok);
        detail_tanggal = findViewById(R.id.detail_tanggal);
        detail_btn_ulasan = findViewById(R.id.detail_btn_ulasan);
        judul_detail = findViewById(R.id.judul_detail);
        harga_detail = findViewById(R.id.harga_detail);
        kondisi = findViewById(R.id.kondisi);
        deskripsi_panjang = findViewById(R.id.deskripsi_panjang);
        // The long description is server HTML shown in a WebView; scripts in it do not run.
        deskripsi_panjang.getSettings().setJavaScriptEnabled(false);
        deskripsi_singkat = findViewById(R.id.deskripsi_singkat);
        icon_keranjang_btn = findViewById(R.id.icon_keranjang_btn);
        linier_sku = findViewById(R.id.linier_sku);
        linier_merek = findViewById(R.id.linier_merek);
        linier_warna = findViewById(R.id.linier_warna);
        linier_ukuran = findViewById(R.id.linier_ukuran);
        linier_isi = findViewById(R.id.linier_isi);
        // The slider uses the layout's own indicator view in place of its built-in one.
        mDemoSlider.setCustomIndicator((PagerIndicator) findViewById(R.id.indikator));
        beli = findViewById(R.id.Beli_Button);
        keranjang = findViewById(R.id.Keranjang_Button);
        ajukan_pertanyaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat opens only when GueUtils.onStatusAkunCheck accepts the current account
                // state; the product title is read from the view, so it is empty if addData has
                // not run yet.
                if(GueUtils.onStatusAkunCheck(Detail_Barang.this)){
                    Intent j = new Intent(Detail_Barang.this, ChatActivity.class);
                    j.putExtra("id_barang",id_barang);
                    j.putExtra("nama_barang",judul_detail.getText().toString());
                    startActivity(j);
                }
            }
        });
        // Branding text overrides for two labels; when the lookup returns null the layout text
        // stays as it is.
        if(BrandUtls.getTeksnIcon(this,"txt_6") != null){
            ((TextView)findViewById(R.id.txt_6)).setText(BrandUtls.getTeksnIcon(this,"txt_6"));
        }
        if(BrandUtls.getTeksnIcon(this,"txt_7") != null){
            ((TextView)findViewById(R.id.txt_7)).setText(BrandUtls.getTeksnIcon(this,"txt_7"));
        }
        // Only the product request starts here; reviews are requested later from addData, after
        // the product is known to exist.
        getData();
    }

    /**
     * Request code 1 sends the reply to addData through onTaskCompleted; the "url" key carries the
     * endpoint next to the id_barang value.
     */
    private void getData(){
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("url", getString(R.string.endpoint)+"produk/get_produk.php");
        map.put("id_barang",id_barang);
        new HttpRequesterNew(this,map,1,this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen; the call still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeOut(){
        finish();
    }

    @Override
    public void onTaskCompleted(String result, int code) {
        // Hidden for every response code, not only for the first product load.
        progress_detail.setVisibility(View.GONE);
        // Dispatches on the request code given to HttpRequesterNew: 1 product, 2 cart, 3
        // favourite, 4 reviews, 6 report.
        if(code == 1){
            addData(result);
        }else if(code == 2){
            try{
                JSONObject jn = new JSONObject(result);
                // A status other than "ok" shows a failure toast; a body that is not JSON shows a
                // retry toast.
                if(jn.optString("status").equals("ok")){
                    ProdukClass.showDialogKeranjangSukses(this,judul_detail.getText().toString());
                }else{
                    Toasty.error(this,"Item gagal ditambahkan",Toast.LENGTH_LONG,true).show();
                }
            }catch (JSONException je){
                Toasty.warning(this,"Silahkan ulangi kembali",Toast.LENGTH_LONG).show();
            }
            // The cart icons were swapped to a progress image when the request started; they are
            // put back here whatever the outcome, so a failed add does not leave the spinner
            // showing.
            try{
                //kembaliin dulu itemnya
                fab_keranjang.setImageResource(R.drawable.ic_shopping_cart_48px);
                icon_keranjang_btn.setImageResource(R.drawable.ic_shopping_cart_48px);
            }catch (Exception ex){

            }
        }else if(code == 3){
            // Favourite confirmation appears only when GueUtils.cekStatusRespon accepts the reply;
            // otherwise nothing is shown.
            if(GueUtils.cekStatusRespon(result)) ProdukClass.showFavoriteAdd(this,judul_detail.getText().toString()+"\nditambahkan ke favorit");
        }else if(code == 4){
            // Builds a flat list of typed rows for RecycleUlasan: 4 is a section header, 1 the
            // user's own review, 2 the star counts, 3 another user's review, and 6 or 5 closes the
            // list depending on whether "semua_ulasan" exists.
            try {
                JSONObject jn = new JSONObject(result);
                if(jn.optString("status").equals("ok")){
                    ArrayList<List_SemuaUlasan> list = new ArrayList<>();
                    // These locals shadow the js_ulasan field, which is why the field is reached
                    // below as this.js_ulasan.
                    JSONObject js_ulasan, js_rating;
                    JSONArray js_semua_ulasan;
                    if(jn.has("ulasan_saya")){
                        js_ulasan = jn.getJSONObject("ulasan_saya");
                        // optString returns "null" for a JSON null, so a user with transactions
                        // but no rating gets the write-review button; a user with a rating gets
                        // their review at the top of the list instead.
                        if(js_ulasan.optInt("total_transaksi") > 0 && js_ulasan.optString("rating").equals("null")) {
                            initializeUlasan();
                        }else if(!js_ulasan.optString("rating").equals("null")){
                            list.add(new List_SemuaUlasan(4,"Ulasan Saya"));
                            list.add(new List_SemuaUlasan(1,js_ulasan.optString("id_ulasan"),
                                    js_ulasan.optString("isi_ulasan"),
                                    js_ulasan.optString("tanggal_ulasan"),
                                    js_ulasan.optString("url_gambar_ulasan"),
                                    js_ulasan.optString("nama_user"),
                                    js_ulasan.optString("foto_profil"),
                                    js_ulasan.optString("anonim"),
                                    js_ulasan.optInt("rating"),
                                    js_ulasan.optString("balasan_admin")
                            ));
                        }
                    }
                    if(jn.has("total_rating")){
                        js_rating = jn.getJSONObject("total_rating");
                        list.add(new List_SemuaUlasan(4,"Rating Produk"));
                        // Counts are passed from five stars down to one; a missing key gives 0
                        // through optInt.
                        list.add(new List_SemuaUlasan(2,
                                js_rating.optInt("ra5"),
                                js_rating.optInt("ra4"),
                                js_rating.optInt("ra3"),
                                js_rating.optInt("ra2"),
                                js_rating.optInt("ra1")));
                    }
                    if(jn.has("semua_ulasan")){
                        list.add(new List_SemuaUlasan(4,"Ulasan Produk"));
                        js_semua_ulasan = jn.getJSONArray("semua_ulasan");
                        // Each review becomes a type-3 row in server order.
                        for(int i = 0; i<js_semua_ulasan.length(); i++){
                            js_ulasan = js_semua_ulasan.getJSONObject(i);
                            list.add(new List_SemuaUlasan(3,js_ulasan.optString("id_ulasan"),
                                    js_ulasan.optString("isi_ulasan"),
                                    js_ulasan.optString("tanggal_ulasan"),
                                    js_ulasan.optString("url_gambar_ulasan"),
                                    js_ulasan.optString("nama_user"),
                                    js_ulasan.optString("foto_profil"),
                                    js_ulasan.optString("anonim"),
                                    js_ulasan.optInt("rating"),
                                    js_ulasan.optString("balasan_admin")
                            ));
                        }
                        // Type 6 follows a present review array, type 5 stands in when the array
                        // is missing.
                        list.add(new List_SemuaUlasan(6,""));
                    }else{
                        list.add(new List_SemuaUlasan(5,""));
                    }
                    //Recycle ini dulu, jangan lupa.
                    if(jn.has("semua_ulasan") && this.js_ulasan != null){
                        // The list is shown only if the branding review config exists and its
                        // radio_ulasan_view is 0; with value 1, or with no config, the request
                        // runs but the list stays hidden.
                        if(this.js_ulasan.optInt("radio_ulasan_view") == 0){
                            ((CardView)findViewById(R.id.card_ulasan)).setVisibility(View.VISIBLE);

                            RecyclerView r_produk = findViewById(R.id.rv_ulasan_produk);
                            RecycleUlasan ru = new RecycleUlasan(this,list,id_barang,judul_detail.getText().toString());
                            LinearLayoutManager llm = new LinearLayoutManager(this);
                            // Fixed size is set before the adapter; a later reply builds a new
                            // adapter, so the list shows the latest data.
                            r_produk.setHasFixedSize(true);
                            r_produk.setLayoutManager(llm);
                            r_produk.setAdapter(ru);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }else if(code == 6){
            // On success the all-reviews dialog is closed if it is showing, and the reviews are
            // fetched again so the hidden review leaves the list.
            if(GueUtils.cekStatusRespon(result)){
                Toasty.success(this, "Ulasan telah disembunyikan dari anda.", Toast.LENGTH_LONG).show();
                Fragment f = getSupportFragmentManager().findFragmentByTag("semua_ulasan");
                if (f != null && f.isVisible() && f instanceof DialogSemuaUlasan) {
                    ((DialogSemuaUlasan) f).dismiss();
                }
                checkUlasan();
            }else{
                // Without the "same_user" marker a failed report shows nothing.
                if(result.contains("same_user")){
                    Toasty.warning(this, "Tidak bisa melaporkan ulasan sendiri, silahkan lakukan edit ulasan produk anda").show();
                }
            }
        }
    }

    /**
     * Parses the product reply and fills the screen; JSON errors escaping the inner try blocks end
     * in the retry toast at the bottom.
     */
    private void addData(String result) {
        try {
            JSONObject jn = new JSONObject(result);
            JSONArray js_list_gambar, js_array_ekspedisi, js_warna, js_ukuran;
            JSONObject js_data, js_ekspedisi;
            // Recreated on every load, so a reload through onUlasanCreated does not add colours or
            // sizes twice.
            chipWarna = new ArrayList<>();
            chipUkuran = new ArrayList<>();
            if(jn.optString("status").equals("ok")){
                js_data = jn.getJSONObject("data");
                // A deleted product shows a warning and asks the activity to finish; the rest of
                // this method still runs on the finishing activity.
                if(js_data.optInt("dihapus") == 1){
                    Toasty.warning(this,"Produk ini telah dihapus",Toast.LENGTH_LONG).show();
                    finish();
                }
                judul_detail.setText(js_data.optString("nama_barang"));
                harga_detail.setText(GueUtils.getAngkaHarga(js_data.optString("harga_barang")));
                kondisi.setText(js_data.optString("kondisi_barang"));
                kondisi.setVisibility(View.VISIBLE);
                detail_kondisi.setText(js_data.optString("kondisi_barang"));
                // Servers may send a missing field as the text "null", so both that and an empty
                // string hide the row.
                if(js_data.optString("deskripsi_singkat").equals("null") || js_data.optString("deskripsi_singkat").equals("")){
                    deskripsi_singkat.setVisibility(View.GONE);
                }else{
                    deskripsi_singkat.setText(js_data.optString("deskripsi_singkat"));
                }
                // Zero or negative stock overrides the short description with a red notice and
                // makes it visible, even if it was hidden just above.
                if(js_data.optInt("stok_barang") <= 0){
                    deskripsi_singkat.setText("Stok produk ini sedang kosong.");
                    deskripsi_singkat.setTextColor(Color.parseColor("#ff6054"));
                    deskripsi_singkat.setVisibility(View.VISIBLE);
                }
                // Html.fromHtml strips the tags; the result is used only for the share text.
                plainTextFromHTML = Html.fromHtml(js_data.optString("deskripsi_panjang")).toString();
                if((js_data.optString("sku").equals("null") || js_data.optString("sku").equals(""))){
                    linier_sku.setVisibility(View.GONE);
                }else{
                    detail_sku.setText(js_data.optString("sku"));
                }
                if((js_data.optString("merek").equals("null") || js_data.optString("merek").equals(""))){
                    linier_merek.setVisibility(View.GONE);
                }else{
                    detail_merek.setText(js_data.optString("merek"));
                }
                if((js_data.optString("warna").equals("null") || js_data.optString("warna").equals(""))){
                    linier_warna.setVisibility(View.GONE);
                }else{
                    // The JSON array text is flattened for display, so ["Red","Blue"] becomes Red,
                    // Blue.
                    detail_warna.setText(js_data.optString("warna").replace("[","").replace("]","").replace("\"","").replace(",", ", "));
                }
                if((js_data.optString("ukuran").equals("null") || js_data.optString("ukuran").equals(""))){
                    linier_ukuran.setVisibility(View.GONE);
                }else{
                    detail_ukuran.setText(js_data.optString("ukuran").replace("[","").replace("]","").replace("\"","").replace(",", ", "));
                }
                // Weight is shown with a gram suffix; the same text later fills {{berat}}.
                detail_berat.setText(js_data.optString("berat")+"gr");
                if((js_data.optString("dalam_kotak").equals("null") || js_data.optString("dalam_kotak").equals(""))){
                    linier_isi.setVisibility(View.GONE);
                }else{
                    detail_isi.setText(js_data.optString("dalam_kotak"));
                }
                if((js_data.optString("garansi").equals("null") || js_data.optString("garansi").equals(""))){
                    // An empty warranty field shows a fixed message rather than hiding the row.
                    detail_garansi.setText("Tidak ada garansi");
                }else{
                    detail_garansi.setText(js_data.optString("garansi"));
                }
                // The discount block appears only when the original price is neither "0", "null"
                // nor empty.
                if((!js_data.optString("harga_barang_asli").equals("0") && !js_data.optString("harga_barang_asli").equals("null") && !js_data.optString("harga_barang_asli").equals("") )){
                    linier_diskon.setVisibility(View.VISIBLE);
                    double hasil = js_data.optDouble("harga_barang_asli") - js_data.optDouble("harga_barang");
                    // Discount percent is (original - price) / original * 100, floored; e.g.
                    // original 99000 and price 66000 give 33000 / 99000 * 100 = 33.33, shown as
                    // "33% OFF".
                    double per = hasil / js_data.optDouble("harga_barang_asli") * 100;
                    diskon.setText(Math.round(Math.floor(per))+"% OFF");
                    harga_asli.setText(GueUtils.getAngkaHarga(js_data.optString("harga_barang_asli")));
                    // setPaintFlags replaces all paint flags with strike-through alone.
                    harga_asli.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                stok = js_data.optInt("stok_barang");
                detail_stok.setText(js_data.optString("stok_barang")+ " produk");
                detail_tanggal.setText(js_data.optString("tanggal"));
                getSupportActionBar().setTitle(js_data.optString("nama_barang"));
                // Chip lists are filled only when GueUtils.cekList accepts the string; they feed
                // the buy dialog when there are no variants.
                if(GueUtils.cekList(js_data.optString("warna"))){
                    js_warna = new JSONArray(js_data.optString("warna"));
                    for (int i = 0; i < js_warna.length(); i++) {
                        chipWarna.add(js_warna.getString(i));
                    }
                }
                if(GueUtils.cekList(js_data.optString("ukuran"))){
                    js_ukuran = new JSONArray(js_data.optString("ukuran"));
                    for (int i = 0; i < js_ukuran.length(); i++) {
                        chipUkuran.add(js_ukuran.getString(i));
                    }
                }
                js_list_gambar = jn.optJSONArray("list_gambar");
                // The slider must be built before the description, because
                // getHtmlReplacerDetailProduk reads url_maps to fill the photo placeholders.
                getSlide_Gambar(js_list_gambar);
                // The description is unescaped, then its placeholders are filled from the current
                // view text; the variant price range and the Pascabayar label are set later, so
                // the description keeps the single price.
                deskripsi_panjang.loadDataWithBaseURL(null, getHtmlReplacerDetailProduk(HtmlEscape.unescapeHtml(js_data.optString("deskripsi_panjang"))), "text/html","utf-8", null);
                //jumlah harga grosir
                try {
                    // The wholesale card is shown only when ProdukClass.getHargaGrosir returns a
                    // non-null text.
                    String setHGrosir = ProdukClass.getHargaGrosir(js_data);
                    if(setHGrosir != null){
                        ((CardView)findViewById(R.id.card_grosir)).setVisibility(View.VISIBLE);
                        TextView grosir = findViewById(R.id.grosir);
                        grosir.setText(setHGrosir);
                    }
                    //setting barang
                    if(!js_data.optString("setting_barang").equals("") && !js_data.optString("setting_barang").equals("null")){
                        try {
                            // setting_barang is a JSON object stored as a string; parse errors
                            // here show a retry toast but leave the rest of the screen loading.
                            JSONObject ob_setting = new JSONObject(js_data.optString("setting_barang"));
                            // Cashback details are shown only when GueUtils.getStatusSaldo is true
                            // and the setting has a "cashback" object.
                            if(GueUtils.getStatusSaldo(this)){
                                if(ob_setting.has("cashback")){
                                    //initialize
                                    LinearLayout linear_cash = findViewById(R.id.linier_cash_detail);
                                    TextView caption_misteri = findViewById(R.id.caption_cash);
                                    TextView jumlah_cashback = findViewById(R.id.jumlah_cash);
                                    linear_cash.setVisibility(View.VISIBLE);
                                    TextView info_cashback = findViewById(R.id.info_cash);
                                    JSONObject js_cashback = ob_setting.getJSONObject("cashback");
                                    if(js_cashback.has("caption")){
                                        caption_misteri.setVisibility(View.VISIBLE);
                                        caption_misteri.setText(js_cashback.optString("caption"));
                                    }
                                    // Type "persen" shows a percent with a maximum and a minimum
                                    // purchase; any other type shows a fixed amount with a minimum
                                    // purchase.
                                    if(js_cashback.optString("tipe_cashback").equals("persen")){
                                        jumlah_cashback.setText("Cashback "+js_cashback.optString("jumlah_cashback")+"%");
                                        info_cashback.setText("Maksimal cashback "+GueUtils.getAngkaHarga(js_cashback.optString("maksimal_cashback"))+", dengan minimum pembelian "+GueUtils.getAngkaHarga(js_cashback.optString("minimum_pembelian")));
                                    }else{
                                        jumlah_cashback.setText("Cashback "+GueUtils.getAngkaHarga(js_cashback.optString("jumlah_cashback")));
                                        info_cashback.setText("Minimum pembelian "+GueUtils.getAngkaHarga(js_cashback.optString("minimum_pembelian")));
                                    }
                                }
                            }

                            if(ob_setting.has("digital")){
                                JSONObject js_digital = ob_setting.getJSONObject("digital");
                                // only_one defaults to false when absent; the other boolean flags
                                // default to false through optBoolean.
                                infoDigital = new InfoDigital(js_digital.optString("caption"),js_digital.optString("tipe_input"),js_digital.optBoolean("wajib_isi"),js_digital.optBoolean("only_one", false),js_digital.optBoolean("is_bulk"));
                                if(js_digital.has("hide_ket")){
                                    // A digital product can hide the info card; hide_info below
                                    // hides the same card for any product.
                                    if(js_digital.optBoolean("hide_ket")) {
                                        card_ket_bar = findViewById(R.id.card_ket_bar);
                                        card_ket_bar.setVisibility(View.GONE);
                                    }
                                }
                            }else{
                                //NORMAL KONVERSI DATANYA
                                if(ob_setting.has("caption_fisik")){
                                    // A physical product with a caption still gets an InfoDigital,
                                    // as optional plain text input, so the buy dialog can ask for
                                    // a note.
                                    infoDigital = new InfoDigital(ob_setting.optString("caption_fisik"),"teks",false,false,false);
                                }
                            }
                            if(ob_setting.has("hide_info")){
                                if(ob_setting.optBoolean("hide_info")){
                                    card_ket_bar = findViewById(R.id.card_ket_bar);
                                    card_ket_bar.setVisibility(View.GONE);
                                }
                            }
                            //Pre order
                            if(ob_setting.has("preorder")){
                                LinearLayout linearPreorder = findViewById(R.id.linier_preorder);
                                linearPreorder.setVisibility(View.VISIBLE);
                                TextView preorder = findViewById(R.id.preorder);
                                // Pre-order days are shown with a day suffix, and the raw string
                                // is kept for the buy dialog.
                                preorder.setText(ob_setting.optString("preorder")+" Hari");
                                TextView preorderInfo = findViewById(R.id.preorder_info);
                                preorderInfo.setVisibility(View.VISIBLE);
                                jumlah_preorder = ob_setting.optString("preorder");
                            }

                            if(ob_setting.has("min_beli")){
                                LinearLayout lineMinBeli = findViewById(R.id.linier_minbeli);
                                lineMinBeli.setVisibility(View.VISIBLE);
                                TextView txtMinBeli = findViewById(R.id.minbeli);
                                txtMinBeli.setText(ob_setting.optString("min_beli")+" item");
                                // optInt gives 0 if the value is not numeric, though the row is
                                // still shown with the raw text.
                                min_beli = ob_setting.optInt("min_beli");
                            }

                        }catch (JSONException ex){
                            Toasty.warning(this,"Silahkan ulangi kembali",Toast.LENGTH_LONG).show();
                        }
                    }

                    if(jn.has("varian")){
                        // Each variant's options arrive as a JSON array encoded as a string, so
                        // they are parsed a second time.
                        JSONArray array = jn.getJSONArray("varian");
                        try{
                            list_varian = new ArrayList<>();
                            JSONObject o;
                            for (int i = 0; i < array.length(); i++) {
                                o = array.getJSONObject(i);
                                //getOpsiVarian
                                JSONArray list_opsi_varian = new JSONArray(o.optString("opsi_varian"));
                                ArrayList<String> OpsiVarian = new ArrayList<>();
                                //set Opsi varian disini
                                for (int a = 0; a < list_opsi_varian.length(); a++) {
                                    OpsiVarian.add(list_opsi_varian.optString(a));
                                }
                                // multi_varian 1 marks a multi variant through cekMulti; the main
                                // variant flag comes from GueUtils.cekVarianUtama.
                                ListVarian varian = new ListVarian(
                                        o.optString("id_varian"),
                                        o.optString("judul_varian"),
                                        o.optInt("harga_varian"),
                                        o.optInt("stok_varian"),
                                        OpsiVarian,
                                        cekMulti(o.optInt("multi_varian")),
                                        GueUtils.cekVarianUtama(o.optString("tipe_varian")));
                                // The original variant price is set only when the string is digits
                                // only and greater than zero, so "null", "" or "0" leave it unset.
                                if(!o.optString("harga_asli_varian").equals("null") && TextUtils.isDigitsOnly(o.optString("harga_asli_varian"))){
                                    if(o.optInt("harga_asli_varian",0) > 0){
                                        varian.setHarga_asli_varian(o.optInt("harga_asli_varian"));
                                    }
                                }
                                list_varian.add(varian);
                            }
                            // With two or more variants the stock row lists one "title ~ stock
                            // produk." line per variant in place of the total.
                            if(list_varian.size() > 1){
                                StringBuilder sb = new StringBuilder();
                                for (ListVarian s : list_varian){
                                    sb.append(s.getJudul()+" ~ "+s.getStok() +" produk.\n");
                                }
                                detail_stok.setText(sb);
                            }
                        }catch (Exception z){
                            z.printStackTrace();
                        }
                        //rentang harga sampai varian termahal
                        try{
                            if(js_data != null){
                                // Collections.max uses ListVarian's own ordering; if the top
                                // variant price is above the base price the price becomes a range,
                                // e.g. base 50000 and top 80000 show both amounts joined by " ~ ".
                                if(Collections.max(list_varian).getHarga_produk() > js_data.optInt("harga_barang")){
                                    harga_detail.setText(GueUtils.getAngkaHarga(js_data.optString("harga_barang"))+" ~ "+GueUtils.getAngkaHarga(String.valueOf(Collections.max(list_varian).getHarga_produk())));
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }catch (Exception x){
                    x.printStackTrace();
                }


                //Harga Pascabayar
                if(GueUtils.getListPasca(this) != null){
                    // If this product id appears in the postpaid list the price text becomes
                    // "Pascabayar"; the list is looked up twice.
                    JSONArray list = GueUtils.getListPasca(this);
                    for(int i=0;i<list.length();i++){
                        if(id_barang.equals(list.optString(i))) harga_detail.setText("Pascabayar");
                    }
                }
                ImageView jne = findViewById(R.id.jne);
                ImageView tiki = findViewById(R.id.tiki);
                ImageView pos = findViewById(R.id.pos);
                ImageView jnt = findViewById(R.id.jnt);
                ImageView sicepat = findViewById(R.id.sicepat);
                ImageView cod = findViewById(R.id.cod);
                ImageView wahana = findViewById(R.id.wahana);
                ImageView first = findViewById(R.id.first);
                ImageView jet = findViewById(R.id.jet);
                ImageView kostum = findViewById(R.id.kostum);
                ImageView lion = findViewById(R.id.lion);
                ImageView ninja = findViewById(R.id.ninja);
                ImageView pahala = findViewById(R.id.pahala);
                ImageView pandu = findViewById(R.id.pandu);
                ImageView sap = findViewById(R.id.sap);
                // Each shipping entry turns on the icon whose name matches exactly; COD matches by
                // contains, so any name holding "COD" shows that icon. A missing "ekspedisi" array
                // throws and ends in the retry toast.
                js_array_ekspedisi = jn.getJSONArray("ekspedisi");
                for (int x = 0; x<js_array_ekspedisi.length(); x++){
                    js_ekspedisi = js_array_ekspedisi.getJSONObject(x);
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("JNE")){
                        jne.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("TIKI")){
                        tiki.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("POS")){
                        pos.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("SICEPAT")){
                        sicepat.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("JNT")){
                        jnt.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").contains("COD")){
                        cod.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("WAHANA")){
                        wahana.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("FIRST")){
                        first.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("JET")){
                        jet.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("KOSTUM")){
                        kostum.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("LION")){
                        lion.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("NINJA")){
                        ninja.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("PAHALA")){
                        pahala.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("PANDU")){
                        pandu.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("SAP")){
                        sap.setVisibility(View.VISIBLE);
                    }
                    if(js_ekspedisi.optString("nama_ekspedisi").equals("PRODUK DIGITAL")){
                        produk_digital = true;
                    }
                }
                //delivery setting dari ekspedisi pertama
                js_ekspedisi = js_array_ekspedisi.getJSONObject(0);
                // Only the first shipping entry is checked for a delivery setting; an empty array
                // makes getJSONObject(0) throw.
                if(!js_ekspedisi.optString("delivery_setting").equals("null") && !js_ekspedisi.optString("delivery_setting").equals(""))
                    ((TextView)findViewById(R.id.delivery_txt)).setVisibility(View.VISIBLE);

                // Handlers are wired only after a successful load so they see the parsed stock,
                // variants, digital info, pre-order and minimum purchase.
                beli.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(GueUtils.onStatusAkunCheck(Detail_Barang.this)){
                            // A new dialog is built per click; variants take priority over colour
                            // and size chips.
                            ItemSingleBuy is = new ItemSingleBuy(Detail_Barang.this,id_barang,judul_detail.getText().toString(),stok,infoDigital,jumlah_preorder,min_beli);
                            is.showDialog();
                            if(list_varian != null && !list_varian.isEmpty()){
                                is.setVarianTipe(list_varian,min_beli);
                            }else{
                                is.setVarianTipe(chipWarna,chipUkuran);
                            }
                            // Registers this activity as the confirm callback, so a confirmed
                            // purchase arrives in OnBuyConfirmed or OnBuyConfirmedBulk.
                            is.onBuyConfirmed(Detail_Barang.this);
                        }
                    }
                });
                // This button runs the same purchase dialog flow as beli.
                fab_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(GueUtils.onStatusAkunCheck(Detail_Barang.this)) {
                            ItemSingleBuy is = new ItemSingleBuy(Detail_Barang.this,id_barang,judul_detail.getText().toString(),stok,infoDigital,jumlah_preorder,min_beli);
                            is.showDialog();
                            if(list_varian != null && !list_varian.isEmpty()){
                                is.setVarianTipe(list_varian,min_beli);
                            }else{
                                is.setVarianTipe(chipWarna,chipUkuran);
                            }
                            is.onBuyConfirmed(Detail_Barang.this);
                        }
                    }
                });
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An id of "none" is treated as not logged in and offers login or sign-up;
                        // otherwise a favourite request with code 3 is sent.
                        if(GueUtils.id_user(Detail_Barang.this).equals("none")){
                            new AlertDialog.Builder(Detail_Barang.this)
                                    .setMessage("Silahkan login atau daftar terlebih dulu")
                                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            GueUtils.redirectToLogin(Detail_Barang.this);
                                        }
                                    })
                                    .setNeutralButton("Batal", null)
                                    .setNegativeButton("Daftar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Detail_Barang.this, DaftarActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_info_black_24dp)
                                    .show();
                        }else{
                            //add favorite
                            HashMap<String,String> map = new HashMap<String,String>();
                            map.put("url",getString(R.string.endpoint)+"akun/favorite/add_favorite.php");
                            map.put("id_barang", id_barang);
                            new HttpRequesterNew(Detail_Barang.this,map,3,Detail_Barang.this);
                            GueUtils.showSimpleProgressDialog(Detail_Barang.this,"Tunggu sebentar","Sedang menambahkan item ke favorit",true);
                        }
                    }
                });
                fab_keranjang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(GueUtils.onStatusAkunCheck(Detail_Barang.this)) {
                            // Products in a postpaid cart skip the cart and go through the buy
                            // dialog by clicking beli.
                            if(GueUtils.checkIfPascaCart(Detail_Barang.this,id_barang)){
                                beli.performClick();
                            }else{
                                // The icon shows progress until the code 2 reply restores it; the
                                // variant branch opens ItemMultiBuy and sends no code 2 request
                                // from here.
                                fab_keranjang.setImageResource(R.drawable.progress_image);
                                if(list_varian == null || list_varian.isEmpty()){
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("url", getString(R.string.endpoint) + "akun/add_cart.php");
                                    map.put("id_barang", id_barang);
                                    new HttpRequesterNew(Detail_Barang.this, map, 2, Detail_Barang.this);
                                }else{
                                    new ItemMultiBuy(Detail_Barang.this,id_barang,judul_detail.getText().toString(),list_varian).showDialog();
                                }
                            }
                        }
                    }
                });
                // Same cart logic as fab_keranjang, but the progress image goes on the bottom bar
                // icon.
                keranjang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(GueUtils.onStatusAkunCheck(Detail_Barang.this)) {
                            if(GueUtils.checkIfPascaCart(Detail_Barang.this,id_barang)){
                                beli.performClick();
                            }else{
                                icon_keranjang_btn.setImageResource(R.drawable.progress_image);
                                if(list_varian == null || list_varian.isEmpty()){
                                    HashMap<String,String> map = new HashMap<String,String>();
                                    map.put("url",getString(R.string.endpoint)+"akun/add_cart.php");
                                    map.put("id_barang", id_barang);
                                    new HttpRequesterNew(Detail_Barang.this,map,2,Detail_Barang.this);
                                }else{
                                    new ItemMultiBuy(Detail_Barang.this,id_barang,judul_detail.getText().toString(),list_varian).showDialog();
                                }
                            }
                        }
                    }
                });
                ongkir_barang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            DialogCekOngkir dco = new DialogCekOngkir();
                            Bundle mBundle = new Bundle();
                            // Re-parses the captured product reply on each click to pass the first
                            // image, name, weight, price, origin id and the first shipping entry's
                            // origin number to DialogCekOngkir.
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject c = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = jsonObject.getJSONArray("list_gambar");
                            JSONArray eksArray = jsonObject.getJSONArray("ekspedisi");
                            JSONObject eksObject = eksArray.getJSONObject(0);
                            mBundle.putString("gambar", jsonArray.optString(0));
                            mBundle.putString("nama_produk",c.optString("nama_barang"));
                            mBundle.putString("berat_produk",c.optString("berat"));
                            mBundle.putString("id_origin",c.optString("id_origin"));
                            mBundle.putString("harga_produk",c.optString("harga_barang"));
                            mBundle.putString("nomor_origin_produk",eksObject.optString("nomor_origin"));
                            dco.setArguments(mBundle);
                            dco.show(getSupportFragmentManager(),"CEK_ONGKIR");
                        }catch (JSONException je){
                            je.printStackTrace();
                        }
                    }
                });
                //ulasan Aktif
                if(BrandUtls.getUlasan(this, "ulasan") != null){
                    // Reviews load when the branding config is absent, or when it enables reviews
                    // with radio_ulasan_view 0 or 1; the config also stays in the js_ulasan field
                    // for the review handlers.
                    js_ulasan = BrandUtls.getUlasan(this, "ulasan");
                    if(js_ulasan.optBoolean("ulasan_aktif")){
                        if(js_ulasan.optInt("radio_ulasan_view") == 1 || js_ulasan.optInt("radio_ulasan_view") == 0){
                            checkUlasan();
                        }
                    }
                }else{
                    checkUlasan();
                }
                // Advanced settings choose which of the chat and shipping-cost buttons show; when
                // only one shows it gets the rounded background so it fills the row alone.
                if(!GueUtils.getPengaturanLanjutan(this).equals("none")){
                    String conf = GueUtils.getPengaturanLanjutan(this);
                    if(!conf.equals("none") && !conf.equals("null") && !conf.equals("") && conf.startsWith("{")){
                        try {
                            JSONObject jo_utama = new JSONObject(conf);
                            if(jo_utama.optBoolean("tombol_chat") && jo_utama.optBoolean("tombol_ongkir")) {
                                ajukan_pertanyaan.setVisibility(View.VISIBLE);
                                // Digital products never show the shipping-cost button; with chat
                                // on, chat takes the rounded background.
                                if(!produk_digital) {
                                    ongkir_barang.setVisibility(View.VISIBLE);
                                }else{
                                    ajukan_pertanyaan.setBackgroundResource(R.drawable.ripple_button_round);
                                }
                                //NORMAL, KEDUANYA AKTIF
                            }else if(!jo_utama.optBoolean("tombol_chat") && jo_utama.optBoolean("tombol_ongkir")){
                                //CHATNYA MATI, Sediakan dalam mode 1 slot
                                if(!produk_digital) {
                                    ongkir_barang.setBackgroundResource(R.drawable.ripple_button_round);
                                    ongkir_barang.setVisibility(View.VISIBLE);
                                }
                                ajukan_pertanyaan.setVisibility(View.GONE);
                            }else if(jo_utama.optBoolean("tombol_chat") && !jo_utama.optBoolean("tombol_ongkir")){
                                //Ongkirnya yang mati, jadiin 1 slot
                                ajukan_pertanyaan.setVisibility(View.VISIBLE);
                                ajukan_pertanyaan.setBackgroundResource(R.drawable.ripple_button_round);
                                ongkir_barang.setVisibility(View.GONE);
                            }
                            // With sharing on but no list_share, all three share keys s0, s1 and
                            // s2 default to true.
                            if(jo_utama.optBoolean("share_produk")){
                                share_produk.setVisibility(View.VISIBLE);
                                if(jo_utama.has("list_share")){
                                    js_share = jo_utama.getJSONObject("list_share");
                                }else{
                                    js_share = new JSONObject();
                                    js_share.put("s0",true);
                                    js_share.put("s1",true);
                                    js_share.put("s2",true);
                                }
                            }else{
                                share_produk.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            //
                        }
                    }
                }
                // The share click is wired even when the button is set invisible.
                share_produk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProdukClass.shareDialogProduk(Detail_Barang.this,judul_detail.getText().toString(),id_barang);
                    }
                });
                // An "aksicepat" extra opens the buy dialog as soon as the product has loaded.
                if(getIntent().getBooleanExtra("aksicepat",false)){
                    beli.performClick();
                }
                new GetDomainName(this).initializeIfCostum();
            }else{
                Toasty.warning(this,"Produk ini tidak tersedia",Toast.LENGTH_LONG).show();
                finish();
            }
        }catch (JSONException je){
            Toasty.warning(this,"Silahkan ulangi kembali",Toast.LENGTH_LONG).show();
        }
    }

    private void checkUlasan() {
        // Checked because this runs from network callbacks that may arrive after the activity is
        // gone.
        if(!this.isDestroyed()){
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("url",getString(R.string.endpoint)+"akun/ulasan/get_ulasan_produk.php");
            // The user id is sent only when logged in, so the reply can include that user's own
            // review.
            if(!GueUtils.id_user(this).equals("none")){
                map.put("id_user", GueUtils.id_user(this));
            }
            map.put("id_barang", id_barang);
            // Code 4 routes the reply to the review-list branch of onTaskCompleted.
            new HttpRequesterNew(this,map,4,this);
        }
    }

    /**
     * Called from the code 4 reply only when the user has transactions but no rating; the review
     * button shows when there is no branding config, or when its "produk" flag is true.
     */
    private void initializeUlasan(){
        //Button detail_btn_ulasan
        if(js_ulasan == null){
            //jika boleh
            detail_btn_ulasan.setVisibility(View.VISIBLE);
            detail_btn_ulasan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog reports back through onUlasanCreated, which reloads the whole
                    // product.
                    DialogUlasan dialogFragment = new DialogUlasan();
                    //add parameter
                    Bundle mBundle = new Bundle();
                    mBundle.putString("id_barang", id_barang);
                    dialogFragment.setArguments(mBundle);
                    dialogFragment.show(getSupportFragmentManager(), "ulasan");
                    dialogFragment.setUlasanListener(Detail_Barang.this);
                }
            });
        }else{
            //jika boleh
            if(js_ulasan.optBoolean("produk")){
                detail_btn_ulasan.setVisibility(View.VISIBLE);
                detail_btn_ulasan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUlasan dialogFragment = new DialogUlasan();
                        //add parameter
                        Bundle mBundle = new Bundle();
                        mBundle.putString("id_barang", id_barang);
                        dialogFragment.setArguments(mBundle);
                        dialogFragment.show(getSupportFragmentManager(), "ulasan");
                        dialogFragment.setUlasanListener(Detail_Barang.this);
                    }
                });
            }
        }
        // The root check runs every time this method is reached; on a rooted device it shows an
        // error and logs the user out.
        if(GueUtils.isRootedDevice(this)){
            Toasty.error(this, "Aplikasi tidak bisa berjalan pada Android root", Toast.LENGTH_LONG).show();
            GueUtils.logout(this);
        }
    }

    /**
     * Joins the title with the price, description and link pieces, each chosen by ProdukClass
     * using the js_share flags.
     */
    private StringBuilder getStringBuilder(){
        return new StringBuilder().append(judul_detail.getText().toString())
                .append(ProdukClass.getHargaProduk(js_share, harga_detail.getText().toString()))
                .append(ProdukClass.getDeskripsi(js_share, plainTextFromHTML))
                .append(ProdukClass.getStatusUrl(Detail_Barang.this, js_share, judul_detail.getText().toString(), id_barang));
    }

    public void mintaIzin(){
        // When the image dialog is showing, its image is saved; otherwise the current slide is
        // shared with the built text.
        if(getSupportFragmentManager().findFragmentByTag("detail_gambar") != null && getSupportFragmentManager().findFragmentByTag("detail_gambar").isVisible()){
            DialogDetailGambar ddg = (DialogDetailGambar) getSupportFragmentManager().findFragmentByTag("detail_gambar");
            if(ddg != null) {
                ddg.saveImage();
            }else{
                Toasty.warning(this,"Gagal menyimpan",Toast.LENGTH_LONG).show();
            }
        }else{
            // The share uses the URL of the slide now on screen, not always the first image.
            url_gambar = mDemoSlider.getCurrentSlider().getUrl();
            targetShare = ProdukClass.newTarget(this,
                    getStringBuilder());
            ProdukClass.shareProduk(this, url_gambar, targetShare,
                    getStringBuilder());
        }
    }

    private void getSlide_Gambar(JSONArray js_list_gambar){
        // Old slides are removed first so a reload does not stack images.
        mDemoSlider.removeAllSliders();
        url_maps = new ArrayList<String>();
        for(int i = 0; i< js_list_gambar.length();i++){
            url_maps.add(js_list_gambar.optString(i));
        }
        for(String name : url_maps){
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(name)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra",name);
            mDemoSlider.addSlider(textSliderView);
        }
        // Auto cycling runs only with two or more images; with one or none it is stopped.
        if(url_maps.size()>1){
            mDemoSlider.movePrevPosition(false);
            mDemoSlider.startAutoCycle();
        }else {
            mDemoSlider.stopAutoCycle();
        }
        // Removing before adding keeps a single page listener after repeated loads.
        mDemoSlider.removeOnPageChangeListener(this);
        mDemoSlider.addOnPageChangeListener(this);
    }
    /**
     * Image URLs in slider order; shared with the image dialog and the {{foto_produk_n}}
     * placeholders.
     */
    ArrayList<String> url_maps;
    @Override
    public void onSliderClick(BaseSliderView slider) {
        DialogDetailGambar dialogFragment = new DialogDetailGambar();
        //add parameter
        Bundle mBundle = new Bundle();
        // Each slide stores its own URL under "extra", so the dialog opens on the tapped image
        // with the full list for paging.
        mBundle.putString("url",String.valueOf(slider.getBundle().get("extra")));
        mBundle.putStringArrayList("url_list",url_maps);
        dialogFragment.setArguments(mBundle);
        dialogFragment.show(getSupportFragmentManager(), "detail_gambar");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onStop() {
        // Stops the slider timer while the screen is not visible.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void OnBuyConfirmed(String id_barang, String jumlah_item, @Nullable String catatan, JSONObject catatan_tambahan, String id_varian) {
        /*implement interface*/
        Intent i = GueUtils.getIntentCheckout(this,true); //custom/default
        i.putExtra("id_barang",id_barang);
        i.putExtra("jumlah_item",jumlah_item);
        i.putExtra("catatan",catatan);
        i.putExtra("catatan_tambahan", catatan_tambahan.toString());
        //tambahin jika perlu saja, buat varian terpilih jika ada
        if(id_varian != null){
            i.putExtra("varian", id_varian);
        }
        startActivity(i);
    }

    @Override
    public void OnBuyConfirmedBulk(String id_barang,  ArrayList<String> list_bulk) {
        /*Implement interface bulk buy*/
        Intent i = GueUtils.getIntentCheckout(this,true); //custom/default
        i.putExtra("id_barang",id_barang);
        i.putStringArrayListExtra("list_bulk", list_bulk);
        startActivity(i);
    }

    /**
     * Fills product placeholders from the current view text; photo placeholders 1 to
     * url_maps.size() get slider URLs, and any left from 1 to 7 get a fixed fallback image.
     */
    private String getHtmlReplacerDetailProduk(String html){
        try{
            html = GueUtils.getHtmlReplacer(html,this);
            html = html.replace("{{judul_produk}}",judul_detail.getText().toString());
            html = html.replace("{{harga_produk}}",harga_detail.getText().toString());
            html = html.replace("{{stok_produk}}",String.valueOf(stok));
            html = html.replace("{{kondisi_produk}}",kondisi.getText().toString());
            html = html.replace("{{berat}}",detail_berat.getText().toString());
            html = html.replace("{{tanggal_buat}}",detail_tanggal.getText().toString());
            html = html.replace("{{merek}}",detail_merek.getText().toString());
            html = html.replace("{{harga_asli}}",harga_asli.getText().toString());
            //cek slide diupdate
            if(html.contains("{{foto_produk_")){
                // Example: with 3 images, {{foto_produk_1}} to {{foto_produk_3}} get their URLs, 4
                // to 7 get the fallback, and {{foto_produk_8}} stays as written.
                for(int i = 0; i<url_maps.size();i++){
                    //search item position
                    html = html.replace("{{foto_produk_"+(i+1)+"}}",url_maps.get(i));
                }
                //replace dengan link fix
                for(int in = 1; in<8;in++){
                    html = html.replace("{{foto_produk_"+in+"}}","https://storage.example/no_image.png");
                }
            }
        }catch (Exception e){

        }
        // Any exception inside returns the HTML with only the replacements done so far.
        return html;
    }

    /**
     * Sends a report with code 6; the reply either hides the review and reloads the list or warns
     * about reporting one's own review.
     */
    public void reportUlasan(String id_ulasan){
        GueUtils.showSimpleProgressDialog(this);
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("url",getString(R.string.endpoint)+"akun/ulasan/report_ulasan.php");
        map.put("id_ulasan", id_ulasan);
        new HttpRequesterNew(this,map,6,this);
    }

    /**
     * Restores both cart icons from the progress image to the cart image.
     */
    public void resetIconCart(){
        fab_keranjang.setImageResource(R.drawable.ic_shopping_cart_48px);
        icon_keranjang_btn.setImageResource(R.drawable.ic_shopping_cart_48px);
    }

    private Boolean cekMulti(int num){
        // Only the value 1 counts as multi; 0, 2 or any other value gives false.
        return num == 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment frag: fragments) {
            if (frag != null && frag.isVisible()) {
                frag.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment frag: fragments) {
            if (frag != null && frag.isVisible()) {
                frag.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onUlasanCreated() {
        if(!this.isDestroyed()) {
            getData();
        }
    }
}
