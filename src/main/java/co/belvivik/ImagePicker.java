/*
 * Lets the user take or choose an image and returns a re-encoded JPEG copy stored in the app's
 * external cache. startPicker offers camera or gallery; each path checks runtime permissions
 * (request codes 599, 600) and launches an activity for result (601, 602), so the host Activity
 * must forward permission results to handlePermission and activity results to
 * handleActivityResult. createFileToTemp writes the processed bytes, and the OnImageUriSelected
 * listener gets a file Uri and path, or (null, null) on failure. photoFileName carries the
 * camera's output path from launch to result; full_output picks full-size capture or thumbnail,
 * and an 800 or 250 pixel bound for large gallery images.
 */
package co.belvivik;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ImagePicker {
    /**
     * Absolute path of the file the camera was told to write into; set before launching and read
     * back in handleActivityResult, held only in this instance.
     */
    String photoFileName;
    private final Activity activity;
    /**
     * True by default: the camera writes a full-size file and large gallery images are bounded to
     * 800 px; false makes the camera return only its thumbnail and bounds large gallery images to
     * 250 px.
     */
    private Boolean full_output = true;
    /**
     * Must be set before any result arrives, since the result handlers call it without a null
     * check.
     */
    private OnImageUriSelected onImageUriSelected;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public ImagePicker(Activity activity, Boolean shouldConverted) {
        this.activity = activity;
        this.full_output = shouldConverted;
    }

    public void setOnImageUriSelected(OnImageUriSelected listener) {
        onImageUriSelected = listener;
    }

    public void startPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Pilih gambar");
        builder.setIcon(R.drawable.ic_camera_alt);

        // The which index follows this array: 0 is the camera, 1 the gallery.
        builder.setItems(new String[] { "Camera", "Gallery" }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        takePhotoFromCamera();
                        break;
                    case 1:
                        choosePhotoFromGallary();
                        break;
                }
            }
        });
        builder.show();
    }

    private void takePhotoFromCamera() {
        // When a permission is missing, checkPermission starts a request and returns false;
        // handlePermission re-enters this method once the user grants it.
        if (checkPermission(599)) {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // createTempFile already creates the empty file, so the exists check below
                // normally passes; the path is saved first because the result returns in a
                // separate callback.
                File myFile = createTempImageFile();
                photoFileName = myFile.getAbsolutePath();
                try {

                    if (myFile.exists()) {
                        // Hanya untuk mode full output
                        if (full_output) {
                            Uri myUri = (Build.VERSION.SDK_INT < 24) ? Uri.fromFile(myFile) : FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", myFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, myUri);
                        }
                        activity.startActivityForResult(takePictureIntent, 601);

                    }
                } catch (Exception e) {
                    Toasty.warning(activity, Objects.requireNonNull(e.getMessage()), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toasty.warning(activity, Objects.requireNonNull(e.getMessage()), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates an empty image_<random>.jpg under ImageCaptured in the external cache dir, making
     * the folder if needed; on IOException it shows an error and returns null.
     */
    public File createTempImageFile() {
        File storageDir = null;

        try {
            storageDir = new File(activity.getExternalCacheDir(), "ImageCaptured");
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            return File.createTempFile("image_", ".jpg", storageDir);
        } catch (IOException e) {
            Toasty.error(activity, "gagal_cetak : " + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    private void choosePhotoFromGallary() {
        if (checkPermission(600)) {
            // ACTION_PICK over the external images collection; the chosen item's content Uri comes
            // back in the 602 result.
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(pickPhoto, 602);
        }
    }

    /**
     * Returns true when no request is needed. Otherwise it asks for CAMERA (camera code only) and,
     * below API 29, both storage permissions, then returns false; the answer arrives in
     * handlePermission with the same request code.
     */
    private boolean checkPermission(int request_code) {
        if (needToAskPermissions(request_code)) {
            List<String> permissionsNeeded = new ArrayList<String>();

            if (request_code == 599) {
                permissionsNeeded.add(Manifest.permission.CAMERA);
            }

            if (Build.VERSION.SDK_INT < 29) {
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!permissionsNeeded.isEmpty()) {
                String[] requestPermission = new String[permissionsNeeded.size()];
                for (int ms = 0; ms < permissionsNeeded.size(); ms++) {
                    requestPermission[ms] = permissionsNeeded.get(ms);
                }
                ActivityCompat.requestPermissions(activity, requestPermission, request_code);

                // Los permisos no están habilitados
                return false;
            }
        }
        // Sudah diizinkan
        return true;
    }

    /**
     * For the camera, below API 29 it is true if CAMERA or READ_EXTERNAL_STORAGE is denied, and
     * from 29 only CAMERA counts; for the gallery it is true only below 29 with read storage
     * denied. Example: API 28, camera granted, storage denied gives true.
     */
    private boolean needToAskPermissions(int request_code) {
        // memerikasa apakah driver androidnya perlu meminta izin
        // jika tidak maka return false untuk jalankan fungsi idnya
        if (request_code == 599) {
            // Penyesuaian untuk android Q++
            if (Build.VERSION.SDK_INT < 29) {
                return (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
            } else {
                // Mengecek jika belum diberi izinnya
                return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
            }
        } else {
            // izin untuk galleri yaitu untuk read external storage
            return (Build.VERSION.SDK_INT < 29) && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        }
    }

    public void handlePermission(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which for 599 is CAMERA; rerunning the action lets
        // checkPermission re-check the rest.
        if (requestCode == 599 && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            takePhotoFromCamera();
        } else if (requestCode == 600 && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            choosePhotoFromGallary();
        } else {
            // Tampilkan pesan peringatan
            if (permissions.length > 0) {
                // shouldShowRequestPermissionRationale returns false, among other cases, once the
                // user has chosen not to be asked again, so the dialog offers the app's settings
                // page or a retry.
                if (!activity.shouldShowRequestPermissionRationale(permissions[0])) {
                    new AlertDialog.Builder(activity).setMessage("Aplikasi " + activity.getString(R.string.app_name) + " memerlukan izin mengakses gambar." +
                            " \n\nSilahkan klik tombol dibawah dan izinkan akses ke Camera dan Storage/Penyimpanan ")
                            .setNeutralButton("Periksa Pengaturan", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry reruns the action matching the request code, which
                                    // asks again if the permission is still missing.
                                    if (requestCode == 600) {
                                        choosePhotoFromGallary();
                                    } else {
                                        takePhotoFromCamera();
                                    }
                                }
                            })
                            .show();
                } else {
                    Toast.makeText(activity, "Izin kamera diperlukan", Toast.LENGTH_SHORT).show();
                }
            } else {
                // An empty permissions array, as when the request is interrupted, only shows a
                // short toast.
                Toast.makeText(activity, "Izin kamera diperlukan", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cek berhasil atau tidak
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == 601) {
                    // Resize ukuran gambar untuk mengurangi ukuran gambar
                    // Khusus untuk full output
                    if (full_output && photoFileName != null) {
                        File myPicture = new File(photoFileName);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inMutable = true;
                        // inSampleSize 2 decodes at half width and height, a quarter of the
                        // pixels: a 4000×3000 photo decodes to 2000×1500.
                        options.inSampleSize = 2;

                        Bitmap myBMap = BitmapFactory.decodeFile(myPicture.getPath(), options);

                        // Dapatkan ukuran asli dari file yang ter-capture dan buat perubahan ukurannya
                        int pW = myBMap.getWidth();
                        int pH = myBMap.getHeight();

                        // Buat media mBox yang akan menjadi pembanding besaran luas gambar yang di input
                        Matrix mBox = new Matrix();

                        // Pengaturan Pixel
                        RectF src = new RectF(0, 0, pW, pH);
                        // The CENTER fit scales by the smaller of 800/width and 800/height and
                        // keeps the aspect ratio: 2000×1500 gets min(0.4, 0.533) = 0.4 and becomes
                        // 800×600.
                        RectF dest = new RectF(0, 0, 800, 800);

                        // tentukan panjang lebar - tergantung photo apakah versi mana lebih bagus
                        mBox.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);

                        // Validasi bahwa kita memilih rotasi yang benar
                        // Tergantung orientasi gambar portrait or landscape
                        Integer rotation = getRotate(myPicture);
                        // EXIF rotation is applied after the scale, so a 90 degree photo of
                        // 800×600 comes out 600×800; a null from getRotate means no rotation.
                        if (null != rotation) {
                            mBox.postRotate(rotation);
                        }
                        // createBitmap applies the matrix over the whole source and sizes the
                        // result to the transformed bounds, giving the scaled and rotated image.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(myBMap, 0, 0, pW, pH, mBox, true);

                        // convert
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        // Quality 100 keeps further JPEG loss low; createFileToTemp has already
                        // told the listener before the camera's own file is deleted.
                        createFileToTemp(bytes);

                        // remove file
                        myPicture.delete();
                    } else if (data != null && data.hasExtra("data")) {
                        // Reached when full_output is false or photoFileName is null; the
                        // thumbnail is used at the camera's size with no scaling or rotation.
                        // Without a "data" extra nothing happens and the listener is not called.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        if (null != bitmap) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                            // Jadi semua foto yang dihasilkan adalah jpg yaitu cetak dengan JPG
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            createFileToTemp(bytes);
                        } else {
                            Toasty.warning(activity, "Maaf, gambar gagal dipilih", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (requestCode == 602) {
                    // A null intent leaves the listener uncalled.
                    if (null != data) {
                        Uri contentUri = data.getData();
                        try {
                            // Decodes the image at full size; an OutOfMemoryError here is caught
                            // by the outer handler.
                            Bitmap bmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), contentUri);

                            // mencari ukuran
                            Integer sizeFile = getSizeFromMediaStore(contentUri);

                            // Convert byte ke kb
                            if (null != sizeFile) {
                                // Integer division: 614,400 bytes gives 600 KB, above 500, so it
                                // is downscaled; 513,023 bytes still gives 500 and is not. A
                                // missing cursor gives 0 and a null Uri gives null, both taking
                                // the direct path.
                                sizeFile = sizeFile / 1024;
                            }

                            // Jika ukuran lebih dari 500kb, maka dikecilkan
                            if (null != sizeFile && sizeFile > 500) {

                                int pW = bmap.getWidth();
                                int pH = bmap.getHeight();

                                // Buat media mBox yang akan menjadi pembanding besaran luas gambar yang di input
                                Matrix mBox = new Matrix();

                                // Pengaturan Pixel
                                RectF src = new RectF(0, 0, pW, pH);
                                RectF dest = new RectF(0, 0, 800, 800);

                                // tentukan panjang lebar - tergantung photo apakah versi mana lebih bagus
                                mBox.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);

                                // tentukan panjang lebar - tergantung photo apakah versi mana lebih bagus
                                if (!full_output) {
                                    RectF destWidth = new RectF(0, 0, 250, 250);
                                    // setRectToRect replaces the matrix, so this 250×250 fit
                                    // overrides the 800×800 one rather than combining with it.
                                    mBox.setRectToRect(src, destWidth, Matrix.ScaleToFit.CENTER);
                                }

                                // MediaStore orientation in degrees, 0 when unavailable, applied
                                // after scaling as in the camera path.
                                mBox.postRotate(getRotationFromMediaStore(contentUri));

                                Bitmap rotatedBitmap = Bitmap.createBitmap(bmap, 0, 0, pW, pH, mBox, true);

                                // convert
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                                createFileToTemp(bytes);

                            } else {
                                // Convert langsung
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                // Images at or under 500 KB are re-encoded at quality 90 with no
                                // resize or rotation.
                                bmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                                createFileToTemp(bytes);
                            }
                        } catch (IOException e) {
                            // An IOException while loading the image reports (null, null).
                            onImageUriSelected.OnImageUriSelected(null, null);
                            Toasty.warning(activity, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Memory low
            } catch (OutOfMemoryError omr) {
                // An OutOfMemoryError from any decode or scale above reports (null, null) and asks
                // the user to retry.
                onImageUriSelected.OnImageUriSelected(null, null);
                Toasty.warning(activity, "Memory tidak cukup, silahkan coba lagi", Toast.LENGTH_LONG).show();
            }
        } else {
            Toasty.warning(activity, "Gambar belum dipilih", Toast.LENGTH_LONG).show();
            onImageUriSelected.OnImageUriSelected(null, null);
        }
    }

    private void createFileToTemp(ByteArrayOutputStream bytes) {
        // Dibuatkan dan rotate berhasil
        try {

            File mediaStorageDir = new File(activity.getExternalCacheDir(), "ImageCapturedConvert");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            File file_ok = File.createTempFile("image_", ".jpg", mediaStorageDir);
            if (file_ok.exists()) {

                FileOutputStream estrem = new FileOutputStream(file_ok);
                try {
                    estrem.write(bytes.toByteArray());
                } finally {
                    // finally closes the stream even if the write throws; that IOException then
                    // reaches the outer catch.
                    estrem.close();
                }

                // Memanggil listenernya
                onImageUriSelected.OnImageUriSelected(Uri.fromFile(file_ok), file_ok.getAbsolutePath());
            } else {
                onImageUriSelected.OnImageUriSelected(null, null);
                Toasty.warning(activity, "Gagal melakukan convert file", Toast.LENGTH_LONG).show();
            }
        } catch (IOException err) {
            Toasty.warning(activity, "Gagal menyimpan file ke folder cache", Toast.LENGTH_LONG).show();
            onImageUriSelected.OnImageUriSelected(null, null);
        }
    }

    /**
     * Maps the three EXIF rotate orientations to 90, 180 or 270 degrees; normal, undefined and
     * mirrored orientations, and read errors, give null, meaning no rotation.
     */
    private Integer getRotate(File myPicture) {
        ExifInterface ei;
        try {
            // touch() has an empty body; the helper reads the EXIF data from the file's absolute
            // path.
            ExifInterfaceHelper.touch();
            ei = ExifInterfaceHelper.create(myPicture);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // tipe yang lain tidak ada rotasi
                    return null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the ORIENTATION column of the image's MediaStore row; a null cursor, no row or a
     * missing column gives 0, and the cursor is closed in finally on every path after the query.
     */
    public int getRotationFromMediaStore(Uri selectedImage) {
        String[] orientationColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
        Cursor cur = activity.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
        if (null == cur) {
            return 0;
        }
        try {
            if (!cur.moveToFirst()) {
                return 0;
            }
            int idx = cur.getColumnIndex(orientationColumn[1]);
            return idx < 0 ? 0 : cur.getInt(idx);
        } finally {
            cur.close();
        }
    }

    /**
     * Returns the SIZE column in bytes for the Uri; null for a null Uri and 0 when the query gives
     * no cursor or no row, which the caller treats as a small image.
     */
    public Integer getSizeFromMediaStore(Uri selectedImage) {
        if (null != selectedImage) {
            String[] orientationColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
            Cursor cur = activity.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
            if (null == cur) {
                return 0;
            }
            try {
                if (!cur.moveToFirst()) {
                    return 0;
                }
                return cur.getInt(cur.getColumnIndex(orientationColumn[1]));
            } finally {
                cur.close();
            }
        } else {
            return null;
        }
    }
}
