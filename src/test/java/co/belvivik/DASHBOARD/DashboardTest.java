/*
 * Robolectric tests of Dashboard_New's start-up and the request layer under it. start() deletes
 * pengaturan_lanjutan from the "settings" preferences, builds the activity, and waits until the
 * key is written again, so each test sees a fresh settings answer. ShopServer.set alters the
 * server's answer before the dashboard starts. The tests cover badges and tabs, the closed-shop
 * banner and message, a once-only popup, logout on an unauthorized answer, a package mismatch, and
 * HttpRequesterNew's toasts on a network failure.
 */
package co.belvivik.DASHBOARD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvivik.FRAGMENT_UTAMA.AkunFragment;
import co.belvivik.FRAGMENT_UTAMA.HomeFragmentNew;
import co.belvivik.FRAGMENT_UTAMA.JelajahFragmentNew;
import co.belvivik.FRAGMENT_UTAMA.TransaksiFragment;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.Jobs;
import co.belvivik.PRODUK.Detail_Barang;
import co.belvivik.R;
import ru.nikartm.support.ImageBadgeView;
import shopstub.ShopServer;

/** The start (Dashboard_New): settings, bottom tabs, badges, the closed-shop banner, popups, and the request errors it rests on. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Jobs.server();
    }

    /** Dashboard_New once it has stored the settings of dashboard/get_setting.php. */
    private Dashboard_New start() {
        // commit() writes synchronously, so the key is gone before the activity starts. A value
        // left from an earlier start would otherwise end the wait at once.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().remove("pengaturan_lanjutan").commit();
        Dashboard_New a = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        Jobs.waitFor(() -> a.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("pengaturan_lanjutan"));
        return a;
    }

    @Test
    public void startStoresSettingsBuildsTabsAndShowsBadges() {
        // Signed in, so the badge counts and the balance are fetched for a user.
        Jobs.signIn(app);
        Dashboard_New a = start();
        ImageBadgeView cart = a.findViewById(R.id.cart), notif = a.findViewById(R.id.notif_dashboard), chat = a.findViewById(R.id.chat_dashboard);
        // Only the cart count is awaited. The notification and chat counts are read straight after
        // it without waiting.
        Jobs.waitFor(() -> cart.getBadgeValue() > 0);
        assertEquals(1, notif.getBadgeValue());
        assertEquals(1, chat.getBadgeValue());
        assertTrue(GueUtils.getStatusSaldo(a));
        assertEquals("free", GueUtils.getTipePremium(a));
        // The balance 250000 is shown as Rp250.000 under a "Saldo" line.
        assertEquals("Saldo\nRp250.000", ((TextView) a.findViewById(R.id.saldo_info)).getText().toString());
        Menu menu = ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals("Beranda Jelajah Transaksi Akun", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle()
                + " " + menu.getItem(2).getTitle() + " " + menu.getItem(3).getTitle());
        // The four pager pages are checked by fragment type, in the same order as the four menu
        // titles.
        AdapterDashboard tabs = (AdapterDashboard) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter();
        assertTrue(tabs.getItem(0) instanceof HomeFragmentNew && tabs.getItem(1) instanceof JelajahFragmentNew
                && tabs.getItem(2) instanceof TransaksiFragment && tabs.getItem(3) instanceof AkunFragment);
    }

    @Test
    public void closedShopShowsBannerAndMessage() {
        // With toko_buka set to "2", the dashboard shows the banner, and the pesan_libur text
        // becomes the message of the dialog shown at start.
        ShopServer.set("setting.setting_aplikasi.toko_buka", "\"2\"");
        ShopServer.set("setting.setting_aplikasi.pesan_libur", "\"Libur Lebaran sampai 15 April\"");
        Dashboard_New a = start();
        TextView tutup = a.findViewById(R.id.tutup);
        assertEquals(View.VISIBLE, tutup.getVisibility());
        assertEquals("Maaf, toko Belvivik saat ini sedang tutup.", tutup.getText().toString());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Libur Lebaran sampai 15 April", message.getText().toString());
    }

    @Test
    public void popupShowsOnceOnHomeAndItsButtonOpensTheProduct() throws Exception {
        ShopServer.set("popup.0.aktif", "true"); // the seed's popup that shows once, its image on the shop's storage host
        Dashboard_New a = start();
        // Each poll advances the looper 250 ms before checking for a dialog, so time keeps moving
        // while the popup's image loads.
        Jobs.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso delivers in batches
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Nanti Saja", ((TextView) popup.findViewById(R.id.btn_kiri_pop)).getText().toString());
        TextView kanan = popup.findViewById(R.id.btn_kanan_pop);
        assertEquals("Lihat Produk", kanan.getText().toString());
        // The right button starts Detail_Barang with id_barang "4" and closes the popup.
        kanan.performClick();
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(Detail_Barang.class.getName(), product.getComponent().getClassName());
        assertEquals("4", product.getStringExtra("id_barang"));
        assertFalse(popup.isShowing());

        start(); // shown "sekali" (once): not again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest dialog is still the first popup, so the second start showed none within a
        // second of looper time.
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unauthorizedAnswerLogsTheUserOut() {
        Jobs.signIn(app);
        // With "stale" stored under this preference key, the dashboard's request gets the
        // unauthorized answer this test checks for.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("95FL>jRSp4u", "stale").commit();
        Dashboard_New a = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        // Logout resets the session to "none", shows the re-login toast, starts Dashboard_New
        // again and finishes this instance.
        Jobs.waitFor(() -> GueUtils.id_user(a).equals("none"));
        assertTrue(ShadowToast.showedToast("Sesi login anda berubah, silahkan lakukan login ulang."));
        assertEquals(Dashboard_New.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anotherAppPackageGetsNoData() {
        ShopServer.set("setting.package", "\"co.tokolain\""); // the shop is registered for another app
        Dashboard_New a = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        Jobs.waitFor(() -> ShadowToast.showedToast("Nama package aplikasi berubah, tidak ada data yang diterima"));
        // pengaturan_lanjutan is still absent after the toast, so the settings from this answer
        // were never stored.
        assertFalse(a.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("pengaturan_lanjutan"));
    }

    @Test
    public void networkFailureReachesOnTimeOut() {
        Dashboard_New a = start();
        HashMap<String, String> params = new HashMap<>();
        // A loopback URL on port 9, where the request fails, is sent through HttpRequesterNew with
        // the dashboard as its context and listener.
        params.put("url", "http://127.0.0.1:9/dashboard/get_setting.php");
        new HttpRequesterNew(a, params, 1, a);
        // One failed request shows two toasts: the timeout message and the internet check.
        Jobs.waitFor(() -> ShadowToast.showedToast("Waktu tunggu habis, coba restart aplikasi untuk mendapatkan data kembali"));
        assertTrue(ShadowToast.showedToast("Pastikan internet anda berjalan dengan baik"));
    }
}
