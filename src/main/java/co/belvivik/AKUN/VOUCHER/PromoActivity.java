/*
 * Hosts voucher pages as tabs in a ViewPager. It picks which pages to build from the "halaman"
 * intent extra, from whether points are enabled and from whether a user is logged in. onCreate
 * builds the single Adapter through setupViewPager. The other methods then read adapter.getCount()
 * and treat a count of exactly three as the full Promo, Redeem and My Voucher layout.
 * onCreateOptionsMenu, changePage and onVoucherRedeemed all need onCreate to have set adapter
 * first.
 */
package co.belvivik.AKUN.VOUCHER;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.belvivik.GueUtils;
import co.belvivik.R;

import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class PromoActivity extends AppCompatActivity {

    ViewPager tabs_viewpager;
    TabLayout tabs_voucher;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabs_viewpager = findViewById(R.id.tabs_viewpager);
        tabs_voucher = findViewById(R.id.tabs_voucher);

        // With no extra the full tab set is built; with one, at most a single page is added and
        // the tab strip is hidden.
        setupViewPager(getIntent().getStringExtra("halaman"));
        tabs_voucher.setupWithViewPager(tabs_viewpager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == 133) {
            new DialogLihatPoin().show(getSupportFragmentManager(), "lihat_poin");
        }

        return super.onOptionsItemSelected(item);
    }

    Adapter adapter;
    /**
     * With an extra, "promo" gives the public list, "redeem" needs points enabled, and "myvoucher"
     * needs points enabled and a logged-in user; when points are disabled a warning is shown and
     * no page is added. Without an extra and with points enabled, the tabs are Promo, Redeem and,
     * for a logged-in user, My Voucher at index 2.
     */
    private void setupViewPager(String halaman) {
        adapter = new Adapter(getSupportFragmentManager());

        if (halaman != null) {
            tabs_voucher.setVisibility(View.GONE);
            if (halaman.equals("promo")) {
                adapter.addFragment(new VoucherFragmentPublik("publik"), "Promo");
            } else {
                if (GueUtils.getStatusPoin(this)) {
                    if (halaman.equals("redeem")) {
                        adapter.addFragment(new VoucherFragmentPublik("poin"), "");
                    } else if (halaman.equals("myvoucher") && !GueUtils.id_user(this).equals("none")) {
                        adapter.addFragment(new VoucherFragmentPublik("myvoucher"), "My Voucher");
                    }
                } else {
                    Toasty.warning(this, "Halaman ini belum tersedia", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (GueUtils.getStatusPoin(this)) {
                adapter.addFragment(new VoucherFragmentPublik("publik"), "Promo");
                // Point names longer than seven characters push the name onto a second line of the
                // tab title: an eight-letter name gives "Redeem\n" plus the name, and a
                // four-letter one gives "Redeem " plus the name.
                String spasi = (GueUtils.getNamaPoin(this).length()>7)?"Redeem\n":"Redeem ";
                adapter.addFragment(new VoucherFragmentPublik("poin"), spasi+GueUtils.getNamaPoin(this));
                if (!GueUtils.id_user(this).equals("none")) {
                    adapter.addFragment(new VoucherFragmentPublik("myvoucher"), "My Voucher");
                    // Keeps every page attached so switching tabs does not rebuild them.
                    tabs_viewpager.setOffscreenPageLimit(3);
                } else {
                    tabs_viewpager.setOffscreenPageLimit(2);
                }
            } else {
                adapter.addFragment(new VoucherFragmentPublik("publik"), "Promo");
                tabs_voucher.setVisibility(View.GONE);
            }
        }

        tabs_viewpager.setAdapter(adapter);
        // The tab strip is only linked when there is more than one page to switch between.
        if (adapter.getCount() > 1) {
            tabs_voucher.setupWithViewPager(tabs_viewpager);
        }
    }

    /**
     * Runs after a redemption. After a 500 ms delay it moves to the My Voucher tab and reloads it,
     * but only if the activity is not finishing and the three-tab layout is in use.
     */
    protected void onVoucherRedeemed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!PromoActivity.this.isFinishing()&&tabs_viewpager!=null&&adapter.getCount() == 3) {
                    tabs_viewpager.setCurrentItem(2, true);

                    // The adapter keeps the same fragment instances it was given, so this cast
                    // gets the live My Voucher page; getData runs only once that page is attached.
                    VoucherFragmentPublik voucherFragmentPublik = (VoucherFragmentPublik) adapter.getItem(2);
                    if(voucherFragmentPublik.isAdded()){
                        voucherFragmentPublik.getData();
                    }
                }

            }
        }, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String nama_poin = GueUtils.getNamaPoin(this);
        // The points item appears only for a logged-in user with the full three-tab layout. Names
        // under 11 characters are forced into the action bar, and longer ones keep the default
        // placement.
        if (!GueUtils.id_user(this).equals("none") && (nama_poin != null && adapter.getCount() == 3)){
            MenuItem menu_poin = menu.add(1, 133, 1, GueUtils.getNamaPoin(this));
            if (nama_poin.length() < 11) {
                menu_poin.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

        }
        return true;
    }

    public void changePage(int item) {
        // Page jumps apply only in the three-tab layout and happen without animation.
        if(adapter.getCount() == 3) {
            tabs_viewpager.setCurrentItem(item, false);
        }
    }

    /**
     * Holds fragments and titles in two parallel lists that addFragment appends to together, so
     * one position indexes both.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
