/*
 * Static helpers for product screens. They add a product to the cart or to favorites through an
 * HTTP request and show confirmation dialogs. They also turn the store settings string into share
 * flags (s0 to s4) and share product text, with or without a photo. Settings flow one way:
 * getPengaturanOlshop parses the raw string, getJsShare derives the flags, and shareDialogProduk,
 * shareProduk and the get* text builders read them. Photo sharing needs a Target from newTarget to
 * be passed into shareProduk, because shareProduk opens a progress dialog that only that Target's
 * callbacks close on the photo path.
 */
package co.belvivik.PRODUK;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import co.belvivik.AKUN.FavoriteActivity;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.BrandUtls;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.KONFIRMASI.KeranjangBelanja;
import co.belvivik.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder: every member is static and takes the calling Activity as the context for
 * requests, dialogs and intents.
 */
public class ProdukClass {





    /**
     * Opens the product screen with the "aksicepat" extra set to true, but only when
     * GueUtils.onStatusAkunCheck accepts the account; otherwise the call does nothing.
     */
    public static void addToBeli(Activity activity, @NonNull String idBarang){
        if(GueUtils.onStatusAkunCheck(activity)){
            Intent in = GueUtils.getIntentProduk(activity);
            in.putExtra("id_barang",idBarang);
            in.putExtra("aksicepat",true);
            activity.startActivity(in);
        }
    }


    public static void addToKeranjang(Activity activity, @Nullable String idBarang){
        if(idBarang!=null) {
            if (GueUtils.onStatusAkunCheck(activity)) {

                // Items that GueUtils.checkIfPascaCart flags skip the cart request and go through
                // the quick-buy screen instead; the return keeps both paths from running.
                if(GueUtils.checkIfPascaCart(activity,idBarang)){
                    addToBeli(activity, idBarang);
                    return;
                }

                GueUtils.showSimpleProgressDialog(activity, "Tunggu sebentar", "Sedang menambahkan item ke keranjang", true);

                HashMap<String, String> req = new HashMap<>();
                req.put("url", activity.getString(R.string.endpoint) + "akun/add_cart.php");
                req.put("id_barang", idBarang);
                // Request code 1 here is the same code checked in onTaskCompleted, so a result
                // with any other code is ignored.
                new HttpRequesterNew(activity, req, 1, new AsyncTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(String result, int RequestCode) {
                        // A late response for an activity that is already closing is dropped
                        // before any toast is shown.
                        if(activity.isFinishing())return;
                        if (RequestCode == 1) {
                            try {
                                // Success needs a parsable JSON body whose "status" is exactly
                                // "ok"; a different status, a missing field or a parse exception
                                // all give the same warning toast.
                                JSONObject isi = new JSONObject(result);
                                if (isi.optString("status").equals("ok")) {
                                    Toasty.success(activity, "Produk telah ditambahkan ke keranjang belanja", Toast.LENGTH_LONG).show();
                                } else {
                                    Toasty.warning(activity, "Produk gagal ditambahkan ke keranjang belanja", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toasty.warning(activity, "Produk gagal ditambahkan ke keranjang belanja", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onTimeOut() {

                    }
                });
            }
        }
    }
    /**
     * Same flow as addToKeranjang, but without the checkIfPascaCart redirect, and success shows a
     * dialog instead of a toast; a null id or a rejected account check does nothing.
     */
    public static void addToFavorite(Activity activity, String idBarang){
        if(idBarang!=null) {
            if (GueUtils.onStatusAkunCheck(activity)) {


                HashMap<String, String> req = new HashMap<>();
                req.put("url", activity.getString(R.string.endpoint) + "akun/favorite/add_favorite.php");
                req.put("id_barang", idBarang);
                GueUtils.showSimpleProgressDialog(activity, "Tunggu sebentar", "Menambahkan ke favorit...", true);
                new HttpRequesterNew(activity, req, 1, new AsyncTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(String result, int RequestCode) {
                        if(activity.isFinishing())return;
                        if (RequestCode == 1) {
                            JSONObject isi;
                            try {
                                // If the body cannot be parsed it becomes an empty object, so the
                                // single status check below treats it as a failure.
                                isi = new JSONObject(result);
                            } catch (Exception e) {
                                isi = new JSONObject();
                            }
                            if (!isi.optString("status").equals("ok")) {
                                Toasty.warning(activity, "Produk gagal ditambahkan ke favorit", Toast.LENGTH_LONG).show();
                                return;
                            }
                            final Dialog settingsDialog = new Dialog(activity);
                            // requestFeature must run before setContentView; Android throws if a
                            // window feature is requested after content is set.
                            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                            final View view = activity.getLayoutInflater().inflate(R.layout.add_favorite_dialog, null);
                            settingsDialog.setContentView(view);

                            // The window background is made transparent so only the inflated
                            // layout's own shape shows around the dialog.
                            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            TextView namaFav = view.findViewById(R.id.nama_fav);
                            Button lihatFav = view.findViewById(R.id.lihat_fav);
                            Button tutupFav = view.findViewById(R.id.tutup_fav);
                            lihatFav.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Guards against starting FavoriteActivity from an activity
                                    // that was destroyed while the dialog stayed open.
                                    if(activity.isDestroyed())return;
                                    Intent in = new Intent(activity, FavoriteActivity.class);
                                    activity.startActivity(in);
                                    settingsDialog.dismiss();
                                }
                            });
                            tutupFav.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    settingsDialog.dismiss();
                                }
                            });
                            namaFav.setText("Produk telah ditambahkan ke favorit");

                            settingsDialog.show();
                        }
                    }
                    @Override
                    public void onTimeOut() {

                    }


                });

            }
        }
    }





    /*Produk*/

    public static void showDialogKeranjangSukses(final Activity activity, String nama_barang)
    {
        // Builds the "added to cart" dialog on the add_keranjang_dialog layout, with the product
        // name as its text.
        final Dialog settingsDialog = new Dialog(activity);
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        final View view = activity.getLayoutInflater().inflate(R.layout.add_keranjang_dialog, null);
        settingsDialog.setContentView(view);

        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView namaBarang = view.findViewById(R.id.nama_barang_add2);
        ImageView logo_dialog = view.findViewById(R.id.img_5);

        // The dialog icon URL comes from brand settings under the key "img_5"; if it is null or
        // empty, the image from the layout is kept and Picasso is never called.
        String url = BrandUtls.getTeksnIcon(activity,"img_5");
        if(url!=null && !TextUtils.isEmpty(url)){
            // Picasso shows progress_image while loading and falls back to the keranjang drawable
            // if the load fails.
            Picasso.with(activity).load(url).placeholder(R.drawable.progress_image).error(R.drawable.keranjang).into(logo_dialog);
        }

        Button keranjang = view.findViewById(R.id.keranjang_add);
        // The button with id lihat_keranjang opens the cart screen and closes the dialog; the one
        // with id keranjang_add only closes it.
        Button addproduk = view.findViewById(R.id.lihat_keranjang);
        addproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(activity, KeranjangBelanja.class);
                activity.startActivity(in);
                settingsDialog.dismiss();
            }
        });
        keranjang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.dismiss();
            }
        });
        namaBarang.setText(nama_barang);

        settingsDialog.show();
    }
    /**
     * Same favorites dialog as the one built in addToFavorite, but the caller supplies the text,
     * and the view button has no isDestroyed guard.
     */
    public static void showFavoriteAdd(final Activity activity, String nama_barang)
    {
        final Dialog settingsDialog = new Dialog(activity);
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final View view = activity.getLayoutInflater().inflate(R.layout.add_favorite_dialog, null);
        settingsDialog.setContentView(view);

        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView namaFav = view.findViewById(R.id.nama_fav);
        Button lihatFav = view.findViewById(R.id.lihat_fav);
        Button tutupFav = view.findViewById(R.id.tutup_fav);
        lihatFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(activity, FavoriteActivity.class);
                activity.startActivity(in);
                settingsDialog.dismiss();
            }
        });
        tutupFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.dismiss();
            }
        });
        namaFav.setText(nama_barang);

        settingsDialog.show();

    }



    /**
     * Never returns null. With no settings, or with share_produk false or missing, it returns an
     * empty object, so every flag reads false. With share_produk true it returns list_share as
     * stored, or, if that key is absent, a default with s0, s1 and s2 true and s3, s4 absent.
     */
    private static JSONObject getJsShare(Activity activity){
        JSONObject pengaturan = getPengaturanOlshop(activity);
        JSONObject share = new JSONObject();
        if(pengaturan!=null){
            try {
                if(pengaturan.optBoolean("share_produk")){
                    if(pengaturan.has("list_share")){
                        return pengaturan.getJSONObject("list_share");
                    }else{
                        share.put("s0",true);
                        share.put("s1",true);
                        share.put("s2",true);
                        return share;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return share;
    }
    /**
     * Lists the share options that the flags allow and dispatches on the label of the tapped item.
     */
    public static void shareDialogProduk(final Activity activity, String nama_barang, String id_barang)
    {
        final JSONObject js = getJsShare(activity);

        String[] arrayAdapter = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Share Produk");


        // The s2 flag only changes the wording here; the choice to attach a photo is made again in
        // shareProduk.
        final String fotoText = (js.optBoolean("s2")?"Share produk + foto":"Share produk");
        // Example: s0 true and s2 false give ["Copy link produk", "Share produk"]; s0 false and s2
        // true give ["Share produk + foto"].
        if(js.optBoolean("s0")){
            arrayAdapter = new String[]{"Copy link produk", fotoText};
        }else{
            arrayAdapter = new String[]{fotoText};
        }
        final String[] finalArrayAdapter = arrayAdapter;
        builder.setItems(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The choice is matched by label rather than by index because the share item is at
                // 1 or at 0 depending on s0.
                if (finalArrayAdapter[i].equals("Copy link produk")) {
                    ClipboardManager clipboard = (ClipboardManager)
                            activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied link is the same URL that getStatusUrl appends to share text.
                    ClipData clip = ClipData.newPlainText("link", getUrl(activity,nama_barang,id_barang));
                    clipboard.setPrimaryClip(clip);
                    Toasty.success(activity,"Link produk telah dicopy").show();

                    return;


                } else {

                    // Only Detail_Barang and KostumDetailProduk respond to the share item through
                    // their mintaIzin; from any other activity the tap does nothing.
                    if(activity instanceof Detail_Barang){
                        ((Detail_Barang)activity).mintaIzin();
                    }else if(activity instanceof KostumDetailProduk){
                        ((KostumDetailProduk)activity).mintaIzin();
                    }

                    return;
                }
            }
        });
        builder.show();
    }



    /**
     * Returns a Picasso Target that saves the loaded bitmap as a JPEG and opens a share chooser
     * with that image plus the text in share_intent. Picasso is known to keep targets only weakly,
     * so the caller should hold this object until a callback runs.
     */
    public static Target newTarget(final Activity activity, final StringBuilder share_intent){
        return new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                Uri uri = null;
                try {
                    // Android 10 (Q) and later write through MediaStore into Pictures/<app name>,
                    // with no direct file path needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentResolver resolver = activity.getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Foto_" + System.currentTimeMillis() + ".jpg");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + activity.getString(R.string.app_name));
                        // If insert returns null, requireNonNull throws a NullPointerException,
                        // which the generic catch turns into a "Gagal : " toast.
                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        // openOutputStream may also return null; requireNonNull before close sends
                        // that case to the same generic catch.
                        OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        Objects.requireNonNull(fos).close();
                        uri = imageUri;
                    } else {
                        // Older versions write into the first app-specific external media
                        // directory, inside a subfolder named after the app, and create the folder
                        // if it is missing.
                        File imageDir = new File(activity.getExternalMediaDirs()[0], "Foto Produk " + activity.getString(R.string.app_name));
                        if (!imageDir.exists()) {
                            imageDir.mkdirs();
                        }
                        // File names use the current time in milliseconds, so saves made at
                        // different moments do not overwrite each other.
                        File imageFile = new File(imageDir, System.currentTimeMillis() + ".jpg");
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        // The authority packageName + ".fileprovider" must match a FileProvider
                        // declared for this app, or getUriForFile throws IllegalArgumentException.
                        uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile);
                    }


                    if (uri != null) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_TEXT, share_intent.toString());
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        activity.startActivity(Intent.createChooser(share, "Share Produk"));
                    } else {
                        Toasty.error(activity, "Gagal mendownload gambar", Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    Toasty.error(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toasty.error(activity, "Gagal : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Both catch blocks fall through to here, so the progress dialog from shareProduk
                // is removed after either success or a caught failure.
                GueUtils.removeSimpleProgressDialog();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed download also closes the progress dialog before the error toast, so the
                // screen is not left blocked.
                GueUtils.removeSimpleProgressDialog();
                Toasty.error(activity, "Gagal mengambil gambar, pastikan internet anda lancar atau coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }
    /**
     * Shows a progress dialog first. With s2 on, cover is loaded asynchronously into target, and
     * the target closes the dialog later. Otherwise a text-only chooser opens and the dialog is
     * closed right away, so cover is unused in that case.
     */
    public static void shareProduk(final Activity activity, String cover, Target target, final StringBuilder share_intent){
        try {
            GueUtils.showSimpleProgressDialog(activity, "Silahkan Tunggu", "Sedang mendownload gambar...", false);
            JSONObject shareJSON = getJsShare(activity);
            if(shareJSON!=null && shareJSON.optBoolean("s2")){
                Picasso.with(activity).load(cover).into(target);
            }else{
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, share_intent.toString());
                share.setType("text/plain");
                activity.startActivity(Intent.createChooser(share, "Share Produk"));
                GueUtils.removeSimpleProgressDialog();
            }

        } catch (Exception e) {
            Toasty.error(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Returns null when the stored settings string is "none", "null", empty, does not start with
     * "{", or fails to parse; otherwise it returns the parsed object.
     */
    private static JSONObject getPengaturanOlshop(Activity activity){
        if(!GueUtils.getPengaturanLanjutan(activity).equals("none")){
            String pos = GueUtils.getPengaturanLanjutan(activity);
            JSONObject js = null;
            if(!pos.equals("none") && !pos.equals("null") && !pos.equals("") && pos.startsWith("{")) {
                try {
                    js = new JSONObject(pos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return js;
        }
        return null;
    }

    /**
     * Builds base + "produk?" + name-with-dashes + "-" + id. For example, name "Kaos Polos Hitam"
     * and id "123" give base + "produk?Kaos-Polos-Hitam-123". Only spaces are replaced, and a null
     * name throws a NullPointerException.
     */
    public static String getUrl(Activity activity, String nama_barang, String id_barang){
        GetDomainName getDomainName = new GetDomainName(activity);
        String resdb = getDomainName.getUrlWebsite();
        return resdb + "produk?" + nama_barang.replace(" ", "-") + "-" + id_barang;
    }

    /**
     * With s1 on, the description is wrapped in two leading newlines and one trailing newline, so
     * it sits as its own paragraph in the share text; otherwise it returns an empty string.
     */
    public static String getDeskripsi(JSONObject js,String deskripsi){

        if(js!=null && js.optBoolean("s1")){
            return "\n\n" + deskripsi + "\n";
        }else{
            return "";
        }

    }

    /**
     * s4 is not in the default flag set from getJsShare, so the link is only added when the
     * store's list_share turns it on.
     */
    public static String getStatusUrl(Activity activity, JSONObject js,String nama_barang,String id_barang){
        if(js!=null && js.optBoolean("s4")){
            return "\n\n" + getUrl(activity, nama_barang, id_barang);
        }else{
            return "";
        }
    }
    /**
     * Like s4, s3 is only on when list_share sets it; the price line starts with a single newline.
     */
    public static String getHargaProduk(JSONObject js, String teks_harga){
        if(js!=null && js.optBoolean("s3")) {
            return "\nHarga : " + teks_harga;
        }else{
            return "";
        }
    }

    /**
     * harga_grosir holds a JSON array encoded as a string. A missing field, the text "null", an
     * empty array or a parse error give null. js itself must be non-null, because only
     * JSONException is caught.
     */
    public static String getHargaGrosir(JSONObject js)  {
        try {
            if (!js.optString("harga_grosir").equals("null") && !js.optString("harga_grosir").equals("")) {
                JSONArray harga_array = new JSONArray(js.optString("harga_grosir"));
                if (harga_array.length() > 0) {
                    StringBuilder hargaa = new StringBuilder();
                    // Tiers print in array order. For example,
                    // [{"jumlah":1,"harga":"10000"},{"jumlah":5,"harga":"9000"}] gives "1 - 4
                    // produk = " plus the first price and a newline, then "5 > produk = " plus the
                    // second, each price formatted by GueUtils.getAngkaHarga.
                    for (int ken = 0; ken < harga_array.length(); ken++) {
                        JSONObject json = harga_array.getJSONObject(ken);
                        int pos = ken + 1;
                        // Each tier spans up to one less than the next tier's minimum; the last tier is open-ended
                        if (harga_array.length() > pos) {
                            hargaa.append(json.optInt("jumlah")).append(" - ").append(harga_array.getJSONObject(pos).optInt("jumlah") - 1).append(" produk = ").append(GueUtils.getAngkaHarga(json.optString("harga"))).append("\n");
                        } else {
                            // The last tier adds no trailing newline, so the returned text does
                            // not end with a blank line.
                            hargaa.append(json.optInt("jumlah")).append(" > produk = ").append(GueUtils.getAngkaHarga(json.optString("harga")));
                        }
                    }
                    return hargaa.toString();
                }
            }
            return null;
        }catch (JSONException e){
            return null;
        }

    }


}
