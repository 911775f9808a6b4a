/*
 * Shows one image full screen, with an optional strip of thumbnails and a save-to-gallery button.
 * onStart loads the url argument once through Picasso into a MyView target. When the bitmap
 * arrives, MyView shows it and builds the thumbnail strip if url_list has more than one entry.
 * Tapping a thumbnail swaps that image into the main view. Saving writes whatever bitmap the main
 * view holds as a JPEG, through MediaStore on API 29 and up, or as a file in the app's external
 * media directory below that.
 */
package co.belvivik;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import id.costum.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DialogDetailGambar extends DialogFragment {
    TouchImageView iv_content;
    ImageView ic_back;
    LinearLayout linier_preview;
    Button save_preview;
    String url;
    ArrayList<String> url_list;
    /**
     * Set once the main load starts, so a second onStart, for example after returning to the
     * screen, does not load the image again.
     */
    Boolean cek = false;
    boolean disable_save = false;
    /**
     * Keeps each pending Picasso target strongly referenced, since Picasso holds targets only
     * weakly and an unreferenced one could be collected before the callback runs.
     */
    private Set<Target> targetSet;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_detail_gambar, container, false);
        iv_content = rootView.findViewById(R.id.iv_content);
        ic_back = rootView.findViewById(R.id.ic_back);
        linier_preview = rootView.findViewById(R.id.linier_preview);
        save_preview = rootView.findViewById(R.id.save_preview);
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // url is required for display. url_list may be absent, in which case no thumbnails appear.
        // disable_save defaults to false, so the save button shows unless the caller asks
        // otherwise.
        url = getArguments().getString("url");
        url_list = getArguments().getStringArrayList("url_list");
        disable_save = getArguments().getBoolean("disable_save", false);
        targetSet = new HashSet<>();
        if(!disable_save) {
            save_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveImage();
                }
            });
        }else{
            save_preview.setVisibility(View.GONE);
        }
        return rootView;
    }
    /**
     * Saves the bitmap currently shown, which may be a thumbnail-selected image rather than the
     * original url. Every failure, including a drawable that is not a BitmapDrawable such as a
     * placeholder still showing, ends in an error toast with the exception text, not a crash.
     */
    public void saveImage() {
        Bitmap bitmap;
        try {
            bitmap = ((BitmapDrawable) iv_content.getDrawable()).getBitmap();

            if(Build.VERSION.SDK_INT >= 29){
                ContentResolver contentResolver = getActivity().getContentResolver();

                ContentValues mediaValues = new ContentValues();
                // Files are named from the current time in milliseconds, so two saves in the same
                // millisecond would share a name.
                mediaValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Foto_" + System.currentTimeMillis() + ".jpg");
                mediaValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                mediaValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));

                try {
                    @SuppressWarnings("SpellCheckingInspection")
                    OutputStream outStream = contentResolver.openOutputStream(Objects.requireNonNull(contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaValues)));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    Objects.requireNonNull(outStream).close();
                    Toast toast = Toasty.success(getActivity(), "Gambar berhasil disimpan ke Gallery", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);toast.show();
                } catch (Exception e) {
                    Toasty.error(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }else{
                // Below API 29 the image goes to the first external media directory of the app, in
                // a subfolder named after the app. mkdir creates only that one level.
                File folder = new File(getActivity().getExternalMediaDirs()[0], "Foto Produk " + getActivity().getString(R.string.app_name));
                if (!folder.exists()){
                    folder.mkdir();
                }
                String fileName = System.currentTimeMillis()+".jpg";
                File imageFile = new File(folder, fileName);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    Uri uri = Uri.fromFile(imageFile);
                    // A file written directly is not known to the gallery until the media scanner
                    // is told about it.
                    Intent scannerIntent  = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
                    Objects.requireNonNull(getActivity()).sendBroadcast(scannerIntent);
                    Toast toast = Toasty.success(getActivity(), "Gambar berhasil disimpan ke Gallery", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);toast.show();
                } catch (Exception e) {
                    Toasty.error(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                } finally {
                    // Closes the stream on every path, including when compress or flush threw
                    // before the close in the try block.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }catch (Exception e){
            Toasty.error(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // A missing or empty url warns and closes the dialog without loading anything.
        if(!cek) {
            if(url!=null&&!url.equals("")){
                MyView target = new MyView();
                targetSet.add(target);
                Picasso.with(getActivity())
                        .load(url)
                        .into(target);
                cek = true;
            }else {
                Toasty.warning(getActivity(), "Tidak dapat membuka gambar, silahkan coba kembali").show();
                dismiss();
            }
        }
    }
    /**
     * Adds one thumbnail per url, each with weight 1 so they share the strip's width evenly. A
     * single url adds nothing. A null url_list, or any other error, is swallowed and leaves the
     * strip empty.
     */
    private void setViewPreview() {
        try{
            if (url_list.size() > 1) {
                LinearLayout.LayoutParams layoutList = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                for (int n = 0; n < url_list.size(); n++) {
                    final String temp = url_list.get(n);
                    ImageView child = new ImageView(getActivity());
                    child.setLayoutParams(layoutList);
                    linier_preview.addView(child);
                    Picasso.with(getActivity())
                            .load(temp)
                            .into(child);
                    // temp is final, so each listener keeps its own url. A tap reloads that url
                    // into the main view, showing the placeholder meanwhile.
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Picasso.with(getActivity())
                                    .load(temp)
                                    .placeholder(R.drawable.progress_image)
                                    .into(iv_content);
                        }
                    });
                }
            }
        } catch (Exception ignored){
        }
    }
    /**
     * Receives the main image load. On success or failure it removes itself from targetSet, so the
     * reference is dropped once Picasso is done.
     */
    public class MyView implements Target {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The thumbnail strip is built only after the main bitmap arrives. A failed main load
            // shows neither the image nor the thumbnails.
            iv_content.setImageBitmap(bitmap);
            setViewPreview();
            targetSet.remove(MyView.this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Remove the target from the set so it can be garbage collected
            targetSet.remove(MyView.this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
