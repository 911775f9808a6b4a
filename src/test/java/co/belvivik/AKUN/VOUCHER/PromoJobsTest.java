package co.belvivik.AKUN.VOUCHER;

import static org.junit.Assert.assertEquals;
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

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.R;
import shopstub.Store;

/** Vouchers (public, for points, mine), redeeming one with points, the points history and converting points to balance. */
@RunWith(RobolectricTestRunner.class)
public class PromoJobsTest {
    private PromoActivity promo;

    @Before
    public void setUp() {
        Jobs.server();
        Dashboard_New home = Jobs.dashboard();
        Jobs.waitFor(() -> GueUtils.getStatusPoin(home));
        promo = Robolectric.buildActivity(PromoActivity.class, Jobs.tapAkunMenu(home, "Promo & Voucher")).setup().get();
    }

    private static int poin() {
        synchronized (Store.get()) {
            return Store.get().user("1").optInt("poin");
        }
    }

    private Dialog openRedeem(View tab) {
        View card = Jobs.text(tab, "POIN25");
        while (card.getId() != R.id.cardview_voucher) card = (View) card.getParent();
        card.performClick();
        Jobs.waitFor(() -> promo.getSupportFragmentManager().findFragmentByTag("redeem") != null);
        Dialog d = ((DialogFragment) promo.getSupportFragmentManager().findFragmentByTag("redeem")).getDialog();
        Jobs.waitFor(() -> ((TextView) d.findViewById(R.id.redeem_jumlah_poin)).getText().toString().equals("100 Poin"));
        d.findViewById(R.id.redeem_btn_voucher).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void vouchersListThenRedeemingForPointsMovesOneToMineAndTooFewPointsAreRefused() {
        View publik = promo.adapter.getItem(0).getView(), tukar = promo.adapter.getItem(1).getView(), punyaku = promo.adapter.getItem(2).getView();
        Jobs.waitFor(() -> Jobs.text(publik, "HEMAT10") != null && Jobs.text(tukar, "POIN25") != null
                && Jobs.text(punyaku, "Belum ada data voucher") != null);
        assertNull(Jobs.text(publik, "POIN25"));

        ((AlertDialog) openRedeem(tukar)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor(() -> "Voucher berhasil diredeem".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Jobs.waitFor(() -> Jobs.text(punyaku, "POIN25") != null);
        assertEquals(20, poin());

        Dialog tolak = openRedeem(tukar); // 20 points left for a 100-point voucher
        assertNotNull(Jobs.text(tolak.getWindow().getDecorView(), "Poin tidak cukup"));
        assertEquals(20, poin());
    }

    @Test
    public void pointsHistoryAndConvertingMultiplesOfTheRateIntoBalance() {
        shadowOf(promo).clickMenuItem(133);
        Jobs.waitFor(() -> promo.getSupportFragmentManager().findFragmentByTag("lihat_poin") != null);
        Dialog d = ((DialogFragment) promo.getSupportFragmentManager().findFragmentByTag("lihat_poin")).getDialog();
        Jobs.waitFor(() -> ((TextView) d.findViewById(R.id.txt_info_jumlah_poin)).getText().toString().equals("120"));
        assertNotNull(Jobs.text(d.getWindow().getDecorView(), "Transaksi Selesai"));
        d.findViewById(R.id.card_info_convert_poin).performClick();
        Dialog c = ShadowDialog.getLatestDialog();
        EditText n = c.findViewById(R.id.edit_convert_poin);
        n.setText("110");
        assertEquals("Inputkan nilai kelipatan 100", String.valueOf(n.getError()));
        n.setText("200");
        assertEquals("Nilai melebihi jumlah Poin yang anda miliki", String.valueOf(n.getError()));
        n.setText("10000000000"); // longer than any balance can be
        assertEquals("Nilai melebihi jumlah Poin yang anda miliki", String.valueOf(n.getError()));
        n.setText("100");
        assertEquals("Rp1.000", ((TextView) c.findViewById(R.id.txt_saldo_akhir_poin)).getText().toString());
        c.findViewById(R.id.btn_convert_poin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor(() -> ((TextView) d.findViewById(R.id.txt_info_jumlah_poin)).getText().toString().equals("20"));
        synchronized (Store.get()) {
            assertEquals(251000, Store.get().user("1").optInt("saldo"));
        }
    }
}
