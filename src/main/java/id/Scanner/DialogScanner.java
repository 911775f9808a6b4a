/*
 * Shows a full-screen dialog that scans QR codes or barcodes from the back camera or from a
 * gallery image, and passes the value to a JsKontakCallback. The host sets the scan type, the
 * optional number and the callback before showing the dialog. onCreateView builds the detectors
 * and CameraSource when camera permission is already held, and onStart starts the preview. Each
 * camera frame goes through a MultiDetector to two detectors: one drives the on-screen tracking
 * graphics, and the other collects readings that startChecking compares before returnToCallback
 * reports the value. A picked image is decoded in onActivityResult and scanned once in
 * onImageReceived.
 */
package id.Scanner;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import co.belvivik.GueUtils;
import co.belvivik.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiDetector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import es.dmoral.toasty.Toasty;

import id.Scanner.plugin.BarcodeTrackerFactory;
import id.Scanner.plugin.CameraSourcePreview;
import id.Scanner.plugin.GraphicOverlay;
import id.webview.JsKontakCallback;

import java.io.IOException;
import java.util.ArrayList;

public class DialogScanner extends DialogFragment {

    private CameraSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;
    /**
     * Feeds the tracking overlay; onImageReceived reuses it for gallery images and builds one
     * itself while it is still null.
     */
    BarcodeDetector barcodeDetector;
    /**
     * Stays null until initialize finds the detectors operational, and is set back to null if
     * starting the preview throws; the release and start paths check it first.
     */
    private CameraSource mCameraSource = null;
    /**
     * One reading per camera frame that holds any code, taken from the second detector;
     * startChecking compares these and clears them when they disagree.
     */
    ArrayList<String> list_barcode = new ArrayList<>();

    JsKontakCallback jsKontakCallback;
    ImageView image_scan;
    TextView title_scan;
    /**
     * When set, the result key becomes "hasil_scan_" followed by this value instead of plain
     * "hasil_scan".
     */
    String nomor;

    /**
     * "qr" limits detection to QR codes and "barcode" to the listed 1D formats; any other value,
     * including this default, allows all formats. initialize, onImageReceived and onStart read it,
     * so it must be set before the dialog is shown.
     */
    String tipe_scan = "all";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater
                .inflate(R.layout.dialog_camera_qr, container, false);

        mPreview = (CameraSourcePreview) rootView.findViewById(R.id.preview);
        mGraphicOverlay = (GraphicOverlay) rootView.findViewById(R.id.faceOverlay);
        ImageView button_close = (ImageView) rootView.findViewById(R.id.button_close);
        image_scan = (ImageView) rootView.findViewById(R.id.image_scan);
        title_scan = (TextView) rootView.findViewById(R.id.title_scan);

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is released only when a camera source was built.
                if (mCameraSource != null) {
                    mPreview.release();
                }
                dismiss();
            }
        });

        // Skips camera setup when the fragment is detached or its activity is closing.
        if (getActivity() != null && !getActivity().isFinishing()) {

            // Request code 402 is handled in onRequestPermissionsResult, which runs the same setup
            // as the else branch and also starts the preview.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        402);
            } else {
                mPreview.setVisibility(View.VISIBLE);
                // Builds the camera source here so that onStart, which runs afterwards, finds
                // mCameraSource ready to start.
                initialize();
            }

        }

        image_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the live preview before opening the picker; onStart starts it again when
                // the dialog comes back.
                if (isVisible()) {
                    mPreview.stop();
                    showPictureDialog();
                }
            }
        });

        return rootView;
    }

    public String getNomor() {
        return nomor;
    }

    public void setNomor(String nomor) {
        this.nomor = nomor;
    }

    public void setTipe_scan(String tipe_scan) {
        this.tipe_scan = tipe_scan;
    }

    /**
     * Builds two detectors for the same formats and joins them in a MultiDetector so each frame
     * reaches both. It then wraps them in a back-facing CameraSource. If the native detector is
     * not operational, no camera source is made and an alert is shown instead.
     */
    private void initialize() {

        if (tipe_scan.equals("qr")) {
            barcodeDetector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build();
        } else if (tipe_scan.equals("barcode")) {
            barcodeDetector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(Barcode.CODE_128 |
                            Barcode.CODE_39 | Barcode.CODE_93 |
                            Barcode.EAN_13 | Barcode.UPC_A | Barcode.UPC_E)
                    .build();
        } else {
            barcodeDetector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(Barcode.ALL_FORMATS)
                    .build();
        }

        // Trackers from this factory draw on the overlay; setMaxGapFrames(8) keeps a tracker alive
        // through up to eight frames in which its code is missed.
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay);
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).setMaxGapFrames(8).build());

        // A second detector whose processor only records values for the stability check, kept
        // apart from the tracker pipeline above.
        BarcodeDetector barcodeDetector2;
        if (tipe_scan.equals("qr")) {
            barcodeDetector2 = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build();
        } else if (tipe_scan.equals("barcode")) {
            barcodeDetector2 = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(Barcode.CODE_128 |
                            Barcode.CODE_39 | Barcode.CODE_93 |
                            Barcode.EAN_13 | Barcode.UPC_A | Barcode.UPC_E)
                    .build();
        } else {
            barcodeDetector2 = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(Barcode.ALL_FORMATS)
                    .build();
        }

        barcodeDetector2.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> barcodes) {
                // Detections arrive on the camera source's processing thread, which is why
                // startChecking and returnToCallback switch to the UI thread before showing toasts
                // or touching views.
                SparseArray<Barcode> qrcodes = barcodes.getDetectedItems();

                if (qrcodes.size() != 0) {
                    // Only the first item of each frame is stored. Four readings are gathered
                    // first; on the fifth frame with a code the list holds 4 (>3), so it is
                    // checked instead of grown. For example, A, A, A, A reports A, while A, A, B,
                    // A clears the list so collection restarts.
                    if (list_barcode.size() > 3) {
                        startChecking();
                    } else {
                        list_barcode.add(qrcodes.valueAt(0).displayValue);
                    }
                }
            }
        });

        MultiDetector multiDetector = new MultiDetector.Builder()
                .add(barcodeDetector)
                .add(barcodeDetector2)
                .build();

        if (!multiDetector.isOperational()) {

            // The alert is posted 500 ms later on a Handler tied to the calling thread, which is
            // the UI thread here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    new AlertDialog.Builder(getActivity())
                            .setTitle("Modul scanner belum terdownload")
                            .setMessage("Aplikasi " + getActivity().getString(R.string.app_name) + " memerlukan Google Play Service versi terbaru " +
                                    "untuk mendownload modul yang diperlukan, pastikan anda menggunakan aplikasi ini diperangkat asli (bukan emulator).\n\n" +
                                    "- Pastikan sistem operasi android anda sudah terupdate\n" +
                                    "- Pastikan anda sudah login ke akun google di android.\n\n" +
                                    "Coba tutup dan buka kembali halaman scanner ini.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dismiss();
                                }
                            })
                            .show();

                }
            }, 500);

        } else {
            // 1920x1080 at 16 fps are only requested; CameraSource uses the closest size and rate
            // the device supports.
            mCameraSource = new CameraSource.Builder(getActivity(), multiDetector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(1920, 1080)
                    .setRequestedFps(16.0f)
                    .setAutoFocusEnabled(true)
                    .build();
        }

    }

    /**
     * Runs on the detection thread and compares every stored reading with the first one; it
     * reports only when all of them match.
     */
    private void startChecking() {

        if (isVisible()) {
            String last_barcode = list_barcode.get(0);
            boolean is_equal = true;
            for (String barcode : list_barcode) {
                if (!barcode.equals(last_barcode)) {
                    is_equal = false;
                }
            }

            if (is_equal) {
                returnToCallback(last_barcode);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.warning(getActivity(), "Stabilkan kamera anda", Toasty.LENGTH_SHORT).show();
                    }
                });
                // Clearing starts a fresh round of four readings, so a single mismatch discards
                // the whole batch.
                list_barcode.clear();
            }

        }

    }

    /**
     * Hops to the UI thread so the Handler created there posts to the main looper. After 800 ms it
     * reports only if the fragment is still attached and visible. That runnable already runs on
     * the UI thread, so the inner runOnUiThread executes at once, and the callback and preview
     * release happen before dismiss.
     */
    private void returnToCallback(final String final_barcode) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && isVisible()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the same key rule as onImageReceived: a set nomor adds
                                    // a suffix to "hasil_scan".
                                    if (getNomor() != null) {
                                        jsKontakCallback.onKontakSelected("hasil_scan_" + nomor, final_barcode);
                                    } else {
                                        jsKontakCallback.onKontakSelected("hasil_scan", final_barcode);
                                    }
                                    if (mCameraSource != null) {
                                        mPreview.release();
                                    }
                                }
                            });

                            dismiss();
                        }
                    }
                }, 800);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Releases again on every dismissal, such as back press or an alert's button, because only
        // some paths release before calling dismiss.
        if (mCameraSource != null && mPreview != null) mPreview.release();
    }

    // photo from gallery
    private void showPictureDialog() {

        // From Android 10 (API 29) the picker opens without a storage permission check. On older
        // versions, read and write storage are requested with code 401 when
        // GueUtils.lacksPermissions reports them missing, and a grant calls this method again. The
        // picker itself uses request code 300.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(gallery, 300);
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

            if (GueUtils.lacksPermissions(getActivity(), permissions)) {
                ActivityCompat.requestPermissions(getActivity(),
                        permissions,
                        401);
            } else {
                Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gallery, 300);
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result is handled whenever data is present and the dialog is visible. A decoding
        // failure is only logged, and the dialog stays open.
        if (getActivity() != null && isVisible() && data != null) {
            Uri contentURI = data.getData();
            try {
                Bitmap bitmap2 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                if (bitmap2 != null) {
                    onImageReceived(bitmap2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme has to be set in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

    }

    public void setJsKontakCallback(JsKontakCallback jsKontakCallback) {
        this.jsKontakCallback = jsKontakCallback;
    }

    /**
     * Scans one bitmap synchronously with detect and reports the first code found. It skips the
     * multi-reading stability check used for camera frames.
     */
    public void onImageReceived(Bitmap bitmap) {
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();

        // Null when camera setup never ran, for example without camera permission; the nested
        // ternary picks the same formats that initialize picks for tipe_scan.
        if (barcodeDetector == null) {
            barcodeDetector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(tipe_scan.equals("qr") ? Barcode.QR_CODE
                            : tipe_scan.equals("barcode") ? (Barcode.CODE_128 |
                            Barcode.CODE_39 | Barcode.CODE_93 |
                            Barcode.EAN_13 | Barcode.UPC_A | Barcode.UPC_E)
                            : Barcode.ALL_FORMATS)
                    .build();
        }

        // An unavailable detector produces an alert whose button dismisses the dialog.
        if (barcodeDetector.isOperational()) {
            SparseArray<Barcode> qrcodes = barcodeDetector.detect(frame);

            if (qrcodes.size() != 0) {
                String final_barcode = qrcodes.valueAt(0).displayValue;

                if (getNomor() != null) {
                    jsKontakCallback.onKontakSelected("hasil_scan_" + nomor, final_barcode);
                } else {
                    jsKontakCallback.onKontakSelected("hasil_scan", final_barcode);
                }
                if (mCameraSource != null) {
                    mPreview.release();
                }

                dismiss();

            } else {
                // The dialog stays open after this warning, so another image can be picked.
                Toasty.warning(getActivity(), "Barcode tidak ditemukan", Toasty.LENGTH_LONG).show();
            }
        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Aplikasi " + getActivity().getString(R.string.app_name) + " memerlukan Google Play Service versi terbaru " +
                            "untuk mendownload modul yang diperlukan, pastikan anda menggunakan aplikasi ini diperangkat asli (bukan emulator). " +
                            "Pastikan sistem operasi android anda sudah terupdate.")
                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is shown as an embedded view rather than as a
        // dialog; in that case none of this setup runs.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Makes the window fill the screen instead of keeping the default dialog size.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            // Runs on every start, so a preview stopped in onPause or before opening the picker
            // resumes here.
            initialiseDetectorsAndSources();

            // For any other type the title keeps its text from the layout.
            if (tipe_scan.equals("barcode")) {
                title_scan.setText("Scan Barcode");
            } else if (tipe_scan.equals("qr")) {
                title_scan.setText("Scan QR Code");
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the start in onStart; the preview is released only on dismissal.
        mPreview.stop();
    }

    private void initialiseDetectorsAndSources() {

        // A non-success result shows an alert whose button dismisses the dialog, but the camera
        // start below still runs.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Aplikasi " + getActivity().getString(R.string.app_name) + " memerlukan Google Play Service " +
                            "untuk mendownload modul yang diperlukan, pastikan anda menggunakan aplikasi ini diperangkat asli (bukan emulator).")
                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismiss();
                        }
                    })
                    .show();
        }

        // Starts the preview only when permission is held and initialize produced a camera source;
        // otherwise nothing happens.
        if (getActivity() != null && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (mCameraSource != null) {
                try {
                    mPreview.start(mCameraSource, mGraphicOverlay);
                } catch (IOException e) {
                    Toasty.error(getActivity(), e.getMessage(), Toasty.LENGTH_LONG).show();
                    // Releasing and nulling the source makes later start and release paths skip
                    // it.
                    mCameraSource.release();
                    mCameraSource = null;
                }
            }

        }
    }

    /**
     * Handles code 402 (camera) and code 401 (storage). A denial shows a warning toast, as does a
     * grant that arrives while the dialog is not visible.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (getActivity() != null) {
            if (isVisible() && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 402) {
                    mPreview.setVisibility(View.VISIBLE);
                    initialize();
                    // initialize has to run first, because this call starts the preview only when
                    // mCameraSource exists.
                    initialiseDetectorsAndSources();
                } else if (requestCode == 401) {
                    showPictureDialog();
                }
            } else {
                Toasty.warning(getActivity(), "Izin aplikasi diperlukan", Toasty.LENGTH_LONG).show();
            }
        }

    }
}
