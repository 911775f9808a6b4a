/*
 * Robolectric tests of the notifications screen, reached by clicking the dashboard's notification
 * button. The data comes from the store served by the stub shop server. open() turns the
 * dashboard's recorded start into a running NotifikasiActivity and waits until both list fragments
 * have adapters; every test calls it first. The tests read the store under its lock to check what
 * the screen sent back: a notification marked as read, or one deleted.
 */
package co.belvivik.NOTIFIKASI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.Jobs;
import co.belvivik.R;
import shopstub.ShopServer;
import shopstub.Store;

/** Notifications: the unread and read lists with paging, opening one, and selecting some to delete. */
@RunWith(RobolectricTestRunner.class)
public class NotifJobsTest {
    /**
     * Set by open() and read by the tests and their waitFor lambdas, so open() must run before any
     * of them.
     */
    private NotifikasiActivity notif;

    @Before
    public void setUp() {
        Jobs.server();
    }

    private NotifikasiActivity open() {
        Dashboard_New home = Jobs.dashboard();
        home.findViewById(R.id.notif_dashboard).performClick();
        // The click only records the intent; Robolectric does not launch it, so the activity is
        // built from that intent here. getNextStartedActivity consumes the intent.
        notif = Robolectric.buildActivity(NotifikasiActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The two lists load asynchronously, so nothing can be looked up in them until both
        // fragments have an adapter.
        Jobs.waitFor(() -> notif.belumDibaca.adapter != null && notif.sudahDibaca.adapter != null);
        return notif;
    }

    /**
     * Walks up from the title's view to the enclosing view with id cardview_notif, so the click
     * reaches the card's own listener; the title must lie inside such a card.
     */
    private static View card(View root, String judul) {
        View v = Jobs.text(root, judul);
        while (v.getId() != R.id.cardview_notif) v = (View) v.getParent();
        return v;
    }

    private static boolean dibaca(String id) {
        // The store is locked for the read, as every store access in these tests is, because the
        // server side writes to it from another thread; optBoolean gives false when the flag is
        // absent.
        synchronized (Store.get()) {
            return Store.get().find("notifikasi", "id_notifikasi", id).optBoolean("dibaca");
        }
    }

    @Test
    public void unreadAndReadListsAndOpeningOneShowsItsTextAndMarksItRead() {
        open();
        assertNotNull(Jobs.text(notif.belumDibaca.getView(), "Pesanan selesai"));
        assertNotNull(Jobs.text(notif.sudahDibaca.getView(), "Selamat datang"));
        card(notif.belumDibaca.getView(), "Pesanan selesai").performClick();
        TextView tujuan = ShadowDialog.getLatestDialog().findViewById(R.id.tujuan);
        // trim drops any whitespace around the text the dialog shows.
        assertEquals("Pesanan 2406010001 telah selesai.", tujuan.getText().toString().trim());
        // The read flag is written through the server after the dialog opens, so the test polls
        // rather than asserting at once.
        Jobs.waitFor(() -> dibaca("2"));
    }

    @Test
    public void bothListsLoadEightAtATime() {
        synchronized (Store.get()) {
            // Adds ids 10 to 29 with distinct timestamps (10:00:10 to 10:00:29); even i is read
            // and odd i unread, so ten are added to each list.
            for (int i = 0; i < 20; i++) {
                Store.get().add("notifikasi", ShopServer.json("id_notifikasi", String.valueOf(10 + i), "id_user", "1", "judul_notif", "Promo " + i,
                        "isi_notif", "Diskon", "tipe_tujuan", "text", "tujuan", "<p>Diskon</p>", "tanggal", "2024-05-01 10:00:" + (10 + i), "dibaca", i % 2 == 0));
            }
        }
        open();
        RecyclerView belum = notif.findViewById(R.id.rv_belum_dibaca), sudah = notif.findViewById(R.id.rv_sudah_dibaca);
        // The first page holds eight items in each list, although both lists have more.
        assertEquals(8, belum.getAdapter().getItemCount());
        assertEquals(8, sudah.getAdapter().getItemCount());
        // Scrolls both the unread RecyclerView and the outer NestedScrollView to the bottom, then
        // lets 1.6 seconds of main-looper time pass so any delayed next-page load can fire.
        belum.scrollBy(0, 10000);
        NestedScrollView nested = notif.findViewById(R.id.nested_notif);
        nested.scrollTo(0, nested.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Eleven per list is the ten added above plus the one seeded notification of each kind, so
        // the second page brings in the remaining three.
        Jobs.waitFor(() -> belum.getAdapter().getItemCount() == 11 && sudah.getAdapter().getItemCount() == 11);
    }

    @Test
    public void selectedNotificationsAreDeleted() {
        open();
        // With nothing selected, menu item 2 only shows the toast.
        shadowOf(notif).clickMenuItem(2);
        assertEquals("Pilih notifikasi yang akan dihapus", ShadowToast.getTextOfLatestToast());
        // After menu item 1 and an idle looper, tapping the card selects it instead of opening it,
        // as the deletion below shows.
        shadowOf(notif).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        card(notif.belumDibaca.getView(), "Pesanan selesai").performClick();
        shadowOf(notif).clickMenuItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor(() -> "Notifikasi berhasil dihapus".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (Store.get()) {
            // Only the selected notification, id 2, is removed; id 1 stays.
            assertNull(Store.get().find("notifikasi", "id_notifikasi", "2"));
            assertNotNull(Store.get().find("notifikasi", "id_notifikasi", "1"));
        }
    }
}
