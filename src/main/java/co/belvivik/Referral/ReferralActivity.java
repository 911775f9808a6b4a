/*
 * Hosts the referral screen. A guest (id_user "none") gets a dialog offering login, registration
 * or closing, and no tabs are built. A signed-in user gets a ViewPager with an info tab and a
 * history tab, each a fragment that fetches its own data. The nested Adapter keeps each fragment
 * and its tab title at the same index.
 */
package co.belvivik.Referral;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.belvivik.AUTH.DaftarActivity;
import co.belvivik.GueUtils;
import co.belvivik.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ReferralActivity extends AppCompatActivity {
    ViewPager viewPager;
    private ReferralActivity.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The guest check comes first; on that path setupViewPager never runs, so no fragment is
        // created and no referral request is made.
        if (GueUtils.id_user(this).equals("none")) {
            new AlertDialog.Builder(this)
                    .setMessage("Silahkan login atau daftar terlebih dulu")
                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is not cancellable, so one of these three buttons is the
                            // only way out of it.
                            GueUtils.redirectToLogin(ReferralActivity.this);
                        }
                    })
                    .setNeutralButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ReferralActivity.this.finish();
                        }
                    })
                    .setNegativeButton("Daftar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ReferralActivity.this, DaftarActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_info_black_24dp)
                    .show();
        }else {
            viewPager = (ViewPager) findViewById(R.id.tabref_list);
            setupViewPager(viewPager);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabref_info);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * The order of addFragment sets the tab order: Info Referral at 0 and Riwayat Referral at 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ReferralActivity.Adapter(getSupportFragmentManager());
        adapter.addFragment(new InfoReferralFragment(), "Info Referral");
        adapter.addFragment(new RiwayatReferralFragment(), "Riwayat Referral");
        // A limit of 2 keeps both pages alive, so each fragment is created and fetches its data as
        // soon as the adapter is set, rather than on swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The action-bar up arrow, enabled in onCreate, simply finishes this activity.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps two parallel lists, fragments and titles, matched by index; getCount is based on the
     * fragment list.
     */
    static class Adapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Adds to both lists together so that getItem and getPageTitle stay aligned for every
         * position.
         */
        void addFragment(Fragment fragment, String title) {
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
