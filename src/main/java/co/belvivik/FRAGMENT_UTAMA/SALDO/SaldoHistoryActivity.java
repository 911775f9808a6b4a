/*
 * Shows a member's balance history in a tabbed ViewPager: a mutation tab, a top-up tab, and a
 * withdrawal tab only when the "allow_wd" setting is true. Each onStart posts one history request.
 * onTaskCompleted parses the JSON answer, splits list_topup into top-up and other rows, and builds
 * the mutation list from list_catatan. It then pushes each list into the fragments held by the
 * pager adapter, hiding their progress views or showing a no-data view when a list is empty. The
 * pager adapter keeps its list pointing at the fragment instances the FragmentManager really uses,
 * which lets the activity reach them by index.
 */
package co.belvivik.FRAGMENT_UTAMA.SALDO;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.belvivik.AKUN.CHAT.ImageViewerActivity;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaldoHistoryActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    /**
     * Recreated on every response, so the fragments only ever receive rows from the latest answer.
     */
    private ArrayList<list_riwayat_saldo> list_data_topup, list_data_cair;
    private ArrayList<list_historysaldomember> list_data_catatan;
    private Adapter adapter;

    /**
     * Set in setupViewPager; it tells onTaskCompleted whether page index 2 exists.
     */
    private boolean is_allow_wd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.saldo_viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.saldo_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // An extra "cairkan" of 1 opens page index 1, the second tab added in setupViewPager; any
        // other value or a missing extra stays on the first page.
        int show_cairkan = getIntent().getIntExtra("cairkan", 0);
        if (show_cairkan == 1) {
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Sends the history request; onTaskCompleted only handles request code 1.
     */
    private void getData() {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.endpoint) + "akun/saldo/get_riwayat_saldo.php");
        new HttpRequesterNew(this, data, 1, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        findViewById(R.id.saldo_viewpager).post(this::getData); // after the pager's first layout has added the tabs that the answer fills
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new HistorySaldoFragment(), "Mutasi");
        // Page order matters: onTaskCompleted casts index 0 to HistorySaldoFragment and indices 1
        // and 2 to TabHistoryFragment.
        adapter.addFragment(new TabHistoryFragment("TopUp " + GueUtils.getNamaSaldo(this)), "TopUp");

        SharedPreferences settings = getSharedPreferences("settings", 0);
        if (settings.getBoolean("allow_wd", false)) {
            is_allow_wd = true;
            adapter.addFragment(new TabHistoryFragment("Withdrawal / Tarik Dana " + GueUtils.getNamaSaldo(this)), "Penarikan");
            // Each limit is at least the number of other pages (3 with withdrawal, 2 without), so
            // tabs off screen keep their fragments added and onTaskCompleted can fill them while
            // they are not shown.
            viewPager.setOffscreenPageLimit(3);
        } else {
            viewPager.setOffscreenPageLimit(2);
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow simply closes this activity.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the same codes and data unchanged to every fragment that is currently visible.
        List<Fragment> fragment_frag = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragment_frag) {
            if (fragment != null && fragment.isVisible())
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        if (request_code == 1) {
            try {
                list_data_topup = new ArrayList<>();
                list_data_cair = new ArrayList<>();
                list_data_catatan = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(response);

                // When status_topup is not "ok", both lists stay empty and the tabs below show
                // their no-data views.
                if (jsonObject.optString("status_topup").equals("ok")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("list_topup");
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject data = jsonArray.getJSONObject(x);

                        // Rows whose tipe_saldo is "topup" go to the top-up list; any other value
                        // goes to the withdrawal list. The fourth argument is null, so
                        // Recycler_Saldo hides the information text for these rows.
                        if (data.optString("tipe_saldo").equals("topup")){
                            list_data_topup.add(new list_riwayat_saldo(
                                    data.optString("tanggal_topup"),
                                    data.optString("jumlah_topup"),
                                    data.optString("status"),
                                    null,
                                    data.optString("foto_topup")
                            ));
                        } else {
                            list_data_cair.add(new list_riwayat_saldo(
                                    data.optString("tanggal_topup"),
                                    data.optString("jumlah_topup"),
                                    data.optString("status"),
                                    null,
                                    data.optString("foto_topup")
                            ));
                        }
                    }
                }

                // mFragments holds the instances written back by instantiateItem; isAdded skips a
                // fragment that is not currently attached to this activity.
                TabHistoryFragment tab1 = (TabHistoryFragment) adapter.mFragments.get(1);
                if (tab1 != null && tab1.isAdded()) {
                    tab1.progress_topup.setVisibility(View.GONE);
                    if (!list_data_topup.isEmpty()) {
                        Recycler_Saldo adapt = new Recycler_Saldo(this, list_data_topup);
                        tab1.setSaldoTopUp(adapt);
                    } else {
                        tab1.topup_belum_nodata.setVisibility(View.VISIBLE);
                        tab1.initializeBtnTopup();
                    }
                }

                // Index 2 is only read when the withdrawal tab was added; without it, get(2) would
                // be out of range.
                if (is_allow_wd) {
                    TabHistoryFragment tab2 = (TabHistoryFragment) adapter.mFragments.get(2);
                    if (tab2 != null && tab2.isAdded()) {
                        tab2.progress_topup.setVisibility(View.GONE);
                        if (!list_data_cair.isEmpty()) {
                            Recycler_Saldo adapt = new Recycler_Saldo(this, list_data_cair);
                            tab2.setSaldoDraw(adapt);
                        } else {
                            tab2.topup_belum_nodata.setVisibility(View.VISIBLE);
                            tab2.initializeBtnWithdrawl();
                        }
                    }
                }

                // optInt gives 0 for a missing or non-numeric value, and a saldo_terakhir of 0
                // makes Recycler_HistorySaldoMember show "Belum terdata" instead of a sum.
                if (jsonObject.optString("status_catatan").equals("ok")) {
                    JSONArray catatanArray = jsonObject.getJSONArray("list_catatan");
                    for (int c = 0; c < catatanArray.length(); c++) {
                        JSONObject catatan = catatanArray.getJSONObject(c);
                        list_data_catatan.add(new list_historysaldomember(
                                catatan.optString("informasi_catatan"),
                                catatan.optInt("jumlah_dana"),
                                catatan.optString("tanggal"),
                                catatan.optString("catatan_saldo"),
                                catatan.optInt("saldo_terakhir"),
                                catatan.optString("tipe_jumlah"),
                                catatan.optString("tipe_mutasi"),
                                catatan.optString("tanggal_full"),
                                catatan.optString("url_gambar")
                        ));
                    }
                }

                // The mutation tab is filled last, after the top-up and withdrawal tabs.
                HistorySaldoFragment tab0 = (HistorySaldoFragment) adapter.mFragments.get(0);
                if (tab0 != null && tab0.isAdded()) {
                    tab0.progress_topup.setVisibility(View.GONE);
                    if (!list_data_catatan.isEmpty()) {
                        tab0.getProgress_topup().setVisibility(View.GONE);
                        tab0.setList_historysaldomember(list_data_catatan);
                    } else {
                        tab0.topup_belum_nodata.setVisibility(View.VISIBLE);
                    }
                }

                // The root check runs only after the tabs are filled; on a rooted device it shows
                // an error toast and calls GueUtils.logout.
                if (GueUtils.isRootedDevice(this)) {
                    Toasty.error(this, "Aplikasi tidak bisa berjalan pada Android root", Toast.LENGTH_LONG).show();
                    GueUtils.logout(this);
                }
            } catch (JSONException e) {
                Toasty.warning(this, "Silahkan coba kembali", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A timed-out request does nothing here, so any progress views stay as they were.
     */
    @Override
    public void onTimeOut() {
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills in the same order.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        Adapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        /**
         * The FragmentManager may hand back a fragment it already holds, such as one restored
         * after the activity was recreated, instead of the one passed to addFragment. Writing it
         * back into mFragments keeps the index lookups in onTaskCompleted pointing at the attached
         * instance.
         */
        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Adapter for the top-up and withdrawal lists; each card shows status, date and formatted
     * amount, and opens the uploaded photo when tapped.
     */
    public class Recycler_Saldo extends RecyclerView.Adapter<Recycler_Saldo.ViewHolder> {
        private final Activity activity;
        private final ArrayList<list_riwayat_saldo> rvData;

        Recycler_Saldo(Activity activity, ArrayList<list_riwayat_saldo> rvData) {
            this.rvData = rvData;
            this.activity = activity;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_saldo, parent, false);
            return new Recycler_Saldo.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            holder.status_topup.setText(rvData.get(position).getStatus());
            holder.tanggal_topup.setText(rvData.get(position).getTanggal_topup());
            holder.jumlah_topup.setText(GueUtils.getAngkaHarga(rvData.get(position).getJumlah_topup()));
            holder.card_saldo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The literal "null" and the empty string both mean no photo and only show a
                    // toast; otherwise ImageViewerActivity receives the photo value as its "url"
                    // extra.
                    if (rvData.get(holder.getAdapterPosition()).getFoto().equals("null") || rvData.get(holder.getAdapterPosition()).getFoto().equals("")){
                        Toasty.info(activity, "Belum ada foto yang diupload", Toast.LENGTH_LONG).show();
                    }else {
                        Intent i_gambar = new Intent(activity, ImageViewerActivity.class);
                        i_gambar.putExtra("url", rvData.get(holder.getAdapterPosition()).getFoto());
                        activity.startActivity(i_gambar);
                    }
                }
            });
            // The rows built in onTaskCompleted all pass null here, so they take the else branch
            // and hide the information text.
            if (rvData.get(position).getInformasi() != null) {
                holder.linier_informasi_saldo.setVisibility(View.VISIBLE);
                holder.informasi_catatan_saldo.setText(rvData.get(position).getInformasi());
                holder.informasi_catatan_saldo.setVisibility(View.VISIBLE);
            }else {
                holder.informasi_catatan_saldo.setVisibility(View.GONE);
            }

            // Only the exact status "Saldo Masuk" gets the pale green card; the else branch resets
            // recycled cards to white.
            if (rvData.get(position).getStatus().equals("Saldo Masuk")){
                holder.card_saldo.setCardBackgroundColor(Color.parseColor("#EFFAEF"));
            }else {
                holder.card_saldo.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tanggal_topup, jumlah_topup, status_topup, informasi_catatan_saldo;
            LinearLayout linier_informasi_saldo;
            CardView card_saldo;

            ViewHolder(View itemView) {
                super(itemView);
                linier_informasi_saldo = itemView.findViewById(R.id.linier_informasi_saldo);
                tanggal_topup = itemView.findViewById(R.id.tanggal_topup);
                jumlah_topup = itemView.findViewById(R.id.jumlah_topup);
                status_topup = itemView.findViewById(R.id.status_topup);
                card_saldo = itemView.findViewById(R.id.cardview_saldo);
                informasi_catatan_saldo = itemView.findViewById(R.id.informasi_catatan_saldo);
            }
        }
    }
}
