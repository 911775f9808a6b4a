/*
 * Shows a thank-you message for the order number passed in the nomor_pembayaran extra. Both the
 * button and the back key open Dashboard_New with tujuan set to proses and clear the task, so the
 * user cannot go back to this screen or the ones before it.
 */
package co.belvivik.KONFIRMASI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.R;

public class KonfirmasiBerhasil extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_berhasil);
        getSupportActionBar().setTitle("Konfirmasi Pembayaran");

        TextView konfirmasi_nomor = findViewById(R.id.konfirmasi_nomor);
        Button konfirmasi_btn = findViewById(R.id.konfirmasi_btn);

        String nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran");
        // A missing extra appears as the text null inside the message.
        konfirmasi_nomor.setText("Bukti pembayaran untuk pesanan #" + nomor_pembayaran + " telah kami terima.\nKami akan segera memeriksa pembayaran anda.");

        konfirmasi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // kembali ke daftar pesanan yang sedang diproses
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Dashboard_New.class);
        intent.putExtra("tujuan", "proses");
        intent.putExtra("new", "new");
        // NEW_TASK together with CLEAR_TASK removes the existing task before the dashboard starts,
        // leaving only the dashboard on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
