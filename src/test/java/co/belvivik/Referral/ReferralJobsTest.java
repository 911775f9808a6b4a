/*
 * Checks the referral screen against the shop server. Each test starts the server and a dashboard,
 * then either edits the signed-in user 1 or adds users in the Store while holding its lock.
 * ReferralActivity is opened straight from an intent, and the views are polled until the loaded
 * data shows. The tests cover the code, the member count and history line, replacing the code with
 * one of at least three characters, joining the programme, and the account menu leaving the entry
 * out on the free plan.
 */
package co.belvivik.Referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.Jobs;
import co.belvivik.R;
import shopstub.ShopServer;
import shopstub.Store;

/** The referral programme: its info, joining it, choosing a code, and the members who joined under it. */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {
    private Dashboard_New home;

    @Before
    public void setUp() {
        Jobs.server();
        // The dashboard is built first, so open() has a context for its intent and the menu test
        // has a fragment host to switch.
        home = Jobs.dashboard();
    }

    /** The screen as the shop's popup action 14 opens it (PopUpUtils); the account menu offers it only on a paid plan. */
    private ReferralActivity open() {
        return Robolectric.buildActivity(ReferralActivity.class, new Intent(home, ReferralActivity.class)).setup().get();
    }

    @Test
    public void infoShowsTheCodeAndLimitsAnOwnCodeReplacesItAndTheHistoryListsTheMembers() {
        synchronized (Store.get()) {
            // Sari is user 2 with upline 1, so she joined under the signed-in user's code;
            // status_email 0 gives her history line the pending, unconfirmed-email status.
            Store.get().add("user", ShopServer.json("id_user", "2", "nama_user", "Sari", "upline", "1", "status_email", "0",
                    "tanggal_daftar", "2024-06-01 10:00:00", "status_akun", "aktif"));
        }
        ReferralActivity a = open();
        View root = a.getWindow().getDecorView();
        TextView kode = a.findViewById(R.id.txt_ref);
        Jobs.waitFor(() -> kode.getText().toString().equals("BUDI01"));
        // 1 / 10 counts the one member just added against the screen's maximum of ten.
        assertEquals("1 / 10", ((TextView) a.findViewById(R.id.txt_maxmember)).getText().toString());
        assertNotNull(Jobs.text(root, "2024-06-01 10:00:00.\nKomisi : Rp10.000\nStatus :  Pending. Email user belum dikonfirmasi."));

        EditText baru = a.findViewById(R.id.nama_kostum);
        // Two characters are under the minimum of three, so saving leaves an error on the field
        // instead of changing the code.
        baru.setText("ab");
        a.findViewById(R.id.btn_simpan_ref).performClick();
        assertEquals("Kode Referral minimal 3 karakter", String.valueOf(baru.getError()));
        baru.setText("budiku");
        a.findViewById(R.id.btn_simpan_ref).performClick();
        // The entered budiku is expected back upper-cased as BUDIKU, and only after the save has
        // gone through, hence the wait.
        Jobs.waitFor(() -> kode.getText().toString().equals("BUDIKU"));
    }

    @Test
    public void aMemberOutsideTheProgrammeJoinsAndGetsACode() {
        synchronized (Store.get()) {
            // An empty code and status_referral 0 put user 1 outside the programme, which is what
            // makes the join button appear once the data loads.
            Store.put(Store.get().user("1"), "kode_referral", "");
            Store.put(Store.get().user("1"), "status_referral", "0");
        }
        ReferralActivity a = open();
        View gabung = a.findViewById(R.id.btn_gabung_ref);
        Jobs.waitFor(() -> gabung.getVisibility() == View.VISIBLE);
        gabung.performClick();
        // BUDIS1 is the code expected from joining; the test waits for it because the join
        // completes asynchronously after the click.
        Jobs.waitFor(() -> ((TextView) a.findViewById(R.id.txt_ref)).getText().toString().equals("BUDIS1"));
    }

    @Test
    public void theAccountMenuOffersReferralOnlyOnAPaidPlan() {
        // Fragment index 4 is the account page; its Promo & Voucher entry shows the menu has
        // loaded before the missing entry is checked.
        home.changeFragment(4);
        Jobs.waitFor(() -> Jobs.text(home.getWindow().getDecorView(), "Promo & Voucher") != null);
        assertNull(Jobs.text(home.getWindow().getDecorView(), "Program Referral")); // the seed's shop is on the free plan
    }
}
