/*
 * Loads one payment's transaction detail from the server and turns it into printable data. start()
 * posts nomor_pembayaran to the detail endpoint with request type 1. onTaskCompleted parses the
 * reply into a TransaksiClass whose list_keranjang entries hold the list_produk rows, then
 * dismisses the progress dialog this class extends, on success or failure. With membership set,
 * DialogSetHargaPrint edits the data first, and its callback either prints through
 * DialogPrintStruk or opens KostumCetakStruk. Otherwise a stored flag read through GueUtils picks
 * between opening KostumCetakStruk and printing directly with the toko_name string resource.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.OnEditPrintFinish;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.TransaksiClass;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.list_keranjang;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.list_produk;
import co.belvivik.RIWAYAT_TRANSAKSI.KOSTUM_TRANSAKSI.KostumCetakStruk;
import co.belvivik.RIWAYAT_TRANSAKSI.KOSTUM_TRANSAKSI.KostumDetailTransaksi;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HtmlPrinting extends ProgressDialog implements AsyncTaskCompleteListener {

    /**
     * Host activity; it supplies string resources, toasts and fragment managers, and is the
     * context for every dialog and intent started after parsing.
     */
    Activity activity;
    String nomor_pembayaran;

    /**
     * Chooses the path after parsing: true routes through DialogSetHargaPrint, false goes to
     * KostumCetakStruk or straight to DialogPrintStruk.
     */
    boolean membership;

    public HtmlPrinting(Activity context, String nomor_pembayaran, boolean membership) {
        super(context);
        this.activity = context;
        this.nomor_pembayaran = nomor_pembayaran;

        this.membership = membership;

    }


    /**
     * Only the url entry and nomor_pembayaran are sent. The type 1 passed here is what
     * onTaskCompleted checks before parsing, so the two must change together.
     */
    public void start(){
        HashMap value = new HashMap();

        value.put("url",  (activity.getString(R.string.endpoint)+ "riwayat_transaksi/get_detail_transaksi.php"));
        value.put("nomor_pembayaran", nomor_pembayaran);

        new HttpRequesterNew(activity, value, 1, this, true);
    }


    @Override
    public void onTaskCompleted(String json, int type) {

        // Any other type skips parsing and falls through to the error toast at the end.
        if (type == 1){
            try {
                JSONObject object = new JSONObject(json);

                // Success needs status_trans "ok" and a non-empty data_transaksi array. Any other
                // reply drops out of these ifs to the not-found toast below.
                if (object.optString("status_trans").equals("ok")){
                    if(object.has("data_transaksi")){
                        if(object.getJSONArray("data_transaksi").length() > 0){

                            JSONArray jsonArray =  object.getJSONArray("data_transaksi");

                            JSONArray jsonArrayMembership = null;

                            // The membership array is read only when status_membership is "ok". If
                            // that status is ok but data_membership is absent, getJSONArray throws
                            // and the catch block reports the failure.
                            if(object.optString("status_membership").equals("ok")){
                                jsonArrayMembership = object.getJSONArray("data_membership");
                            }

                            // Holds the id_origin of the current group, with 0 doubling as the
                            // not-yet-started marker. A row whose id_origin is 0 or missing
                            // therefore always takes the start-a-group branch.
                            int oriId = 0;

                            // inti transaksi
                            TransaksiClass transaksiClass = new TransaksiClass(nomor_pembayaran, jsonArray.getJSONObject(0).optString("tanggal", "Belum ada data"));

                            // Rows are grouped by runs of equal id_origin, so only consecutive
                            // rows share a list_keranjang. Origins 5,5,7,5 give three groups, with
                            // the last 5 starting fresh. Each group's address and shipping fields
                            // come from the first row of its run.
                            for (int i = 0; i < jsonArray.length(); i++){


                                JSONObject jsonObject = jsonArray.getJSONObject(i);


                                // These are set on every row, so the last row's otomatis and
                                // potongan values are the ones kept.
                                transaksiClass.setOtomatis(jsonObject.optInt("otomatis", 0));
                                transaksiClass.setPotongan(jsonObject.optInt("potongan", 0));

                                list_produk produk = new list_produk(jsonObject.optString("id_transaksi"), jsonObject.optString("id_barang"), jsonObject.optString("id_origin")
                                        , jsonObject.optString("nomor_keranjang"), jsonObject.optString("jumlah_barang")
                                        , jsonObject.optInt("total_harga"), jsonObject.optString("status_bayar"), jsonObject.optString("status_pengiriman")
                                        , jsonObject.optString("catatan"), jsonObject.optString("nomor_resi"), jsonObject.optString("catatan_tambahan"), jsonObject.optString("nama_barang")
                                        , jsonObject.optString("url_gambar_barang"));

                                // Every product gets the same membership array, and only when that
                                // array has entries.
                                if(jsonArrayMembership != null){
                                    if(jsonArrayMembership.length() > 0){
                                        produk.setJson_membership(jsonArrayMembership);
                                    }
                                }


                                // JUDUL TOKO
                                if (oriId == 0){

                                    // Set data pertama kali saat inisialisasi
                                    oriId = jsonObject.optInt("id_origin");

                                    // Runs for the first row, or for any row whose id_origin reads
                                    // as 0. Because oriId is reassigned from that same row, a 0
                                    // id_origin keeps this branch taken, so each such row gets its
                                    // own list_keranjang.
                                    list_keranjang list_keranjangs = new list_keranjang(jsonObject.optString("id_origin"), jsonObject.optString("nomor_keranjang")
                                            ,jsonObject.optString("nama_pengirim"),jsonObject.optString("provinsi"),jsonObject.optString("kota")
                                            ,jsonObject.optString("kecamatan"),jsonObject.optString("kode_pos"),jsonObject.optString("no_hp")
                                            ,jsonObject.optInt("ongkos_kirim"), jsonObject.optString("ekspedisi")
                                            , jsonObject.optString("delivery_data"));

                                    list_keranjangs.getProdukArrayList().add(produk);

                                    transaksiClass.getList_keranjang().add(list_keranjangs);

                                } else {


                                    if (oriId == jsonObject.optInt("id_origin")){

                                        // The row has the same origin as the previous one, so it
                                        // is appended to the most recently added group. That group
                                        // exists because a group is added whenever oriId becomes
                                        // non-zero.
                                        transaksiClass.getList_keranjang().get(transaksiClass.getList_keranjang().size()-1).getProdukArrayList().add(produk);

                                    } else if (oriId != jsonObject.optInt("id_origin")){
                                        // Set ulang data baru

                                        oriId = jsonObject.optInt("id_origin");

                                        list_keranjang list_keranjangs = new list_keranjang(jsonObject.optString("id_origin"), jsonObject.optString("nomor_keranjang")
                                                ,jsonObject.optString("nama_pengirim"),jsonObject.optString("provinsi"),jsonObject.optString("kota")
                                                ,jsonObject.optString("kecamatan"),jsonObject.optString("kode_pos"),jsonObject.optString("no_hp")
                                                ,jsonObject.optInt("ongkos_kirim"), jsonObject.optString("ekspedisi")
                                                , jsonObject.optString("delivery_data"));

                                        list_keranjangs.getProdukArrayList().add(produk);

                                        transaksiClass.getList_keranjang().add(list_keranjangs);


                                    }

                                }

                            }

                            // Setup untuk data printing

                            dismiss();

                            // The progress dialog is already dismissed at this point. When
                            // membership is true but the activity is neither KostumDetailTransaksi
                            // nor DetailTransaksi, nothing further is shown and no toast appears.
                            if(membership){
                                if (activity instanceof KostumDetailTransaksi || activity instanceof DetailTransaksi){
                                    // buka popup atur nominal transaksi
                                    DialogSetHargaPrint dialogSetHargaPrint = new DialogSetHargaPrint();
                                    dialogSetHargaPrint.setTransaksiClass(transaksiClass);
                                    if (activity instanceof KostumDetailTransaksi){
                                        dialogSetHargaPrint.show(((KostumDetailTransaksi) activity).getSupportFragmentManager(), "edit_harga_struk");
                                    } else {
                                        dialogSetHargaPrint.show(((DetailTransaksi) activity).getSupportFragmentManager(), "edit_harga_struk");
                                    }

                                    // Printing here uses the transaksiClass, nama_toko and
                                    // url_gambar_local passed back by the dialog's callback, not
                                    // the locals parsed above.
                                    dialogSetHargaPrint.setOnEditPrintFinish(new OnEditPrintFinish() {
                                        @Override
                                        public void onEditPrintFinish(TransaksiClass transaksiClass, String nama_toko, String url_gambar_local) {


                                            // Buka pilihan printing
                                            DialogPrintStruk dialogPrintStruk = new DialogPrintStruk(activity);
                                            dialogPrintStruk.show();
                                            dialogPrintStruk.setDataPrinting(activity, getDataPrinting(transaksiClass, nama_toko, url_gambar_local));
                                            dialogPrintStruk.startPrinting();
                                        }

                                        @Override
                                        public void onEditKostumStrukFinish(String data) {
                                            // This path passes the dialog's data string as
                                            // membership_struk, alongside nomor_pembayaran.
                                            Intent intent = new Intent(activity, KostumCetakStruk.class);
                                            intent.putExtra("nomor_pembayaran", nomor_pembayaran);
                                            intent.putExtra("membership_struk", data);
                                            activity.startActivity(intent);
                                        }
                                    });

                                }
                            } else {

                                // When the stored flag is set, KostumCetakStruk receives only
                                // nomor_pembayaran, and the parsed transaksiClass goes unused.
                                if (GueUtils.getKostumStrukStatus(activity)){
                                    Intent intent = new Intent(activity, KostumCetakStruk.class);
                                    intent.putExtra("nomor_pembayaran", nomor_pembayaran);
                                    activity.startActivity(intent);
                                } else {
                                    // Buka pilihan printing
                                    DialogPrintStruk dialogPrintStruk = new DialogPrintStruk(activity);
                                    dialogPrintStruk.show();
                                    // No local image is passed here, and nama_toko comes from the
                                    // toko_name string resource.
                                    dialogPrintStruk.setDataPrinting(activity, getDataPrinting(transaksiClass, activity.getString(R.string.toko_name), null));
                                    dialogPrintStruk.startPrinting();
                                }

                            }

                            // Returning here skips the not-found toast below, which every
                            // unsuccessful type 1 reply reaches.
                            return;
                        }
                    }


                }
                dismiss();
                Toasty.error(activity, "Transaksi tidak ditemukan", Toast.LENGTH_LONG).show();
                return;

            } catch (Exception e) {
                // Any exception during parsing or dialog setup ends here. The toast text differs
                // from the other failure paths only in its trailing dots.
                e.printStackTrace();
                Toasty.error(activity, "Transaksi tidak ditemukan..", Toast.LENGTH_LONG).show();
                dismiss();
                return;
            }
        }
        // Reached only when type is not 1.
        Toasty.error(activity, "Transaksi tidak ditemukan.", Toast.LENGTH_LONG).show();
        dismiss();
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Copies the totals from transaksiClass as formatted strings. It then flattens every
     * list_produk of every list_keranjang, in list order, into one ObjectDataTransaksi list.
     */
    private DataPrinting getDataPrinting(TransaksiClass transaksiClass, String nama_toko, String url_gambar_local){
        DataPrinting dataPrinting = new DataPrinting(transaksiClass.getNomor_pembayaran());
        // "Tanggal X jam Y WIB" becomes "X,YWIB". Text without those markers, such as the "Belum
        // ada data" default, passes through unchanged.
        dataPrinting.setTanggal_transaksi(transaksiClass.getTanggal_transaksi().replace("Tanggal ","").replace(" jam ", ",").replace(" WIB","WIB"));
        dataPrinting.setKode_unik(transaksiClass.stringToRp(transaksiClass.getTotalKodeUnik()));
        dataPrinting.setAdmin(transaksiClass.stringToRp(transaksiClass.getAdmin()));
        dataPrinting.setText_membership(transaksiClass.getTotalMembershipString());
        dataPrinting.setTotal_bayar(transaksiClass.stringToRp(transaksiClass.getTotalBayar()));
        dataPrinting.setTotal_produk(transaksiClass.stringToRp(transaksiClass.getTotalProduk()));
        dataPrinting.setTotal_ongkir(transaksiClass.stringToRp(transaksiClass.getTotalOngkir()));
        dataPrinting.setVoucher(GueUtils.getAngkaHargaMinus(String.valueOf(transaksiClass.getPotongan())));

        ArrayList<ObjectDataTransaksi> dataTransaksis = new ArrayList<>();

        for (list_keranjang list_keranjang : transaksiClass.getList_keranjang()){
            for (list_produk produk : list_keranjang.getProdukArrayList()){
                // Each line takes the product's resi and note, plus the varian and inquery text
                // derived from catatan_tambahan. The price is total_harga as read with optInt, so
                // it is 0 when absent.
                ObjectDataTransaksi d = new ObjectDataTransaksi(produk.getNama_barang(), produk.getJumlah_barang(), produk.getTotal_harga());

                d.setResi(produk.getNomor_resi());
                d.setNote(produk.getCatatan());
                d.setVarian(GueUtils.dataTambahan(produk.getCatatan_tambahan()));
                d.setList_inquery(getCatatanInquery(produk.getCatatan_tambahan()));

                dataTransaksis.add(d);
            }
        }

        dataPrinting.setObjectDataTransaksis(dataTransaksis);

        dataPrinting.setNama_toko(nama_toko);

        dataPrinting.setUrl_gambar_local(url_gambar_local);


        return dataPrinting;
    }

    /**
     * Returns the inquery object re-serialized as a JSON string. It returns null when the text has
     * no inquery key, is not a JSON object, or inquery is not an object, and any exception also
     * maps to null.
     */
    private String getCatatanInquery(String catatanTransaksi){
        try {
            JSONObject jsonObject = new JSONObject(catatanTransaksi);
            if (jsonObject.has("inquery")){
                return jsonObject.getJSONObject("inquery").toString();
            } else {
                return null;
            }
        } catch (Exception e){
            return null;
        }

    }

}
