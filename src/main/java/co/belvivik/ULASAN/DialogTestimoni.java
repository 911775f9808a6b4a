/*
 * Lets the user write a testimonial for the app, with a satisfaction level and an optional
 * picture. onStart asks the server once (code 1) whether a testimonial already exists. A "sudah"
 * status shows a closing alert, and an "ok" status wires up the submit button, the image picker
 * and the two satisfaction cards. Submitting either uploads the picked image first (code 2) and
 * passes the returned file name to saveUlasan, or calls saveUlasan straight away. saveUlasan sends
 * code 3. When that save succeeds the dialog closes and the optional UlasanListener is told.
 * Permission and activity results are forwarded to the ImagePicker so it can finish picking.
 */
package co.belvivik.ULASAN;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.BrandUtls;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ImagePicker;
import co.belvivik.OnImageUriSelected;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogTestimoni extends DialogFragment implements AsyncTaskCompleteListener {

    /**
     * Makes sure the status check in onStart runs only once, however often the dialog is started.
     */
    Boolean loaded = false;
    EditText txt_testimoni_lengkap;
    Button btn_testimoni;
    ImageView foto_testimoni;
    /**
     * path is the local file of the picked image; when it is non-null, submitting uploads it
     * first. tingkat_kepuasan is empty until the status check returns "ok".
     */
    String path, tingkat_kepuasan = "", path_sebelumnya;
    ImagePicker imagePicker;
    /**
     * Optional callback. It is called only after a successful save, and only if it was set before
     * the save finished.
     */
    UlasanListener ulasanListener;
    CardView card_tidak_puas, card_puas;
    TextView txt_judul_testimoni, txt_puas_tidak;
    LinearLayout linier_uploadtesti;

    public void setUlasanListener(UlasanListener ulasanListener){
        this.ulasanListener = ulasanListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_testimoni, container, false);

        ImageButton btn_close = view.findViewById(R.id.button_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        linier_uploadtesti = view.findViewById(R.id.linier_uploadtesti);
        txt_judul_testimoni = view.findViewById(R.id.txt_judul_testimoni);
        txt_puas_tidak = view.findViewById(R.id.txt_puas_tidak);
        txt_testimoni_lengkap = view.findViewById(R.id.txt_testimoni_lengkap);
        btn_testimoni = view.findViewById(R.id.btn_testimoni);
        card_tidak_puas = view.findViewById(R.id.card_tidak_puas);
        foto_testimoni = view.findViewById(R.id.foto_testimoni);
        card_puas = view.findViewById(R.id.card_puas);
        // The title combines fixed text with the shop name string resource.
        txt_judul_testimoni.setText("Testimoni aplikasi "+getActivity().getString(R.string.toko_name));

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
        if(!loaded){
            if(BrandUtls.getUlasan(getActivity(), "testimoni") != null){
                JSONObject test = BrandUtls.getUlasan(getActivity(), "testimoni");
                // The upload section changes visibility only when the stored config has
                // "izinkan_gambar"; otherwise it keeps its layout default.
                if(test.has("izinkan_gambar")){
                    if(test.optBoolean("izinkan_gambar")){
                        linier_uploadtesti.setVisibility(LinearLayout.VISIBLE);
                    }else{
                        linier_uploadtesti.setVisibility(LinearLayout.GONE);
                    }
                }
            }
            HashMap<String,String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint)+"akun/ulasan/get_testimoni.php");
            new HttpRequesterNew(getActivity(), params, 1, this);
            // The progress dialog is shown right after the request is issued, while the status
            // check is in flight.
            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu...", "Sedang mengambil data", false);
            loaded = true;
        }
    }

    @Override
    public void onTaskCompleted(String responee, int code) {
        try{
            if(code == 1){
                JSONObject json = new JSONObject(responee);
                // "sudah" means a testimonial already exists. The alert cannot be cancelled, so
                // only its button closes it, and that button closes both the alert and this
                // fragment.
                if(json.optString("status").equals("sudah")){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Kamu sudah memberikan testimoni")
                            .setMessage("Terimakasih, kamu telah memberikan testimoni di aplikasi "+getActivity().getString(R.string.app_name))
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dismiss();
                                }
                            })
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_check_circle_48px)
                            .show();
                }else if(json.optString("status").equals("ok")){
                    // Defaults to "puas", so a user who never taps a card still submits the
                    // satisfied level.
                    tingkat_kepuasan = "puas";
                    btn_testimoni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty text and text under 40 characters are rejected in that order.
                            // For example, a 39-character entry shows the "too little" error,
                            // while one of 40 characters is accepted; length counts UTF-16 units.
                            if(TextUtils.isEmpty(txt_testimoni_lengkap.getText().toString())){
                                txt_testimoni_lengkap.setError("Silahkan tulis testimoni anda");
                                txt_testimoni_lengkap.requestFocus();
                            }else if(txt_testimoni_lengkap.getText().toString().length() < 40){
                                txt_testimoni_lengkap.setError("Teks terlalu sedikit, silahkan tulis sedikit lebih panjang.");
                                txt_testimoni_lengkap.requestFocus();
                            }else{
                                // With an image, saving waits for the upload: saveUlasan is then
                                // called from the code 2 response with the server's file name.
                                if(path != null){
                                    uploadGambar();
                                }else{
                                    saveUlasan(null);
                                }
                            }
                        }
                    });
                    foto_testimoni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new picker is made on each tap and kept in the field, so the
                            // permission and activity results further down reach the current one.
                            imagePicker = new ImagePicker(getActivity());
                            imagePicker.setOnImageUriSelected(new OnImageUriSelected() {
                                @Override
                                public void OnImageUriSelected(Uri uri, String imagePath) {
                                    // A null uri leaves the earlier path and preview unchanged.
                                    if(uri != null){
                                        path = imagePath;
                                        // The preview is scaled to fit inside 512 by 512 and shows
                                        // the box drawable until the image loads.
                                        Picasso.with(getActivity()).load(uri).centerInside().resize(512, 512).placeholder(R.drawable.box).into(foto_testimoni);
                                    }
                                }
                            });
                            imagePicker.startPicker();
                        }
                    });

                    card_puas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 2 selects the satisfied card and 1 the less-satisfied one; see
                            // setTingkatKepuasan.
                            setTingkatKepuasan(2);
                        }
                    });
                    card_tidak_puas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setTingkatKepuasan(1);
                        }
                    });
                }else{
                    // Any other status, or a missing one, ends the flow with an error toast.
                    Toasty.error(getActivity(), "Silahkan coba kembali", Toasty.LENGTH_LONG).show();
                    dismiss();
                }
            }else if(code == 2){
                JSONObject json = new JSONObject(responee);
                if(json.optString("status").equals("ok")){
                    // An "ok" without "file_name" still saves the testimonial, but without an
                    // image.
                    if(json.has("file_name")){
                        saveUlasan(json.optString("file_name"));
                    }else{
                        Toasty.warning(getActivity(), "Gagal mengupload gambar, ulasan anda akan disimpan tanpa gambar", Toasty.LENGTH_LONG).show();
                        saveUlasan(null);
                    }
                }else if(json.optString("status").equals("size")){
                    // An oversized image only shows a toast. Nothing is saved and the dialog stays
                    // open, so the user can pick another image and submit again.
                    Toasty.error(getActivity(), "Size gambar yang anda upload terlalu besar, maksimal 2MB", Toasty.LENGTH_LONG).show();
                }else{
                    // Every other upload status saves the testimonial without an image.
                    Toasty.warning(getActivity(), "Gagal mengupload gambar, ulasan anda akan disimpan tanpa gambar", Toasty.LENGTH_LONG).show();
                    saveUlasan(null);
                }
            }
        }catch(Exception e){ }

        // Code 3 is the save result. It is handled after the try block, so a parse failure in
        // codes 1 or 2 never reaches this branch.
        if(code == 3){
            if(GueUtils.cekStatusRespon(responee)){
                Toasty.success(getActivity(), "Terimakasih telah memberi testimoni di "+getActivity().getString(R.string.toko_name)).show();
                // The dialog is dismissed before the listener is called, so the listener runs with
                // this dialog already closing.
                dismiss();

                if(ulasanListener != null){
                    ulasanListener.onUlasanCreated();
                }
            }else{
                Toasty.warning(getActivity(), "Terjadi kesalahan saat menyimpan data").show();
                dismiss();
            }
        }
    }

    @Override
    public void onTimeOut() {

    }

    private void uploadGambar(){
        HashMap<String,String> params = new HashMap<>();
        // The upload goes to the URL from GueUtils.getImageProcesorNormal(), with the local path
        // sent under "filename".
        params.put("url", GueUtils.getImageProcesorNormal());
        params.put("filename", path);
        new HttpRequesterNew(getActivity(), params, 2, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Sedang mengupload gambar...", false);
    }

    /**
     * 1 highlights the less-satisfied card in grey and sets "kurang_puas". 2 highlights the
     * satisfied card in pale yellow and sets "puas". Any other value resets both cards to white
     * and sets "puas" but leaves the label text unchanged. The chosen card grows to 1.1 times its
     * size over 135 ms, and the other returns to 1.0. The label is made visible in every case.
     */
    private void setTingkatKepuasan(int kepuasan){
        if(kepuasan == 1){
            card_tidak_puas.setCardBackgroundColor(Color.parseColor("#e0e0e0"));
            card_puas.setCardBackgroundColor(Color.parseColor("#ffffff"));
            tingkat_kepuasan = "kurang_puas";
            txt_puas_tidak.setText("Kurang Puas");

            card_tidak_puas.animate().scaleY(1.1f).scaleX(1.1f).setDuration(135);
            card_puas.animate().scaleY(1.0f).scaleX(1.0f).setDuration(135);
        }else if(kepuasan == 2){
            card_tidak_puas.setCardBackgroundColor(Color.parseColor("#ffffff"));
            card_puas.setCardBackgroundColor(Color.parseColor("#ffffd4"));
            tingkat_kepuasan = "puas";
            txt_puas_tidak.setText("Puas");

            card_puas.animate().scaleY(1.1f).scaleX(1.1f).setDuration(135);
            card_tidak_puas.animate().scaleY(1.0f).scaleX(1.0f).setDuration(135);
        }else{
            card_tidak_puas.setCardBackgroundColor(Color.parseColor("#ffffff"));
            card_puas.setCardBackgroundColor(Color.parseColor("#ffffff"));
            tingkat_kepuasan = "puas";
        }
        txt_puas_tidak.setVisibility(TextView.VISIBLE);
    }

    private void saveUlasan(String gambar){
        HashMap<String,String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint)+"akun/ulasan/save_testimoni.php");
        // The uploaded file name takes priority, then path_sebelumnya. If both are null, no
        // "path_gambar" key is sent.
        if(gambar != null){
            params.put("path_gambar", gambar);
        }else{
            if(path_sebelumnya != null){
                params.put("path_gambar", path_sebelumnya);
            }
        }
        // The text is read when the request is sent, so it reflects the field's content after
        // validation passed.
        params.put("testimoni", txt_testimoni_lengkap.getText().toString());
        params.put("tingkat_kepuasan", tingkat_kepuasan);
        new HttpRequesterNew(getActivity(), params, 3, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu...", "Sedang menyimpan testimoni", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // imagePicker stays null until the photo is first tapped, so results that arrive before
        // that are only passed to super.
        if(imagePicker != null){
            imagePicker.handlePermission(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(imagePicker != null){
            imagePicker.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
