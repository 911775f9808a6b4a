/*
 * Backs a WebView's file inputs, console output and page permission requests with Android
 * features. onShowFileChooser checks camera permission, and below API 29 storage permission too.
 * It builds a chooser that pairs a file picker with optional photo and video capture into temp
 * files, and starts it with request code 100. The host must pass that result to
 * setOnActivityResult, which delivers URIs to the stored callback; the pending callback, both
 * capture paths and the request flag are shared by these two calls. Console messages go to the
 * debug log, and page permission requests are decided by the user in a dialog.
 */
package id.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import co.belvivik.GueUtils;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class MyWebChromeClient extends WebChromeClient {

    Activity activity;
    /**
     * Request code for the permission request, reported back to the activity's
     * onRequestPermissionsResult.
     */
    private static final int file_perm = 2;
    /**
     * Pending WebView callback, set when a chooser opens and cleared at the end of a non-cancelled
     * result.
     */
    private ValueCallback<Uri[]> asw_file_path;
    /**
     * "file:" paths of the latest photo and video temp files, used when a camera returns no data
     * of its own.
     */
    String asw_vcam_message, asw_pcam_message;
    /**
     * True from launching the chooser until setOnActivityResult runs; read through
     * isiRequestFileChoser.
     */
    boolean iRequestFileChoser = false;

    public MyWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * When permissions are missing it requests them and returns false, which tells WebView the
     * callback will not be invoked, so the user has to open the input again once they are granted.
     */
    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
        /* start of runtime permission handling */

        if (check_permission()) {

            try {
                asw_file_path = filePathCallback;

                boolean iMulai = false;
                boolean iImageCapture = false;
                //definisikan filter
                acceptLoop:
                for (String acceptType : fileChooserParams.getAcceptTypes()) {
                    String[] splitTypes = acceptType.split(", ?+");
                    for (String mType : splitTypes) {
                        switch (mType) {
                            case "*/*":
                                iMulai = true;
                                break acceptLoop;
                            case "image/capture":
                                iImageCapture = true;
                                break;
                            case "video/*":
                                iMulai = true;
                                break;

                        }
                    }
                }

                /*
                 * kalau acceptype tidak ada, maka apabila tekan tombol, maka akan memunculkan file manager berupa semua file, bukan hanya
                 * image saja, bukan juga hanya video saja
                 * */
                if (fileChooserParams.getAcceptTypes().length == 0) {
                    iMulai = false;
                }

                Intent pictureIntent = null;
                pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (pictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    //Create a file to store the image
                    File photoFile = null;
                    photoFile = GueUtils.createTempImageFile(activity, "webview_image" + new Random().nextInt(999));

                    if (photoFile != null) {
                        Uri photoURI;
                        if (Build.VERSION.SDK_INT < 24) {
                            photoURI = Uri.fromFile(photoFile);
                        } else {
                            photoURI = FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".fileprovider",
                                    photoFile);
                        }

                        // Remembered so setOnActivityResult can return the photo when the camera
                        // result carries no URI of its own.
                        asw_pcam_message = "file:" + photoFile.getAbsolutePath();
                        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    } else {
                        pictureIntent = null;
                    }
                }

                Intent intentReturn = null;
                if (iMulai) {
                    intentReturn = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (intentReturn.resolveActivity(activity.getPackageManager()) != null) {
                        Uri photoURI = null;
                        File videoFile = null;
                        videoFile = GueUtils.createTempImageFile(activity, "webview_videp" + new Random().nextInt(999), ".mp4");

                        if (videoFile != null) {

                            if (Build.VERSION.SDK_INT < 24) {
                                photoURI = Uri.fromFile(videoFile);
                            } else {
                                photoURI = FileProvider.getUriForFile(activity,
                                        activity.getPackageName() + ".fileprovider",
                                        videoFile);
                            }
                            asw_vcam_message = "file:" + videoFile.getAbsolutePath();
                            intentReturn.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        } else {
                            intentReturn = null;
                        }
                    }
                }


                // File types selection
                Intent getContentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getContentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                // With "image/capture" among the accept types no MIME type is set on the picker
                // intent; otherwise any file type is offered.
                if (!iImageCapture){
                    getContentSelectionIntent.setType("*/*");
                }

                // Capture intents, photo first, become extra entries next to the file picker; with
                // neither, the chooser shows only the picker.
                Intent[] intentArray = new Intent[0];
                if (pictureIntent == null) {
                    intentArray = intentReturn != null ? new Intent[]{intentReturn} : new Intent[0];
                } else if (intentReturn != null) {
                    intentArray = new Intent[]{pictureIntent, intentReturn};
                } else {
                    intentArray = new Intent[]{pictureIntent};
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Pilih file");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                // Set before launch; the result arrives in the activity's onActivityResult under
                // request code 100.
                iRequestFileChoser = true;
                activity.startActivityForResult(chooserIntent, 100);
                return true;

            } catch (Exception e) {
                GueUtils.logTryError(activity, e);
                Toasty.error(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return true;

        } else {
            request_permission();
            return false;
        }
    }

    public boolean isiRequestFileChoser() {
        return iRequestFileChoser;
    }

    /**
     * Camera is always requested, and below API 29 write and read storage are added; the system
     * dialog is shown only when check_permission fails.
     */
    public void request_permission() { //handle permission(s)
        ArrayList<String> permission_list = new ArrayList<>();
        permission_list.add(Manifest.permission.CAMERA);

        if (Build.VERSION.SDK_INT < 29) {
            permission_list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permission_list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        String[] permissions = new String[permission_list.size()];
        for (int i = 0; i < permission_list.size(); i++) {
            permissions[i] = permission_list.get(i);
        }

        if (!check_permission()) {
            ActivityCompat.requestPermissions(activity, permissions, file_perm);
        }
    }

    /**
     * Below API 29 both camera and read storage must be granted; from API 29 only camera is
     * checked.
     */
    private boolean check_permission() { //check permission
        if (Build.VERSION.SDK_INT < 29) {
            int result_cam = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int result_wf = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

            return result_cam == PackageManager.PERMISSION_GRANTED &&
                    result_wf == PackageManager.PERMISSION_GRANTED;
        } else {
            int result_cam = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            return result_cam == PackageManager.PERMISSION_GRANTED;
        }
    }

    public ValueCallback<Uri[]> getAsw_file_path() {
        return asw_file_path;
    }

    /**
     * Called with the chooser's result code and data; it clears the pending flag and answers the
     * stored callback.
     */
    public void setOnActivityResult(int resultCode, Intent intent) {
        iRequestFileChoser = false;
        Uri[] results = null;
        /*-- if file request canceled; then do the original input field value (set null) --*/
        if (resultCode == Activity.RESULT_CANCELED) {
            asw_file_path.onReceiveValue(null);
            return;
        }

        /*-- continue if response is positive --*/
        if (resultCode == Activity.RESULT_OK) {
            if (asw_file_path == null) {
                return;
            }

            ClipData clipData=null;
            String stringData=null;
            // If the intent is null these reads throw; the error is logged and both values stay
            // null, which leads to the capture-file branch.
            try{
                clipData = intent.getClipData();
                stringData = intent.getDataString();
            }
            catch (Exception e){
                GueUtils.logTryError(activity, e);
            }

            /*camera camcorder permissions: the one of the two files that the camera wrote*/
            if (null == clipData && null == stringData && (asw_pcam_message != null || asw_vcam_message != null)) {
                // Returns the video path when no photo path exists, or when both exist and the
                // photo file is still empty; otherwise it returns the photo path. E.g. with both
                // set and a photo file of length 0, the video path is used.
                results = new Uri[]{Uri.parse(asw_pcam_message == null || asw_vcam_message != null && new File(Uri.parse(asw_pcam_message).getPath()).length() == 0 ? asw_vcam_message : asw_pcam_message)};
            } else {

                /*-- multiple files selected --*/
                if (clipData != null) {
                    // Each selected item's URI, in clip order.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                } else {

                    Bitmap mBitmap=null;
                    String mUrl=stringData;
                    try {
                        // A camera started without an output file returns a thumbnail bitmap under
                        // the "data" extra, which is stored in MediaStore, and that URL replaces
                        // the data string. Without extras or a bitmap this throws, is logged, and
                        // the data string is kept.
                        mBitmap = (Bitmap) intent.getExtras().get("data");
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                        mUrl = MediaStore.Images.Media.insertImage(activity.getContentResolver(), mBitmap, null, null);
                    } catch (Exception e) {
                        GueUtils.logTryError(activity, e);
                    }
                    // A null URL, from a failed insert or a missing data string, answers the
                    // callback with null.
                    results = mUrl == null ? null : new Uri[]{Uri.parse(mUrl)};
                }
            }

        }

        // Result codes other than OK and CANCELED also land here with null results; the callback
        // is then cleared so a later result cannot reuse it.
        asw_file_path.onReceiveValue(results);
        asw_file_path = null;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message() + " -- From line "
                + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId();
        Log.d("MyApplication", message);
        return true;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // A finishing activity cannot show the dialog, so the request is denied at once.
        if (activity == null || activity.isFinishing()) {
            request.deny();
            return;
        }
        // Each way out of the dialog answers the request exactly once: Izinkan grants all
        // requested resources, while Tolak or dismissing it denies.
        new AlertDialog.Builder(activity)
                .setTitle("Izin akses")
                .setMessage("Halaman " + request.getOrigin() + " meminta akses: "
                        + TextUtils.join(", ", request.getResources()))
                .setPositiveButton("Izinkan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.grant(request.getResources());
                    }
                })
                .setNegativeButton("Tolak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.deny();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.deny();
                    }
                })
                .show();
    }

}
