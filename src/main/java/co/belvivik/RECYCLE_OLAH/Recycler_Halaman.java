/*
 * Lists configurable pages as cards with an icon and a name, and turns a tap into navigation
 * inside the app. The item's tipe picks the route. "produk", "kategori", "new_kostum" and "text"
 * open a screen directly from the item's fields. "url" compares the page's link with the site base
 * URL from GetDomainName, maps known paths to native screens, and falls back to KostumPage for
 * anything else. Several routes first pass an account check, and two assume the host activity is
 * Dashboard_New.
 */
package co.belvivik.RECYCLE_OLAH;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AKUN.AlamatSaya;
import co.belvivik.AKUN.FavoriteActivity;
import co.belvivik.AKUN.InformasiUser;
import co.belvivik.AKUN.TambahAlamat;
import co.belvivik.AKUN.VOUCHER.PromoActivity;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DATA_OBJEK.list_halaman;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.KONFIRMASI.KeranjangBelanja;
import co.belvivik.KategoriActivity;
import co.belvivik.KontakActivity;
import co.belvivik.KostumPage;
import co.belvivik.PeraturanActivity;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_Halaman extends RecyclerView.Adapter<Recycler_Halaman.ViewHolder> {
    private final ArrayList<list_halaman> rvData;
    private final Activity activity;

    public Recycler_Halaman(Activity act, ArrayList<list_halaman> data) {
        rvData = data;
        activity = act;
    }

    /**
     * Item ids are simply positions, so an item's id changes whenever items are inserted or
     * removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position gets its own view type, so RecyclerView never hands a holder created for one
     * position to another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All view types share one layout and one holder class.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_halaman, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The icon loads only when the value is not the literal string "null" and is an https URL.
        // Otherwise no image load is started.
        if (!rvData.get(position).getIcon_page().equals("null")) {
            if (URLUtil.isHttpsUrl(rvData.get(position).getIcon_page())) {
                Picasso.with(activity).load(rvData.get(position).getIcon_page()).placeholder(R.drawable.progress_image).into(holder.halaman_img);
            }
        }
        holder.halaman_txt.setText(rvData.get(position).getNama_page());
        holder.hal_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tipe is read at click time, using the position captured when the row was bound.
                final String tipe = rvData.get(position).getTipe();
                if (tipe.equals("url")) {
                    try {
                        GetDomainName getd = new GetDomainName(activity);
                        String namadomainurl = getd.getUrlWebsite();
                        // When the base URL is "none", the link is not parsed at all and the page
                        // opens in KostumPage by its id.
                        if (namadomainurl.equals("none")) {
                            Intent intent = new Intent(activity, KostumPage.class);
                            intent.putExtra("id_page", rvData.get(position).getId_page());
                            intent.putExtra("tipe_req", "kostum");
                            activity.startActivity(intent);
                        } else {
                            // Rewrites one host name to another before matching. Every comparison
                            // below joins namadomainurl and the path with no separator, so a match
                            // depends on the stored base including any trailing slash.
                            String url = rvData.get(position).getIsi_page().replace("tokosip.com", "webtoko.net");
                            final Uri location = Uri.parse(url);
                            if (url.equals(namadomainurl + "kategori")) {
                                // The cast assumes the host is Dashboard_New. If it is not, the
                                // ClassCastException lands in the catch below and the custom page
                                // opens instead.
                                Dashboard_New dashboard_new = (Dashboard_New) activity;
                                dashboard_new.changeFragment(2);
                            } else if (url.startsWith(namadomainurl + "cari?kategori=")) {
                                // Example: a link ending "cari?kategori=12" gives "12" and opens
                                // KategoriActivity. A missing or non-numeric value, such as "abc",
                                // opens the custom page instead.
                                final String id_kategori = location.getQueryParameter("kategori");
                                if (id_kategori != null && !TextUtils.isEmpty(id_kategori) && TextUtils.isDigitsOnly(id_kategori)) {
                                    Intent intent = new Intent(activity, KategoriActivity.class);
                                    intent.putExtra("id_kategori", id_kategori);
                                    activity.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(activity, KostumPage.class);
                                    intent.putExtra("id_page", rvData.get(position).getId_page());
                                    intent.putExtra("tipe_req", "kostum");
                                    activity.startActivity(intent);
                                }
                            } else if (url.startsWith(namadomainurl + "produk?")) {
                                // The product id is the text after the last hyphen; for example, a
                                // link ending "produk?kaos-polos-57" yields "57".
                                final String id_barang = url.substring(url.lastIndexOf("-") + 1).trim();
                                Intent intent = GueUtils.getIntentProduk(activity);
                                intent.putExtra("id_barang", id_barang);
                                activity.startActivity(intent);
                            } else if (url.equals(namadomainurl + "pages?peraturan") ||
                                    url.equals(namadomainurl + "user?page=peraturan")) {
                                Intent intent = new Intent(activity, PeraturanActivity.class);
                                activity.startActivity(intent);
                            } else if (url.equals(namadomainurl + "pages?voucher")) {
                                Intent intent = new Intent(activity, PromoActivity.class);
                                activity.startActivity(intent);
                            } else if (url.equals(namadomainurl + "cart")) {
                                // Account-gated routes do nothing further when onStatusAkunCheck
                                // returns false.
                                if (GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, KeranjangBelanja.class);
                                    activity.startActivity(intent);
                                }
                            } else if (url.equals(namadomainurl + "user?page=favorit")) {
                                if (GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, FavoriteActivity.class);
                                    activity.startActivity(intent);
                                }
                            } else if (url.equals(namadomainurl + "user")) {
                                if (GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, InformasiUser.class);
                                    // Started for a result with request code 889, so the host
                                    // activity receives the outcome in onActivityResult. The
                                    // address form below uses code 401 in the same way.
                                    activity.startActivityForResult(intent, 889);
                                }
                            } else if (url.equals(namadomainurl + "user?page=transaksi")) {
                                if (GueUtils.onStatusAkunCheck(activity)) {
                                    // Same Dashboard_New cast as on the category route, here
                                    // switching to fragment 3.
                                    Dashboard_New dashboard_new = (Dashboard_New) activity;
                                    dashboard_new.changeFragment(3);
                                }
                            } else if (url.equals(namadomainurl + "user?page=alamat")) {
                                if (GueUtils.onStatusAkunCheck(activity)) {
                                    Intent intent = new Intent(activity, AlamatSaya.class);
                                    activity.startActivity(intent);
                                }
                            } else if (url.equals(namadomainurl + "user?page=alamat&add_alamat")) {
                                if (GueUtils.onStatusAkunCheck(activity)) {
                                    Intent alamat = new Intent(activity, TambahAlamat.class);
                                    alamat.putExtra("dari", "alamatsaya");
                                    activity.startActivityForResult(alamat, 401);
                                }
                            } else if (url.equals(namadomainurl + "user?page=kontak") || url.equals(namadomainurl + "pages?kontak")) {
                                Intent intent = new Intent(activity, KontakActivity.class);
                                activity.startActivity(intent);
                            } else {
                                // Any other link on the site opens the page content by its id.
                                Intent intent = new Intent(activity, KostumPage.class);
                                intent.putExtra("id_page", rvData.get(position).getId_page());
                                intent.putExtra("tipe_req", "kostum");
                                activity.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        Intent intent = new Intent(activity, KostumPage.class);
                        intent.putExtra("id_page", rvData.get(position).getId_page());
                        intent.putExtra("tipe_req", "kostum");
                        activity.startActivity(intent);
                    }
                } else if (tipe.equals("produk")) {
                    // For product and category pages, the target id comes from isi_lainnya rather
                    // than from a link.
                    Intent intent = GueUtils.getIntentProduk(activity);
                    intent.putExtra("id_barang", rvData.get(position).getIsi_lainnya());
                    intent.putExtra("tipe_req", "kostum");
                    activity.startActivity(intent);
                } else if (tipe.equals("kategori")) {
                    Intent intent = new Intent(activity, KategoriActivity.class);
                    intent.putExtra("id_kategori", rvData.get(position).getIsi_lainnya());
                    intent.putExtra("tipe_req", "kostum");
                    activity.startActivity(intent);
                } else if (tipe.equals("new_kostum")) {
                    Intent intent = new Intent(activity, KostumPage.class);
                    intent.putExtra("id_page", rvData.get(position).getId_page());
                    intent.putExtra("tipe_req", "kostum");
                    activity.startActivity(intent);
                } else if (tipe.equals("text")) {
                    Intent intent = new Intent(activity, KostumPage.class);
                    intent.putExtra("id_page", rvData.get(position).getId_page());
                    intent.putExtra("tipe_req", "kostum");
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Adds nothing to ViewHolder; onCreateViewHolder creates one for every row.
     */
    class DataViewHolder extends ViewHolder {
        DataViewHolder(View itemView) {
            super(itemView);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView halaman_txt;
        CardView hal_cardview;
        ImageView halaman_img;

        ViewHolder(View itemView) {
            super(itemView);
            hal_cardview = itemView.findViewById(R.id.hal_cardview);
            halaman_txt = itemView.findViewById(R.id.halaman_txt);
            halaman_img = itemView.findViewById(R.id.halaman_img);
        }
    }

}
