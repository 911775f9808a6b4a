/*
 * Turns links clicked inside a checkout WebView into native actions, chosen by the URL's first
 * path segment: a voucher dialog, the address picker screen, shipping and payment-method dialogs,
 * a dropship form, and starting the order. Most actions that change the order post to a backend
 * endpoint through HttpRequesterNew. On success they ask the host activity to rebuild the page
 * with getDataTransaksi(true). Starting the order branches three ways: postpaid orders open a
 * blocking dialog that polls an inquiry endpoint under a 40-second countdown; orders needing a PIN
 * show a PIN dialog whose verdict returns through isPinValid; the rest go straight to the bulk or
 * single transaction request. The postpaid dialog, its progress bar, its note text and the
 * countdown are fields shared by checkPascabayar, inqueryPasca and startCountPasca.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.belvivik.AKUN.AlamatSaya;
import co.belvivik.AKUN.OVERRIDE.OverrideTransaksi;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DialogPIN;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.KONFIRMASI.BULK.BulkTransaksiActivity;
import co.belvivik.OnPinChecked;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import id.CircleIndicator.PinType;
import id.costum.EditTextCurrency;
import id.webview.MyWebClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements OnPinChecked so the start_transaksi branch can pass this instance as the PIN dialog's
 * callback.
 */
public class WebClientTransaksiKostum extends MyWebClient implements OnPinChecked{

    /**
     * Host activity used as context for every dialog, request, toast and navigation, and as the
     * source of order state such as getIdBarang and the boolean and string flags.
     */
    KostumHalamanTransaksi kostumHalamanTransaksi;
    /**
     * Bound in checkPascabayar and null before it runs, so the timer and inquiry callbacks check
     * it before touching it.
     */
    ProgressBar progress_pasca;
    TextView catatan_inqpasca;
    /**
     * Created at most once per client, because startCountPasca only builds a timer while this is
     * null and cancel() never resets it. A second postpaid dialog from the same client therefore
     * gets no new countdown.
     */
    CountDownTimer count = null;
    /**
     * Postpaid inquiry dialog; replaced each time checkPascabayar runs.
     */
    Dialog dialoPasca;

    public WebClientTransaksiKostum(KostumHalamanTransaksi activity)
    {
        // The activity goes to the base client too, so links not handled here fall back to the
        // base class's behaviour.
        super(activity);
        kostumHalamanTransaksi = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        final Uri u = Uri.parse(url);
        try
        {
            if (u.getPathSegments().isEmpty())
            {
                return true;
            }

            else if (u.getPathSegments().get(0).equals("input_voucher"))
            {
                // In bulk mode the voucher is refused with a toast, but the link is still
                // consumed.
                if(kostumHalamanTransaksi.getIsBulk()){
                    Toasty.info(kostumHalamanTransaksi, "Voucher tidak bisa digunakan di transaksi massal", Toast.LENGTH_LONG).show();
                }
                else{
                    final Dialog dialogVoucher = new Dialog(kostumHalamanTransaksi);
                    // Requesting the no-title feature has to happen before setContentView,
                    // otherwise the platform rejects it.
                    dialogVoucher.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View dialogView = kostumHalamanTransaksi.getLayoutInflater().inflate(R.layout.dialog_voucher, null);

                    dialogVoucher.setContentView(dialogView);
                    dialogVoucher.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    Button cek_voucher = (Button)dialogView.findViewById(R.id.cek_voucher);
                    final EditText isi_voucher = (EditText)dialogView.findViewById(R.id.isi_voucher);

                    cek_voucher.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Sends the typed code as entered, even when blank, plus the item id
                            // when the host has one.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", kostumHalamanTransaksi.getString(R.string.endpoint)+"transaksi/kostum_transaksi/cek_voucher.php");
                            params.put("kode_voucher", isi_voucher.getText().toString());

                            if (kostumHalamanTransaksi.getIdBarang() != null) {
                                params.put("id_barang", kostumHalamanTransaksi.getIdBarang());
                            }

                            // Request code 1; the callback ignores reqcode and parses only the
                            // result text.
                            new HttpRequesterNew(kostumHalamanTransaksi, params, 1, new AsyncTaskCompleteListener()
                            {
                                @Override
                                public void onTimeOut() {

                                }

                                @Override
                                public void onTaskCompleted(String result, int reqcode)
                                {
                                    try {
                                        // Both a valid and an unknown code close the dialog; only
                                        // a valid one reloads the order so the discount appears.
                                        // If parsing throws, the dialog stays open.
                                        if (GueUtils.cekStatusRespon(result)) {

                                            kostumHalamanTransaksi.getDataTransaksi(true);

                                        } else {
                                            Toasty.warning(kostumHalamanTransaksi, "Kode Voucher tidak ditemukan", Toast.LENGTH_LONG).show();
                                        }
                                        dialogVoucher.dismiss();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            // The progress dialog is shown after the request object is built.
                            GueUtils.showSimpleProgressDialog(kostumHalamanTransaksi, "", "Memeriksa ketersedian voucher...", false);
                        }
                    });

                    dialogVoucher.show();
                }

                return true;

            }
            else if (u.getPathSegments().get(0).equals("ganti_alamat"))
            {
                // The "dari" extra marks the address screen as opened from checkout. Its result
                // comes back to the host activity under request code 400.
                Intent alamatSaya = new Intent(kostumHalamanTransaksi, AlamatSaya.class);
                alamatSaya.putExtra("dari", "konfirmasi");
                kostumHalamanTransaksi.startActivityForResult(alamatSaya, 400);
                return true;
            }
            else if (u.getPathSegments().get(0).equals("ganti_ongkir") && u.getQueryParameter("id_keranjang") != null)
            {
                String idKeranjang = u.getQueryParameter("id_keranjang");

                // Only an all-digit cart id opens the dialog. For example
                // "ganti_ongkir?id_keranjang=12" opens it, while "=12a" is consumed and nothing
                // happens.
                if (idKeranjang != null && TextUtils.isDigitsOnly(idKeranjang)) {
                    DialogPilihOngkir ongkir = new DialogPilihOngkir();

                    Bundle bnd = new Bundle();
                    // Passes the shipping options of that one cart as a JSON string. The same cart
                    // id is passed again as id_origin.
                    bnd.putString("json_ongkir", kostumHalamanTransaksi.getListOngkirKeranjang(idKeranjang));
                    if (kostumHalamanTransaksi.getIdBarang() != null) {
                        bnd.putString("id_barang", kostumHalamanTransaksi.getIdBarang());
                    }
                    bnd.putString("id_origin", idKeranjang);

                    ongkir.setArguments(bnd);
                    ongkir.show(kostumHalamanTransaksi.getSupportFragmentManager(), "pilih_ongkir");

                    // A successful pick reloads the order. A failed one closes the whole checkout
                    // screen, unlike the payment-method dialog below, which ignores failure.
                    ongkir.setOnOngkirSelected(new OnOngkirSelected() {
                        @Override
                        public void OnOngkirSelected(boolean sukses) {
                            if (sukses) {
                                kostumHalamanTransaksi.getDataTransaksi(true);
                            } else {
                                kostumHalamanTransaksi.finish();
                            }
                        }
                    });
                }
                return true;
            }
            else if (u.getPathSegments().get(0).equals("ganti_metode_bayar"))
            {
                // Uses the same fragment tag, "pilih_ongkir", as the shipping dialog.
                DialogPilihMetodeBayar dialogPilihMetodeBayar = new DialogPilihMetodeBayar();

                Bundle bnd = new Bundle();
                // A null method list means there is nothing to choose from, so a warning is shown
                // instead of the dialog.
                if(kostumHalamanTransaksi.getListDaftarMetode() != null) {

                    bnd.putString("json_metode_bayar", kostumHalamanTransaksi.getListDaftarMetode());
                    if (kostumHalamanTransaksi.getIdBarang() != null) {
                        bnd.putString("id_barang", kostumHalamanTransaksi.getIdBarang());
                    }

                    dialogPilihMetodeBayar.setArguments(bnd);
                    dialogPilihMetodeBayar.show(kostumHalamanTransaksi.getSupportFragmentManager(), "pilih_ongkir");

                    dialogPilihMetodeBayar.setOnOngkirSelected(new OnOngkirSelected() {
                        @Override
                        public void OnOngkirSelected(boolean sukses) {
                            if (sukses) {
                                kostumHalamanTransaksi.getDataTransaksi(true);
                            }
                        }
                    });
                }
                else {
                    Toasty.warning(kostumHalamanTransaksi, "Tidak ada metode yang terpilih", Toast.LENGTH_LONG).show();
                }
                return true;
            }
            else if (u.getPathSegments().get(0).equals("isi_dropship"))
            {
                // Dropship form. The variable name is shared with the voucher dialog but refers to
                // a separate dialog instance.
                final Dialog dialogVoucher = new Dialog(kostumHalamanTransaksi);
                dialogVoucher.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View dialogView = kostumHalamanTransaksi.getLayoutInflater().inflate(R.layout.dialog_dropship_kostum, null);

                dialogVoucher.setContentView(dialogView);
                dialogVoucher.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final EditText txt_dropship_kostum_nama = (EditText)dialogView.findViewById(R.id.txt_dropship_kostum_nama);
                final EditText txt_dropship_kostum_nomor = (EditText)dialogView.findViewById(R.id.txt_dropship_kostum_nomor);
                final EditTextCurrency txt_dropship_kostum_margin = (EditTextCurrency) dialogView.findViewById(R.id.txt_dropship_kostum_margin);
                Button btn_dropship_kostum_konfirmasi = (Button) dialogView.findViewById(R.id.btn_dropship_kostum_konfirmasi);
                Button btn_dropship_kostum_hapus = (Button) dialogView.findViewById(R.id.btn_dropship_kostum_hapus);
                final LinearLayout linier_dropship_kostum = (LinearLayout)dialogView.findViewById(R.id.linier_dropship_kostum);

                Button btn_dropship_kostum_tutup = (Button) dialogView.findViewById(R.id.btn_dropship_kostum_tutup);

                // The margin section is made visible only for resellers; for other users its
                // visibility is left as the layout defines it.
                if(GueUtils.getIsReseller(kostumHalamanTransaksi)){
                    linier_dropship_kostum.setVisibility(View.VISIBLE);
                }

                btn_dropship_kostum_tutup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogVoucher.dismiss();
                    }
                });

                // Deleting sends only the "hapus" flag, without the item id. The result is handled
                // like a save: reload on success, warning on failure, and the dialog closes either
                // way.
                btn_dropship_kostum_hapus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", kostumHalamanTransaksi.getString(R.string.endpoint)+"transaksi/kostum_transaksi/isi_dropship.php");
                        params.put("hapus", "hapus");

                        GueUtils.showSimpleProgressDialog(kostumHalamanTransaksi, "", "Menghapus data...", false);

                        new HttpRequesterNew(kostumHalamanTransaksi, params, 1, new AsyncTaskCompleteListener()
                        {
                            @Override
                            public void onTimeOut() {
                            }

                            @Override
                            public void onTaskCompleted(String result, int reqcode)
                            {
                                // Only request code 1, the one passed above, is acted on; any
                                // other code leaves the dialog open.
                                if(reqcode == 1){
                                    if (GueUtils.cekStatusRespon(result)) {
                                        kostumHalamanTransaksi.getDataTransaksi(true);

                                    } else {
                                        Toasty.warning(kostumHalamanTransaksi, "Gagal menyimpan data", Toast.LENGTH_LONG).show();
                                    }
                                    dialogVoucher.dismiss();
                                }
                            }
                        });
                    }
                });

                btn_dropship_kostum_konfirmasi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Name is checked before phone. The first empty field gets an error and
                        // focus, and no request is sent.
                        if(txt_dropship_kostum_nama.getText().toString().isEmpty()){
                            txt_dropship_kostum_nama.setError("Silahkan isi nama pengirim");
                            txt_dropship_kostum_nama.requestFocus();
                            return;
                        }
                        else if(txt_dropship_kostum_nomor.getText().toString().isEmpty()){
                            txt_dropship_kostum_nomor.setError("Silahkan isi nomor telepon/whatsapp anda");
                            txt_dropship_kostum_nomor.requestFocus();
                            return;
                        }

                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", kostumHalamanTransaksi.getString(R.string.endpoint)+"transaksi/kostum_transaksi/isi_dropship.php");
                        params.put("nama_pengirim", txt_dropship_kostum_nama.getText().toString());
                        params.put("nomor_pengirim", txt_dropship_kostum_nomor.getText().toString());

                        // The margin is sent only for resellers and only when its clean integer
                        // value is above zero. For example, a reseller leaving 0 sends no
                        // "reseller" parameter at all.
                        if(GueUtils.getIsReseller(kostumHalamanTransaksi))
                            if(txt_dropship_kostum_margin.getCleanIntValue() > 0)
                            {
                                linier_dropship_kostum.setVisibility(View.VISIBLE);
                                params.put("reseller", txt_dropship_kostum_margin.getCleanIntValueString());
                            }

                        if (kostumHalamanTransaksi.getIdBarang() != null) {
                            params.put("id_barang", kostumHalamanTransaksi.getIdBarang());
                        }

                        // The progress dialog is shown before the save request is created here.
                        GueUtils.showSimpleProgressDialog(kostumHalamanTransaksi, "", "Menyimpan data...", false);

                        new HttpRequesterNew(kostumHalamanTransaksi, params, 1, new AsyncTaskCompleteListener()
                        {
                            @Override
                            public void onTimeOut() {
                            }

                            @Override
                            public void onTaskCompleted(String result, int reqcode)
                            {
                                if(reqcode == 1){
                                    if (GueUtils.cekStatusRespon(result)) {
                                        kostumHalamanTransaksi.getDataTransaksi(true);

                                    } else {
                                        Toasty.warning(kostumHalamanTransaksi, "Gagal menyimpan data", Toast.LENGTH_LONG).show();
                                    }
                                    dialogVoucher.dismiss();
                                }
                            }
                        });
                    }
                });

                dialogVoucher.show();

                return true;
            }
            else if (u.getPathSegments().get(0).equals("start_transaksi"))
            {
                // The checks run in a fixed order: postpaid first, then PIN, then bulk versus
                // single. A postpaid order never reaches the PIN dialog from here.
                if(kostumHalamanTransaksi.getBooleanFromKey("is_pascabayar")){
                    checkPascabayar();
                }
                else {
                    // The PIN dialog is used only when a PIN is required and a transaction token
                    // exists. With butuh_pin set but no token, the order starts without a PIN.
                    if (kostumHalamanTransaksi.getBooleanFromKey("butuh_pin") && kostumHalamanTransaksi.getStringFromKey("token_trans") != null) {
                        DialogPIN dialogPIN = new DialogPIN();
                        dialogPIN.setPinType(PinType.CONFIRM_PAYMENT, kostumHalamanTransaksi.getStringFromKey("token_trans"));
                        // This instance receives the PIN verdict in isPinValid, which then
                        // continues the same bulk-or-single choice.
                        dialogPIN.setOnPinChecked(this);
                        dialogPIN.show(kostumHalamanTransaksi.getSupportFragmentManager(), "pin");
                        return true;
                    }
                    else {
                        if(kostumHalamanTransaksi.getBooleanFromKey("is_bulk_transaction")){
                            startBulkTransaction();
                        }
                        else {
                            //start transaksi
                            startTransaksi();
                        }
                    }
                }
                return true;
            }

        }
        catch (Exception e){}
        // Reached for unmatched segments and after any swallowed exception.
        return super.shouldOverrideUrlLoading(view, url);
    }

    private void startBulkTransaction(){
        // Without an item id nothing is sent and the user gets no feedback.
        if (kostumHalamanTransaksi.getIdBarang() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", kostumHalamanTransaksi.getString(R.string.endpoint) + "transaksi/bulk/kostum_html.php");
            params.put("id_barang", kostumHalamanTransaksi.getIdBarang());

            GueUtils.showSimpleProgressDialog(kostumHalamanTransaksi, "Silahkan Tunggu", "Membuat Transaksi...", false);

            new HttpRequesterNew(kostumHalamanTransaksi, params, 1, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String result, int reqcode) {
                    try {

                        JSONObject object = new JSONObject(result);

                        // Success needs both status "ok" and a uuid. The bulk screen then opens
                        // with that uuid and a "new" marker, and checkout closes.
                        if (object.optString("status").equals("ok") && object.has("uuid")) {
                            Intent intent = new Intent(kostumHalamanTransaksi, BulkTransaksiActivity.class);
                            intent.putExtra("uuid", object.optString("uuid"));
                            intent.putExtra("new", "new");
                            kostumHalamanTransaksi.startActivity(intent);
                            kostumHalamanTransaksi.finish();
                        }
                        else {
                            Toasty.error(kostumHalamanTransaksi, "Gagal membuat transaksi, silahkan coba kembali", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onTimeOut() {}
            });
        }
    }

    protected void checkPascabayar() {

        dialoPasca = new Dialog(kostumHalamanTransaksi);
        // The dialog cannot be cancelled by back or an outside tap, so its close button is the
        // only way out. That button also closes checkout.
        dialoPasca.setCancelable(false);
        dialoPasca.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View dialogView = kostumHalamanTransaksi.getLayoutInflater().inflate(R.layout.dialog_pascabayar_kostum, null);
        progress_pasca = (ProgressBar) dialogView.findViewById(R.id.progress_pasca);
        catatan_inqpasca = (TextView) dialogView.findViewById(R.id.catatan_inqpasca);
        Button btn_dropship_kostum_tutup = (Button) dialogView.findViewById(R.id.btn_dropship_kostum_tutup);

        btn_dropship_kostum_tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any running countdown so its ticks do not fire more inquiries after the
                // screen closes.
                if(count != null){
                    count.cancel();
                }
                dialoPasca.dismiss();
                kostumHalamanTransaksi.finish();
            }
        });

        // The first inquiry is started only once the dialog is visible, because startCountPasca
        // refuses to start a countdown unless the dialog is showing. A "wait" reply to this first
        // inquiry is what starts the timer.
        dialoPasca.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                inqueryPasca();
            }
        });

        dialoPasca.setContentView(dialogView);
        dialoPasca.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialoPasca.show();
    }

    /**
     * Creates the order on the server. "cek_ulang" is sent with every start, and nama_saldo
     * carries the balance name used for balance payments.
     */
    protected void startTransaksi() {

        HashMap<String, String> params = new HashMap<>();
        params.put("url", kostumHalamanTransaksi.getString(R.string.endpoint)+"transaksi/kostum_transaksi/start_transaksi.php");
        if (kostumHalamanTransaksi.getIdBarang() != null) {
            params.put("id_barang", kostumHalamanTransaksi.getIdBarang());
        }
        params.put("nama_saldo", GueUtils.getNamaSaldo(kostumHalamanTransaksi));
        params.put("cek_ulang", "cek_ulang");

        new HttpRequesterNew(kostumHalamanTransaksi, params, 1, new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String result, int reqcode)
            {
                try
                {
                    JSONObject object = new JSONObject(result);

                    // Statuses other than "ok", "error_process" and "wrong_value" leave checkout
                    // open and silent, as does a response that is not valid JSON.
                    if(object.optString("status").equals("ok"))
                    {
                        Bundle bnd = new Bundle();
                        bnd.putString("nomor_pembayaran", object.optString("nomor_pembayaran"));
                        bnd.putString("dari", "konfirmasi");
                        // The transaction time is taken from the device clock and formatted as
                        // year-month-day hours:minutes:seconds.
                        bnd.putString("tanggal_transaksi", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        bnd.putString("catatan", object.optString("catatan"));
                        bnd.putString("total_bayar", object.optString("total_bayar"));

                        Intent intent;

                        // tipe_halaman picks the result screen. "cod_manual" leads to the COD
                        // screen with a manual flag, "saldo" to the balance screen named after the
                        // user's balance, and "rekening" to the bank screen showing the account
                        // name.
                        if(object.optString("tipe_halaman").equals("cod_manual"))
                        {
                            bnd.putString("tipe_halaman", "data_html_saldo");
                            bnd.putString("metode", "Cash On Delivery (COD)");
                            intent = GueUtils.getIntentNewTransaksi(kostumHalamanTransaksi, "cod", bnd);
                            intent.putExtra("tipe_cod", "manual");
                        }
                        else if (object.optString("tipe_halaman").equals("saldo"))
                        {
                            bnd.putString("tipe_halaman", "data_html_saldo");
                            bnd.putString("metode", GueUtils.getNamaSaldo(kostumHalamanTransaksi));
                            intent = GueUtils.getIntentNewTransaksi(kostumHalamanTransaksi, "saldo", bnd);
                        }
                        else if (object.optString("tipe_halaman").equals("rekening"))
                        {
                            bnd.putString("tipe_halaman", "data_html_rek");
                            bnd.putString("metode", object.optString("nama_rekening"));
                            intent = GueUtils.getIntentNewTransaksi(kostumHalamanTransaksi, "rekening", bnd);
                        }
                        else if(object.optString("tipe_halaman").equals("override")){
                            // The override screen gets no bundle, only the two extras added below.
                            intent = new Intent(kostumHalamanTransaksi, OverrideTransaksi.class);
                        }
                        else
                        {
                            // Any other or missing tipe_halaman falls back to the bank-account
                            // screen with "-" as the method.
                            bnd.putString("tipe_halaman", "data_html_rek");
                            bnd.putString("metode", "-");
                            intent = GueUtils.getIntentNewTransaksi(kostumHalamanTransaksi, "rekening", bnd);
                        }

                        // These extras go on every chosen intent, so the override screen also
                        // receives the payment number and origin.
                        intent.putExtra("nomor_pembayaran", object.optString("nomor_pembayaran"));
                        intent.putExtra("dari", "konfirmasi");
                        kostumHalamanTransaksi.startActivity(intent);
                        kostumHalamanTransaksi.finish();
                    }
                    else if(object.optString("status").equals("error_process"))
                    {
                        Toasty.error(kostumHalamanTransaksi, "Terdapat kendala dalam memproses pesanan anda, silahkan kontak admin untuk pengecekan lebih lanjut.", Toast.LENGTH_LONG).show();
                        // Both server-side failures close checkout after the toast, so the user
                        // has to order again.
                        kostumHalamanTransaksi.finish();
                    }
                    else if(object.optString("status").equals("wrong_value"))
                    {
                        Toasty.warning(kostumHalamanTransaksi, "Total pesanan anda mengalami perubahan, silahkan lakukan pemesanan ulang", Toast.LENGTH_LONG).show();
                        kostumHalamanTransaksi.finish();
                    }
                }
                catch (Exception e){}
            }

            @Override
            public void onTimeOut() {}
        });

        // The progress dialog is shown after the request object is built, like the voucher check.
        GueUtils.showSimpleProgressDialog(kostumHalamanTransaksi, "Silahkan Tunggu", "Membuat Transaksi...", false);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // Uses the loaded page's HTML title as the action bar title.
        kostumHalamanTransaksi.getSupportActionBar().setTitle(view.getTitle());
    }

    private void startCountPasca()
    {

        // A countdown starts only while the postpaid dialog is showing with its views bound, the
        // activity is not finishing, and no timer exists yet. Repeated "wait" replies therefore
        // never stack timers.
        if(dialoPasca != null && dialoPasca.isShowing() && catatan_inqpasca != null && progress_pasca != null){
            if (!kostumHalamanTransaksi.isFinishing() && count == null)
            {
                // Runs for 40 seconds with one-second ticks.
                count = new CountDownTimer(40000, 1000) {
                    @Override
                    public void onTick(long l) {
                        if (dialoPasca != null && catatan_inqpasca != null && progress_pasca != null) {
                            // Whole seconds left, truncated. For example 36 seconds left gives 36
                            // % 5 == 1, so a new inquiry is sent, the note shows "36s" and the bar
                            // is set to 36 / 40 * 100 = 90. Re-polls happen at roughly 36, 31, 26,
                            // 21, 16, 11, 6 and 1 seconds left.
                            int detik = (int) (l / 1000);
                            if (detik % 5 == 1) {
                                inqueryPasca();
                            }
                            catatan_inqpasca.setText("Mendapatkan informasi tagihan, silahkan tunggu... " + String.valueOf(detik) + "s");
                            progress_pasca.setProgress((int) (detik / 40.0 * 100.0));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // On timeout the note switches to normal type and tells the user to close
                        // and retry. The dialog stays open with its close button.
                        catatan_inqpasca.setTypeface(null, Typeface.NORMAL);
                        catatan_inqpasca.setText("Waktu tunggu habis, tutup halaman ini lalu coba kembali.");
                    }
                }.start();
            }
        }
    }

    private void inqueryPasca(){

        HashMap<String, String> params = new HashMap<>();
        // Polls the server for the postpaid bill of this order, sending the item id and top-up
        // amount when the host has them.
        params.put("url", kostumHalamanTransaksi.getString(R.string.endpoint)+"transaksi/kostum_transaksi/inquery_pasca_kostum.php");

        if (kostumHalamanTransaksi.getIdBarang() != null) {
            params.put("id_barang", kostumHalamanTransaksi.getIdBarang());
        }

        if (kostumHalamanTransaksi.getAmount_topup() != null) {
            params.put("amount_topup", kostumHalamanTransaksi.getAmount_topup());
        }

        // Request code 7. The callbacks ignore the code and act on the result text alone.
        new HttpRequesterNew(kostumHalamanTransaksi, params, 7, new AsyncTaskCompleteListener()
        {
            @Override
            public void onTimeOut() {
                // A network timeout stops the countdown but leaves the dialog open with the close
                // button.
                if(count != null){
                    count.cancel();
                }
            }

            @Override
            public void onTaskCompleted(String result, int reqcode)
            {
                try
                {
                    JSONObject object = new JSONObject(result);

                    // "wait" means the bill is not ready. This starts the countdown if none exists
                    // yet; later polls come from the timer's ticks.
                    if (object.optString("status").equals("wait"))
                    {
                        startCountPasca();
                    }
                    else if (object.optString("status").equals("ok"))
                    {
                        // Once the bill is known, polling stops, the order page reloads and the
                        // dialog closes.
                        if(count != null){
                            count.cancel();
                        }

                        kostumHalamanTransaksi.getDataTransaksi(true);

                        if(dialoPasca != null && dialoPasca.isShowing()) {
                            dialoPasca.dismiss();
                        }
                    }
                    else if (object.optString("status").equals("gagal"))
                    {
                        // "gagal" shows a not-found message and stops polling. The user can only
                        // leave through the close button.
                        if(catatan_inqpasca != null){
                            catatan_inqpasca.setText("Pengecekan gagal dilakukan, Data tidak ditemukan");
                        }

                        if(count != null){
                            count.cancel();
                        }
                    }
                }
                catch (Exception e)
                {
                    // A reply that is not valid JSON also stops polling; any other status is
                    // ignored and the timer keeps running.
                    if(count != null){
                        count.cancel();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void isPinValid(boolean isValid) {

        if(isValid){

            // Repeats the bulk-or-single choice from start_transaksi. The postpaid check is not
            // repeated because that path never shows the PIN dialog.
            if(kostumHalamanTransaksi.getBooleanFromKey("is_bulk_transaction")){
                startBulkTransaction();
            }
            else {
                startTransaksi();
            }
        }
    }
}
