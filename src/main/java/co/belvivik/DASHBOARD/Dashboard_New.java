/*
 * Runs the app's main screen. It picks one of two layouts from stored branding, builds a bottom
 * navigation bar and a swipe-locked pager from a JSON menu, and wires the header icons for cart,
 * chat and notifications. Every network reply arrives in onTaskCompleted, keyed by request code: 1
 * is app settings, 2 is badge counts, 3 is popups and branding, and 4 is one notification's
 * details. The settings reply drives most later work: the balance display, PIN dialogs, the closed
 * notice, the maintenance redirect, fragment refreshes and the popup fetch or cache replay. Menu
 * item ids equal pager positions, and navigation, popups and state restore all rely on that.
 */
package co.belvivik.DASHBOARD;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.belvivik.AKUN.CHAT.ChatActivity;
import co.belvivik.AKUN.CHAT.SemuaChatActivity;
import co.belvivik.AKUN.FavoriteActivity;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.BrandUtls;
import co.belvivik.CheckUpdateAPK;
import co.belvivik.DialogKonfirmasiTopup;
import co.belvivik.DialogPIN;
import co.belvivik.FRAGMENT_UTAMA.AkunFragment;
import co.belvivik.FRAGMENT_UTAMA.HomeFragmentNew;
import co.belvivik.FRAGMENT_UTAMA.JelajahFragmentNew;
import co.belvivik.FRAGMENT_UTAMA.KostumFragment;
import co.belvivik.FRAGMENT_UTAMA.VIEW_TAMPILAN.TampilanV2;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.KONFIRMASI.KeranjangBelanja;
import co.belvivik.KostumPage;
import co.belvivik.ModerasiActivity;
import co.belvivik.NOTIFIKASI.NotifikasiActivity;
import co.belvivik.OnPinChecked;
import co.belvivik.OnboardActivity;
import co.belvivik.PopUpUtils;
import co.belvivik.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import id.CircleIndicator.PinType;
import id.costum.NonBlockingRequester;
import id.costum.kostumViewPager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.nikartm.support.ImageBadgeView;

public class Dashboard_New extends AppCompatActivity implements AsyncTaskCompleteListener,
        BottomNavigationView.OnNavigationItemSelectedListener, OSSubscriptionObserver,
        OneSignal.OSNotificationOpenedHandler {
    /**
     * Rebuilt on every setMenuAdapter call. Its entry positions match the bottom menu item ids.
     */
    private AdapterDashboard adapterDashboard;
    /**
     * Items are added with id and order equal to their index, so getItemId and getSelectedItemId
     * also serve as pager positions.
     */
    private BottomNavigationView navigation_bawah;
    /**
     * Swiping is locked, so pages change only through the bottom menu, the action button,
     * changeFragment or hideSlider.
     */
    private kostumViewPager viewPager;
    /**
     * Header icons. When mapBadgeView is set, badge counts are routed to them by destination code
     * instead of by fixed view.
     */
    private ImageBadgeView cart, notif, chat_dashboard, info_dashboard;
    private TextView txt_tokoname, tutup;
    private AutoCompleteTextView cari;
    private Toolbar toolbar;
    private LinearLayout linier_saldo;
    /**
     * Floating button that replaces the menu entry flagged as action. It stays null until
     * setActionButton runs.
     */
    FloatingActionButton action_button_navigasi;

    /**
     * Set only in the first layout branch of onCreate, so every null check on it chooses between
     * the two layouts.
     */
    public TampilanV2 tampilanV2;
    private TextView saldo_info;
    /**
     * When true, the next onResume refetches badge counts. It starts true so the first resume
     * fetches them, and header clicks and setUpdateData set it again.
     */
    private Boolean update = true;
    /**
     * Bottom menu selection restored from saved state. hideSlider reselects it after the popup and
     * branding reply has been handled.
     */
    private Integer updatedata = null;
    /**
     * Server date from the settings reply. It is the key into the opening-days map and the
     * reference date for popup display windows.
     */
    private String tanggal_sekarang = "0";
    /**
     * Becomes true when the popup reply is replayed from cache. From then on, most branding pieces
     * are not stored again and the reply is not re-cached. Nothing here resets it to false.
     */
    private Boolean CachePop = false;
    /**
     * Popups waiting to be shown, in server order. showPopUp takes at most one from the head for
     * each tab check.
     */
    Queue<PopUpUtils> antrianPop;
    /**
     * Maps a header badge view to a destination code, matched against 5, 8 and 21 when counts
     * arrive. It stays null until a custom header icon is applied.
     */
    Map<ImageBadgeView, Integer> mapBadgeView = null;
    /**
     * Ensures the built-in default menu is applied at most once. A later menu without a list then
     * leaves the current menu in place.
     */
    private boolean hasUsingDefaultView = false;
    /**
     * Onboarding slide image URLs, followed by one JSON string for the final slide.
     */
    ArrayList<String> path_url_onboard;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            if (navigation_bawah != null)
                outState.putInt("selected", navigation_bawah.getSelectedItemId());
            if (adapterDashboard != null && adapterDashboard.getCount() > 0) {
                for (int i = 0; i < adapterDashboard.getCount(); i++) {
                    if (adapterDashboard.getItem(i).isAdded())
                        getSupportFragmentManager().putFragment(outState, String.valueOf(i), adapterDashboard.getItem(i));
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(null, e, "Gagal menyimpan state");
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout type 1 with a visible header uses the newer layout with its TampilanV2 helper.
        // Every other case uses the older layout and hides its app bar when the header is hidden.
        if (BrandUtls.getTipeTampilanUtama(this) == 1 && !BrandUtls.getHideHeader(this)) {
            // The theme is set before super.onCreate and setContentView so the inflated views use
            // it.
            setTheme(R.style.home_theme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dashboard_v2);
            tampilanV2 = new TampilanV2(this);
        } else {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dashboard);
            AppBarLayout appBarLayout = findViewById(R.id.main_app_bar);
            if (BrandUtls.getHideHeader(this)) {
                appBarLayout.setVisibility(View.GONE);
            }
        }
        // These lookups run after both branches, so both layouts must provide these ids.
        info_dashboard = findViewById(R.id.info_dashboard);
        saldo_info = findViewById(R.id.saldo_info);
        toolbar = findViewById(R.id.toolbar);
        tutup = findViewById(R.id.tutup);
        txt_tokoname = findViewById(R.id.txt_tokoname);
        cari = findViewById(R.id.cari);
        linier_saldo = findViewById(R.id.linier_saldo);
        setPremiumWatermark();
        // Only the selected menu id is read here. The saved fragments are fetched again inside
        // setMenuAdapter.
        if (savedInstanceState != null) {
            updatedata = savedInstanceState.getInt("selected", 0);
        }
        // A user id or token equal to "none" counts as logged out.
        if (!GueUtils.id_user(this).equals("none") && !GueUtils.token(this).equals("none")) {
            if (GueUtils.getStatusSaldo(this)) {
                linier_saldo.setVisibility(View.VISIBLE);
                // Shows the locally stored total until the settings reply replaces it with the
                // server amount.
                saldo_info.setText(GueUtils.getAngkaHarga(GueUtils.getTotalSaldo(this)));
            } else {
                if (tampilanV2 != null)
                    tampilanV2.hideCardSaldo();
            }
            intitalize_view(savedInstanceState);
        } else {
            // If login is required and nobody is logged in, the method returns before building
            // views, showing the PIN dialog or sending the DNS request.
            if (GueUtils.getWajibLogin(this)) {
                GueUtils.redirectToLogin(this, true);
                return;
            } else {
                intitalize_view(savedInstanceState);
                if (tampilanV2 != null)
                    tampilanV2.hideCardSaldo();
            }
        }
        // Closed banner from stored state. The settings reply later shows or hides it based on
        // fresh opening hours.
        if (GueUtils.getLibur(this)) {
            tutup.setVisibility(View.VISIBLE);
            tutup.setText("Maaf, toko " + getString(R.string.toko_name) + " saat ini sedang tutup.");
        }
        // showDialogPIN checks its own conditions, so it may do nothing.
        showDialogPIN();
        HashMap<String, String> paramsPunyaSaya = new HashMap<>();
        paramsPunyaSaya.put("url", "https://dns-backup.example/backup_dns.html");
        // Background request in CEK_DNS mode with a fixed URL; this class handles no reply from
        // it.
        new NonBlockingRequester(this, paramsPunyaSaya, NonBlockingRequester.CEK_DNS);
    }

    /**
     * Builds the pager and menu before the header because brandingInitialize queries
     * adapterDashboard.
     */
    private void intitalize_view(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.viewpager);
        viewPager.setSwipeLocked(true);
        navigation_bawah = findViewById(R.id.bottom_navigation);
        setMenuAdapter(BrandUtls.getNavigasiBawah(this), savedInstanceState);
        initializeHeader();
    }

    /**
     * Applies colors from the menu JSON, then builds a new adapter from list_menu, reusing any
     * fragment restored from savedInstanceState at the same index. An exception, such as a bad
     * color string, is logged and leaves the remaining steps undone.
     */
    private void setMenuAdapter(JSONObject listmenu, Bundle savedInstanceState) {
        try {
            if (listmenu.has("background"))
                navigation_bawah.setBackgroundColor(Color.parseColor(listmenu.optString("background")));

            if (listmenu.has("icon_off") || listmenu.has("icon_on")) {

                // The unchecked state is listed first, so colors[0] is the off color and colors[1]
                // the on color.
                int states[][] = {{-android.R.attr.state_checked},
                        {android.R.attr.state_checked}};
                int colors[] = {GueUtils.checkValidColor(listmenu.optString("icon_off")),
                        GueUtils.checkValidColor(listmenu.optString("icon_on"))};
                ColorStateList stateList = new ColorStateList(states, colors);

                // use_color removes the icon tint so icons keep their own colors. Text still
                // follows the state list.
                if (listmenu.optBoolean("use_color", false)) {
                    navigation_bawah.setItemIconTintList(null);
                } else {
                    navigation_bawah.setItemIconTintList(stateList);
                }
                navigation_bawah.setItemTextColor(stateList);
            } else if (listmenu.optBoolean("use_color", false)) {
                navigation_bawah.setItemIconTintList(null);
            }

            // Falls back to the default menu in string resources when asked to, or when no list is
            // given. After the first fallback, any further such call returns before touching the
            // adapter.
            if (listmenu.optBoolean("using_default_list", false) || !listmenu.has("list_menu")) {
                if (hasUsingDefaultView) return;
                String defaultlistmenu = getString(R.string.default_menu);
                listmenu = new JSONObject(defaultlistmenu);
                hasUsingDefaultView = true;
            }

            final FragmentManager fm = getSupportFragmentManager();
            adapterDashboard = new AdapterDashboard(fm);
            // A new adapter replaces the old one on each call. setOffscreenPageLimit below keeps
            // every page alive, so switching tabs does not recreate pages.
            viewPager.removeAllViews();
            if (listmenu.has("list_menu")) {
                JSONArray arrayListmenu = listmenu.getJSONArray("list_menu");
                for (int i = 0; i < arrayListmenu.length(); i++) {
                    JSONObject json2 = arrayListmenu.getJSONObject(i);
                    String judul = json2.optString("judul");
                    String url = json2.optString("icon");
                    int tujuan = json2.optInt("tujuan");
                    String nilai = json2.optString("nilai");
                    Fragment fragmentSaved = null;
                    // Restored fragments are matched by list index, which assumes the menu order
                    // has not changed since the state was saved.
                    if (savedInstanceState != null)
                        fragmentSaved = getSupportFragmentManager().getFragment(savedInstanceState, String.valueOf(i));
                    NavigasiClass navigasiClass = new NavigasiClass(judul, url, tujuan, nilai, fragmentSaved);
                    // Missing colors are passed as null, so setActionButton falls back to the
                    // theme colors.
                    navigasiClass.setAction(json2.optBoolean("action", false), json2.optString("warna_aktif", null), json2.optString("warna_nonaktif", null));
                    adapterDashboard.addFragment(navigasiClass);
                }
            }
            adapterDashboard.notifyDataSetChanged();
            viewPager.setAdapter(adapterDashboard);
            viewPager.setOffscreenPageLimit(adapterDashboard.getCount());
            // In the newer layout, the header area starts closed when the first page is not home.
            if (tampilanV2 != null && !adapterDashboard.isHomeisOnFirst())
                tampilanV2.setOpen(false, false);
            setNavigasiBawahNewList();
            navigation_bawah.setOnNavigationItemSelectedListener(this);
            // hide_nav hides the bar. Otherwise a bar hidden by an earlier menu is shown again.
            if (listmenu.optBoolean("hide_nav", false)) {
                navigation_bawah.setVisibility(View.GONE);
            } else if (navigation_bawah.getVisibility() == View.GONE) {
                navigation_bawah.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Rebuilds the menu from the adapter entries, giving each item its index as id and order. An
     * icon resolves either to a built-in drawable through checkIconDefault or to an image loaded
     * asynchronously into that item. If several entries are flagged as action, the last one wins
     * because the loop overwrites actionBarPosition.
     */
    private void setNavigasiBawahNewList() {
        navigation_bawah.getMenu().clear();
        Integer actionBarPosition = null;
        for (int i = 0; i < adapterDashboard.getNavigasiClassArrayList().size(); i++) {
            if (adapterDashboard.getNavigasiClassArrayList().get(i).isAction())
                actionBarPosition = i;
            navigation_bawah.getMenu().add(0, i, i, adapterDashboard.getNavigasiClassArrayList().get(i).getJudul());
            if (GueUtils.checkIconDefault(adapterDashboard.getNavigasiClassArrayList().get(i).getUrl_icon()) != 0) {
                navigation_bawah.getMenu().getItem(i).setIcon(GueUtils.checkIconDefault(adapterDashboard.getNavigasiClassArrayList().get(i).getUrl_icon()));
            } else {
                loadBitmap(adapterDashboard.getNavigasiClassArrayList().get(i).getUrl_icon(), i);
            }
        }
        if (actionBarPosition != null) {
            setActionButton(actionBarPosition);
        } else if (action_button_navigasi != null) {
            action_button_navigasi.setVisibility(View.GONE);
        }
        // For a logged-in user whose menu has no account page, SaveAkunSetting is started here.
        // When its PIN check calls back, home, explore and custom pages are redrawn from cache,
        // unless the activity is finishing.
        if (!GueUtils.id_user(this).equals("none") && adapterDashboard.getAkunFragment() == null) {
            SaveAkunSetting saveAkunSetting = new SaveAkunSetting(this);
            saveAkunSetting.saveSetting();
            saveAkunSetting.setOnPinChecked(new OnPinChecked() {
                @Override
                public void isPinValid(boolean isValid) {
                    if (!isFinishing()) {
                        initializeHome(false);
                        initializeJelajah(false);
                        adapterDashboard.refreshAllKostum();
                    }
                }
            });
        }
    }

    /**
     * Shows the FAB over the action entry's slot and disables and empties that menu item, so only
     * the FAB appears there. Returns early when the layout has no FAB.
     */
    private void setActionButton(final Integer posisi_action) {
        action_button_navigasi = findViewById(R.id.action_button_navigasi);
        if (action_button_navigasi == null) return;
        action_button_navigasi.setVisibility(View.VISIBLE);
        action_button_navigasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A custom page that asks for a new page opens it in KostumPage instead of
                // switching tabs.
                KostumFragment kostumFragment = adapterDashboard.getKostumFragmentByPosisi(posisi_action);
                if (kostumFragment != null && kostumFragment.isActionNewKostum()) {
                    Intent intent = new Intent(Dashboard_New.this, KostumPage.class);
                    intent.putExtra("id_page", kostumFragment.getId_page());
                    startActivity(intent);
                    return;
                }
                viewPager.setCurrentItem(posisi_action, true);
                // Making every item uncheckable leaves the bar with no visible selection while the
                // FAB page is open. onNavigationItemSelected restores checkability for the item
                // that is tapped.
                for (int i = 0; i < navigation_bawah.getMenu().size(); i++) {
                    navigation_bawah.getMenu().getItem(i).setCheckable(false);
                }
                HomeFragmentNew homeFragment = adapterDashboard.getHomeFragment();
                if (homeFragment != null) {
                    Integer idHome = adapterDashboard.getFragmentById(1);
                    if (tampilanV2 != null) {
                        // Passes whether the action page is home, so TampilanV2 opens the header
                        // only on home. The older layout shows the search field only there.
                        tampilanV2.setOpen(posisi_action == idHome, homeFragment.isOnTop());
                    } else {
                        if (posisi_action == idHome) {
                            cari.setVisibility(View.VISIBLE);
                        } else {
                            cari.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (tampilanV2 != null)
                        tampilanV2.setOpen(false, false);
                }
                action_button_navigasi.setActivated(true);
            }
        });
        // The theme's primary and accent colors are the defaults for the active and inactive
        // states.
        int color1 = getResources().getColor(R.color.colorPrimary), color2 = getResources().getColor(R.color.colorAccent);
        int warna_aktif = adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getWarna_aktif() != null ? GueUtils.checkValidColor(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getWarna_aktif()) : color1;
        int warna_nonaktif = adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getWarna_nonaktif() != null ? GueUtils.checkValidColor(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getWarna_nonaktif()) : color2;

        // The non-activated state comes first. The FAB takes the active color when its click
        // handler sets activated, and returns to the inactive color when a menu item is selected.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_activated},

                        new int[]{android.R.attr.state_activated}
                },
                new int[]{
                        warna_nonaktif,
                        warna_aktif
                });

        action_button_navigasi.setBackgroundTintList(colorStateList);
        ConstraintLayout constraintLayout = findViewById(R.id.navigasi_bawah_constrait);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        // The horizontal bias from getPosisionAction moves the FAB over the action entry's slot.
        constraintSet.setHorizontalBias(R.id.action_button_navigasi, getPosisionAction(posisi_action));
        constraintSet.applyTo(constraintLayout);

        navigation_bawah.getMenu().getItem(posisi_action).setEnabled(false);
        navigation_bawah.getMenu().getItem(posisi_action).setIcon(null);
        navigation_bawah.getMenu().getItem(posisi_action).setTitle("");
        // An icon string that is neither a built-in name nor an https URL leaves the FAB with its
        // layout icon.
        if (GueUtils.checkIconDefault(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getUrl_icon()) != 0) {
            action_button_navigasi.setImageResource(GueUtils.checkIconDefault(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getUrl_icon()));
        } else if (URLUtil.isHttpsUrl(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getUrl_icon())) {
            loadFabIcon(adapterDashboard.getNavigasiClassArrayList().get(posisi_action).getUrl_icon());
        }
    }

    /**
     * Maps the action position to a horizontal bias that places the FAB over that slot, for menus
     * of 2 to 5 items. Example: with 4 items and the action at position 2, the bias is 0.64. With
     * 2 items, any position other than 0 gives 0.79. Other counts, and positions out of range,
     * give 0.5, the center.
     */
    private float getPosisionAction(Integer posisi_action) {
        int jumlah_menu = adapterDashboard.getNavigasiClassArrayList().size();
        if (jumlah_menu == 2) {
            if (posisi_action == 0) return 0.23f;
            else return 0.79f;
        } else if (jumlah_menu == 3) {
            if (posisi_action == 0) return 0.11f;
            else if (posisi_action == 1) return 0.5f;
            else if (posisi_action == 2) return 0.88f;
        } else if (jumlah_menu == 4) {
            if (posisi_action == 0) return 0.08f;
            else if (posisi_action == 1) return 0.36f;
            else if (posisi_action == 2) return 0.64f;
            else if (posisi_action == 3) return 0.94f;
        } else if (jumlah_menu == 5) {
            if (posisi_action == 0) return 0.05f;
            else if (posisi_action == 1) return 0.26f;
            else if (posisi_action == 2) return 0.5f;
            else if (posisi_action == 3) return 0.74f;
            else if (posisi_action == 4) return 0.96f;
        }
        return 0.5f;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (action_button_navigasi != null) action_button_navigasi.setActivated(false);
        // Re-enables checking for this item after the action button made all items uncheckable.
        item.setCheckable(true);
        HomeFragmentNew homeFragment = adapterDashboard.getHomeFragment();
        if (homeFragment != null) {
            Integer idHome = adapterDashboard.getFragmentById(1);
            if (tampilanV2 != null) {
                tampilanV2.setOpen(item.getItemId() == idHome, homeFragment.isOnTop());
            } else {
                if (item.getItemId() == idHome) {
                    cari.setVisibility(View.VISIBLE);
                } else {
                    cari.setVisibility(View.GONE);
                }
            }
        } else {
            if (tampilanV2 != null)
                tampilanV2.setOpen(false, false);

        }
        viewPager.setCurrentItem(item.getItemId());
        navigation_bawah.getMenu().getItem(item.getItemId()).setChecked(true);
        // Shows the next queued popup if it belongs to this tab.
        showPopUp(item.getItemId());
        return false;
    }

    private void initializeHeader() {
        setSupportActionBar(toolbar);
        cart = findViewById(R.id.cart);
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header icon opens its screen only when the account check passes. It then
                // sets update so onResume refetches badge counts on return.
                if (GueUtils.onStatusAkunCheck(Dashboard_New.this)) {
                    Intent intent = new Intent(Dashboard_New.this, KeranjangBelanja.class);
                    startActivity(intent);
                    update = true;
                }
            }
        });

        chat_dashboard = findViewById(R.id.chat_dashboard);
        chat_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.onStatusAkunCheck(Dashboard_New.this)) {
                    Intent intent = new Intent(Dashboard_New.this, SemuaChatActivity.class);
                    startActivity(intent);
                    update = true;
                }
            }
        });
        notif = findViewById(R.id.notif_dashboard);
        notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.onStatusAkunCheck(Dashboard_New.this)) {
                    Intent intent = new Intent(Dashboard_New.this, NotifikasiActivity.class);
                    startActivity(intent);
                    update = true;
                }
            }
        });
        // Runs last because setTitleIcon may replace the icons and click handlers set above.
        brandingInitialize();
    }

    private void brandingInitialize() {
        // getTeksnIcon is called twice; the first call only tests for null.
        if (BrandUtls.getTeksnIcon(this) != null) {
            JSONObject brand = BrandUtls.getTeksnIcon(this);
            setTitleIcon(brand);
        }
        // With no stored header image, the text name is shown. In the newer layout, the header
        // opens when home is the first page.
        if (BrandUtls.getHeaderUrl(this).equals("none")) {
            txt_tokoname.setVisibility(View.VISIBLE);
            if (BrandUtls.getTipeTampilanUtama(this) == 1 && tampilanV2 != null) {
                if (adapterDashboard.isHomeisOnFirst())
                    tampilanV2.setOpen(true, true);
            }
        } else {
            ImageView img_header = (ImageView) findViewById(R.id.img_header);
            // The OFFLINE policy loads the header only from Picasso's cache. The branding reply
            // loads it from the network and stores its URL for later launches.
            Picasso.with(this).load(BrandUtls.getHeaderUrl(this)).networkPolicy(NetworkPolicy.OFFLINE).into(img_header);
            if (BrandUtls.getTipeTampilanUtama(Dashboard_New.this) == 1 && tampilanV2 != null && adapterDashboard.isHomeisOnFirst()) {
                tampilanV2.setImageViewHeader(img_header);
                tampilanV2.setOpen(true, true);
            } else {
                img_header.setVisibility(View.VISIBLE);
                txt_tokoname.setVisibility(View.GONE);
            }
        }
        viewPager.post(this::getDataSettingAplikasi); // after the pager's first layout has attached the tabs that its answer refreshes
    }

    /**
     * Sets the search hint. For the premium types "pro" and "bisnis", it also replaces header
     * icons with the images under img_10 to img_13. The index 13 - i maps img_10 to
     * info_dashboard, img_11 to chat_dashboard, img_12 to notif and img_13 to cart.
     */
    private void setTitleIcon(JSONObject brand) {
        try {
            if (brand.has("txt_1"))
                cari.setHint(brand.optString("txt_1"));
            if (GueUtils.getTipePremium(this).equals("pro") || GueUtils.getTipePremium(this).equals("bisnis")) {
                ImageBadgeView[] imageBadgeViews = {cart, notif, chat_dashboard, info_dashboard};
                for (int i = 10; i < 14; i++) {
                    if (brand.has("img_" + i) && brand.optJSONObject("img_" + i) != null) {
                        if (mapBadgeView == null) mapBadgeView = new HashMap<>();
                        final JSONObject img_obj = brand.getJSONObject("img_" + i);
                        ImageBadgeView imageBadgeView = imageBadgeViews[13 - i];
                        Picasso.with(this).load(img_obj.optString("url")).into(imageBadgeView, getCallbackNavAtas(img_obj.optString("url"), imageBadgeView));
                        // 5, 8 and 21 are the codes onTaskCompleted fills with counts. Only icons
                        // with those destinations show a badge and get an entry in mapBadgeView.
                        if (img_obj.optInt("tujuan") == 8 || img_obj.optInt("tujuan") == 21 || img_obj.optInt("tujuan") == 5) {
                            imageBadgeView.visibleBadge(true);
                            mapBadgeView.put(imageBadgeView, img_obj.optInt("tujuan"));
                        } else {
                            imageBadgeView.visibleBadge(false);
                        }
                        // The click goes through aksiKlik with the configured destination and id,
                        // replacing the handler set in initializeHeader.
                        imageBadgeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GueUtils.aksiKlik(img_obj.optInt("tujuan"), img_obj.optString("id"), Dashboard_New.this);
                            }
                        });
                    } else {
                        // Once the map exists, a missing slot gets its standard destination so its
                        // count still arrives. A missing img_11 maps chat_dashboard to 8, img_12
                        // maps notif to 21, and img_13 maps cart to 5. Slots checked before the
                        // map is created get no entry.
                        if (mapBadgeView != null) {
                            if (i == 11)
                                mapBadgeView.put(imageBadgeViews[2], 8);
                            else if (i == 12)
                                mapBadgeView.put(imageBadgeViews[1], 21);
                            else if (i == 13)
                                mapBadgeView.put(imageBadgeViews[0], 5);
                        }
                    }
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Request code 1; the settings JSON is handled in onTaskCompleted.
     */
    private void getDataSettingAplikasi() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "dashboard/get_setting.php");
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badge counts are fetched only for a logged-in user and only when update is set. Clearing
        // the flag stops a refetch on every resume.
        if (!GueUtils.id_user(this).equals("none") && update) {
            HashMap<String, String> paramsPunyaSaya = new HashMap<>();
            paramsPunyaSaya.put("url", getString(R.string.endpoint) + "dashboard/get_notif.php");
            new HttpRequesterNew(this, paramsPunyaSaya, 2, this);
            update = false;
        }
        try {
            // Gives a queued popup for the current tab a chance to show each time the screen comes
            // back.
            if (navigation_bawah != null)
                showPopUp(navigation_bawah.getSelectedItemId());
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Request code 3 returns both the popup list and the branding entries.
     */
    private void getPopUp() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "dashboard/get_pop_branding.php");
        new HttpRequesterNew(this, params, 3, this);
    }

    @Override
    public void onTaskCompleted(String response, int urutan) {
        if (urutan == 1) {
            try {
                final JSONObject jsonObject = new JSONObject(response);
                // Starts as open; only the opening-hours checks below change it.
                Boolean closed = false;
                if (jsonObject.has("data")) {
                    final JSONObject data = jsonObject.optJSONObject("data");
                    SettingAplikasiClass settingAplikasiClass = new SettingAplikasiClass();

                    // Nothing is applied unless setTextSetting accepts the data.
                    if (data != null && settingAplikasiClass.setTextSetting(data)) {
                        // If login becomes required while nobody is logged in, the settings are
                        // saved. When that save succeeds, the user is sent to login and the rest
                        // of the reply is skipped.
                        if (settingAplikasiClass.getStatusWajibLogin() && (GueUtils.id_user(this).equals("none") || GueUtils.token(this).equals("none"))) {
                            if (settingAplikasiClass.saveAllSetting(this, false, true)) {
                                GueUtils.redirectToLogin(this, settingAplikasiClass.getStatusKostumLogin(), true);
                                return;
                            }
                        }
                        if (!GueUtils.id_user(this).equals("none") && !GueUtils.token(this).equals("none")) {
                            if (settingAplikasiClass.getStatusSaldo()) {
                                linier_saldo.setVisibility(View.VISIBLE);
                                if (tampilanV2 != null && adapterDashboard.isHomeisOnFirst()) {
                                    tampilanV2.showCardSaldo();
                                }
                                // The label shows the balance name and the formatted server amount
                                // on two lines.
                                saldo_info.setText(settingAplikasiClass.getNamaSaldo() + "\n" + GueUtils.getAngkaHarga(GueUtils.getJumlah(settingAplikasiClass.getJumlahSaldo())));
                                initializeTopupButton();
                                // Acts only when the server's PIN flag differs from the stored
                                // one. Turning it off dismisses an unlock dialog that is showing.
                                // Turning it on shows one when the fingerprint lock setting is on
                                // and no "pin" dialog exists.
                                if (GueUtils.getPinStatus(this) != settingAplikasiClass.getBool("pin_status", false)) {
                                    DialogPIN dialogPIN = (DialogPIN) getSupportFragmentManager().findFragmentByTag("pin");
                                    if (!settingAplikasiClass.getBool("pin_status", false)) {
                                        if (dialogPIN != null && dialogPIN.isVisible() && dialogPIN.getPinType() == PinType.UNLOCK) {
                                            dialogPIN.dismiss();
                                        }
                                    } else if (dialogPIN == null && GueUtils.getFingerprintLock(this)) {
                                        showDialogPIN();
                                    }
                                }
                                // The default true means a missing pin_status never forces a new
                                // PIN. Only wajib_pin together with an explicit false pin_status
                                // does.
                                if (settingAplikasiClass.getBool("wajib_pin") && !settingAplikasiClass.getBool("pin_status", true)) {
                                    DialogPIN dialogPIN = new DialogPIN();
                                    dialogPIN.setPinType(PinType.SET_NEW);
                                    dialogPIN.show(getSupportFragmentManager(), "pin");
                                }
                            } else {
                                linier_saldo.setVisibility(View.GONE);
                                if (tampilanV2 != null)
                                    tampilanV2.hideCardSaldo();
                            }
                        }
                        // Maintenance applies when stop is "1" and stop_id is "all" or differs
                        // from the current user id, so the user whose id matches keeps access. If
                        // stop is "1" but stop_id is missing or matches, the stored maintenance
                        // flag is left unchanged.
                        if (settingAplikasiClass.has("stop") && settingAplikasiClass.getString("stop", "").equals("1")) {
                            if (settingAplikasiClass.has("stop_id") && (settingAplikasiClass.getString("stop_id").equals("all") || !settingAplikasiClass.getString("stop_id").equals(GueUtils.id_user(this)))) {
                                GueUtils.setMaintenanceMode(this, true);
                                Intent intent = new Intent(Dashboard_New.this, ModerasiActivity.class);
                                // Clearing the task leaves the moderation screen as the only
                                // screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("tipe", 3);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        } else {
                            GueUtils.setMaintenanceMode(this, false);
                        }
                        tanggal_sekarang = jsonObject.optString("tanggal_sekarang");

                        // An empty toko_buka means open and "2" means closed. Any other value
                        // defers to hari_buka_new, keyed by today's server date, where a missing
                        // date means closed.
                        if (!settingAplikasiClass.getString("toko_buka").equals("")) { //toko libur atau tutup
                            if (!settingAplikasiClass.getString("toko_buka").equals("2")) { //toko tidak diLIBURkan
                                if (settingAplikasiClass.has("hari_buka_new")) {
                                    JSONObject hari_buka = settingAplikasiClass.getJsonObject("hari_buka_new");
                                    if (!hari_buka.has(tanggal_sekarang)) { //tidak memiliki data waktu pada tanggal ini
                                        closed = true;
                                    } else { //memiliki waktu hari ini
                                        try {
                                            JSONObject json = hari_buka.getJSONObject(tanggal_sekarang);
                                            if (json.optString("o").equals("all")) {
                                                closed = false;
                                            } else {
                                                // Times are compared as HH:mm, and the shop counts
                                                // as open only strictly between the two times.
                                                // Example: o "08:00" and c "17:00" with jam_skrng
                                                // "12:30" gives open, while "08:00" or "17:00" gives
                                                // closed.
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                                                Date date_awal = simpleDateFormat.parse(json.optString("o"));
                                                Date date_akhir = simpleDateFormat.parse(json.optString("c"));
                                                Date jamSkrng = simpleDateFormat.parse(jsonObject.optString("jam_skrng"));
                                                if (jamSkrng == null) { //tidak ada data jam
                                                    closed = false;
                                                } else if (jamSkrng.before(date_akhir)) {
                                                    if (jamSkrng.after(date_awal)) { //masih bisa membuka toko ini
                                                        closed = false;
                                                    } else { //masih tutup
                                                        closed = true;
                                                    }
                                                } else { //masih tutup
                                                    closed = true;
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A parse error is logged and leaves closed as false,
                                            // so the shop shows as open.
                                            GueUtils.logTryError(this, e);
                                        }
                                    }
                                } else {
                                    closed = false;
                                }
                            } else {
                                closed = true;
                            }
                        } else {
                            closed = false;
                        }
                        if (closed) {
                            setLiburText(settingAplikasiClass.getString("pesan_libur"));
                        } else {
                            tutup.setVisibility(View.GONE);
                        }
                        // Free plans load an info icon from a fixed URL. Paid plans switch to the
                        // favorites icon only when the stored status is not yet premium.
                        if (settingAplikasiClass.getStatusPremium().equals("free")) {
                            Picasso.with(this).load("https://res.cloudinary.com/storebuilder/image/upload/v1580874188/ic_info_48px_kgsibb.png").into(info_dashboard);
                        } else if (!GueUtils.getStatusPremium(this)) {
                            setPremium();
                        }
                        // A changed layout version makes both home and explore fetch fresh data.
                        // Otherwise home fetches again only if it did not load from cache.
                        if (!GueUtils.getVersiTampilan(this).equals(settingAplikasiClass.getVersiTampilan())) {
                            initializeHome(true);
                            initializeJelajah(true);
                        } else if (checkIfNotUsingCache()) {
                            initializeHome(true);
                        }
                        checkOtherSetting(settingAplikasiClass.getJenkins());
                        // Read before saveAllSetting stores the new amount, so the comparison
                        // further down can detect a balance change.
                        String jumlah_saldo_sekarang = GueUtils.getJumlah(GueUtils.getTotalSaldo(this));
                        if (!isFinishing())
                            settingAplikasiClass.saveAllSetting(this, closed, false);
                        try {
                            // A stored popup version that differs from the server's triggers a
                            // fetch. Otherwise a cached reply that parses as a JSON object is
                            // replayed through the code 3 branch with CachePop set; a cache of any
                            // other shape also triggers a fetch.
                            String stringDataCache = GueUtils.getPopUpCache(this);
                            Object json = new JSONTokener(stringDataCache).nextValue();
                            if (!GueUtils.getVersiPopup(this).equals(data.optString("versi_popup"))) {
                                getPopUp();
                                GueUtils.setVersiPopup(this, data.optString("versi_popup"));
                            } else if (json instanceof JSONObject) {
                                CachePop = true;
                                onTaskCompleted(stringDataCache, 3);
                            } else {
                                getPopUp();
                                GueUtils.setVersiPopup(this, data.optString("versi_popup"));

                            }
                        } catch (JSONException e) {
                            GueUtils.logTryError(this, e);
                            // Reached when the cached text cannot be tokenized as JSON.
                            Toasty.error(this, "Gagal mengolah data, coba clear data aplikasi", Toast.LENGTH_LONG).show();
                        }
                        if (!isFinishing()) {
                            // A changed balance redraws home, explore and custom pages from cached
                            // data.
                            if (!jumlah_saldo_sekarang.equals(settingAplikasiClass.getJumlahSaldo())) {
                                initializeHome(false);
                                initializeJelajah(false);
                                adapterDashboard.refreshAllKostum();
                            }
                        }
                        initializeVerifikasiOwner(settingAplikasiClass.getVerifiedStatus());
                        initializeOneSignal();
                    }
                }
                // The bypass preference is only ever set to true here, never cleared.
                if (jsonObject.has("bypass") && jsonObject.optBoolean("bypass"))
                    getSharedPreferences("settings", 0).edit().putBoolean("bypass", true).apply();

            } catch (Exception e) {
                GueUtils.logTryError(this, e);
            }
        } else if (urutan == 2) {
            try {
                final JSONObject jsonObject = new JSONObject(response);
                // With custom header icons, each count goes to the view mapped to its destination
                // code; otherwise the three fixed icons get them. The raw reply is stored either
                // way.
                if (mapBadgeView != null) {
                    for (ImageBadgeView view : mapBadgeView.keySet()) {
                        if (mapBadgeView.get(view) == 5) {
                            view.setBadgeValue(jsonObject.optInt("cart"));
                        } else if (mapBadgeView.get(view) == 8) {
                            view.setBadgeValue(jsonObject.optInt("chat"));
                        } else if (mapBadgeView.get(view) == 21) {
                            view.setBadgeValue(jsonObject.optInt("notif"));
                        }
                    }
                } else {
                    cart.setBadgeValue(jsonObject.optInt("cart"));
                    notif.setBadgeValue(jsonObject.optInt("notif"));
                    chat_dashboard.setBadgeValue(jsonObject.optInt("chat"));
                }
                GueUtils.setNotifCounter(this, response);
            } catch (Exception e) {
                GueUtils.logTryError(this, e);
            }
        } else if (urutan == 3) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Both "popup" and "brand" are required keys. A missing one throws, which skips
                // everything after it, including hideSlider.
                JSONObject popupobj = jsonObject.getJSONObject("popup");
                if (!popupobj.optString("status").equals("none")) {
                    JSONArray data = popupobj.getJSONArray("data");
                    // The queue is rebuilt on each reply, dropping any popups still waiting from
                    // before.
                    antrianPop = new LinkedList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        PopUpUtils popUpUtils = new PopUpUtils(this, json.optString("id_popup"), json.optString("url_gambar_popup"), json.optString("data_popup"));
                        // Only popups that pass setWaktuTampil for the server date and
                        // checkMembership are prepared and queued.
                        if (popUpUtils.setWaktuTampil(tanggal_sekarang) && popUpUtils.checkMembership()) {
                            popUpUtils.initialize();
                            popUpUtils.initializeTombol();
                            antrianPop.add(popUpUtils);
                        }
                    }
                    // Tries to show the first queued popup right away on the current tab.
                    showPopUp(navigation_bawah.getSelectedItemId());
                }
                JSONObject brandingObject = jsonObject.getJSONObject("brand");
                if (!brandingObject.optString("status").equals("none")) {
                    JSONArray data = brandingObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        final JSONObject json = data.getJSONObject(i);
                        final JSONObject data_br = new JSONObject(json.optString("data_json"));
                        final String tipe = json.optString("tipe_branding");
                        // layout_utama carries the header image, the layout type and the account
                        // image URL.
                        if (tipe.equals("layout_utama")) {
                            final ImageView img_header = (ImageView) findViewById(R.id.img_header);
                            if (data_br.has("header")) {
                                String url_header = data_br.optString("header");
                                Picasso.with(this).load(url_header).into(img_header);
                                if (BrandUtls.getTipeTampilanUtama(this) == 1 && tampilanV2 != null) {
                                    tampilanV2.setImageViewHeader(img_header);
                                } else {
                                    img_header.setVisibility(View.VISIBLE);
                                    txt_tokoname.setVisibility(View.GONE);
                                }
                                if (!BrandUtls.getHeaderUrl(this).equals(url_header))
                                    BrandUtls.setHeaderUrl(this, url_header);
                            } else {
                                BrandUtls.setHeaderUrl(this, "none");
                                // Only the older layout switches back to the text name.
                                if (BrandUtls.getTipeTampilanUtama(this) == 0) {
                                    img_header.setVisibility(View.GONE);
                                    txt_tokoname.setVisibility(View.VISIBLE);
                                }
                            }
                            // The stored layout type is read only in onCreate, so the running
                            // screen keeps its current layout.
                            if (data_br.has("tipe_kerangka"))
                                BrandUtls.setTipeTampilanUtama(this, data_br.optInt("tipe_kerangka"), data_br.optBoolean("hide_header", false));
                            else
                                BrandUtls.setTipeTampilanUtama(this, 0, data_br.optBoolean("hide_header", false));
                            if (data_br.has("akun")) {
                                String akun = data_br.optString("akun");
                                if (!BrandUtls.getAkunUrl(this).equals(akun)) {
                                    BrandUtls.setAkunUrl(this, akun);
                                    // Loads the new image into the account page when the menu has
                                    // one.
                                    if (adapterDashboard.getAkunFragment() != null) {
                                        adapterDashboard.getAkunFragment().loadImage(akun);
                                    }
                                }
                            } else {
                                BrandUtls.setAkunUrl(this, "none");
                            }
                        } else if (tipe.equals("kostum_menu")) {
                            if (data_br.optBoolean("status_aktif")) {
                                BrandUtls.setListAkun(this, data_br.toString());
                            } else {
                                BrandUtls.setListAkun(this, "none");
                            }
                        } else if (tipe.equals("teks_icon")) {
                            // An empty branding object is stored as a marker with status "none".
                            if (data_br.toString().equals("{}") || data_br.toString().equals("")) {
                                final JSONObject js = new JSONObject();
                                js.put("status", "none");
                                BrandUtls.setTeksnIcon(this, js);
                            } else {
                                BrandUtls.setTeksnIcon(this, data_br);
                                if (!CachePop) // jika tidak menggunakan cache popup maka akan memperbaharui text
                                    setTitleIcon(BrandUtls.getTeksnIcon(this));
                            }
                        } else if (tipe.equals("ulasan")) {
                            if (data_br.toString().equals("{}") || data_br.toString().equals("")) {
                                BrandUtls.setUlasan(this, "none");
                            } else {
                                if (!CachePop) // jika tidak menggunakan cache popup maka akan memperbaharui data ulasaan
                                    BrandUtls.setUlasan(this, data_br.toString());
                            }
                        } else if (tipe.equals("onboard")) {
                            if (!CachePop && data_br.optBoolean("aktif", false) && !BrandUtls.isOnboardLoaded(this)) {
                                // jika tidak menggunakan cache popup maka akan memperbaharui data onboard
                                ShowOnboard(data_br);
                            }
                        } else if (tipe.equals("navigasi_bawah")) {
                            if (!CachePop) {
                                BrandUtls.setNavigasiBawah(this, data_br.toString());
                                // The new menu is stored now and applied three seconds later with
                                // no saved state, unless the activity is finishing by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing())
                                            setMenuAdapter(data_br, null);
                                    }
                                }, 3000);
                            }
                        } else if (tipe.equals("poin")) {
                            if (!CachePop) {
                                BrandUtls.setPoin(this, data_br);
                            }
                        } else if (tipe.equals("override_topup") || tipe.equals("override_transaksi")) {
                            if (!CachePop) {
                                BrandUtls.setWithdraw(this, data_br, tipe);
                            }
                        }
                    }
                }
                // Restores the saved menu selection after the branding has been applied.
                if (updatedata != null) {
                    hideSlider();
                }
            } catch (JSONException e) {
                GueUtils.logTryError(this, e);
            }
            // Runs outside the try, so a fresh reply is cached even when parsing above threw.
            if (!CachePop) {
                GueUtils.setPopUpCache(this, response);
            }
        } else if (urutan == 4) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Opens the notification fetched by id, but only when status is "ok".
                if (jsonObject.optString("status").equals("ok")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    GueUtils.openNotification(this, data.optString("tipe_tujuan"), data.optString("tujuan"), data.optString("judul_notif"), data.optString("isi_notif"));
                }
            } catch (JSONException e) {
                GueUtils.logTryError(this, e);
            }
        }
    }

    /**
     * With refresh, the home page drops its cache flag and fetches layout data. Without it, the
     * page clears and redraws from cached data. Does nothing when the menu has no home page.
     */
    private void initializeHome(boolean refresh) {
        if (adapterDashboard.getHomeFragment() != null) {
            HomeFragmentNew fragment = adapterDashboard.getHomeFragment();
            if (refresh) {
                fragment.cache = false;
                fragment.clearTampilan();
                fragment.getdataTampilan();
            } else {
                fragment.clearTampilan();
                fragment.useCacheTampilanData();
            }
        }
    }

    /**
     * Refreshes whichever page is selected, using the selected id as the pager index. Only the
     * home case also updates the balance text.
     */
    public void refreshSaldoFromHtml(String totalSaldo) {
        Fragment fragment = adapterDashboard.getItem(navigation_bawah.getSelectedItemId());
        if (fragment instanceof HomeFragmentNew) {
            setJumlahSaldo(totalSaldo);
            initializeHome(false);
        } else if (fragment instanceof JelajahFragmentNew) {
            initializeJelajah(false);
        } else if (fragment instanceof KostumFragment) {
            ((KostumFragment) fragment).initializeContentFragment();
        }
    }

    /**
     * Returns false when there is no home page, so no refresh is triggered.
     */
    private boolean checkIfNotUsingCache() {
        if (adapterDashboard.getHomeFragment() != null) {
            return !adapterDashboard.getHomeFragment().isUsingCache();
        }
        return false;
    }

    /**
     * Same as initializeHome, but also requires the explore fragment to be attached.
     */
    private void initializeJelajah(boolean refresh) {
        if (adapterDashboard.getJelajahFragment() != null && adapterDashboard.getJelajahFragment().isAdded()) {
            JelajahFragmentNew fragment = adapterDashboard.getJelajahFragment();
            if (refresh) {
                fragment.cache = false;
                fragment.clearTampilan();
                fragment.getdataTampilan();
            } else {
                fragment.clearTampilan();
                fragment.useCacheTampilanData();
            }
        }
    }

    /**
     * Values 3 and 4 rebuild the account menu. Values 7 and 10 show a non-cancelable notice that
     * closes the screen. Values 8 and 9 show a non-cancelable notice that only dismisses. Other
     * values do nothing.
     */
    private void initializeVerifikasiOwner(Integer tanda) {
        if (tanda == 3 || tanda == 4) {
            AkunFragment akunFragment = adapterDashboard.getAkunFragment();
            if (akunFragment != null && akunFragment.isAdded()) {
                akunFragment.recreatedMenu();
            }
        } else if (tanda == 7 || tanda == 10) {
            new AlertDialog.Builder(this)
                    .setMessage("Maaf, Aplikasi ini telah di nonaktifkan.")
                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setCancelable(false).show();
        } else if (tanda == 8 || tanda == 9) {
            new AlertDialog.Builder(this)
                    .setMessage("Maaf, Pemilik aplikasi ini sedang dalam proses verifikasi identitas, saat ini anda tidak bisa melakukan transaksi apapun pada aplikasi ini.")
                    .setPositiveButton("Tutup", null).setCancelable(false)
                    .show();
        }
    }

    private void setPremium() {
        info_dashboard.setImageResource(R.drawable.ic_favorite_48px);
        info_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.onStatusAkunCheck(Dashboard_New.this)) {
                    Intent intent = new Intent(Dashboard_New.this, FavoriteActivity.class);
                    startActivity(intent);
                }
            }
        });
        info_dashboard.setVisibility(View.VISIBLE);
    }

    /**
     * With topup status on, a confirmation dialog titled with the balance name is shown; otherwise
     * startDialogTopup takes over.
     */
    private void initializeTopupButton() {
        LinearLayout btn_topup = findViewById(R.id.btn_topup);
        btn_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.getStatusTopup(Dashboard_New.this)) {
                    DialogKonfirmasiTopup dialogKonfirmasiTopup = new DialogKonfirmasiTopup();
                    dialogKonfirmasiTopup.display(getSupportFragmentManager(), "Topup " + GueUtils.getNamaSaldo(Dashboard_New.this));
                } else {
                    GueUtils.startDialogTopup(Dashboard_New.this, getSupportFragmentManager());
                }
            }
        });
    }

    /**
     * Skipped when the launching intent carries a "new" extra. The tag "pin" lets onTaskCompleted
     * find and dismiss this dialog.
     */
    private void showDialogPIN() {
        if (!GueUtils.id_user(this).equals("none") && GueUtils.getFingerprintLock(this) && GueUtils.getPinStatus(this)) {
            if (getIntent().getStringExtra("new") == null) {
                DialogPIN dialogPIN = new DialogPIN();
                dialogPIN.setPinType(PinType.UNLOCK);
                dialogPIN.show(getSupportFragmentManager(), "pin");
            }
        }
    }

    /**
     * Always shows the closed banner. The message dialog appears only for text that is neither
     * empty nor the string "null", and only while the activity is not finishing.
     */
    public void setLiburText(String text) {
        tutup.setVisibility(View.VISIBLE);
        tutup.setText("Maaf, toko " + getString(R.string.toko_name) + " saat ini sedang tutup.");
        if (!text.equals("") && !text.equals("null")) {
            if (!isFinishing()) {
                new AlertDialog.Builder(this)
                        .setMessage(text)
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    @Override
    public void onTimeOut() {
        if (!isFinishing())
            Toasty.warning(this, "Waktu tunggu habis, coba restart aplikasi untuk mendapatkan data kembali", Toast.LENGTH_LONG).show();
    }

    /**
     * Codes 155 and 156 show a dialog that closes the screen. The root check runs only for other
     * codes, and a rooted device gets a toast and the user is logged out.
     */
    private void checkOtherSetting(int kode) {
        if (kode == 156 || kode == 155) {
            new AlertDialog.Builder(Dashboard_New.this)
                    .setMessage("Maaf, Aplikasi ini telah di nonaktifkan.")
                    .setPositiveButton("TUTUP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setCancelable(false)
                    .show();
        } else if (GueUtils.isRootedDevice(this)) {
            Toasty.error(this, "Aplikasi tidak bisa berjalan pada Android root", Toast.LENGTH_LONG).show();
            GueUtils.logout(this);
        }
    }

    /**
     * After a successful load, icons under the two fixed icon host prefixes are tinted white and
     * any other image has its filter cleared. Load errors are ignored.
     */
    private Callback getCallbackNavAtas(final String url, final ImageView imageView) {
        return new Callback() {
            @Override
            public void onSuccess() {
                if (url.startsWith("https://storage1.storebuilder.example/icon/") || url.startsWith("https://download.storebuilder.example/icon/")) {
                    imageView.setColorFilter(Color.parseColor("#FFFFFF"));
                } else {
                    imageView.clearColorFilter();
                }
            }

            @Override
            public void onError() {

            }
        };
    }

    /**
     * Looks only at the head of the queue. On the home tab it is shown if flagged for home and
     * dropped otherwise; the explore tab works the same way. Example: with a queue of an
     * explore-only popup followed by a home popup, opening home drops the first and shows nothing,
     * and the home popup waits for the next call.
     */
    private void showPopUp(int posisi_page) {
        if (antrianPop != null && !antrianPop.isEmpty()) {
            Integer idHome = adapterDashboard.getFragmentById(1), idJelajah = adapterDashboard.getFragmentById(2);
            // cek current menu ditab home
            if (idHome != null && idHome == posisi_page) {
                if (antrianPop.peek().getHome()) {
                    antrianPop.poll().showDialogPop();
                } else {
                    antrianPop.poll();
                }
            }
            // cek current menu ditab jelajah
            if (idJelajah != null && idJelajah == posisi_page) {
                if (antrianPop.peek().getJelajah()) {
                    antrianPop.poll().showDialogPop();
                } else {
                    antrianPop.poll();
                }
            }
        }
    }

    /**
     * Premium shows the favorites icon, which opens FavoriteActivity after the account check.
     * Otherwise an info icon opens a titleless dialog whose button opens a fixed web page. The
     * icon is made visible in both cases.
     */
    private void setPremiumWatermark() {
        if (GueUtils.getStatusPremium(this)) {
            info_dashboard.setImageResource(R.drawable.ic_favorite_48px);
            info_dashboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GueUtils.onStatusAkunCheck(Dashboard_New.this)) {
                        Intent intent = new Intent(Dashboard_New.this, FavoriteActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } else {
            info_dashboard.setImageResource(R.drawable.ic_info_48px);
            info_dashboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(Dashboard_New.this);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View view = getLayoutInflater().inflate(R.layout.dialog_sapi, null);
                    Button btn_olshop = view.findViewById(R.id.btn_olshop);
                    btn_olshop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://storebuilder.example")));
                        }
                    });
                    dialog.setContentView(view);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            });
        }
        info_dashboard.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the list from the slide image URLs plus one trailing JSON string with skip and text,
     * which default to true and "Mulai Aplikasi". The size check therefore requires at least one
     * image. The first image is prefetched, and the onboarding screen opens only when it loads; on
     * failure nothing happens.
     */
    private void ShowOnboard(final JSONObject data_br) {
        path_url_onboard = new ArrayList<>();
        try {
            JSONArray url_arr = data_br.getJSONArray("data_onboard");
            for (int j = 0; j < url_arr.length(); j++) {
                path_url_onboard.add(url_arr.optString(j));
            }
            JSONObject last_slide = new JSONObject();
            last_slide.put("skip", data_br.optBoolean("skip", true));
            last_slide.put("text", data_br.optString("text", "Mulai Aplikasi"));
            path_url_onboard.add(last_slide.toString());
            if (path_url_onboard.size() > 1) {
                Picasso.with(this).load(path_url_onboard.get(0)).fetch(new Callback() {
                    @Override
                    public void onSuccess() {
                        if (!isFinishing() && path_url_onboard != null) {
                            Intent intent = new Intent(Dashboard_New.this, OnboardActivity.class);
                            intent.putStringArrayListExtra("path_url", path_url_onboard);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Push setup runs only for a logged-in user, whose external id is the user id prefixed with
     * "u". The store check that follows runs whether or not anyone is logged in.
     */
    private void initializeOneSignal() {
        try {
            if (!GueUtils.id_user(this).equals("none") && !isFinishing()) {
                OneSignal.initWithContext(this);
                OneSignal.setAppId(getString(R.string.id_onesignal));
                OneSignal.unsubscribeWhenNotificationsAreDisabled(false);
                OneSignal.setNotificationOpenedHandler(this);
                OneSignal.addSubscriptionObserver(this);
                OneSignal.sendTag("id_aplikasi", getString(R.string.width_sign_title));
                OneSignal.setExternalUserId("u" + GueUtils.id_user(this));
                OneSignal.promptForPushNotifications(true);
            }
            if (!isFinishing()) { // cek update di play store
                final SharedPreferences pref = getSharedPreferences("settings", 0);
                // store_install defaults to 1. A 404 for this package's store page sets it to 0,
                // so later calls skip the request. A 200 keeps it at 1 and runs the update check.
                // Other codes and failures leave it unchanged.
                if (pref.getInt("store_install", 1) == 1) {
                    OkHttpClient checkClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).build();
                    checkClient.newCall(new Request.Builder().url("https://play.google.com/store/apps/details?id=" + getPackageName()).get().build()).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            response.close(); // only the status code is needed
                            if (!isFinishing()) {
                                SharedPreferences.Editor editor = pref.edit();
                                if (editor != null) {
                                    if (response.code() == 200) {
                                        editor.putInt("store_install", 1);
                                        new CheckUpdateAPK(Dashboard_New.this).CheckUpdateFromStore();
                                    } else if (response.code() == 404) {
                                        editor.putInt("store_install", 0);
                                    }
                                    editor.apply();
                                }
                            }
                        }

                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
    }

    /**
     * Makes the next onResume refetch badge counts.
     */
    public void setUpdateData() {
        update = true;
    }

    /**
     * Picasso holds targets only weakly, so each pending Target is kept here until it loads or
     * fails. Without this, it could be garbage collected and its icon never set.
     */
    final Set<Target> protectSwipe = new HashSet<>();

    /**
     * tipe is the menu index whose icon the loaded bitmap replaces.
     */
    private void loadBitmap(String url, final int tipe) {
        BitmapTarget panggilan_balasan = new BitmapTarget(tipe);
        protectSwipe.add(panggilan_balasan);
        Picasso.with(this).load(url).into(panggilan_balasan);
    }

    private class BitmapTarget implements Target {
        int tipe;

        public BitmapTarget(int tipe) {
            this.tipe = tipe;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            navigation_bawah.getMenu().getItem(tipe).setIcon(drawable);
            protectSwipe.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            protectSwipe.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    /**
     * Converts a destination id into its menu position and selects it, which goes through
     * onNavigationItemSelected. Ids not present in the menu are ignored.
     */
    public void changeFragment(int idfragment) {
        if (adapterDashboard.getFragmentById(idfragment) != null) {
            navigation_bawah.setSelectedItemId(adapterDashboard.getFragmentById(idfragment));
        }
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        try {
            JSONObject data = result.getNotification().getAdditionalData();
            if (data.optString("tipe").equals("chat")) {
                if (data.optString("id_barang").equals("admin")) {
                    Intent chat = new Intent(Dashboard_New.this, SemuaChatActivity.class);
                    chat.putExtra("admin", "admin");
                    startActivity(chat);
                } else {
                    Intent chat = new Intent(Dashboard_New.this, ChatActivity.class);
                    chat.putExtra("id_barang", data.optString("id_barang"));
                    chat.putExtra("nama_barang", data.optString("nama_barang"));
                    startActivity(chat);
                }
            } else if (data.optString("tipe").equals("transaksi")) {
                Intent transaksi = GueUtils.getIntentDetailTransaksi(this);
                transaksi.putExtra("nomor_pembayaran", data.optString("nomor_pembayaran"));
                startActivity(transaksi);
            } else if (data.optString("tipe").equals("notif")) {
                HashMap<String, String> params = new HashMap<>();
                params.put("url", getString(R.string.endpoint) + "akun/notifikasi/get_notif_id.php");
                params.put("id_notifikasi", data.optString("id_notifikasi"));
                new HttpRequesterNew(this, params, 4, this);
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            adapterDashboard.getKostumFragmentWhoRequestFileChooser().onWebviewActivityResult(resultCode, intent);
        } else if (requestCode == 5) {
            Toasty.success(this, "Update dimulai...", Toast.LENGTH_LONG).show();
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void setMembersipTag(String membership_tag) {
        // Sends the membership value to OneSignal under the tag id_ship.
        OneSignal.sendTag("id_ship", membership_tag);
    }

    public void setJumlahSaldo(String total_saldo) {
        // commit writes synchronously, so the stored total is updated before the method returns.
        if (saldo_info != null && !isFinishing()) {
            String jumlah = GueUtils.getJumlah(total_saldo);
            saldo_info.setText(GueUtils.getNamaSaldo(this) + "\n" + GueUtils.getAngkaHarga(jumlah));
            getSharedPreferences("settings", 0).edit().putString("total_saldo", jumlah).commit();
        }
    }

    /**
     * Acts only in the newer layout, and leaves the selection alone when the restored page is
     * home.
     */
    public void hideSlider() {
        if (tampilanV2 != null && adapterDashboard != null && navigation_bawah != null) {
            if (updatedata != null && !(adapterDashboard.getItem(updatedata) instanceof HomeFragmentNew))
                navigation_bawah.setSelectedItemId(updatedata);
        }
    }

    /**
     * Icons under the two short host prefixes get a white tint, and others keep their own colors.
     * The Target stays in protectSwipe while loading and is removed on success; the placeholder
     * shows during the load.
     */
    private void loadFabIcon(String url) {
        if (action_button_navigasi != null) {
            if (url.startsWith("https://storage1") || url.startsWith("https://download"))
                action_button_navigasi.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            else
                action_button_navigasi.setImageTintList(null);
            Target fab_target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (action_button_navigasi != null)
                        action_button_navigasi.setImageBitmap(bitmap);
                    if (protectSwipe.size() > 0)
                        protectSwipe.remove(this);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            protectSwipe.add(fab_target);
            Picasso.with(this).load(url)
                    .placeholder(R.drawable.progress_image)
                    .into(fab_target);
        }
    }
}
