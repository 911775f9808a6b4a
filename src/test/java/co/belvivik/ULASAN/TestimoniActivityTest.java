/*
 * Drives TestimoniActivity through the intent the dashboard's account menu produces, then reads
 * the rendered list back as text. open() builds the screen and keeps its RecyclerView, and shown()
 * waits for an expected item count before joining each card's name, text and photo flag. One test
 * writes a testimonial, first too short and then with a gallery photo, and checks the list and the
 * stored record. The other seeds two testimonials, reports the other user's and deletes the user's
 * own.
 */
package co.belvivik.ULASAN;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.Jobs;
import co.belvivik.R;
import shopstub.ShopServer;
import shopstub.Store;

/** The app's testimonials from the account menu (akun/ulasan/*testimoni*): read, write one with a photo, report another's, delete one's own. */
@RunWith(RobolectricTestRunner.class)
public class TestimoniActivityTest {
    /**
     * Set only by open(), so each test must call open() before shown() or any lookup on rv.
     */
    private TestimoniActivity screen;
    private RecyclerView rv;

    @Before
    public void setUp() {
        Jobs.server();
    }

    private void open() {
        // The intent comes from tapping the "Testimoni Belvivik" menu row, so the screen starts
        // with whatever extras that route adds.
        Intent intent = Jobs.tapAkunMenu(Jobs.dashboard(), "Testimoni Belvivik");
        screen = Robolectric.buildActivity(TestimoniActivity.class, intent).setup().get();
        rv = screen.findViewById(R.id.rv_testimoni);
    }

    /** Name and text of each testimonial shown, once the list has (re)loaded to this many. */
    private String shown(int count) {
        // Waiting for an exact count keeps a list still showing its old size from being read.
        // After submitting, shown(2) returns only once the new entry has arrived.
        Jobs.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        // Without measure and layout the RecyclerView has no child views, and
        // findViewHolderForAdapterPosition would return null. 4000 px of height leaves room for
        // the two cards these tests show.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View card = rv.findViewHolderForAdapterPosition(i).itemView;
            out.append(((TextView) card.findViewById(R.id.txt_nama_user)).getText()).append(": ")
                    .append(((TextView) card.findViewById(R.id.txt_isi_testimoni)).getText())
                    .append(card.findViewById(R.id.gambar_testimoni).getVisibility() == View.VISIBLE ? " [foto]" : "").append('\n');
        }
        return out.toString();
    }

    @Test
    public void writeATestimonialWithAPhoto() throws Exception {
        open();
        assertEquals("Siti Aminah: Belanja di aplikasi ini gampang, admin ramah dan barang cepat sampai. Recommended!\n", shown(1));
        // Idling the main looper lets the dialog fragment's transaction run, so the "testimoni"
        // tag can be found.
        screen.findViewById(R.id.txt_testimoni).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("testimoni")).getDialog().getWindow().getDecorView();
        // performClick on a view without a listener does nothing, so the test waits until the
        // submit button is wired.
        Jobs.waitFor(() -> dialog.findViewById(R.id.btn_testimoni).hasOnClickListeners());

        EditText isi = dialog.findViewById(R.id.txt_testimoni_lengkap);
        isi.setText("Mantap");
        dialog.findViewById(R.id.btn_testimoni).performClick();
        // The short text gets a field error. The later shown(2) shows that only one entry was ever
        // added.
        assertEquals("Teks terlalu sedikit, silahkan tulis sedikit lebih panjang.", isi.getError().toString());

        dialog.findViewById(R.id.foto_testimoni).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult galeri = shadowOf(screen).getNextStartedActivityForResult();
        // A real 32×32 PNG in the cache dir gives the returned file URI a decodable image.
        File foto = new File(screen.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(galeri.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));

        isi.setText("Pengiriman cepat, barang sesuai foto dan adminnya ramah sekali.");
        dialog.findViewById(R.id.btn_testimoni).performClick();
        // The new testimonial is listed above the seeded one and carries the photo flag.
        assertEquals("Budi Santoso: Pengiriman cepat, barang sesuai foto dan adminnya ramah sekali. [foto]\n"
                + "Siti Aminah: Belanja di aplikasi ini gampang, admin ramah dan barang cepat sampai. Recommended!\n", shown(2));
        JSONObject saved;
        // The read holds the Store instance's monitor, so it cannot interleave with other code
        // that synchronizes on the same object.
        synchronized (Store.get()) {
            saved = Store.get().find("testimoni", "id_user", "1");
        }
        // The test never sets tingkat_kepuasan, so "puas" comes from the screen itself.
        assertEquals("puas", saved.optString("tingkat_kepuasan"));
        // The url_gambar prefix shows that the picked photo was stored and referenced through the
        // store's storage URL.
        assertEquals(true, saved.optString("url_gambar").startsWith(Store.STORAGE_URL));
    }

    @Test
    public void reportAnotherAndDeleteOwn() {
        // Row 2 belongs to user 1 and has no nama_user, yet it shows as "Budi Santoso". It is
        // listed first, ahead of the older row 1.
        ShopServer.set("testimoni", "[{\"id_testimoni\":\"1\",\"id_user\":\"2\",\"nama_user\":\"Siti Aminah\",\"testimoni\":\"Spam murah\",\"tanggal\":\"2024-05-30 20:00:00\"},"
                + "{\"id_testimoni\":\"2\",\"id_user\":\"1\",\"testimoni\":\"Puas belanja\",\"tanggal\":\"2024-06-01 08:00:00\"}]");
        open();
        assertEquals("Budi Santoso: Puas belanja\nSiti Aminah: Spam murah\n", shown(2));

        // Position 1 is the other user's card. Its report view opens a popup whose item 0 here
        // reports the testimonial.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_testimoni_report).performClick();
        Jobs.popupItem(screen, 0);
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Budi Santoso: Puas belanja\n", shown(1));
        assertEquals("Terimakasih, laporan anda telah kami terima", ShadowToast.getTextOfLatestToast());

        // On the user's own card, item 0 of the same popup deletes instead of reporting.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_testimoni_report).performClick();
        Jobs.popupItem(screen, 0);
        assertEquals("Apakah Anda yakin ingin menghapus testimoni Anda?", Jobs.dialogText());
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // With no testimonial left, the empty-state view appears instead of any card, so shown(0)
        // is not used.
        Jobs.waitFor(() -> screen.findViewById(R.id.ulasan_nodata).getVisibility() == View.VISIBLE);
        assertEquals("Testimoni anda telah dihapus", ShadowToast.getTextOfLatestToast());
        // One row stays in the store because reporting hid the other testimonial from the list
        // without removing it.
        synchronized (Store.get()) {
            assertEquals(1, Store.get().list("testimoni").length());
        }
    }
}
