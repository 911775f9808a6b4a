/*
 * Drives the balance screens reached from the dashboard: the history screen opened through menu
 * code 11, the single-list screen for balance notes with its paging, a web link that refreshes the
 * dashboard balance, and the withdrawal dialog with and without a PIN. Tests change the shared
 * store under its lock before acting. They then find screen texts through Jobs.text or read back
 * the stored withdrawals. The figures assume a starting balance of 250.000, as the history line
 * "247.500 + 2.500 = Rp250.000" shows.
 */
package co.belvivik.FRAGMENT_UTAMA.SALDO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.R;
import id.webview.MyWebClient;
import shopstub.Accounts;
import shopstub.Store;

/** Balance history (mutations, top-ups, withdrawals, paging), refreshing the shown balance, and withdrawing balance. */
@RunWith(RobolectricTestRunner.class)
public class SaldoJobsTest {
    /**
     * Dashboard started fresh for each test; it launches the balance screens and shows the
     * balance.
     */
    private Dashboard_New home;

    @Before
    public void setUp() {
        Jobs.server();
        home = Jobs.dashboard();
    }

    /** The account menu's "Riwayat Saldo & TopUp" (menu code 11; the row shows once the settings are stored). */
    private SaldoHistoryActivity history() {
        GueUtils.aksiKlik(11, "", home);
        // Builds the screen from the intent the dashboard asked to start, so the screen receives
        // the same extras as when opened from the menu.
        SaldoHistoryActivity a = Robolectric.buildActivity(SaldoHistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits for a known history entry so that callers see the loaded lists.
        Jobs.waitFor(() -> Jobs.text(a.getWindow().getDecorView(), "Dana Telah Dikirim") != null);
        return a;
    }

    @Test
    public void historyShowsEachMutationWithTheBalanceAfterItAndTheTopupsAndWithdrawals() {
        View root = history().getWindow().getDecorView();
        assertNotNull(Jobs.text(root, "+ Rp2.500"));
        // A mutation row shows the balance before, the amount and the balance after.
        assertNotNull(Jobs.text(root, "247.500 + 2.500 = Rp250.000"));
        assertNotNull(Jobs.text(root, "Pencairan Dana\nBiaya admin 2500"));
        assertNotNull(Jobs.text(root, "Saldo Masuk"));
        assertNotNull(Jobs.text(root, "Rp50.000"));
    }

    @Test
    public void historyShowsAgainWhenTheScreenIsRecreated() {
        GueUtils.aksiKlik(11, "", home);
        ActivityController<SaldoHistoryActivity> c = Robolectric.buildActivity(SaldoHistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Jobs.waitFor(() -> Jobs.text(c.get().getWindow().getDecorView(), "+ Rp2.500") != null);
        c.recreate(); // as on turning the screen
        // After recreation the list must load again by itself; waiting on the same entry checks
        // this.
        Jobs.waitFor(() -> Jobs.text(c.get().getWindow().getDecorView(), "+ Rp2.500") != null);
        assertNotNull(Jobs.text(c.get().getWindow().getDecorView(), "TopUp " + GueUtils.getNamaSaldo(home))); // the tab keeps its button
    }

    @Test
    public void aPageLinkRefreshesTheShownBalanceFromTheServer() {
        synchronized (Store.get()) {
            // Adds 10.000, so the refreshed balance should be 250.000 + 10.000 = 260.000.
            Accounts.mutasi(Store.get().user("1"), 10000, "manual", "Bonus", null);
        }
        // Passes the refresh link through the web client as a page would, using the shop's site
        // address as the base.
        new MyWebClient(home).shouldOverrideUrlLoading(new WebView(home), new GetDomainName(home).getUrlWebsiteNew() + "/refresh_saldo");
        TextView saldo = home.findViewById(R.id.saldo_info);
        Jobs.waitFor(() -> saldo.getText().toString().equals("Saldo\nRp260.000"));
    }

    @Test
    public void balanceNotesLoadTenAtATimeUntilTheEnd() {
        synchronized (Store.get()) {
            // Eleven more notes, so the list is longer than one page.
            for (int i = 0; i < 11; i++) Accounts.mutasi(Store.get().user("1"), 1000, "manual", "Bonus " + i, null);
        }
        SaldoHistorySingleActivity a = Robolectric.buildActivity(SaldoHistorySingleActivity.class,
                new Intent(home, SaldoHistorySingleActivity.class).putExtra("tipe", "catatan_saldo")).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_topup);
        Jobs.waitFor(() -> rv.getAdapter() != null);
        // The first page holds ten rows.
        assertEquals(10, rv.getAdapter().getItemCount());
        scrollToEnd(a);
        // The second page brings five more, ending the list at 15.
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() == 15);
        scrollToEnd(a); // the server has no more: the loading row goes and the list stays
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() == 15);
    }

    /** Scrolls down: the loading row shows, its request goes 1500 ms later. */
    private static void scrollToEnd(SaldoHistorySingleActivity a) {
        // Settles pending work first so the count taken is the real list size.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = ((RecyclerView) a.findViewById(R.id.rv_topup)).getAdapter().getItemCount();
        NestedScrollView nested = a.findViewById(R.id.nested_history);
        // Scrolls to the bottom of the content, which is what asks for the next page.
        nested.scrollTo(0, nested.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        // The loading row is one extra adapter item, which proves the scroll was noticed.
        assertEquals(shown + 1, ((RecyclerView) a.findViewById(R.id.rv_topup)).getAdapter().getItemCount());
        // 1600 ms passes the 1500 ms delay, so the request actually goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private Dialog withdrawDialog(SaldoHistoryActivity a) {
        Jobs.text(a.getWindow().getDecorView(), "Withdrawal / Tarik Dana Saldo").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog belongs to a fragment tagged "withdraw", committed during the idle above.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("withdraw")).getDialog();
    }

    /**
     * Fills in the amount, bank name and account number, taps send, and confirms the latest alert
     * dialog with its positive button.
     */
    private static void request(Dialog d, String jumlah) {
        ((EditText) d.findViewById(R.id.jumlah_drawl)).setText(jumlah);
        ((EditText) d.findViewById(R.id.nama_bank)).setText("BCA a.n. Budi Santoso");
        ((EditText) d.findViewById(R.id.nomor_rek)).setText("5550001111");
        d.findViewById(R.id.btn_drawl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JSONObject lastWithdrawal() {
        synchronized (Store.get()) {
            // Latest stored withdrawal, read under the store lock.
            return Store.get().list("penarikan").optJSONObject(Store.get().list("penarikan").length() - 1);
        }
    }

    @Test
    public void withdrawalKeepsTheMinimumTheFeeAndTheBalance() {
        Dialog d = withdrawDialog(history());
        EditText jumlah = d.findViewById(R.id.jumlah_drawl);
        View kirim = d.findViewById(R.id.btn_drawl);
        jumlah.setText("20000");
        // 20.000 is under the 50.000 minimum, so an error shows and the send button is hidden.
        assertEquals("Minimum penarikan saldo yaitu Rp50.000", String.valueOf(jumlah.getError()));
        assertEquals(View.GONE, kirim.getVisibility());
        // 248.000 plus the 2.500 fee is 250.500, which is over the 250.000 balance, so sending
        // stays hidden.
        jumlah.setText("248000");
        assertEquals(View.GONE, kirim.getVisibility());
        request(d, "100000");
        // 250.000 − 100.000 − 2.500 fee = 147.500, shown at once.
        assertEquals("Rp147.500", ((TextView) d.findViewById(R.id.saldo_sekarang)).getText().toString());
        // The request reaches the store later, so the test waits for its status.
        Jobs.waitFor(() -> lastWithdrawal().optString("status").equals("pending"));
        assertEquals(100000, lastWithdrawal().optInt("jumlah"));
        assertEquals(2500, lastWithdrawal().optInt("biaya_admin"));
        Jobs.waitFor(() -> Jobs.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Permintaan penarikan dana berhasil!") != null);
    }

    @Test
    public void withdrawalAsksForThePinWhenTheUserHasOne() {
        synchronized (Store.get()) {
            // Stores a PIN as the SHA-256 of "1:123456", so the withdrawal must ask for it.
            Store.put(Store.get().user("1"), "pin", Store.sha256("1:123456"));
        }
        SaldoHistoryActivity a = history();
        request(withdrawDialog(a), "100000");
        Jobs.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("pin") != null);
        Dialog pin = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("pin")).getDialog();
        int[] keys = {R.id.pin_txt_1, R.id.pin_txt_2, R.id.pin_txt_3, R.id.pin_txt_4, R.id.pin_txt_5, R.id.pin_txt_6};
        // Taps pin_txt_1 to pin_txt_6 in order; the withdrawal reaching pending shows the entry
        // was accepted.
        for (int key : keys) pin.findViewById(key).performClick();
        Jobs.waitFor(() -> lastWithdrawal().optString("status").equals("pending"));
    }
}
