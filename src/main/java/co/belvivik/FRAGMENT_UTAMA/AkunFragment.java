/*
 * Builds the account tab: a header with the user's name, email, photo and membership badge, above
 * a RecyclerView menu. onCreateView binds the views and fills header and menu from stored
 * preferences and branding. When a user id is stored, it also sends a request to
 * dashboard/akun.php with this fragment as listener. onTaskCompleted passes the reply to
 * SaveAkunSetting for storage, then rebuilds header and menu from the refreshed preferences.
 * onResume refreshes only the header, so changes made on other screens appear when the tab
 * returns.
 */
package co.belvivik.FRAGMENT_UTAMA;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.BrandUtls;
import co.belvivik.DASHBOARD.SaveAkunSetting;
import co.belvivik.DATA_OBJEK.DefaultListMenu;
import co.belvivik.DATA_OBJEK.list_listmenu;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;
import co.belvivik.RECYCLE_OLAH.Recycler_Akun;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AkunFragment extends Fragment implements AsyncTaskCompleteListener {
    ImageView img_akun, foto_user, icon_membership;
    TextView nama_user, text_email, membership_level;
    LinearLayout linier_membership;
    RecyclerView rv_akun;

    public AkunFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_akun, container, false);
        img_akun = view.findViewById(R.id.img_akun);
        foto_user = view.findViewById(R.id.foto_user);
        nama_user = view.findViewById(R.id.nama_user);
        text_email = view.findViewById(R.id.text_email);
        linier_membership = view.findViewById(R.id.linier_membership);
        icon_membership = view.findViewById(R.id.icon_membership);
        membership_level = view.findViewById(R.id.membership_level);
        rv_akun = view.findViewById(R.id.rv_akun);

        View.OnClickListener klikHeader = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests go to the login screen. Logged-in users trigger action 6, which
                // GueUtils.aksiKlik turns into InformasiUser after its own account check.
                if (GueUtils.id_user(getActivity()).equals("none")) {
                    GueUtils.redirectToLogin(getActivity());
                } else {
                    GueUtils.aksiKlik(6, "", getActivity());
                }
            }
        };
        nama_user.setOnClickListener(klikHeader);
        foto_user.setOnClickListener(klikHeader);

        // Header image, header and menu are filled from stored data first, so the tab shows
        // content before any network reply.
        loadImage(BrandUtls.getAkunUrl(getActivity()));
        isiHeader();
        recreatedMenu();
        if (!GueUtils.id_user(getActivity()).equals("none")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint) + "dashboard/akun.php");
            // Request code 1 comes back in onTaskCompleted and is forwarded unchanged to
            // SaveAkunSetting.
            new HttpRequesterNew(getActivity(), params, 1, this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the refresh when no views have been bound.
        if (nama_user != null) isiHeader();
    }

    // gambar header akun dari branding
    public void loadImage(String url) {
        // Only http or https URLs are loaded, so BrandUtls' "none" default leaves the image as it
        // is.
        if (img_akun != null && getActivity() != null && url != null && URLUtil.isNetworkUrl(url)) {
            Picasso.with(getActivity()).load(url).into(img_akun);
        }
    }

    private void isiHeader() {
        if (getActivity() == null) return;
        // For guests, any pending Picasso load into the photo is cancelled before the default is
        // set; otherwise a late load could overwrite the default.
        if (GueUtils.id_user(getActivity()).equals("none")) {
            nama_user.setText("Masuk / Daftar");
            text_email.setText("Masuk untuk melihat akun anda");
            linier_membership.setVisibility(View.GONE);
            Picasso.with(getActivity()).cancelRequest(foto_user);
            foto_user.setImageResource(R.drawable.user_default);
            return;
        }
        // A missing name shows as blank instead of the "none" placeholder.
        nama_user.setText(GueUtils.nama(getActivity()).equals("none") ? "" : GueUtils.nama(getActivity()));
        text_email.setText(GueUtils.getEmail(getActivity()));
        // Only https photo URLs are loaded; plain http or "none" falls back to the default
        // drawable.
        if (URLUtil.isHttpsUrl(GueUtils.foto(getActivity()))) {
            Picasso.with(getActivity()).load(GueUtils.foto(getActivity())).placeholder(R.drawable.user_default).into(foto_user);
        } else {
            Picasso.with(getActivity()).cancelRequest(foto_user);
            foto_user.setImageResource(R.drawable.user_default);
        }
        SharedPreferences prefs = getActivity().getSharedPreferences("settings", 0);
        String nama_ship = prefs.getString("nama_ship", "none");
        // The badge shows only when both id_ship and nama_ship are stored. icon_ship is optional;
        // when it is not a network URL, the icon view is left unchanged.
        if (!prefs.getString("id_ship", "none").equals("none") && !nama_ship.equals("none")) {
            linier_membership.setVisibility(View.VISIBLE);
            membership_level.setText(nama_ship);
            if (URLUtil.isNetworkUrl(prefs.getString("icon_ship", "none"))) {
                Picasso.with(getActivity()).load(prefs.getString("icon_ship", "none")).into(icon_membership);
            }
        } else {
            linier_membership.setVisibility(View.GONE);
        }
    }

    // menu kostum dari branding (BrandUtls), atau menu bawaan
    public void recreatedMenu() {
        if (getActivity() == null || rv_akun == null) return;
        ArrayList<list_listmenu> daftar = new ArrayList<>();
        boolean tint = false;
        String kostum = BrandUtls.getListAkun(getActivity());
        try {
            // Expected shape:
            // {"tint_icon":bool,"list_menu":[{tipe_tampilan,judul_menu,path_url,tujuan,id}]}.
            // Every custom item gets the arrow drawable as its icon.
            if (kostum != null && !kostum.equals("none")) {
                JSONObject kostumMenu = new JSONObject(kostum);
                tint = kostumMenu.optBoolean("tint_icon", false);
                JSONArray menu = kostumMenu.getJSONArray("list_menu");
                for (int i = 0; i < menu.length(); i++) {
                    JSONObject m = menu.getJSONObject(i);
                    daftar.add(new list_listmenu(m.optInt("tipe_tampilan", 0), m.optString("judul_menu"), m.optString("path_url"),
                            m.optInt("tujuan"), m.optString("id"), R.drawable.ic_keyboard_arrow_right_48px));
                }
            }
        } catch (Exception e) {
            // Any parse failure discards the items built so far, so the default menu replaces them
            // rather than showing a partial custom list.
            daftar.clear();
            GueUtils.logTryError(getActivity(), e);
        }
        // An empty list_menu array also ends up here and shows the default menu.
        if (daftar.isEmpty()) {
            tambahMenu(daftar, "Akun Saya", DefaultListMenu.getDefaultMenuAkun(getActivity()));
            tambahMenu(daftar, "Lainnya", DefaultListMenu.getDefaultMenuLainnya(getActivity()));
        }
        // A new layout manager and adapter are set on every call, so repeated calls rebuild the
        // list from scratch.
        rv_akun.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_akun.setNestedScrollingEnabled(false);
        rv_akun.setAdapter(new Recycler_Akun(getActivity(), daftar, tint));
    }

    // judul bagian (tipe 2), lalu item; item terakhir tanpa garis (tipe 1)
    private void tambahMenu(ArrayList<list_listmenu> daftar, String judul, JSONArray menu) {
        // A null or empty section adds nothing, not even its header row.
        if (menu == null || menu.length() == 0) return;
        daftar.add(new list_listmenu(2, judul, "", 0, "", 0));
        for (int i = 0; i < menu.length(); i++) {
            JSONObject m = menu.optJSONObject(i);
            // For three items the types come out 0, 0, 1. Default items take their icon from
            // path_id instead of the arrow drawable.
            daftar.add(new list_listmenu(i == menu.length() - 1 ? 1 : 0, m.optString("judul_menu"), "",
                    m.optInt("tujuan"), m.optString("id"), m.optInt("path_id")));
        }
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // A reply that arrives after the fragment is detached is ignored, since getActivity would
        // then be null.
        if (!isAdded()) return;
        // simpan data akun seperti dashboard (nama, foto, status akun, membership, verifikasi)
        new SaveAkunSetting(getActivity()).onTaskCompleted(response, requestCode);
        // The header is refilled from the values SaveAkunSetting has just stored.
        isiHeader();
        recreatedMenu(); // the shop's settings that the default menu reads have come with the start by now
    }

    /**
     * On a timeout, the header and menu built from stored data stay as they are.
     */
    @Override
    public void onTimeOut() {
    }
}
