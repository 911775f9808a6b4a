/*
 * Routes each link that a WebView tries to open. Custom schemes and store or video links go to
 * outside apps, shop URLs are turned by their path into native screens, dialogs and actions, and
 * anything left over is either loaded in place or handed to GueUtils.openNotification.
 * shouldOverrideUrlLoading is the entry point: it calls newWebsite, whose boolean says whether the
 * link was consumed, and falls back to showProgress when setKostumWebClient has bound the client
 * to a page. showProgress and hideProgress share the progressKostum and webview fields to dim the
 * page while it loads, and showProgress can replace a load with an OkHttp fetch that
 * loadOverideHtml renders. onReceivedError swaps failed main-frame loads for bundled offline or
 * error pages.
 */
package id.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import co.belvivik.AKUN.AlamatSaya;
import co.belvivik.AKUN.CHAT.SemuaChatActivity;
import co.belvivik.AKUN.DialogSettingPin;
import co.belvivik.AKUN.FavoriteActivity;
import co.belvivik.AKUN.InformasiUser;
import co.belvivik.AKUN.OVERRIDE.OverrideActivity;
import co.belvivik.AKUN.TambahAlamat;
import co.belvivik.AKUN.VOUCHER.DialogConvertSaldo;
import co.belvivik.AKUN.VOUCHER.DialogLihatPoin;
import co.belvivik.AKUN.VOUCHER.PromoActivity;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.CariActivity;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.FRAGMENT_UTAMA.SALDO.SaldoHistoryActivity;
import co.belvivik.FRAGMENT_UTAMA.SALDO.SaldoHistorySingleActivity;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.KONFIRMASI.BULK.BulkTransaksiActivity;
import co.belvivik.KONFIRMASI.BULK.DialogListBulkTransaksi;
import co.belvivik.KONFIRMASI.KeranjangBelanja;
import co.belvivik.KONFIRMASI.KonfirmasiPembayaran;
import co.belvivik.KONFIRMASI.KostumTransaksiDibuat;
import co.belvivik.KategoriActivity;
import co.belvivik.KontakActivity;
import co.belvivik.KostumDialogTopup;
import co.belvivik.KostumPage;
import co.belvivik.NOTIFIKASI.NotifikasiActivity;
import co.belvivik.PRODUK.ProdukClass;
import co.belvivik.PeraturanActivity;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.HtmlPrinting;
import co.belvivik.RIWAYAT_TRANSAKSI.KOSTUM_TRANSAKSI.KostumDetailTransaksi;
import co.belvivik.RIWAYAT_TRANSAKSI.ListTransaksiActivity;
import co.belvivik.UbahPassword;

import es.dmoral.toasty.Toasty;

import id.Scanner.DialogScanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.html.HtmlEscape;

public class MyWebClient extends WebViewClient {

    /**
     * Set to true only by either setKostumWebClient overload. When true, http(s) links that
     * newWebsite does not consume go to showProgress instead of GueUtils.openNotification.
     */
    Boolean isKostum = false;
    /**
     * Null unless the two-argument setKostumWebClient was used. While it is null, showProgress and
     * hideProgress do nothing, so the one-argument overload gives routing without the loading
     * indicator or the shortcode fetch.
     */
    ProgressBar progressKostum;
    /**
     * The WebView this client was bound to. hideProgress, onPageFinished and print_halaman links
     * act on this field rather than on the view passed to the callbacks.
     */
    WebView webview;
    /**
     * Needed by ambil_kontak links and by every scan link. callDialogScan reads its
     * jsKontakCallback, so a scan link with no interface set throws inside newWebsite, which logs
     * the exception and returns false.
     */
    JsInterface jsInterface;
    /**
     * While true, onPageFinished clears the bound WebView's back history after each completed
     * load. refresh_saldo sets it before re-initialising a KostumPage. This class only ever sets
     * it to true.
     */
    public Boolean shouldClearHistory = false;

    /**
     * Top-up dialog that can host the page. hideProgress copies the page title into it, and
     * start_topup links are acted on only while it is visible.
     */
    KostumDialogTopup kostumDialogTopup;

    /**
     * Context for every intent, toast and dialog. Its runtime type (Dashboard_New, KostumPage,
     * KostumDetailTransaksi, KostumTransaksiDibuat or OverrideActivity) decides which branch
     * several links take.
     */
    Activity activity;

    /**
     * Only the activity is required; the setters below are optional, and links handled before a
     * setter runs see that field unset.
     */
    public MyWebClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Binds both a progress bar and a WebView, which enables the dimmed loading state and the
     * shortcode fetch in showProgress.
     */
    public void setKostumWebClient(ProgressBar progressKostum, WebView webview){
        this.progressKostum = progressKostum;
        this.webview = webview;
        isKostum = true;
    }

    public void setJsInterface(JsInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    /**
     * Binds only the WebView and leaves progressKostum as it was. Unless the other overload ran
     * earlier, showProgress returns false and pages load normally.
     */
    public void setKostumWebClient(WebView webview){
        this.webview = webview;
        isKostum = true;
    }

    /**
     * Links the top-up dialog hosting this WebView, so title updates and start_topup links reach
     * it.
     */
    public void setKostumDialogTopup(KostumDialogTopup kostumDialogTopup) {
        this.kostumDialogTopup = kostumDialogTopup;
    }

    /**
     * Returning true stops the WebView from loading the URL itself, and false lets it load. The
     * checks run in order: external-app prefixes first, then the contact scheme, then http(s), and
     * finally any other scheme.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Log.i("cek1",url);

        // URLs with these prefixes always leave the WebView. The URL goes to whatever app handles
        // ACTION_VIEW; if none is installed, a warning toast appears instead. Either way the
        // WebView never loads it.
        if (url.startsWith("whatsapp://") ||  url.startsWith("tg:")  || url.startsWith("https://play.google.com/store/apps/details?")  || url.startsWith("https://www.youtube.com/") || url.startsWith("https://youtu.be/") || url.startsWith("market://")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Toasty.warning(activity,"Aplikasi tidak ditemukan",Toasty.LENGTH_LONG).show();
            }
            return true;
        } else if( url.equals("bo://gotocontactbo")) {
            Intent intent = new Intent(activity, KontakActivity.class);
            activity.startActivity(intent);
        } else if(url.startsWith("http://") || url.startsWith("https://") ){
            Uri uri = Uri.parse(url);
            try {
                if(uri != null){
                    // A query of ?open_browser=true or ?bukaolshop_open_browser=true sends the
                    // link to an external browser. Any other value, or an exception while starting
                    // the browser, skips this and continues with the in-app routing below.
                    if ((uri.getQueryParameter("bukaolshop_open_browser") != null && uri.getQueryParameter("bukaolshop_open_browser").equals("true")) || (uri.getQueryParameter("open_browser") != null && uri.getQueryParameter("open_browser").equals("true"))) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        } catch (Exception e) {

                        }
                    }
                }
                // When GetDomainName accepts the URL, newWebsite gets the first chance to turn its
                // path into a native screen. Only if it returns false does the URL load in the
                // bound page (isKostum) or open through GueUtils.openNotification. URLs that
                // GetDomainName rejects skip newWebsite and take the same fallback directly.
                if(new GetDomainName(activity).isWebsiteValid(url)){
                    if(!newWebsite(uri)) {

                            if (isKostum) {
                                // Returning showProgress's result has two outcomes: false lets the
                                // WebView load the link itself with the progress bar showing, and
                                // true means a shortcode fetch has taken over.
                                return showProgress(uri);
                            }

                        GueUtils.openNotification(activity, "url", url, "","");
                    }

                }else{
                    if(isKostum){
                        return showProgress(uri);
                    }
                    GueUtils.openNotification(activity, "url", url, "","");
                }
            }catch (Exception e){
                // Any exception from parsing or routing is logged and falls back to the same
                // load-or-notify choice, so a link that fails routing still opens somewhere.
                GueUtils.logTryError(activity, e);
                if(isKostum){
                    return showProgress(uri);
                }
                GueUtils.openNotification(activity, "url", url, "", "");
            }
            // Every http(s) link that reaches here was handled natively or by openNotification, so
            // the WebView must not load it.
            return true;

        } else {
            // Other schemes, such as tel: or mailto:, leave the page, so the progress state is
            // reset first. If no app handles ACTION_VIEW, false lets the WebView try the URL; any
            // other failure still returns true, so nothing is loaded.
            hideProgress(webview);
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            } catch (Exception o){
                return true;
            }

        }

        return true;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every finished load and restores the title, bar and opacity that showProgress
        // changed.
        hideProgress(view);

        if(webview != null) {
            if (shouldClearHistory) {

              // Clearing after the load has finished drops the entries behind the new page, so
              // Back cannot return to the page shown before the refresh.
              webview.clearHistory();

            }
        }
    }

    /**
     * Undoes showProgress. It hides the bar, restores full opacity and copies the page title into
     * the action bar of a KostumPage or KostumDetailTransaksi host, and into a visible top-up
     * dialog. It does nothing unless both progressKostum and webview are bound. The title comes
     * from the view argument, while the bar and opacity changes apply to the bound field.
     */
    public void hideProgress(WebView view){
        if(progressKostum != null && webview != null){
            if(activity instanceof  KostumPage){
                ((KostumPage) activity).getSupportActionBar().setTitle(view.getTitle());
            }else if(activity instanceof KostumDetailTransaksi){
                ((KostumDetailTransaksi) activity).getSupportActionBar().setTitle(view.getTitle());
            }

            if(kostumDialogTopup != null && kostumDialogTopup.isVisible()){
                kostumDialogTopup.setSaldotitle(view.getTitle());
            }
            progressKostum.setVisibility(View.GONE);
            webview.setAlpha(1);
        }
    }

    /**
     * Dims the bound page, shows the bar, then reports whether the load was taken over. Only a
     * KostumPage host with both fields bound gets this treatment; otherwise it returns false with
     * no change to the UI. After a shortcode fetch starts, the bar stays visible until
     * onPageFinished fires for the HTML that is loaded later.
     */
    public Boolean showProgress(Uri uri){
        if(progressKostum != null && webview != null && activity instanceof KostumPage){
            progressKostum.setVisibility(View.VISIBLE);
            webview.setAlpha((float) 0.5);

            if(uri != null){
                // bukaolshop_shortcode must equal "true" exactly, but shortcode only has to be
                // present: ?shortcode= with an empty value still matches and starts the fetch.
                if ((uri.getQueryParameter("bukaolshop_shortcode") != null && uri.getQueryParameter("bukaolshop_shortcode").equals("true")) || (uri.getQueryParameter("shortcode") != null)) {
                    loadOverideHtml(uri.toString());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fetches the URL outside the WebView with OkHttp and renders the body in the host
     * KostumPage's WebView. A new client is built for each call, with a 60-second limit on the
     * whole call. The callbacks run on an OkHttp background thread, so both outcomes post their UI
     * work through runOnUiThread. The cast to KostumPage holds because showProgress, the only
     * caller, checks the host type first.
     */
    private void loadOverideHtml(String url) {
        if (activity != null) {
            // Gives this fetch its own User-Agent, made of the package name followed by fixed
            // markers, in place of the WebView's.
            String user_agent = activity.getPackageName() +" Bukaolshop  Bukaolshop_using_shortcode";
            // A network interceptor sets the header on every request actually sent, including
            // requests that follow redirects.
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().callTimeout(60, TimeUnit.SECONDS)  .addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder()
                            .header("User-Agent", user_agent)
                            .build();
                    return chain.proceed(request);
                }
            }).build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure, two error toasts follow each other: a fixed message, then the
                    // exception message, or an empty string when that message is null.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.error(activity, "Halaman gagal dimuat", Toasty.LENGTH_SHORT).show();
                            Toasty.error(activity, e.getMessage() != null ? e.getMessage() : "", Toasty.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    try {
                        // The whole body is read on the background thread before switching
                        // threads.
                        final String res = response.body().string();
                           // The body is HTML-unescaped, passed through GueUtils.getHtmlReplacer
                           // and loaded with a null base URL. Relative links in it therefore do
                           // not resolve against the fetched URL.
                           activity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   ((KostumPage)activity).getWebview().loadDataWithBaseURL(null, GueUtils.getHtmlReplacer(HtmlEscape.unescapeHtml(res),activity), "text/html", "UTF-8", null);
                               }
                           });
                    } catch (final Exception e) {
                        // Failures while reading or posting the body are only logged; the user
                        // sees no message and the bar stays visible.
                        Log.e("errorwebview", e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures are replaced; failed images, scripts and other subresources
        // leave the page as it is.
        if(request.isForMainFrame()) {
            // Masking with 0xFFFFFF drops the alpha byte so the colour fits six hex digits. An
            // opaque 0xFF2196F3 becomes "2196F3", which is passed as warna to the bundled page.
            String warna = String.format("%06X", (0xFFFFFF & activity.getColor(R.color.colorPrimary)));
            // Error code -6 is WebViewClient.ERROR_CONNECT. That code, or the
            // disconnected-internet description, selects offline.html; every other error shows
            // host.html with the description. The failed URL is encoded into the query so the page
            // can offer it again.
            if (error.getErrorCode() == -6  || error.getDescription().equals("net::ERR_INTERNET_DISCONNECTED")) {
                view.loadUrl("file:///android_asset/offline.html?url=" + Uri.encode(request.getUrl().toString())+"&warna="+warna);
            } else {
                view.loadUrl("file:///android_asset/host.html?url=" + Uri.encode(request.getUrl().toString()) + "&error=" + error.getDescription()+"&warna="+warna);
            }
        }
    }

    /**
     * Maps a shop URL's path and query to a native screen, dialog or action; branches are tested
     * top to bottom and the first match wins. Returns true when the link was consumed, even when
     * the chosen branch then does nothing, as with a non-numeric product id. Returns false when
     * the caller should load the URL as a page: for an unmatched path, an empty path inside
     * OverrideActivity, a non-numeric digital id, or any exception.
     */
    public Boolean newWebsite(Uri uri) {

        try {


            // The empty path is handled first, so later branches can call get(0) without a size
            // check. Outside OverrideActivity, a root URL restarts Dashboard_New as a fresh task
            // and discards the current back stack.
            if (uri.getPathSegments().isEmpty()) {
                if(activity instanceof OverrideActivity){
                    return false;

                }else {
                    Intent intent = new Intent(activity, Dashboard_New.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
            } else if (uri.getPathSegments().size() == 1 && uri.getPathSegments().get(0).equals("kategori") && activity instanceof Dashboard_New) {
                ((Dashboard_New)activity).changeFragment(2);
            } else if (uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("kategori")) {

                // /kategori alone switches tabs only inside Dashboard_New; in other hosts it
                // matches no later branch and returns false. For /kategori/sepatu-12 the id is the
                // text after the last hyphen, "12"; a segment with no hyphen is used whole.
                String idKategori = uri.getPathSegments().get(1).substring(uri.getPathSegments().get(1).lastIndexOf("-") + 1).trim();
                Intent intent = new Intent(activity, KategoriActivity.class);
                intent.putExtra("id_kategori", idKategori);
                activity.startActivity(intent);
            } else if (uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("produk")) {

                // Same last-hyphen rule: /produk/kaos-polos-77 gives "77". A non-numeric id
                // matches none of the inner branches, so nothing happens, yet true is still
                // returned.
                String idBarang = uri.getPathSegments().get(1).substring(uri.getPathSegments().get(1).lastIndexOf("-") + 1).trim();

                if (TextUtils.isDigitsOnly(idBarang)) {
                    // getBooleanQueryParameter treats a present parameter as true unless its value
                    // is "false" or "0". So ?catatan=merah starts a one-item checkout with that
                    // note, while ?catatan=0 moves on to the next branch. The checkout proceeds
                    // only when GueUtils.onStatusAkunCheck passes.
                    if (uri.getBooleanQueryParameter("catatan", false)) {

                        if(GueUtils.onStatusAkunCheck(activity)) {
                            Intent intent = GueUtils.getIntentCheckout(activity, true);
                            intent.putExtra("id_barang", idBarang);
                            intent.putExtra("jumlah_item", "1");
                            intent.putExtra("catatan", uri.getQueryParameter("catatan"));
                            // addinfo_ parameters travel as one JSON string, built by
                            // getCatatanTambahanTransaksi.
                            intent.putExtra("catatan_tambahan", getCatatanTambahanTransaksi(uri));
                            // nominal is forwarded only when it is present and not "false" or "0".
                            if (uri.getBooleanQueryParameter("nominal", false)) {
                                intent.putExtra("nominal", uri.getQueryParameter("nominal"));
                            }
                            activity.startActivity(intent);
                        }
                    } else if (uri.getQueryParameter("list_catatan") != null) {

                        try {
                            // Repeated parameters, as in ?list_catatan=a&list_catatan=b, become a
                            // two-entry bulk list in their original order.
                            ArrayList<String> list = new ArrayList(uri.getQueryParameters("list_catatan"));
                            Intent intent = GueUtils.getIntentCheckout(activity, true);
                            intent.putExtra("id_barang", idBarang);
                            intent.putStringArrayListExtra("list_bulk", list);
                            activity.startActivity(intent);

                        } catch (Exception o) {
                            Toasty.error(activity, o.getMessage(), Toasty.LENGTH_LONG).show();
                        }

                    } else if (uri.getBooleanQueryParameter("list_catatan_json", false)) {

                        try {
                            // list_catatan_json holds a JSON array such as ["a","b"]; getString
                            // converts non-string elements to text. Malformed JSON shows the
                            // parser's message as an error toast.
                            JSONArray array = new JSONArray(uri.getQueryParameter("list_catatan_json"));

                            ArrayList<String> list = new ArrayList<>();

                            for(int i = 0; i < array.length(); i++){
                                list.add(array.getString(i));
                            }

                            Intent intent = GueUtils.getIntentCheckout(activity, true);
                            intent.putExtra("id_barang", idBarang);
                            intent.putStringArrayListExtra("list_bulk", list);
                            activity.startActivity(intent);

                        } catch (Exception o) {
                            Toasty.error(activity, o.getMessage(), Toasty.LENGTH_LONG).show();
                        }

                    } else if (uri.getBooleanQueryParameter("list_catatan_barcode_awal", false) && uri.getBooleanQueryParameter("list_catatan_barcode_akhir", false)) {

                        try {
                            // Both range parameters must pass the boolean test above and then also
                            // be non-empty and digits only; each failure has its own toast.
                            String kodeAwal = uri.getQueryParameter("list_catatan_barcode_awal");
                            String kodeAkhir = uri.getQueryParameter("list_catatan_barcode_akhir");

                            if (kodeAwal != null && !kodeAwal.isEmpty() && kodeAkhir != null && !kodeAkhir.isEmpty()) { // field harus di isi (tidak kosong)

                                if (TextUtils.isDigitsOnly(kodeAwal) && TextUtils.isDigitsOnly(kodeAkhir)) {
                                    // GueUtils.getDataInject gives the number of orders, or a
                                    // negative code for each kind of rejected range, each with its
                                    // own toast. For null or zero nothing is done.
                                    Integer dataInject = GueUtils.getDataInject(kodeAwal, kodeAkhir); // nilai integer yaitu jumlah pesanan (bulk)

                                    if (dataInject != null) {
                                        if (dataInject == -1) {
                                            Toasty.info(activity, "Maksimal 100 pesanan", Toasty.LENGTH_LONG).show();
                                        } else if (dataInject == -2) {
                                            Toasty.error(activity, "5 angka terakhir pada barcode akhir harus lebih tinggi dibanding barcode awal", Toasty.LENGTH_LONG).show();
                                        } else if (dataInject == -3) {
                                            Toasty.error(activity, "Pastikan code awal dan akhir memiliki kesamaan", Toasty.LENGTH_LONG).show();
                                        } else if (dataInject > 0) {
                                            // jika data injek lebih dari 0
                                            ArrayList<String> data = new ArrayList<>();

                                            // The last five digits are a running number, and
                                            // everything before them is a fixed prefix. Starting
                                            // from 1200098 with a count of 3, the list is 1200098,
                                            // 1200099, 1200100. A start code shorter than five
                                            // digits makes substring throw, and the catch turns
                                            // that into an error toast.
                                            String namePrefix = kodeAwal.substring(0, kodeAwal.length() - 5);

                                            Integer angkaAwal = Integer.parseInt(kodeAwal.substring(kodeAwal.length() - 5))  ;

                                            for (int i = 0; i < dataInject; i++) {
                                                Log.i("cek",kodeAwal);
                                                data.add(namePrefix + String.format(Locale.US, "%05d", angkaAwal + i));
                                            }

                                            Intent intent = GueUtils.getIntentCheckout(activity, true);
                                            intent.putExtra("id_barang", idBarang);
                                            intent.putStringArrayListExtra("list_bulk", data);
                                            activity.startActivity(intent);
                                        }

                                    }
                                } else {
                                    Toasty.error(activity, "Pastikan hanya mengandung angka", Toasty.LENGTH_LONG).show();
                                }

                            } else {
                                Toasty.error(activity, "Pastikan kode awal dan kode akhir tidak kosong", Toasty.LENGTH_LONG).show();
                            }
                        } catch (Exception o) {
                            Toasty.error(activity, o.getMessage(), Toasty.LENGTH_LONG).show();
                        }

                    } else if (uri.getBooleanQueryParameter("aksi", false)) {
                        // aksi=cart adds the product to the cart, aksi=favorit adds it to
                        // favourites, and other values show a warning. Because the boolean test
                        // gates this branch, aksi=0 or aksi=false falls through and opens the
                        // product page.
                        if (uri.getQueryParameter("aksi").equals("cart")) {
                            ProdukClass.addToKeranjang(activity, idBarang);
                        } else if (uri.getQueryParameter("aksi").equals("favorit")) {
                            ProdukClass.addToFavorite(activity, idBarang);
                        } else {
                            Toasty.warning(activity, "Aksi tidak ditemukan").show();
                        }
                    } else {
                        // With no recognised query parameter, the product detail screen opens.
                        Intent intent = GueUtils.getIntentProduk(activity);
                        intent.putExtra("id_barang", idBarang);
                        activity.startActivity(intent);

                    }

                }

            } else if (uri.getPathSegments().size() == 1 && uri.getPathSegments().get(0).equals("search") && uri.getQueryParameter("q") != null) {
                // Search needs exactly one path segment and a q value. /search without q falls
                // through the later branches and returns false.
                Intent intent = new Intent(activity, CariActivity.class);
                intent.putExtra("query", uri.getQueryParameter("q"));
                activity.startActivity(intent);
            } else if (uri.getPathSegments().get(0).equals("ambil_kontak")) {
                if (jsInterface != null) {
                    // Without an interface, the link is still consumed, with no effect.
                    jsInterface.selectContact();
                }
            }else if (uri.getPathSegments().get(0).equals("scan_barcode") || uri.getPathSegments().get(0).startsWith("scan_barcode_") ) {
                // The text after the last underscore is passed as nomor: /scan_barcode_3 gives
                // "3". Bare /scan_barcode gives "barcode", which callDialogScan then drops because
                // it is not digits. The qr and all variants below follow the same rule.
                String nomor = uri.getPathSegments().get(0).substring(uri.getPathSegments().get(0).lastIndexOf('_') + 1);
                Log.i("cek",nomor);
                callDialogScan("barcode", nomor);
            }else if (uri.getPathSegments().get(0).equals("scan_qr") || uri.getPathSegments().get(0).startsWith("scan_qr_")) {
                callDialogScan("qr", uri.getPathSegments().get(0).substring(uri.getPathSegments().get(0).lastIndexOf('_') + 1));
            }else if (uri.getPathSegments().get(0).equals("scan_all") || uri.getPathSegments().get(0).startsWith("scan_all_")) {
                callDialogScan("all", uri.getPathSegments().get(0).substring(uri.getPathSegments().get(0).lastIndexOf('_') + 1));
            } else if (uri.getPathSegments().get(0).equals("konfirmasi_pembayaran") && uri.getQueryParameter("nomor_pembayaran") != null) {
                // With aksi=otomatis inside a KostumDetailTransaksi host, the automatic
                // confirmation runs in place; otherwise the manual confirmation screen opens for
                // nomor_pembayaran.
                if(uri.getQueryParameter("aksi") != null && uri.getQueryParameter("aksi").equals("otomatis") && activity instanceof KostumDetailTransaksi){
                    ((KostumDetailTransaksi)activity).showKonfirmasiOtomatis();
                }else {
                    Intent intent = new Intent(activity, KonfirmasiPembayaran.class);
                    intent.putExtra("nomor_pembayaran", uri.getQueryParameter("nomor_pembayaran"));
                    activity.startActivity(intent);
                }
            } else if (uri.getPathSegments().get(0).equals("konfirmasi_terima_barang") && uri.getQueryParameter("nomor_pembayaran") != null && activity instanceof KostumDetailTransaksi) {
                 ((KostumDetailTransaksi)activity).konfirmasiTerimaBarang();
            }  else if (uri.getPathSegments().get(0).equals("ganti-rekening")) {
                // The host type picks the action; in any other host the link is consumed with no
                // effect.
                if(activity instanceof KostumTransaksiDibuat) {
                    ((KostumTransaksiDibuat)activity).gantiRekening();
                }else if(activity instanceof KostumDetailTransaksi) {
                    ((KostumDetailTransaksi)activity).startBayar();
                }

            }else if (uri.getPathSegments().get(0).equals("start_topup") && uri.getQueryParameter("jumlah_topup") != null) {
                // jumlah topup harus diinputkan dalam angka
                if(kostumDialogTopup != null && kostumDialogTopup.isVisible()) {
                    // The length test runs on the raw text and allows 4 to 8 characters. That
                    // keeps the parsed value below 100,000,000, within int range. Non-digits are
                    // stripped afterwards, so "10.000" becomes 10000. If stripping leaves nothing,
                    // as with "abcd", parseInt throws and the outer catch returns false.
                    String topup = uri.getQueryParameter("jumlah_topup");
                    if (topup != null && !topup.isEmpty()  && topup.length() > 3  && topup.length() < 9) { // length harus dalam ribuan dengan jumlah setidaknya 4 dijit dan maksimal 8 dijit
                        if (TextUtils.isDigitsOnly(topup)) {
                          kostumDialogTopup.startTopup(Integer.parseInt(topup));
                        } else {
                            topup  = topup.replaceAll("[^0-9]", "");
                            kostumDialogTopup.startTopup(Integer.parseInt(topup));
                        }
                    }else {
                        // Shown for null, empty, too-short or too-long values.
                        new AlertDialog.Builder(activity).setMessage("Silahkan input nominal dalam ribuan").show();
                    }
                }
            } else if (uri.getPathSegments().get(0).equals("pages")) {
                // The whole raw query is the key, as in /pages?voucher. A query of name=value
                // pairs matches no case, so nothing opens. For myvoucher, intent stays null when
                // the account check fails, so nothing starts.
                String kode = uri.getQuery();
                if (!TextUtils.isEmpty(kode)) {
                    Intent intent =null;
                    switch (kode) {
                        case "informasi":
                            intent = new Intent(activity, PeraturanActivity.class);
                            break;
                        case "kontak":
                            intent = new Intent(activity, KontakActivity.class);
                            break;
                        case "voucher":
                            intent = new Intent(activity, PromoActivity.class);
                            break;
                        case "myvoucher":
                            if(GueUtils.onStatusAkunCheck(activity)) {
                                intent = new Intent(activity, PromoActivity.class);
                                intent.putExtra("halaman","myvoucher");
                            }
                            break;
                        case "redeem":
                            intent = new Intent(activity, PromoActivity.class);
                            intent.putExtra("halaman","redeem");
                            break;
                        case "promo":
                            intent = new Intent(activity, PromoActivity.class);
                            intent.putExtra("halaman","promo");
                            break;
                    }

                    if(intent != null) {
                        activity.startActivity(intent);
                    }
                }

            } else if (uri.getPathSegments().get(0).equals("cart")) {
                // The cart opens only when GueUtils.onStatusAkunCheck passes.
                if(GueUtils.onStatusAkunCheck(activity)) {
                    Intent intent = new Intent(activity, KeranjangBelanja.class);
                    activity.startActivity(intent);
                }

            } else if (uri.getPathSegments().get(0).equals("akun")) {

                // page comes from the page parameter, or else from the whole raw query, so
                // /akun?page=favorit and /akun?favorit both select favorit. An unknown or empty
                // page matches no case, and the link is consumed with no effect.
                String page = "";

                if(!TextUtils.isEmpty(uri.getQueryParameter("page"))){
                    page = uri.getQueryParameter("page");
                }else if(!TextUtils.isEmpty(uri.getQuery())){
                    page = uri.getQuery();
                }


                switch (page) {

                    case "profil":
                    case "transaksi":
                    case "daftar_antrian_transaksi":
                    case "detail_antrian_transaksi":
                    case "alamat":
                    case "alamatbaru":
                    case "favorit":
                    case "topup":
                    case "notifikasi":
                    case "chat":
                    case "withdraw":
                    case "saldo_history":
                    case "catatan_saldo":
                    case "riwayat_topup":
                    case "cetak_struk":
                    case "cetak_struk_membership":
                    case "logout":
                    case "pin":
                    case "password":
                    case "poin":
                    case "convertpoin":

                        // The name is first turned into a code, and the numeric switch below does
                        // the work. Every name listed above has a code; cetak_struk and
                        // cetak_struk_membership get 4 and 5 and share one action.
                        int kode =-1;
                        switch (page) {

                            case "profil":
                                kode = 0;
                                break;
                            case "transaksi":
                                kode = 1;
                                break;
                            case "daftar_antrian_transaksi":
                                kode = 2;
                                break;
                            case "detail_antrian_transaksi":
                                kode = 3;
                                break;

                            case "cetak_struk_membership":
                                kode = 5;
                                break;
                            case "cetak_struk":
                                kode = 4;
                                break;
                            case "alamat":
                                kode = 6;
                                break;
                            case "alamatbaru":
                                kode = 7;
                                break;
                            case "favorit":
                                kode = 8;
                                break;
                            case "topup":
                                kode = 9;
                                break;
                            case "notifikasi":
                                kode = 10;
                                break;
                            case "chat":
                                kode = 11;
                                break;
                            case "withdraw":
                                kode = 12;
                                break;
                            case "saldo_history":
                                kode = 13;
                                break;
                            case "catatan_saldo":
                                kode = 14;
                                break;
                            case "riwayat_topup":
                                kode = 15;
                                break;
                            case "logout":
                                kode = 16;
                                break;
                            case "pin":
                                kode = 17;
                                break;
                            case "password":
                                kode = 18;
                                break;
                            case "poin":
                                kode = 19;
                                break;
                            case "convertpoin":
                                kode = 20;
                                break;

                        }


                        switch (kode) {
                            case 0:
                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, InformasiUser.class);
                                    // InformasiUser reports back to the host under request code
                                    // 889.
                                    activity.startActivityForResult(intent, 889);
                                }
                                break;
                            case 20:
                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    DialogConvertSaldo convertSaldo = new DialogConvertSaldo(activity);
                                    convertSaldo.initializeAndShow();
                                }
                                break;
                            case 1:
                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    // A numeric nomor opens that transaction's detail screen;
                                    // otherwise the full transaction list opens.
                                    if (!TextUtils.isEmpty(uri.getQueryParameter("nomor")) && TextUtils.isDigitsOnly(uri.getQueryParameter("nomor"))) {
                                        Intent intent = GueUtils.getIntentDetailTransaksi(activity);
                                        intent.putExtra("nomor_pembayaran", uri.getQueryParameter("nomor"));
                                        activity.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(activity, ListTransaksiActivity.class);
                                        activity.startActivity(intent);
                                    }
                                }

                                break;
                            case 2:
                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    // The bulk queue dialog needs a FragmentManager, so it opens
                                    // only in a Dashboard_New or KostumPage host.
                                    if(GueUtils.onStatusAkunCheck(activity) && activity instanceof Dashboard_New) {
                                        DialogListBulkTransaksi dialogListBulkTransaksi = new DialogListBulkTransaksi();
                                        dialogListBulkTransaksi.show(((Dashboard_New) activity).getSupportFragmentManager(), "list_bulk");
                                    }else if(GueUtils.onStatusAkunCheck(activity) && activity instanceof KostumPage) {
                                        DialogListBulkTransaksi dialogListBulkTransaksi = new DialogListBulkTransaksi();
                                        dialogListBulkTransaksi.show(((KostumPage) activity).getSupportFragmentManager(), "list_bulk");
                                    }


                                }

                                break;
                            case 3:
                                // Needs a non-empty id_antrian, which is passed on as uuid.
                                if(GueUtils.onStatusAkunCheck(activity) && !TextUtils.isEmpty(uri.getQueryParameter("id_antrian"))) {
                                    Intent intent = new Intent(activity, BulkTransaksiActivity.class);
                                    intent.putExtra("uuid", uri.getQueryParameter("id_antrian"));
                                    activity.startActivity(intent);
                                }
                                break;
                            case 4:
                            case 5:
                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    if (!TextUtils.isEmpty(uri.getQueryParameter("nomor_pembayaran")) && TextUtils.isDigitsOnly(uri.getQueryParameter("nomor_pembayaran"))) {

                                        // The membership flag comes from the page name.
                                        // HtmlPrinting is shown as a non-cancellable progress
                                        // dialog and then started. Without a numeric
                                        // nomor_pembayaran, the transaction list opens instead.
                                        HtmlPrinting htmlPrinting = new HtmlPrinting(activity, uri.getQueryParameter("nomor_pembayaran"), page.equals("cetak_struk_membership"));
                                        htmlPrinting.setMessage("Mendapatkan data transaksi...");
                                        htmlPrinting.setCancelable(false);
                                        htmlPrinting.show();
                                        htmlPrinting.start();

                                    } else {
                                        Intent intent = new Intent(activity, ListTransaksiActivity.class);
                                        activity.startActivity(intent);
                                    }
                                }

                                break;
                            case 6:

                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, AlamatSaya.class);
                                    activity.startActivity(intent);
                                }

                                break;
                            case 7:

                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, TambahAlamat.class);
                                    intent.putExtra("dari", "alamatsaya");
                                    // TambahAlamat is told it came from the address list and
                                    // reports back under request code 401.
                                    activity.startActivityForResult(intent, 401);
                                }

                                break;
                            case 8:

                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, FavoriteActivity.class);
                                    activity.startActivity(intent);
                                }

                                break;
                            case 9:

                                    // The top-up dialog opens only in these two host types; other
                                    // hosts consume the link with no effect.
                                    if(GueUtils.onStatusAkunCheck(activity) && activity instanceof Dashboard_New) {
                                        GueUtils.startDialogTopup(activity, ((Dashboard_New)activity).getSupportFragmentManager() );
                                    } else if(GueUtils.onStatusAkunCheck(activity) && activity instanceof KostumPage) {
                                        GueUtils.startDialogTopup(activity, ((KostumPage)activity).getSupportFragmentManager() );
                                    }

                                break;
                            case 10:

                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, NotifikasiActivity.class);
                                    activity.startActivity(intent);
                                }

                                break;
                            case 11:

                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, SemuaChatActivity.class);
                                    activity.startActivity(intent);
                                }


                                break;
                            case 12:

                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, SaldoHistorySingleActivity.class);
                                    // withdraw, catatan_saldo and riwayat_topup all open the same
                                    // screen and differ only in the tipe extra.
                                    intent.putExtra("tipe", "withdraw");
                                    activity.startActivity(intent);
                                }


                                break;
                            case 13:

                                    if(GueUtils.onStatusAkunCheck(activity)) {
                                        Intent intent = new Intent(activity, SaldoHistoryActivity.class);
                                        activity.startActivity(intent);
                                    }

                                break;
                            case 14:

                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, SaldoHistorySingleActivity.class);
                                    intent.putExtra("tipe", "catatan_saldo");
                                    activity.startActivity(intent);
                                }

                                break;
                            case 15:
                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, SaldoHistorySingleActivity.class);
                                    intent.putExtra("tipe", "riwayat_topup");
                                    activity.startActivity(intent);
                                }

                                break;
                            case 16:

                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    // Logout asks for confirmation first; GueUtils.logout runs
                                    // only when the positive button is pressed.
                                    new AlertDialog.Builder(activity)
                                            .setTitle("Logout")
                                            .setMessage("Apa anda yakin ingin keluar dari akun ini?")
                                            .setPositiveButton("Keluar", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    GueUtils.logout(activity);
                                                }


                                            }).setNegativeButton("Batal", null)
                                            .setIcon(R.drawable.ic_settings_48px)
                                            .show();
                                }
                                break;
                            case 17:


                                 if(GueUtils.onStatusAkunCheck(activity)) {
                                     // The PIN dialog, like the points dialog below, is shown only
                                     // in a KostumPage or Dashboard_New host.
                                     DialogSettingPin pin = new DialogSettingPin();
                                     if(activity instanceof KostumPage){
                                         pin.show(((KostumPage)activity).getSupportFragmentManager(),"setting_pin");
                                     }else if(activity instanceof  Dashboard_New){
                                         pin.show(((Dashboard_New) activity).getSupportFragmentManager(),"setting_pin");
                                     }
                                 }

                                break;
                            case 19:


                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    DialogLihatPoin poin = new DialogLihatPoin();
                                    if(activity instanceof KostumPage){
                                        poin.show(((KostumPage)activity).getSupportFragmentManager(),"lihat_poin");
                                    }else if(activity instanceof  Dashboard_New){
                                        poin.show(((Dashboard_New) activity).getSupportFragmentManager(),"lihat_poin");
                                    }
                                }

                                break;
                            case 18:


                                if(GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, UbahPassword.class);
                                    activity.startActivity(intent);
                                }

                                break;

                        }

                        break;


                }

            } else if(uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("digital")) {
                // /digital/15 opens KostumPage with id_page "15". A non-numeric or empty second
                // segment returns false, so the caller loads the URL as a page.
                if(!TextUtils.isEmpty(uri.getPathSegments().get(1)) && TextUtils.isDigitsOnly(uri.getPathSegments().get(1))) {
                    Intent intent = new Intent(activity, KostumPage.class);
                    intent.putExtra("id_page", uri.getPathSegments().get(1));
                    activity.startActivity(intent);
                }else{
                    return false;
                }

            }else if(uri.getPathSegments().get(0).equals("refresh_saldo")) {

                // Fetches the latest balance from the endpoint. Request code 871 ties the callback
                // to this request; responses with any other code are ignored.
                if(activity != null && GueUtils.onStatusAkunCheck(activity)){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", activity.getString(R.string.endpoint) + "akun/saldo/get_saldo_terbaru.php");

                    GueUtils.showSimpleProgressDialog(activity,"Mendapatkan informasi saldo...","Silahkan tunggu",false);

                    new HttpRequesterNew(activity, params, 871, new AsyncTaskCompleteListener() {
                        @Override
                        public void onTaskCompleted(String response, int netCode) {

                            if (netCode == 871) {
                                try {

                                    JSONObject object = new JSONObject(response);
                                    if(object.has("saldo")){
                                        // The balance, formatted by GueUtils.getJumlah, is stored
                                        // as total_saldo in the settings preferences. commit
                                        // writes before it returns, so the value is saved before
                                        // the page is re-initialised.
                                        SharedPreferences.Editor settings = activity.getSharedPreferences("settings", 0).edit();
                                        settings.putString("total_saldo", GueUtils.getJumlah(object.optString("saldo")));
                                        settings.commit();

                                        // A KostumPage host reloads its whole page and sets
                                        // shouldClearHistory so the history is cleared once the
                                        // reload finishes. Dashboard_New receives the raw saldo
                                        // string instead.
                                        if (activity instanceof KostumPage) {
                                            GueUtils.showSimpleProgressDialog(activity,"Silahkan tunggu","Merefresh halaman...",false);
                                            shouldClearHistory = true;
                                            ((KostumPage) activity).initializeKostum();
                                        }else if(activity instanceof  Dashboard_New){
                                            ((Dashboard_New)activity).refreshSaldoFromHtml(object.optString("saldo"));
                                        }
                                    }else{
                                        // A response without a saldo key shows an explanatory
                                        // dialog. Parsing exceptions are only printed.
                                        new AlertDialog.Builder(activity).setMessage("Saldo anda tidak ditemukan, jika anda yakin akun anda memiliki saldo, silahkan restart aplikasi ini agar data kembali di refresh dari awal.").setPositiveButton("Tutup",null).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        @Override
                        public void onTimeOut() {
                            // Timeouts show an error toast.
                            Toasty.error(activity, "Waktu tunggu habis", Toasty.LENGTH_LONG).show();
                        }
                    });
                }

            }else if(uri.getPathSegments().get(0).equals("copy")) {

                // Copies a non-empty teks value to the clipboard under the label "teks" and echoes
                // it in a success toast.
                if(uri.getQueryParameter("teks") != null && !TextUtils.isEmpty(uri.getQueryParameter("teks"))) {

                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("teks", uri.getQueryParameter("teks"));
                    clipboard.setPrimaryClip(clip);
                    Toasty.success(activity, uri.getQueryParameter("teks") + " dicopy", Toasty.LENGTH_LONG).show();

                }

            } else if(uri.getPathSegments().get(0).equals("print_halaman")) {
                // Printing works only in a KostumPage host with a non-empty aksi. PrintPage gets
                // the bound webview field, and pesan is an optional message.
                if(activity instanceof KostumPage) {
                    if (uri.getQueryParameter("aksi") != null && !TextUtils.isEmpty(uri.getQueryParameter("aksi"))) {
                        PrintPage printPage = new PrintPage(activity, webview, uri.getQueryParameter("aksi"));
                        if (uri.getQueryParameter("pesan") != null && !TextUtils.isEmpty(uri.getQueryParameter("pesan"))) {
                            printPage.setPesan(uri.getQueryParameter("pesan"));
                        }
                        printPage.startPrint();
                    }
                }

            } else if(!uri.getPathSegments().isEmpty() && uri.getPathSegments().get(0).equals("lokasi_delivery")) {
                // When all four coordinates are present, opens Google Maps directions from the
                // client point to the member point. The success toast after this block shows
                // whether or not the map opened.
                if(uri.getQueryParameter("lat_member") != null && uri.getQueryParameter("lng_member") != null ) {
                    if(uri.getQueryParameter("lat_client") != null && uri.getQueryParameter("lng_client") != null ) {

                       Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&origin="+uri.getQueryParameter("lat_client")+","+uri.getQueryParameter("lng_client")+"&destination="+uri.getQueryParameter("lat_member")+","+uri.getQueryParameter("lng_member")));
                       activity.startActivity(navigation);

                    }

                }
                Toasty.success(activity,"cegil",Toasty.LENGTH_LONG).show();

            } else {

                // Any other first segment is left for the caller to load as a page.
                return false;
            }

        }catch (Exception e){
            // An exception in any branch is logged through logTryError and turned into false, so
            // the caller falls back to loading the URL.
            GueUtils.logTryError(activity, e);
            return false;
        }

        return true;
    }

    /**
     * Builds a JSON object from addinfo_ parameters: ?catatan=x&addinfo_warna_kaos=merah gives
     * {"warna kaos":"merah"}. Every "addinfo_" is removed from the name and the remaining
     * underscores become spaces. Empty values are skipped. A repeated parameter contributes its
     * first value, and names that become equal overwrite one another. With fewer than two
     * parameter names, it returns "{}".
     */
    private String getCatatanTambahanTransaksi(Uri uri) {
        JSONObject catatanObject = new JSONObject();
        Set<String> queryName = uri.getQueryParameterNames();
        if (!queryName.isEmpty() && queryName.size() > 1) {
            try {
                for (String key : queryName) {
                    if (key.startsWith("addinfo_")) {

                        String nameNew = key.replace("addinfo_","").replace("_"," ");
                        if (uri.getQueryParameter(key) != null && !uri.getQueryParameter(key).isEmpty()) {
                            catatanObject.put(nameNew, uri.getQueryParameter(key));
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }

        return  catatanObject.toString();
    }


    /**
     * Shows the scanner dialog with the scan type and the JavaScript callback. jsInterface must be
     * set, or reading its callback throws. The dialog is shown only in a Dashboard_New or
     * KostumPage host; in any other host it is configured but never shown.
     */
    private void callDialogScan(String tipe_scan,String nomor) {

        DialogScanner dialogScanner = new DialogScanner();
        dialogScanner.setJsKontakCallback(jsInterface.jsKontakCallback);
        dialogScanner.setTipe_scan(tipe_scan);
        // nomor is kept only if it is digits only and shorter than 10 characters: "3" is kept,
        // while "barcode" and "1234567890" are dropped.
        if( nomor != null && TextUtils.isDigitsOnly(nomor) && nomor.length() < 10) {
            dialogScanner.setNomor(nomor);
        }
        if(activity instanceof Dashboard_New) {
            dialogScanner.show(((Dashboard_New)activity).getSupportFragmentManager(), "scan");
        }else if(activity instanceof KostumPage){
            dialogScanner.show(((KostumPage)activity).getSupportFragmentManager(), "scan");
        }
    }




}
