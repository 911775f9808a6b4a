/*
 * Hosts a TransaksiFragment in the frameLayout container under a flat action bar titled "Pesanan
 * Saya" whose up button closes the activity.
 */
package co.belvivik.RIWAYAT_TRANSAKSI;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import co.belvivik.FRAGMENT_UTAMA.TransaksiFragment;
import co.belvivik.R;

// daftar pesanan (tagihan, proses, riwayat) di luar halaman utama
public class ListTransaksiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_transaksi);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pesanan Saya");
        // Only on a first creation: after recreation the fragment manager has already restored the
        // fragment, and a new replace would throw it and its state away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout, new TransaksiFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
