/*
 * Intercepts URL loads in the override WebView screens. App-scheme and wallet links go to external
 * apps through ACTION_VIEW intents. Query-parameter flags become in-app actions: the finish-page
 * flag, a manual-confirmation dialog or new-transaction screen, and top-up cancellation. Other
 * URLs go to the superclass newWebsite. Any load the WebView performs itself shows a progress bar
 * and dims the view until onPageFinished restores it and sets the action-bar title.
 */
package co.belvivik.AKUN.OVERRIDE;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.belvivik.DialogKonfirmasiTopup;
import co.belvivik.GueUtils;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import id.webview.MyWebClient;

public class OverrideWebview extends MyWebClient {
    OverrideActivity activity;
    ProgressBar progressKostum;
    WebView webview;

    public OverrideWebview(OverrideActivity overrideActivity, ProgressBar progressBar, WebView webView) {
        super(overrideActivity);
        this.activity = overrideActivity;
        this.progressKostum = progressBar;
        this.webview = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        try {
            Uri uri = Uri.parse(url);
            // bukaolshop_finish_page takes precedence over every other rule. When it is present,
            // only the finish flag is recorded and the page still loads.
            if (uri == null || uri.getQueryParameter("bukaolshop_finish_page") == null) {
                // These are substring tests on the whole URL, so a matching scheme or host
                // anywhere in it sends the link to an external app. If startActivity throws, the
                // catch shows a toast and the URL then loads in the WebView.
                if (url.contains("gojek://") || url.contains("//gojek.link") || url.contains("shopeeid://") || url.contains("market://") || url.contains("//wsa.wallet.airpay.co.id")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    this.activity.startActivity(intent);
                    return true;
                } else if (uri != null && uri.getQueryParameter("konfirmasi_manual_dari_override") != null) {
                    // An activity that is neither type matches nothing here, so the URL loads
                    // normally.
                    if (this.activity instanceof OverrideTopUpActivity) {
                        new DialogKonfirmasiTopup().display(this.activity.getSupportFragmentManager(), "Topup " + GueUtils.getNamaSaldo(this.activity));
                        return true;
                    } else if (this.activity instanceof OverrideTransaksi) {
                        OverrideTransaksi overrideTransaksi = (OverrideTransaksi) this.activity;
                        Bundle bundle = new Bundle();
                        // The payment number and origin go both into the bundle handed to
                        // getIntentNewTransaksi and into the intent's own extras.
                        bundle.putString("nomor_pembayaran", overrideTransaksi.getNomor_pembayaran());
                        bundle.putString("dari", "detail");
                        bundle.putString("tipe_halaman", "data_html_rek");
                        Intent intentNewTransaksi = GueUtils.getIntentNewTransaksi(overrideTransaksi, "rekening", bundle);
                        intentNewTransaksi.putExtra("nomor_pembayaran", overrideTransaksi.getNomor_pembayaran());
                        intentNewTransaksi.putExtra("dari", "detail");
                        this.activity.startActivity(intentNewTransaksi);
                        return true;
                    }
                } else if (uri == null || uri.getQueryParameter("batalkan_topup") == null || !uri.getQueryParameter("batalkan_topup").equals("true")) {
                    if (super.newWebsite(uri)) {
                        return true;
                    }
                } else if (this.activity instanceof OverrideTopUpActivity) {
                    ((OverrideTopUpActivity) this.activity).showBatalConfirm();
                    return true;
                }
            } else {
                // Any value other than "true" clears the finish flag.
                this.activity.setFinishPage(uri.getQueryParameter("bukaolshop_finish_page").equals("true"));
            }
        } catch (Exception e) {
            // The error message is only shown; the code still reaches showProgress and returns
            // false.
            Toasty.error(this.activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        showProgress();
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        hideProgress(webView);
    }

    @Override
    public void hideProgress(WebView webView) {
        String judul;
        if (this.progressKostum == null || this.webview == null) {
            return;
        }
        if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.progressKostum.setVisibility(View.GONE);
            this.webview.setAlpha(1.0f);
            if (webView.getTitle().startsWith("https://")) {
                judul = this.activity.getString(R.string.toko_name) + " Payment";
            } else {
                judul = webView.getTitle();
            }
            this.activity.getSupportActionBar().setTitle(judul);
        }
    }

    /**
     * The half alpha set here is undone by hideProgress, which restores alpha 1.0.
     */
    public void showProgress() {
        if (this.progressKostum == null || this.webview == null) {
            return;
        }
        this.progressKostum.setVisibility(View.VISIBLE);
        this.webview.setAlpha(0.5f);
    }
}
