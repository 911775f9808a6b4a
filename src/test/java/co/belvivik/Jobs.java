package co.belvivik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.widget.NestedScrollView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.PRODUK.Detail_Barang;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import org.json.JSONObject;

import shopstub.ShopServer;
import shopstub.Store;

/** Test helper: the stand-in shop server, a signed-in session, and waiting for the app's HTTP callbacks. */
public final class Jobs {
    private Jobs() {}

    /**
     * Starts the stand-in server (once) and reseeds its state, with the seed's two home popups switched off: each shows once
     * its image comes, over whatever dialog a test reads then (DashboardTest switches one on).
     */
    public static void server() {
        ShopServer.start();
        ShopServer.reset();
        ShopServer.set("popup.0.aktif", "false");
        ShopServer.set("popup.1.aktif", "false");
    }

    /** The seed's finished order of user 1 (two products, JNE, a tracked shipment). */
    public static final String SEED_ORDER = "2406010001";

    /** A copy of the seed's order under another number and statuses, dated now, stored as the checkout stores orders. */
    public static JSONObject order(String nomor, String statusBayar, String statusPengiriman) {
        synchronized (Store.get()) {
            JSONObject t;
            try {
                t = new JSONObject(Store.get().find("transaksi", "nomor_pembayaran", SEED_ORDER).toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Store.put(t, "nomor_pembayaran", nomor);
            Store.put(t, "status_bayar", statusBayar);
            Store.put(t, "status_pengiriman", statusPengiriman);
            Store.put(t, "tanggal", Store.now());
            Store.get().add("transaksi", t);
            return t;
        }
    }

    /** The seeded user's session, stored under the keys that the login screens write. */
    public static void signIn(Context context) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("<Xy3ggAI7g8uiHrK", "1")
                .putString("95FL>jRSp4u", "9b1f0c7e4a2d8e63")
                .putString("h8xofn32foci48", "user@example.com")
                .apply();
    }

    /** The texts the user sees in a view tree (shown TextViews and Buttons, in order), one a line. */
    public static String shown(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Scrolls the list to its end as the user does for the next page, and lets the app's delayed page request go. */
    public static void scrollToEnd(NestedScrollView list) {
        list.scrollTo(0, 0);
        list.scrollTo(0, list.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper until the condition holds (the app's callbacks come back through it), at most 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Dashboard_New started with the signed-in session, once it has stored the shop's settings (dashboard/get_setting.php). */
    public static Dashboard_New dashboard() {
        signIn(RuntimeEnvironment.getApplication());
        Dashboard_New home = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        waitFor(() -> home.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("pengaturan_lanjutan"));
        return home;
    }

    /** The product page the signed-in app opens (GueUtils.getIntentProduk from Dashboard_New, once the shop's branding is stored), loaded. */
    public static Detail_Barang product(String idBarang) {
        Dashboard_New home = dashboard();
        waitFor(() -> BrandUtls.getUlasan(home, "ulasan") != null);
        Detail_Barang page = Robolectric.buildActivity(Detail_Barang.class, GueUtils.getIntentProduk(home).putExtra("id_barang", idBarang)).setup().get();
        waitFor(() -> page.findViewById(R.id.progress_detail).getVisibility() == View.GONE);
        return page;
    }

    /** Opens the Akun tab, taps the account-menu row with this title and returns the Intent it started (null when none). */
    public static Intent tapAkunMenu(Dashboard_New home, String title) {
        home.changeFragment(4);
        waitFor(() -> text(home.getWindow().getDecorView(), title) != null);
        View row = text(home.getWindow().getDecorView(), title);
        ((View) row.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The shown TextView under root whose text is exactly this, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the item at this position of the popup menu shown last over the activity (the list the menu's window shows). */
    public static void popupItem(Activity activity, int position) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = list(windows.get(windows.size() - 1));
        menu.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(View view) {
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** The message of the dialog that showed last, or "" when it is gone or has none. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE ...) of the alert dialog that showed last, then runs the main looper. */
    public static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
