/*
 * Shows notifications in two tabs, unread and read, each a fragment in a ViewPager. Menu item 1
 * switches selection mode and asks both fragments to redraw through checkUlang; item 2 exists only
 * in selection mode and deletes the ids collected in id_notif after the user confirms. The ids are
 * sent as a JSON array, and on success the activity relaunches itself so both tabs load again.
 */
package co.belvivik.NOTIFIKASI;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import id.costum.AdapterFragment;

import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;

public class NotifikasiActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    // mode pilih untuk dihapus dan id notifikasi yang dipilih (diisi Recycler_Notifikasi)
    public boolean pilih_hapus = false;
    /**
     * A LinkedHashSet keeps the ids in the order they were picked and ignores the same id added
     * twice.
     */
    public LinkedHashSet<String> id_notif = new LinkedHashSet<>();
    /**
     * Both fragments are kept in fields so that toggling the mode can reach them directly.
     */
    BelumDibaca belumDibaca;
    SudahDibaca sudahDibaca;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        belumDibaca = new BelumDibaca();
        sudahDibaca = new SudahDibaca();
        AdapterFragment adapter = new AdapterFragment(getSupportFragmentManager());
        adapter.addFragment(belumDibaca, "Belum Dibaca");
        adapter.addFragment(sudahDibaca, "Sudah Dibaca");
        ViewPager notif_viewpager = findViewById(R.id.notif_viewpager);
        notif_viewpager.setAdapter(adapter);
        TabLayout notif_tabs = findViewById(R.id.notif_tabs);
        notif_tabs.setupWithViewPager(notif_viewpager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt after each invalidateOptionsMenu, so the label follows pilih_hapus;
        // ids 1 and 2 are the ones matched in onOptionsItemSelected.
        menu.add(0, 1, 0, pilih_hapus ? "Batal" : "Pilih").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (pilih_hapus) {
            menu.add(0, 2, 1, "Hapus").setIcon(R.drawable.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == 1) {
            // The fragments are told to redraw right after the flag flips, so they see the new
            // mode.
            pilih_hapus = !pilih_hapus;
            belumDibaca.checkUlang();
            sudahDibaca.checkUlang();
            // Rebuilds the menu so that "Batal" and the delete item appear or disappear.
            invalidateOptionsMenu();
        } else if (item.getItemId() == 2) {
            // With nothing selected, only a hint is shown and no request is made.
            if (id_notif.isEmpty()) {
                Toasty.info(this, "Pilih notifikasi yang akan dihapus", Toasty.LENGTH_SHORT).show();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("Hapus " + id_notif.size() + " notifikasi yang dipilih?")
                        .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hapusNotif();
                            }
                        })
                        .setNegativeButton("Batal", null)
                        .show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void hapusNotif() {
        GueUtils.showSimpleProgressDialog(this, "Silahkan tunggu", "Menghapus notifikasi...", false);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/notifikasi/hapus_notif.php");
        // The set becomes a JSON array string; for example, ids "5" and "9" are sent as ["5","9"].
        params.put("id_notifikasi", new JSONArray(id_notif).toString());
        // onTaskCompleted ignores the request id, since this is the only request this activity
        // makes.
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        GueUtils.removeSimpleProgressDialog();
        // Only GueUtils.cekStatusRespon decides between success and failure.
        if (GueUtils.cekStatusRespon(response)) {
            Toasty.success(this, "Notifikasi berhasil dihapus", Toasty.LENGTH_SHORT).show();
            // muat ulang kedua tab
            startActivity(getIntent());
            finish();
            // The zero animations make the relaunch look like an in-place reload instead of a new
            // screen.
            overridePendingTransition(0, 0);
        } else {
            // On failure the selection and the mode stay as they are, so the user can try again.
            Toasty.error(this, "Notifikasi gagal dihapus, silahkan coba lagi", Toasty.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {
        // A timeout only removes the progress dialog and shows no message.
        GueUtils.removeSimpleProgressDialog();
    }
}
