/*
 * Binds one card per cart (keranjang) of the transaction held by DetailTransaksi, always reading
 * it afresh through getKeranjang, so rows and count follow whatever transaction that screen
 * currently holds. Each card gets its own nested RecycleTransaksiProduk for the cart's products,
 * plus shipping details, an optional membership shipping line and a resi or serial-number row. The
 * resi row doubles as the gate for receipt actions: print (and, for resellers, edit) buttons
 * appear only when that row is visible and the payment status reads "Lunas". Printing either opens
 * KostumCetakStruk or feeds a DialogPrintStruk with a DataPrinting assembled here from the whole
 * transaction.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.GueUtils;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.DataPrinting;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.DialogPrintStruk;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.HtmlPrinting;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.ObjectDataTransaksi;
import co.belvivik.RIWAYAT_TRANSAKSI.DialogLacak;
import co.belvivik.RIWAYAT_TRANSAKSI.KOSTUM_TRANSAKSI.KostumCetakStruk;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecycleTransaksiKeranjang extends RecyclerView.Adapter<RecycleTransaksiKeranjang.ViewHolder> {

    /**
     * Source of all row data, the fragment manager for the tracking dialog, the clipboard service
     * and the refresh flow (shouldRefresh, resetViewState, getData).
     */
    DetailTransaksi detailTransaksi;
    /**
     * Context for toasts, dialogs, intents, layout managers and GueUtils preference checks.
     */
    Activity activity;

    public RecycleTransaksiKeranjang(DetailTransaksi detailTransaksi, Activity activity) {
        this.detailTransaksi = detailTransaksi;
        this.activity = activity;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_transaksi_keranjang, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if(getKeranjang(position) != null) {
            // A fresh nested adapter is built on every bind, so per-product resi visibility is set
            // on it below before it is attached at the end of this method.
            RecycleTransaksiProduk RecycleTransaksiProduk = new RecycleTransaksiProduk(getKeranjang(position).getProdukArrayList(), detailTransaksi);

            // The cart's ekspedisi value selects the branch: anything other than "PRODUK DIGITAL"
            // is physical shipping with one resi taken from the first product.
            if (!getKeranjang(position).getEkspedisi().equals("PRODUK DIGITAL")) {
                //jika bukan produk digital

                RecycleTransaksiProduk.setShowResiTransaksi(false);

                // Both the literal text "null" and an empty string count as no resi; get(0)
                // assumes the cart has at least one product.
                if (getKeranjang(position).getProdukArrayList().get(0).getNomor_resi().equals("null") || getKeranjang(position).getProdukArrayList().get(0).getNomor_resi().equals("")) {
                    //tidak ada nomor resi, hide aja linier nomor resi nya.
                    holder.linier_nomor_resi.setVisibility(View.GONE);


                } else {

                    //ada data resi nya...
                    holder.txt_nomor_resi.setText(getKeranjang(position).getProdukArrayList().get(0).getNomor_resi());
                    holder.linier_nomor_resi.setVisibility(View.VISIBLE);

                    // Restores the layout's original label kept in the tag, because a recycled
                    // card may still show "Copy Serial Number" from a digital row.
                    holder.btn_cek_resi.setText((CharSequence) holder.btn_cek_resi.getTag());
                    holder.btn_cek_resi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the position at click time rather than the bound one, so the
                            // dialog uses the cart the card currently shows.
                            showLacakResi(holder.getAdapterPosition());
                        }
                    });

                }

            } else {
                //produk digital...
                if (getKeranjang(position).getProdukArrayList().size() == 1) {
                    //hanya ada 1 produk, tampilkan nomor resi nya

                    if (getKeranjang(position).getProdukArrayList().get(0).getNomor_resi().equals("null") || getKeranjang(position).getProdukArrayList().get(0).getNomor_resi().equals("")) {
                        //tidak ada nomor resi, hide aja linier nomor resi nya.
                        holder.linier_nomor_resi.setVisibility(View.GONE);

                    } else {
                        // A digital cart with exactly one product shows its serial number in the
                        // resi row instead of a tracking number.
                        holder.txt_nomor_resi.setText(getKeranjang(position).getProdukArrayList().get(0).getNomor_resi());
                        holder.linier_nomor_resi.setVisibility(View.VISIBLE);

                        holder.btn_cek_resi.setText("Copy Serial Number");
                        // Here the same button copies the serial instead of opening tracking,
                        // replacing any listener left from an earlier bind.
                        holder.btn_cek_resi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //copy serial number
                                ClipboardManager clipboard = (ClipboardManager) detailTransaksi.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies what the TextView displays, which was set from the first
                                // product's resi just above.
                                ClipData clip = ClipData.newPlainText("clipboard", holder.txt_nomor_resi.getText().toString());
                                clipboard.setPrimaryClip(clip);

                                Toasty.success(activity, "Nomor serial telah dicopy", Toast.LENGTH_LONG, true).show();
                            }
                        });

                    }

                } else {
                    //bukan 1 produk saja.
                    RecycleTransaksiProduk.setShowResiTransaksi(true);

                    // With several digital products each serial is shown in the nested product
                    // list, so the cart-level row stays hidden and no receipt buttons appear.
                    holder.linier_nomor_resi.setVisibility(View.GONE);
                }



            }

            //jika nomor resi tampil dan transaksi sudah lunas, tampilkan tombol struk
            holder.btn_print_struk.setVisibility(View.GONE);
            // Both buttons are hidden first because card views are recycled and may still be
            // visible from a previous cart.
            holder.btn_edit_struk.setVisibility(View.GONE);
            // Relies on the visibility decided by the branches above, so receipt actions exist
            // only for carts that display a resi or serial.
            if(holder.linier_nomor_resi.getVisibility() == View.VISIBLE) {
                //jika linier nomor resi nya tampil, muncul tombol printingnya

                if(detailTransaksi.getTransaksiClass().getList_keranjang().get(0).getProdukArrayList().get(0).getStatus_bayar().equals("Lunas")){
                    //jika status nya sudah lunas, cetak struk print
                    holder.btn_print_struk.setVisibility(View.VISIBLE);
                    holder.btn_print_struk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the custom receipt preference is on, the payment number is
                            // handed to KostumCetakStruk under the "nomor_pembayaran" extra
                            // instead of printing directly.
                            if(GueUtils.getKostumStrukStatus(activity)) {
                                Intent intent = new Intent(activity, KostumCetakStruk.class);
                                intent.putExtra("nomor_pembayaran", detailTransaksi.getTransaksiClass().getNomor_pembayaran());
                                activity.startActivity(intent);

                            } else {
                                //biasa, cetak struk tanpa di kostum
                                DialogPrintStruk dialogPrintStruk = new DialogPrintStruk(activity);
                                dialogPrintStruk.show();
                                // Uses the two-argument getDataPrinting, so no local image URL is
                                // set, and the shop name comes from the toko_name string resource.
                                dialogPrintStruk.setDataPrinting(activity, getDataPrinting(detailTransaksi.getTransaksiClass(), activity.getString(R.string.toko_name)));
                                dialogPrintStruk.startPrinting();
                            }
                        }
                    });

                    // Only resellers get the edit-receipt button; others keep the print button
                    // alone with a different background.
                    if(GueUtils.getIsReseller(activity)){
                        holder.btn_edit_struk.setVisibility(View.VISIBLE);
                        holder.btn_edit_struk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If the screen is flagged for refresh, the user is asked to
                                // reload first instead of starting the edit fetch.
                                if(detailTransaksi.shouldRefresh){
                                    // minta dia buat refresh halaman ini, biar bisa dapet data baru
                                    new AlertDialog.Builder(activity)
                                            .setMessage("Untuk mencetak struk baru, silahkan refresh halaman ini.")
                                            .setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //muat ulang data transaksi
                                                    GueUtils.showSimpleProgressDialog(activity);
                                                    // Resets the screen's view state before getData
                                                    // reloads the transaction, while the progress dialog
                                                    // shown just above stays up.
                                                    detailTransaksi.resetViewState();
                                                    detailTransaksi.getData();
                                                }
                                            })
                                            .setCancelable(true)
                                            .show();

                                } else {
                                    //ambil data transaksi untuk edit struk
                                    HtmlPrinting htmlPrinting = new HtmlPrinting(activity, detailTransaksi.getTransaksiClass().getNomor_pembayaran(), true);
                                    htmlPrinting.setMessage("Mendapatkan data transaksi...");
                                    htmlPrinting.setCancelable(false);
                                    htmlPrinting.show();
                                    htmlPrinting.start();
                                }

                            }
                        });
                    } else {
                        // Non-reseller path: only the print button is visible, so it takes the
                        // rounded list background.
                        holder.btn_print_struk.setBackgroundResource(R.drawable.ripple_button_round_list);
                    }

                }
            }


            holder.rv_list_keranjang.setLayoutManager(new LinearLayoutManager(activity));
            holder.rv_list_keranjang.setAdapter(RecycleTransaksiProduk);

            holder.detail_ekspedisi.setText("Ekspedisi : " + getKeranjang(position).getEkspedisi());
            // Ongkos_kirim is turned into a string and formatted by GueUtils.getAngkaHarga.
            holder.detail_harga_ongkir.setText("Ongkir : " + GueUtils.getAngkaHarga(String.valueOf(getKeranjang(position).getOngkos_kirim())));
            // The digital check here uses the provinsi field rather than ekspedisi.
            if(getKeranjang(position).getProvinsi().equals("PRODUK DIGITAL")) {
                holder.txt_lokasi_kirim.setText("Produk Digital");
            } else {
                // For example kecamatan A, kota B, provinsi C and kode pos 123 give "Kecamatan A,
                // B, Provinsi C (Kode Pos 123)".
                holder.txt_lokasi_kirim.setText("Kecamatan "+ getKeranjang(position).getKecamatan() +", "+ getKeranjang(position).getKota() +", Provinsi "+ getKeranjang(position).getProvinsi() +" (Kode Pos "+ getKeranjang(position).getKode_pos() +")");
            }
            holder.txt_nama_pemesan.setText(getKeranjang(position).getNama_pengirim());
            holder.txt_no_hp.setText(getKeranjang(position).getNo_hp());

            //cek membership ongkir diskon.
            if(getKeranjang(position).getStringOngkirMembership() != null){
                //jika membership ongkir tidak null, munculkan...
                holder.membership_detail_ongkir.setVisibility(View.VISIBLE);
                holder.membership_detail_ongkir.setText(getKeranjang(position).getStringOngkirMembership());
            } else {
                holder.membership_detail_ongkir.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Opens DialogLacak for the cart at the given position, passing its cart number, product
     * names, first product's resi and ekspedisi as courier.
     */
    public void showLacakResi(int position) {
        Bundle args = new Bundle();
        args.putString("nomor_keranjang", getKeranjang(position).getNomor_keranjang());
        String nomor_keranjang = getKeranjang(position).getNomor_keranjang();

        //mengambil nama barang
        StringBuilder stringBuilder = new StringBuilder();
        // Collects only products whose own cart number matches this cart; names end up joined with
        // a trailing separator, so products A and B give "A, B, ".
        for(int i = 0; i < getKeranjang(position).getProdukArrayList().size(); i++) {
            if(nomor_keranjang.equals(getKeranjang(position).getProdukArrayList().get(i).getNomor_keranjang())) {
                stringBuilder.append(getKeranjang(position).getProdukArrayList().get(i).getNama_barang()).append(", ");
            }
        }

        args.putString("list_produk", stringBuilder.toString());
        args.putString("resi", getKeranjang(position).getProdukArrayList().get(0).getNomor_resi());
        args.putString("kurir", getKeranjang(position).getEkspedisi());


        FragmentManager fm = detailTransaksi.getSupportFragmentManager();
        DialogLacak lacak = new DialogLacak();
        lacak.setArguments(args);
        // Shown through DetailTransaksi's support fragment manager under the tag "LACAK".
        lacak.show(fm, "LACAK");

    }

    /**
     * Convenience overload for printing without a local image; passes null as the URL.
     */
    private DataPrinting getDataPrinting(TransaksiClass tc, String toko_name) {
        return getDataPrinting(tc, toko_name, null);
    }

    /**
     * Copies payment number, date and money totals from tc into DataPrinting, then adds one line
     * per product across every cart.
     */
    private DataPrinting getDataPrinting(TransaksiClass tc, String toko_name, String urlGamabr) {
        DataPrinting dataPrinting = new DataPrinting(tc.getNomor_pembayaran());
        // A date text shaped "Tanggal X jam Y WIB" becomes "X,YWIB" after the three replacements.
        dataPrinting.setTanggal_transaksi(tc.getTanggal_transaksi()
                .replace("Tanggal ", "")
                .replace(" jam ", ",")
                .replace(" WIB", "WIB")
        );

        // Amounts go through tc.stringToRp, while the voucher below is formatted by
        // GueUtils.getAngkaHargaMinus from the potongan value.
        dataPrinting.setKode_unik(tc.stringToRp(tc.getTotalKodeUnik()));
        dataPrinting.setAdmin(tc.stringToRp(tc.getAdmin()));
        dataPrinting.setText_membership(tc.getTotalMembershipString());
        dataPrinting.setTotal_bayar(tc.stringToRp(tc.getTotalBayar()));
        dataPrinting.setTotal_produk(tc.stringToRp(tc.getTotalProduk()));
        dataPrinting.setTotal_ongkir(tc.stringToRp(tc.getTotalOngkir()));
        dataPrinting.setVoucher(GueUtils.getAngkaHargaMinus(String.valueOf(tc.getPotongan())));

        ArrayList<ObjectDataTransaksi> list = new ArrayList<>();
        // Product lines are taken from detailTransaksi's current transaction, cart by cart in list
        // order, flattened into a single list.
        for(list_keranjang listKeranjang : detailTransaksi.getTransaksiClass().getList_keranjang()) {
            for(list_produk listProduk : listKeranjang.getProdukArrayList()) {
                ObjectDataTransaksi obj = new ObjectDataTransaksi(listProduk.getNama_barang(), listProduk.getJumlah_barang(), listProduk.getTotal_harga());
                obj.setResi(listProduk.getNomor_resi());
                obj.setNote(listProduk.getCatatan());
                // The same catatan_tambahan text feeds both the variant text from
                // GueUtils.dataTambahan and the inquery JSON extracted below.
                obj.setVarian(GueUtils.dataTambahan(listProduk.getCatatan_tambahan()));
                obj.setList_inquery(getCatatanInquery(listProduk.getCatatan_tambahan()));
                list.add(obj);
            }
        }

        dataPrinting.setObjectDataTransaksis(list);

        dataPrinting.setNama_toko(toko_name);
        // Null when reached through the two-argument overload.
        dataPrinting.setUrl_gambar_local(urlGamabr);

        return dataPrinting;
    }

    // ambil objek "inquery" dari catatan tambahan (JSON), null jika tidak ada atau tidak valid
    private String getCatatanInquery(String data) {
        // Any parse failure, including a non-JSON or absent note, is swallowed and ends in the
        // null return.
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.has("inquery")){
                JSONObject hasil = jsonObject.getJSONObject("inquery");
                // Returns the nested "inquery" object re-serialised as a JSON string.
                return hasil.toString();
            }
        } catch (Exception e){
        }
        return null;
    }

    /**
     * No caching: every call walks from detailTransaksi to its current cart list, so after a
     * reload the adapter reads the new data.
     */
    private list_keranjang getKeranjang(int pos) {
        return detailTransaksi.getTransaksiClass().getList_keranjang().get(pos);
    }

    @Override
    public int getItemCount() {
        // Item count equals the number of carts in the current transaction.
        return detailTransaksi.getTransaksiClass().getList_keranjang().size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not tied to a particular cart.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same cart card layout, so a single constant view type is returned.
        return 1;
    }

    /**
     * Holds the views of one cart card, looked up once when the card is inflated and reused across
     * binds.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        RecyclerView rv_list_keranjang;
        TextView detail_ekspedisi, detail_harga_ongkir, txt_nomor_resi, txt_lokasi_kirim, txt_nama_pemesan, txt_no_hp, membership_detail_ongkir;
        Button btn_cek_resi, btn_print_struk;
        ImageButton btn_edit_struk;
        LinearLayout linier_nomor_resi;

        public ViewHolder(View itemView) {
            super(itemView);

            rv_list_keranjang = (RecyclerView) itemView.findViewById(R.id.rv_list_keranjang);
            detail_ekspedisi = (TextView) itemView.findViewById(R.id.detail_ekspedisi);
            detail_harga_ongkir = (TextView) itemView.findViewById(R.id.detail_harga_ongkir);
            txt_nomor_resi = (TextView) itemView.findViewById(R.id.txt_nomor_resi);
            btn_cek_resi = (Button) itemView.findViewById(R.id.btn_cek_resi);
            // Saves the button's layout label in its tag so binds for physical shipments can put
            // it back after a digital row relabels it.
            btn_cek_resi.setTag(btn_cek_resi.getText());
            txt_lokasi_kirim = (TextView) itemView.findViewById(R.id.txt_lokasi_kirim);
            txt_nama_pemesan = (TextView) itemView.findViewById(R.id.txt_nama_pemesan);
            txt_no_hp = (TextView) itemView.findViewById(R.id.txt_no_hp);
            linier_nomor_resi = (LinearLayout) itemView.findViewById(R.id.linier_nomor_resi);
            membership_detail_ongkir = itemView.findViewById(R.id.membership_detail_ongkir);
            btn_print_struk = itemView.findViewById(R.id.btn_print_struk);
            btn_edit_struk = itemView.findViewById(R.id.btn_edit_struk);
        }
    }
}
