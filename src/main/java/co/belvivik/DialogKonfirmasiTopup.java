/*
 * Shows a full-screen top-up confirmation dialog. It fetches the pending amount and the
 * destination accounts once, shows the total to transfer and an account list, and lets the user
 * submit the sender's name with an optional proof photo. Each server call is made with
 * HttpRequesterNew and a numeric code, and onTaskCompleted branches on that code: 1 loads the
 * data, 4 cancels the amount, 3 reports the photo upload and 2 reports the saved confirmation. The
 * confirm path runs saveNewIcon and then saveTopup, sharing the picked path, the input fields and
 * the inner dialog through instance fields.
 */
package co.belvivik;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.DATA_OBJEK.list_rek;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the callback for every request it starts, so all replies arrive in
 * onTaskCompleted; the view fields below stay null until onCreateView runs.
 */
public class DialogKonfirmasiTopup extends DialogFragment implements AsyncTaskCompleteListener {
    private String title;
    private ImageView foto_topup;
    /**
     * Second-level dialog for entering the sender and picking the proof image; it is built anew on
     * each confirm tap and dismissed when the save (code 2) succeeds.
     */
    private Dialog settingsDialogs;
    private TextView konfirmasi_jumlah_bayar;
    private Recycler_Rek adapter;
    private Button btn_konfirmasi_topup, jumlah_lain;
    private ArrayList<list_rek> list_rekening;
    private static final String TAG = "konfirmasi_topup";
    private RecyclerView rv_list_rek;
    /**
     * Local path of the proof image chosen in the picker; while it is null, saveNewIcon skips the
     * upload step.
     */
    private String path = null;
    /**
     * Guards onStart so the data request (code 1) is sent once per fragment instance, not on every
     * return to the foreground.
     */
    boolean isloaded = false;
    /**
     * nama_bank_tujuan is assigned only when more than one account is listed; once non-null it
     * becomes required in validation and is added to the save request.
     */
    EditText nama_pengirim_topup, nama_bank_tujuan;
    /**
     * Created on the first tap of the proof image; until then, permission and activity results are
     * not forwarded.
     */
    ImagePicker imagePicker = null;
    private TextView txt_totaltopup_unik, txt_topupunik, unik;
    private ImageButton btn_copytotaltopup;
    LinearLayout linier_kodeunik_topup;
    ProgressBar progressBar_topup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme; onStart also sizes the window to match its parent.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * Builds and shows a fresh instance rather than this one, setting its title before show so
     * onCreateView can display it; callers get the shown instance back.
     */
    public DialogKonfirmasiTopup display(FragmentManager fragmentManager, String title) {
        DialogKonfirmasiTopup fragment = new DialogKonfirmasiTopup();
        fragment.setTitle(title);
        fragment.show(fragmentManager, TAG);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            // stretch the dialog to fill its parent
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // onStart runs again after returning from the image picker or another screen; the flag
            // keeps the data from being refetched and the listeners from being rewired each time.
            if (!isloaded) {
                HashMap<String, String> params = new HashMap<>();
                params.put("url", getString(R.string.endpoint) + "akun/saldo/get_konfirmasi_topup.php");
                // Code 1 is what onTaskCompleted uses to treat the reply as the confirmation data.
                HttpRequesterNew httpRequester = new HttpRequesterNew(getActivity(), params, 1, this);
                isloaded = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result so the picker can continue after the permission prompt or the image
        // chooser; nothing is forwarded before the photo has been tapped once.
        if (imagePicker != null)
            imagePicker.handlePermission(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (imagePicker != null)
            imagePicker.handleActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Binds views and the close button only; the change-amount, copy and confirm buttons get
        // their listeners in onTaskCompleted once data arrives, so taps before that do nothing.
        View v = inflater.inflate(R.layout.dialog_konfirmasi_topup, container, false);

        ImageButton imageButton = (ImageButton) v.findViewById(R.id.button_close);
        TextView textTitle = (TextView) v.findViewById(R.id.saldo_title);
        rv_list_rek = (RecyclerView) v.findViewById(R.id.rv_list_rek);
        konfirmasi_jumlah_bayar = (TextView) v.findViewById(R.id.konfirmasi_jumlah_bayar);
        txt_totaltopup_unik = (TextView) v.findViewById(R.id.txt_totaltopup_unik);
        txt_topupunik = (TextView) v.findViewById(R.id.txt_topupunik);
        linier_kodeunik_topup = (LinearLayout) v.findViewById(R.id.linier_kodeunik_topup);
        progressBar_topup = (ProgressBar) v.findViewById(R.id.progressBar_topup);
        btn_copytotaltopup = (ImageButton) v.findViewById(R.id.btn_copytotaltopup);

        // title has to be set before the view is created, as display does.
        textTitle.setText(title);

        unik = (TextView) v.findViewById(R.id.unik);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        jumlah_lain = (Button) v.findViewById(R.id.jumlah_lain);
        btn_konfirmasi_topup = (Button) v.findViewById(R.id.btn_konfirmasi_topup);

        return v;
    }


    @Override
    public void onTaskCompleted(String response, int what) {
        if (what == 1) {
            //Load rekening data
            progressBar_topup.setVisibility(View.GONE);

            try {
                // Wired before the status checks because a non-ok status clicks it
                // programmatically below. It clears the stored topup_hold flag, asks the server to
                // drop the pending amount (code 4) and shows a progress dialog while waiting.
                jumlah_lain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getActivity().
                                getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("topup_hold", false);
                        editor.apply();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getString(R.string.endpoint) + "akun/saldo/set_topup.php");

                        HttpRequesterNew httpRequester = new HttpRequesterNew(getActivity(), params, 4, DialogKonfirmasiTopup.this);
                        GueUtils.showSimpleProgressDialog(getActivity(), "Tunggu sebentar...", "Membatalkan jumlah topup", false);
                    }
                });
                JSONObject jsonObject = new JSONObject(response);
                // blocked means an earlier request is still being processed, so the alert is shown
                // on the activity and this dialog closes. Any status other than ok or blocked
                // falls through to cancelling the amount.
                if (jsonObject.optString("status").equals("blocked")) {
                    //Menampilkan info pemblokiran topup
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage("Anda dapat melakukan permintaan topup kembali setelah kami memproses permintaan anda sebelumnya. Terimakasih.")
                            .setPositiveButton("Tutup", null)
                            .setCancelable(false)
                            .show();
                    dismiss();
                    return;
                } else if (!jsonObject.optString("status").equals("ok")) {
                    jumlah_lain.performClick();
                    return;
                }
                // optInt yields 0 when jumlah_topup is absent or not a number.
                int topup = jsonObject.optInt("jumlah_topup");
                // The unique code is added to the amount. For example, jumlah_topup 50000 with
                // kode_unik 123 shows both parts and a total of 50123. When the code is "null" or
                // "0", the breakdown stays hidden and the total equals the top-up.
                if (!jsonObject.optString("kode_unik").equals("null") && !jsonObject.optString("kode_unik").equals("0")) {
                    unik.setVisibility(View.VISIBLE);
                    linier_kodeunik_topup.setVisibility(View.VISIBLE);
                    txt_totaltopup_unik.setText("Jumlah topup : " + GueUtils.getAngkaHarga(jsonObject.optString("jumlah_topup")));
                    txt_topupunik.setText("Kode unik : " + jsonObject.optString("kode_unik"));
                    topup += jsonObject.optInt("kode_unik");
                }

                konfirmasi_jumlah_bayar.setText(GueUtils.getAngkaHarga(String.valueOf(topup)));
                // Captured as final for the copy listener; the clipboard receives the raw digits,
                // not the formatted text.
                final String finalTotal = String.valueOf(topup);
                btn_copytotaltopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("total transfer", finalTotal);
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(getActivity(), "Total transfer telah disalin", Toast.LENGTH_SHORT).show();
                    }
                });
                list_rekening = new ArrayList<list_rek>();
                // A missing rekening key throws JSONException, which lands in the catch below and
                // shows the load-error toast.
                JSONArray rekening = jsonObject.getJSONArray("rekening");
                // With no accounts the method returns early: no adapter is set and the confirm
                // button keeps no listener.
                if (rekening.length() > 0) {
                    for (int i = 0; i < rekening.length(); i++) {
                        JSONObject obj = rekening.getJSONObject(i);
                        list_rekening.add(new list_rek(obj.optString("id_rekening"), obj.optString("nama_bank"), obj.optString("atas_nama"),
                                obj.optString("nomor_rekening"), obj.optString("logo"), obj.optString("gambar_qris")));
                    }
                } else {
                    return;
                }
                // Sorting relies on the natural ordering of list_rek.
                Collections.sort(list_rekening);


                if (list_rekening.size() > 0) {
                    adapter = new Recycler_Rek(getActivity(), list_rekening);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    rv_list_rek.setLayoutManager(layoutManager);
                    rv_list_rek.setHasFixedSize(true);
                    rv_list_rek.setAdapter(adapter);

                    btn_konfirmasi_topup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new dialog is built on each tap; a path picked earlier survives in
                            // the field, while foto_topup and nama_pengirim_topup are rebound to
                            // the new views.
                            settingsDialogs = new Dialog(getActivity());
                            settingsDialogs.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater inflater = getLayoutInflater();
                            View inflaterView = inflater.inflate(R.layout.dialog_konfirmasi_gambar_topup, null);
                            settingsDialogs.setContentView(inflaterView);
                            settingsDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            foto_topup = (ImageView) inflaterView.findViewById(R.id.foto_topup);
                            nama_pengirim_topup = (EditText) inflaterView.findViewById(R.id.nama_pengirim_topup);
                            LinearLayout linier_nama_pengirim = (LinearLayout) inflaterView.findViewById(R.id.linier_nama_pengirim);
                            // The destination bank field is shown and required only when the user
                            // could have sent to more than one account.
                            if (list_rekening.size() > 1) {
                                linier_nama_pengirim.setVisibility(View.VISIBLE);
                                nama_bank_tujuan = (EditText) inflaterView.findViewById(R.id.nama_bank_tujuan);
                            }

                            foto_topup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each tap creates a new picker, replacing the one that
                                    // permission and activity results are forwarded to.
                                    imagePicker = new ImagePicker(getActivity());
                                    imagePicker.setOnImageUriSelected(new OnImageUriSelected() {
                                        @Override
                                        public void OnImageUriSelected(Uri uri, String path) {
                                            if (uri != null) {
                                                // Only a non-null uri updates the path, so
                                                // cancelling the picker keeps any earlier choice.
                                                DialogKonfirmasiTopup.this.path = path;
                                                // Scales the preview to fit within 400 by 400
                                                // without cropping.
                                                Picasso.with(getActivity()).load(uri).resize(400, 400).centerInside().into(foto_topup);
                                            }

                                        }
                                    });
                                    imagePicker.startPicker();
                                }
                            });

                            Button konfirmasi_tbtn = (Button) inflaterView.findViewById(R.id.konfirmasi_tbtn);
                            konfirmasi_tbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Checks the sender name first and then the bank field when
                                    // present; the first empty one gets the error and focus, and
                                    // saving starts only when both pass.
                                    if (TextUtils.isEmpty(nama_pengirim_topup.getText().toString())) {
                                        nama_pengirim_topup.setError("Silahkan isi nama pengirim");
                                        nama_pengirim_topup.requestFocus();
                                    } else if (nama_bank_tujuan != null && TextUtils.isEmpty(nama_bank_tujuan.getText().toString())) {
                                        nama_bank_tujuan.setError("Silahkan isi nama bank/ewallet tujuan anda mengirim dana");
                                        nama_bank_tujuan.requestFocus();
                                    } else {
                                        saveNewIcon();
                                    }
                                }
                            });
                            settingsDialogs.show();
                        }
                    });
                }
            } catch (JSONException e) {
                Toasty.error(getActivity(), "Gagal memuat data rekening, silahkan coba lagi", Toast.LENGTH_LONG).show();

            }

        } else if (what == 2) {
            // Save reply: on success the topup_hold flag is cleared and both the inner input
            // dialog and this dialog close; a failed status leaves both open.
            if (GueUtils.cekStatusRespon(response)) {
                SharedPreferences.Editor editor = getActivity().
                        getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                editor.putBoolean("topup_hold", false);
                editor.apply();
                Toasty.success(getActivity(), "Konfirmasi " + title + " Berhasil Disimpan. Kami akan memproses saldo anda.").show();
                settingsDialogs.dismiss();
                dismiss();
            }
        } else if (what == 3) {
            // Upload reply: ok passes the returned file name to saveTopup and size reports the 2MB
            // limit; any other status or a parse failure shows nothing.
            try {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.optString("status").equals("ok")) {
                    saveTopup(jSONObject.optString("file_name"));
                } else if (jSONObject.optString("status").equals("size")) {
                    Toasty.error(getActivity(), "Size gambar yang anda upload terlalu besar, maksimal 2MB", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        } else if (what == 4) {
            // Cancel reply: nothing happens once the fragment is detached. On success a new top-up
            // dialog is started and this one closes, so the user can choose another amount.
            if (getActivity() != null) {
                if (GueUtils.cekStatusRespon(response)) {
                    GueUtils.startDialogTopup(getActivity(), getActivity().getSupportFragmentManager());
                    dismiss();
                }
            }
        }

    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Must be called before the view is created for the header to show it; the save messages also
     * use it.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Adapter over the sorted account list; it is an inner class so its click handlers can reach
     * the fragment's getActivity.
     */
    public class Recycler_Rek extends RecyclerView.Adapter<Recycler_Rek.ViewHolder> {
        private final ArrayList<list_rek> rvData;
        private final Activity activity;

        Recycler_Rek(Activity activity, ArrayList<list_rek> rvData) {
            this.rvData = rvData;
            this.activity = activity;
        }


        @Override
        public Recycler_Rek.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_rek, parent, false);

            return new Recycler_Rek.ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final Recycler_Rek.ViewHolder holder, final int position) {
            holder.nama_bank.setText(rvData.get(position).getNama_bank());
            holder.atas_nama.setText(rvData.get(position).getAtas_nama());
            // Logos that are empty or the text "null" fall back to the bundled rek drawable.
            if (!rvData.get(position).getLogo().equals("") && !rvData.get(position).getLogo().equals("null")) {
                Picasso.with(activity)
                        .load(rvData.get(position).getLogo())
                        .placeholder(R.drawable.progress_image)
                        .into(holder.logo_bank);
            } else {
                Picasso.with(activity)
                        .load(R.drawable.rek)
                        .placeholder(R.drawable.progress_image)
                        .into(holder.logo_bank);
            }
            // An account counts as QRIS only when gambar_qris is a non-empty, non-"null" https
            // URL; such a row shows the QR toggle instead of the account number.
            if (!rvData.get(position).getGambar_qris().equals("null") && !rvData.get(position).getGambar_qris().equals("")
                    && URLUtil.isHttpsUrl(rvData.get(position).getGambar_qris())) {
                holder.linier_nomor_rekening.setVisibility(View.GONE);
                holder.linier_gambar_qris.setVisibility(View.VISIBLE);
                holder.btn_show_gambar_qris.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Loads the QR image only when it is first shown, and clears the drawable
                        // when hiding so hidden rows hold no bitmap.
                        if (holder.gambar_qris.getVisibility() == View.GONE) {
                            holder.gambar_qris.setVisibility(View.VISIBLE);
                            // Looks the item up by the holder's current adapter position, because
                            // the bound position can be stale after the holder is reused.
                            Picasso.with(activity)
                                    .load(rvData.get(holder.getAdapterPosition()).getGambar_qris())
                                    .placeholder(R.drawable.progress_image)
                                    .into(holder.gambar_qris);
                        } else {
                            holder.gambar_qris.setImageDrawable(null);
                            holder.gambar_qris.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                holder.no_rek.setText(rvData.get(position).getNomor_rekeing());
                holder.linier_nomor_rekening.setVisibility(View.VISIBLE);
                holder.linier_gambar_qris.setVisibility(View.GONE);
            }
            // Repeats the QRIS test for the tapped item. The first tap reveals the QR, and a tap
            // while it is shown opens it in DialogDetailGambar with an empty url_list and saving
            // disabled. Other accounts copy their account number to the clipboard.
            holder.card_rek_topup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!rvData.get(holder.getAdapterPosition()).getGambar_qris().equals("null") && !rvData.get(holder.getAdapterPosition()).getGambar_qris().equals("")
                            && URLUtil.isHttpsUrl(rvData.get(holder.getAdapterPosition()).getGambar_qris())) {
                        if (holder.gambar_qris.getVisibility() == View.GONE) {
                            holder.btn_show_gambar_qris.performClick();
                        } else {
                            DialogDetailGambar fragment = new DialogDetailGambar();
                            Bundle arguments = new Bundle();
                            arguments.putString("url", rvData.get(holder.getAdapterPosition()).getGambar_qris());
                            arguments.putStringArrayList("url_list", new ArrayList<String>());
                            arguments.putBoolean("disable_save", true);
                            fragment.setArguments(arguments);
                            fragment.show(getActivity().getSupportFragmentManager(), "detail_gambar");
                        }
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Nomor Rekening", rvData.get(holder.getAdapterPosition()).getNomor_rekeing());
                        clipboard.setPrimaryClip(clip);

                        Toasty.success(getActivity(), "Nomor rekening telah di copy.", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        /**
         * Looks up the row's views once per inflated row so binding does not search the tree
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView nama_bank, no_rek, atas_nama;
            ImageView logo_bank;
            CardView card_rek_topup;
            LinearLayout linier_nomor_rekening, linier_gambar_qris;
            ImageView gambar_qris;
            Button btn_show_gambar_qris;


            ViewHolder(View itemView) {
                super(itemView);
                nama_bank = itemView.findViewById(R.id.nama_bank);
                no_rek = itemView.findViewById(R.id.no_rek);
                atas_nama = itemView.findViewById(R.id.atas_nama);
                logo_bank = itemView.findViewById(R.id.logo_bank);
                card_rek_topup = itemView.findViewById(R.id.card_rek_topup);
                linier_nomor_rekening = itemView.findViewById(R.id.linier_nomor_rekening);
                linier_gambar_qris = itemView.findViewById(R.id.linier_gambar_qris);
                gambar_qris = itemView.findViewById(R.id.gambar_qris);
                btn_show_gambar_qris = itemView.findViewById(R.id.btn_show_gambar_qris);
            }
        }
    }

    /**
     * Decides whether an upload comes first. With a picked path it uploads the file to the image
     * processor (code 3) and continues in onTaskCompleted. Without one it either reopens the
     * picker, when the wajib_topup_pic setting demands a photo, or saves straight away.
     */
    private void saveNewIcon() {
        try {
            if (path != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("url", GueUtils.getImageProcesorNormal());
                params.put("filename", path);

                HttpRequesterNew httpRequester = new HttpRequesterNew(getActivity(), params, 3, this);
                GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Mengupload bukti topup...", false);
            } else {
                if (GueUtils.getPengaturanLanjutanBool(getActivity(), "wajib_topup_pic")) {
                    Toasty.info(getActivity(), "Silahkan upload bukti pembayaran topup", Toast.LENGTH_LONG).show();
                    foto_topup.performClick();
                } else {
                    saveTopup(null);
                }
            }
        } catch (Exception e) {
            // Any exception while starting the upload falls back to saving without a file name,
            // which saveTopup still rejects if a photo is required.
            saveTopup(null);
        }
    }

    /**
     * Sends the confirmation (code 2). It rechecks the photo requirement because it is reached
     * both from saveNewIcon and from the upload reply.
     */
    private void saveTopup(@Nullable String fileName) {
        if (GueUtils.getPengaturanLanjutanBool(getActivity(), "wajib_topup_pic") && fileName == null) {
            Toasty.info(getActivity(), "Silahkan upload bukti pembayaran topup", Toast.LENGTH_LONG).show();
            foto_topup.performClick();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint) + "akun/saldo/save_topup.php");
            // The proof URL is sent only when the upload returned an https address; otherwise the
            // save goes on without it.
            if (fileName != null && !TextUtils.isEmpty(fileName) && fileName.startsWith("https://"))
                params.put("url_topup", fileName);
            params.put("pengirim", nama_pengirim_topup.getText().toString());
            if (nama_bank_tujuan != null)
                params.put("nama_bank_tujuan", nama_bank_tujuan.getText().toString());
            HttpRequesterNew httpRequester = new HttpRequesterNew(getActivity(), params, 2, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Konfirmasi " + title, false);
        }

    }

    private String tokenizer(){
        return "YOUR_TOKEN_HERE";
    }
}
