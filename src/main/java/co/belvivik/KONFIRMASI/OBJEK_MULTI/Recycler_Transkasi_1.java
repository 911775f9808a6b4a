/*
 * Drives the checkout screen's list of cart groups, one card per shipping origin, and keeps each
 * group's courier and shipping-cost choices in step with the hosting KonfirmasiTransaksi screen.
 * Binding a card sends a courier-list request whose request code is the group index. The answer
 * fills the courier spinner, sorts the options into TipeTransaksi kinds and may start a second,
 * shipping-cost request coded index + 500. Each card's holder is stored in its
 * MultiKeranjangCheckout, so the response handlers can reach the spinners later. The public totals
 * and JSON builders read the selections that the spinner listeners save.
 */
package co.belvivik.KONFIRMASI.OBJEK_MULTI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.KONFIRMASI.DataTambahan;
import co.belvivik.KONFIRMASI.DeliveryClass;
import co.belvivik.KONFIRMASI.KonfirmasiTransaksi;
import co.belvivik.KONFIRMASI.KostumEkspedisi;
import co.belvivik.KONFIRMASI.MembershipClass;
import co.belvivik.KONFIRMASI.OBJEK.ListOngkir;
import co.belvivik.KONFIRMASI.TipeTransaksi;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RecyclerView adapter that is also the HTTP completion listener for every request it starts, so
 * onTaskCompleted must tell courier-list answers from shipping-cost answers by request code alone.
 */
public class Recycler_Transkasi_1 extends RecyclerView.Adapter<Recycler_Transkasi_1.ViewHolder> implements AsyncTaskCompleteListener {

    /**
     * Holds one progress dialog per pending shipping-cost request, oldest first; onTimeOut takes
     * them off in that order.
     */
    private final Queue<ProgressCEK> progressCEKS = new LinkedList<>();
    /**
     * The cart groups, shared with the activity through getMultiKeranjang and
     * listKeranjangBelanja; each group also keeps its bound holder, its rajaongkir results and its
     * chosen ongkir.
     */
    private final ArrayList<MultiKeranjangCheckout> rvData;
    private final Activity activity;
    private final KonfirmasiTransaksi konfirmasiTransaksi;
    /**
     * True when the checkout holds a single cart group; it decides between the single and multi
     * payment setup and allows COD/delivery-only groups.
     */
    private final Boolean single;
    private final MembershipClass resellerGlobal;
    /**
     * Stays null until the postpaid-product dialog is first built, so that dialog appears at most
     * once per adapter.
     */
    private AlertDialog alertDialog;

    public Recycler_Transkasi_1(Activity activity,
                                ArrayList<MultiKeranjangCheckout> rvData,
                                Boolean single,
                                MembershipClass resellerGlobal) {
        this.activity = activity;
        this.rvData = rvData;
        this.single = single;
        this.resellerGlobal = resellerGlobal;
        // The cast requires the hosting activity to be a KonfirmasiTransaksi; any other activity
        // throws ClassCastException here.
        konfirmasiTransaksi = (KonfirmasiTransaksi) activity;
    }

    @Override
    public void onTaskCompleted(String response, int request) {
        // Request codes below 500 are courier lists, 500 and above are shipping cost lookups for item (code - 500)
        if (request < 500) {
            setEkspedisi(response, request);
        } else {
            // Turns the request code back into the group index: code 502 means group 2. This only
            // works while fewer than 500 groups exist, so the two code ranges never overlap.
            int item = request - 500;
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.optString("status").equals("ok")) {
                    JSONObject data = responseObject.getJSONObject("data");
                    JSONObject dataObject = data.getJSONObject("rajaongkir");
                    JSONObject statusObject = dataObject.getJSONObject("status");
                    if (statusObject.optString("code").equals("200")) {
                        // Stores the courier results on the group so that later courier-spinner
                        // selections can rebuild the service list without another request.
                        rvData.get(item).setResult_ongkir(dataObject.getJSONArray("results"));
                        // Starts with courier position 0, which matches the courier spinner's
                        // first entry when the custom courier is not listed first.
                        setOngkosKirim(item, 0);
                    } else if (statusObject.optString("code").equals("400")) {
                        konfirmasiTransaksi.hideKonfirmasiButton();
                        Toasty.warning(activity, "Ongkir tidak ditemukan").show();
                    }
                }
            } catch (JSONException ignored) {
            } finally {
                onTimeOut(); // the answer, whatever it holds, ends this lookup's progress
            }
        }
    }

    /**
     * Rebuilds the service/price spinner of group data for courier position posisi. Each
     * rajaongkir cost row becomes a label such as "REG (Rp.10.000,-) Estimasi 2-3 hari", and a
     * matching ListOngkir is kept at the same index, so that spinner position i maps to
     * list_harga_ongkir[i].
     */
    public void setOngkosKirim(int data, int posisi) {
        try {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<ListOngkir> itemsObject = new ArrayList<>();
            // The custom-courier branch below runs when there are no results, or when posisi
            // equals the results length. That is the spinner slot just past the last rajaongkir
            // courier. Example: with results for jne and pos (length 2), selecting position 2
            // picks the custom courier.
            if (rvData.get(data).getResult_ongkir() != null && rvData.get(data).getResult_ongkir().length() != posisi) {
                JSONObject resultOngkir = rvData.get(data).getResult_ongkir().getJSONObject(posisi);
                JSONArray costs = resultOngkir.getJSONArray("costs");
                for (int i = 0; i < costs.length(); i++) {
                    StringBuilder builder = new StringBuilder();
                    JSONObject cost = costs.getJSONObject(i);
                    builder.append(cost.optString("service"));
                    builder.append(" (");
                    JSONArray detailCost = cost.getJSONArray("cost");
                    JSONObject valueCost = detailCost.getJSONObject(0);
                    builder.append(GueUtils.getAngkaHarga(valueCost.optString("value")));
                    builder.append(",-)");
                    builder.append(" Estimasi ");
                    builder.append(valueCost.optString("etd"));
                    builder.append(" hari");
                    // For JNE only the services that checkJNEtipe accepts are offered, so a JNE
                    // entry can end up with fewer options than the server returned, or none at
                    // all.
                    if (resultOngkir.optString("code").equalsIgnoreCase("jne")) {
                        if (rvData.get(data).checkJNEtipe(cost.optString("service"))) {
                            items.add(builder.toString());
                            itemsObject.add(new ListOngkir(resultOngkir.optString("code") + " " + cost.optString("service"), valueCost.optInt("value")));
                        }
                    } else {
                        items.add(builder.toString());
                        itemsObject.add(new ListOngkir(resultOngkir.optString("code") + " " + cost.optString("service"), valueCost.optInt("value")));
                    }
                }
            } else {
                // The custom courier's weight is refreshed from the current cart weight before its
                // price string is read.
                rvData.get(data).getKostumEkspedisi().setBerat(GueUtils.convertDouble(rvData.get(data).getTotalBeratKeranjang()));
                items.add(GueUtils.getAngkaHarga(rvData.get(data).getKostumEkspedisi().getHarga_kostum_ekspedisiString()));
                itemsObject.add(new ListOngkir(rvData.get(data).getKostumEkspedisi().getNama_kostum_ekspedisi(), rvData.get(data).getKostumEkspedisi().getHarga_kostum_ekspedisi(), true));
            }
            // The list is stored before the adapter is set, because setting the adapter fires
            // onItemSelected for position 0, and that listener indexes into this list.
            rvData.get(data).setList_harga_ongkir(itemsObject);
            ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);
            adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            rvData.get(data).getHolder().spinner_ongkir.setAdapter(adapterSpinner);
            // Recomputes the page totals right away, since a new service list may change the
            // selected ongkir.
            konfirmasiTransaksi.setPerhitunganPembayaran();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Parses group data's courier list. It fills the courier spinner and the group's TipeTransaksi
     * list, then picks one follow-up: the removal dialog for unsupported groups, a rajaongkir
     * lookup, a fixed custom-courier price, or a zero digital price. After that it runs the
     * single/multi payment setup.
     */
    private void setEkspedisi(String response, int data) {
        try {
            JSONObject dataObject = new JSONObject(response);
            if (dataObject.optString("status").equals("ok")) {
                JSONArray json_data = dataObject.getJSONArray("data");
                ArrayList<String> ekspedisi = new ArrayList<>();
                ArrayList<TipeTransaksi> tipeTransaksis = new ArrayList<>();
                for (int i = 0; i < json_data.length(); i++) {
                    JSONObject json = json_data.getJSONObject(i);
                    // Only the digital, custom and ordinary courier kinds add a name to the
                    // courier spinner. COD and delivery entries only add a type, so spinner
                    // positions line up with those three kinds in server order.
                    if (json.optString("nama_ekspedisi").equals("PRODUK DIGITAL")) {
                        tipeTransaksis.add(TipeTransaksi.DIGITAL);
                        ekspedisi.add("PRODUK DIGITAL");
                        rvData.get(data).setTipeKeranjang(TipeTransaksi.DIGITAL);
                    } else if (json.optString("nama_ekspedisi").equals("KOSTUM")) {
                        // A custom courier is recorded only when its settings are present; without
                        // them the entry is skipped entirely and adds no type either.
                        if (json.has("data_kostum_ekspedisi")) {
                            JSONObject parseKostumEspedisi = new JSONObject(json.optString("data_kostum_ekspedisi"));
                            KostumEkspedisi kostumEkspedisi = new KostumEkspedisi(parseKostumEspedisi.optString("nama_kostum_ekspedisi"), parseKostumEspedisi.optInt("harga_kostum_ongkir"));
                            rvData.get(data).setKostumEkspedisi(kostumEkspedisi);
                            ekspedisi.add(kostumEkspedisi.getNama_kostum_ekspedisi());
                            tipeTransaksis.add(TipeTransaksi.KOSTUM);
                            rvData.get(data).setTipeKeranjang(TipeTransaksi.KOSTUM);
                        }
                    } else if (json.optString("nama_ekspedisi").equals("COD MANUAL")) {
                        tipeTransaksis.add(TipeTransaksi.COD_MANUAL);
                    } else if (json.optString("nama_ekspedisi").equals("COD JNT")) {
                        tipeTransaksis.add(TipeTransaksi.COD_JNT);
                        // The COD settings may be empty or the text "null"; only a real JSON
                        // object with use_sicepat true renames the COD option.
                        if (!json.optString("data_kostum_ekspedisi").equals("") && !json.optString("data_kostum_ekspedisi").equals("null")) {
                            if (new JSONObject(json.optString("data_kostum_ekspedisi")).optBoolean("use_sicepat", false)) {
                                konfirmasiTransaksi.setNama_cod("SICEPAT");
                            }
                        }
                    } else if (json.optString("nama_ekspedisi").equals("DELIVERY")) {
                        tipeTransaksis.add(TipeTransaksi.DELIVERY_COD);
                        // The delivery settings go straight to the activity's delivery button, so
                        // the last DELIVERY entry in the list decides them.
                        if (json.has("delivery_setting")) {
                            JSONObject jsonObject = new JSONObject(json.optString("delivery_setting"));
                            DeliveryClass deliveryClass = new DeliveryClass(jsonObject.optInt("max_km"), jsonObject.optInt("harga_km"), jsonObject.optDouble("lat"), jsonObject.optDouble("lng"), 0, jsonObject.optInt("min_km"), jsonObject.optInt("harga_minimal_km"));
                            konfirmasiTransaksi.setDeliveryButton(deliveryClass);
                        }
                    } else {
                        tipeTransaksis.add(TipeTransaksi.EKSPEDISI);
                        ekspedisi.add(json.optString("nama_ekspedisi"));
                        rvData.get(data).setTipeKeranjang(TipeTransaksi.EKSPEDISI);
                    }

                    // Extra-cost data can come with any courier entry; a later entry replaces an
                    // earlier one on the group.
                    if (json.has("data_tambahan")) {
                        if (!json.optString("data_tambahan").equals("null")
                                && !json.optString("data_tambahan").equals("")) {
                            JSONObject jsonObject = new JSONObject(json.optString("data_tambahan"));
                            DataTambahan dataTambahan =
                                    new DataTambahan(jsonObject,
                                            ((KonfirmasiTransaksi) activity).getGrup_pembayaran());
                            rvData.get(data).setDataTambahan(dataTambahan);
                        }
                    }
                }
                // setTipeKeranjang above leaves the group's current type as the last digital,
                // custom or courier entry seen. The full list is kept separately for the checks
                // that follow.
                rvData.get(data).setListTipeKeranjang(tipeTransaksis);
                ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, ekspedisi);
                adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                rvData.get(data).getHolder().spinner_ekspedisi.setAdapter(adapterSpinner);

                // In a multi-cart checkout, a group that offers only COD or delivery cannot be
                // shipped together with the others, so it is offered for removal instead of being
                // priced.
                if (
                        !rvData.get(data).getListTipeKeranjang().contains(TipeTransaksi.EKSPEDISI) &&
                                !rvData.get(data).getListTipeKeranjang().contains(TipeTransaksi.KOSTUM) &&
                                !single &&
                                (rvData.get(data).getListTipeKeranjang().contains(TipeTransaksi.COD_JNT) ||
                                        rvData.get(data).getListTipeKeranjang().contains(TipeTransaksi.COD_MANUAL) ||
                                        rvData.get(data).getListTipeKeranjang().contains(TipeTransaksi.DELIVERY) ||
                                        rvData.get(data).getListTipeKeranjang().contains(TipeTransaksi.DELIVERY_COD)
                                )
                ) {
                    notSupportedTransaksi(data);
                } else if (rvData.get(data).getListTipeKeranjang().contains(TipeTransaksi.EKSPEDISI)) {
                    StringBuilder courier = new StringBuilder();
                    for (String item : ekspedisi) {
                        if (rvData.get(data).getKostumEkspedisi() != null) {
                            if (!rvData.get(data).getKostumEkspedisi().getNama_kostum_ekspedisi().equals(item)) {
                                courier.append(item);
                                courier.append(":");
                            }
                        } else {
                            courier.append(item);
                            courier.append(":");
                        }
                    }
                    // Joins the courier names, minus the custom courier, with colons and drops the
                    // trailing one. Example: ["JNE","POS","Kurir Toko"] with custom "Kurir Toko"
                    // gives "JNE:POS:" and then "jne:pos".
                    String ekspedisiString = courier.substring(0, courier.toString().length() - 1).toLowerCase();
                    HashMap<String, String> params1 = new HashMap<>();
                    params1.put("url", activity.getString(R.string.endpoint) + "transaksi/multi/HitungOngkirMulti.php");
                    params1.put("id_origin", rvData.get(data).getIdOrigin());
                    params1.put("nama_kurir", ekspedisiString);
                    params1.put("tipe", "checkall");
                    params1.put("token_trans", konfirmasiTransaksi.getTokenTrans());
                    // The dialog is queued before the request is sent, so the response (which
                    // calls onTimeOut in its finally block) always finds it in the queue.
                    ProgressCEK progressCEK = new ProgressCEK(activity);
                    progressCEKS.add(progressCEK);
                    // The code data + 500 routes the answer to the shipping-cost branch of
                    // onTaskCompleted for this same group.
                    new HttpRequesterNew(activity, params1, data + 500, this);
                    konfirmasiTransaksi.showCardAlamat();
                } else if (rvData.get(data).getListTipeKeranjang().contains(TipeTransaksi.KOSTUM)) {
                    ArrayList<ListOngkir> itemsObject = new ArrayList<>();
                    ArrayList<String> items = new ArrayList<>();
                    rvData.get(data).getKostumEkspedisi().setBerat(GueUtils.convertDouble(rvData.get(data).getTotalBeratKeranjang()));
                    items.add(GueUtils.getAngkaHarga(rvData.get(data).getKostumEkspedisi().getHarga_kostum_ekspedisiString()));
                    itemsObject.add(new ListOngkir(rvData.get(data).getKostumEkspedisi().getNama_kostum_ekspedisi(), rvData.get(data).getKostumEkspedisi().getHarga_kostum_ekspedisi(), true));
                    rvData.get(data).setList_harga_ongkir(itemsObject);
                    ArrayAdapter<String> adapterSpinner1 = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);
                    adapterSpinner1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    rvData.get(data).getHolder().spinner_ongkir.setAdapter(adapterSpinner1);
                    konfirmasiTransaksi.setPerhitunganPembayaran();
                    konfirmasiTransaksi.showCardAlamat();
                } else if (rvData.get(data).getListTipeKeranjang().contains(TipeTransaksi.DIGITAL)) {
                    ArrayList<ListOngkir> itemsObject = new ArrayList<>();
                    ArrayList<String> items = new ArrayList<>();
                    items.add("Rp.0");
                    itemsObject.add(new ListOngkir("PRODUK DIGITAL", 0));
                    rvData.get(data).setList_harga_ongkir(itemsObject);
                    ArrayAdapter<String> adapterSpinner1 = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);
                    adapterSpinner1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    rvData.get(data).getHolder().spinner_ongkir.setAdapter(adapterSpinner1);
                    konfirmasiTransaksi.setPerhitunganPembayaran();
                }
                // In a single checkout the shipping card follows the offered kinds. Delivery hides
                // the courier card, and COD shows the COD choice. When neither a courier nor a
                // custom courier exists, the transfer and balance options are hidden.
                if (single) {
                    konfirmasiTransaksi.initializeSinglePembayaran();
                    // Delivery is checked before COD, so a group offering both gets the delivery
                    // layout.
                    if (rvData.get(data).getListTipeKeranjang().contains(
                            TipeTransaksi.DELIVERY_COD)) {
                        rvData.get(data).getHolder().linier_ekspedisi_card.setVisibility(View.GONE);
                        if (!rvData.get(data).getListTipeKeranjang().contains(
                                TipeTransaksi.EKSPEDISI) && !rvData.get(data).getListTipeKeranjang().contains(
                                TipeTransaksi.KOSTUM)) {
                            konfirmasiTransaksi.showCardOngkir();
                            konfirmasiTransaksi.ekspedisiDanDelivery(data, true);
                        } else {
                            konfirmasiTransaksi.showCardOngkir();
                            konfirmasiTransaksi.ekspedisiDanDelivery(data, false);
                        }
                    } else if (rvData.get(data).getListTipeKeranjang().contains(
                            TipeTransaksi.COD_JNT)) {
                        konfirmasiTransaksi.showRadioCod();
                        konfirmasiTransaksi.showCardAlamat();
                        if (!rvData.get(data).getListTipeKeranjang().contains(
                                TipeTransaksi.EKSPEDISI) && !rvData.get(data).getListTipeKeranjang().contains(
                                TipeTransaksi.KOSTUM)) {
                            konfirmasiTransaksi.hideTransaksiDanSaldo();
                        }
                    } else if (rvData.get(data).getListTipeKeranjang().contains(
                            TipeTransaksi.COD_MANUAL)) {
                        konfirmasiTransaksi.showRadioCod();
                        konfirmasiTransaksi.showCardAlamat();
                        if (!rvData.get(data).getListTipeKeranjang().contains(
                                TipeTransaksi.EKSPEDISI) && !rvData.get(data).getListTipeKeranjang().contains(
                                TipeTransaksi.KOSTUM)) {
                            konfirmasiTransaksi.hideTransaksiDanSaldo();
                        }
                    }
                } else {
                    konfirmasiTransaksi.initializeMultiPembayaran();
                }
                // The app settings are applied once, when the answer for the last group index is
                // handled.
                if (data == rvData.size() - 1) {
                    konfirmasiTransaksi.setPengaturanAplikasi();
                }
                // A group's answer may list postpaid product IDs; the dialog is built from all
                // groups, not only this one.
                if (dataObject.has("list_pasca")) {
                    setPascaNotif(dataObject.optJSONArray("list_pasca"));
                }
                // Runs after every group's answer, including groups that went to the removal
                // dialog.
                konfirmasiTransaksi.initializeKonfirmasiBelanja();
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Shows a blocking dialog naming every cart product whose id_barang appears in the postpaid
     * list. Its only button finishes the activity, so the checkout cannot go on with those
     * products. No dialog is shown when nothing matches.
     */
    private void setPascaNotif(JSONArray data) {
        if (data != null) {
            if (alertDialog == null) {

                boolean sukses = false;
                StringBuilder message = new StringBuilder();
                // Walks every group and product against every listed ID, giving groups × products
                // × IDs comparisons.
                for (MultiKeranjangCheckout all : rvData) {
                    for (MultiProdukCheckout item : all.getMultiProdukCheckouts()) {
                        for (int i = 0; i < data.length(); i++) {
                            if (item.getId_barang().equals(data.optString(i))) {
                                sukses = true;
                                message.append(" > ").append(item.getNama_produk()).append("\n");
                                // Stops at the first matching ID, so each product appears in the
                                // message at most once even if its ID is listed twice.
                                break;
                            }
                        }
                    }
                }
                if (sukses) {
                    alertDialog = new AlertDialog.Builder(activity)
                            .setTitle("Produk Pasca bayar")
                            .setMessage("Produk \n" + message + "merupakan produk pascabayar yang tidak bisa dipesan melalui keranjang belanja.\n\nUntuk menggunakan produk pascabayar ini, lakukan pembelian secara langsung.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            })
                            .setIcon(R.drawable.ic_info_black_24dp)
                            .setCancelable(false)
                            .show();
                }

            }
        }
    }

    /**
     * Lists group data's products and collects their cart IDs. Confirming passes the IDs as a JSON
     * array to the activity's bulk-delete call; the dialog cannot be dismissed any other way.
     */
    private void notSupportedTransaksi(int data) {
        StringBuilder message = new StringBuilder();
        final JSONArray temp = new JSONArray();
        for (MultiProdukCheckout item : rvData.get(data).getMultiProdukCheckouts()) {
            message.append(item.getNama_produk()).append("\n");
            // The cart ID, not the product ID, is collected, because the delete endpoint works on
            // cart rows.
            temp.put(item.getId_cart());
        }
        new AlertDialog.Builder(activity)
                .setTitle("Perhatian!")
                .setMessage("Produk \n" + message + "\nhanya mendukung pengiriman COD atau Delivery.\nPemesanan produk ini tidak dapat digabungkan di keranjang yang sama.\nProduk ini akan dihapus dari keranjang Anda.")
                .setPositiveButton("OKE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", activity.getString(R.string.endpoint) + "akun/delete_bulk_cart.php");
                        params.put("id_cart", temp.toString());
                        konfirmasiTransaksi.hapusKeranjang(params);
                    }
                })
                .setIcon(R.drawable.ic_info_black_24dp)
                .setCancelable(false)
                .show();
    }

    @NonNull
    @Override
    public Recycler_Transkasi_1.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same card layout; getItemViewType only keeps rows from sharing
        // holders.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_konfirmasi, parent, false);
        return new DataViewHolder(view);
    }

    /**
     * Wires a card to its group and then starts that group's courier request. Binding the same
     * position again rebinds the listeners and sends a new request.
     */
    @Override
    public void onBindViewHolder(@NonNull final Recycler_Transkasi_1.ViewHolder holder, final int position) {
        // Each card gets its own nested adapter over its group's products.
        Recycler_Transkasi_2 rv_transaksi_2 = new Recycler_Transkasi_2(activity, rvData.get(position).getMultiProdukCheckouts());
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        holder.rv_list_produk_transaksi.setLayoutManager(layoutManager);
        holder.rv_list_produk_transaksi.setHasFixedSize(true);
        holder.rv_list_produk_transaksi.setAdapter(rv_transaksi_2);

        // Stores the holder on the group, because the asynchronous handlers reach the spinners
        // through the group, not through the RecyclerView.
        rvData.get(position).setHolder(holder);

        // The courier spinner only reprices once rajaongkir results exist. Before that, and for
        // groups with a custom courier or digital products only, the service list comes straight
        // from setEkspedisi.
        rvData.get(position).getHolder().spinner_ekspedisi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is passed on as the results index, which assumes courier
                // names and results share their order.
                if (rvData.get(position).getResult_ongkir() != null) {
                    setOngkosKirim(position, i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Choosing a service saves the matching ListOngkir and refreshes this card's ongkir, total
        // and membership texts. It then recomputes the page totals.
        rvData.get(position).getHolder().spinner_ongkir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i must exist in list_harga_ongkir; the handlers that set the service
                // adapter store this list first.
                rvData.get(position).setListOngkir(rvData.get(position).getList_harga_ongkir().get(i));
                holder.ongkir_keranjang.setText("Ongkir : " + rvData.get(position).getOngkirString());
                holder.total_keranjang.setText("Total Keranjang : " + GueUtils.getAngkaHarga(String.valueOf(getTotalKeranjang(position))));

                // The membership ongkir line is hidden when its amount is 0 and shown with its
                // info text otherwise.
                if (rvData.get(position).getMembershipOngkirGlobal() != null) {
                    if (rvData.get(position).getJumlahOngkirMembershipGlobal() == 0) {
                        holder.biaya_membership_multi_keranjang.setVisibility(View.GONE);
                    } else {
                        holder.biaya_membership_multi_keranjang.setVisibility(View.VISIBLE);
                        holder.biaya_membership_multi_keranjang.setText(rvData.get(position).getMembershipOngkirGlobal().getInfoShipOngkir());
                    }
                    // With a membership ongkir, a group that offers both couriers and a custom
                    // courier is forced to the courier type.
                    if (rvData.get(position).getListTipeKeranjang().contains(TipeTransaksi.EKSPEDISI)) {
                        if (rvData.get(position).getListTipeKeranjang().contains(TipeTransaksi.KOSTUM)) {
                            rvData.get(position).setTipeKeranjang(TipeTransaksi.EKSPEDISI);
                        }
                    }
                }

                // The ongkir line is hidden only when the cart weighs nothing and the final ongkir
                // is the text "0", as for digital-only groups.
                if ((rvData.get(position).getTotalBeratKeranjang() == 0) && rvData.get(position).getOngkirFinal().equals("0")) {
                    holder.ongkir_keranjang.setVisibility(View.GONE);
                } else {
                    holder.ongkir_keranjang.setVisibility(View.VISIBLE);
                }
                konfirmasiTransaksi.setPerhitunganPembayaran();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Sent on every bind; the answer comes back with request code position.
        getEkspedisi(position);
    }

    /**
     * Returns false when any group has a service list that exists but is empty, such as JNE with
     * every service filtered out. A group whose list is still null does not fail the check. Along
     * the way it also shows or hides each card's extra-cost line.
     */
    public Boolean checkAllReq() {
        Boolean sukses = true;
        for (int i = 0; i < rvData.size(); i++) {
            // A null list means pricing has not happened yet, not that it failed.
            if (rvData.get(i).getList_harga_ongkir() != null) {
                if (rvData.get(i).getList_harga_ongkir().size() == 0) {
                    sukses = false;
                }
            }
            try {
                // The extra-cost line shows only when extra-cost data exists, its text is not the
                // empty pattern " () :" and its amount is above zero. Any exception, such as a
                // group not yet bound, is swallowed and only skips that card.
                if (rvData.get(i).getDataTambahan() != null
                        && !rvData.get(i).getTeksBiayaTambahan(getResellerGlobal()).equals(" () :")
                        && rvData.get(i).getTotalBiayaTambahan(getResellerGlobal()) > 0) {
                    rvData.get(i).getHolder().biaya_tambahan.setVisibility(View.VISIBLE);

                    rvData.get(i).getHolder().biaya_tambahan.setText(rvData.get(i).getTeksBiayaTambahan(getResellerGlobal()));
                } else {
                    rvData.get(i).getHolder().biaya_tambahan.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }
        }
        return sukses;
    }

    /**
     * A group's total is 0 until a service is selected. After that it adds ongkir, product prices,
     * extra costs, membership product fees and the membership ongkir, using the reseller profit
     * for the extra costs. Example: 10000 + 50000 + 2000 + 0 + 0 = 62000.
     */
    public int getTotalKeranjang(int data) {
        int total = 0;
        if (rvData.get(data).getListOngkir() != null) {
            total = rvData.get(data).getListOngkir().getHarga_ongkir()
                    + rvData.get(data).getTotalHargaKeranjang()
                    + rvData.get(data).getTotalBiayaTambahan(getResellerGlobal())
                    + rvData.get(data).getTotalProdukMembership()
                    + rvData.get(data).getJumlahOngkirMembershipGlobal();
        }
        return total;
    }

    /**
     * Only the product prices, and still 0 while no service is selected, so totals without ongkir
     * ignore unpriced groups.
     */
    public int getTotalKeranjangWithoutOngkir(int data) {
        int total = 0;
        if (rvData.get(data).getListOngkir() != null) {
            total = rvData.get(data).getTotalHargaKeranjang();
        }
        return total;
    }

    /**
     * Returns the reseller amount as text, or null when there is no reseller data or reading it
     * throws.
     */
    public String getJumlah_KeuntunganReseller() {
        String resellerJumlah = null;
        try {
            if (resellerGlobal != null) {
                if (resellerGlobal.getResellerJumlah() != null) {
                    resellerJumlah = resellerGlobal.getResellerJumlah();

                }
            }
        } catch (Exception ignored) {
        }
        return resellerJumlah;
    }

    /**
     * The reseller profit as a number, or 0 when there is no reseller data or reading it throws.
     * The extra-cost and grand-total sums use it.
     */
    public int getResellerGlobal() {
        int sukses = 0;
        try {
            if (resellerGlobal != null) {
                sukses = resellerGlobal.getJumlah_keuntungan();
            }
        } catch (Exception ignored) {
        }
        return sukses;
    }

    /**
     * Sums every group total, takes off the voucher discount and adds the reseller profit.
     * Example: groups of 62000 and 30000, a voucher of 5000 and a profit of 2000 give 89000.
     */
    public int getTotalBelanja() {
        int total = 0;
        for (int j = 0; j < rvData.size(); j++) {
            total = total + getTotalKeranjang(j);
        }
        return total - konfirmasiTransaksi.getPotonganVoucher() + getResellerGlobal();
    }

    /**
     * Sums product prices without ongkir over all groups, counting only groups that already have a
     * service selected.
     */
    public int getTotalBelanjaRaw() {
        int total = 0;
        for (int j = 0; j < rvData.size(); j++) {
            total = total + getTotalKeranjangWithoutOngkir(j);
        }
        return total;
    }

    public ArrayList<MultiKeranjangCheckout> getMultiKeranjang() {
        return rvData;
    }

    /**
     * True only if every group passes its own membership shipping-type check; one failing group
     * makes the result false.
     */
    public boolean checkMembershipTipeKirim() {
        boolean sukses = true;
        for (MultiKeranjangCheckout t : getMultiKeranjang()) {
            if (!t.checkMembershipTipeKirim()) {
                sukses = false;
            }
        }
        return sukses;
    }

    /**
     * Builds the order payload, one object per group with origin, ongkir, courier, optional
     * delivery and membership data, and a data_produk array. It returns null if any JSON step
     * fails.
     */
    public JSONArray getAllProduk() {
        try {
            JSONArray temp = new JSONArray();
            for (MultiKeranjangCheckout data : rvData) {
                JSONObject object = new JSONObject();
                JSONArray produkInti = new JSONArray();

                object.put("id_origin", data.getIdOrigin());
                // When there are extra costs they are folded into ongkos_kirim, on top of the
                // selected service price; otherwise the group's final ongkir is sent as is.
                if (data.getTotalBiayaTambahan(getResellerGlobal()) > 0) {
                    object.put("ongkos_kirim", String.valueOf(data.getListOngkir().getHarga_ongkir() + data.getTotalBiayaTambahan(getResellerGlobal())));
                } else {
                    object.put("ongkos_kirim", data.getOngkirFinal());
                }
                object.put("nama_ekspedisi", data.getEkspedisiFinal());

                // Delivery details come from the activity, so every delivery group gets the same
                // data_delivery.
                if (data.getTipeKeranjang() == TipeTransaksi.DELIVERY_COD || data.getTipeKeranjang() == TipeTransaksi.DELIVERY) {
                    object.put("data_delivery", konfirmasiTransaksi.getDataDelivery());
                }

                if (data.getMembershipOngkirGlobal() != null)
                    if (data.getMembershipOngkirGlobal().getJumlahOngkirJson() != null) {
                        object.put("ongkir_ship", data.getMembershipOngkirGlobal().getJumlahOngkirJson());
                    }

                // One entry per product with ID, quantity, line total and note, plus cashback,
                // variant and membership data when present.
                for (MultiProdukCheckout produk : data.getMultiProdukCheckouts()) {
                    JSONObject obj = new JSONObject();
                    obj.put("id_barang", produk.getId_barang());
                    obj.put("jumlah", produk.getJumlah_produk());
                    obj.put("total_harga", produk.totalHargaProduk());
                    obj.put("catatan", produk.getCatatan_cart());
                    // Cashback is sent only when the amount is positive and its JSON exists.
                    if (produk.getCashbackClass() != null && produk.getCashbackClass().getCashback() > 0 && produk.getCashbackClass().getJsonCashback() != null) {
                        obj.put("cashback", produk.getCashbackClass().getJsonCashback().toString());
                    }
                    if (produk.getVarianCheckout() != null) {
                        obj.put("id_varian", produk.getVarianCheckout().getId_varian());
                        if (produk.getVarianCheckout().getVarian_utama()) {
                            obj.put("varian_utama", "true");
                        }
                    }

                    if (produk.getMembershipClass() != null) {
                        if (produk.getMembershipClass().getJumlahProdukJson() != null) {
                            obj.put("produk_ship", produk.getMembershipClass().getJumlahProdukJson());
                        }
                    }

                    produkInti.put(obj);
                }
                object.put("data_produk", produkInti);
                temp.put(object);
            }

            // Groups and products keep their list order in the result.
            return temp;
        } catch (JSONException ignored) {
        }
        return null;
    }

    public void getCatatanTambahan() {
        try {
            for (MultiKeranjangCheckout data : rvData) {

                for (MultiProdukCheckout produk : data.getMultiProdukCheckouts()) {

                    if (TextUtils.isEmpty(produk.getCatatan_tambahan())) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Records each group's current choice as a JSON string. For courier, custom and digital groups
     * that are priced, it stores the spinner positions. For delivery it stores the delivery data
     * and ongkir, and for COD only the kind. Any exception returns an empty string.
     */
    public String getDataPilihanKeranjang() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (MultiKeranjangCheckout data : rvData) {
                JSONObject object = new JSONObject();
                object.put("id_origin", data.getIdOrigin());
                JSONObject objectPilih = new JSONObject();
                // Courier-like groups count as ekspedisi only when their service list has entries.
                if
                (
                        (
                                data.getTipeKeranjang() == TipeTransaksi.EKSPEDISI ||
                                        data.getTipeKeranjang() == TipeTransaksi.KOSTUM ||
                                        data.getTipeKeranjang() == TipeTransaksi.DIGITAL) && !data.getList_harga_ongkir().isEmpty())
                {
                    objectPilih.put("tipe_checkout", "ekspedisi");
                    // Positions are saved as strings, not names, so they only match the spinners
                    // as long as the option order stays the same.
                    objectPilih.put("ekspedisi", String.valueOf(data.getHolder().spinner_ekspedisi.getSelectedItemPosition()));
                    objectPilih.put("ongkir", String.valueOf(data.getHolder().spinner_ongkir.getSelectedItemPosition()));
                } else if (data.getTipeKeranjang() == TipeTransaksi.DELIVERY_COD) {
                    objectPilih.put("tipe_checkout", "delivery_cod");
                    objectPilih.put("ekspedisi", konfirmasiTransaksi.getDataDelivery());
                    objectPilih.put("ongkir", data.getOngkirFinal());
                } else if (data.getTipeKeranjang() == TipeTransaksi.DELIVERY) {
                    objectPilih.put("tipe_checkout", "delivery");
                    objectPilih.put("ekspedisi", konfirmasiTransaksi.getDataDelivery());
                    objectPilih.put("ongkir", data.getOngkirFinal());
                } else if (data.getTipeKeranjang() == TipeTransaksi.COD_JNT) {
                    objectPilih.put("tipe_checkout", "cod_jnt");
                } else if (data.getTipeKeranjang() == TipeTransaksi.COD_MANUAL) {
                    objectPilih.put("tipe_checkout", "cod_manual");
                }
                // Every group carries its extra-cost status, whichever branch ran.
                objectPilih.put("batasan_status", data.getDataTambahanStatus());
                object.put("data", objectPilih);
                jsonArray.put(object);
            }
            // An empty array gives "[]", not "", so callers can tell no groups apart from a
            // failure.
            return jsonArray.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Asks for group index's couriers with postpaid support turned on. The answer arrives in
     * onTaskCompleted under request code index, which must stay below 500.
     */
    public void getEkspedisi(int index) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", activity.getString(R.string.endpoint) + "transaksi/get_ekspedisi.php");
        params.put("id_origin", rvData.get(index).getIdOrigin());
        params.put("token_trans", konfirmasiTransaksi.getTokenTrans());
        params.put("support_pasca", "true");
        // The adapter is passed as the listener, so the answer comes back to this same instance.
        new HttpRequesterNew(activity, params, index, this);
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    public ArrayList<MultiKeranjangCheckout> listKeranjangBelanja() {
        return rvData;
    }

    /**
     * Item IDs are just positions, so they change meaning when groups are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position is its own view type, so RecyclerView never gives one group's holder to
     * another. The holders stored in rvData stay tied to their group.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Shuts the oldest pending shipping-cost dialog and does nothing when none is queued. It runs
     * after each shipping-cost answer and whenever the requester reports a timeout.
     */
    @Override
    public void onTimeOut() {
        // Only the count of dialogs matters, not which request finishes, since every queued dialog
        // shows the same text.
        ProgressCEK pro = progressCEKS.poll();
        if (pro != null) {
            pro.removeSimpleProgressDialog();
        }
    }

    /**
     * Looks up the card's views once; the asynchronous handlers reach these fields through the
     * group that stores the holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView ongkir_keranjang, total_keranjang;
        public Spinner spinner_ekspedisi, spinner_ongkir;
        public LinearLayout linier_ekspedisi_card;

        TextView biaya_tambahan;
        public TextView biaya_membership_multi_keranjang;
        RecyclerView rv_list_produk_transaksi;

        ViewHolder(View itemView) {
            super(itemView);
            rv_list_produk_transaksi = itemView.findViewById(R.id.rv_list_produk_transaksi);
            ongkir_keranjang = itemView.findViewById(R.id.ongkir_keranjang);
            total_keranjang = itemView.findViewById(R.id.total_keranjang);
            spinner_ekspedisi = itemView.findViewById(R.id.spinner_ekspedisi);
            spinner_ongkir = itemView.findViewById(R.id.spinner_ongkir);
            linier_ekspedisi_card = itemView.findViewById(R.id.linier_ekspedisi_card);
            biaya_tambahan = itemView.findViewById(R.id.biaya_tambahan);
            biaya_membership_multi_keranjang = itemView.findViewById(R.id.biaya_membership_multi_keranjang);
        }
    }

    /**
     * The concrete holder created for every row; it adds nothing to ViewHolder.
     */
    class DataViewHolder extends ViewHolder {

        DataViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A progress dialog that opens when it is created and is closed by removeSimpleProgressDialog;
     * the adapter queues one for each shipping-cost lookup.
     */
    public class ProgressCEK {

        private final Activity activity;
        private ProgressDialog mProgressDialog;

        public ProgressCEK(Activity activity) {
            this.activity = activity;
            // Skips showing when the activity is finishing or destroyed, so mProgressDialog stays
            // null and a later remove does nothing.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                ShowProgress();
            }
        }

        /**
         * Creates the dialog once and shows it again only if it is hidden. Failures while showing
         * are swallowed.
         */
        public void ShowProgress() {
            try {
                if (mProgressDialog == null) {
                    // Cannot be cancelled by the user, so it stays up until the matching answer or
                    // timeout removes it.
                    mProgressDialog = ProgressDialog.show(activity, "", "Memeriksa ongkos kirim");
                    mProgressDialog.setCancelable(false);
                }

                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Dismisses only a dialog that is showing. The reference is cleared afterwards, so calling
         * it again does nothing.
         */
        public void removeSimpleProgressDialog() {
            try {
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        // Clearing the reference lets a later ShowProgress build a new dialog
                        // instead of reusing the dismissed one.
                        mProgressDialog = null;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

}
