package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import co.belvivik.AKUN.CHAT.ImageViewerActivity;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksiTest;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;
import shopstub.Store;

/** The receipt of a paid order drawn from the shop's templates, shown as an image and printed on a paired Bluetooth printer; a reseller's own receipt. */
@RunWith(RobolectricTestRunner.class)
public class StrukJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Jobs.server();
        Jobs.signIn(app);
    }

    /**
     * Lets the receipt dialog finish and returns what it started: it asks the shop's icon (get_icon), the shared templates
     * (template_struk.html of the outside host that the stand-in serves) and the shop's own templates (get_template_struk).
     */
    static Intent receipt(DetailTransaksi d) {
        Jobs.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        return shadowOf(d).getNextStartedActivity();
    }

    /** A paired printer whose received bytes the test reads. */
    public static PipedInputStream pairedPrinter() throws IOException {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        PipedInputStream printerSide = new PipedInputStream(1 << 16);
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        socket.setOutputStream(new PipedOutputStream(printerSide));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        return printerSide;
    }

    public static byte[] printed(PipedInputStream printer) throws IOException {
        Jobs.waitFor(() -> ShadowToast.showedToast("Struk telah dikirim ke printer"));
        byte[] sent = new byte[printer.available()];
        printer.read(sent);
        return sent;
    }

    /**
     * The paid order's print button draws the receipt of its two products from the shared standard template, with the shop's icon
     * (get_icon, on the shop's storage host) and the order number's QR code (the QR host): the viewer shows it, and its print menu
     * fetches both again and sends the receipt with its two images to the printer.
     */
    @Test
    public void strukDariTemplateBersamaTampilSebagaiGambarLaluDicetakKePrinterBluetooth() throws IOException {
        DetailTransaksi d = DetailTransaksiTest.open(Jobs.SEED_ORDER);
        DetailTransaksiTest.keranjang(d).findViewById(R.id.btn_print_struk).performClick();
        Intent viewer = receipt(d);
        assertEquals(ImageViewerActivity.class.getName() + " INV#" + Jobs.SEED_ORDER, viewer.getComponent().getClassName() + " " + viewer.getStringExtra("title"));
        assertEquals(1080, BitmapFactory.decodeFile(viewer.getStringExtra("url")).getWidth());

        PipedInputStream printer = pairedPrinter();
        ImageViewerActivity shown = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        Jobs.waitFor(() -> { // the image loader delivers in batches a moment apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((ImageView) shown.findViewById(R.id.viewimage)).getDrawable() != null;
        });
        shadowOf(shown).clickMenuItem(R.id.print_bluetooth);
        String cetak = new String(printed(printer), StandardCharsets.US_ASCII);
        assertEquals(3, cetak.split("\u001dv0", -1).length); // two raster images (GS v 0)
        assertTrue(cetak, cetak.contains("Belvivik") && cetak.contains("#" + Jobs.SEED_ORDER) && cetak.contains("Kopi Arabika Gayo 250g")
                && cetak.contains("Kemeja Flanel Kotak") && cetak.contains("Rp253.000") && cetak.contains("Terima kasih atas pembelian anda"));
    }

    /** A QR code of the template with no text to encode is left out: the receipt is drawn from the rest and shown. */
    @Test
    public void qrCodeTanpaTeksDilewatiDanStrukTetapTampil() {
        ShopServer.set("template_struk_bersama.0.data_template.6.opsi", "5");
        DetailTransaksi d = DetailTransaksiTest.open(Jobs.SEED_ORDER);
        DetailTransaksiTest.keranjang(d).findViewById(R.id.btn_print_struk).performClick();
        assertEquals(ImageViewerActivity.class.getName(), receipt(d).getComponent().getClassName());
    }

    /**
     * A reseller's order with a 5.000 margin: the margin is prefilled once, on the first product. The reseller names the
     * shop, prices one product and leaves the other out: the receipt carries exactly that.
     */
    @Test
    public void resellerMengaturHargaDanNamaTokoPadaStruk() {
        synchronized (Store.get()) {
            Store.put(Store.get().find("transaksi", "nomor_pembayaran", Jobs.SEED_ORDER), "reseller", 5000);
        }
        reseller();
        DetailTransaksi d = DetailTransaksiTest.open(Jobs.SEED_ORDER);
        DetailTransaksiTest.keranjang(d).findViewById(R.id.btn_edit_struk).performClick();
        Jobs.waitFor(() -> d.getSupportFragmentManager().findFragmentByTag("edit_harga_struk") != null);
        Dialog edit = ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("edit_harga_struk")).getDialog();
        LinearLayout produk = edit.findViewById(R.id.linier_list_struk);
        assertEquals("90.000 150.000", ((EditText) produk.getChildAt(0).findViewById(R.id.edit_struk_print)).getText() + " "
                + ((EditText) produk.getChildAt(1).findViewById(R.id.edit_struk_print)).getText());
        ((EditText) produk.getChildAt(0).findViewById(R.id.edit_struk_print)).setText("100000");
        ((CheckBox) produk.getChildAt(1).findViewById(R.id.check_edit_print)).setChecked(false);
        ((EditText) edit.findViewById(R.id.txt_namatoko_struk_lanjutan)).setText("Toko Budi");
        edit.findViewById(R.id.terapkan_set_harga_struk).performClick();

        DataPrinting struk = (DataPrinting) receipt(d).getSerializableExtra("data_printing");
        ObjectDataTransaksi baris = struk.getObjectDataTransaksis().get(0);
        assertEquals("Toko Budi: 1 Kopi Arabika Gayo 250g 100000, produk Rp100.000, total Rp118.000", struk.getNama_toko() + ": " + struk.getObjectDataTransaksis().size()
                + " " + baris.getNama_produk() + " " + baris.getHarga_produk() + ", produk " + struk.getTotal_produk() + ", total " + struk.getTotal_bayar());
    }

    /** Turning the screen while the receipt's price editor is open closes the editor, which was given the order in memory only. */
    @Test
    public void memutarLayarMenutupPengaturHargaStruk() {
        reseller();
        ActivityController<DetailTransaksi> c = Robolectric.buildActivity(DetailTransaksi.class,
                new Intent(app, DetailTransaksi.class).putExtra("nomor_pembayaran", Jobs.SEED_ORDER)).setup();
        Jobs.waitFor(() -> c.get().findViewById(R.id.state_transaksi).getVisibility() == View.VISIBLE);
        DetailTransaksiTest.keranjang(c.get()).findViewById(R.id.btn_edit_struk).performClick();
        Jobs.waitFor(() -> c.get().getSupportFragmentManager().findFragmentByTag("edit_harga_struk") != null);
        c.recreate();
        Jobs.waitFor(() -> c.get().getSupportFragmentManager().findFragmentByTag("edit_harga_struk") == null);
    }

    /** The signed-in user is a reseller, and the app knows it. */
    private static void reseller() {
        synchronized (Store.get()) {
            Store.get().add("membership", ShopServer.json("id_ship", "9", "nama_ship", "Reseller", "reseller", true));
            Store.put(Store.get().user("1"), "id_ship", "9");
        }
        Dashboard_New home = Jobs.dashboard();
        Jobs.waitFor(() -> GueUtils.getIsReseller(home));
    }
}
