/*
 * Robolectric tests that open the transactions tab, on the dashboard and on the order-list screen,
 * and read each tab's list card by card to check which orders land in which tab and what a tap
 * starts. The static helpers chain: tabs collects the child fragments of every TransaksiFragment
 * in Tagihan, Proses, Riwayat order, rv finds a tab's list, card forces a layout so rows exist,
 * and rows turns each card into one line of text. setUp reseeds the test shop server, so orders a
 * test adds are gone for the next one. The lists fill from server answers, so each test polls the
 * main looper until the third tab's list has an adapter before reading.
 */
package co.belvivik.FRAGMENT_UTAMA;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GetDomainName;
import co.belvivik.Jobs;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import co.belvivik.RIWAYAT_TRANSAKSI.ListTransaksiActivity;
import co.belvivik.RIWAYAT_TRANSAKSI.ProsesFragment;
import co.belvivik.RIWAYAT_TRANSAKSI.RiwayatFragment;
import co.belvivik.RIWAYAT_TRANSAKSI.TagihanFragment;

import id.webview.MyWebClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The transactions tab (Tagihan, Proses, Riwayat) of the dashboard and of the order list screen. */
@RunWith(RobolectricTestRunner.class)
public class TransaksiFragmentTest {

    @Before
    public void setUp() {
        // Reseeds the shop server before each test, with the seed's home popups off, so every test
        // starts from the seed's orders.
        Jobs.server();
    }

    /** Unpaid orders are bills, paid ones in progress until finished, finished ones history; a card opens the order. */
    @Test
    public void tabMemilahPesananMenurutStatusDanKartuMembukaDetail() {
        // Two extra copies of the seed order, one unpaid and not yet processed and one paid and
        // shipped, give Tagihan and Proses one card each, while the seed's finished order stays in
        // Riwayat.
        Jobs.order("2406020001", "pending", "belum diproses");
        Jobs.order("2406020002", "Lunas", "dikirim");
        Dashboard_New home = Jobs.dashboard();
        // Index 3 opens the transactions tab; Jobs.tapAkunMenu uses 4 for the Akun tab.
        home.changeFragment(3);
        // The tab lookup runs again on every poll because the fragments may not all exist yet; the
        // size check also keeps waiting if more than one TransaksiFragment ever adds tabs.
        Jobs.waitFor(() -> tabs(home).size() == 3 && rv(tabs(home).get(2)).getAdapter() != null);
        List<Fragment> tabs = tabs(home);

        // The statuses are stored as "pending" and "belum diproses" but show upper-cased. The
        // title joins the first product with the count of the others.
        assertEquals("[#2406020001 Kopi Arabika Gayo 250g + (1) item lainnya PENDING BELUM DIPROSES]", rows(tabs.get(0)).toString());
        assertEquals("[#2406020002 Kopi Arabika Gayo 250g + (1) item lainnya LUNAS DIKIRIM]", rows(tabs.get(1)).toString());
        // Only the finished seed order ends with " ulasan", meaning its review button is visible.
        assertEquals("[#" + Jobs.SEED_ORDER + " Kopi Arabika Gayo 250g + (1) item lainnya LUNAS SELESAI ulasan]", rows(tabs.get(2)).toString());

        // card() lays the list out first so row 0 exists; the click goes to the cardview_transaksi
        // view inside the row.
        card(rv(tabs.get(0)), 0).findViewById(R.id.cardview_transaksi).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailTransaksi.class.getName(), detail.getComponent().getClassName());
        // The order number travels to the detail screen under the same key the store uses for it.
        assertEquals("2406020001", detail.getStringExtra("nomor_pembayaran"));
    }

    /** The shop page's "akun?page=transaksi" link opens the order list screen with the same three tabs; without orders they say so. */
    @Test
    public void tautanHalamanTokoMembukaDaftarPesanan() {
        Dashboard_New home = Jobs.dashboard();
        // The link is built on the shop's website address and handed straight to the client with a
        // null WebView, as a tapped link would be; the test passing means this path does not use
        // the view.
        new MyWebClient(home).shouldOverrideUrlLoading(null, new GetDomainName(home).getUrlWebsiteNew() + "/akun?page=transaksi");
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ListTransaksiActivity.class.getName(), list.getComponent().getClassName());

        // The recorded intent is replayed into a real activity so its tabs can be read.
        ListTransaksiActivity screen = Robolectric.buildActivity(ListTransaksiActivity.class, list).setup().get();
        Jobs.waitFor(() -> tabs(screen).size() == 3 && rv(tabs(screen).get(2)).getAdapter() != null);
        List<Fragment> tabs = tabs(screen);
        // With only the seed's finished order, Tagihan shows its empty-state text in textView40
        // instead of cards.
        assertEquals("Belum ada tagihan, ayo mulai berbelanja!", ((TextView) tabs.get(0).getView().findViewById(R.id.textView40)).getText().toString());
        assertEquals(1, rows(tabs.get(2)).size());
    }

    /** The Tagihan, Proses and Riwayat fragments of the screen's transactions tab. */
    public static List<Fragment> tabs(FragmentActivity activity) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TransaksiFragment) {
                // The classes loop outside the fragments, so the result is always Tagihan, Proses,
                // Riwayat, whatever order the child manager keeps them in; the tests' indexes 0, 1
                // and 2 depend on this.
                for (Class<?> c : new Class<?>[]{TagihanFragment.class, ProsesFragment.class, RiwayatFragment.class}) {
                    for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                        if (c.isInstance(tab)) {
                            out.add(tab);
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * All three tabs use the rv_proses id for their list, so one lookup serves each.
     */
    public static RecyclerView rv(Fragment tab) {
        return tab.getView().findViewById(R.id.rv_proses);
    }

    /** The card at this position, laid out in the list. */
    public static View card(RecyclerView rv, int i) {
        // Under Robolectric a RecyclerView has no children until it is measured and laid out.
        // getChildAt indexes laid-out children only, so a position that does not fit in the 4000
        // px height gives null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.getChildAt(i);
    }

    /** Each card as the user reads it: number, title, payment and shipping status, and the review button when shown. */
    private static List<String> rows(Fragment tab) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = rv(tab);
        // A list that has no adapter yet yields an empty result rather than failing.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            View v = card(rv, i);
            // Example: the seed order's card reads "#2406010001", the title, "LUNAS", "SELESAI"
            // and, since its review button is visible, " ulasan".
            out.add(text(v, R.id.nomor_pembayaran) + " " + text(v, R.id.r_judul) + " " + text(v, R.id.status_bayar) + " " + text(v, R.id.status_pengiriman)
                    + (v.findViewById(R.id.btn_beri_ulasan).getVisibility() == View.VISIBLE ? " ulasan" : ""));
        }
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
