/*
 * Shows one of several kinds of list in a RecyclerView, picked by the integer passed as cekItem:
 * category tiles, featured product cards, custom page tiles, or full product listings with quick
 * actions. onCreateViewHolder picks a layout and a holder subclass from cek and orientasi.
 * onBindViewHolder then branches on the holder's runtime class and casts the shared untyped list
 * to the matching element type. The constructor scans featured lists once to set the list-wide
 * diskon and cashback flags. Binding reads those flags to drop the discount and cashback rows from
 * every card when no item in the list has them.
 */
package co.belvivik.FRAGMENT_UTAMA;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.DATA_OBJEK.list_data_barang_utama;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListKategori;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListKostum;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListUnggulan;
import co.belvivik.GueUtils;
import co.belvivik.KategoriActivity;
import co.belvivik.KostumPage;
import co.belvivik.PRODUK.ProdukClass;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cek decides the element type rvData must hold: 2 expects ListKategori, 3, 8 and 9 expect
 * ListUnggulan, 4 expects ListKostum, and 6 expects list_data_barang_utama. The casts are
 * unchecked, so a mismatched list fails only when bind reads an element, with a
 * ClassCastException.
 */
public class RecyclerUmum extends RecyclerView.Adapter<RecyclerUmum.ViewHolder> {
    /**
     * The list is kept by reference and read at every bind and count, so the caller's later
     * changes to it are what the adapter shows.
     */
    private final ArrayList<?> rvData;
    private final Activity activity;
    /**
     * orientasi equal to 1 selects the vertical layouts; any other value, including the default 0,
     * selects the horizontal ones. cek is always overwritten by the constructor.
     */
    int cek,orientasi=0;
    /**
     * List-wide flags, true when at least one item in the list has a discount or a cashback; they
     * stay false unless the constructor scan sets them.
     */
    Boolean diskon=false,cashback=false;

    public RecyclerUmum(Activity activity,ArrayList<?> rvData, int orientasi, int cekItem) {
        this.rvData = rvData;
        this.activity = activity;
        this.orientasi = orientasi;
        this.cek = cekItem;
        // The scan runs only for cek 3 and 8, so a cek 9 adapter keeps both flags false and
        // binding hides every discount and cashback row. getHarga_asli and getCashback must not
        // return null here, or equals throws.
        if (cek == 3 || cek == 8) {
            ArrayList<ListUnggulan> datas = (ArrayList<ListUnggulan>) rvData;
            for (ListUnggulan lh : datas) {
                // Example: items whose harga_asli is "0", "null" and "15000" give diskon true,
                // because the third item passes all three tests.
                if (!lh.getHarga_asli().equals("0") && !lh.getHarga_asli().equals("null") &&
                        !lh.getHarga_asli().equals("")) {
                    diskon = true;
                }
                // Any cashback text other than "" or "null" sets the flag, even though binding
                // also needs the text to be longer than 2 characters and to hold a "cashback" key
                // before it shows the row.
                if (!lh.getCashback().equals("") && !lh.getCashback().equals("null")) {
                    cashback = true;
                }
            }
        }
    }

    /**
     * Returns the same list object the adapter reads, not a copy; after changing it, call a notify
     * method so the rows are redrawn.
     */
    public ArrayList getRvData() {
        return rvData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (cek == 2) {
            View view;
            if (orientasi == 1) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_kategori_vertical, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_kategori_home, parent, false);
            }
            return new KategoriViewHolder(view);
        } else if (cek == 3 ) {
            View view;
            if (orientasi == 1) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_list_utama, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_list_utama_horizontal, parent, false);
            }
            return new ListUnggulanHolder(view);

        } else if (cek == 4) {
            View view;
            if (orientasi == 1) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_grid, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_grid_horizontal, parent, false);
            }
            return new ListKostumHolder(view);
        } else if (cek == 6) {
            // The product listing always inflates the vertical card layout, whatever orientasi is.
            // ListDaftarBarang also looks up prov and the quick action ids in that layout.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_list_utama, parent, false);
            return new ListDaftarBarang(view);
        } else if (cek == 8 || cek == 9) {
            View view;
            if (orientasi == 1) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_list_utama, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_list_utama_horizontal, parent, false);
            }
            return new ListUnggulanHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (holder instanceof KategoriViewHolder) {
            final ArrayList<ListKategori> list = (ArrayList<ListKategori>) rvData;
            ((KategoriViewHolder)holder).txt_kategori_home.setText(list.get(position).getNama_kategori());
            // Cancelling the pending request and clearing the drawable stops a recycled tile from
            // showing the previous category's image, and stops a late download from landing in it.
            // When the new item has no usable URL, the image stays empty.
            Picasso.with(activity).cancelRequest(((KategoriViewHolder)holder).img_kategori_home);
            ((KategoriViewHolder)holder).img_kategori_home.setImageDrawable(null);
            // An image URL that is null, "" or the literal text "null" is not loaded at all.
            if (list.get(position).getGambar_kategori() != null && !list.get(position).getGambar_kategori().equals("")) {
                // Vertical tiles load the image at its own size, while horizontal tiles call fit()
                // to scale it to the ImageView's measured bounds.
                if (orientasi == 1) {
                    if (!list.get(position).getGambar_kategori().equals("") && !list.get(position).getGambar_kategori().equals("null")) {
                        Picasso.with(activity).load(list.get(position).getGambar_kategori()).placeholder(R.drawable.progress_image).into(((KategoriViewHolder)holder).img_kategori_home);
                    }
                } else {
                    if (!list.get(position).getGambar_kategori().equals("") && !list.get(position).getGambar_kategori().equals("null")) {
                        Picasso.with(activity).load(list.get(position).getGambar_kategori()).fit().placeholder(R.drawable.progress_image).into(((KategoriViewHolder)holder).img_kategori_home);
                    }
                }
            }
            ((KategoriViewHolder)holder).cardview_kategori_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens KategoriActivity with id_kategori and lokasi taken from the tapped
                    // element.
                    Intent intent = new Intent(activity, KategoriActivity.class);
                    intent.putExtra("id_kategori",list.get(position).getId_kategori());
                    intent.putExtra("lokasi",list.get(position).getLokasi());
                    activity.startActivity(intent);
                }
            });
        } else if (holder instanceof ListUnggulanHolder) {
            final ArrayList<ListUnggulan> list = (ArrayList<ListUnggulan>) rvData;
            // The URL must not be null, because equals is called on it directly. A failed load
            // shows R.drawable.about, and the progress drawable shows while the load is pending.
            if (!list.get(position).getUrl_gambar_barang().equals("") &&
                    !list.get(position).getUrl_gambar_barang().equals("null")){
                Picasso.with(activity).load(list.get(position).getUrl_gambar_barang())
                        .error(R.drawable.about).fit()
                        .placeholder(R.drawable.progress_image)
                        .into(((ListUnggulanHolder)holder).gambar_barang);
            }
            ((ListUnggulanHolder)holder).nama_barang.setText(list.get(position).getNama_barang());
            ((ListUnggulanHolder)holder).harga_barang.setText(GueUtils.getAngkaHarga(list.get(position).getHarga_barang()));
            ((ListUnggulanHolder)holder).kondisi_barang.setText(list.get(position).getKondisi_barang());

            ((ListUnggulanHolder)holder).cvMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // GueUtils.getIntentProduk builds the target intent; this code only adds
                    // id_barang to it.
                    Intent intent = GueUtils.getIntentProduk(activity);
                    intent.putExtra("id_barang", list.get(position).getId_barang());
                    activity.startActivity(intent);
                }
            });

            // A harga_asli of "0", "null" or "" means there is no discount. Horizontal cards use
            // INVISIBLE, which keeps the row's space in the layout, while vertical cards use GONE,
            // which removes it.
            if(list.get(position).getHarga_asli().equals("0") || list.get(position).getHarga_asli().equals("null") ||
                    list.get(position).getHarga_asli().equals("")){
                if(orientasi == 0) {
                    ((ListUnggulanHolder) holder).linier_diskon.setVisibility(View.INVISIBLE);
                } else {
                    ((ListUnggulanHolder)holder).linier_diskon.setVisibility(View.GONE);
                }
            } else {
                ((ListUnggulanHolder)holder).linier_diskon.setVisibility(View.VISIBLE);
                // Percentage off is (original - current) / original * 100, floored. For example,
                // 20000 and 15000 give 25.0 and show "25%", while 30000 and 20000 give 33.33 and
                // show "33%". Both prices must parse as floats. This local variable shadows the
                // diskon field.
                float diskon= (Float.parseFloat(list.get(position).getHarga_asli()) - Float.parseFloat(list.get(position).getHarga_barang()))/
                        Float.parseFloat(list.get(position).getHarga_asli()) * 100;
                ((ListUnggulanHolder)holder).diskon.setText(Math.round(Math.floor(diskon))+"%");
                ((ListUnggulanHolder)holder).harga_asli.setText(GueUtils.getAngkaHarga(list.get(position).getHarga_asli()));
                ((ListUnggulanHolder)holder).harga_asli.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Cashback is considered only when GueUtils.getStatusSaldo returns true. The row is
            // hidden first and shown again only when the JSON holds a "cashback" key.
            if (GueUtils.getStatusSaldo(activity)) {
                ((ListUnggulanHolder)holder).linier_cash.setVisibility(View.GONE);

                // The length check rejects two-character texts such as "{}" before parsing is
                // tried.
                if (!list.get(position).getCashback().equals("") && !list.get(position).getCashback().equals("null") &&
                        list.get(position).getCashback().length() > 2) {
                    try {
                        // Expected shape:
                        // {"cashback":{"tipe_cashback":"persen","jumlah_cashback":"5","caption":"..."}}
                        // shows "Cashback 5%". Any other tipe_cashback formats the amount through
                        // GueUtils.getAngkaHarga. A parse failure is only logged.
                        JSONObject obj = new JSONObject(list.get(position).getCashback());
                        if (obj.has("cashback")) {
                            ((ListUnggulanHolder)holder).linier_cash.setVisibility(View.VISIBLE);
                            JSONObject obj_cash = obj.getJSONObject("cashback");
                            // The caption is changed only on vertical cards (orientasi not 0); on
                            // horizontal cards it keeps whatever the layout or an earlier bind
                            // left.
                            if (obj_cash.has("caption") && orientasi != 0) {
                                ((ListUnggulanHolder)holder).caption.setVisibility(View.VISIBLE);
                                ((ListUnggulanHolder)holder).caption.setText(obj_cash.optString("caption"));
                            } else if (orientasi != 0) {
                                ((ListUnggulanHolder)holder).caption.setVisibility(View.GONE);
                            }
                            if (obj_cash.optString("tipe_cashback").equals("persen")) {
                                ((ListUnggulanHolder)holder).jumlah_cashback.setText("Cashback " + obj_cash.optString("jumlah_cashback") + "%");
                            } else {
                                ((ListUnggulanHolder)holder).jumlah_cashback.setText("Cashback " + GueUtils.getAngkaHarga(obj_cash.optString("jumlah_cashback")));
                            }
                        }
                    } catch (JSONException e) {
                        GueUtils.logTryError(activity, e);
                    }
                }
            }

            // Any grosir value other than "" or "null" shows the "Grosir" label. Setting "" in the
            // other case clears the label left by an earlier bind of a recycled card.
            if (!list.get(position).getGrosir().equals("") && !list.get(position).getGrosir().equals("null")) {
                ((ListUnggulanHolder)holder).grosir_txt.setText("Grosir");
            } else {
                ((ListUnggulanHolder)holder).grosir_txt.setText("");
            }
            // This runs after the per-item visibility, so it wins. When no item in the list has a
            // discount, the row is GONE on every card, even horizontal ones. When at least one
            // item has a discount, items without one keep the INVISIBLE space.
            if (!diskon) {
                ((ListUnggulanHolder)holder).linier_diskon.setVisibility(View.GONE);
            }
            // The same override for cashback: with the flag false, the cashback row is GONE on
            // every card, even when getStatusSaldo just made it visible.
            if (!cashback) {
                ((ListUnggulanHolder)holder).linier_cash.setVisibility(View.GONE);
            }
        } else if (holder instanceof ListKostumHolder) {
            // Custom page tiles show only a title and an image, scaled with fit(). A failed load
            // shows R.drawable.about, and no placeholder is set.
            final ArrayList<ListKostum> list = (ArrayList<ListKostum>) rvData;
            ((ListKostumHolder)holder).txtTitle.setText(list.get(position).getTitle());

            if (!list.get(position).getImage().equals("") && !list.get(position).getImage().equals("null")) {
                Picasso.with(activity).load(list.get(position).getImage()).error(R.drawable.about)
                        .fit().into(((ListKostumHolder)holder).imageItem);
            }
            ((ListKostumHolder)holder).click_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens KostumPage with the element's id_page.
                    Intent intent = new Intent(activity, KostumPage.class);
                    intent.putExtra("id_page", list.get(position).getId_page());
                    activity.startActivity(intent);
                }
            });
        } else if (holder instanceof ListDaftarBarang) {
            // Full product listing, using the element type list_data_barang_utama. It shows the
            // same fields as the featured cards, plus province, delivery and quick actions.
            final ArrayList<list_data_barang_utama> list =
                    (ArrayList<list_data_barang_utama>) rvData;
            if (!list.get(position).getUrl_gambar_barang().equals("")
                    && !list.get(position).getUrl_gambar_barang().equals("null"))
                Picasso.with(activity)
                        .load(list.get(position).getUrl_gambar_barang())
                        .error(R.drawable.about)
                        .fit()
                        .placeholder(R.drawable.progress_image)
                        .into(((ListDaftarBarang)holder).gambar_barang);

            ((ListDaftarBarang)holder).nama_barang.setText(list.get(position).getNama_barang());
            ((ListDaftarBarang)holder).harga_barang.setText(GueUtils.getAngkaHarga(list.get(position).getHarga_barang()));
            ((ListDaftarBarang)holder).kondisi_barang.setText(list.get(position).getKondisi_barang());

            ((ListDaftarBarang)holder).cvMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = GueUtils.getIntentProduk(activity);
                    intent.putExtra("id_barang", list.get(position).getId_barang());
                    activity.startActivity(intent);
                }
            });

            // Unlike the featured branch, the caption here is set or hidden on every orientation,
            // and the row is hidden explicitly when the JSON lacks a "cashback" key. No list-wide
            // flags apply.
            if (GueUtils.getStatusSaldo(activity)) {
                ((ListDaftarBarang)holder).linier_cash.setVisibility(View.GONE);
                if (!list.get(position).getCashback().equals("") &&
                        !list.get(position).getCashback().equals("null") &&
                        list.get(position).getCashback().length() > 2) {
                    try {
                        JSONObject obj = new JSONObject(list.get(position).getCashback());
                        if (obj.has("cashback")) {
                            ((ListDaftarBarang)holder).linier_cash.setVisibility(View.VISIBLE);
                            JSONObject obj_cash = obj.getJSONObject("cashback");
                            if (obj_cash.has("caption")) {
                                ((ListDaftarBarang)holder).caption.setVisibility(View.VISIBLE);
                                ((ListDaftarBarang)holder).caption.setText(obj_cash.optString("caption"));
                            } else {
                                ((ListDaftarBarang)holder).caption.setVisibility(View.GONE);
                            }
                            if (obj_cash.optString("tipe_cashback").equals("persen")) {
                                ((ListDaftarBarang)holder).jumlah_cashback.setText("Cashback " + obj_cash.optString("jumlah_cashback") + "%");
                            } else {
                                ((ListDaftarBarang)holder).jumlah_cashback.setText("Cashback " + GueUtils.getAngkaHarga(obj_cash.optString("jumlah_cashback")));
                            }
                        } else {
                            ((ListDaftarBarang)holder).linier_cash.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        GueUtils.logTryError(activity, e);
                    }
                }
            }

            // The discount is computed per item with the same formula as above. Here GONE is
            // always used when there is none.
            if (!list.get(position).getHarga_asli().equals("0") && !list.get(position).getHarga_asli().equals("null")
                    && !list.get(position).getHarga_asli().equals("")) {
                ((ListDaftarBarang)holder).linier_diskon.setVisibility(View.VISIBLE);
                float diskon = (Float.parseFloat(list.get(position).getHarga_asli()) - Float.parseFloat(list.get(position).getHarga_barang())) / Float.parseFloat(list.get(position).getHarga_asli()) * 100;
                ((ListDaftarBarang)holder).diskon.setText(Math.round(Math.floor(diskon)) + "%");
                ((ListDaftarBarang)holder).harga_asli.setText(GueUtils.getAngkaHarga(list.get(position).getHarga_asli()));
                ((ListDaftarBarang)holder).harga_asli.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                ((ListDaftarBarang)holder).linier_diskon.setVisibility(View.GONE);
            }

            ((ListDaftarBarang)holder).prov.setText("");
            // prov was cleared just before this, so a recycled row never keeps an old province.
            // When GueUtils.getShowLokasi is true and a province is present, "-" is shown as
            // "Produk Digital" and any other value is shown as it stands.
            if (GueUtils.getShowLokasi(activity)) {
                if ( list.get(position).getProvinsi() != null) {
                    ((ListDaftarBarang)holder).prov.setVisibility(View.VISIBLE);
                    if (list.get(position).getProvinsi().equals("-")) {
                        ((ListDaftarBarang)holder).prov.setText("Produk Digital");
                    } else {
                        ((ListDaftarBarang)holder).prov.setText(list.get(position).getProvinsi());
                    }
                }
            }

            ((ListDaftarBarang)holder).linier_other.setVisibility(View.VISIBLE);
            // The extra row is hidden only when there is no grosir label and prov's text is still
            // empty. This check must therefore come after the province step above.
            if (!list.get(position).getGrosir().equals("") && !list.get(position).getGrosir().equals("null")) {
                ((ListDaftarBarang)holder).grosir_txt.setText("Grosir");
            } else {
                ((ListDaftarBarang)holder).grosir_txt.setText("");
                if(((ListDaftarBarang)holder).prov.getText().toString().equals(""))
                    ((ListDaftarBarang)holder).linier_other.setVisibility(View.GONE);
            }

            // Only the visibility of delivery_txt is set here; its text is not changed in this
            // adapter.
            if (!list.get(position).getDelivery_txt().equals("") &&
                    !list.get(position).getDelivery_txt().equals("null")) {
                ((ListDaftarBarang)holder).delivery_txt.setVisibility(View.VISIBLE);
            } else {
                ((ListDaftarBarang)holder).delivery_txt.setVisibility(View.GONE);
            }

            // getDaftar_aksi is read as a JSON object whose boolean keys fav, ker and bel each
            // switch one quick action button. A missing key counts as false and hides that button.
            // A null object hides the whole action bar.
            if (list.get(position).getDaftar_aksi() != null) {
                ((ListDaftarBarang)holder).linier_aksicepat.setVisibility(View.VISIBLE);
                if (list.get(position).getDaftar_aksi().optBoolean("fav", false)) {
                    ((ListDaftarBarang)holder).aksi_fav.setVisibility(View.VISIBLE);
                    ((ListDaftarBarang)holder).aksi_fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the activity and the tapped product's id_barang to
                            // ProdukClass.addToFavorite; the two buttons below call addToKeranjang
                            // and addToBeli the same way.
                            ProdukClass.addToFavorite(activity, list.get(position).getId_barang());
                        }
                    });
                } else {
                    ((ListDaftarBarang)holder).aksi_fav.setVisibility(View.GONE);
                }
                if (list.get(position).getDaftar_aksi().optBoolean("ker", false)) {
                    ((ListDaftarBarang)holder).aksi_ker.setVisibility(View.VISIBLE);
                    ((ListDaftarBarang)holder).aksi_ker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProdukClass.addToKeranjang(activity, list.get(position).getId_barang());
                        }
                    });
                } else {
                    ((ListDaftarBarang)holder).aksi_ker.setVisibility(View.GONE);
                }

                if (list.get(position).getDaftar_aksi().optBoolean("bel", false)) {
                    ((ListDaftarBarang)holder).aksi_bel.setVisibility(View.VISIBLE);
                    ((ListDaftarBarang)holder).aksi_bel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProdukClass.addToBeli(activity, list.get(position).getId_barang());
                        }
                    });
                } else {
                    ((ListDaftarBarang)holder).aksi_bel.setVisibility(View.GONE);
                }
            } else {
                ((ListDaftarBarang)holder).linier_aksicepat.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it follows any change made to that
        // list.
        return rvData.size();
    }

    /**
     * Holds the views of a category tile. Both the vertical and the horizontal category layouts
     * must define these three ids, or findViewById returns null and binding fails.
     */
    class KategoriViewHolder extends ViewHolder {
        CardView cardview_kategori_home;
        TextView txt_kategori_home;
        ImageView img_kategori_home;

        KategoriViewHolder(View itemView) {
            super(itemView);
            cardview_kategori_home = itemView.findViewById(R.id.cardview_kategori_home);
            txt_kategori_home = itemView.findViewById(R.id.txt_kategori_home);
            img_kategori_home = itemView.findViewById(R.id.img_kategori_home);
        }
    }


    /**
     * Holds the views of a featured product card, created for cek 3, 8 and 9. The ids must exist
     * in both the vertical and the horizontal card layouts.
     */
    class ListUnggulanHolder extends ViewHolder {
        TextView nama_barang, harga_barang, kondisi_barang, grosir_txt, diskon, harga_asli, delivery_txt,caption,jumlah_cashback ;
        ImageView gambar_barang;
        CardView cvMain;
        LinearLayout linier_diskon, linier_other,linier_cash;

        ListUnggulanHolder(@NonNull View itemView) {
            super(itemView);
            nama_barang = itemView.findViewById(R.id.nama_barang);
            harga_barang = itemView.findViewById(R.id.harga_barang);
            kondisi_barang = itemView.findViewById(R.id.kondisi_barang);
            gambar_barang = itemView.findViewById(R.id.gambar_barang);
            cvMain = itemView.findViewById(R.id.data_cardview);
            grosir_txt = itemView.findViewById(R.id.grosir_txt);
            diskon = itemView.findViewById(R.id.diskon);
            harga_asli = itemView.findViewById(R.id.harga_asli);
            linier_diskon = itemView.findViewById(R.id.linier_diskon);
            delivery_txt = itemView.findViewById(R.id.delivery_txt);
            linier_other = itemView.findViewById(R.id.linier_other);
            linier_cash = itemView.findViewById(R.id.linier_cash);
            caption = itemView.findViewById(R.id.caption);
            jumlah_cashback = itemView.findViewById(R.id.jumlah_cashback);
        }
    }

    /**
     * Holds the views of a custom page tile, inflated from row_grid or row_grid_horizontal, whose
     * item_row view must be a CardView.
     */
    class ListKostumHolder extends ViewHolder{
        TextView txtTitle;
        ImageView imageItem;
        CardView click_row;

        ListKostumHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.item_txt);
            imageItem = itemView.findViewById(R.id.item_img);
            click_row = itemView.findViewById(R.id.item_row);
        }
    }

    /**
     * Holds the views of a product listing card, always inflated from cardview_list_utama. That
     * layout must therefore contain prov, linier_aksicepat and the three aksi buttons as well as
     * the shared card ids.
     */
    class ListDaftarBarang extends ViewHolder {
        TextView nama_barang, harga_barang, kondisi_barang, prov, grosir_txt, diskon, harga_asli, delivery_txt,caption,jumlah_cashback;
        ImageView gambar_barang;
        CardView cvMain;
        LinearLayout linier_diskon, linier_other,linier_cash,linier_aksicepat;
        ImageButton aksi_fav,aksi_ker,aksi_bel;

        ListDaftarBarang(@NonNull View itemView) {
            super(itemView);
            nama_barang = itemView.findViewById(R.id.nama_barang);
            harga_barang = itemView.findViewById(R.id.harga_barang);
            kondisi_barang = itemView.findViewById(R.id.kondisi_barang);
            gambar_barang = itemView.findViewById(R.id.gambar_barang);
            cvMain = itemView.findViewById(R.id.data_cardview);
            grosir_txt = itemView.findViewById(R.id.grosir_txt);
            diskon = itemView.findViewById(R.id.diskon);
            harga_asli = itemView.findViewById(R.id.harga_asli);
            linier_diskon = itemView.findViewById(R.id.linier_diskon);
            prov = itemView.findViewById(R.id.prov);
            delivery_txt = itemView.findViewById(R.id.delivery_txt);
            linier_cash = itemView.findViewById(R.id.linier_cash);
            caption = itemView.findViewById(R.id.caption);
            jumlah_cashback = itemView.findViewById(R.id.jumlah_cashback);
            linier_other = itemView.findViewById(R.id.linier_other);
            linier_aksicepat = itemView.findViewById(R.id.linier_aksicepat);
            aksi_fav = itemView.findViewById(R.id.aksi_fav);
            aksi_ker = itemView.findViewById(R.id.aksi_ker);
            aksi_bel = itemView.findViewById(R.id.aksi_bel);
        }
    }

    /**
     * Common base type that lets onCreateViewHolder return any of the four holders. It is a
     * non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
