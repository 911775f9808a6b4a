/*
 * Robolectric tests of the chat screens. Each test starts at the dashboard's chat button, goes to
 * `SemuaChatActivity`, and builds each `ChatActivity` from the intent the previous screen
 * recorded. Messages sent through the UI are checked in the Store's "chat" table, keyed by
 * `id_barang`; admin messages use "admin". `pesan` reads that table while holding a lock on the
 * Store object. Image messages are followed from a gallery result, through upload, to their
 * display in the conversation, the viewer and the download. The remaining tests cover deleting the
 * admin conversation and loading older messages.
 */
package co.belvivik.AKUN.CHAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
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

/** Chat: the list of conversations, one about a product or with the admin, sending text and images and opening them, older messages, deleting. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * The conversation list opened in `setUp`; by the time a test runs, its product-conversation
     * adapter is in place.
     */
    private SemuaChatActivity semua;

    @Before
    public void setUp() {
        Jobs.server();
        Dashboard_New home = Jobs.dashboard();
        home.findViewById(R.id.chat_dashboard).performClick();
        // The dashboard's click only records an intent; the next activity is built from it by
        // hand.
        semua = Robolectric.buildActivity(SemuaChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Jobs.waitFor(() -> ((RecyclerView) semua.findViewById(R.id.rv_chat_barang)).getAdapter() != null);
    }

    private ChatActivity next(Activity from) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Waits until messages are bound, so callers can look up texts in the conversation
        // straight away.
        Jobs.waitFor(() -> ((RecyclerView) chat.findViewById(R.id.rv_chat)).getAdapter().getItemCount() > 0);
        return chat;
    }

    private static List<JSONObject> pesan(String idBarang) {
        // Locks the same Store object the seeding in
        // `olderMessagesLoadFromTheButtonAboveTheFirstDate` locks.
        synchronized (Store.get()) {
            return Store.get().where("chat", "id_barang", idBarang);
        }
    }

    private static void kirim(ChatActivity chat, String teks) {
        ((EditText) chat.findViewById(R.id.isi_chat)).setText(teks);
        chat.findViewById(R.id.kirim_chat).performClick();
    }

    @Test
    public void aProductConversationShowsItsMessagesAndSendsTextAndImages() throws Exception {
        // The click listener sits on the card rather than on the name text, so the search climbs
        // parents until it reaches the view with the card's id.
        View row = Jobs.text(semua.getWindow().getDecorView(), "Kaos Polos Premium");
        while (row.getId() != R.id.cardview_chat_barang) row = (View) row.getParent();
        row.performClick();
        ChatActivity chat = next(semua);
        View root = chat.getWindow().getDecorView();
        assertNotNull(Jobs.text(root, "Ukuran XL lengan pendek masih ada?"));
        assertNotNull(Jobs.text(root, "Masih ada kak, silakan diorder."));
        kirim(chat, "Saya ambil 2 ya");
        // Product 1 starts with two seeded messages, so the sent text becomes the third, at index
        // 2.
        Jobs.waitFor(() -> pesan("1").size() == 3);
        assertEquals("Saya ambil 2 ya", pesan("1").get(2).optString("pesan"));

        chat.findViewById(R.id.kirim_gambar).performClick();
        ListView pilihan = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicking with the adapter's own row view triggers the dialog's item listener, which
        // starts a picker activity whose result is supplied below.
        pilihan.performItemClick(pilihan.getAdapter().getView(1, null, pilihan), 1, 1); // Gallery
        File file = new File(chat.getCacheDir(), "foto.png");
        // Writes a real 40x20 PNG to the cache directory, so the chat can read the returned Uri
        // like a gallery file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Jobs.waitFor(() -> pesan("1").size() == 4);
        // An image message stores its URL as the text; the part after `Store.STORAGE_URL` is the
        // upload key, used to fetch the bytes that were sent.
        String url = pesan("1").get(3).optString("pesan");
        byte[] sent = Store.get().upload(url.substring(Store.STORAGE_URL.length()));

        // the conversation shows it as a picture loaded from the shop's storage, and a tap opens it in the viewer
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        // Each pass advances the main looper by 250 ms, until the last row shows a loaded bitmap.
        Jobs.waitFor(() -> { // the image loader delivers in batches a moment apart; the send's answer rebinds the rows
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            ImageView shownNow = rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1).findViewById(R.id.gambar_chat);
            return shownNow.getVisibility() == View.VISIBLE && shownNow.getDrawable() instanceof BitmapDrawable;
        });
        View pic = rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1);
        ImageView gambar = pic.findViewById(R.id.gambar_chat);
        Bitmap kept = BitmapFactory.decodeByteArray(sent, 0, sent.length), shown = ((BitmapDrawable) gambar.getDrawable()).getBitmap();
        // The shown bitmap keeps the uploaded image's aspect ratio at 600 px high: for a 40x20
        // upload the width is 600 * 40 / 20 = 1200, using integer division as here.
        assertEquals(600 * kept.getWidth() / kept.getHeight(), shown.getWidth()); // 600 high
        // An image message hides its text view.
        assertEquals(View.GONE, pic.findViewById(R.id.txt_chat).getVisibility());
        pic.findViewById(R.id.cardview_chat).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(url, viewer.getStringExtra("url"));

        // held down, it offers "Download Gambar": the viewer loads the picture and saves it
        pic.findViewById(R.id.cardview_chat).performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The download runs in a fresh viewer built from the intent the menu started.
        ImageViewerActivity unduh = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        Jobs.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return "Gambar berhasil disimpan ke Gallery".equals(ShadowToast.getTextOfLatestToast());
        });
        // The viewer holds the picture at its uploaded width, not at the row's 600-high scaling.
        assertEquals(kept.getWidth(), ((BitmapDrawable) ((ImageView) unduh.findViewById(R.id.viewimage)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theAdminConversationIsSentToAndDeleted() {
        semua.findViewById(R.id.btn_chatadmin).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(semua).getNextStartedActivity()).setup().get();
        assertEquals("Chat Admin", chat.getSupportActionBar().getTitle());
        kirim(chat, "Halo admin, toko buka jam berapa?");
        // Admin messages are stored under `id_barang` "admin"; this one is the first.
        Jobs.waitFor(() -> pesan("admin").size() == 1);
        shadowOf(chat).clickMenuItem(R.id.delete_allchat);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor(() -> "Percakapan telah dihapus".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting empties both the Store's admin conversation and the open list.
        assertTrue(pesan("admin").isEmpty());
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.rv_chat)).getAdapter().getItemCount());
    }

    @Test
    public void olderMessagesLoadFromTheButtonAboveTheFirstDate() {
        synchronized (Store.get()) {
            // Seeds 35 messages for product 2 with ids 100 to 134. The day is 1 + i / 10, giving
            // days 1 to 4 (i 0–9 is day 1, i 30–34 is day 4), and the minute is 10 + i, from 09:10
            // to 09:44.
            for (int i = 0; i < 35; i++) {
                Store.get().add("chat", ShopServer.json("id_chat", String.valueOf(100 + i), "id_user", "1", "id_barang", "2", "dari", "user",
                        "pesan", "Pesan " + i, "tanggal", "2024-06-0" + (1 + i / 10) + " 09:" + (10 + i) + ":00", "dibaca", true));
            }
        }
        // Opens the conversation directly with its extras, skipping the list.
        Intent intent = new Intent(semua, ChatActivity.class).putExtra("id_barang", "2").putExtra("nama_barang", "Kemeja Flanel Kotak");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // The newest 30 are i 5 to 34. Days 1 (i 5–9) through 4 all appear, giving 30 rows plus 4
        // date headers.
        assertEquals(30 + 4, rv.getAdapter().getItemCount()); // the newest 30 under their 4 dates
        rv.scrollToPosition(0);
        // Scrolls to the top and idles, so the load-more button row is bound before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewById(R.id.btn_load_more_chat).performClick();
        // All 35 messages still fall under the same 4 dates; `endofline` then reports that nothing
        // older remains.
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() == 35 + 4);
        assertTrue(chat.endofline);
    }
}
