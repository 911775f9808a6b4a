/*
 * Robolectric tests of the address screen, run against the stub shop that `Jobs.server()` starts
 * before each test. `buka` signs in, builds `AlamatSaya` and waits for its list adapter. `daftar`
 * renders every card as one line: contact, district line, and an "utama" mark on the main address.
 * New addresses go through the intent `AlamatSaya` starts for a result: the test builds
 * `TambahAlamat` from it, fills the province, city and district spinners in that order with
 * `pilih`, and hands the finished activity's result back with `receiveResult`. Assertions check
 * both the rendered list and the address rows the Store holds for user 1.
 */
package co.belvivik.AKUN;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.Jobs;
import co.belvivik.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopstub.Store;

@RunWith(RobolectricTestRunner.class)
public class AlamatSayaTest {
    /**
     * Robolectric's application context, used both for signing in and for building the screen's
     * intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by `buka`, so `kartu`, `daftar` and `hapus` need `buka` to have run first.
     */
    private AlamatSaya alamat;
    private RecyclerView rv;

    @Before
    public void setUp() {
        Jobs.server();
    }

    /** "Alamat Saya" of the Akun tab (GueUtils.aksiKlik 7), once the list has come. */
    private void buka() {
        Jobs.signIn(app);
        // `setup()` takes the activity through create, start and resume so its views exist; the
        // list adapter is attached later, when the server answers, hence the wait below.
        alamat = Robolectric.buildActivity(AlamatSaya.class, new Intent(app, AlamatSaya.class)).setup().get();
        rv = alamat.findViewById(R.id.rv_alamat_saya);
        Jobs.waitFor(() -> rv.getAdapter() != null);
    }

    /** The card at this position, as the laid-out list shows it. */
    private View kartu(int posisi) {
        // A RecyclerView that is not attached to a window has no child views until it is measured
        // and laid out. This forced 1080x2400 pass creates holders for the positions that fit, so
        // `findViewHolderForAdapterPosition` returns a holder for them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2400);
        return rv.findViewHolderForAdapterPosition(posisi).itemView;
    }

    /** Each card: contact, district line, "utama" for the main one. */
    private String daftar() {
        StringBuilder out = new StringBuilder();
        // `kartu` lays the list out again for each position; an empty list yields the empty
        // string.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = kartu(i);
            out.append(((TextView) v.findViewById(R.id.alamat_kontak)).getText()).append(" | ").append(((TextView) v.findViewById(R.id.alamat_kota)).getText())
                    .append(v.findViewById(R.id.default_alamat).getVisibility() == View.VISIBLE ? " | utama" : "").append('\n');
        }
        return out.toString();
    }

    private void hapus(int posisi) {
        kartu(posisi).findViewById(R.id.hapus_alamat).performClick();
        // Confirms the delete dialog with its positive button; the removal finishes
        // asynchronously, so callers wait on the item count afterwards.
        Jobs.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Picks the named place as a user does: once the list has come and the spinner's own selection of its first place
     * has filled the next one, so that no answer for that first place comes after the pick's.
     */
    private static void pilih(Spinner spinner, String nama, Spinner berikut) {
        // Returns only once the following spinner has an adapter, meaning the load started by this
        // spinner's current selection has already answered.
        Jobs.waitFor(() -> berikut.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(nama)) {
                if (i != spinner.getSelectedItemPosition()) spinner.setSelection(i); // the shown place: no new choice
                return;
            }
        }
        // A name missing from the spinner's items fails the test.
        throw new AssertionError(nama + " not offered");
    }

    @Test
    public void tambahAlamatJadikanUtamaLaluHapusYangLama() {
        buka();
        assertEquals("Budi Santoso (081234567890) | Gambir, Jakarta Pusat, Provinsi DKI Jakarta | utama\n", daftar());

        alamat.findViewById(R.id.fab_add_alamat).performClick();
        // The recorded intent is used twice: to build `TambahAlamat`, and again to match the
        // request when its result is delivered below.
        ShadowActivity.IntentForResult tambahIntent = shadowOf(alamat).getNextStartedActivityForResult();
        TambahAlamat tambah = Robolectric.buildActivity(TambahAlamat.class, tambahIntent.intent).setup().get();
        Spinner kota = tambah.findViewById(R.id.kota_baru), kecamatan = tambah.findViewById(R.id.spinner_kecamatan);
        pilih(tambah.findViewById(R.id.provinsi_baru), "Jawa Barat", kota);
        pilih(kota, "Kabupaten Bandung", kecamatan);
        // The district spinner already has an adapter from the earlier city, so a non-null check
        // alone would pass too early; Soreang as the first entry shows that Kabupaten Bandung's
        // list has arrived.
        Jobs.waitFor(() -> kecamatan.getAdapter() != null && kecamatan.getAdapter().getItem(0).equals("Soreang"));
        ((EditText) tambah.findViewById(R.id.nama_lengkap_manual)).setText("Siti Aminah");
        ((EditText) tambah.findViewById(R.id.nomor_telepon_manual)).setText("081298765432");
        ((EditText) tambah.findViewById(R.id.alamat_lengkap_manual)).setText("Jl. Raya Soreang No. 5");
        tambah.findViewById(R.id.simpan_alamat_manual).performClick();
        // Saving goes to the server; the form finishes only once that answer has come.
        Jobs.waitFor(tambah::isFinishing);
        // Robolectric does not deliver results by itself, so `TambahAlamat`'s result code and
        // intent are passed back here, after which `AlamatSaya` reloads to two entries.
        shadowOf(alamat).receiveResult(tambahIntent.intent, shadowOf(tambah).getResultCode(), shadowOf(tambah).getResultIntent());
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Budi Santoso (081234567890) | Gambir, Jakarta Pusat, Provinsi DKI Jakarta | utama\n"
                + "Siti Aminah (081298765432) | Soreang, Kabupaten Bandung, Provinsi Jawa Barat\n", daftar());

        kartu(1).findViewById(R.id.alamat_utama).performClick();
        // Waiting for both the toast and the "utama" mark on the last card ensures the
        // main-address change is shown before card 0 is deleted.
        Jobs.waitFor(() -> "Alamat utama telah diubah".equals(ShadowToast.getTextOfLatestToast()) && daftar().endsWith("utama\n"));
        hapus(0);
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Alamat telah dihapus", ShadowToast.getTextOfLatestToast());
        assertEquals("Siti Aminah (081298765432) | Soreang, Kabupaten Bandung, Provinsi Jawa Barat | utama\n", daftar());
        // The Store must also hold exactly one address for user 1, not just the list.
        assertEquals(1, Store.get().where("alamat", "id_user", "1").size());
    }

    /** Saved right after a new province is picked, before its cities have come: the old province's city and district are not saved with it. */
    @Test
    public void provinsiBaruTidakDisimpanDenganKecamatanYangLama() {
        buka();
        alamat.findViewById(R.id.fab_add_alamat).performClick();
        TambahAlamat tambah = Robolectric.buildActivity(TambahAlamat.class, shadowOf(alamat).getNextStartedActivityForResult().intent).setup().get();
        Spinner provinsi = tambah.findViewById(R.id.provinsi_baru), kota = tambah.findViewById(R.id.kota_baru), kecamatan = tambah.findViewById(R.id.spinner_kecamatan);
        pilih(provinsi, "Jawa Barat", kota);
        // Lets Jawa Barat's city and district lists arrive before the form is filled.
        Jobs.waitFor(() -> kecamatan.getAdapter() != null);
        ((EditText) tambah.findViewById(R.id.nama_lengkap_manual)).setText("Siti Aminah");
        ((EditText) tambah.findViewById(R.id.nomor_telepon_manual)).setText("081298765432");
        ((EditText) tambah.findViewById(R.id.alamat_lengkap_manual)).setText("Jl. Kebon Sirih No. 5");
        // Switching province just before saving: DKI Jakarta's cities have not come yet, so saving
        // must refuse with the toast rather than store Jawa Barat's city and district.
        pilih(provinsi, "DKI Jakarta", kota);
        tambah.findViewById(R.id.simpan_alamat_manual).performClick();
        assertEquals("Pilih provinsi, kota dan kecamatan terlebih dulu", ShadowToast.getTextOfLatestToast());
    }

    /** An order not yet finished was sent to the main address (as checkout keeps it): the address stays. */
    @Test
    public void alamatPesananYangBelumSelesaiTidakBisaDihapus() throws Exception {
        // Seeded before the list loads: a pending, unprocessed transaction whose address is
        // `id_alamat` 1, the address shown first.
        Store.get().add("transaksi", new JSONObject("{nomor_pembayaran:'2406010013', id_user:'1', status_bayar:'pending',"
                + " status_pengiriman:'belum diproses', alamat:{id_alamat:'1'}}"));
        buka();
        hapus(0);
        // The refusal comes as a dialog, and the Store still holds the one address.
        Jobs.waitFor(() -> Jobs.dialogText().startsWith("Alamat ini sedang digunakan"));
        assertEquals(1, Store.get().where("alamat", "id_user", "1").size());
    }
}
