/*
 * Robolectric tests of sign-in: email and password on LoginActivity, the shop's HTML page on
 * KostumLoginActivity, and the free-plan limits on Google sign-in and the phone check.
 * loginDariTabAkun starts the dashboard as a visitor and returns the intent its Akun header
 * starts. Store changes a test makes before calling it therefore reach the login screen through
 * the dashboard's settings. masuk fills and submits the form, and dimulai sums up the next started
 * activity. Session values are checked through GueUtils.
 */
package co.belvivik.AUTH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GetDomainName;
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
import org.robolectric.shadows.ShadowToast;

import shopstub.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Jobs.server();
    }

    /** A visitor's start: the Akun tab's header ("Masuk / Daftar") opens the shop's login screen. */
    private Intent loginDariTabAkun() {
        Dashboard_New home = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        // Waits for pengaturan_lanjutan in the "settings" preferences, so the dashboard has stored
        // the server's settings before the Akun tab is used.
        Jobs.waitFor(() -> app.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("pengaturan_lanjutan"));
        // changeFragment(4) is the call used here to reach the tab whose nama_user header starts
        // the login screen.
        home.changeFragment(4);
        home.findViewById(R.id.nama_user).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static void masuk(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.tombol_login).performClick();
    }

    private static String dimulai(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns "none" when nothing was started. Otherwise it returns the short class name plus
        // the "new" extra, for example ".DASHBOARD.Dashboard_New new", or a trailing "null" when
        // the extra is absent.
        return next == null ? "none" : next.getComponent().getShortClassName() + " " + next.getStringExtra("new");
    }

    @Test
    public void masukDenganEmailDanPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginDariTabAkun()).setup().get();
        masuk(login, "user@example.com", "rahasia123");
        Jobs.waitFor(login::isFinishing);
        assertEquals(".DASHBOARD.Dashboard_New new", dimulai(login));
        // A successful login stores id 1, the user's token and the email, joined so one assertion
        // checks all three.
        assertEquals("1 9b1f0c7e4a2d8e63 user@example.com", GueUtils.id_user(app) + " " + GueUtils.token(app) + " " + GueUtils.getEmail(app));
    }

    @Test
    public void passwordSalahDitolak() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        masuk(login, "user@example.com", "rahasia124");
        // The login button is enabled again once the request has been answered, so the error
        // dialog is up by then.
        Jobs.waitFor(() -> login.findViewById(R.id.tombol_login).isEnabled());
        assertEquals("Email atau Password anda salah/tidak ditemukan.\nSilahkan coba kembali.", Jobs.dialogText());
        // id_user gives "none" when no one is signed in, and dimulai gives the same marker when
        // nothing was started.
        assertEquals("none", GueUtils.id_user(app));
        assertEquals("none", dimulai(login));
    }

    /** The shop's own HTML login page (override_login) on its website: wrong password refused, right one signs in; Google stays closed on the free plan. */
    @Test
    public void masukLewatHalamanLoginToko() {
        JSONObject aplikasi = Store.get().setting().optJSONObject("setting_aplikasi");
        // override_login and website are set in the store before the dashboard fetches its
        // settings, which is why loginDariTabAkun leads to KostumLoginActivity here.
        Store.put(aplikasi, "override_login", true);
        Store.put(aplikasi, "website", 1);
        KostumLoginActivity login = Robolectric.buildActivity(KostumLoginActivity.class, loginDariTabAkun()).setup().get();
        WebView web = login.findViewById(R.id.web_html_login);
        // The page is loaded through loadDataWithBaseURL. Waiting for it means the HTML has been
        // fetched.
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Masuk</h2>"));
        // Links under the website's akun/ path are fed straight to the WebViewClient, as if the
        // page had followed them.
        String akun = new GetDomainName(login).getUrlWebsite() + "akun/";

        // Clears earlier starts, so the null check after the Google link sees only what that link
        // started.
        shadowOf(login).clearNextStartedActivities();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, akun + "login_dengan_google");
        assertEquals("Login dengan google gagal di mulai", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());

        // The credentials travel in start_login's query string. A wrong password shows the same
        // dialog as the native form does.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, akun + "start_login?email=user@example.com&password=salah99");
        Jobs.waitFor(() -> !Jobs.dialogText().isEmpty());
        assertEquals("Email atau Password anda salah/tidak ditemukan.\nSilahkan coba kembali.", Jobs.dialogText());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, akun + "start_login?email=user@example.com&password=rahasia123");
        Jobs.waitFor(login::isFinishing);
        assertEquals(".DASHBOARD.Dashboard_New new", dimulai(login));
        assertEquals("1", GueUtils.id_user(app));
    }

    /**
     * The shop asks for Google sign-in and a verified phone number, but its plan is the free one: the register screen
     * offers no Google button, and a member without a verified number signs in to the dashboard, which sends them to no phone check.
     */
    @Test
    public void googleDanVerifikasiNomorTertutupPadaPaketGratis() {
        JSONObject aplikasi = Store.get().setting().optJSONObject("setting_aplikasi");
        // Google login and verif_hp are switched on, and user 1's phone is marked unverified. The
        // plan is then the only thing left to keep Google sign-in and the phone check closed.
        Store.put(aplikasi, "login_google", true);
        Store.put(aplikasi, "verif_hp", true);
        Store.put(Store.get().user("1"), "hp_terverifikasi", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginDariTabAkun()).setup().get();
        // Confirms these settings did reach GueUtils, so the absences checked later come from the
        // plan.
        assertTrue(GueUtils.getLoginGoogle(app) && GueUtils.getVerifHp(app));
        login.findViewById(R.id.tombol_daftar).performClick();
        DaftarActivity daftar = Robolectric.buildActivity(DaftarActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, daftar.findViewById(R.id.tombol_daftar_google).getVisibility());

        masuk(login, "user@example.com", "rahasia123");
        Jobs.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Dashboard_New.class.getName(), next.getComponent().getClassName());
        Dashboard_New home = Robolectric.buildActivity(Dashboard_New.class, next).setup().get();
        // Waits until trans_counter is stored, then drains every activity the dashboard has
        // started so far.
        Jobs.waitFor(() -> app.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("trans_counter"));
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            // An intent passes if it has no component or its class name lacks "Verify". Its
            // toString is the failure message.
            assertTrue(started.toString(), started.getComponent() == null || !started.getComponent().getClassName().contains("Verify"));
        }
    }
}
