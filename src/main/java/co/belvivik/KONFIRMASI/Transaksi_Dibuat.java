/*
 * Shows the payment screen for an order. onStart sends one request, keyed by the payment number
 * from the launching intent. The reply reaches onTaskCompleted with id 1, and addData fills the
 * receiving-account list rek and sets up the copy, QRIS, change-account and confirm buttons. The
 * account on display is held in list_terpilih, and click handlers read it when clicked, so a new
 * choice takes effect at once. Automatic confirmation sends a second request with id 2, and a
 * successful reply shows a dialog that leads back to the dashboard.
 */
package co.belvivik.KONFIRMASI;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.BrandUtls;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DATA_OBJEK.list_rek;
import co.belvivik.DialogDetailGambar;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaksi_Dibuat extends AppCompatActivity implements AsyncTaskCompleteListener {

    /**
     * Left empty; the progress bar is hidden only in onTaskCompleted.
     */
    @Override
    public void onTimeOut() {

    }

    private TextView total_bayar;
    private TextView nomor_pembayaran_txt;
    private ImageView logo;
    private TextView atas_nama;
    private TextView nama_bank;
    private TextView nomor_rek;
    private TextView ganti_rek;
    ImageButton copy_rek;
    ImageButton copy_harga;
    private Button home;
    private Button konfirmasi;
    private ProgressBar tr;
    private LinearLayout linier_nomor_rekening;
    private Button btn_gambarqris;
    private ImageView img_6;
    private TextView textView13;

    /**
     * Guards onStart so the data request, notification and vibration happen once per activity
     * instance, not each time the screen returns to the foreground.
     */
    boolean isloaded = false;
    private String nomor_pembayaran;
    /**
     * Filled by addData; getListTerpilih falls back to index 0, so it is only called after the
     * list is known to be non-empty.
     */
    private ArrayList<list_rek> rek;
    /**
     * Account currently on screen, replaced by setNewListRekeningTerpilih and read at click time
     * by the copy, QRIS and manual-confirm handlers.
     */
    list_rek list_terpilih;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaksi_dibuat);
        nomor_rek = (TextView) findViewById(R.id.nomor_rek);
        atas_nama = (TextView) findViewById(R.id.atas_nama);
        total_bayar = (TextView) findViewById(R.id.total_bayar);
        nomor_pembayaran_txt = (TextView) findViewById(R.id.nomor_pembayaran);
        logo = (ImageView) findViewById(R.id.logo);
        nama_bank = (TextView) findViewById(R.id.nama_bank);
        ganti_rek = (TextView) findViewById(R.id.ganti_rek);
        copy_rek = (ImageButton) findViewById(R.id.copy_rek);
        img_6 = (ImageView) findViewById(R.id.imageView6);
        copy_harga = (ImageButton) findViewById(R.id.copy_harga);
        linier_nomor_rekening = (LinearLayout) findViewById(R.id.linier_nomor_rekening);
        btn_gambarqris = (Button) findViewById(R.id.btn_gambarqris);

        // If the extra is absent this is null, and the header below shows "#null".
        nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran");

        home = (Button) findViewById(R.id.home_dibuat);
        konfirmasi = (Button) findViewById(R.id.konfirmasi);

        // Optional branding image; loaded only for a non-empty value, otherwise the layout's
        // default image stays.
        String url_img = BrandUtls.getTeksnIcon(this, "img_6");
        if (url_img != null) {
            if (!TextUtils.isEmpty(url_img)) {
                Picasso.with(this)
                        .load(url_img)
                        .placeholder(R.drawable.progress_image)
                        .error(R.drawable.keranjang)
                        .into(img_6);
            }
        }

        textView13 = (TextView) findViewById(R.id.textView13);
        // Optional header text, applied only when non-empty.
        String url_txt = BrandUtls.getTeksnIcon(this, "txt_8");
        if (url_txt != null) {
            if (!TextUtils.isEmpty(url_txt)) {
                textView13.setText(url_txt);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isloaded) {
            isloaded = true;
            HashMap<String, String> map = new HashMap<>();
            // The map carries the target URL under "url" plus the request parameters.
            map.put("url", getString(R.string.endpoint) + "riwayat_transaksi/get_data_pembayaran.php");
            nomor_pembayaran_txt.setText("#" + nomor_pembayaran);
            // "dari" picks the mode: "konfirmasi" posts a notification, vibrates and adds "notif",
            // while "detail" turns home into a back button. Any other value, or none, leaves home
            // with no listener set here.
            if (getIntent().getStringExtra("dari") != null) {
                String dari = getIntent().getStringExtra("dari");
                if (dari.equals("konfirmasi")) {
                    Intent intent = new Intent(Transaksi_Dibuat.this, Dashboard_New.class);
                    intent.putExtra("tujuan", "tagihan");
                    intent.putExtra("new", "new");
                    // NEW_TASK with CLEAR_TASK makes the tapped notification open the dashboard,
                    // with "tujuan" set to "tagihan", as the only activity in a fresh task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Newer Android versions require a mutability flag on a PendingIntent; request
                    // code 0 is used.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this, "notifikasi_lainnya");
                    mBuilder.setSmallIcon(R.drawable.ic_shopping_cart_24px);
                    mBuilder.setContentTitle("Pesanan baru anda telah dibuat");
                    mBuilder.setContentText("Ayo segera lakukan pembayaran, terimakasih");
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    mBuilder.setAutoCancel(true);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // The fixed id 0 makes each later notification with this id replace the
                    // earlier one.
                    notificationManager.notify(0, mBuilder.build());
                    // Only this mode sends "notif", carrying the user id.
                    map.put("notif", GueUtils.id_user(Transaksi_Dibuat.this));

                    // Clearing the task means Back cannot return here from the dashboard.
                    home.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Transaksi_Dibuat.this, Dashboard_New.class);
                            intent.putExtra("new", "new");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });

                    // Get instance of Vibrator from current Context
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                    // Vibrate for 150 milliseconds
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // VibrationEffect exists only from API 26; the else branch uses the older
                        // millisecond overload.
                        v.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v.vibrate(150);
                    }

                } else if (dari.equals("detail")) {
                    textView13.setText("Pembayaran Pesanan");
                    home.setText("Kembali");
                    // In "detail" mode, finish simply returns to the calling screen.
                    home.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
            // Added after the mode checks, so every mode sends the payment number.
            map.put("nomor_pembayaran", nomor_pembayaran);
            // Asynchronous; the reply arrives in onTaskCompleted with id 1, which routes it to
            // addData.
            new HttpRequesterNew(Transaksi_Dibuat.this, map, 1, Transaksi_Dibuat.this);
        }
    }


    @Override
    public void onTaskCompleted(String response, int id) {

        // Looked up here and hidden on every reply, whatever its id.
        tr = (ProgressBar) findViewById(R.id.tr);
        tr.setVisibility(View.GONE);
        if (id == 1) {
            addData(response);
        } else if (id == 2) {
            // The dialog appears only when the status check passes; otherwise this branch shows
            // nothing.
            if (GueUtils.cekStatusRespon(response)) {
                new AlertDialog.Builder(this)
                        .setTitle("Konfirmasi Pembayaran")
                        .setMessage("Terimakasih, kami akan memeriksa pembayaran anda")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })

                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            // Runs on any dismissal, the OK button included, so closing the dialog
                            // always clears the task and opens the dashboard with "tujuan"
                            // "proses".
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                Intent intent = new Intent(Transaksi_Dibuat.this, Dashboard_New.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("tujuan", "proses");
                                startActivity(intent);
                            }
                        })
                        .setIcon(R.drawable.ic_check_circle_48px)
                        .show();
            }
        }
    }

    /**
     * A malformed reply, or one without a "rekening" array, ends in the warning toast below. An
     * empty array parses but skips all setup, so no total is shown and confirm gets no listener.
     */
    private void addData(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("rekening");
            rek = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                rek.add(new list_rek(
                        object.optString("id_rekening"),
                        object.optString("nama_bank"),
                        object.optString("atas_nama"),
                        object.optString("nomor_rekening"),
                        object.optString("logo"),
                        object.optString("gambar_qris")
                ));
            }
            // rek was just created, so only the size test matters here.
            if (rek != null && rek.size() >= 1) {
                initializeGantiRek();
                // The total is formatted for display, while the copy handler below copies the raw
                // string.
                total_bayar.setText(GueUtils.getAngkaHarga(jsonObject.optString("total_transkasi")));
                copy_harga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager myClipboard;
                        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData myClip;
                        // Reads the captured reply when clicked; a missing key gives an empty
                        // string.
                        String text = jsonObject.optString("total_transkasi");
                        myClip = ClipData.newPlainText("Total Bayar", text);
                        myClipboard.setPrimaryClip(myClip);
                        Toasty.success(Transaksi_Dibuat.this, "Nominal pembayaran telah di copy", Toasty.LENGTH_LONG).show();

                    }
                });
                // The first account shown is the one whose name matches "bank_penerima"; the id is
                // null, so name matching is used.
                setNewListRekeningTerpilih(jsonObject.optString("bank_penerima"), null);
                // Any value other than "0", even a missing key (optString gives ""), selects
                // automatic confirmation.
                if (!jsonObject.optString("otomatis").equals("0")) {
                    konfirmasi.setText("Konfirmasi Otomatis");
                    konfirmasi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog settingsDialogs = new Dialog(Transaksi_Dibuat.this);
                            // requestFeature must come before setContentView, or the window
                            // rejects it.
                            settingsDialogs.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            View view = getLayoutInflater().inflate(R.layout.dialog_otomatis, null);
                            settingsDialogs.setContentView(view);
                            settingsDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            Button pin_0 = view.findViewById(R.id.konfir_klik);
                            pin_0.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("url", getString(R.string.endpoint) + "riwayat_transaksi/konfirmasi_transaksi_otomatis.php");
                                    map.put("nomor_pembayaran", nomor_pembayaran);
                                    // Request id 2 routes the reply to the success-dialog branch
                                    // of onTaskCompleted.
                                    new HttpRequesterNew(Transaksi_Dibuat.this, map, 2, Transaksi_Dibuat.this);
                                    settingsDialogs.dismiss();
                                    GueUtils.showSimpleProgressDialog(Transaksi_Dibuat.this, "", "Konfirmasi Pembayaran " + nomor_pembayaran, false);
                                }
                            });
                            settingsDialogs.show();
                        }
                    });
                } else {
                    konfirmasi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Transaksi_Dibuat.this, KonfirmasiPembayaran.class);
                            intent.putExtra("nomor_pembayaran", nomor_pembayaran);
                            // The bank name is read at click time, so it reflects the latest
                            // account choice.
                            if (list_terpilih != null) {
                                intent.putExtra("nama_bank", list_terpilih.getNama_bank());
                            }
                            startActivity(intent);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            GueUtils.logTryError(null, e);
            Toasty.warning(this, "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
        }
    }

    /**
     * A non-null id takes precedence and the name is then ignored. When nothing matches, the first
     * account is returned: for example id "7" with no such account yields rek.get(0). On an empty
     * list this call would throw, so it never returns null once rek has entries.
     */
    private list_rek getListTerpilih(String nama_bank, String id_rekening) {
        for (list_rek list_rek : rek) {
            if (id_rekening != null) {
                if (list_rek.getId_rekening().equals(id_rekening)) {
                    return list_rek;
                }
            } else if (nama_bank != null) {
                if (nama_bank.equals(list_rek.getNama_bank())) {
                    return list_rek;
                }
            }
        }
        return rek.get(0);
    }

    private void setNewListRekeningTerpilih(String namabank, String idrek) {
        list_terpilih = getListTerpilih(namabank, idrek);
        if (list_terpilih != null) {
            // An empty logo URL skips loading, leaving whatever image logo already shows.
            if (!list_terpilih.getLogo().equals("")) {
                Picasso.with(this)
                        .load(list_terpilih.getLogo())
                        .placeholder(R.drawable.rek)
                        .error(R.drawable.rek)
                        .resize(100, 90)
                        .centerInside()
                        .into(logo);
            }
            // Inserts a space before every fourth character after the first, so "1234567890"
            // becomes "1234 5678 90"; the copy handler keeps the unspaced number.
            String number = list_terpilih.getNomor_rekeing();
            StringBuilder nomor = new StringBuilder();
            for (int i = 0; i < number.length(); i++) {
                if (i % 4 == 0 && i != 0) {
                    nomor.append(" ");
                }
                nomor.append(number.charAt(i));
            }
            atas_nama.setText("atas nama\n" + list_terpilih.getAtas_nama());

            // optString turns a JSON null into the text "null", hence that check. Only a non-empty
            // https URL counts as a QRIS image, and then the account-number block is hidden in
            // favour of the QRIS button.
            boolean visible = !list_terpilih.getGambar_qris().equals("") && !list_terpilih.getGambar_qris().equals("null") && URLUtil.isHttpsUrl(list_terpilih.getGambar_qris());
            if (visible) {
                btn_gambarqris.setVisibility(View.VISIBLE);
                linier_nomor_rekening.setVisibility(View.GONE);
            } else {
                btn_gambarqris.setVisibility(View.GONE);
                linier_nomor_rekening.setVisibility(View.VISIBLE);
                nama_bank.setText(list_terpilih.getNama_bank());
                nomor_rek.setText(nomor.toString());
            }
            // Re-set on each selection; it reads list_terpilih when clicked, so it copies the
            // account currently shown.
            copy_rek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager myClipboard;
                    myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData myClip;
                    String text = list_terpilih.getNomor_rekeing();
                    myClip = ClipData.newPlainText("Rekening", text);
                    myClipboard.setPrimaryClip(myClip);
                    Toasty.success(Transaksi_Dibuat.this, "Nomor rekening telah di copy", Toasty.LENGTH_LONG).show();

                }
            });
        }
    }

    /**
     * Called once after the first successful load; both handlers read rek or list_terpilih when
     * clicked.
     */
    private void initializeGantiRek() {
        btn_gambarqris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden for accounts without a QRIS URL, so this only runs when one
                // exists.
                if (btn_gambarqris.getVisibility() == View.VISIBLE) {
                    DialogDetailGambar dialogDetailGambar = new DialogDetailGambar();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", list_terpilih.getGambar_qris());
                    // Passes only the one QRIS URL with an empty list, and sets disable_save to
                    // true.
                    bundle.putStringArrayList("url_list", new ArrayList<String>());
                    bundle.putBoolean("disable_save", true);
                    dialogDetailGambar.setArguments(bundle);
                    dialogDetailGambar.show(getSupportFragmentManager(), "detail_gambar");
                }
            }
        });

        ganti_rek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is re-applied by id, not by name, so the exact chosen entry is shown
                // even if two accounts share a bank name.
                GantiRekeningClass grc = new GantiRekeningClass(Transaksi_Dibuat.this, nomor_pembayaran, new onListRekeningSelected() {
                    @Override
                    public void onListRekeningSelected(list_rek l_rek) {
                        setNewListRekeningTerpilih(null, l_rek.getId_rekening());
                    }
                });
                // The account list is set before initialize and show are called.
                grc.setList_rekening(rek);
                grc.initialize();
                grc.show();
            }
        });

    }
}
