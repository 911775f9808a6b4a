/*
 * Shows the signed-in user's referral status and lets them join the referral program or set a
 * custom referral code. onViewCreated calls getData, which posts to get_referral_info with case 1.
 * HttpRequesterNew reports back through onTaskCompleted with that case number. Case 1 is rendered
 * by addData. Case 2 comes from simpanPengaturanRef (the join request) and case 3 from
 * simpanKostumKode (the custom code); both show a toast and then call getData again, so the screen
 * is redrawn from the server's current state. addData walks nested status fields to pick which
 * panels to show, and most non-dashboard outcomes go through showNotReady.
 */
package co.belvivik.Referral;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.fragment.app.Fragment;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoReferralFragment extends Fragment implements AsyncTaskCompleteListener {

    /**
     * Loading spinner: a response or a timeout hides it, and the two save methods show it again
     * before their requests.
     */
    ProgressBar progress_notif_ref;
    ImageView img_notref;
    TextView txt_notjoin;
    TextView txt_ref;
    EditText nama_kostum;
    Button btn_simpan_ref;
    Button btn_gabung_ref;
    ImageButton copy_ref;
    /**
     * Panel containers whose visibility addData switches on; only the save methods hide
     * liner_refutama and referral_notjoin again before a new request.
     */
    LinearLayout linier_info_ref,referral_notjoin;
    CardView liner_refutama,linier_edit_ref,linier_infobatas ;
    TextView txt_maxmember,text_infobatas,text_infotransaksi,txt_maxtransaksi;
    ProgressBar progress_member,progress_transaksi;
    CardView linier_infotransaksi;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_referral_info,container,false);

        progress_notif_ref = rootView.findViewById(R.id.progress_notif_ref);
        img_notref = rootView.findViewById(R.id.img_notref);
        txt_notjoin = rootView.findViewById(R.id.txt_notjoin);
        txt_ref = rootView.findViewById(R.id.txt_ref);

        nama_kostum = rootView.findViewById(R.id.nama_kostum);
        btn_simpan_ref = rootView.findViewById(R.id.btn_simpan_ref);
        btn_gabung_ref = rootView.findViewById(R.id.btn_gabung_ref);
        copy_ref = rootView.findViewById(R.id.copy_ref);
        linier_info_ref = rootView.findViewById(R.id.linier_info_ref);
        liner_refutama = rootView.findViewById(R.id.liner_refutama);
        referral_notjoin = rootView.findViewById(R.id.referral_notjoin);
        linier_edit_ref = rootView.findViewById(R.id.linier_edit_ref);
        txt_maxmember =rootView.findViewById(R.id.txt_maxmember);
        progress_member =rootView.findViewById(R.id.progress_member);
        text_infobatas =rootView.findViewById(R.id.text_infobatas);
        linier_infotransaksi =rootView.findViewById(R.id.linier_infotransaksi);
        text_infotransaksi =rootView.findViewById(R.id.text_infotransaksi);
        txt_maxtransaksi =rootView.findViewById(R.id.txt_maxtransaksi);
        progress_transaksi=rootView.findViewById(R.id.progress_transaksi);
        linier_infobatas=rootView.findViewById(R.id.linier_infobatas);



        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guests, for whom id_user returns "none", get no request, so the inflated layout stays as
        // it is.
        if(!GueUtils.id_user(getActivity()).equals("none")){
            getData();
        }
    }

    public void getData(){
        HashMap<String, String> postDataParams = new HashMap<>();
        // The map carries only the endpoint URL, under the key "url".
        postDataParams.put("url", getString(R.string.endpoint)+"akun/referral/get_referral_info.php");

        // The 1 is the case number passed back to onTaskCompleted, which is how it tells this
        // fetch apart from the saves (2 and 3).
        new HttpRequesterNew(getActivity(), postDataParams, 1, this);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only hides the spinner; no retry is made and the panels keep whatever state they had.
     */
    @Override
    public void onTimeOut() {
        progress_notif_ref.setVisibility(View.GONE);
    }

    @Override
    public void onTaskCompleted(String response, int myCase) {
        // Dispatches on the case number given when each request was started: 1 fetch, 2 join, 3
        // custom code.
        if(myCase==1){
            progress_notif_ref.setVisibility(View.GONE);
            addData(response);
        }else if (myCase ==2){
            // Both outcomes refetch, so the panels always reflect the server's state after the
            // join attempt.
            if(GueUtils.cekStatusRespon(response)){
                Toasty.success(getActivity(),"Perubahan berhasil disimpan",Toast.LENGTH_LONG).show();
                getData();
            }else {
                Toasty.error(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();
                getData();
            }
        }else if(myCase==3){
            try {
                JSONObject jsonObject = new JSONObject(response);
                // "ok" clears the input, "duplikat" means the code is already taken, and anything
                // else is a generic failure; all three refetch afterwards.
                if (jsonObject.optString("status").equals("ok")) {
                    Toasty.success(getActivity(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG).show();
                    nama_kostum.setText("");
                }else if (jsonObject.optString("status").equals("duplikat")) {
                    Toasty.error(getActivity(), "Kode referral sudah digunakan, silahkan masukkan kode yang lain.", Toast.LENGTH_LONG).show();
                }else {
                    Toasty.error(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();
                }
                getData();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Builds the screen from the info response as a decision tree. Both setting statuses must be
     * "ok" and status_akun must be "aktif". A referral code that is present, plus a non-"0"
     * status_referral, then selects a state: "2" gives the dashboard, and "1" or "3" give a
     * message. With no code, the join flow is used unless tipe_daftar is "pilih_sendiri". Every
     * branch only makes views visible or sets text, relying on the save methods to hide panels
     * first.
     */
    private void addData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status_setting_app").equals("ok")){
                JSONObject jsonObjectSet = jsonObject.optJSONObject("setting_app");
                if (jsonObject.optString("status_setting_user").equals("ok")){
                    JSONObject jsonObjectUs = jsonObject.optJSONObject("setting_user");
                    if (jsonObjectUs.optString("status_akun").equals("aktif")){
                        // org.json's optString returns the text "null" for a JSON null and "" for
                        // a missing key, so both cases count as having no code, as does
                        // status_referral "0".
                        if(!jsonObjectUs.optString("kode_referral").equals("null") && !jsonObjectUs.optString("kode_referral").equals("") && !jsonObjectUs.optString("status_referral").equals("0")){ //Pengaturan referral akun ini sudah ada value-nya
                            if (jsonObjectUs.optString("status_referral").equals("2")){
                                // Bar maximums come from the settings; the counts set below are
                                // drawn against them.
                                progress_member.setMax(jsonObjectSet.optInt("max_downline"));
                                progress_transaksi.setMax(jsonObjectSet.optInt("min_transaksi"));
                                liner_refutama.setVisibility(View.VISIBLE);
                                // Only "1" enables the custom-code editor and wires its save
                                // button.
                                if (jsonObjectSet.optString("kostum_nama").equals("1")){
                                    linier_edit_ref.setVisibility(View.VISIBLE);
                                    initializeKostum();
                                }
                                linier_info_ref.setVisibility(View.VISIBLE);
                                btn_gabung_ref.setVisibility(View.GONE);
                                txt_ref.setText(jsonObjectUs.optString("kode_referral"));

                                // Copies whatever txt_ref shows at click time, which is the
                                // kode_referral set just above.
                                copy_ref.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clipData = ClipData.newPlainText("kode referral", txt_ref.getText().toString());
                                        clipboardManager.setPrimaryClip(clipData);
                                        Toasty.success(getActivity(),"Kode telah disalin",Toast.LENGTH_SHORT).show();
                                    }
                                });
                                linier_infobatas.setVisibility(View.VISIBLE);
                                // Shows count over limit, e.g. total_riwayat 3 and max_downline 10
                                // give "3 / 10" with the bar at 3 of 10.
                                txt_maxmember.setText(jsonObject.optString("total_riwayat")+" / "+jsonObjectSet.optString("max_downline"));
                                txt_maxtransaksi.setText(jsonObject.optString("total_transaksi")+" / "+jsonObjectSet.optString("min_transaksi"));
                                // The animated setProgress(int, boolean) overload exists only from
                                // API 24 (N); older devices use the plain setter.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                    progress_member.setProgress(jsonObject.optInt("total_riwayat"),true);
                                    progress_transaksi.setProgress(jsonObject.optInt("total_transaksi"),true);
                                }else {
                                    progress_member.setProgress(jsonObject.optInt("total_riwayat"));
                                    progress_transaksi.setProgress(jsonObject.optInt("total_transaksi"));
                                }
                                // Once the downline count reaches the cap, e.g. 10 of 10, the
                                // limit notice appears and the card is tinted.
                                if (jsonObject.optInt("total_riwayat") >=jsonObjectSet.optInt("max_downline")){
                                    text_infobatas.setVisibility(View.VISIBLE);
                                    linier_infobatas.setCardBackgroundColor(Color.parseColor("#ffebeb"));
                                }
                                // E.g. total_transaksi 2 with min_transaksi 5 shows the
                                // not-yet-eligible text and a tinted card; 5 or more shows the
                                // eligible text.
                                if(jsonObject.optInt("total_transaksi") < jsonObjectSet.optInt("min_transaksi") ){
                                    text_infotransaksi.setText("Anda belum memenuhi syarat untuk mendapatkan komisi");
                                    linier_infotransaksi.setCardBackgroundColor(Color.parseColor("#ffebeb"));
                                }else {
                                    text_infotransaksi.setText("Anda telah memenuhi syarat untuk mendapatkan komisi");
                                }
                                // A minimum of 0 is always met, so the transaction card is hidden
                                // entirely.
                                if(jsonObjectSet.optInt("min_transaksi")==0){
                                    linier_infotransaksi.setVisibility(View.GONE);
                                }else {
                                    linier_infotransaksi.setVisibility(View.VISIBLE);
                                }
                            }else if (jsonObjectUs.optString("status_referral").equals("1")) { //akun masih dalam tahap review
                                // status_referral "1" shows the review message with the time icon;
                                // "3" shows the cannot-join message; any other value shows the
                                // contact-admin message.
                                showNotReady("Akun anda sedang dalam tahap review.\nTerimakasih telah bergabung di program referral "+getActivity().getString(R.string.app_name));
                                img_notref.setImageResource(R.drawable.time);

                            }else if(jsonObjectUs.optString("status_referral").equals("3")){
                                showNotReady("Maaf, saat ini anda belum dapat bergabung di program referral.");
                            }else {
                                showNotReady("Terjadi Kesalahan, silahkan hubungi admin");
                            }
                        }else {
                            // tipe_daftar is handed on so that initializeGabung can decide whether
                            // joining needs a confirmation dialog first.
                            if (!jsonObjectSet.optString("tipe_daftar").equals("pilih_sendiri")) {
                                //Program Referral sudah bisa digunakan dengan tombol gabung.
                                initializeGabung(jsonObjectSet.optString("tipe_daftar"));
                                showNotReady("Saat ini kamu belum bergabung ke program Referral, Klik tombol dibawah untuk bergabung ke program referral.");
                            }else {
                                //program Referral ada tapi akun user ini belum bisa mengaktifkan program.
                                showNotReady("Program referral belum dapat kamu gunakan sekarang.");
                            }
                        }
                    }else {
                        showNotReady("Saat ini akun anda belum aktif, silahkan hubungi admin untuk mengaktifkan akun.");
                    }

                }else {
                    //Program Referral tidak ada
                    showNotReady("Saat ini program Referral tidak tersedia");
                }
            }else {
                showNotReady("Saat ini program Referral tidak tersedia");
            }
        } catch (JSONException e) {
            // Unparseable JSON only shows a warning; no panel is changed.
            Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the not-joined panel with the given message; other panels are left as they are.
     */
    private void showNotReady(String pesan){
        referral_notjoin.setVisibility(View.VISIBLE);
        txt_notjoin.setText(pesan);
    }

    /**
     * setOnClickListener replaces any earlier listener, so repeated refreshes never stack save
     * handlers.
     */
    private void initializeKostum(){
        btn_simpan_ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpanKostumKode();
            }
        });
    }

    /**
     * tipe_daftar is final so that the click listener can capture it.
     */
    private void initializeGabung(final String tipe_daftar){
        liner_refutama.setVisibility(View.VISIBLE);
        btn_gabung_ref.setVisibility(View.VISIBLE);
        btn_gabung_ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "moderasi" asks for confirmation in a non-cancellable dialog where "Batal" sends
                // nothing; any other type submits at once.
                if(tipe_daftar.equals("moderasi")){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Kamu akan mengajukan permintaan bergabung ke program referral.\nKami akan meninjau akun anda terlebih dulu sebelum dapat menggunakan program referral.\n\nApa kamu ingin melanjutkan pengajuan bergabung ke program referral "+getActivity().getString(R.string.app_name)+"?")
                            .setPositiveButton("Ajukan Referral", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    simpanPengaturanRef();
                                }
                            })
                            .setNegativeButton("Batal",null)
                            .setCancelable(false)
                            .show();
                }else {
                    simpanPengaturanRef();
                }
            }
        });
    }

    /**
     * Checks the input before sending. Empty input, or fewer than 3 characters such as "AB", sets
     * an error on the field and sends nothing. Valid input is uppercased, so "abc" is sent as
     * "ABC" with case 3.
     */
    private void simpanKostumKode(){
        String namakostum = nama_kostum.getText().toString();
        if (TextUtils.isEmpty(namakostum)) {
            nama_kostum.setError("Masukkan kode referral");
            nama_kostum.requestFocus();
        }else if (namakostum.length()<3){
            nama_kostum.setError("Kode Referral minimal 3 karakter");
            nama_kostum.requestFocus();
        } else {
            // Panels are hidden before the request, so the refetch after case 3 starts addData
            // from a hidden state.
            progress_notif_ref.setVisibility(View.VISIBLE);
            liner_refutama.setVisibility(View.GONE);
            referral_notjoin.setVisibility(View.GONE);
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("url", getString(R.string.endpoint) + "akun/referral/kostum_ref.php");
            postDataParams.put("kode_ref", namakostum.toUpperCase());
            new HttpRequesterNew(getActivity(), postDataParams, 3, this);
            GueUtils.showSimpleProgressDialog(getActivity(),"","Menyimpan Kode Referral...",false);
        }
    }
    /**
     * Sends the join request with only the endpoint URL and case 2, after hiding the same panels
     * as simpanKostumKode.
     */
    private void simpanPengaturanRef(){
        progress_notif_ref.setVisibility(View.VISIBLE);
        liner_refutama.setVisibility(View.GONE);
        referral_notjoin.setVisibility(View.GONE);
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("url", getString(R.string.endpoint) + "akun/referral/set_referral.php");
        new HttpRequesterNew(getActivity(), postDataParams, 2, this);
        GueUtils.showSimpleProgressDialog(getActivity(),"","Silahkan Tunggu...",false);
    }

}
