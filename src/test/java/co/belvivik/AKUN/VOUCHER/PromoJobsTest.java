/*
 * Robolectric tests of the promo and voucher screen opened from the dashboard's "Promo & Voucher"
 * menu, and of its points dialog. setUp builds PromoActivity only after the dashboard reports its
 * points status, and keeps the ActivityController so a test can recreate the screen. Adapter items
 * 0, 1 and 2 are the public, points and own voucher tabs. openRedeem and redeemShown go from the
 * POIN25 card to the "redeem" dialog fragment, and lihatPoin opens the "lihat_poin" fragment.
 * Points and balance are read from the store's user 1 while holding the store's lock.
 */
package co.belvivik.AKUN.VOUCHER;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.R;
import shopstub.Accounts;
import shopstub.Store;

/** Vouchers (public, for points, mine), redeeming one with points, the points history and converting points to balance. */
@RunWith(RobolectricTestRunner.class)
public class PromoJobsTest {
    /**
     * Kept so recreate() can rebuild the screen. promo still refers to the first instance after
     * that, which is why the rotation test uses screen.get().
     */
    private ActivityController<PromoActivity> screen;
    private PromoActivity promo;

    @Before
    public void setUp() {
        Jobs.server();
        Dashboard_New home = Jobs.dashboard();
        // The screen is built only once GueUtils.getStatusPoin(home) turns true.
        Jobs.waitFor(() -> GueUtils.getStatusPoin(home));
        screen = Robolectric.buildActivity(PromoActivity.class, Jobs.tapAkunMenu(home, "Promo & Voucher")).setup();
        promo = screen.get();
    }

    /**
     * Holds the store's monitor while reading user 1's points, so the read does not interleave
     * with any other code that synchronizes on the same store.
     */
    private static int poin() {
        synchronized (Store.get()) {
            return Store.get().user("1").optInt("poin");
        }
    }

    private Dialog openRedeem(View tab) {
        // Jobs.text finds the view showing POIN25. The loop climbs its parents up to the voucher
        // card, the view that takes the click.
        View card = Jobs.text(tab, "POIN25");
        while (card.getId() != R.id.cardview_voucher) card = (View) card.getParent();
        card.performClick();
        // Redeem is clicked only once the dialog shows the price. The latest dialog after that is
        // either the confirmation, when there are enough points, or the refusal.
        redeemShown(promo).findViewById(R.id.redeem_btn_voucher).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The redeem dialog over this screen, once it shows the voucher's price in points. */
    private static Dialog redeemShown(PromoActivity on) {
        // The fragment is looked up by tag twice: first until it has been added, then to take its
        // dialog. The "100 Poin" text shows the voucher's data has loaded.
        Jobs.waitFor(() -> on.getSupportFragmentManager().findFragmentByTag("redeem") != null);
        Dialog d = ((DialogFragment) on.getSupportFragmentManager().findFragmentByTag("redeem")).getDialog();
        Jobs.waitFor(() -> ((TextView) d.findViewById(R.id.redeem_jumlah_poin)).getText().toString().equals("100 Poin"));
        return d;
    }

    /** The points dialog that the screen's points menu opens. */
    private DialogLihatPoin lihatPoin() {
        shadowOf(promo).clickMenuItem(133);
        Jobs.waitFor(() -> promo.getSupportFragmentManager().findFragmentByTag("lihat_poin") != null);
        // The cast ties the "lihat_poin" tag to DialogLihatPoin.
        return (DialogLihatPoin) promo.getSupportFragmentManager().findFragmentByTag("lihat_poin");
    }

    @Test
    public void vouchersListThenRedeemingForPointsMovesOneToMineAndTooFewPointsAreRefused() {
        // The three tab views are taken once and reused for every later check.
        View publik = promo.adapter.getItem(0).getView(), tukar = promo.adapter.getItem(1).getView(), punyaku = promo.adapter.getItem(2).getView();
        // Waits until all three tabs have loaded, including the empty-list message on the own tab.
        Jobs.waitFor(() -> Jobs.text(publik, "HEMAT10") != null && Jobs.text(tukar, "POIN25") != null
                && Jobs.text(punyaku, "Belum ada data voucher") != null);
        // POIN25 appears only in the points tab, not among the public vouchers.
        assertNull(Jobs.text(publik, "POIN25"));

        ((AlertDialog) openRedeem(tukar)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor(() -> "Voucher berhasil diredeem".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper clock 600 ms, so work the screen posts with a delay after
        // redeeming runs before the own tab is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Jobs.waitFor(() -> Jobs.text(punyaku, "POIN25") != null);
        // 120 points at the start minus 100 for the voucher leaves 20.
        assertEquals(20, poin());

        Dialog tolak = openRedeem(tukar); // 20 points left for a 100-point voucher
        // The second attempt shows "Poin tidak cukup", and the points stay at 20, so nothing was
        // charged.
        assertNotNull(Jobs.text(tolak.getWindow().getDecorView(), "Poin tidak cukup"));
        assertEquals(20, poin());
    }

    /** Turning the screen keeps each tab's own vouchers and the open redeem dialog with its voucher. */
    @Test
    public void turningTheScreenKeepsTheVoucherTabsAndTheRedeemDialog() {
        View tukar = promo.adapter.getItem(1).getView();
        Jobs.waitFor(() -> Jobs.text(tukar, "POIN25") != null);
        // Dismisses only the confirmation dialog that openRedeem returns. The redeem fragment
        // itself stays open across the recreate.
        openRedeem(tukar).dismiss();
        // recreate() destroys and rebuilds the activity. redeemShown on the new instance proves
        // the redeem fragment came back with its voucher, and HEMAT10 in the new window shows the
        // tabs reloaded.
        screen.recreate();
        redeemShown(screen.get());
        Jobs.waitFor(() -> Jobs.text(screen.get().getWindow().getDecorView(), "HEMAT10") != null);
    }

    /** The points dialog closed before its answer, or before its next page is asked for, leaves the screen working. */
    @Test
    public void closingThePointsDialogWhileItWaitsLeavesTheScreenWorking() {
        synchronized (Store.get()) { // the server answers once the test lets go of its store
            // Twenty one-point entries raise user 1 from 120 to 140 points, the total awaited
            // below. While the lock is held, the first dialog is opened and dismissed before its
            // request can be answered, and the looper is idled so the dismissed dialog's pending
            // work runs.
            for (int i = 0; i < 20; i++) Accounts.poin(Store.get().user("1"), 1, "4", "Bonus " + i);
            lihatPoin().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Opened again after the lock is released, so this dialog does get its answer.
        DialogLihatPoin d = lihatPoin();
        Jobs.waitFor(() -> ((TextView) d.getDialog().findViewById(R.id.txt_info_jumlah_poin)).getText().toString().equals("140"));
        RecyclerView rv = d.getDialog().findViewById(R.id.rv_akun);
        // Measures and lays out the list at 1080×800, giving it a real viewport so scrollBy can
        // reach its end and ask for the next page.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 800);
        rv.scrollBy(0, 100_000); // the next page is asked for 1.2 s later
        // The dialog is dismissed before the 1.2 s delay elapses. Idling for 1300 ms then lets the
        // delayed request fire with no dialog left, and the screen must still not be finishing.
        d.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertFalse(promo.isFinishing());
    }

    @Test
    public void pointsHistoryAndConvertingMultiplesOfTheRateIntoBalance() {
        Dialog d = lihatPoin().getDialog();
        // 120 is user 1's starting points.
        Jobs.waitFor(() -> ((TextView) d.findViewById(R.id.txt_info_jumlah_poin)).getText().toString().equals("120"));
        assertNotNull(Jobs.text(d.getWindow().getDecorView(), "Transaksi Selesai"));
        d.findViewById(R.id.card_info_convert_poin).performClick();
        Dialog c = ShadowDialog.getLatestDialog();
        EditText n = c.findViewById(R.id.edit_convert_poin);
        // 110 is not a multiple of 100. 200 is a multiple but exceeds the 120 points held.
        // 10000000000 is past Integer.MAX_VALUE and still gets the over-limit error.
        n.setText("110");
        assertEquals("Inputkan nilai kelipatan 100", String.valueOf(n.getError()));
        n.setText("200");
        assertEquals("Nilai melebihi jumlah Poin yang anda miliki", String.valueOf(n.getError()));
        n.setText("10000000000"); // longer than any balance can be
        assertEquals("Nilai melebihi jumlah Poin yang anda miliki", String.valueOf(n.getError()));
        n.setText("100");
        // 100 points show as Rp1.000, so each point is worth Rp10 here.
        assertEquals("Rp1.000", ((TextView) c.findViewById(R.id.txt_saldo_akhir_poin)).getText().toString());
        c.findViewById(R.id.btn_convert_poin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the points fall from 120 by 100 to 20, and the balance rises from
        // 250000 by 1000 to 251000.
        Jobs.waitFor(() -> ((TextView) d.findViewById(R.id.txt_info_jumlah_poin)).getText().toString().equals("20"));
        synchronized (Store.get()) {
            assertEquals(251000, Store.get().user("1").optInt("saldo"));
        }
    }
}
