package co.belvivik.AKUN.OVERRIDE;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        try {
            Uri parse = Uri.parse(str);
            if (parse == null || parse.getQueryParameter("bukaolshop_finish_page") == null) {
                if (str.contains("gojek://") || str.contains("//gojek.link") || str.contains("shopeeid://") || str.contains("market://") || str.contains("//wsa.wallet.airpay.co.id")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(parse);
                    this.activity.startActivity(intent);
                    return true;
                } else if (parse != null && parse.getQueryParameter("konfirmasi_manual_dari_override") != null) {
                    Object obj = this.activity;
                    if (obj instanceof OverrideTopUpActivity) {
                        new DialogKonfirmasiTopup().display(this.activity.getSupportFragmentManager(), "Topup " + GueUtils.getNamaSaldo(this.activity));
                        return true;
                    } else if (obj instanceof OverrideTransaksi) {
                        OverrideTransaksi overrideTransaksi = (OverrideTransaksi) obj;
                        Bundle bundle = new Bundle();
                        bundle.putString("nomor_pembayaran", overrideTransaksi.getNomor_pembayaran());
                        bundle.putString("dari", "detail");
                        bundle.putString("tipe_halaman", "data_html_rek");
                        Intent intentNewTransaksi = GueUtils.getIntentNewTransaksi(overrideTransaksi, "rekening", bundle);
                        intentNewTransaksi.putExtra("nomor_pembayaran", overrideTransaksi.getNomor_pembayaran());
                        intentNewTransaksi.putExtra("dari", "detail");
                        this.activity.startActivity(intentNewTransaksi);
                        return true;
                    }
                } else if (parse == null || parse.getQueryParameter("batalkan_topup") == null || !parse.getQueryParameter("batalkan_topup").equals("true")) {
                    if (super.newWebsite(parse)) {
                        return true;
                    }
                } else if (this.activity instanceof OverrideTopUpActivity) {
                    ((OverrideTopUpActivity) this.activity).showBatalConfirm();
                    return true;
                }
            } else {
                this.activity.setFinishPage(parse.getQueryParameter("bukaolshop_finish_page").equals("true"));
            }
        } catch (Exception e) {
            Toasty.error(this.activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        showProgress();
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        hideProgress(webView);
    }

    @Override
    public void hideProgress(WebView webView) {
        String str;
        ProgressBar progressBar = this.progressKostum;
        if (progressBar == null || this.webview == null) {
            return;
        }
        OverrideActivity overrideActivity = this.activity;
        if (overrideActivity != null && !overrideActivity.isFinishing() && !this.activity.isDestroyed()) {
            progressBar.setVisibility(8);
            this.webview.setAlpha(1.0f);
            if (webView.getTitle().startsWith("https://")) {
                str = this.activity.getString(R.string.toko_name) + " Payment";
            } else {
                str = webView.getTitle();
            }
            this.activity.getSupportActionBar().setTitle(str);
        }
    }

    public void showProgress() {
        ProgressBar progressBar = this.progressKostum;
        if (progressBar == null || this.webview == null) {
            return;
        }
        progressBar.setVisibility(0);
        this.webview.setAlpha(0.5f);
    }
}
