/*
 * Fetches a store icon and receipt templates over HTTP, picks a template for the current
 * transaction, then either renders the receipt to a JPEG shown in an image viewer or sends it as
 * formatted text to a Bluetooth printer. The preview flow is a chain of callbacks: startPrinting
 * sends request 1, its response sends request 2, that one sends request 3, and the last response
 * runs step1Detect, then step2DownloadImage, and step3BuildImage once the images arrive.
 * startPrinterBluetooth skips the HTTP steps and goes straight to the image download with one
 * supplied template. The steps share state through fields: list_setting and position_selected pick
 * the template, list_of_bitmaps carries the downloaded images, and tipe_print decides which
 * renderer runs after the download. setDataPrinting has to be called first, because every step
 * reads activity and dataPrinting.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.URLUtil;
import android.widget.Toast;

import co.belvivik.AKUN.CHAT.ImageViewerActivity;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DRAWRECEIPT.ReceiptBuilder;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncBluetoothEscPosPrint;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrint;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrinter;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.textparser.PrinterTextParserImg;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A progress dialog whose message is updated at each stage. It is dismissed on failures and after
 * the preview image has been handed to the viewer. It is also the callback target for the
 * HttpRequesterNew requests numbered 1 to 3.
 */
public class DialogPrintStruk extends ProgressDialog implements AsyncTaskCompleteListener {

    /**
     * Candidate templates. After request 2, index 0 holds the "Auto detect" placeholder and the
     * downloaded templates follow in response order, so position_selected counts the placeholder.
     * In the Bluetooth path this list holds only the one supplied template.
     */
    ArrayList<StrukTemplateFinal> list_setting;
    DataPrinting dataPrinting;
    /**
     * Remote icon address, set from request 1 or by setUrl_icon. It is used for "icon" image
     * entries when the transaction has no local image path.
     */
    String url_icon = null;

    Activity activity;

    /**
     * Index into list_setting of the template to render, set by step1Detect.
     */
    int position_selected;

    /**
     * Decoded images in the same order as the template's image and QR entries. A failed decode
     * still leaves null in its slot, so later entries keep their index.
     */
    ArrayList<Bitmap> list_of_bitmaps;
    /**
     * Per-type template choice read from the "config" object of a template response. The keys used
     * are "other", "pln", "pulsa", "voucher" and "pascabayar"; each holds either a small index or
     * a template id (see posisiSelectedAutoDetect).
     */
    JSONObject data_config_auto_detect = null;

    public DialogPrintStruk(Context context) {
        super(context);
    }

    /**
     * Routes responses by request code: 1 is the icon, 2 the first template list, 3 the second
     * template list plus config. Each success starts the next request, so these codes must stay in
     * step with the numbers passed to HttpRequesterNew.
     */
    @Override
    public void onTaskCompleted(String response, int request) {
        if (request == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A response without "url", or one that is not valid JSON, ends the flow with an
                // error toast and dismiss.
                if (jsonObject.has("url")) {
                    url_icon = jsonObject.optString("url");
                    getTemplate();
                } else {
                    Toasty.error(activity, "Gagal mendownload icon", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            } catch (Exception e) {
                Toasty.error(activity, "Gagal mendownload icon", Toast.LENGTH_LONG).show();
                dismiss();
            }
        } else if (request == 2) {
            try {
                // Both fields are reset here, so each run starts from an empty config and a list
                // holding only the placeholder at index 0. olahData then appends templates and may
                // replace the config.
                data_config_auto_detect = new JSONObject();
                list_setting = new ArrayList<>();
                list_setting.add(new StrukTemplateFinal("Auto detect"));
                if (olahData(response)) {
                    getTemplate2();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request == 3) {
            // olahData appends to the same list_setting, so the templates from request 3 follow
            // those from request 2. A false result stops the chain here; olahData has already
            // shown an error if parsing threw.
            if (olahData(response)) {
                if (dataPrinting == null) {
                    Toasty.error(activity, "Gagal mengolah data, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    dismiss();
                    return;
                }
                // More than three entries means the placeholder plus at least three downloaded
                // templates; fewer aborts with an error.
                if (list_setting.size() > 3) {
                    // Each product is tagged from its upper-cased name. For example, "Token PLN
                    // 20rb" becomes "TOKEN PLN 20RB" and is tagged PLN.
                    for (int x = 0; x < dataPrinting.getObjectDataTransaksis().size(); x++) {
                        dataPrinting.getObjectDataTransaksis().get(x).setAutoDetectPrint(getTipeAutoDetect(dataPrinting.getObjectDataTransaksis().get(x).getNama_produk().toUpperCase()));
                    }
                    step1Detect();
                } else {
                    Toasty.error(activity, "Gagal mengolah data struk", Toast.LENGTH_LONG).show();
                    dismiss();
                }

            }
        }
    }

    /**
     * With exactly one product, the template is chosen from that product's tag through the config.
     * With several products, every product is retagged STANDART and index 1 is used, the first
     * downloaded template after the placeholder.
     */
    private void step1Detect() {
        if (dataPrinting.getObjectDataTransaksis().size() == 1) {
            int posisi = 0;
            // STANDART uses the "other" key. A tag with no case leaves posisi at 0.
            switch (dataPrinting.getObjectDataTransaksis().get(0).getAutoDetectPrint()) {
                case STANDART:
                    posisi = posisiSelectedAutoDetect(list_setting, "other");
                    break;
                case PLN:
                    posisi = posisiSelectedAutoDetect(list_setting, "pln");
                    break;
                case PULSA:
                    posisi = posisiSelectedAutoDetect(list_setting, "pulsa");
                    break;
                case VOUCHER:
                    posisi = posisiSelectedAutoDetect(list_setting, "voucher");
                    break;
                case PASCABAYAR:
                    posisi = posisiSelectedAutoDetect(list_setting, "pascabayar");
                    break;
                default:
                    break;
            }
            // Results below 5 are shifted by one to step past the placeholder; larger ones are
            // used as they are. A result of 2 selects list_setting[3], a result of 0 selects
            // list_setting[1], and a result of 7 selects list_setting[7].
            position_selected = posisi < 5 ? posisi + 1 : posisi;
        } else {
            for (int x = 0; x < dataPrinting.getObjectDataTransaksis().size(); x++) {
                dataPrinting.getObjectDataTransaksis().get(x).setAutoDetectPrint(AutoDetectPrint.STANDART);
            }
            position_selected = 1;
        }
        step2DownloadImage();
    }

    /**
     * Cuts str into consecutive pieces of len characters, with a shorter last piece. "abcdefg"
     * with 3 gives ["abc", "def", "g"], and an empty string gives an empty array. Used here to
     * wrap long option texts at 28 characters.
     */
    public static String[] splitAfterNChars(String str, int len) {
        // Edge cases.
        if (str == null || len <= 0)
            return new String[]{""};

        // Arrays length = (str.length / len) + 1 if str.length is not
        // divisible by len
        String[] arr = new String[str.length() / len +
                (str.length() % len > 0 ? 1 : 0)];

        for (int j = 0, i = 0; i < str.length(); i += len) {
            arr[j++] = str.substring(i, Math.min(str.length(), i + len));
        }
        return arr;
    }

    /**
     * Walks the selected template's entries in order and draws each one onto a ReceiptBuilder. It
     * then writes the result as a JPEG into the external cache dir and opens ImageViewerActivity
     * with it. It needs list_of_bitmaps already filled by DownloadFilesTask for the same template.
     * Any exception while drawing ends in an error toast and dismiss.
     */
    private void step3BuildImage() {
        setMessage("Memproses gambar...");
        ReceiptBuilder receipt = new ReceiptBuilder(1080);
        receipt.setMargin(60, 50);
        Bitmap img;
        try {
            receipt.setColor(Color.BLACK);
            int count_image = 0;
            for (TemplateStruk templateStruk : list_setting.get(position_selected).getTemplateStruks()) {
                // The size is reset to 50 for every entry, so a "big" size or a shrunk line from
                // the previous entry does not carry over.
                receipt.setTextSize(50);
                // This test must select the same entries as step2DownloadImage, because
                // count_image walks list_of_bitmaps in download order. A QR entry whose option
                // text is null was never queued and must not consume a slot.
                if (templateStruk.getTipe_struk() == TemplateTipe.GAMBAR || (templateStruk.getTipe_struk() == TemplateTipe.QR_CODE && getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi()) != null)) {
                    img = list_of_bitmaps.get(count_image);
                    receipt.setAlign(Paint.Align.CENTER);
                    receipt.addImage(img);
                    receipt.setAlign(Paint.Align.LEFT);
                    receipt.addBlankSpace(10);
                    receipt.addParagraph();
                    count_image++;
                } else if (templateStruk.getTipe_struk() == TemplateTipe.TEKS_BEBAS) {
                    receipt.setAlign(getAligmentImage(templateStruk.getAlignments()));
                    // Only font_size "big" changes the size, to 80; any other value keeps 50.
                    if (templateStruk.getFont_size().equals("big")) {
                        receipt.setTextSize(80);
                    }
                    receipt.addText(templateStruk.getText());
                    receipt.setAlign(Paint.Align.LEFT);
                    receipt.addParagraph();
                } else if (templateStruk.getTipe_struk() == TemplateTipe.BARIS_BARU) {
                    receipt.addParagraph();
                } else if (templateStruk.getTipe_struk() == TemplateTipe.TRANSAKSI) {
                    receipt.addBlankSpace(5);
                    receipt.addLine();
                    receipt.addParagraph();
                    for (ObjectDataTransaksi objectTrans : dataPrinting.getObjectDataTransaksis()) {
                        String nama_produk;
                        // Names over 35 characters are cut to 35 and get "..." appended, so a
                        // 40-character name prints as 38 characters.
                        if (objectTrans.getNama_produk().length() > 35) {
                            nama_produk = objectTrans.getNama_produk().substring(0, 35);
                            nama_produk = nama_produk + "...";
                        } else {
                            nama_produk = objectTrans.getNama_produk();
                        }
                        receipt.setAlign(Paint.Align.LEFT);
                        receipt.addText(objectTrans.getJumlah_produk() + " x " + nama_produk, true);
                        // Empty and "-" both count as no note. The note line appears only for a
                        // single-product order when the template's tidakPunyaCatatan() returns
                        // true. Notes of 32 characters or more are drawn at size 35, and the size
                        // goes back to 50 afterwards.
                        if (!objectTrans.getNote().equals("") && !objectTrans.getNote().equals("-")) {
                            if (dataPrinting.getObjectDataTransaksis().size() == 1 && list_setting.get(position_selected).tidakPunyaCatatan()) {

                                if (objectTrans.getNote().length() < 32) {
                                    receipt.addText("  + Note : " + objectTrans.getNote(), true);
                                } else {
                                    receipt.setTextSize(35);
                                    receipt.addText("  + Note : " + objectTrans.getNote(), true);
                                    receipt.setTextSize(50);
                                }
                            }
                        }
                        // Variants under 32 characters print on one line. Longer ones containing
                        // line breaks get a label line, then one indented line per part at size
                        // 38. A long variant without line breaks stays on one line. The size
                        // returns to 50 either way.
                        if (!objectTrans.getVarian().equals("") && !objectTrans.getVarian().equals("-")) {
                            if (objectTrans.getVarian().length() < 32) {
                                receipt.addText("  + Varian : " + objectTrans.getVarian(), true);
                            } else {
                                try {
                                    String[] all_text = objectTrans.getVarian().split("\n");
                                    if (all_text.length > 1) {
                                        receipt.addText("  + Varian : ", true);
                                        receipt.setTextSize(38);
                                        for (String s : all_text) {
                                            receipt.addText("       " + s, true);
                                        }
                                    } else {
                                        receipt.addText("  + Varian : " + objectTrans.getVarian(), true);
                                    }

                                } catch (PatternSyntaxException e) {

                                }
                                receipt.setTextSize(50);
                            }
                        }
                        // The serial line is shown for multi-product orders, or for a single
                        // product tagged STANDART. A single product with any other tag gets no
                        // serial line here.
                        if (dataPrinting.getObjectDataTransaksis().size() > 1 || objectTrans.getAutoDetectPrint() == AutoDetectPrint.STANDART) {
                            if (!objectTrans.getResi().equals("") && !objectTrans.getResi().equals("-")) {
                                receipt.addText("  + SN : " + objectTrans.getResi(), true);
                            }
                        }
                        // Each price goes on its own right-aligned line, formatted by
                        // GueUtils.getAngkaHarga, with spacing before and after.
                        receipt.addBlankSpace(40);
                        receipt.setAlign(Paint.Align.RIGHT);
                        receipt.addText(GueUtils.getAngkaHarga(String.valueOf(objectTrans.getHarga_produk())), true);
                        receipt.setAlign(Paint.Align.LEFT);
                        receipt.addBlankSpace(80);
                    }
                    receipt.addLine();
                    receipt.addParagraph();
                    receipt.addBlankSpace(10);
                    receipt.setAlign(Paint.Align.CENTER);
                    // Each total row is a centered label followed by a right-aligned amount.
                    receipt.addText("    Sub total : ", false);
                    receipt.setAlign(Paint.Align.RIGHT);
                    receipt.addText(dataPrinting.getTotal_produk());
                    receipt.setAlign(Paint.Align.LEFT);
                    // Fee rows are skipped when the amount string is "Rp0". The unique-code and
                    // admin rows are also skipped when empty, and the voucher row is skipped on ""
                    // or "-Rp0".
                    if (!dataPrinting.getTotal_ongkir().equals("Rp0")) {
                        receipt.addParagraph();
                        receipt.setAlign(Paint.Align.CENTER);
                        receipt.addText("    Total Ongkir : ", false);
                        receipt.setAlign(Paint.Align.RIGHT);
                        receipt.addText(dataPrinting.getTotal_ongkir());
                        receipt.setAlign(Paint.Align.LEFT);
                    }
                    if (!dataPrinting.getKode_unik().equals("") && !dataPrinting.getKode_unik().equals("Rp0")) {
                        receipt.addParagraph();
                        receipt.setAlign(Paint.Align.CENTER);
                        receipt.addText("    Kode Unik : ", false);
                        receipt.setAlign(Paint.Align.RIGHT);
                        receipt.addText(dataPrinting.getKode_unik());
                        receipt.setAlign(Paint.Align.LEFT);
                    }
                    if (!dataPrinting.getAdmin().equals("") && !dataPrinting.getAdmin().equals("Rp0")) {
                        receipt.addParagraph();
                        receipt.setAlign(Paint.Align.CENTER);
                        receipt.addText("    Admin : ", false);
                        receipt.setAlign(Paint.Align.RIGHT);
                        receipt.addText(dataPrinting.getAdmin());
                        receipt.setAlign(Paint.Align.LEFT);
                    }
                    // Membership text is split on line breaks, and each part is printed
                    // right-aligned on its own line.
                    if (!dataPrinting.getText_membership().equals("")) {
                        receipt.addParagraph();
                        receipt.setAlign(Paint.Align.LEFT);
                        receipt.addText("Membership : ", false);
                        receipt.setAlign(Paint.Align.RIGHT);
                        try {
                            String[] all_text = dataPrinting.getText_membership().split("\n");
                            for (String ta : all_text) {
                                receipt.addText(ta);
                                receipt.setAlign(Paint.Align.RIGHT);
                                receipt.addParagraph();
                            }
                        } catch (PatternSyntaxException p) {

                        }
                    }
                    if (!dataPrinting.getVoucher().equals("") && !dataPrinting.getVoucher().equals("-Rp0")) {
                        receipt.addParagraph();
                        receipt.setAlign(Paint.Align.CENTER);
                        receipt.addText("    Voucher : ", false);
                        receipt.setAlign(Paint.Align.RIGHT);
                        receipt.addText(dataPrinting.getVoucher());
                        receipt.setAlign(Paint.Align.LEFT);
                    }
                    receipt.addParagraph();
                    receipt.addBlankSpace(5);
                    receipt.addLine();
                    receipt.addParagraph();
                    receipt.setAlign(Paint.Align.CENTER);
                    receipt.addText("Total : ", false);
                    receipt.setAlign(Paint.Align.RIGHT);
                    receipt.addText(dataPrinting.getTotal_bayar());
                    receipt.addParagraph();
                    receipt.addBlankSpace(5);
                    receipt.addLine();
                    receipt.setAlign(Paint.Align.LEFT);
                    receipt.addParagraph();
                } else if (templateStruk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS) {
                    if (getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi()) != null) {
                        receipt.setAlign(Paint.Align.LEFT);
                        String text_opsi = getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi());
                        // Option 3 (serial numbers) longer than 23 characters that is not a web
                        // address gets wrapped. Above 32 characters it first tries to split at the
                        // first "/" or "=". If that yields two parts and the first is 11 to 28
                        // characters long, the title is followed by the two parts on separate
                        // right-aligned lines; otherwise the text is cut into 28-character pieces.
                        // Between 24 and 32 characters, the title takes its own line and the text
                        // follows.
                        if (templateStruk.getPilihan_opsi() == 3 && (text_opsi.length() > 23 && !URLUtil.isNetworkUrl(text_opsi))) {
                            //misal resi nya lebih dari 32 (nama struk juga sih) nanti case nya
                            if (text_opsi.length() > 32) {
                                String[] rs = getTeksSplit(text_opsi);
                                if (rs != null && (rs.length == 2 && (rs[0].length() < 29 && rs[0].length() > 10))) {
                                    receipt.addText(templateStruk.getJudul(), false);
                                    receipt.setAlign(Paint.Align.RIGHT);
                                    receipt.addText(rs[0], true);
                                    receipt.addText(rs[1]);
                                } else {
                                    receipt.addText(templateStruk.getJudul(), false);
                                    String[] ts = splitAfterNChars(text_opsi, 28);
                                    receipt.setAlign(Paint.Align.RIGHT);
                                    for (String tss : ts) {
                                        receipt.addText(tss, true);
                                    }
                                }
                            } else {
                                receipt.addText(templateStruk.getJudul(), true);
                                receipt.addText(text_opsi);
                            }
                        } else {
                            // Shorter texts, other options and web addresses print as the title
                            // plus right-aligned text on the same row.
                            receipt.addText(templateStruk.getJudul(), false);
                            receipt.setAlign(Paint.Align.RIGHT);
                            receipt.addText(text_opsi);
                        }
                        receipt.setAlign(Paint.Align.LEFT);
                        receipt.addParagraph();
                    } else if (templateStruk.getPilihan_opsi() == 7) {
                        receipt.addParagraph();
                        receipt.setAlign(Paint.Align.CENTER);
                        receipt.addText(dataPrinting.getNama_toko(), true);
                        receipt.setAlign(Paint.Align.LEFT);
                    } else if (templateStruk.getPilihan_opsi() == 6 && (dataPrinting.getObjectDataTransaksis().size() == 1 && dataPrinting.getObjectDataTransaksis().get(0).getList_inquery() != null)) {
                        int batas = 0;
                        JSONObject jsonObject_all = new JSONObject(dataPrinting.getObjectDataTransaksis().get(0).getList_inquery());
                        Iterator<String> iterator = jsonObject_all.keys();
                        while (iterator.hasNext()) {
                            String key_name = iterator.next();
                            if ((jsonObject_all.get(key_name) instanceof String) || jsonObject_all.get(key_name) instanceof Integer) {
                                if (batas < 7) {
                                    receipt.setAlign(Paint.Align.LEFT);
                                    receipt.addText((key_name.substring(0, 1).toUpperCase() + key_name.substring(1)).replace("Name", "Nama").replace("_", " "), false);
                                    receipt.setAlign(Paint.Align.RIGHT);
                                    receipt.addText(jsonObject_all.optString(key_name), true);
                                    batas++;
                                    receipt.addParagraph();
                                }
                            } else if (jsonObject_all.get(key_name) instanceof JSONArray) {
                                if (batas < 7) {
                                    receipt.setAlign(Paint.Align.LEFT);
                                    receipt.addText((key_name.substring(0, 1).toUpperCase() + key_name.substring(1)), false);
                                    receipt.setAlign(Paint.Align.RIGHT);
                                    receipt.addText(jsonObject_all.optString(key_name).replace("[", "").replace("]", "").replace("\"", ""), true);
                                    batas++;
                                    receipt.addParagraph();
                                }
                            }
                        }
                    }
                } else if (templateStruk.getTipe_struk() == TemplateTipe.GARIS_DATAR) {
                    // A horizontal divider with a small gap above and below.
                    receipt.addBlankSpace(5);
                    receipt.addLine();
                    receipt.addBlankSpace(5);
                }
            }

            // The image is saved under a random numeric file name in the app's external cache dir,
            // which is created first if missing.
            File externalStorageDirectory = this.activity.getExternalCacheDir();
            if (!externalStorageDirectory.exists()) {
                externalStorageDirectory.mkdir();
            }
            File photo = new File(externalStorageDirectory, GueUtils.randomNumber() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(photo);
                // Compressed as JPEG at quality 100.
                receipt.build().compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                Intent intent = new Intent(activity, ImageViewerActivity.class);
                // The list is cleared before the viewer opens; the next run gets a fresh list in
                // step2DownloadImage.
                list_of_bitmaps.clear();
                // The viewer receives the file path, an "INV#" title with the payment number, the
                // chosen template, the print data and the icon address.
                intent.putExtra("url", photo.getPath());
                intent.putExtra("title", "INV#" + dataPrinting.getNomor_pembayaran());
                intent.putExtra("isstruk", true);
                intent.putExtra("template_data", list_setting.get(position_selected));
                intent.putExtra("data_printing", dataPrinting);
                intent.putExtra("url_icon", url_icon);
                activity.startActivity(intent);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The dialog is dismissed even when writing the file failed; IO errors are only
            // logged.
            dismiss();

        } catch (Exception e) {
            e.printStackTrace();
            Toasty.error(activity, "Gagal memproses gambar struk", Toast.LENGTH_LONG).show();
            dismiss();
        }
    }

    /**
     * Splits at the first "/" or, if there is none, at the first "=", into at most two parts:
     * "AB/CD/EF" gives ["AB", "CD/EF"]. Returns null when neither character is present.
     */
    private String[] getTeksSplit(String text) {
        if (text.contains("/")) {
            return text.split("/", 2);
        } else if (text.contains("=")) {
            return text.split("=", 2);
        } else {
            return null;
        }
    }

    /**
     * Maps "left" and "right" to the matching Paint alignments. Any other value, including
     * different casing, gives CENTER.
     */
    private Paint.Align getAligmentImage(String alignment) {
        if (alignment.equals("left")) {
            return Paint.Align.LEFT;
        } else if (alignment.equals("right")) {
            return Paint.Align.RIGHT;
        } else {
            return Paint.Align.CENTER;
        }
    }

    /**
     * Collects one image source per GAMBAR entry, and one per QR_CODE entry with non-null option
     * text, in template order, and hands the list to DownloadFilesTask. "icon" entries use the
     * transaction's local image path when set, otherwise url_icon; other GAMBAR entries use their
     * judul as path or address. QR codes are requested from an external image service with the
     * option text URL-encoded: 150x150 for Bluetooth, 210x210 for the preview.
     */
    private void step2DownloadImage() {
        // A new list object on each call; DownloadFilesTask fills it and both renderers read it by
        // index.
        list_of_bitmaps = new ArrayList<>();
        list_of_bitmaps.clear();
        ArrayList<String> image_host = new ArrayList<>();
        for (TemplateStruk templateStruk : list_setting.get(position_selected).getTemplateStruks()) {
            if (activity != null && templateStruk.getTipe_struk() == TemplateTipe.GAMBAR) {
                String path_image;
                if (templateStruk.getText().equals("icon")) {
                    path_image = dataPrinting.getUrl_gambar_local() != null ? dataPrinting.getUrl_gambar_local() : url_icon;
                } else {
                    path_image = templateStruk.getJudul();
                }
                image_host.add(path_image);
            } else if (activity != null && templateStruk.getTipe_struk() == TemplateTipe.QR_CODE && getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi()) != null) {
                if (tipe_print == 1) {
                    image_host.add("https://api.qrserver.com/v1/create-qr-code/?size=150x150&data=" + Uri.encode(getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi())));
                } else {
                    image_host.add("https://api.qrserver.com/v1/create-qr-code/?size=210x210&data=" + Uri.encode(getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi())));
                }

            }
        }
        new DownloadFilesTask().execute(image_host);
    }

    /**
     * Must be called before startPrinting or startPrinterBluetooth. The activity is used for
     * requests, toasts and starting the viewer.
     */
    public void setDataPrinting(Activity context, DataPrinting data) {
        this.activity = context;
        this.dataPrinting = data;
    }


    public void setUrl_icon(String url) {
        this.url_icon = url;
    }

    /**
     * Entry point of the preview flow. It asks the endpoint from R.string.endpoint for the icon as
     * request 1, and onTaskCompleted continues from there.
     */
    public void startPrinting() {
        setMessage("Mendownload icon...");
        HashMap<String, String> param = new HashMap<>();
        param.put("url", activity.getString(R.string.endpoint) + "riwayat_transaksi/get_icon.php");

        new HttpRequesterNew(activity, param, 1, this);
    }

    /**
     * Request 2 fetches the shared template list from a fixed remote address. Its response handler
     * resets list_setting before parsing.
     */
    public void getTemplate() {
        setMessage("Mendownload template struk...");
        HashMap<String, String> param = new HashMap<>();
        param.put("url", "https://storage3.bukaolshop.com/template_struk.html");

        new HttpRequesterNew(activity, param, 2, this);
    }

    /**
     * Request 3 fetches templates from the endpoint in R.string.endpoint. Its entries are appended
     * after those of request 2.
     */
    private void getTemplate2() {
        HashMap<String, String> param = new HashMap<>();
        param.put("url", activity.getString(R.string.endpoint) + "riwayat_transaksi/get_template_struk.php");

        new HttpRequesterNew(activity, param, 3, this);
    }

    /**
     * Reads an optional "config.data_template" JSON string into data_config_auto_detect. Then,
     * when "status" is "ok", it appends one StrukTemplateFinal per "data" element. It returns
     * false when status is "ok" but "data" is absent, or when parsing throws (after an error toast
     * and dismiss). A status other than "ok" returns true with nothing appended.
     */
    private boolean olahData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("config") && json.optJSONObject("config") != null) {
                // A config object replaces the current config. If its "data_template" is not a
                // JSON object string, the whole parse falls into the catch.
                data_config_auto_detect = new JSONObject(json.optJSONObject("config").optString("data_template"));
            }
            if (json.optString("status").equals("ok")) {
                if (json.has("data")) {
                    JSONArray jsonArray = json.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        list_setting.add(new StrukTemplateFinal(jsonObject.optString("nama_template"),
                                parseObject(jsonObject.optString("data_template")),
                                jsonObject.optString("id_template", null)));
                    }
                } else {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Toasty.error(activity, "Gagal mengolah data template struk", Toast.LENGTH_LONG).show();
            dismiss();
        }
        return false;
    }

    /**
     * Turns a JSON array string of entries into TemplateStruk objects. "text", "judul", "opsi" and
     * the style fields are set only when present, and bold and underline default to false. Returns
     * null on any parse error.
     */
    private ArrayList<TemplateStruk> parseObject(String s) {
        try {
            ArrayList<TemplateStruk> array_template = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TemplateStruk templateStruk = new TemplateStruk(getTemplateTipebyString(jsonObject.optString("tipe")));
                if (jsonObject.has("text")) {
                    templateStruk.setText(jsonObject.optString("text"));
                }
                if (jsonObject.has("judul")) {
                    templateStruk.setJudul(jsonObject.optString("judul"));
                }
                if (jsonObject.has("opsi")) {
                    templateStruk.setPilihan_opsi(jsonObject.optInt("opsi"));
                }
                if (jsonObject.has("style")) {
                    // A "style" value that is not a JSON object is ignored.
                    if (jsonObject.get("style") instanceof JSONObject) {
                        JSONObject jsonstyle = jsonObject.getJSONObject("style");
                        templateStruk.setBold(jsonstyle.optBoolean("bold", false));
                        templateStruk.setUnderline(jsonstyle.optBoolean("underline", false));
                        if (jsonstyle.has("alignment")) {
                            templateStruk.setAlignments(jsonstyle.optString("alignment"));
                        }
                        if (jsonstyle.has("font_size")) {
                            templateStruk.setFont_size(jsonstyle.optString("font_size"));
                        }
                    }
                }
                array_template.add(templateStruk);
            }
            return array_template;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unknown or missing type names fall back to TEKS_BEBAS, so an unrecognised entry is drawn as
     * free text.
     */
    private TemplateTipe getTemplateTipebyString(String tipe) {
        switch (tipe) {
            case "TRANSAKSI":
                return TemplateTipe.TRANSAKSI;
            case "GARIS_DATAR":
                return TemplateTipe.GARIS_DATAR;
            case "GAMBAR":
                return TemplateTipe.GAMBAR;
            case "BARIS_BARU":
                return TemplateTipe.BARIS_BARU;
            case "TEKS_BEBAS":
                return TemplateTipe.TEKS_BEBAS;
            case "JUDUL_DAN_TEKS":
                return TemplateTipe.JUDUL_DAN_TEKS;
            case "QR_CODE":
                return TemplateTipe.QR_CODE;
        }
        return TemplateTipe.TEKS_BEBAS;
    }

    /**
     * Resolves an entry's option number to the text it prints. Option 0 is a link built from the
     * payment number, 1 is "#" plus the payment number, 2 the notes, 3 the serial numbers, 4 the
     * transaction date, and 5 the entry's own text. Other options, and 5 with null text, give
     * null, which callers treat as nothing to print.
     */
    private String getOpsiText(String text, Integer pilihan_opsi) {
        switch (pilihan_opsi) {
            case 0:
                return "https://apy.pw/b/" + dataPrinting.getNomor_pembayaran();
            case 1:
                return "#" + dataPrinting.getNomor_pembayaran();
            case 2:
                if (dataPrinting.getObjectDataTransaksis().size() > 1) {
                    // With several products, each note is numbered and ends with ". ", so notes
                    // "a" and "b" give "(1)a. (2)b. ". A single product returns its note
                    // unchanged, and an empty product list throws on get(0).
                    int counter_note = 1;
                    String all_note = "";
                    for (ObjectDataTransaksi odt : dataPrinting.getObjectDataTransaksis()) {
                        all_note += "(" + counter_note + ")" + odt.getNote() + ". ";
                        counter_note++;
                    }
                    return all_note;
                } else {
                    return dataPrinting.getObjectDataTransaksis().get(0).getNote();
                }
            case 3:
                if (dataPrinting.getObjectDataTransaksis().size() > 1) {
                    int counter_resi = 1;
                    String all_resi = "";
                    for (ObjectDataTransaksi odt : dataPrinting.getObjectDataTransaksis()) {
                        all_resi += "(" + counter_resi + ")" + odt.getResi() + ". ";
                        counter_resi++;
                    }
                    return all_resi;
                } else {
                    return dataPrinting.getObjectDataTransaksis().get(0).getResi();
                }
            case 4:
                return dataPrinting.getTanggal_transaksi();
            case 5:
                if (text != null) {
                    return text;
                }
        }
        return null;
    }


    private class DownloadFilesTask extends AsyncTask<ArrayList<String>, String, Boolean> {
        protected Boolean doInBackground(ArrayList<String>... args) {
            Bitmap b;
            for (int x = 0; x < args[0].size(); x++) {
                b = null;
                if (!args[0].get(x).startsWith("https://")) {
                    b = BitmapFactory.decodeFile(new File(args[0].get(x)).getAbsolutePath());
                } else {
                    HttpURLConnection urlConnection = null;
                    InputStream in = null;
                    try {
                        URL url = new URL(args[0].get(x));
                        urlConnection = (HttpURLConnection) url.openConnection();

                        in = urlConnection.getInputStream();
                        b = BitmapFactory.decodeStream(in);
                    } catch (Throwable e) {
                        if (!isCancelled()) {
                            cancel(true);
                        }
                    } finally {
                        try {
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                            if (in != null) {
                                in.close();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                // The bitmap is added even when null, so positions stay aligned with the template
                // entries.
                list_of_bitmaps.add(b);
            }
            // True when one entry was added per source.
            return list_of_bitmaps.size() == args[0].size() ? true : false;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            setMessage("Mendownload gambar...");
        }

        protected void onCancelled(Boolean value) {
            super.onCancelled(value);
            Toasty.error(activity, "Gagal mendownload gambar", Toast.LENGTH_LONG).show();
            dismiss();
        }

        protected void onPostExecute(Boolean value) {
            super.onPostExecute(value);
            if (value) {
                try {
                    // tipe_print picks the renderer: 0 draws the preview image, 1 formats text for
                    // the Bluetooth printer. An exception in either one only dismisses the dialog.
                    if (tipe_print == 0) {
                        step3BuildImage();
                    } else {
                        getAsyncEscPosPrinter();
                    }
                } catch (Exception e) {
                    dismiss();
                }
            }
        }
    }

    /**
     * Bluetooth entry point. It switches to the text renderer and replaces list_setting with the
     * one given template, skipping the HTTP requests, so dataPrinting must already be set through
     * setDataPrinting.
     */
    public void startPrinterBluetooth(StrukTemplateFinal strukTemplate) {
        tipe_print = 1;
        list_setting = new ArrayList<>();
        list_setting.add(strukTemplate);
        step2DownloadImage();
    }

    /**
     * Set to 1 only by startPrinterBluetooth and never reset, so the dialog stays in Bluetooth
     * mode once switched.
     */
    private int tipe_print = 0;

    /**
     * Builds one markup string for the printer from list_setting[0]. "[L]", "[C]" and "[R]"
     * prefixes mark alignment; "<b>", "<u>" and "<font size>" mark style; images are embedded as
     * hexadecimal inside "<img>" tags. Images are taken from list_of_bitmaps using the same entry
     * test as step2DownloadImage. Any exception while building shows an error and nothing is
     * printed.
     */
    public void getAsyncEscPosPrinter() {
        // The printer object is used both to convert bitmaps for the <img> tags and, once the text
        // is attached, as the job passed to the print task.
        AsyncEscPosPrinter bluetoothPrinter = new AsyncEscPosPrinter(null, 203, 48f, 32);
        StringBuilder printFormattedText = new StringBuilder();
        try {
            int count_image = 0;
            for (TemplateStruk templateStruk : list_setting.get(0).getTemplateStruks()) {
                if (templateStruk.getTipe_struk() == TemplateTipe.GAMBAR || (templateStruk.getTipe_struk() == TemplateTipe.QR_CODE && getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi()) != null)) {
                    printFormattedText.append("[C]<img>");
                    printFormattedText.append(PrinterTextParserImg.bitmapToHexadecimalString(bluetoothPrinter, list_of_bitmaps.get(count_image)));
                    printFormattedText.append("</img>\n");
                    count_image++;
                } else if (templateStruk.getTipe_struk() == TemplateTipe.TEKS_BEBAS) {
                    printFormattedText.append(getAlignment(templateStruk.getAlignments()));
                    printFormattedText.append(getStyle(templateStruk, false));
                    printFormattedText.append(templateStruk.getText());
                    printFormattedText.append(getStyle(templateStruk, true));

                } else if (templateStruk.getTipe_struk() == TemplateTipe.BARIS_BARU) {
                    printFormattedText.append("[L]\n");
                } else if (templateStruk.getTipe_struk() == TemplateTipe.TRANSAKSI) {
                    printFormattedText.append(getTransaksiStringBuilder());
                } else if (templateStruk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && templateStruk.getPilihan_opsi() == 7) {
                    printFormattedText.append("[C]" + dataPrinting.getNama_toko() + "\n\n");
                } else if (templateStruk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi()) != null) {
                    printFormattedText.append(getJudulTeksBuilder(templateStruk));
                } else if (templateStruk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && templateStruk.getPilihan_opsi() == 6 && dataPrinting.getObjectDataTransaksis().size() == 1 && dataPrinting.getObjectDataTransaksis().get(0).getList_inquery() != null) {
                    // The same inquiry listing as the preview, one "[L]key: value" line per entry.
                    // Here String and Integer values stop once 5 entries have printed, while array
                    // values continue up to 7, and array keys print exactly as stored.
                    int batas = 0;
                    JSONObject jsonObject_all = new JSONObject(dataPrinting.getObjectDataTransaksis().get(0).getList_inquery());
                    Iterator<String> iterator = jsonObject_all.keys();
                    while (iterator.hasNext()) {
                        String key_name = iterator.next();
                        if ((jsonObject_all.get(key_name) instanceof String) || jsonObject_all.get(key_name) instanceof Integer) {
                            if (batas < 5) {
                                printFormattedText.append(getPascabayarText((key_name.substring(0, 1).toUpperCase() + key_name.substring(1)).replace("Name", "Nama").replace("_", " "), jsonObject_all.optString(key_name)));
                                batas++;
                            }
                        } else if (jsonObject_all.get(key_name) instanceof JSONArray) {
                            if (batas < 7) {
                                printFormattedText.append(getPascabayarText(key_name, jsonObject_all.optString(key_name).replace("[", "").replace("]", "").replace("\"", "")));
                                batas++;
                            }
                        }
                    }
                } else if (templateStruk.getTipe_struk() == TemplateTipe.GARIS_DATAR) {
                    // GARIS_DATAR becomes a centered dashed line.
                    printFormattedText.append("[C]-------------------------------\n");
                }
            }
        } catch (Exception e) {
            Toasty.error(activity, "Gagal mengolah data struk", Toast.LENGTH_LONG).show();
            dismiss();
            return;
        }
        AsyncBluetoothEscPosPrint printTask = new AsyncBluetoothEscPosPrint(activity,
                new AsyncEscPosPrint.OnPrintFinished() {
                    @Override
                    public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                    }

                    @Override
                    public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                    }
                }
        );
        // The formatted text is attached to the printer, and the print task runs it
        // asynchronously.
        printTask.execute(bluetoothPrinter.addTextToPrint(printFormattedText.toString()));

    }

    /**
     * One left-aligned "key: value" line.
     */
    private String getPascabayarText(String s, String optString) {
        return "[L]" + s + ": " + optString + "\n";
    }

    /**
     * The title, then the option text wrapped in the entry's style tags. A bold entry of size
     * "big" with title "Resi" and text "ABC" gives "[L]Resi: <font
     * size='big'><b>ABC</font>\n</b>\n".
     */
    private String getJudulTeksBuilder(TemplateStruk templateStruk) {
        return "[L]" + templateStruk.getJudul() + ": " + getStyle(templateStruk, false) + getOpsiText(templateStruk.getText(), templateStruk.getPilihan_opsi()) + getStyle(templateStruk, true);
    }

    /**
     * Looks up the key passed as pulsa in the config. A numeric value below 5, or a missing or
     * non-numeric value (read as 0), is returned directly as an index. A larger value is compared
     * as a string with each template's id, and the matching index is returned, else 0. With
     * {"pln":"8812"} and the template with id "8812" at index 6, the result is 6.
     */
    private int posisiSelectedAutoDetect(ArrayList<StrukTemplateFinal> templateFinals, String pulsa) {
        if (data_config_auto_detect != null) {
            if (data_config_auto_detect.optInt(pulsa, 0) < 5) {
                return data_config_auto_detect.optInt(pulsa, 0);
            } else {
                for (int x = 0; x < templateFinals.size(); x++) {
                    if (data_config_auto_detect.optString(pulsa, "0").equals(templateFinals.get(x).getIdTemplate())) {
                        return x;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Classifies an upper-cased product name by substring, checking the groups in order and
     * returning the first hit. The order is electricity (postpaid if it also mentions PASCABAYAR
     * or TAGIHAN), then mobile credit and data, then vouchers and games, then other postpaid
     * bills, else STANDART. Order matters: "PLN PASCABAYAR" is PASCABAYAR, "TOKEN PLN" is PLN, and
     * "VOUCHER PULSA" is PULSA. Because matching is by substring, a key also matches inside longer
     * words.
     */
    private AutoDetectPrint getTipeAutoDetect(String nama_produk) {
        if (nama_produk.contains("PLN") || nama_produk.contains("LISTRIK")) {
            if (nama_produk.contains("PASCABAYAR") || nama_produk.contains("TAGIHAN")) {
                return AutoDetectPrint.PASCABAYAR;
            } else {
                return AutoDetectPrint.PLN;
            }
        } else if (nama_produk.contains("PULSA") || nama_produk.contains("TELKOMSEL")
                || nama_produk.contains("XL") || nama_produk.contains("THREE")
                || nama_produk.contains("INDOSAT") || nama_produk.contains("PAKET DATA")
                || nama_produk.contains("TSEL") || nama_produk.contains("TRI")
                || nama_produk.contains("SMARTFREN") || nama_produk.contains("AXIS")
                || nama_produk.contains("ISAT") || nama_produk.contains("BYU")
                || nama_produk.contains("INTERNET")) {
            return AutoDetectPrint.PULSA;
        } else if (nama_produk.contains("VOUCHER") || nama_produk.contains("GAME") ||
                nama_produk.contains("FREE FIRE") || nama_produk.contains("MOBILE LEGEND") ||
                nama_produk.contains("STEAM") || nama_produk.contains("MONEY") ||
                nama_produk.contains("TOPUP") || nama_produk.contains("HIGGS") ||
                nama_produk.contains("ARENA") || nama_produk.contains("UNIPIN") ||
                nama_produk.contains("PUBG")) {
            return AutoDetectPrint.VOUCHER;
        } else if (nama_produk.contains("PASCABAYAR") || nama_produk.contains("POSTPAID") ||
                nama_produk.contains("INDIHOME") || nama_produk.contains("MYREPUBLIC") ||
                nama_produk.contains("BPJS") || nama_produk.contains("INDOVISION") ||
                nama_produk.contains("FIRSTMEDIA") || nama_produk.contains("PDAM") ||
                nama_produk.contains("TAGIHAN") || nama_produk.contains("PPB") || nama_produk.contains("TELKOMVISION")) {
            return AutoDetectPrint.PASCABAYAR;
        } else {
            return AutoDetectPrint.STANDART;
        }
    }

    /**
     * Text version of the transaction block. It starts with a dashed line, then for each product
     * "[L]2x <b>name</b>" with optional note, variant and serial lines under the same conditions
     * as the preview, then a right-aligned price. The fee rows, the bold total and the closing
     * lines follow. Names and variants are not shortened or split here. The note rule reads
     * list_setting.get(position_selected).
     */
    private String getTransaksiStringBuilder() {
        StringBuilder trans_builder = new StringBuilder();
        trans_builder.append("[C]-------------------------------\n");
        for (int x = 0; x < dataPrinting.getObjectDataTransaksis().size(); x++) {
            ObjectDataTransaksi objectTrans = dataPrinting.getObjectDataTransaksis().get(x);
            trans_builder.append("[L]" + objectTrans.getJumlah_produk());
            trans_builder.append("x");
            trans_builder.append(" <b>" + objectTrans.getNama_produk() + "</b>");
            if (!objectTrans.getNote().equals("") && !objectTrans.getNote().equals("-")) {
                if (dataPrinting.getObjectDataTransaksis().size() == 1 && list_setting.get(position_selected).tidakPunyaCatatan()) {
                    trans_builder.append("\n");
                    trans_builder.append("[L]  + Note : " + objectTrans.getNote());
                }
            }
            if (!objectTrans.getVarian().equals("") && !objectTrans.getVarian().equals("-")) {
                trans_builder.append("\n");
                trans_builder.append("[L]  + Varian : " + objectTrans.getVarian());
            }
            if (dataPrinting.getObjectDataTransaksis().size() > 1 || objectTrans.getAutoDetectPrint() == AutoDetectPrint.STANDART) {
                if (!objectTrans.getResi().equals("") && !objectTrans.getResi().equals("-")) {
                    trans_builder.append("\n");
                    trans_builder.append("[L]  + SN : " + objectTrans.getResi());
                }
            }
            trans_builder.append("\n");
            trans_builder.append("[R]" + GueUtils.getAngkaHarga(String.valueOf(objectTrans.getHarga_produk())));
            // Products are separated by a blank line; the last or only product ends with a single
            // line break.
            if (dataPrinting.getObjectDataTransaksis().size() == 1 || x == dataPrinting.getObjectDataTransaksis().size() - 1) {
                trans_builder.append("\n");
            } else {
                trans_builder.append("\n\n");
            }
        }
        trans_builder.append("[C]-------------------------------\n");
        trans_builder.append("[R]Sub total : ");
        trans_builder.append("[R]" + dataPrinting.getTotal_produk());
        if (!dataPrinting.getTotal_ongkir().equals("Rp0")) {
            trans_builder.append("\n");
            trans_builder.append("[R]Ongkir : ");
            trans_builder.append("[R]" + dataPrinting.getTotal_ongkir());
        }
        if (!dataPrinting.getText_membership().equals("")) {
            trans_builder.append("\n");
            // Membership text is appended as-is after its label line.
            trans_builder.append("[L]Membership : " + "\n" + dataPrinting.getText_membership());
        }
        if (!dataPrinting.getKode_unik().equals("") && !dataPrinting.getKode_unik().equals("Rp0")) {
            trans_builder.append("\n");
            trans_builder.append("[R]Kode Unik : ");
            trans_builder.append("[R]" + dataPrinting.getKode_unik());
        }
        if (!dataPrinting.getAdmin().equals("") && !dataPrinting.getAdmin().equals("Rp0")) {
            trans_builder.append("\n");
            trans_builder.append("[R]Admin : ");
            trans_builder.append("[R]" + dataPrinting.getAdmin());
        }
        if (!dataPrinting.getVoucher().equals("") && !dataPrinting.getVoucher().equals("-Rp0")) {
            trans_builder.append("\n");
            trans_builder.append("[R]Voucher : ");
            trans_builder.append("[R]" + dataPrinting.getVoucher());
        }
        trans_builder.append("\n");
        trans_builder.append("[C]-------------------------------\n");
        trans_builder.append("[R]Total : ");
        trans_builder.append("[R]<b>" + dataPrinting.getTotal_bayar() + "</b>");
        trans_builder.append("\n");
        trans_builder.append("[C]-------------------------------\n");
        return trans_builder.toString();
    }

    /**
     * Upper-cases the first letter of the alignment and puts it in brackets: "left" gives "[L]",
     * "center" "[C]", "right" "[R]". An empty string throws.
     */
    private String getAlignment(String align) {
        return "[" + align.toUpperCase().charAt(0) + "]";
    }

    /**
     * The opening form is a font tag with the entry's size, then <b> and <u> when set. The closing
     * form emits "</font>\n", then "</b>\n" and "</u>\n" as applicable. For example, bold at size
     * "big" opens with "<font size='big'><b>" and closes with "</font>\n</b>\n".
     */
    private String getStyle(TemplateStruk templateStruk, boolean isClosing) {
        String format = "";
        format = format + (isClosing ? "</font>\n" : "<font size='" + templateStruk.getFont_size() + "'>");
        if (templateStruk.getBold()) {
            format = format + (isClosing ? "</b>\n" : "<b>");
        }
        if (templateStruk.getUnderline()) {
            format = format + (isClosing ? "</u>\n" : "<u>");
        }
        return format;
    }
}
