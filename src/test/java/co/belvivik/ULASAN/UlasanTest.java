/*
 * Checks product-page reviews by reading the review adapter's list directly, after laying the
 * RecyclerView out so its rows exist. The first test seeds twelve reviews on product 3. It checks
 * the three newest and the see-all dialog's paging, where a bottom scroll loads the next page
 * after a delay, and checks that closing the dialog inside that delay leaves the page running. The
 * second test reports a review and checks that it disappears. The third writes an anonymous rated
 * review and checks both the stored row and the list.
 */
package co.belvivik.ULASAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.Jobs;
import co.belvivik.PRODUK.Detail_Barang;
import co.belvivik.R;
import shopstub.ShopServer;
import shopstub.Store;

/** Reviews on the product page (akun/ulasan/*): the latest ones, all of them page by page, reporting one, writing one after a finished order. */
@RunWith(RobolectricTestRunner.class)
public class UlasanTest {
    @Before
    public void setUp() {
        // Runs before each test. ShopServer.set calls in the tests change this setup before any
        // page opens.
        Jobs.server();
    }

    /** The list laid out in a window of this height, as the user sees it. */
    private static RecyclerView laidOut(RecyclerView rv, int height) {
        // The height decides how many rows are bound. An 800 px window leaves later rows unbound,
        // so scrolling to the bottom is what reaches them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
        return rv;
    }

    /** The review texts of the list, one a line. */
    private static String reviews(RecyclerView rv) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Only view types 1 and 3 carry a review. Other rows, such as the total-count row and
            // the see-all button, are skipped.
            if (rv.getAdapter().getItemViewType(i) == 3 || rv.getAdapter().getItemViewType(i) == 1) {
                // Reads the adapter's backing list rather than card views, so reviews outside the
                // laid-out window are still counted.
                out.append(((RecycleUlasan) rv.getAdapter()).list_semuaUlasan.get(i).getUlasan().getIsi_ulasan()).append('\n');
            }
        }
        return out.toString();
    }

    private static RecyclerView productReviews(Detail_Barang page) {
        RecyclerView rv = page.findViewById(R.id.rv_ulasan_produk);
        Jobs.waitFor(() -> rv.getAdapter() != null);
        // 4000 px is enough to bind every row of the short product list, including the see-all
        // button.
        return laidOut(rv, 4000);
    }

    @Test
    public void latestReviewsThenAllPageByPage() {
        StringBuilder ulasan = new StringBuilder("[");
        for (int i = 1; i <= 12; i++) {
            // Review i gets user i+1, day i of the month and rating i % 5 + 1, so review 12 is the
            // newest and has rating 3.
            ulasan.append(i > 1 ? "," : "").append(String.format("{\"id_ulasan\":\"%d\",\"id_barang\":\"3\",\"id_user\":\"%d\",\"nama_user\":\"Pembeli %d\","
                    + "\"rating\":%d,\"isi_ulasan\":\"Ulasan %d\",\"tanggal_ulasan\":\"2024-06-%02d 10:00:00\",\"anonim\":\"0\"}", i, i + 1, i, i % 5 + 1, i, i));
        }
        ShopServer.set("ulasan", ulasan.append("]").toString());
        Detail_Barang page = Jobs.product("3");
        RecyclerView latest = productReviews(page);
        // The product page shows only the three newest reviews, newest first.
        assertEquals("Ulasan 12\nUlasan 11\nUlasan 10\n", reviews(latest));

        // The last row of the product list holds the see-all button.
        latest.findViewHolderForAdapterPosition(latest.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.btn_lihatsemua).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment semua = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("semua_ulasan");
        RecyclerView all = semua.getDialog().findViewById(R.id.rv_semua_ulasan);
        Jobs.waitFor(() -> all.getAdapter() != null);
        // The row at position 1 shows the total of all twelve reviews, not just the loaded ones.
        assertEquals("12 ulasan", ((TextView) laidOut(all, 800).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_total_ulasan)).getText().toString());
        // The first page holds 10 of the 12 reviews.
        assertEquals(10, reviews(all).split("\n").length);

        all.scrollBy(0, 100_000);
        // The next page is requested 1.2 s after the scroll, so the clock is advanced by exactly
        // that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Jobs.waitFor(() -> reviews(all).endsWith("Ulasan 1\n"));
        assertEquals(12, reviews(all).split("\n").length);
        // 15 rows means 12 reviews plus three other rows.
        assertEquals(15, all.getAdapter().getItemCount());

        // The list is laid out again before the second scroll so that the scroll reaches the grown
        // list's new bottom.
        laidOut(all, 800).scrollBy(0, 100_000); // the next page is asked for 1.2 s later; closed before that, nothing is asked
        semua.dismiss();
        // 1300 ms passes the 1.2 s point after dismissal. The page must still be running
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertFalse(page.isFinishing());
    }

    @Test
    public void reportedReviewIsHiddenFromTheReporter() {
        Detail_Barang page = Jobs.product("1");
        RecyclerView rv = productReviews(page);
        assertEquals("Warna sedikit beda dengan foto.\nBagus, pengiriman cepat.\nBahannya adem, jahitan rapi. Ukuran pas.\n", reviews(rv));
        // Position 3 holds the first review, "Warna…", below the non-review rows.
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txt_ulasan_report).performClick();
        Jobs.popupItem(page, 0);
        assertEquals("Apakah anda yakin ingin melaporkan ulasan ini sebagai spam?\nUlasan ini tidak akan dimunculkan lagi pada anda.", Jobs.dialogText());
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Jobs.waitFor(() -> "Ulasan telah disembunyikan dari anda.".equals(ShadowToast.getTextOfLatestToast()));
        // The list reloads after the toast, so the test waits until the reported review is gone.
        Jobs.waitFor(() -> !reviews(rv).startsWith("Warna"));
        assertEquals("Bagus, pengiriman cepat.\nBahannya adem, jahitan rapi. Ukuran pas.\n", reviews(rv));
    }

    @Test
    public void buyerWritesAReviewThatShowsOnTheProduct() {
        // Moves seeded review 0 to product 6. It is the older review at the end of the expected
        // list.
        ShopServer.set("ulasan.0.id_barang", "\"6\"");
        Detail_Barang page = Jobs.product("6");
        // The review button is clicked only after it becomes visible on the product page.
        Jobs.waitFor(() -> page.findViewById(R.id.detail_btn_ulasan).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.detail_btn_ulasan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ulasan")).getDialog().getWindow().getDecorView();
        Jobs.waitFor(() -> ((TextView) dialog.findViewById(R.id.txt_judul_barang_ulasan)).getText().length() > 0);
        assertEquals("Kopi Arabika Gayo 250g", ((TextView) dialog.findViewById(R.id.txt_judul_barang_ulasan)).getText().toString());

        // Submitting with no stars shows a toast. No review text is needed to reach that check.
        dialog.findViewById(R.id.btn_ulasan).performClick();
        assertEquals("Silahkan beri bintang untuk produk ini", ShadowToast.getTextOfLatestToast());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.txt_ulasan_lengkap)).setText("Wangi dan segar.");
        ((CompoundButton) dialog.findViewById(R.id.switch_anonim)).setChecked(true);
        dialog.findViewById(R.id.btn_ulasan).performClick();
        Jobs.waitFor(() -> "Terimakasih, ulasan anda telah disimpan".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject saved;
        synchronized (Store.get()) {
            saved = Store.get().find("ulasan", "isi_ulasan", "Wangi dan segar.");
        }
        // "6 1 4 1" reads as product 6, user 1, rating 4 and anonim 1 from the checked switch.
        assertEquals("6 1 4 1", saved.optString("id_barang") + " " + saved.optString("id_user") + " " + saved.optInt("rating") + " " + saved.optString("anonim"));
        RecyclerView rv = page.findViewById(R.id.rv_ulasan_produk);
        Jobs.waitFor(() -> reviews(rv).contains("Wangi dan segar."));
        assertEquals("Wangi dan segar.\nBahannya adem, jahitan rapi. Ukuran pas.\n", reviews(rv));
    }
}
