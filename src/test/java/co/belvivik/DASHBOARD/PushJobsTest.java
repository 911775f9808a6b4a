/*
 * Opens the dashboard and feeds push-notification payloads to the push library as if the user had
 * tapped them. It then checks what follows: the activity the dashboard starts and its extras, or,
 * for a notification payload, the dialog text and the stored read flag. Each payload is a JSON
 * object whose "tipe" chooses the branch.
 */
package co.belvivik.DASHBOARD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.belvivik.AKUN.CHAT.ChatActivity;
import co.belvivik.AKUN.CHAT.SemuaChatActivity;
import co.belvivik.Jobs;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import shopstub.Store;

/** A push notification the user opens (handed over by the push service) opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * The dashboard every push is delivered to; its shadow records the activities it is asked to
     * start.
     */
    private Dashboard_New home;

    @Before
    public void setUp() {
        Jobs.server();
        home = Jobs.dashboard();
    }

    /**
     * Asserts that the library accepted the payload, then returns the next activity the dashboard
     * was asked to start, or null if it started none.
     */
    private Intent open(String data) throws Exception {
        assertTrue(OneSignal.deliverNotificationOpened(new JSONObject(data)));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void chatAndTransactionPushesOpenTheirScreens() throws Exception {
        Intent chat = open("{\"tipe\":\"chat\",\"id_barang\":\"1\",\"nama_barang\":\"Kaos Polos Premium\"}");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("id_barang"));
        // An "admin" item id goes to the list of all chats rather than one item's chat, and the
        // "admin" extra carries the same word.
        Intent admin = open("{\"tipe\":\"chat\",\"id_barang\":\"admin\"}");
        assertEquals(SemuaChatActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals("admin", admin.getStringExtra("admin"));
        Intent transaksi = open("{\"tipe\":\"transaksi\",\"nomor_pembayaran\":\"2406010001\"}");
        assertEquals(DetailTransaksi.class.getName(), transaksi.getComponent().getClassName());
        assertEquals("2406010001", transaksi.getStringExtra("nomor_pembayaran"));
    }

    @Test
    public void notificationPushShowsItsTextAndMarksItRead() throws Exception {
        open("{\"tipe\":\"notif\",\"id_notifikasi\":\"2\"}");
        // The dialog appears later, so the test waits until the latest dialog exists and holds its
        // tujuan view before reading it.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tujuan) != null);
        TextView tujuan = ShadowDialog.getLatestDialog().findViewById(R.id.tujuan);
        assertEquals("Pesanan 2406010001 telah selesai.", tujuan.getText().toString().trim());
        // The store is read under its own lock, as everywhere else these tests touch it.
        synchronized (Store.get()) {
            assertTrue(Store.get().find("notifikasi", "id_notifikasi", "2").optBoolean("dibaca"));
        }
    }
}
