/*
 * Builds a scrollable home screen from a JSON layout description. It shows either a stack of mixed
 * sections in a RecyclerView or, when the layout contains an HTML section whose height type is
 * "match", that one page alone in a dedicated WebView. On view creation it first renders a cached
 * copy of the response, and pull-to-refresh requests a fresh one; both paths end in
 * onTaskCompleted with request id 1. That method turns each section into ListTampilan entries,
 * each tagged with a numeric display code, and the inner adapter Recycler_List_Barang maps those
 * codes to view holders and binds them. The shared field scale converts dp spacing from the
 * settings into pixels during binding, and the cache flag decides whether a parsed response is
 * written back to the cache.
 */
package co.belvivik.FRAGMENT_UTAMA;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.Flashsale;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListDigital;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListKostum;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListSlide;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListTampilan;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListUnggulan;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.onTickFlashHappend;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.KategoriActivity;
import co.belvivik.R;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import id.webview.JsInterface;
import id.webview.JsKontakCallback;
import id.webview.MyWebClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.unbescape.html.HtmlEscape;

/**
 * The fragment is both the completion listener for its HTTP request and the click listener for
 * every slider page the adapter creates, so responses and slide taps both arrive here.
 */
public class JelajahFragmentNew extends Fragment implements AsyncTaskCompleteListener, BaseSliderView.OnSliderClickListener  {
    /**
     * Root view kept from onCreateView; onTaskCompleted looks up the swipe container in it once it
     * knows which layout branch applies.
     */
    View view;
    RecyclerView recycle_home_utama;
    SwipeRefreshLayout swipe_container;
    /**
     * Rebuilt on every parse that takes the list branch, over the freshly built list.
     */
    Recycler_List_Barang adapter;
    /**
     * Sections from the latest parse; a new list is made each time request 1 is handled and is
     * then handed to a new adapter as its backing data.
     */
    ArrayList<ListTampilan> listdataArray;
    /**
     * Full-screen WebView that is only loaded when the parsed sections reduce to one HTML section
     * with height type "match".
     */
    WebView web_html_match;
    /**
     * Display density copied during parsing; the adapter is created after it is set, so its margin
     * arithmetic uses the real density.
     */
    float scale = 0.0f;
    /**
     * Bridge attached to the match WebView's client; its callback forwards the sender id and text
     * of a selected contact to GueUtils.doCallerWebview on web_html_match.
     */
    JsInterface jsInterface;
    /**
     * True while the response being parsed came from the cache, so onTaskCompleted does not write
     * it back; pull-to-refresh resets it to false so the next network response is saved.
     */
    public Boolean cache = false;

    /**
     * Only inflates the layout and finds the list and match WebView; no swipe container is chosen
     * here because the right one depends on the parsed data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home_new, container, false);

        recycle_home_utama = view.findViewById(R.id.recycle_home_utama);
        web_html_match = view.findViewById(R.id.web_html_match);

        // The contact callback is created once per view and always targets the full-screen
        // WebView, not the per-row HTML WebViews.
        jsInterface = new JsInterface(this, new JsKontakCallback() {
            @Override
            public void onKontakSelected(String idSender, String isiWa) {
                GueUtils.doCallerWebview(web_html_match, idSender, isiWa);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Rendering the cache here, after the views exist, lets the screen show content before any
        // network request is made.
        super.onViewCreated(view, savedInstanceState);
        
        useCacheTampilanData();
    }

    /**
     * Reads the cached response and, only when it is not the "none" marker and parses to a JSON
     * object, feeds it to onTaskCompleted as if request 1 had completed. A JSON array or bare
     * value is skipped silently, and unparseable text is skipped after logging.
     */
    public void useCacheTampilanData(){
        if(getActivity() != null) {
            String response_tampilan = GueUtils.getJelajahCache(getActivity());
            if (!response_tampilan.equals("none")) {

                // json stays null when the tokener throws, so the instanceof test below is false
                // and nothing is rendered from the cache.
                Object json = null;
                try {
                    json = new JSONTokener(response_tampilan).nextValue();
                } catch (JSONException e) {
                    GueUtils.logTryError(this.getActivity(),e);
                }

                if (json instanceof JSONObject) {

                    // Set before the call so onTaskCompleted sees it and does not store the same
                    // text again.
                    cache = true;
                    onTaskCompleted(response_tampilan, 1);
                }
            }
        }
    }

    /**
     * Removes the list's child views only while the fragment is attached; the adapter and its data
     * are left as they are.
     */
    public void clearTampilan(){
        if(isAdded()) {
            recycle_home_utama.removeAllViews();
        }
    }

    /**
     * Builds the request map with the layout URL, formed from the endpoint string resource plus
     * the dashboard path. It passes this fragment as listener with request id 1, the only id
     * onTaskCompleted parses.
     */
    public void getdataTampilan(){
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("url",getString(R.string.endpoint) + "dashboard/tampilan_jelajah.php");
        HttpRequesterNew task = new HttpRequesterNew(getActivity(), dataMap, 1, this);
    }

    @Override
    public void onTimeOut() {
        // Stops the refresh spinner on timeout and leaves whatever content is already shown.
        if(getActivity() !=null && isAdded()) {
            swipe_container.setRefreshing(false);
        }
    }

    /**
     * Parses the layout response into display codes: slide 1, unggulan 3, kostum_menu 4, html 5,
     * kategori_produk 8 (one row per category), flashsale 9 and digital 10. Each section type is
     * parsed in its own try, so one malformed section is logged and skipped while the rest still
     * render. Any other tipe value is ignored. The result is then shown in the match WebView or
     * the RecyclerView and saved to the cache unless it came from there.
     */
    @Override
    public void onTaskCompleted(String result, int id_request) {
        // Responses that arrive after the fragment is detached are dropped here, before any view
        // is touched.
        if(isAdded()) {
            if (id_request == 1) {
                // On the first cached render this is still null because a container is only chosen
                // further down; on later calls it holds the container picked last time.
                if (swipe_container != null) {
                    swipe_container.setRefreshing(false);
                }

                listdataArray = new ArrayList<ListTampilan>();
                try {
                    if(getActivity() != null) {
                        // Density is the dp-to-pixel factor, for example 2.0 on a 320 dpi screen;
                        // the adapter multiplies the dp settings by it.
                        final float scaleFactor = getActivity().getResources().getDisplayMetrics().density;
                        scale = scaleFactor;
                    }
                }catch (Exception e){
                    GueUtils.logTryError(getActivity(),e);
                }

                try {
                    // Becomes true as soon as any HTML section has height type "match", which
                    // switches the whole screen to single-WebView mode below.
                    Boolean have_match = false;
                    JSONObject object = new JSONObject(result);
                    // optString gives "" when "status" is missing. So any response without status
                    // "ok" skips rendering and caching, and the previous adapter and views stay on
                    // screen.
                    String status = object.optString("status");

                    if(status.equals("ok")){
                        if(object.has("data")) {
                            JSONArray data = object.getJSONArray("data");
                            for (int a = 0; a < data.length(); a++) {
                                JSONObject slide = data.getJSONObject(a);
                                String tipe = slide.optString("tipe");
                                String judul = slide.optString("nama_tampilan");

                                if (tipe.equals("slide")) {
                                    try {
                                        // data_setting is itself a JSON string inside the section
                                        // and is parsed separately; if it is missing, "" fails to
                                        // parse and the catch skips the whole section.
                                        JSONObject setting_object = new JSONObject(slide.optString("data_setting"));
                                        ArrayList<Object> listdata_slide = new ArrayList<>();
                                        JSONArray data_slide = slide.getJSONArray("data");
                                        for (int b = 0; b < data_slide.length(); b++) {
                                            JSONObject item_slide = data_slide.getJSONObject(b);
                                            listdata_slide.add(new ListSlide(item_slide.optString("id_slide"), item_slide.optString("url_gambar_slide"), item_slide.optString("tujuan"), item_slide.optString("tipe")));
                                        }
                                        // Slides take top and bottom spacing from jarak_atas and
                                        // jarak_bawah, and their title is never marked hidden.
                                        listdataArray.add(new ListTampilan(Integer.valueOf(1), listdata_slide, slide.optInt("orientasi"), judul, setting_object.optInt("jarak_atas"),
                                                setting_object.optInt("jarak_bawah"), setting_object.optString("warna_background"), setting_object.optString("warna_judul"), false));
                                    }catch (Exception e){
                                        GueUtils.logTryError(getActivity(),e);
                                    }
                                } else if (tipe.equals("kategori_produk")) {
                                    try {
                                        JSONObject setting_object = new JSONObject(slide.optString("data_setting"));
                                        JSONArray data_kategori = slide.getJSONArray("data");


                                        // Each category inside one kategori_produk section becomes
                                        // its own row with code 8, titled with the category name
                                        // and sharing the section's colors and hide flag; the
                                        // constructor gets 0 spacing because spacing is set per
                                        // row below.
                                        for (int b = 0; b < data_kategori.length(); b++) {
                                            JSONObject item_kategori = data_kategori.getJSONObject(b);
                                            JSONArray data_produk = item_kategori.getJSONArray("data_produk");
                                            String judul_baru = item_kategori.optString("nama_kategori");
                                            ArrayList<Object> listdata_produk = new ArrayList<>();
                                            for (int c = 0; c < data_produk.length(); c++) {
                                                JSONObject item_produk = data_produk.getJSONObject(c);
                                                // Category products pass "" where featured and flash
                                                // items pass delivery_setting; the other nine fields
                                                // are read the same way.
                                                listdata_produk.add(new ListUnggulan(item_produk.optString("id_barang"), item_produk.optString("nama_barang"),
                                                        item_produk.optString("harga_barang"), item_produk.optString("kondisi_barang"), item_produk.optString("url_gambar_barang"), item_produk.optString("harga_barang_asli")
                                                        , item_produk.optString("kota"), item_produk.optString("harga_grosir"), "", item_produk.optString("setting_barang")));
                                            }

                                            ListTampilan list_tampilan;
                                            list_tampilan = new ListTampilan(Integer.valueOf(8), listdata_produk, slide.optInt("orientasi"), judul_baru, 0,
                                                    0, setting_object.optString("warna_background"), setting_object.optString("warna_judul"), setting_object.optBoolean("hide_judul"));
                                            // Only the first row gets the section's top spacing
                                            // and only the last gets its bottom spacing, so the
                                            // group reads as one block. With three categories, row
                                            // 0 gets top, row 2 gets bottom and row 1 has neither
                                            // set here. With a single category only the top branch
                                            // runs, because the second test is an else-if.
                                            if(b == 0){
                                                list_tampilan.setAtas_kategori(setting_object.optInt("jarak_atas"));
                                                list_tampilan.setBawah_kategori(null);

                                            }else if(b == data_kategori.length() -1){
                                                list_tampilan.setAtas_kategori(null);
                                                list_tampilan.setBawah_kategori(setting_object.optInt("jarak_bawah"));
                                            }

                                            // This id is what the row's "more" button sends to
                                            // KategoriActivity.
                                            list_tampilan.setId_kategori(item_kategori.optString("id_kategori"));
                                            listdataArray.add(list_tampilan);
                                        }
                                    }catch (Exception e){
                                        GueUtils.logTryError(getActivity(),e);
                                    }
                                } else if (tipe.equals("unggulan")) {
                                    try {
                                        JSONObject setting_object = new JSONObject(slide.optString("data_setting"));
                                        ArrayList<Object> listdata_unggulan = new ArrayList<>();
                                        JSONArray data_unggulan = slide.getJSONArray("data");
                                        // Every featured item becomes a ListUnggulan, and the
                                        // whole section becomes one row with code 3.
                                        for (int b = 0; b < data_unggulan.length(); b++) {
                                            JSONObject item_unggulan = data_unggulan.getJSONObject(b);
                                            listdata_unggulan.add(new ListUnggulan(item_unggulan.optString("id_barang"), item_unggulan.optString("nama_barang"), item_unggulan.optString("harga_barang"),
                                                    item_unggulan.optString("kondisi_barang"), item_unggulan.optString("url_gambar_barang"), item_unggulan.optString("harga_barang_asli")
                                                    , item_unggulan.optString("kota"), item_unggulan.optString("harga_grosir"), item_unggulan.optString("delivery_setting"), item_unggulan.optString("setting_barang")));
                                        }
                                        listdataArray.add(new ListTampilan(Integer.valueOf(3), listdata_unggulan, slide.optInt("orientasi"), judul, setting_object.optInt("jarak_atas"),
                                                setting_object.optInt("jarak_bawah"), setting_object.optString("warna_background"), setting_object.optString("warna_judul"), setting_object.optBoolean("hide_judul")));
                                    }catch (Exception e){
                                        GueUtils.logTryError(getActivity(),e);
                                    }
                                } else if (tipe.equals("flashsale")) {
                                    try {
                                        JSONObject setting_object = new JSONObject(slide.optString("data_setting"));
                                        ArrayList<Object> listdata_flash = new ArrayList<>();
                                        JSONArray data_flash = slide.getJSONArray("data");
                                        for (int b = 0; b < data_flash.length(); b++) {
                                            JSONObject item_flash = data_flash.getJSONObject(b);
                                            listdata_flash.add(new ListUnggulan(item_flash.optString("id_barang"), item_flash.optString("nama_barang"), item_flash.optString("harga_barang"),
                                                    item_flash.optString("kondisi_barang"), item_flash.optString("url_gambar_barang"), item_flash.optString("harga_barang_asli")
                                                    , item_flash.optString("kota"), item_flash.optString("harga_grosir"), item_flash.optString("delivery_setting"), item_flash.optString("setting_barang")));
                                        }
                                        // The countdown object is built from tgl_flash and
                                        // attached to the row; the adapter subscribes to its ticks
                                        // to update the timer text.
                                        Flashsale flashsale = new Flashsale(slide.optString("tgl_flash"));
                                        ListTampilan listTampilan = new ListTampilan(Integer.valueOf(9), listdata_flash, slide.optInt("orientasi"), judul, setting_object.optInt("jarak_atas"),
                                                setting_object.optInt("jarak_bawah"), setting_object.optString("warna_background"), setting_object.optString("warna_judul"), setting_object.optBoolean("hide_judul"));

                                        listTampilan.setFlashsale(flashsale);
                                        listdataArray.add(listTampilan);
                                    }catch (Exception e){
                                        GueUtils.logTryError(getActivity(),e);
                                    }
                                } else if (tipe.equals("digital")) {
                                    try {
                                        JSONObject setting_object = new JSONObject(slide.optString("data_setting"));
                                        ArrayList<Object> listdata_digital = new ArrayList<>();
                                        JSONArray data_digital = slide.getJSONArray("data");
                                        for (int b = 0; b < data_digital.length(); b++) {
                                            JSONObject item_unggulan = data_digital.getJSONObject(b);
                                            listdata_digital.add(new ListDigital(item_unggulan.optString("id_barang"), item_unggulan.optString("nama_barang"), item_unggulan.optString("harga_barang")));
                                        }
                                        // An empty digital section adds no row. This keeps the
                                        // adapter's reads of index 0 for the caption and the first
                                        // card valid.
                                        if (!listdata_digital.isEmpty()) {
                                            // Sorting uses ListDigital's own ordering. The
                                            // caption, input type, contact flag and scan flag are
                                            // stored only on the item that ends up first, and the
                                            // adapter reads the caption from that position.
                                            Collections.sort((ArrayList) listdata_digital);
                                            ((ListDigital) listdata_digital.get(0)).setCaption(slide.optString("caption"));
                                            ((ListDigital) listdata_digital.get(0)).setTipeInput(slide.optInt("input"));

                                            ((ListDigital) listdata_digital.get(0)).setKontak(slide.optBoolean("kontak", false));
                                            ((ListDigital) listdata_digital.get(0)).setScan(slide.optBoolean("scan", false));

                                            listdataArray.add(new ListTampilan(Integer.valueOf(10), listdata_digital, slide.optInt("orientasi"), judul, setting_object.optInt("jarak_atas"),
                                                    setting_object.optInt("jarak_bawah"), setting_object.optString("warna_background"), setting_object.optString("warna_judul")
                                                    , setting_object.optBoolean("hide_judul")));
                                        }
                                    }catch (Exception e){
                                        GueUtils.logTryError(getActivity(),e);
                                    }
                                } else if (tipe.equals("kostum_menu")) {
                                    try {
                                        JSONObject setting_object = new JSONObject(slide.optString("data_setting"));
                                        ArrayList<Object> listdata_unggulan = new ArrayList<>();
                                        JSONArray data_unggulan = slide.getJSONArray("data");
                                        for (int b = 0; b < data_unggulan.length(); b++) {
                                            JSONObject item_unggulan = data_unggulan.getJSONObject(b);
                                            // Custom menu entries carry an icon, a page name and a
                                            // page id; with orientasi 1 the adapter lays them out
                                            // four per row.
                                            listdata_unggulan.add(new ListKostum(item_unggulan.optString("icon_page"), item_unggulan.optString("nama_page"), item_unggulan.optString("id_page")));
                                        }
                                        listdataArray.add(new ListTampilan(Integer.valueOf(4), listdata_unggulan, Integer.valueOf(slide.optInt("orientasi")), judul, setting_object.optInt("jarak_atas"),
                                                setting_object.optInt("jarak_bawah"), setting_object.optString("warna_background"), setting_object.optString("warna_judul"), Boolean.valueOf(setting_object.optBoolean("hide_judul"))));
                                    }catch (Exception e){
                                        GueUtils.logTryError(getActivity(),e);
                                    }
                                } else if (tipe.equals("html")) {
                                    //untuk mengakomodir pembagian menggunakan webview
                                    try {
                                        // HTML sections get code 5, zero spacing and no colors;
                                        // their height rule comes from data_setting through
                                        // setSetting_html and is read back with getTipeTinggi.
                                        ListTampilan list = new ListTampilan(Integer.valueOf(5), null, slide.optInt("orientasi"), judul, 0,
                                                0, null, null, false);
                                        // The data field holds entity-escaped HTML, so it is
                                        // unescaped before storage; for example "&lt;p&gt;"
                                        // becomes "<p>".
                                        String html = HtmlEscape.unescapeHtml(slide.optString("data"));
                                        list.setHtml(html);
                                        list.setSetting_html(slide.optString("data_setting"));

                                        if(list.getTipeTinggi().equals("match")){
                                            have_match = true;
                                        }
                                        listdataArray.add(list);
                                    }catch (Exception e){
                                        GueUtils.logTryError(getActivity(),e);
                                    }
                                }
                            }

                            //harus di hapus if yang berisi match, kalau tidak kumpul ada sekian panjang
                            if(have_match && listdataArray.size() > 1) {
                                // Keeps only the first "match" HTML section and removes every
                                // other entry, whatever its type. Example: [slide, html match,
                                // unggulan, html match] becomes just the html match that was at
                                // index 1. Because have_match guarantees at least one match, the
                                // list always ends with exactly one entry.
                                ListIterator<ListTampilan> iter = listdataArray.listIterator();

                                Boolean first_match = false;
                                while (iter.hasNext()) {
                                    ListTampilan item = iter.next();
                                    if (!item.getTipeTinggi().equals("match")) {
                                        iter.remove();
                                    }else{
                                        if(first_match){
                                            iter.remove();
                                        }else{
                                            first_match = true;
                                        }
                                    }
                                }
                            }

                            // With the single match section left, the page fills the dedicated
                            // WebView with JavaScript, DOM storage, database storage and
                            // script-opened windows enabled; the RecyclerView gets no new adapter
                            // in this branch.
                            if(have_match && listdataArray.size() == 1){
                                WebSettings webSettings = web_html_match.getSettings();
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setDomStorageEnabled(true);
                                webSettings.setAllowUniversalAccessFromFileURLs(true);
                                webSettings.setDatabaseEnabled(true);
                                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                                MyWebClient myWebClient = new MyWebClient(getActivity());
                                // The JS bridge is attached to the client only when it exists,
                                // which it does once onCreateView has run.
                                if(jsInterface != null){
                                    myWebClient.setJsInterface(jsInterface);
                                }
                                web_html_match.setWebViewClient(myWebClient);
                                GetDomainName get_domain = new GetDomainName(getActivity());
                                // The HTML goes through GueUtils.getHtmlReplacer first and is
                                // loaded with the site URL from GetDomainName as base, so relative
                                // links resolve against that site.
                                web_html_match.loadDataWithBaseURL(get_domain.getUrlWebsite(), GueUtils.getHtmlReplacer(listdataArray.get(0).getHtml(),getActivity()), "text/html", "UTF-8", null);
                                // The match layout has its own swipe container; it must be
                                // assigned before setSwipeAction, which attaches the listener to
                                // whichever container this field holds.
                                swipe_container = view.findViewById(R.id.swipe_container_match);
                                swipe_container.setVisibility(View.VISIBLE);
                                setSwipeAction();
                            }else{
                                // In list mode the regular container is used; the match container
                                // is not made visible in this branch.
                                swipe_container = view.findViewById(R.id.swipe_container);
                                swipe_container.setVisibility(View.VISIBLE);
                                setSwipeAction();
                                adapter = new Recycler_List_Barang(getActivity(), listdataArray);
                                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                                recycle_home_utama.setLayoutManager(manager);
                                // The view cache size is set to the number of sections, so rows
                                // scrolled off-screen can be kept rather than rebound; with 12
                                // sections up to 12 rows are held.
                                recycle_home_utama.setItemViewCacheSize(listdataArray.size());
                                recycle_home_utama.setHasFixedSize(false);
                                recycle_home_utama.setAdapter(adapter);
                            }


                            // Only network responses are written; a response that came from the
                            // cache leaves the cache untouched, and a response that throws before
                            // this point is never stored.
                            if(!cache){
                                GueUtils.setJelajahCache(getActivity(),result);
                            }
                        }
                    }
                }
                catch (JSONException e) {

                    GueUtils.logTryError(getActivity(),e);
                }
                catch (Exception e) {

                    GueUtils.logTryError(getActivity(),e);
                }
            }
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Opens the target stored in the tapped slide's bundle, using the "tipe" and "tujuan"
        // values put there during binding, with empty strings for the last two arguments.
        GueUtils.openNotification(getActivity(), String.valueOf(slider.getBundle().get("tipe")), String.valueOf(slider.getBundle().get("tujuan")),"","");

    }

    /**
     * Attaches the refresh action to the container chosen by the last parse. Pulling clears the
     * cache flag so the coming response is saved, empties the list's child views and requests
     * fresh data.
     */
    private void setSwipeAction(){
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cache=false;
                if(isAdded()) {
                    recycle_home_utama.removeAllViews();
                    getdataTampilan();
                }
            }
        });
    }

    /**
     * Adapter whose view type is each section's display code; onCreateViewHolder picks a layout by
     * code, and onBindViewHolder dispatches on the holder class.
     */
    public class Recycler_List_Barang extends RecyclerView.Adapter<Recycler_List_Barang.ViewHolder> {
        private final ArrayList<ListTampilan> rvData;
        private final Activity activity;
        /**
         * Refers to the inner adapter of the most recently bound row with code 6.
         */
        RecyclerUmum adaptercek;


        public Recycler_List_Barang(Activity act, ArrayList<ListTampilan> adapterData) {
            this.rvData = adapterData;

            this.activity = act;
        }

        /**
         * Common base so that every section holder fits the one adapter type.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder for code 1, wrapping the image slider.
         */
        class SlideViewHolder extends ViewHolder {
            public SliderLayout sliderLayout;

            SlideViewHolder(View v){
                super(v);
                sliderLayout = v.findViewById(R.id.home_slider);

            }
        }

        /**
         * Holder for codes 2, 3, 4, 6 and 8: title, inner list, "more" button and the container
         * whose margins and background are set when bound.
         */
        class ListUmum extends ViewHolder {
            TextView txt_umum;
            RecyclerView rv_umum;
            Button btnMore2;
            LinearLayout linier_umum;


            ListUmum(View v){
                super(v);
                txt_umum = v.findViewById(R.id.txt_umum);
                rv_umum = v.findViewById(R.id.rv_umum);
                btnMore2 = v.findViewById(R.id.btnMore2);
                linier_umum = v.findViewById(R.id.linier_umum);

            }
        }

        /**
         * Holder for code 9; it extends ListUmum, so the ListUmum bind branch also runs for it,
         * and it adds the countdown text.
         */
        class ListFlash extends ListUmum {
            TextView txt_flash;

            ListFlash(View v){
                super(v);
                txt_flash = v.findViewById(R.id.txt_flash);
            }
        }

        /**
         * Holder for code 10: title, caption, an input field and exactly four product cards with
         * name and price.
         */
        class ListDigitalRecJel extends ViewHolder {
            TextView txt_digital_judul,txt_digital_caption,txt_digital_projudul1
                    ,txt_digital_projudul2,txt_digital_projudul3,txt_digital_projudul4,txt_digital_proharga1,txt_digital_proharga2,txt_digital_proharga3,txt_digital_proharga4;
            EditText txt_digital_edit;
            CardView card_margindigital,txt_digital_procard1,txt_digital_procard2,txt_digital_procard3,txt_digital_procard4;

            ListDigitalRecJel(View v){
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

        /**
         * Holder for code 5, a WebView whose height is set per row.
         */
        class HtmlHolder extends ViewHolder {
            WebView webView;

            HtmlHolder(View v){
                super(v);
                webView = v.findViewById(R.id.web_html);

            }
        }

        /**
         * Loading row for code 7; it has no bind branch.
         */
        class ProgressViewHolder extends ViewHolder {
            ProgressViewHolder(View progressBar) {
                super(progressBar);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            // Each code maps to one layout; code 9 uses the flash layout even though its holder
            // extends ListUmum.
            if (viewType == 1) {
                View view;
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.z_slide,
                        parent,
                        false);
                return new SlideViewHolder(view);
            }
            else if (viewType == 2 || viewType == 3 || viewType == 4 || viewType == 6 || viewType == 8) {
                View view;
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.z_umum,
                        parent,
                        false);
                return new ListUmum(view);
            }
            else if (viewType == 5) {
                View view;
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.z_html,
                        parent,
                        false);
                return new HtmlHolder(view);
            }
            else if(viewType == 7) {
                View view;
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_loading,
                        parent,
                        false);
                return new ProgressViewHolder(view);
            }
            else if (viewType == 9){
                View view;
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.z_umum_flash,
                        parent,
                        false);
                return new ListFlash(view);
            }

            else if (viewType == 10){
                View view;
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.z_digital,
                        parent,
                        false);
                return new ListDigitalRecJel(view);
            }


            // Any code without a branch, such as 0, returns null.
            return null;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            if (holder instanceof SlideViewHolder) {
                try {
                    // Margins convert dp to pixels as dp times density plus 0.5, then truncate,
                    // which rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 + 0.5 = 11
                    // px.
                    ViewGroup.MarginLayoutParams ceklinier_layout = (ViewGroup.MarginLayoutParams) ((SlideViewHolder) holder).sliderLayout.getLayoutParams();
                    ceklinier_layout.bottomMargin = (int)(rvData.get(position).getBawah() * scale + 0.5f);
                    ceklinier_layout.topMargin = (int)(rvData.get(position).getAtas() * scale + 0.5f);
                    ((SlideViewHolder) holder).sliderLayout.setLayoutParams(ceklinier_layout);
                }catch (Exception e){
                    GueUtils.logTryError(JelajahFragmentNew.this.getActivity(),e);
                }

                try {
                    // One DefaultSliderView is made per slide; each gets a bundle with its
                    // destination and type, which onSliderClick later reads.
                    ArrayList<?> val = rvData.get(position).getData_array();
                    for (int a = 0; a < val.size(); a++) {
                        DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                        textSliderView
                                .image(((ListSlide) val.get(a)).getUrl_gambar())
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                .setOnSliderClickListener(JelajahFragmentNew.this);

                        //add your extra information
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle()
                                .putString("tujuan", ((ListSlide) val.get(a)).getTujuan());
                        textSliderView.getBundle()
                                .putString("tipe", ((ListSlide) val.get(a)).getTipe());

                        ((SlideViewHolder) holder).sliderLayout.addSlider(textSliderView);
                    }
                }catch (Exception e){
                    GueUtils.logTryError(JelajahFragmentNew.this.getActivity(),e);
                }
            }
            else if (holder instanceof ListUmum) {

                // The code decides the margin source, whether the "more" button is shown and the
                // grid column count.
                int tipe = rvData.get(position).getTipe_tampilan();

                    ViewGroup.MarginLayoutParams ceklinier_layout = (ViewGroup.MarginLayoutParams) ((ListUmum) holder).linier_umum.getLayoutParams();

                // Category rows use the per-group spacing set during parsing, so the first row
                // gets only a top margin and the last only a bottom margin; because this is an
                // else-if, a row with both values set gets only the top.
                if(tipe == 8) {
                    if(rvData.get(position).getAtas_kategori() != null){
                        ceklinier_layout.topMargin = (int) (rvData.get(position).getAtas_kategori() * scale + 0.5f);
                    }else if(rvData.get(position).getBawah_kategori() != null){
                        ceklinier_layout.bottomMargin = (int) (rvData.get(position).getBawah_kategori() * scale + 0.5f);
                    }

                    ((ListUmum) holder).btnMore2.setVisibility(View.VISIBLE);
                    ((ListUmum) holder).btnMore2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens KategoriActivity with the row's category id; the listener
                            // reads the position captured when this row was bound.
                            Intent listBarangCId = new Intent(activity, KategoriActivity.class);
                            listBarangCId.putExtra("id_kategori", rvData.get(position).getId_kategori());

                            activity.startActivity(listBarangCId);
                        }
                    });
                }
                else {
                    // Non-category rows take both margins from the section's jarak_atas and
                    // jarak_bawah.
                    ceklinier_layout.bottomMargin = (int) (rvData.get(position).getBawah() * scale + 0.5f);
                    ceklinier_layout.topMargin = (int) (rvData.get(position).getAtas() * scale + 0.5f);
                }
                ((ListUmum) holder).linier_umum.setLayoutParams(ceklinier_layout);

                // Hidden titles are set to GONE. Otherwise an optional title color is applied
                // first; Color.parseColor accepts forms such as "#RRGGBB".
                if(rvData.get(position).getHide_judul()) {
                    ((ListUmum) holder).txt_umum.setVisibility(View.GONE);
                }else {
                    if(rvData.get(position).getWarna_judul() != null && !rvData.get(position).getWarna_judul().equals("")) {
                        ((ListUmum) holder).txt_umum.setTextColor(Color.parseColor(rvData.get(position).getWarna_judul()));
                    }
                    ((ListUmum) holder).txt_umum.setText(rvData.get(position).getNama_tampilan());
                }

                // The background color is applied only when a non-empty value was given, so rows
                // without one keep the layout's own background.
                if(rvData.get(position).getWarna_background() != null && !rvData.get(position).getWarna_background().equals("")) {
                    ((ListUmum) holder).linier_umum.setBackgroundColor(Color.parseColor(rvData.get(position).getWarna_background()));
                }

                ((ListUmum) holder).rv_umum.setHasFixedSize(true);
                // Orientation 1 gives a vertical grid with four columns for custom menu rows (code
                // 4) and two for others; any other value gives a single horizontal line.
                if(rvData.get(position).getOrientasi() == 1){
                    if(tipe == 4) {
                        ((ListUmum) holder).rv_umum.setLayoutManager(new GridLayoutManager(activity,4));
                    }
                    else {
                        ((ListUmum) holder).rv_umum.setLayoutManager(new GridLayoutManager(activity,2));
                    }
                }
                else {
                    ((ListUmum) holder).rv_umum.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                }
                // The row's items go, with its orientation and code, into a new inner adapter
                // built on every bind; nested scrolling is turned off so the outer list does the
                // scrolling.
                ArrayList listdata = rvData.get(position).getData_array();
                RecyclerUmum adapter = new RecyclerUmum(activity, listdata,rvData.get(position).getOrientasi(),tipe);
                ((ListUmum) holder).rv_umum.setHasFixedSize(true);
                ((ListUmum) holder).rv_umum.setNestedScrollingEnabled(false);
                ((ListUmum) holder).rv_umum.setAdapter(adapter);

                // Only rows with code 6 update adaptercek.
                if(rvData.get(position).getTipe_tampilan() == 6) {
                    adaptercek = adapter;
                }

                // Flash rows subscribe to their countdown: each tick writes the time text, and
                // when it finishes the whole block is hidden and the inner adapter is removed.
                if (holder instanceof ListFlash){
                    if(rvData.get(position).getFlashsale() != null) {
                        rvData.get(position).getFlashsale().setOnTick(new onTickFlashHappend() {

                            @Override
                            public void onTick(String time) {
                                ((ListFlash) holder).txt_flash.setText(time);
                            }

                            @Override
                            public void onFinised() {
                                ((ListFlash) holder).linier_umum.setVisibility(View.GONE);
                                ((ListFlash) holder).rv_umum.setAdapter(null);
                            }
                        });
                    }
                }
            }

            else if (holder instanceof HtmlHolder) {

                // HTML rows are set up only while the fragment is attached, since the client and
                // the domain lookup use getActivity.
                if(isAdded()) {
                    ((HtmlHolder) holder).webView.getSettings().setJavaScriptEnabled(true);


                    MyWebClient myWebClient = new MyWebClient(getActivity());
                    ((HtmlHolder) holder).webView.setWebViewClient(myWebClient);
                    ViewGroup.LayoutParams params = ((HtmlHolder) holder).webView.getLayoutParams();
                    // For "fixed", getNilaiTinggi is used as the height in pixels, and at exactly
                    // 320 dpi 1000 is added, so 400 becomes 1400; any other height type wraps
                    // content.
                    if(rvData.get(position).getTipeTinggi().equals("fixed")){
                        if(activity.getResources().getDisplayMetrics().densityDpi == 320){
                            params.height =  rvData.get(position).getNilaiTinggi() + 1000;
                        }else {
                            params.height =  rvData.get(position).getNilaiTinggi();
                        }
                    }else {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    ((HtmlHolder) holder).webView.setLayoutParams(params);
                    ((HtmlHolder) holder).webView.requestLayout();

                    ((HtmlHolder) holder).webView.setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // A drag clears the WebView's focus; returning false lets the WebView
                            // and its parents still handle the event.
                            if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
                                ((HtmlHolder) holder).webView.clearFocus();
                            return false;
                        }
                    });
                    // Same base URL and HTML replacement as the full-screen mode, so relative
                    // links behave the same in both.
                    GetDomainName get_domain = new GetDomainName(getActivity());
                    ((HtmlHolder) holder).webView.loadDataWithBaseURL(get_domain.getUrlWebsite(), GueUtils.getHtmlReplacer(rvData.get(position).getHtml(),getActivity()), "text/html", "UTF-8", null);

                }
            }
            else if (holder instanceof ListDigitalRecJel) {

                // Margins and title color are wrapped in a try, so a bad color string is logged
                // and the rest of this bind still runs.
                try {
                    ViewGroup.MarginLayoutParams ceklinier_layout = (ViewGroup.MarginLayoutParams) ((ListDigitalRecJel) holder).card_margindigital.getLayoutParams();
                    ceklinier_layout.bottomMargin = (int) (rvData.get(position).getBawah() * scale + 0.5f);
                    ceklinier_layout.topMargin = (int) (rvData.get(position).getAtas() * scale + 0.5f);
                    ((ListDigitalRecJel) holder).card_margindigital.setLayoutParams(ceklinier_layout);

                    if (rvData.get(position).getHide_judul()) {
                        ((ListDigitalRecJel) holder).txt_digital_judul.setVisibility(View.GONE);
                    } else {
                        if (rvData.get(position).getWarna_judul() != null && !rvData.get(position).getWarna_judul().equals("")) {
                            ((ListDigitalRecJel) holder).txt_digital_judul.setTextColor(Color.parseColor(rvData.get(position).getWarna_judul()));
                        }


                    }
                } catch (Exception e){
                    GueUtils.logTryError(JelajahFragmentNew.this.getActivity(),e);
                }

                // The section and its items are captured as final so the card and input listeners
                // below can use them.
                final ListTampilan list_tampilan = rvData.get(position);
                final ArrayList<?> list_digital = list_tampilan.getData_array();
                // Parsing adds a digital row only when it has at least one item, so reading index
                // 0 for the caption is always in range.
                int jumlah_barang = list_digital.size();

                ((ListDigitalRecJel) holder).txt_digital_judul.setText(rvData.get(position).getNama_tampilan());
                ((ListDigitalRecJel) holder).txt_digital_caption.setText(((ListDigital) list_digital.get(0)).getCaption());
                ((ListDigitalRecJel) holder).txt_digital_edit.setHint(((ListDigital) list_digital.get(0)).getCaption());

                // Card n shows the n-th sorted item when there are at least n items, so with two
                // items cards 3 and 4 are set to GONE; items beyond the fourth are not shown. Each
                // shown card takes the section's background color if one is set, and opens
                // GueUtils.showDialogDigital with its own item id and the whole section.
                if(jumlah_barang > 0){
                    ((ListDigitalRecJel) holder).txt_digital_projudul1.setText(GueUtils.getDigitalWidget(((ListDigital) list_digital.get(0)).getNama_barang(),25));
                    ((ListDigitalRecJel) holder).txt_digital_proharga1.setText(GueUtils.getAngkaHarga(((ListDigital) list_digital.get(0)).getHarga_barang()));
                    if (list_tampilan.getWarna_background() != null && !list_tampilan.getWarna_background().equals("")) {
                        ((ListDigitalRecJel) holder).txt_digital_procard1.setCardBackgroundColor(Color.parseColor(list_tampilan.getWarna_background()));
                    }

                    ((ListDigitalRecJel) holder).txt_digital_procard1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GueUtils.showDialogDigital(getActivity(),((ListDigital) list_digital.get(0)).getId_barang(),list_tampilan);

                        }
                    });

                    ((ListDigitalRecJel) holder).txt_digital_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the input field opens the same dialog with no item id; this
                            // listener is only attached when the first card is shown.
                            GueUtils.showDialogDigital(getActivity(),null,list_tampilan);
                        }
                    });
                }else{
                    ((ListDigitalRecJel) holder).txt_digital_procard1.setVisibility(View.GONE);
                }

                // Second card, shown only when at least two items exist.
                if(jumlah_barang > 1){
                    ((ListDigitalRecJel) holder).txt_digital_projudul2.setText(GueUtils.getDigitalWidget(((ListDigital) list_digital.get(1)).getNama_barang(),25));
                    ((ListDigitalRecJel) holder).txt_digital_proharga2.setText(GueUtils.getAngkaHarga(((ListDigital) list_digital.get(1)).getHarga_barang()));
                    if (list_tampilan.getWarna_background() != null && !list_tampilan.getWarna_background().equals("")) {
                        ((ListDigitalRecJel) holder).txt_digital_procard2.setCardBackgroundColor(Color.parseColor(list_tampilan.getWarna_background()));
                    }
                    ((ListDigitalRecJel) holder).txt_digital_procard2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GueUtils.showDialogDigital(getActivity(),((ListDigital) list_digital.get(1)).getId_barang(),list_tampilan);
                        }
                    });
                }else{
                    ((ListDigitalRecJel) holder).txt_digital_procard2.setVisibility(View.GONE);
                }

                // Third card, shown only when at least three items exist.
                if(jumlah_barang > 2){
                    ((ListDigitalRecJel) holder).txt_digital_projudul3.setText(GueUtils.getDigitalWidget(((ListDigital) list_digital.get(2)).getNama_barang(),25));
                    ((ListDigitalRecJel) holder).txt_digital_proharga3.setText(GueUtils.getAngkaHarga(((ListDigital) list_digital.get(2)).getHarga_barang()));
                    if (list_tampilan.getWarna_background() != null && !list_tampilan.getWarna_background().equals("")) {
                        ((ListDigitalRecJel) holder).txt_digital_procard3.setCardBackgroundColor(Color.parseColor(list_tampilan.getWarna_background()));
                    }
                    ((ListDigitalRecJel) holder).txt_digital_procard3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GueUtils.showDialogDigital(getActivity(),((ListDigital) list_digital.get(2)).getId_barang(),list_tampilan);
                        }
                    });
                }else{
                    ((ListDigitalRecJel) holder).txt_digital_procard3.setVisibility(View.GONE);
                }

                // Fourth and last card, shown only when at least four items exist.
                if(jumlah_barang > 3){
                    ((ListDigitalRecJel) holder).txt_digital_projudul4.setText(GueUtils.getDigitalWidget(((ListDigital) list_digital.get(3)).getNama_barang(),25));
                    ((ListDigitalRecJel) holder).txt_digital_proharga4.setText(GueUtils.getAngkaHarga(((ListDigital) list_digital.get(3)).getHarga_barang()));
                    if (list_tampilan.getWarna_background() != null && !list_tampilan.getWarna_background().equals("")) {
                        ((ListDigitalRecJel) holder).txt_digital_procard4.setCardBackgroundColor(Color.parseColor(list_tampilan.getWarna_background()));
                    }
                    ((ListDigitalRecJel) holder).txt_digital_procard4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GueUtils.showDialogDigital(getActivity(),((ListDigital) list_digital.get(3)).getId_barang(),list_tampilan);
                        }
                    });
                }else{
                    ((ListDigitalRecJel) holder).txt_digital_procard4.setVisibility(View.GONE);
                }

            }

        }
        // Get the size arraylist
        @Override
        public int getItemCount() {

            // One row per parsed section.
            return rvData.size();
        }

        @Override
        public int getItemViewType(int position) {

            // The view type is the stored display code, so every code produced during parsing
            // needs a matching branch in onCreateViewHolder.
            return rvData.get(position).getTipe_tampilan();
        }

    }
}
