/*
 * Builds the hosting dashboard's home screen from one JSON response that lists widgets, and can
 * first replay a stored copy of that response. onTaskCompleted is the hub: task 1 parses each
 * widget into a ListTampilan row, then either loads a lone full-height HTML widget into the
 * standalone web_html_match WebView or hands all rows to the inner Recycler_List_Barang adapter;
 * task 2 merges a further page of list_produk items; task 3 fills the cari dropdown. Requests
 * carry these task codes when they are sent. The fields sort, cache, scale, listdataArray and
 * adapter are shared by these paths: sort is the paging offset, cache holds back side effects
 * while a stored copy is shown, and scale turns server margins into pixels when rows are bound.
 */
package co.belvivik.FRAGMENT_UTAMA;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.BrandUtls;
import co.belvivik.CariActivity;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DATA_OBJEK.list_data_barang_utama;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.Flashsale;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListDigital;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListKategori;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListKostum;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListSlide;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListTampilan;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListUnggulan;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.onTickFlashHappend;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import es.dmoral.toasty.Toasty;

import id.webview.JsInterface;
import id.webview.JsKontakCallback;
import id.webview.MyWebClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.unbescape.html.HtmlEscape;

/**
 * Serves as the completion listener for every request it sends, as the click listener of every
 * slide it builds and as the load-more listener of its InfiniteScrollRecycle, so all three
 * callbacks work on the same fields declared below.
 */
public class HomeFragmentNew extends Fragment implements AsyncTaskCompleteListener, BaseSliderView.OnSliderClickListener, InfiniteScrollRecycle.OnLoadMoreListener {

    View view;
    /**
     * Built anew on each task-1 result that renders the list; null before that and when only the
     * full-height WebView has been shown, in which case task-2 results are ignored.
     */
    Recycler_List_Barang adapter;
    RecyclerView recycle_home_utama;
    SwipeRefreshLayout swipe_container;
    private AutoCompleteTextView cari;
    WebView web_html_match;
    JsInterface jsInterface;
    /**
     * Created only when a task-1 result renders the list and getShowProduk is on; otherwise it
     * stays null and isOnTop reports false.
     */
    InfiniteScrollRecycle infiniteScrollRecycle;
    NestedScrollView nestedScrollView;
    /**
     * Rows of the latest task-1 render. It is rebuilt from scratch on each such result and handed
     * to the adapter by reference, so addNullData and removeNull change this same list. It is null
     * until the first task-1 result.
     */
    ArrayList<ListTampilan> listdataArray;
    /**
     * Offset sent as "sort" with each home request: 0 for the first page, then raised by 8 per
     * load-more, so successive pages ask for 0, 8, 16 and so on. Pull-to-refresh and clearTampilan
     * put it back to 0.
     */
    int sort = 0;
    /**
     * True while the rows came from the stored response. While it is set, a task-1 result neither
     * passes saldo_user to the dashboard nor writes the response back to storage. Pull-to-refresh
     * clears it before fetching.
     */
    public Boolean cache = false;
    /**
     * Display density, read on each task-1 result and used by the adapter to turn jarak_atas and
     * jarak_bawah into pixels. Until it is read it is 0, which would turn every margin into 0 px.
     */
    float scale = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout holds two containers, swipe_container around the list and
        // swipe_container_match around web_html_match; each task-1 result makes one of them
        // visible and wires its refresh listener.
        view = inflater.inflate(R.layout.fragment_home_new, container, false);
        recycle_home_utama = view.findViewById(R.id.recycle_home_utama);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        web_html_match = view.findViewById(R.id.web_html_match);
        // cari is looked up in the hosting activity's layout, not in this fragment's view, so the
        // listeners below act on a view the activity owns; it is made visible each time this
        // fragment creates its view.
        cari = getActivity().findViewById(R.id.cari);

        cari.setVisibility(View.VISIBLE);
        cari.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action opens CariActivity only for text of at least three characters.
                // Returning false for shorter text leaves the action unconsumed so the keyboard's
                // default handling applies.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) && !TextUtils.isEmpty(cari.getText().toString()) && (cari.getText().toString().length() >= 3)) {
                    Intent inte = new Intent(getActivity(), CariActivity.class);
                    inte.putExtra("query", v.getText().toString());
                    startActivity(inte);
                    return true;
                }
                return false;
            }
        });
        cari.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dropdown entries are requested only when the length is exactly 3 or 5, not on
                // every keystroke: typing a six-letter word sends two requests, at the third and
                // the fifth letter. The isAdded and activity checks keep getString and the request
                // from running on a detached fragment.
                if (isAdded() && getActivity() != null && (s.length() == 3 || s.length() == 5)) {
                    HashMap<String, String> dataSend = new HashMap<>();
                    dataSend.put("url", getString(R.string.endpoint) + "dashboard/cari_produk.php");
                    dataSend.put("auto_query", String.valueOf(s));
                    // Task code 3 sends the response to the dropdown branch of onTaskCompleted.
                    HttpRequesterNew httpRequesterNew = new HttpRequesterNew(getActivity(), dataSend, 3, HomeFragmentNew.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A contact chosen through the JavaScript bridge is passed with web_html_match to
        // GueUtils.doCallerWebview; the interface is attached to a client only on the path that
        // loads that full-height WebView.
        jsInterface = new JsInterface(this, new JsKontakCallback() {
            @Override
            public void onKontakSelected(String nama, String hp) {
                GueUtils.doCallerWebview(web_html_match, nama, hp);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays any stored response as soon as the view exists, because onTaskCompleted needs
        // view, recycle_home_utama and nestedScrollView to be found already.
        useCacheTampilanData();
    }

    /**
     * Replays the stored home response through the normal task-1 path. The stored marker "none"
     * means nothing is cached; any other text is rendered only if its first JSON value is an
     * object, so an entry that is an array or will not parse is logged or skipped without touching
     * the screen. cache is set before the replay so the stored copy is not written back and
     * saldo_user is not applied.
     */
    public void useCacheTampilanData() {
        if (getActivity() != null) {
            String tampilanData = GueUtils.getTampilanCache(getActivity());
            if (!tampilanData.equals("none")) {
                try {
                    Object json = new JSONTokener(tampilanData).nextValue();
                    if (json instanceof JSONObject) {
                        this.cache = true;
                        onTaskCompleted(tampilanData, 1);
                    }
                } catch (JSONException e) {
                    GueUtils.logTryError(getActivity(), e);
                }
            }
        }
    }

    /**
     * Asks for home data with task code 1 at the current sort offset.
     */
    public void getdataTampilan() {
        HashMap<String, String> dataSend = new HashMap<>();
        dataSend.put("url", getString(R.string.endpoint) + "dashboard/tampilan_home.php");
        dataSend.put("sort", String.valueOf(sort));
        HttpRequesterNew httpRequesterNew = new HttpRequesterNew(getActivity(), dataSend, 1, this);
    }

    /**
     * Same request as getdataTampilan plus saldo=true; pull-to-refresh uses this variant, and
     * because it first clears cache, a saldo_user key in the reply reaches setJumlahSaldo.
     */
    public void refreshDataTampilan() {
        HashMap<String, String> dataSend = new HashMap<>();
        dataSend.put("url", getString(R.string.endpoint) + "dashboard/tampilan_home.php");
        dataSend.put("sort", String.valueOf(sort));
        dataSend.put("saldo", "true");
        HttpRequesterNew httpRequesterNew = new HttpRequesterNew(getActivity(), dataSend, 1, this);
    }

    /**
     * Returns paging to the first offset and drops the recycler's child views; it does nothing
     * unless the fragment is attached.
     */
    public void clearTampilan() {
        if (isAdded()) {
            sort = 0;
            recycle_home_utama.removeAllViews();
        }
    }

    /**
     * Only stops the refresh spinner; swipe_container is null until a task-1 result has picked one
     * of the two containers, hence the check.
     */
    @Override
    public void onTimeOut() {
        if (swipe_container != null) {
            swipe_container.setRefreshing(false);
        }
    }

    @Override
    public void onTaskCompleted(String result, int task) {
        // Nothing runs once the fragment is detached, since every branch uses getActivity and the
        // views.
        if (isAdded()) {
            if (task == 1) {
                if (swipe_container != null) {
                    swipe_container.setRefreshing(false);
                }
                try {
                    if (getActivity() != null) {
                        // Density is the dp-to-pixel multiplier; 2.75f is used only when there is
                        // no activity. It is read before parsing because binding rows uses scale
                        // for their margins.
                        scale = getActivity().getResources().getDisplayMetrics().density;
                    } else {
                        scale = 2.75f;
                    }
                } catch (Exception e) {
                    GueUtils.logTryError(getActivity(), e);
                }
                if (scale == 0) {
                    GueUtils.logTryError(getActivity(), new Exception("gagal mendapatkan scale di baris 212 homefragmentnew"));
                }
                // slideSudah lets only the first slide widget go to the dashboard's own slider;
                // any later slide widget stays in the list.
                Boolean slideSudah = false;
                // A new list replaces the previous render's rows, and the adapter created further
                // down receives this new list, so rows from an earlier load are not kept.
                listdataArray = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // saldo_user is passed on only for fresh responses. The cast assumes the host
                    // is Dashboard_New; any other host makes it throw, which the outer catch turns
                    // into a warning toast with nothing rendered.
                    if ((!cache) && jsonObject.has("saldo_user")) {
                        Dashboard_New dashboard_new = (Dashboard_New) getActivity();
                        if (dashboard_new != null && getActivity() != null) {
                            dashboard_new.setJumlahSaldo(jsonObject.optString("saldo_user"));
                        }
                    }

                    // Set when any html widget reports getTipeTinggi "match"; it suppresses the
                    // list_produk row and switches rendering to the standalone WebView.
                    Boolean adalahHtmlMatch = false;
                    if (jsonObject.has("widget")) {
                        JSONObject jsonObject_list_widget = jsonObject.getJSONObject("widget");
                        if (jsonObject_list_widget.optString("status").equals("ok") && jsonObject_list_widget.has("data")) {
                            JSONArray dataWidget = jsonObject_list_widget.getJSONArray("data");
                            // Each widget is parsed inside its own try, so a malformed widget is
                            // logged and left out while the rest still render. A tipe that matches
                            // none of the branches is ignored.
                            for (int x = 0; x < dataWidget.length(); x++) {
                                JSONObject datatampilan = dataWidget.getJSONObject(x);
                                String tipe = datatampilan.optString("tipe");
                                String judulTampilan = datatampilan.optString("nama_tampilan");
                                if (tipe.equals("slide")) {
                                    try {
                                        // data_setting is a JSON object sent as a string.
                                        // optString yields an empty string when it is absent, and
                                        // parsing an empty string throws, so a widget without
                                        // data_setting is dropped by its catch. jarak_atas and
                                        // jarak_bawah fall back to 0 through optInt.
                                        String data_setting = datatampilan.optString("data_setting");
                                        JSONObject dataSetting = new JSONObject(data_setting);
                                        ArrayList<ListSlide> dataSlide = new ArrayList<>();
                                        JSONArray getJsonListDataSlide = datatampilan.getJSONArray("data");
                                        for (int s = 0; s < getJsonListDataSlide.length(); s++) {
                                            JSONObject data = getJsonListDataSlide.getJSONObject(s);
                                            String id_slide = data.optString("id_slide");
                                            String url_gambar_slide = data.optString("url_gambar_slide");
                                            String tujuan = data.optString("tujuan");
                                            String tipeDataSlide = data.optString("tipe");
                                            ListSlide listSlide = new ListSlide(id_slide, url_gambar_slide, tujuan, tipeDataSlide);
                                            dataSlide.add(listSlide);
                                        }
                                        Dashboard_New dashboard_new = (Dashboard_New) getActivity();
                                        // With main display type 1 and a dashboard whose
                                        // tampilanV2 exists, the first slide widget is shown by
                                        // the dashboard and gets no row; otherwise, and for every
                                        // later slide widget, it becomes a type 1 row.
                                        if (getActivity() != null && !slideSudah && BrandUtls.getTipeTampilanUtama(getActivity()) == 1 && dashboard_new != null && dashboard_new.tampilanV2 != null) {
                                            dashboard_new.tampilanV2.setSlideDashboard(dataSlide, HomeFragmentNew.this);
                                            slideSudah = true;
                                        } else {
                                            // Slide rows pass null for the colours and hide flag,
                                            // and the adapter's slide branch reads only margins
                                            // and slides.
                                            listdataArray.add(new ListTampilan(1, dataSlide, datatampilan.optInt("orientasi"), judulTampilan, dataSetting.optInt("jarak_atas"), dataSetting.optInt("jarak_bawah"), null, null, null));
                                        }
                                    } catch (Exception e) {
                                        GueUtils.logTryError(getActivity(), e);
                                    }
                                } else if (tipe.equals("kategori")) {
                                    try {
                                        String data_setting = datatampilan.optString("data_setting");
                                        JSONObject dataSetting = new JSONObject(data_setting);
                                        ArrayList<ListKategori> dataKategori = new ArrayList<>();
                                        JSONArray getJsonListDataKat = datatampilan.getJSONArray("data");
                                        for (int s = 0; s < getJsonListDataKat.length(); s++) {
                                            JSONObject data = getJsonListDataKat.getJSONObject(s);
                                            // Only entries whose id_parent is "0" become tiles;
                                            // any other value, including a missing one, is
                                            // skipped. Example: of three entries with id_parent 0,
                                            // 0 and 12, the first two are kept.
                                            if (data.optString("id_parent").equals("0")) {
                                                String id_kategori = data.optString("id_kategori");
                                                String nama_kategori = data.optString("nama_kategori");
                                                String gambar_kategori = data.optString("gambar_kategori");
                                                ListKategori listKategori = new ListKategori(id_kategori, nama_kategori, gambar_kategori);
                                                dataKategori.add(listKategori);
                                            }
                                        }
                                        // Type 2 shares the generic z_umum holder with types 3, 4
                                        // and 6 in onCreateViewHolder.
                                        listdataArray.add(new ListTampilan(2, dataKategori, datatampilan.optInt("orientasi"), judulTampilan, dataSetting.optInt("jarak_atas"), dataSetting.optInt("jarak_bawah"), dataSetting.optString("warna_background"), dataSetting.optString("warna_judul"), dataSetting.optBoolean("hide_judul")));
                                    } catch (Exception e) {
                                        GueUtils.logTryError(getActivity(), e);
                                    }
                                } else if (tipe.equals("unggulan")) {
                                    try {
                                        String data_setting = datatampilan.optString("data_setting");
                                        JSONObject dataSetting = new JSONObject(data_setting);
                                        ArrayList<ListUnggulan> dataUnggulan = new ArrayList<>();
                                        JSONArray getJsonListDataSlide = datatampilan.getJSONArray("data");
                                        for (int s = 0; s < getJsonListDataSlide.length(); s++) {
                                            JSONObject data = getJsonListDataSlide.getJSONObject(s);
                                            String id_barang = data.optString("id_barang");
                                            String nama_barang = data.optString("nama_barang");
                                            String harga_barang = data.optString("harga_barang");
                                            String kondisi_barang = data.optString("kondisi_barang");
                                            String url_gambar_barang = data.optString("url_gambar_barang");
                                            String harga_barang_asli = data.optString("harga_barang_asli");
                                            String kota = data.optString("kota");
                                            String harga_grosir = data.optString("harga_grosir");
                                            String delivery_setting = data.optString("delivery_setting");
                                            String setting_barang = data.optString("setting_barang");
                                            ListUnggulan unggulan = new ListUnggulan(id_barang, nama_barang, harga_barang, kondisi_barang, url_gambar_barang, harga_barang_asli, kota, harga_grosir, delivery_setting, setting_barang);
                                            dataUnggulan.add(unggulan);
                                        }
                                        // Type 3 rows hold the same ListUnggulan fields as
                                        // flashsale rows; they differ only in the type code and in
                                        // having no Flashsale attached.
                                        listdataArray.add(new ListTampilan(3, dataUnggulan, datatampilan.optInt("orientasi"), judulTampilan, dataSetting.optInt("jarak_atas"), dataSetting.optInt("jarak_bawah"), dataSetting.optString("warna_background"), dataSetting.optString("warna_judul"), dataSetting.optBoolean("hide_judul")));
                                    } catch (Exception e) {
                                        GueUtils.logTryError(getActivity(), e);
                                    }
                                } else if (tipe.equals("digital")) {
                                    try {
                                        String data_setting = datatampilan.optString("data_setting");
                                        JSONObject dataSetting = new JSONObject(data_setting);
                                        ArrayList<ListDigital> dataUnggulan = new ArrayList<>();
                                        JSONArray getJsonListDataSlide = datatampilan.getJSONArray("data");
                                        for (int s = 0; s < getJsonListDataSlide.length(); s++) {
                                            JSONObject data = getJsonListDataSlide.getJSONObject(s);
                                            String id_barang = data.optString("id_barang");
                                            String nama_barang = data.optString("nama_barang");
                                            String harga_barang = data.optString("harga_barang");
                                            ListDigital unggulan = new ListDigital(id_barang, nama_barang, harga_barang);
                                            dataUnggulan.add(unggulan);
                                        }
                                        // An empty digital widget is not added at all; the
                                        // adapter's digital branch reads element 0 without a
                                        // check, so this test keeps that read in range.
                                        if (!dataUnggulan.isEmpty()) {
                                            // Sorting uses ListDigital's own ordering and happens
                                            // before the widget-level values are stored, so they
                                            // land on whichever item sorts first, the one the
                                            // adapter later reads them from.
                                            Collections.sort(dataUnggulan);
                                            // caption, input, hide, kontak and scan describe the
                                            // whole widget but are kept only on element 0; hide,
                                            // kontak and scan default to false when absent.
                                            dataUnggulan.get(0).setCaption(datatampilan.optString("caption"));
                                            dataUnggulan.get(0).setTipeInput(datatampilan.optInt("input"));
                                            dataUnggulan.get(0).setHide(datatampilan.optBoolean("hide", false));
                                            dataUnggulan.get(0).setKontak(datatampilan.optBoolean("kontak", false));
                                            dataUnggulan.get(0).setScan(datatampilan.optBoolean("scan", false));
                                            listdataArray.add(new ListTampilan(9, dataUnggulan, datatampilan.optInt("orientasi"), judulTampilan, dataSetting.optInt("jarak_atas"), dataSetting.optInt("jarak_bawah"), dataSetting.optString("warna_background"), dataSetting.optString("warna_judul"), dataSetting.optBoolean("hide_judul")));
                                        }
                                    } catch (Exception e) {
                                        GueUtils.logTryError(getActivity(), e);
                                    }
                                } else if (tipe.equals("flashsale")) {
                                    try {
                                        String data_setting = datatampilan.optString("data_setting");
                                        JSONObject dataSetting = new JSONObject(data_setting);
                                        ArrayList<ListUnggulan> dataUnggulan = new ArrayList<>();
                                        JSONArray getJsonListDataSlide = datatampilan.getJSONArray("data");
                                        for (int s = 0; s < getJsonListDataSlide.length(); s++) {
                                            JSONObject data = getJsonListDataSlide.getJSONObject(s);
                                            String id_barang = data.optString("id_barang");
                                            String nama_barang = data.optString("nama_barang");
                                            String harga_barang = data.optString("harga_barang");
                                            String kondisi_barang = data.optString("kondisi_barang");
                                            String url_gambar_barang = data.optString("url_gambar_barang");
                                            String harga_barang_asli = data.optString("harga_barang_asli");
                                            String kota = data.optString("kota");
                                            String harga_grosir = data.optString("harga_grosir");
                                            String delivery_setting = data.optString("delivery_setting");
                                            String setting_barang = data.optString("setting_barang");
                                            ListUnggulan unggulan = new ListUnggulan(id_barang, nama_barang, harga_barang, kondisi_barang, url_gambar_barang, harga_barang_asli, kota, harga_grosir, delivery_setting, setting_barang);
                                            dataUnggulan.add(unggulan);
                                        }
                                        // tgl_flash is handed to Flashsale as text; the Flashsale
                                        // is attached to the row so the adapter can subscribe to
                                        // its ticks and onDetach can call releaseCountDown.
                                        String tglFlash = datatampilan.optString("tgl_flash");
                                        Flashsale flashsale = new Flashsale(tglFlash);
                                        ListTampilan listTampilan = new ListTampilan(8, dataUnggulan, datatampilan.optInt("orientasi"), judulTampilan, dataSetting.optInt("jarak_atas"), dataSetting.optInt("jarak_bawah"), dataSetting.optString("warna_background"), dataSetting.optString("warna_judul"), dataSetting.optBoolean("hide_judul"));
                                        listTampilan.setFlashsale(flashsale);
                                        listdataArray.add(listTampilan);
                                    } catch (Exception e) {
                                        GueUtils.logTryError(getActivity(), e);
                                    }
                                } else if (tipe.equals("kostum_menu")) {
                                    try {
                                        String data_setting = datatampilan.optString("data_setting");
                                        JSONObject dataSetting = new JSONObject(data_setting);
                                        ArrayList<ListKostum> dataKostum = new ArrayList<>();
                                        JSONArray getJsonListDataSlide = datatampilan.getJSONArray("data");
                                        for (int s = 0; s < getJsonListDataSlide.length(); s++) {
                                            JSONObject data = getJsonListDataSlide.getJSONObject(s);
                                            // ListKostum receives icon_page, nama_page and id_page
                                            // in that order; the locals reuse the id_barang and
                                            // nama_barang names, so go by the keys.
                                            String id_barang = data.optString("icon_page");
                                            String nama_barang = data.optString("nama_page");
                                            String id_page = data.optString("id_page");
                                            ListKostum kostum = new ListKostum(id_barang, nama_barang, id_page);
                                            dataKostum.add(kostum);
                                        }
                                        listdataArray.add(new ListTampilan(4, dataKostum, datatampilan.optInt("orientasi"), judulTampilan, dataSetting.optInt("jarak_atas"), dataSetting.optInt("jarak_bawah"), dataSetting.optString("warna_background"), dataSetting.optString("warna_judul"), dataSetting.optBoolean("hide_judul")));
                                    } catch (Exception e) {
                                        GueUtils.logTryError(getActivity(), e);
                                    }
                                } else if (tipe.equals("html")) {
                                    try {
                                        // HTML rows get zero margins and no colours. getTipeTinggi
                                        // is read only after setSetting_html has received the
                                        // widget's data_setting string.
                                        ListTampilan htmlListTampilan = new ListTampilan(5, null, datatampilan.optInt("orientasi"), judulTampilan, 0, 0, null, null, false);
                                        // The markup arrives entity-escaped and is unescaped
                                        // first, e.g. &lt;b&gt;Promo&lt;/b&gt; becomes
                                        // <b>Promo</b>.
                                        htmlListTampilan.setHtml(HtmlEscape.unescapeHtml(datatampilan.optString("data")));
                                        htmlListTampilan.setSetting_html(datatampilan.optString("data_setting"));
                                        if (htmlListTampilan.getTipeTinggi().equals("match")) {
                                            adalahHtmlMatch = true;
                                        }
                                        listdataArray.add(htmlListTampilan);
                                    } catch (Exception e) {
                                        GueUtils.logTryError(getActivity(), e);
                                    }
                                }
                            }
                        }
                    }

                    // When a full-height HTML widget is present, list_produk is never parsed, so
                    // no type 6 row exists and load-more is not set up.
                    if (!adalahHtmlMatch) {
                        if (jsonObject.has("list_produk")) {
                            JSONObject jsonObject_barang = jsonObject.getJSONObject("list_produk");
                            if (jsonObject_barang.optString("status").equals("ok")) {
                                // getShowProduk is checked here and again before
                                // InfiniteScrollRecycle is created, so the first page and all
                                // further pages follow the same setting.
                                if (GueUtils.getShowProduk(getActivity())) {
                                    try {
                                        if (isAdded()) {
                                            ArrayList<list_data_barang_utama> listDataBarang = new ArrayList<>();
                                            JSONArray array_result = jsonObject_barang.getJSONArray("data");
                                            for (int i = 0; i < array_result.length(); i++) {
                                                JSONObject barang = array_result.getJSONObject(i);
                                                String id_barang = barang.optString("id_barang");
                                                String nama_barang = barang.optString("nama_barang");
                                                String harga_barang = barang.optString("harga_barang");
                                                String kondisi_barang = barang.optString("kondisi_barang");
                                                String url_gambar_barang = barang.optString("url_gambar_barang");
                                                String harga_barang_asli = barang.optString("harga_barang_asli");
                                                String kota = barang.optString("kota");
                                                String harga_grosir = barang.optString("harga_grosir");
                                                String delivery_setting = barang.optString("delivery_setting");
                                                String setting_barang = barang.optString("setting_barang");
                                                String kecamatan = barang.optString("kecamatan");
                                                // The setting returned by getSettingAksi is fetched
                                                // again for every item and stored in each one.
                                                JSONObject setting_aksi_baru = GueUtils.getSettingAksi(getActivity());
                                                list_data_barang_utama list_data_barang_utama = new list_data_barang_utama(id_barang, nama_barang, harga_barang, kondisi_barang, url_gambar_barang, harga_barang_asli, kota, harga_grosir, delivery_setting, setting_barang, kecamatan, setting_aksi_baru);
                                                listDataBarang.add(list_data_barang_utama);
                                            }
                                            // All list_produk items form a single type 6 row with
                                            // orientation 1 and the fixed title "Produk"; later
                                            // pages are appended into that row's inner adapter,
                                            // not added as new rows.
                                            listdataArray.add(new ListTampilan(6, listDataBarang, 1, "Produk", 0, 0, null, null, false));
                                        }
                                    } catch (Exception e) {
                                        Toasty.warning(getActivity(), "Maaf, Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                                        GueUtils.logTryError(getActivity(), e);
                                    }
                                }
                            }
                        }
                    }

                    // Keep only the first full-height html widget
                    if (adalahHtmlMatch && listdataArray.size() > 1) {
                        // Example: rows slide, html(match), kategori, html(match) end as just the
                        // first html(match). When the match widget is already the only row, the
                        // loop is skipped.
                        ListIterator<ListTampilan> it = listdataArray.listIterator();
                        Boolean udahketemumatch = false;
                        while (it.hasNext()) {
                            if (!it.next().getTipeTinggi().equals("match")) {
                                it.remove();
                            } else if (udahketemumatch) {
                                it.remove();
                            } else {
                                udahketemumatch = true;
                            }
                        }
                    }

                    // Exactly one remaining row selects the standalone WebView inside
                    // swipe_container_match; any other count renders the list inside
                    // swipe_container, so the refresh listener is attached to whichever container
                    // was shown.
                    if (adalahHtmlMatch && listdataArray.size() == 1) {
                        // The same settings are applied to HTML rows in the adapter: JavaScript,
                        // DOM storage and database on, file-URL access across origins off.
                        WebSettings webSettings = web_html_match.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setAllowUniversalAccessFromFileURLs(false);
                        webSettings.setAllowFileAccessFromFileURLs(false);
                        webSettings.setDatabaseEnabled(true);
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        MyWebClient myWebClient = new MyWebClient(getActivity());
                        if (jsInterface != null) {
                            myWebClient.setJsInterface(jsInterface);
                        }
                        web_html_match.setWebViewClient(myWebClient);
                        GetDomainName domainName = new GetDomainName(getActivity());
                        // getHtmlReplacer runs on the markup before loading, and the site URL from
                        // GetDomainName serves as the base URL, so relative links in the markup
                        // resolve against it.
                        String htmlId = GueUtils.getHtmlReplacer(listdataArray.get(0).getHtml(), getActivity());
                        web_html_match.loadDataWithBaseURL(domainName.getUrlWebsite(), htmlId, "text/html", "UTF-8", null);

                        // swipe_container is reassigned on every task-1 result, so onTimeOut and
                        // the next result stop the spinner of the container now in use.
                        swipe_container = view.findViewById(R.id.swipe_container_match);
                        swipe_container.setVisibility(View.VISIBLE);
                        setSwipeAction();
                    } else {
                        swipe_container = view.findViewById(R.id.swipe_container);
                        swipe_container.setVisibility(View.VISIBLE);
                        setSwipeAction();

                        // A new adapter over the new listdataArray replaces any earlier one on
                        // each list render.
                        adapter = new Recycler_List_Barang(getActivity(), listdataArray);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recycle_home_utama.setLayoutManager(layoutManager);
                        // The recycler sits inside nestedScrollView, so its own nested scrolling
                        // is off and paging is driven by InfiniteScrollRecycle listening to the
                        // scroll view.
                        recycle_home_utama.setNestedScrollingEnabled(false);
                        // Caching one view per row lets sliders and web views scrolled off screen
                        // come back without being bound again.
                        recycle_home_utama.setItemViewCacheSize(listdataArray.size());
                        if (GueUtils.getShowProduk(getActivity())) {
                            infiniteScrollRecycle = new InfiniteScrollRecycle(layoutManager, this);
                            nestedScrollView.setOnScrollChangeListener(infiniteScrollRecycle);
                        }
                        recycle_home_utama.setHasFixedSize(false);
                        recycle_home_utama.setAdapter(adapter);
                    }

                    // Only a fresh response is stored, so a replay from storage never writes
                    // itself back; list_pasca is stored separately when present, not empty and not
                    // "none".
                    if (!cache) {
                        GueUtils.setTampilanCache(getActivity(), result);

                        if (jsonObject.has("list_pasca") && !TextUtils.isEmpty(jsonObject.optString("list_pasca")) && !jsonObject.optString("list_pasca").equals("none")) {
                            GueUtils.setListPasca(getActivity(), jsonObject.optString("list_pasca"));
                        }
                    }
                } catch (JSONException e) {
                    // A failure anywhere in the render, including a response that is not a JSON
                    // object, ends here with a log and a warning toast; if it happens before the
                    // adapter is set, the previous rows stay on screen.
                    GueUtils.logTryError(getActivity(), e);
                    Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    GueUtils.logTryError(getActivity(), e);
                    Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                }

            } else if (task == 2) {
                // A task-2 page needs an adapter from a list render; setLoaded is called after
                // data_sort has merged the page.
                if (isAdded() && adapter != null) {
                    data_sort(result);
                    infiniteScrollRecycle.setLoaded();
                }
            } else if (task == 3) {
                List<String> listSuggest = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optString("status").equals("ok")) {
                        JSONArray dataNode = json.getJSONArray("data");
                        // A first element with status "none" means no matches: the list stays
                        // empty, yet the dropdown adapter is still replaced, which clears old
                        // entries. An empty data array makes getJSONObject(0) throw and ends in
                        // the catch.
                        if (!dataNode.getJSONObject(0).optString("status").equals("none")) {
                            for (int a = 0; a < dataNode.length(); a++) {
                                listSuggest.add(dataNode.getJSONObject(a).optString("nama_barang"));
                            }
                        }
                        // This local adapter shadows the field of the same name; the field stays
                        // the home list adapter.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, listSuggest);
                        cari.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    GueUtils.logTryError(getActivity(), e);
                    Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Installs the refresh listener on whichever container swipe_container points to at call time.
     * A refresh goes back to offset 0 and clears cache, so the new response is stored and its
     * saldo_user applied, and it sends saldo=true.
     */
    private void setSwipeAction() {
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sort = 0;
                cache = false;
                recycle_home_utama.removeAllViews();
                refreshDataTampilan();
            }
        });
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // tipe and tujuan were put into each slide's bundle when the slide row was bound;
        // String.valueOf turns a missing value into the text "null".
        GueUtils.openNotification(getActivity(), String.valueOf(slider.getBundle().get("tipe")), String.valueOf(slider.getBundle().get("tujuan")), "", "");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Each type 8 row's Flashsale gets releaseCountDown when the fragment detaches.
            // listdataArray is null if no task-1 result ever arrived, and that exception, like any
            // other here, is absorbed by the empty catch.
            for (ListTampilan listTampilan : listdataArray) {
                if (listTampilan.getTipe_tampilan() == 8) {
                    listTampilan.getFlashsale().releaseCountDown();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onLoadMore() {
        // The type 7 loading row is inserted through post, on a later message, not inside the
        // scroll callback that called this method; it becomes the last row.
        recycle_home_utama.post(new Runnable() {
            @Override
            public void run() {
                adapter.addNullData();
            }
        });
        Handler handler = new Handler();
        // After 1.5 s the offset grows by 8 and the next page is asked for with task code 2: the
        // first load-more sends sort 8, the second 16. isAdded stops the request if the fragment
        // left meanwhile, since getString needs an attached fragment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    sort = sort + 8;
                    HashMap<String, String> dataSend = new HashMap<>();
                    dataSend.put("url", getString(R.string.endpoint) + "dashboard/tampilan_home.php");
                    dataSend.put("sort", String.valueOf(sort));
                    HttpRequesterNew httpRequesterNew = new HttpRequesterNew(getActivity(), dataSend, 2, HomeFragmentNew.this);
                }
            }
        }, 1500);
    }

    private void data_sort(String result) {
        // The loading row added by onLoadMore is the last row and is removed first, whatever the
        // response holds.
        adapter.removeNull();
        ArrayList<list_data_barang_utama> listDataBarang = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsonObject_barang = jsonObject.getJSONObject("list_produk");
            // A status other than ok, or no data key, is reported through setLoaded and
            // addEndOfRequests in place of merging.
            if (jsonObject_barang.optString("status").equals("ok") && jsonObject_barang.has("data")) {
                JSONArray array_result = jsonObject_barang.getJSONArray("data");
                for (int i = 0; i < array_result.length(); i++) {
                    JSONObject barang = array_result.getJSONObject(i);
                    String id_barang = barang.optString("id_barang");
                    String nama_barang = barang.optString("nama_barang");
                    String harga_barang = barang.optString("harga_barang");
                    String kondisi_barang = barang.optString("kondisi_barang");
                    String url_gambar_barang = barang.optString("url_gambar_barang");
                    String harga_barang_asli = barang.optString("harga_barang_asli");
                    String kota = barang.optString("kota");
                    String harga_grosir = barang.optString("harga_grosir");
                    String delivery_setting = barang.optString("delivery_setting");
                    String setting_barang = barang.optString("setting_barang");
                    String kecamatan = barang.optString("kecamatan");
                    JSONObject setting_aksi_baru = GueUtils.getSettingAksi(getActivity());
                    list_data_barang_utama list_data_barang_utama = new list_data_barang_utama(id_barang, nama_barang, harga_barang, kondisi_barang, url_gambar_barang, harga_barang_asli, kota, harga_grosir, delivery_setting, setting_barang, kecamatan, setting_aksi_baru);
                    listDataBarang.add(list_data_barang_utama);
                }
                // New items go into the type 6 row's inner adapter, not into listdataArray.
                adapter.addData(listDataBarang);
            } else {
                infiniteScrollRecycle.setLoaded();
                infiniteScrollRecycle.addEndOfRequests();
            }
        } catch (JSONException e) {
            // A response without list_produk throws here, so the loading row is gone but nothing
            // is merged.
            GueUtils.logTryError(getActivity(), e);
            Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Delegates to InfiniteScrollRecycle; when none exists (list_produk hidden, full-height
     * WebView shown, or no render yet) it returns false.
     */
    public Boolean isOnTop() {
        if (infiniteScrollRecycle != null) {
            return infiniteScrollRecycle.checkCanScroolUp();
        } else {
            return false;
        }
    }

    public Boolean isUsingCache() {
        return cache;
    }

    /**
     * Binds each ListTampilan row with a holder chosen by its type code: 1 slider, 2, 3, 4 and 6
     * generic list, 5 HTML, 7 loading, 8 flashsale list, 9 digital. It keeps the fragment's list
     * itself, so rows added or removed through it change listdataArray too.
     */
    public class Recycler_List_Barang extends RecyclerView.Adapter<Recycler_List_Barang.ViewHolder> {
        private final ArrayList<ListTampilan> rvData;
        private final Activity activity;
        /**
         * Inner adapter of the most recently bound type 6 row; while it is null, addData drops the
         * page it receives.
         */
        RecyclerUmum adaptercek;
        /**
         * One client shared by every HTML row.
         */
        private final MyWebClient myWebClient;

        public Recycler_List_Barang(Activity activity, ArrayList<ListTampilan> rvData) {
            this.rvData = rvData;
            this.activity = activity;
            myWebClient = new MyWebClient(activity);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_slide, parent, false);
                return new SlideViewHolder(view);
            } else if (viewType == 2 || viewType == 3 || viewType == 4 || viewType == 6) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_umum, parent, false);
                return new ListUmum(view);
            } else if (viewType == 5) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_html, parent, false);
                return new HtmlHolder(view);
            } else if (viewType == 7) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new ProgressViewHolder(v);
            } else if (viewType == 8) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_umum_flash, parent, false);
                return new ListFlash(view);
            } else if (viewType == 9) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_digital, parent, false);
                return new ListDigitalRec(view);
            } else {
                return null;
            }
        }

        /**
         * Common base so onBindViewHolder can branch on the concrete holder type with instanceof.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        class SlideViewHolder extends ViewHolder {
            public SliderLayout sliderLayout;

            SlideViewHolder(View v) {
                super(v);
                sliderLayout = v.findViewById(R.id.home_slider);
            }
        }

        class ProgressViewHolder extends ViewHolder {

            ProgressViewHolder(View v) {
                super(v);
            }
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (holder instanceof SlideViewHolder) {
                try {
                    // Slider margins apply only under main display type 0. Example: jarak_bawah 5
                    // at scale 2.75 gives 13.75, plus 0.5 is 14.25, and the int cast gives 14 px;
                    // adding 0.5 before the cast rounds to the nearest pixel.
                    if (BrandUtls.getTipeTampilanUtama(activity) == 0) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((SlideViewHolder) holder).sliderLayout.getLayoutParams();
                        mlp.bottomMargin = (int) ((rvData.get(position).getBawah() * scale) + 0.5f);
                        mlp.topMargin = (int) ((rvData.get(position).getAtas() * scale) + 0.5f);
                        ((SlideViewHolder) holder).sliderLayout.setLayoutParams(mlp);
                    }
                } catch (Exception e) {
                    GueUtils.logTryError(getActivity(), e);
                }

                try {
                    ArrayList<ListSlide> dataslide = (ArrayList<ListSlide>) rvData.get(position).getData_array();
                    // Each slide becomes a DefaultSliderView with a fresh bundle holding tujuan
                    // and tipe for onSliderClick, and its clicks go to the fragment.
                    for (int i = 0; i < dataslide.size(); i++) {
                        DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                        textSliderView.image(dataslide.get(i).getUrl_gambar()).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(HomeFragmentNew.this);
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle().putString("tujuan", dataslide.get(i).getTujuan());
                        textSliderView.getBundle().putString("tipe", dataslide.get(i).getTipe());
                        ((SlideViewHolder) holder).sliderLayout.addSlider(textSliderView);
                    }
                } catch (Exception e) {
                    GueUtils.logTryError(getActivity(), e);
                }
            } else if (holder instanceof ListUmum) {
                try {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((ListUmum) holder).linier_umum.getLayoutParams();
                    mlp.bottomMargin = (int) ((rvData.get(position).getBawah() * scale) + 0.5f);
                    mlp.topMargin = (int) ((rvData.get(position).getAtas() * scale) + 0.5f);
                    // Colours go through Color.parseColor, so values such as #FFAA00 work; a value
                    // it rejects throws into the catch and the rest of this block is skipped.
                    if (rvData.get(position).getWarna_background() != null && !rvData.get(position).getWarna_background().equals("")) {
                        ((ListUmum) holder).linier_umum.setBackgroundColor(Color.parseColor(rvData.get(position).getWarna_background()));
                    }
                    ((ListUmum) holder).linier_umum.setLayoutParams(mlp);
                } catch (Exception e) {
                    GueUtils.logTryError(getActivity(), e);
                }

                // hide_judul hides the title; otherwise warna_judul, when set, colours it.
                if (rvData.get(position).getHide_judul()) {
                    ((ListUmum) holder).txt_umum.setVisibility(View.GONE);
                } else {
                    if (rvData.get(position).getWarna_judul() != null && !rvData.get(position).getWarna_judul().equals("")) {
                        ((ListUmum) holder).txt_umum.setTextColor(Color.parseColor(rvData.get(position).getWarna_judul()));
                    }
                }
                if (rvData.get(position).getWarna_background() != null && !rvData.get(position).getWarna_background().equals("")) {
                    ((ListUmum) holder).linier_umum.setBackgroundColor(Color.parseColor(rvData.get(position).getWarna_background()));
                }
                ((ListUmum) holder).txt_umum.setText(rvData.get(position).getNama_tampilan());
                int tipe = rvData.get(position).getTipe_tampilan();
                // Orientation 1 means a vertical grid: 4 columns for type 4; for type 6 a 2-column
                // staggered grid when the "stage" setting is on, else 2 columns; 2 columns for
                // every other type. Any other orientation gives one horizontal row.
                if (rvData.get(position).getOrientasi() == 1) {
                    if (tipe == 4) {
                        ((ListUmum) holder).rv_umum.setLayoutManager(new GridLayoutManager(activity, 4));
                    } else if (tipe == 6) {
                        if (GueUtils.getPengaturanLanjutanBool(getActivity(), "stage")) {
                            ((ListUmum) holder).rv_umum.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                        } else {
                            ((ListUmum) holder).rv_umum.setLayoutManager(new GridLayoutManager(activity, 2));
                        }
                    } else {
                        ((ListUmum) holder).rv_umum.setLayoutManager(new GridLayoutManager(activity, 2));
                    }
                } else {
                    ((ListUmum) holder).rv_umum.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                }
                ArrayList<?> listUmum = rvData.get(position).getData_array();
                RecyclerUmum adapterIni = new RecyclerUmum(activity, listUmum, rvData.get(position).getOrientasi(), tipe);
                ((ListUmum) holder).rv_umum.setNestedScrollingEnabled(false);
                ((ListUmum) holder).rv_umum.setAdapter(adapterIni);
                // Remembers the type 6 row's inner adapter so addData can append further pages to
                // it.
                if (rvData.get(position).getTipe_tampilan() == 6) {
                    adaptercek = adapterIni;
                }
                // ListFlash extends ListUmum, so type 8 rows first get the generic setup above and
                // then the countdown hookup.
                if (holder instanceof ListFlash) {
                    if (rvData.get(position).getFlashsale() != null) {
                        // Each tick writes the countdown text; when it finishes, the row is hidden
                        // and its inner list loses its adapter.
                        rvData.get(position).getFlashsale().setOnTick(new onTickFlashHappend() {
                            @Override
                            public void onTick(String hasil) {
                                ((ListFlash) holder).txt_flash.setText(hasil);
                            }

                            @Override
                            public void onFinised() {
                                ((ListFlash) holder).linier_umum.setVisibility(View.GONE);
                                ((ListFlash) holder).rv_umum.setAdapter(null);
                            }
                        });
                    }
                }
            } else if (holder instanceof HtmlHolder) {
                WebSettings webSettings = ((HtmlHolder) holder).webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setDatabaseEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                ViewGroup.LayoutParams layoutParams = ((HtmlHolder) holder).webView.getLayoutParams();
                // A "fixed" height uses getNilaiTinggi as raw pixels, with 1000 added on 320 dpi
                // screens (DENSITY_XHIGH): 600 becomes 1600 there and stays 600 elsewhere. Any
                // other height type wraps content.
                if (rvData.get(position).getTipeTinggi().equals("fixed")) {
                    if (activity.getResources().getDisplayMetrics().densityDpi == 320) {
                        layoutParams.height = (rvData.get(position).getNilaiTinggi() + 1000);
                    } else {
                        layoutParams.height = (rvData.get(position).getNilaiTinggi());
                    }
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                ((HtmlHolder) holder).webView.setLayoutParams(layoutParams);
                ((HtmlHolder) holder).webView.requestLayout();
                ((HtmlHolder) holder).webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Focus is cleared while the finger moves, and returning false leaves the
                        // event to the WebView so it still scrolls and receives taps.
                        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            ((HtmlHolder) holder).webView.clearFocus();
                        }
                        return false;
                    }
                });
                ((HtmlHolder) holder).webView.setWebViewClient(myWebClient);
                GetDomainName domainName = new GetDomainName(getActivity());
                String htmlId = GueUtils.getHtmlReplacer(rvData.get(position).getHtml(), getActivity());
                ((HtmlHolder) holder).webView.loadDataWithBaseURL(domainName.getUrlWebsite(), htmlId, "text/html", "UTF-8", null);
            } else if (holder instanceof ListDigitalRec) {
                try {
                    // Same dp-to-pixel margin rounding as the other row types.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((ListDigitalRec) holder).card_margindigital.getLayoutParams();
                    mlp.bottomMargin = (int) ((rvData.get(position).getBawah() * scale) + 0.5f);
                    mlp.topMargin = (int) ((rvData.get(position).getAtas() * scale) + 0.5f);
                    ((ListDigitalRec) holder).card_margindigital.setLayoutParams(mlp);
                    if (rvData.get(position).getHide_judul()) {
                        ((ListDigitalRec) holder).txt_digital_judul.setVisibility(View.GONE);
                    } else {
                        if (rvData.get(position).getWarna_judul() != null && !rvData.get(position).getWarna_judul().equals("")) {
                            ((ListDigitalRec) holder).txt_digital_judul.setTextColor(Color.parseColor(rvData.get(position).getWarna_judul()));
                        }
                    }
                } catch (Exception e) {
                    GueUtils.logTryError(getActivity(), e);
                }

                ListTampilan list_tampilan = rvData.get(position);
                ArrayList<ListDigital> listDigital = (ArrayList<ListDigital>) list_tampilan.getData_array();
                ((ListDigitalRec) holder).txt_digital_judul.setText(rvData.get(position).getNama_tampilan());
                ((ListDigitalRec) holder).txt_digital_caption.setText(listDigital.get(0).getCaption());
                ((ListDigitalRec) holder).txt_digital_edit.setHint(listDigital.get(0).getCaption());

                // Up to four cards are filled, one per element; cards without an element are
                // hidden. Example: two items fill cards 1 and 2 and hide 3 and 4, and items past
                // the fourth are not shown.
                int length = listDigital.size();
                // Tapping a card opens showDialogDigital with that item's id, and tapping the
                // input field opens it with a null id; warna_background, when set, tints each
                // filled card.
                if (length > 0) {
                    ((ListDigitalRec) holder).txt_digital_projudul1.setText(GueUtils.getDigitalWidget(listDigital.get(0).getNama_barang(), 25));
                    ((ListDigitalRec) holder).txt_digital_proharga1.setText(GueUtils.getAngkaHarga(listDigital.get(0).getHarga_barang()));
                    if (list_tampilan.getWarna_background() != null && !list_tampilan.getWarna_background().equals("")) {
                        ((ListDigitalRec) holder).txt_digital_procard1.setCardBackgroundColor(Color.parseColor(list_tampilan.getWarna_background()));
                    }

                    ((ListDigitalRec) holder).txt_digital_procard1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showDialogDigital(getActivity(), listDigital.get(0).getId_barang(), list_tampilan);
                        }
                    });
                    ((ListDigitalRec) holder).txt_digital_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showDialogDigital(getActivity(), null, list_tampilan);
                        }
                    });
                } else {
                    ((ListDigitalRec) holder).txt_digital_procard1.setVisibility(View.GONE);
                }
                if (length > 1) {
                    ((ListDigitalRec) holder).txt_digital_projudul2.setText(GueUtils.getDigitalWidget(listDigital.get(1).getNama_barang(), 25));
                    ((ListDigitalRec) holder).txt_digital_proharga2.setText(GueUtils.getAngkaHarga(listDigital.get(1).getHarga_barang()));
                    if (list_tampilan.getWarna_background() != null && !list_tampilan.getWarna_background().equals("")) {
                        ((ListDigitalRec) holder).txt_digital_procard2.setCardBackgroundColor(Color.parseColor(list_tampilan.getWarna_background()));
                    }

                    ((ListDigitalRec) holder).txt_digital_procard2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showDialogDigital(getActivity(), listDigital.get(1).getId_barang(), list_tampilan);
                        }
                    });
                } else {
                    ((ListDigitalRec) holder).txt_digital_procard2.setVisibility(View.GONE);
                }
                if (length > 2) {
                    ((ListDigitalRec) holder).txt_digital_projudul3.setText(GueUtils.getDigitalWidget(listDigital.get(2).getNama_barang(), 25));
                    ((ListDigitalRec) holder).txt_digital_proharga3.setText(GueUtils.getAngkaHarga(listDigital.get(2).getHarga_barang()));
                    if (list_tampilan.getWarna_background() != null && !list_tampilan.getWarna_background().equals("")) {
                        ((ListDigitalRec) holder).txt_digital_procard3.setCardBackgroundColor(Color.parseColor(list_tampilan.getWarna_background()));
                    }

                    ((ListDigitalRec) holder).txt_digital_procard3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showDialogDigital(getActivity(), listDigital.get(2).getId_barang(), list_tampilan);
                        }
                    });
                } else {
                    ((ListDigitalRec) holder).txt_digital_procard3.setVisibility(View.GONE);
                }
                if (length > 3) {
                    ((ListDigitalRec) holder).txt_digital_projudul4.setText(GueUtils.getDigitalWidget(listDigital.get(3).getNama_barang(), 25));
                    ((ListDigitalRec) holder).txt_digital_proharga4.setText(GueUtils.getAngkaHarga(listDigital.get(3).getHarga_barang()));
                    if (list_tampilan.getWarna_background() != null && !list_tampilan.getWarna_background().equals("")) {
                        ((ListDigitalRec) holder).txt_digital_procard4.setCardBackgroundColor(Color.parseColor(list_tampilan.getWarna_background()));
                    }

                    ((ListDigitalRec) holder).txt_digital_procard4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showDialogDigital(getActivity(), listDigital.get(3).getId_barang(), list_tampilan);
                        }
                    });
                } else {
                    ((ListDigitalRec) holder).txt_digital_procard4.setVisibility(View.GONE);
                }

                // The hide flag on element 0 collapses the whole row, with GONE plus 0 by 0 layout
                // params.
                if (listDigital.get(0).getHide()) {
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
            }
        }

        class HtmlHolder extends ViewHolder {
            WebView webView;

            HtmlHolder(View v) {
                super(v);
                webView = v.findViewById(R.id.web_html);
            }
        }

        class ListUmum extends ViewHolder {
            TextView txt_umum;
            RecyclerView rv_umum;
            LinearLayout linier_umum;

            ListUmum(View v) {
                super(v);
                txt_umum = v.findViewById(R.id.txt_umum);
                rv_umum = v.findViewById(R.id.rv_umum);
                linier_umum = v.findViewById(R.id.linier_umum);
            }
        }

        /**
         * Adds the countdown text to the generic list holder, so one holder covers both the list
         * and the countdown.
         */
        class ListFlash extends ListUmum {
            TextView txt_flash;

            ListFlash(View v) {
                super(v);
                txt_flash = v.findViewById(R.id.txt_flash);
            }
        }

        class ListDigitalRec extends ViewHolder {
            CardView card_margindigital;
            TextView txt_digital_judul;
            TextView txt_digital_caption;
            TextView txt_digital_projudul1;
            TextView txt_digital_projudul2;
            TextView txt_digital_projudul3;
            TextView txt_digital_projudul4;
            TextView txt_digital_proharga1;
            TextView txt_digital_proharga2;
            TextView txt_digital_proharga3;
            TextView txt_digital_proharga4;
            EditText txt_digital_edit;
            CardView txt_digital_procard1;
            CardView txt_digital_procard2;
            CardView txt_digital_procard3;
            CardView txt_digital_procard4;

            ListDigitalRec(View v) {
                super(v);
                card_margindigital = v.findViewById(R.id.card_margindigital);
                txt_digital_judul = v.findViewById(R.id.txt_digital_judul);
                txt_digital_caption = v.findViewById(R.id.txt_digital_caption);
                txt_digital_edit = v.findViewById(R.id.txt_digital_edit);
                txt_digital_procard1 = v.findViewById(R.id.txt_digital_procard1);
                txt_digital_procard2 = v.findViewById(R.id.txt_digital_procard2);
                txt_digital_procard3 = v.findViewById(R.id.txt_digital_procard3);
                txt_digital_procard4 = v.findViewById(R.id.txt_digital_procard4);
                txt_digital_projudul1 = v.findViewById(R.id.txt_digital_projudul1);
                txt_digital_projudul2 = v.findViewById(R.id.txt_digital_projudul2);
                txt_digital_projudul3 = v.findViewById(R.id.txt_digital_projudul3);
                txt_digital_projudul4 = v.findViewById(R.id.txt_digital_projudul4);
                txt_digital_proharga1 = v.findViewById(R.id.txt_digital_proharga1);
                txt_digital_proharga2 = v.findViewById(R.id.txt_digital_proharga2);
                txt_digital_proharga3 = v.findViewById(R.id.txt_digital_proharga3);
                txt_digital_proharga4 = v.findViewById(R.id.txt_digital_proharga4);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The row's type code is what onCreateViewHolder switches on.
            return rvData.get(position).getTipe_tampilan();
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        /**
         * Appends a type 7 loading row at the end of the shared list.
         */
        public void addNullData() {
            rvData.add(new ListTampilan(7, null, 1, null, 0, 0, null, null, false));
            notifyItemInserted(rvData.size() - 1);
        }

        /**
         * Removes the last row, the loading row added by addNullData. After removal the size
         * equals the removed index: with 6 rows, index 5 is removed and position 5 is notified.
         */
        public void removeNull() {
            rvData.remove(rvData.size() - 1);
            rvData.trimToSize();
            notifyItemRemoved(rvData.size());
        }

        /**
         * Appends to the list behind the type 6 row's inner adapter and notifies only the new
         * range: with 8 items present and 8 arriving, positions 8 to 15 are inserted.
         */
        public void addData(ArrayList<list_data_barang_utama> listData) {
            if (adaptercek != null) {
                int s = adaptercek.getRvData().size();
                adaptercek.getRvData().addAll(listData);
                adaptercek.notifyItemRangeInserted(s, listData.size());
            }
        }
    }

}
