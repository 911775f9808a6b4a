/*
 * Full-screen dialog for topping up the balance. On creation it asks the server about an earlier
 * topup as request 1. A reply without a known status then fetches the topup page as request 3,
 * which is loaded into the WebView. startTopup checks the owner's verification status and the
 * configured limits before sending request 2. Replies to requests 1 and 2 share one status chain:
 * override opens OverrideTopUpActivity, blocked explains that a request is pending, ok sets
 * topup_hold and shows DialogKonfirmasiTopup, and gagal shows an error.
 */
package co.belvivik;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.belvivik.AKUN.OVERRIDE.OverrideTopUpActivity;

import es.dmoral.toasty.Toasty;

import id.webview.MyWebClient;

import java.util.HashMap;

import org.json.JSONObject;
import org.unbescape.html.HtmlEscape;

// dialog topup saldo dengan tampilan html dari server; tombol di html memanggil startTopup lewat MyWebClient
public class KostumDialogTopup extends DialogFragment implements AsyncTaskCompleteListener {

    private WebView web_html_topup;
    private ProgressBar progressKostum;
    private TextView saldo_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kostum_dialog_topup, container, false);
        ImageButton button_close = rootView.findViewById(R.id.button_close);
        web_html_topup = rootView.findViewById(R.id.web_html_topup);
        progressKostum = rootView.findViewById(R.id.progressKostum);
        saldo_title = rootView.findViewById(R.id.saldo_title);
        saldo_title.setText("Topup " + GueUtils.getNamaSaldo(getActivity()));

        WebSettings webSettings = web_html_topup.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        MyWebClient myWebClient = new MyWebClient(getActivity());
        myWebClient.setKostumWebClient(progressKostum, web_html_topup);
        myWebClient.setKostumDialogTopup(this);
        web_html_topup.setWebViewClient(myWebClient);

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/saldo/get_konfirmasi_topup.php");
        // This request only checks for a pending topup. The page itself comes later, as request 3.
        new HttpRequesterNew(getActivity(), params, 1, this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to full screen in onStart, once the dialog window exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Ignores a null or empty title, and any call made before onCreateView has set saldo_title.
     */
    public void setSaldotitle(String title) {
        if (saldo_title != null && title != null && !title.isEmpty()) {
            saldo_title.setText(title);
        }
    }

    public void startTopup(int jumlah_topup) {
        JSONObject jsonSetting = GueUtils.getPengaturanLanjutanSetting(getActivity());
        // Missing settings give a minimum of 0 and a maximum of -1, which switch both checks below
        // off.
        int min_topup = jsonSetting != null ? jsonSetting.optInt("min_topup", 0) : 0;
        int max_topup = jsonSetting != null ? jsonSetting.optInt("max_topup", -1) : -1;
        // Checks run in this order: status 8 or 9, then any other status above 6, blocks every
        // topup. For example, 7 gets the disabled message and 9 the verification one. Next come
        // the configured minimum and maximum, then a 300000 cap unless the status is 4. With a
        // minimum of 10000, a topup of 5000 warns. With status 3, a topup of 500000 hits the cap.
        if (GueUtils.getStatusVerified(getActivity(), 0) == 8 || GueUtils.getStatusVerified(getActivity(), 0) == 9) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Maaf, Pemilik aplikasi ini sedang dalam proses verifikasi identitas, saat ini anda tidak bisa melakukan transaksi apapun pada aplikasi ini.")
                    .setPositiveButton("Tutup", null)
                    .setCancelable(false).show();
        } else if (GueUtils.getStatusVerified(getActivity(), 0) > 6) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Maaf, Aplikasi ini telah di nonaktifkan.")
                    .setPositiveButton("Tutup", null)
                    .setCancelable(false).show();
        } else if (min_topup > 0 && jumlah_topup < min_topup) {
            Toasty.warning(getActivity(), "Minimal topup yaitu " + GueUtils.getAngkaHarga(String.valueOf(min_topup)), Toasty.LENGTH_LONG).show();
        } else if (max_topup > 0 && jumlah_topup > max_topup) {
            Toasty.warning(getActivity(), "Maksimal topup yaitu " + GueUtils.getAngkaHarga(String.valueOf(max_topup)), Toasty.LENGTH_LONG).show();
        } else if (GueUtils.getStatusVerified(getActivity(), 0) != 4 && jumlah_topup > 300000) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Maaf, Pemilik aplikasi ini belum melakukan verifikasi identitas. Demi keamanan, anda tidak bisa melakukan topup diatas Rp.300.000.")
                    .setPositiveButton("Tutup", null)
                    .setCancelable(false).show();
        } else {
            GueUtils.showSimpleProgressDialog(getActivity());
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint) + "akun/saldo/set_topup.php");
            params.put("jumlah_topup", String.valueOf(jumlah_topup));
            new HttpRequesterNew(getActivity(), params, 2, this);
        }
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Replies that arrive after the fragment is detached are dropped, because there is no
        // activity to show them in.
        if (getActivity() == null || !isAdded()) return;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Request 3 carries the escaped page HTML. It is unescaped, passed through
            // GueUtils.getHtmlReplacer, and loaded with the website URL as base so relative links
            // resolve against it.
            if (requestCode == 3) {
                if (jsonObject.optString("status").equals("ok")) {
                    String html = HtmlEscape.unescapeHtml(jsonObject.optString("html"));
                    web_html_topup.loadDataWithBaseURL(new GetDomainName(getActivity()).getUrlWebsite(), GueUtils.getHtmlReplacer(html, getActivity()), "text/html", "UTF-8", null);
                } else {
                    Toasty.error(getActivity(), "Halaman topup tidak tersedia", Toasty.LENGTH_LONG).show();
                    dismiss();
                }
                return;
            }
            String title = "Topup " + GueUtils.getNamaSaldo(getActivity());
            // override wins unless the status is blocked; blocked always shows the pending-request
            // message instead.
            if (jsonObject.optInt("override", 0) == 1 && !jsonObject.optString("status").equals("blocked")) {
                startActivity(new Intent(getActivity(), OverrideTopUpActivity.class));
                dismiss();
            } else if (jsonObject.optString("status").equals("blocked")) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Anda dapat melakukan permintaan topup kembali setelah kami memproses permintaan anda sebelumnya. Terimakasih.")
                        .setPositiveButton("Tutup", null)
                        .setCancelable(false).show();
                dismiss();
            } else if (jsonObject.optString("status").equals("ok")) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("settings", getActivity().MODE_PRIVATE).edit();
                // topup_hold is written to the settings preferences before the confirmation dialog
                // opens.
                editor.putBoolean("topup_hold", true);
                editor.apply();
                new DialogKonfirmasiTopup().display(getActivity().getSupportFragmentManager(), title);
                dismiss();
            } else if (jsonObject.optString("status").equals("gagal")) {
                Toasty.error(getActivity(), "Terjadi kesalahan saat menyimpan data", Toasty.LENGTH_LONG).show();
            } else if (requestCode == 1) {
                // tidak ada topup tertunda: tampilkan halaman topup
                HashMap<String, String> params = new HashMap<>();
                // A request-2 reply with any other status falls through every branch and does
                // nothing.
                params.put("url", getString(R.string.endpoint) + "akun/saldo/get_kostum_topup.php");
                new HttpRequesterNew(getActivity(), params, 3, this);
            }
        } catch (Exception e) {
            // A reply that is not valid JSON is only logged, and the dialog stays open.
            GueUtils.logTryError(getActivity(), e);
        }
    }

    @Override
    public void onTimeOut() {

    }
}
