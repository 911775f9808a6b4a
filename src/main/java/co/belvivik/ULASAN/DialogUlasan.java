/*
 * Full-screen dialog that loads and saves a user's review through three requests whose codes route
 * the replies in onTaskCompleted. onStart fetches the product and any earlier review once (code
 * 1); isiData fills the form and only then wires the photo and submit buttons. Submitting uploads
 * a picked photo first (code 2) and saves with the returned file name, or saves directly (code 3).
 * A successful save closes the dialog and calls the UlasanListener. The ids come from the
 * arguments and go into each request only when non-null.
 */
package co.belvivik.ULASAN;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ImagePicker;
import co.belvivik.OnImageUriSelected;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

// tulis atau ubah ulasan sebuah pembelian (per produk, atau per nomor pembayaran)
public class DialogUlasan extends DialogFragment implements AsyncTaskCompleteListener {

    /**
     * Indexed by the rounded rating; index 0 is empty so zero stars shows no label. Example: 3.5
     * stars rounds to 4 and shows "Puas".
     */
    private final String[] teks_rating = {"", "Sangat Kecewa", "Kecewa", "Cukup", "Puas", "Sangat Puas"};

    /**
     * Set after the first fetch; onStart runs again whenever the dialog returns to the foreground,
     * and without this the form would be reloaded and edits overwritten.
     */
    Boolean loaded = false;
    /**
     * path is the local file of a newly picked photo; null means no new photo, so submitting skips
     * the upload.
     */
    String id_barang, nomor_pembayaran, path;
    UlasanListener ulasanListener;
    ImagePicker imagePicker;
    RatingBar ratingBar;
    EditText txt_ulasan_lengkap;
    CompoundButton switch_anonim;
    ImageView foto_ulasan, img_produk_ulasan;
    TextView txt_judul_barang_ulasan, txt_rating;
    Button btn_ulasan;

    /**
     * Called back only after a save the server accepts.
     */
    public void setUlasanListener(UlasanListener ulasanListener) {
        this.ulasanListener = ulasanListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style must be set before the dialog is created, hence onCreate rather than onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_ulasan, container, false);
        // Either id may be missing; a missing one is then left out of both the fetch and the save.
        if (getArguments() != null) {
            id_barang = getArguments().getString("id_barang");
            nomor_pembayaran = getArguments().getString("nomor_pembayaran");
        }
        ImageButton btn_close = view.findViewById(R.id.button_close);
        ratingBar = view.findViewById(R.id.ratingBar);
        txt_ulasan_lengkap = view.findViewById(R.id.txt_ulasan_lengkap);
        switch_anonim = view.findViewById(R.id.switch_anonim);
        foto_ulasan = view.findViewById(R.id.foto_ulasan);
        img_produk_ulasan = view.findViewById(R.id.img_produk_ulasan);
        txt_judul_barang_ulasan = view.findViewById(R.id.txt_judul_barang_ulasan);
        txt_rating = view.findViewById(R.id.txt_rating);
        btn_ulasan = view.findViewById(R.id.btn_ulasan);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Fires for user taps and for setRating in isiData, so a loaded review also gets
                // its label.
                txt_rating.setText(teks_rating[Math.round(rating)]);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart; MATCH_PARENT on both axes makes it fill the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
        if (!loaded) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint) + "akun/ulasan/get_ulasan.php");
            if (id_barang != null) {
                params.put("id_barang", id_barang);
            }
            if (nomor_pembayaran != null) {
                params.put("nomor_pembayaran", nomor_pembayaran);
            }
            // Code 1 marks this reply as the fetch in onTaskCompleted.
            new HttpRequesterNew(getActivity(), params, 1, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu...", "Sedang mengambil data", false);
            loaded = true;
        }
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        // A reply can arrive after the dialog is gone; getActivity would then be null for toasts
        // and dialogs.
        if (!isAdded()) return;
        try {
            if (code == 1) {
                JSONObject json = new JSONObject(response);
                if (json.optString("status").equals("ok")) {
                    isiData(json.getJSONObject("data"));
                } else if (json.optString("status").equals("belum_beli")) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Ulasan hanya bisa diberikan setelah kamu membeli dan menerima produk ini.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    Toasty.error(getActivity(), "Silahkan coba kembali", Toasty.LENGTH_LONG).show();
                    dismiss();
                }
            } else if (code == 2) {
                JSONObject json = new JSONObject(response);
                // A successful upload must carry file_name, which saveUlasan sends as path_gambar.
                // "size" stops the save so the user can pick a smaller photo; any other reply
                // saves the review without a photo.
                if (json.optString("status").equals("ok") && json.has("file_name")) {
                    saveUlasan(json.optString("file_name"));
                } else if (json.optString("status").equals("size")) {
                    Toasty.error(getActivity(), "Size gambar yang anda upload terlalu besar, maksimal 2MB", Toasty.LENGTH_LONG).show();
                } else {
                    Toasty.warning(getActivity(), "Gagal mengupload gambar, ulasan anda akan disimpan tanpa gambar", Toasty.LENGTH_LONG).show();
                    saveUlasan(null);
                }
            } else if (code == 3) {
                // On failure the dialog stays open with its input, so the user can submit again.
                if (GueUtils.cekStatusRespon(response)) {
                    Toasty.success(getActivity(), "Terimakasih, ulasan anda telah disimpan").show();
                    dismiss();
                    if (ulasanListener != null) {
                        ulasanListener.onUlasanCreated();
                    }
                } else {
                    Toasty.warning(getActivity(), "Terjadi kesalahan saat menyimpan ulasan").show();
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(getActivity(), e);
        }
    }

    /**
     * Fills the form from the fetched data and only then attaches the click handlers, so nothing
     * can be submitted before a successful fetch.
     */
    private void isiData(JSONObject data) {
        // A non-empty id_barang from the server replaces the argument, so a review opened by
        // payment number is saved with that product id too.
        if (data.has("id_barang") && !data.optString("id_barang").isEmpty()) {
            id_barang = data.optString("id_barang");
        }
        txt_judul_barang_ulasan.setText(data.optString("nama_barang"));
        // Both an empty value and the text "null" count as no image.
        if (!data.optString("url_gambar_barang").equals("") && !data.optString("url_gambar_barang").equals("null")) {
            Picasso.with(getActivity()).load(data.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).into(img_produk_ulasan);
        }
        // ulasan yang sudah ada dimuat untuk diubah
        if (!data.optString("rating", "null").equals("null")) {
            ratingBar.setRating(data.optInt("rating"));
            if (!data.optString("isi_ulasan").equals("null")) {
                txt_ulasan_lengkap.setText(data.optString("isi_ulasan"));
            }
            // "1" means anonymous, the same value saveUlasan sends back.
            switch_anonim.setChecked(data.optString("anonim").equals("1"));
            if (!data.optString("url_gambar_ulasan").equals("") && !data.optString("url_gambar_ulasan").equals("null")) {
                Picasso.with(getActivity()).load(data.optString("url_gambar_ulasan")).centerInside().resize(512, 512).into(foto_ulasan);
            }
            btn_ulasan.setText("Ubah Ulasan");
        }
        foto_ulasan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker per tap, kept in the field so the permission and activity results
                // below can be handed to it.
                imagePicker = new ImagePicker(getActivity());
                imagePicker.setOnImageUriSelected(new OnImageUriSelected() {
                    @Override
                    public void OnImageUriSelected(Uri uri, String imagePath) {
                        // A null uri leaves the earlier path and preview as they were.
                        if (uri != null) {
                            path = imagePath;
                            Picasso.with(getActivity()).load(uri).centerInside().resize(512, 512).placeholder(R.drawable.box).into(foto_ulasan);
                        }
                    }
                });
                imagePicker.startPicker();
            }
        });
        btn_ulasan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one star is required. With a photo the save waits for the upload reply
                // (code 2); without one it saves at once.
                if (ratingBar.getRating() < 1) {
                    Toasty.warning(getActivity(), "Silahkan beri bintang untuk produk ini", Toasty.LENGTH_SHORT).show();
                } else if (path != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", GueUtils.getImageProcesorNormal());
                    params.put("filename", path);
                    new HttpRequesterNew(getActivity(), params, 2, DialogUlasan.this);
                    GueUtils.showSimpleProgressDialog(getActivity(), "", "Sedang mengupload gambar...", false);
                } else {
                    saveUlasan(null);
                }
            }
        });
    }

    /**
     * Sends the ids that are set, the uploaded file name if any, the rating, the text and the
     * anonymous flag, with code 3 for the reply.
     */
    private void saveUlasan(String gambar) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/ulasan/save_ulasan.php");
        if (id_barang != null) {
            params.put("id_barang", id_barang);
        }
        if (nomor_pembayaran != null) {
            params.put("nomor_pembayaran", nomor_pembayaran);
        }
        if (gambar != null) {
            params.put("path_gambar", gambar);
        }
        // Half stars are rounded to whole ones: 4.5 is sent as "5".
        params.put("rating", String.valueOf(Math.round(ratingBar.getRating())));
        params.put("isi_ulasan", txt_ulasan_lengkap.getText().toString());
        params.put("anonim", switch_anonim.isChecked() ? "1" : "0");
        new HttpRequesterNew(getActivity(), params, 3, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu...", "Sedang menyimpan ulasan", false);
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Forwarded so a picker waiting for storage or camera permission can continue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagePicker != null) {
            imagePicker.handlePermission(requestCode, permissions, grantResults);
        }
    }

    /**
     * Forwarded so the picker receives the chosen image and calls OnImageUriSelected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
