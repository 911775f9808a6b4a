/*
 * Shows the user's transactions in three tabs, Tagihan, Proses and Riwayat, held by an
 * AdapterFragment inside a ViewPager. When a user id is present, it posts to the list_transaksi
 * endpoint through HttpRequesterNew. The answer reaches onTaskCompleted, which sorts each record
 * by status_bayar and status_pengiriman into one of three lists and gives each list to its tab; a
 * timeout reaches onTimeOut instead. Every handler reaches the tabs by fixed adapter positions (0
 * Tagihan, 1 Proses, 2 Riwayat), so that order must hold wherever fragments are added. Without a
 * user, the tabs show a login prompt instead.
 */
package co.belvivik.FRAGMENT_UTAMA;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DATA_OBJEK.list_tagihan;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.ProsesFragment;
import co.belvivik.RIWAYAT_TRANSAKSI.Recycler_ListTransaksi;
import co.belvivik.RIWAYAT_TRANSAKSI.RiwayatFragment;
import co.belvivik.RIWAYAT_TRANSAKSI.TagihanFragment;

import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import id.costum.AdapterFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener so HttpRequesterNew can call back onTaskCompleted or
 * onTimeOut. The request id 1 passed in getData is not checked when the answer returns.
 */
public class TransaksiFragment extends Fragment implements AsyncTaskCompleteListener  {

    private AdapterFragment adapter;
    SwipeRefreshLayout refresh_transaksi;

    /**
     * Sent as a request key only on the first pull-to-refresh, after which it is set to null. The
     * initial load never sends it, and because the field lives with the fragment instance, a
     * recreated view does not bring it back.
     */
    String load_new = "new_data";
    /**
     * Rebuilt on every response, so they hold only the latest answer.
     */
    ArrayList<list_tagihan> list_proses, list_riwayat, list_tagihan;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than onCreateView, so the same adapter and tab fragments are
        // reused when only the view is recreated.
        adapter = new AdapterFragment(getChildFragmentManager());

        if (savedInstanceState != null) {

            // After restoration, the child manager already holds the tab fragments saved under
            // tag0 to tag2 in onSaveInstanceState. The list is cleared and refilled with those
            // instances in order 0 to 2 instead of creating new ones, so the casts by position
            // still match.
            adapter.getmFragments().clear();
            adapter.addFragment(getChildFragmentManager().getFragment(savedInstanceState, "tag0"), "Tagihan");
            adapter.addFragment(getChildFragmentManager().getFragment(savedInstanceState, "tag1"), "Proses");
            adapter.addFragment(getChildFragmentManager().getFragment(savedInstanceState, "tag2"), "Riwayat");

        } else {

            adapter.addFragment(new TagihanFragment(), "Tagihan");
            adapter.addFragment(new ProsesFragment(), "Proses");
            adapter.addFragment(new RiwayatFragment(), "Riwayat");

        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_transaksi, container, false);
        ViewPager _ViewPager = view.findViewById(R.id.viewpager);
        refresh_transaksi = view.findViewById(R.id.refresh_transaksi);

        // Keeps every page within this distance of the current one. With three pages, all three
        // tab fragments stay created and can receive data whichever tab is shown.
        _ViewPager.setOffscreenPageLimit(3);
        _ViewPager.setAdapter(adapter);

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(_ViewPager);
        // Opens on Proses, position 1.
        _ViewPager.setCurrentItem(1);

        refresh_transaksi.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // The listener can fire after the fragment is detached. In that case no request is
                // made; only the spinner stops and the user is asked to restart.
                if (getActivity() != null && isAdded()) {

                    // An id_user of none leads to the login prompt instead of a request.
                    if (!GueUtils.id_user(getActivity()).equals("none")) {

                        getData(load_new);
                        load_new = null;

                    } else {
                        initializeEmpty();
                    }

                } else {

                    refresh_transaksi.setRefreshing(false);
                    Toasty.warning(getActivity(), "Silahkan lakukan restart aplikasi", Toasty.LENGTH_LONG).show();
                }
            }
        });

        if (getActivity() != null) {
            if (!GueUtils.id_user(getActivity()).equals("none")) {
                _ViewPager.post(() -> getData(null)); // after the pager's first layout has added the tabs that the answer fills
            } else {
                // Posted to this thread's looper so that initializeEmpty runs after this view is
                // returned, the same deferral the fetch in the other branch uses.
                new Handler().post(new Runnable() {
                    public void run() {
                        initializeEmpty();
                    }
                });
            }
        }

        return view;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        try {
            // Saves the tab fragments only when all three are present, under the keys onCreate
            // reads back. putFragment throws IllegalStateException for a fragment not held by this
            // manager; that is logged so super still saves the rest of the state.
            if (adapter != null && adapter.getmFragments().size() == 3) {
                getChildFragmentManager().putFragment(outState, "tag0", adapter.getmFragments().get(0));
                getChildFragmentManager().putFragment(outState, "tag1", adapter.getmFragments().get(1));
                getChildFragmentManager().putFragment(outState, "tag2", adapter.getmFragments().get(2));
            }
        } catch (Exception e) {
            GueUtils.logTryError(null, e);
        }

        super.onSaveInstanceState(outState);
    }


    /**
     * Calls each tab's hide method, shows every tab the login prompt built from
     * R.string.toko_name, and stops the refresh spinner. Any exception is logged instead of
     * thrown.
     */
    private void initializeEmpty() {
        try {
            TagihanFragment fragment_tagihan = (TagihanFragment) adapter.getmFragments().get(0);
            ProsesFragment fragment_proses = (ProsesFragment) adapter.getmFragments().get(1);
            RiwayatFragment fragment_riwayat = (RiwayatFragment) adapter.getmFragments().get(2);

            fragment_tagihan.hideTagihan();
            fragment_proses.hideProses();
            fragment_riwayat.hideRiwayat();

            String message = "Login atau Daftar di " + getActivity().getString(R.string.toko_name);
            fragment_proses.noDataProses(message);
            fragment_riwayat.noDataRiwayat(message);
            fragment_tagihan.noDataTagihan(message);

            if (refresh_transaksi != null && refresh_transaksi.isRefreshing()) {
                refresh_transaksi.setRefreshing(false);
            }
        } catch (Exception e) {
            GueUtils.logTryError(getActivity(), e);
        }
    }


    /**
     * Posts the endpoint as the url entry, with request id 1 and this fragment as the listener. A
     * non-null load_new is added as a key with the value true, for example new_data=true on the
     * first pull-to-refresh. The parameter shadows the field of the same name.
     */
    private void getData(String load_new) {

        HashMap<String, String> data_post = new HashMap<>();
        data_post.put("url", getString(R.string.endpoint) + "dashboard/list_transaksi.php");
        if (load_new != null) {
            data_post.put(load_new, "true");
        }
        new HttpRequesterNew(getActivity(), data_post, 1, this);
    }


    @Override
    public void onTaskCompleted(String response, int call) {
        // An answer that arrives after detachment is dropped without touching views or the
        // spinner.
        if (getActivity() != null && isAdded()) {

            try {

                list_proses = new ArrayList<>();
                list_riwayat = new ArrayList<>();
                list_tagihan = new ArrayList<>();

                // A body that is not a JSON object throws JSONException and goes to the catch
                // below.
                JSONObject resObj = new JSONObject(response);

                TagihanFragment fragment_tagihan = (TagihanFragment) adapter.getmFragments().get(0);
                ProsesFragment fragment_proses = (ProsesFragment) adapter.getmFragments().get(1);
                RiwayatFragment fragment_riwayat = (RiwayatFragment) adapter.getmFragments().get(2);

                if (resObj.optString("status").equals("ok") && resObj.has("data")) {
                    // getJSONArray throws JSONException when data is not an array, and
                    // getJSONObject below does the same for an element that is not an object; both
                    // end in the catch.
                    JSONArray data_transaksi = resObj.getJSONArray("data");

                    for (int a = 0; a < data_transaksi.length(); a++) {

                        JSONObject transaksi_obj = data_transaksi.getJSONObject(a);

                        // Each record lands in exactly one list. A pending payment goes to
                        // Tagihan. Otherwise, a status_pengiriman of lunas or selesai goes to
                        // Riwayat and anything else goes to Proses. A missing key reads as an
                        // empty string, so a record with neither status goes to Proses.
                        if (transaksi_obj.optString("status_bayar").equals("pending")) {
                            //status_bayar pending artinya masih menunggu dibayar
                            list_tagihan.add(new list_tagihan(
                                    transaksi_obj.optString("nama_barang"),
                                    transaksi_obj.optString("nomor_pembayaran"),
                                    transaksi_obj.optString("total"),
                                    transaksi_obj.optString("url_gambar_barang"),
                                    transaksi_obj.optString("status_bayar"),
                                    transaksi_obj.optString("status_pengiriman")));

                        } else if (!transaksi_obj.optString("status_bayar").equals("pending") &&
                                !transaksi_obj.optString("status_pengiriman").equals("lunas") &&
                                !transaksi_obj.optString("status_pengiriman").equals("selesai")) {

                            list_proses.add(new list_tagihan(
                                    transaksi_obj.optString("nama_barang"),
                                    transaksi_obj.optString("nomor_pembayaran"),
                                    transaksi_obj.optString("total"),
                                    transaksi_obj.optString("url_gambar_barang"),
                                    transaksi_obj.optString("status_bayar"),
                                    transaksi_obj.optString("status_pengiriman")));

                        } else {

                            list_riwayat.add(new list_tagihan(
                                    transaksi_obj.optString("nama_barang"),
                                    transaksi_obj.optString("nomor_pembayaran"),
                                    transaksi_obj.optString("total"),
                                    transaksi_obj.optString("url_gambar_barang"),
                                    transaksi_obj.optString("status_bayar"),
                                    transaksi_obj.optString("status_pengiriman")));
                        }
                    }

                    try {
                        // A tab with items gets a new Recycler_ListTransaksi over its list. A tab
                        // without items, or one that is not added, gets its empty message instead.
                        if (list_proses.size() > 0 && fragment_proses.isAdded()) {
                            fragment_proses.setProsesTransaski(new Recycler_ListTransaksi(getActivity(), list_proses));
                        } else {
                            fragment_proses.noDataProses("Belum ada pesanan yang diproses, ayo mulai belanja!");
                        }

                        if (list_riwayat.size() > 0 && fragment_riwayat.isAdded()) {
                            fragment_riwayat.setRiwayatFragment(new Recycler_ListTransaksi(getActivity(), list_riwayat));
                        } else {
                            fragment_riwayat.noDataRiwayat("Belum ada riwayat pesanan, ayo mulai berbelanja!");
                        }

                        if (list_tagihan.size() > 0 && fragment_tagihan.isAdded()) {
                            fragment_tagihan.setTagihanFragment(new Recycler_ListTransaksi(getActivity(), list_tagihan));
                        } else {
                            fragment_tagihan.noDataTagihan("Belum ada tagihan, ayo mulai berbelanja!");
                        }

                    } catch (Exception e) {
                        // A failure while filling the tabs is only logged, so the hide calls and
                        // the spinner stop below still run.
                        GueUtils.logTryError(getActivity(), e);
                    }

                } else {

                    // Only the Proses tab's state is checked before all three tabs get their empty
                    // message.
                    if (fragment_proses.isAdded()) {
                        fragment_proses.noDataProses("Belum ada pesanan yang diproses, ayo mulai belanja!");
                        fragment_riwayat.noDataRiwayat("Belum ada riwayat pesanan, ayo mulai berbelanja!");
                        fragment_tagihan.noDataTagihan("Belum ada tagihan, ayo mulai berbelanja!");
                    }

                }

                // Runs after both the data path and the empty path, and each hide call is guarded
                // by that tab's own isAdded.
                if (fragment_tagihan.isAdded()) {
                    fragment_tagihan.hideTagihan();
                }

                if (fragment_proses.isAdded()) {
                    fragment_proses.hideProses();
                }

                if (fragment_riwayat.isAdded()) {
                    fragment_riwayat.hideRiwayat();
                }

                if (refresh_transaksi != null && refresh_transaksi.isRefreshing()) {
                    refresh_transaksi.setRefreshing(false);
                }

            } catch (JSONException je) {

                // Only JSONException is caught here, so other exceptions from this method
                // propagate. The tabs are looked up again because the earlier variables are scoped
                // to the try block.
                GueUtils.logTryError(getActivity(), je);
                Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();

                if (refresh_transaksi != null && refresh_transaksi.isRefreshing()) {
                    refresh_transaksi.setRefreshing(false);
                }

                TagihanFragment fragment_tagihan = (TagihanFragment) adapter.getmFragments().get(0);
                ProsesFragment fragment_proses = (ProsesFragment) adapter.getmFragments().get(1);
                RiwayatFragment fragment_riwayat = (RiwayatFragment) adapter.getmFragments().get(2);

                if (fragment_tagihan != null && fragment_tagihan.isAdded()) {
                    fragment_tagihan.hideTagihan();
                }

                if (fragment_proses != null && fragment_proses.isAdded()) {
                    fragment_proses.hideProses();
                }

                if (fragment_riwayat != null && fragment_riwayat.isAdded()) {
                    fragment_riwayat.hideRiwayat();
                }

            }
        }
    }


    /**
     * Called by HttpRequesterNew when the request times out. It stops the spinner and gives each
     * added tab a no-connection message telling the user to pull down to refresh, followed by that
     * tab's hide call.
     */
    @Override
    public void onTimeOut() {

        if (refresh_transaksi != null && refresh_transaksi.isRefreshing()) {
            refresh_transaksi.setRefreshing(false);
        }

        ProsesFragment fragment_proses = (ProsesFragment) adapter.getmFragments().get(1);

        if (fragment_proses != null && fragment_proses.isAdded()) {
            fragment_proses.noDataProses("Tidak ada koneksi\nTarik layar kebawah untuk merefresh halaman");
            fragment_proses.hideProses();
        }

        TagihanFragment fragment_tagihan = (TagihanFragment) adapter.getmFragments().get(0);
        RiwayatFragment fragment_riwayat = (RiwayatFragment) adapter.getmFragments().get(2);

        if (fragment_tagihan != null && fragment_tagihan.isAdded()) {
            fragment_tagihan.noDataTagihan("Tidak ada koneksi\nTarik layar kebawah untuk merefresh halaman");
            fragment_tagihan.hideTagihan();
        }

        if (fragment_riwayat != null && fragment_riwayat.isAdded()) {
            fragment_riwayat.noDataRiwayat("Tidak ada koneksi\nTarik layar kebawah untuk merefresh halaman");
            fragment_riwayat.hideRiwayat();
        }

    }


}
