package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AKUN.OVERRIDE.OverrideTransaksi;
import co.belvivik.Jobs;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DialogLacak;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;
import shopstub.Store;

/** A transaction's native detail: statuses, carts and totals, tracking the shipment, cancelling and confirming receipt. */
@RunWith(RobolectricTestRunner.class)
public class DetailTransaksiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Jobs.server();
        Jobs.signIn(app);
    }

    /** The detail as a list card opens it (GueUtils.getIntentDetailTransaksi with the shop's default setting), once loaded. */
    public static DetailTransaksi open(String nomor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailTransaksi.class).putExtra("nomor_pembayaran", nomor);
        DetailTransaksi d = Robolectric.buildActivity(DetailTransaksi.class, intent).setup().get();
        Jobs.waitFor(() -> d.findViewById(R.id.state_transaksi).getVisibility() == View.VISIBLE);
        return d;
    }

    /** The first cart of the detail, laid out with its products. */
    public static View keranjang(DetailTransaksi d) {
        return row(d.findViewById(R.id.rv_detail), 0);
    }

    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.getChildAt(i);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finished order shows its statuses, products and totals and no action; its tracked shipment opens the courier's timeline, newest first. */
    @Test
    public void detailMenampilkanPesananDanLacakResi() {
        DetailTransaksi d = open(Jobs.SEED_ORDER);
        View root = d.getWindow().getDecorView();
        assertEquals("#" + Jobs.SEED_ORDER + " LUNAS SELESAI Rp235.000 Rp18.000 Rp253.000", text(root, R.id.no_bayar) + " " + text(root, R.id.txt_status_bayar) + " "
                + text(root, R.id.txt_status_kirim) + " " + text(root, R.id.txt_trans_totalbelanja) + " " + text(root, R.id.txt_trans_ongkir) + " " + text(root, R.id.txt_total_pembayaran));
        assertEquals(View.GONE, d.findViewById(R.id.linier_belum_bayar).getVisibility());
        View cart = keranjang(d);
        View produk = row(cart.findViewById(R.id.rv_list_keranjang), 0);
        assertEquals("Kopi Arabika Gayo 250g x1 Rp85.000", text(produk, R.id.txt_trans_produk) + " x" + text(produk, R.id.txt_trans_qty) + " " + text(produk, R.id.txt_trans_harga));
        assertEquals("Ekspedisi : JNE REG, JNE0012345678", text(cart, R.id.detail_ekspedisi) + ", " + text(cart, R.id.txt_nomor_resi));

        cart.findViewById(R.id.btn_cek_resi).performClick();
        d.getSupportFragmentManager().executePendingTransactions();
        DialogLacak lacak = (DialogLacak) d.getSupportFragmentManager().findFragmentByTag("LACAK");
        RecyclerView timeline = lacak.getDialog().findViewById(R.id.recycler_lacak);
        Jobs.waitFor(() -> timeline.getAdapter().getItemCount() == 4);
        View terbaru = row(timeline, 0);
        assertEquals("JNE0012345678: 2024-06-03 14:45 Paket diterima oleh BUDI", text(lacak.getDialog().getWindow().getDecorView(), R.id.resi_nomor) + ": "
                + text(terbaru, R.id.text_timeline_date) + " " + text(terbaru, R.id.text_timeline_title));
    }

    /** An unpaid order can be cancelled after a confirmation: the server keeps it cancelled and the page shows it without the button. */
    @Test
    public void pesananBelumDibayarBisaDibatalkan() {
        Jobs.order("2406020001", "pending", "belum diproses");
        DetailTransaksi d = open("2406020001");
        assertEquals("Bayar Sekarang", text(d.getWindow().getDecorView(), R.id.btn_konfirmasi));
        d.findViewById(R.id.batalkan_pesanan).performClick();
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Jobs.waitFor(() -> text(d.getWindow().getDecorView(), R.id.txt_status_bayar).equals("DI BATALKAN"));
        assertEquals("Pesanan telah dibatalkan", ShadowToast.getTextOfLatestToast());
        assertEquals("Di Batalkan/Di Batalkan", status("2406020001"));
        assertEquals(View.GONE, d.findViewById(R.id.linier_belum_bayar).getVisibility());
    }

    /** With the shop's payment gateway on, an unpaid transfer order's "Bayar Sekarang" opens the gateway's page. */
    @Test
    public void pesananBelumDibayarDibayarLewatPaymentGateway() {
        ShopServer.set("checkout.override_transaksi.aktif", "true");
        Jobs.order("2406020001", "pending", "belum diproses");
        DetailTransaksi d = open("2406020001");
        d.findViewById(R.id.btn_konfirmasi).performClick();
        Intent bayar = shadowOf(d).getNextStartedActivity();
        assertEquals(OverrideTransaksi.class.getName() + " 2406020001", bayar.getComponent().getClassName() + " " + bayar.getStringExtra("nomor_pembayaran"));
    }

    /** A shipped order offers no cancel but the receipt confirmation, which finishes the order on the server. */
    @Test
    public void pesananDikirimDikonfirmasiDiterima() {
        Jobs.order("2406020002", "Lunas", "dikirim");
        DetailTransaksi d = open("2406020002");
        assertEquals(View.GONE, d.findViewById(R.id.batalkan_pesanan).getVisibility());
        d.findViewById(R.id.btn_konfirmasi).performClick();
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Jobs.waitFor(() -> text(d.getWindow().getDecorView(), R.id.txt_status_kirim).equals("SELESAI"));
        assertEquals("Terimakasih telah berbelanja di " + app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Lunas/selesai", status("2406020002"));
    }

    /** A member's product discount shows in the membership total with one minus sign. */
    @Test
    public void potonganMembershipProdukTampilDenganSatuTandaMinus() {
        synchronized (Store.get()) {
            JSONObject t = Jobs.order("2406020003", "Lunas", "selesai");
            Store.put(t, "nama_membership", "Gold");
            Store.put(t.optJSONArray("produk").optJSONObject(0), "ship_produk", -5000);
        }
        DetailTransaksi d = open("2406020003");
        assertEquals("Produk : -Rp5.000", text(d.getWindow().getDecorView(), R.id.txt_total_membership));
    }

    /** The order's payment/shipping status kept by the server. */
    public static String status(String nomor) {
        synchronized (Store.get()) {
            JSONObject t = Store.get().find("transaksi", "nomor_pembayaran", nomor);
            return t.optString("status_bayar") + "/" + t.optString("status_pengiriman");
        }
    }
}
