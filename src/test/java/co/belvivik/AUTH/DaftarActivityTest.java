/*
 * Robolectric tests of registration. bukaDaftar reaches DaftarActivity through the login screen's
 * Daftar button, and isi fills the five fields and submits. One test registers with a referral
 * code and checks the stored session and the new user record. The other checks the errors for a
 * taken email and an unknown referral code, and that no user is added. Both helpers are
 * package-private and static, so other tests in this package can use them.
 */
package co.belvivik.AUTH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GueUtils;
import co.belvivik.Jobs;
import co.belvivik.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopstub.Store;

@RunWith(RobolectricTestRunner.class)
public class DaftarActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Jobs.server();
    }

    /** The login screen's "Daftar" button, once the referral setting has answered (it wires the Daftar button). */
    static DaftarActivity bukaDaftar(Application app) {
        // The login screen is built only to obtain the exact intent its Daftar button starts.
        // DaftarActivity is then built from that intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.tombol_daftar).performClick();
        DaftarActivity daftar = Robolectric.buildActivity(DaftarActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        Jobs.waitFor(() -> daftar.findViewById(R.id.d_daftar).hasOnClickListeners());
        return daftar;
    }

    static void isi(DaftarActivity daftar, String nama, String email, String hp, String password, String referral) {
        ((EditText) daftar.findViewById(R.id.d_nama)).setText(nama);
        ((EditText) daftar.findViewById(R.id.d_email)).setText(email);
        ((EditText) daftar.findViewById(R.id.d_hp)).setText(hp);
        ((EditText) daftar.findViewById(R.id.d_pass)).setText(password);
        ((EditText) daftar.findViewById(R.id.d_referral)).setText(referral);
        // All five fields are set on every call, including an empty referral, so a second call
        // fully replaces what the first one typed.
        daftar.findViewById(R.id.d_daftar).performClick();
    }

    @Test
    public void daftarDenganKodeReferralLaluMasuk() {
        DaftarActivity daftar = bukaDaftar(app);
        // The referral row is visible, so the code typed in isi is sent.
        assertEquals(View.VISIBLE, daftar.findViewById(R.id.linier_referral).getVisibility());
        isi(daftar, "Siti Aminah", "siti@example.com", "081298765432", "siti12345", "BUDI01");
        // The screen finishes only after a successful registration. The next activity it started
        // is then the dashboard.
        Jobs.waitFor(daftar::isFinishing);

        Intent next = shadowOf(daftar).getNextStartedActivity();
        assertEquals(Dashboard_New.class.getName(), next.getComponent().getClassName());
        // The new record is found by email, and the stored session must match it. Upline 1 shows
        // that the referral code resolved to user 1.
        JSONObject user = Store.get().find("user", "email", "siti@example.com");
        assertEquals(user.optString("id_user"), GueUtils.id_user(app));
        assertEquals(user.optString("token"), GueUtils.token(app));
        assertEquals("Siti Aminah 081298765432 upline 1", user.optString("nama_user") + " " + user.optString("nomor_telepon")
                + " upline " + user.optString("upline"));
    }

    @Test
    public void emailTerdaftarDanKodeReferralSalahDitolak() {
        DaftarActivity daftar = bukaDaftar(app);
        isi(daftar, "Budi Lain", "USER@example.com", "081200000000", "rahasia99", "");
        EditText email = daftar.findViewById(R.id.d_email);
        Jobs.waitFor(() -> email.getError() != null);
        assertEquals("Alamat email ini telah terdaftar", email.getError().toString());

        // The same screen is reused with a fresh email, so only the referral code is wrong this
        // time.
        isi(daftar, "Budi Lain", "budi.lain@example.com", "081200000000", "rahasia99", "TIDAKADA");
        EditText referral = daftar.findViewById(R.id.d_referral);
        Jobs.waitFor(() -> referral.getError() != null);
        assertEquals("Kode referral salah atau tidak tersedia", referral.getError().toString());
        // No activity was started and the store still holds one user, so neither attempt created
        // an account.
        assertNull(shadowOf(daftar).getNextStartedActivity());
        assertEquals(1, Store.get().list("user").length());
    }
}
