/*
 * Checks the shipping cost of one product passed in the arguments bundle, showing its name,
 * weight, price and image and letting the user pick a destination either from their main address
 * or through province, city and kecamatan spinners. Every network call goes through
 * HttpRequesterNew with an index, and onTaskCompleted dispatches on it: 1 provinces, 2 cities, 3
 * kecamatan, 4 main address, 5 cost. Each spinner selection requests the next level, so the calls
 * run in that order. The chosen destination id lands in id_origin_pengiriman or id_origin_manual.
 * The cost button sends it with the product's origin and weight, and the index 5 reply is
 * formatted into hasil_txt.
 */
package co.belvivik;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogCekOngkir extends DialogFragment implements AsyncTaskCompleteListener {

    Bundle argument;
    RadioButton radio_pilih_lokasi,radio_pengiriman_utama;
    Spinner provinsi_ongkir,kota_ongkir,kec_ongkir;
    LinearLayout pilih_lokasi_linier,linier_hasil;
    ProgressBar progressBar_ongkir;
    TextView provinsi_user,kota_user,kec_user,hasil_txt;
    CardView card_user;
    /**
     * Each map takes a spinner position to a region id. Key k is filled in the same loop step that
     * adds item k to the adapter list, so the selected position looks up the matching id.
     */
    LinkedHashMap<Integer, String> mapProvinsi;
    LinkedHashMap<Integer, String> mapKota;
    LinkedHashMap<Integer, String> mapKecamatan;
    /**
     * id_origin_pengiriman comes from the main-address reply (index 4), id_origin_manual from the
     * chosen kecamatan, and nomor_origin_produk from the arguments. The cost request sends the
     * product number as nomor_origin and one of the first two as nomor_destinasi.
     */
    String id_origin_pengiriman,nomor_origin_produk,id_origin_manual;
    Button btn_cek_ongkir;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_cek_ongkir, container, false);
        ImageButton buttonClose = rootView.findViewById(R.id.button_close);
        radio_pilih_lokasi = rootView.findViewById(R.id.radio_pilih_lokasi);
        pilih_lokasi_linier = rootView.findViewById(R.id.pilih_lokasi_linier);
        radio_pengiriman_utama = rootView.findViewById(R.id.radio_pengiriman_utama);
        provinsi_ongkir = rootView.findViewById(R.id.provinsi_ongkir);
        kota_ongkir = rootView.findViewById(R.id.kota_ongkir);
        kec_ongkir = rootView.findViewById(R.id.kec_ongkir);
        card_user = rootView.findViewById(R.id.card_user);
        progressBar_ongkir = rootView.findViewById(R.id.progressBar_ongkir);
        btn_cek_ongkir = rootView.findViewById(R.id.btn_cek_ongkir);
        kec_user = rootView.findViewById(R.id.kec_user);
        kota_user = rootView.findViewById(R.id.kota_user);
        hasil_txt = rootView.findViewById(R.id.hasil_txt);
        provinsi_user = rootView.findViewById(R.id.provinsi_user);
        linier_hasil = rootView.findViewById(R.id.linier_hasil);
        TextView nama_produk = rootView.findViewById(R.id.nama_produk);
        // Both maps are created once here and refilled in place; cek_ongkir_provinsi instead
        // recreates mapProvinsi on each reply. Refilling overwrites keys 0..n-1. Higher keys left
        // from a longer earlier list are never read, because spinner positions stay below the new
        // list size.
        mapKota = new LinkedHashMap<>();
        mapKecamatan = new LinkedHashMap<>();
        TextView berat_produk = rootView.findViewById(R.id.berat_produk);
        TextView harga_produk = rootView.findViewById(R.id.harga_produk);
        ImageView gambar_ongkir = rootView.findViewById(R.id.gambar_ongkir);
        // The arguments must be present: nama_produk, berat_produk, nomor_origin_produk,
        // harga_produk and gambar are read here, and id_origin when the cost is requested.
        // berat_produk is shown with a " gr" suffix but sent unchanged as berat.
        argument = getArguments();
        nama_produk.setText(argument.getString("nama_produk"));
        berat_produk.setText(argument.getString("berat_produk")+" gr");
        nomor_origin_produk = argument.getString("nomor_origin_produk");
        harga_produk.setText(GueUtils.getAngkaHarga(argument.getString("harga_produk")));
        Picasso.with(getActivity())
                .load(argument.getString("gambar"))
                .placeholder(R.drawable.progress_image)
                .into(gambar_ongkir);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Both radio listeners are registered before the setChecked calls further down, so the
        // initial check fires one of them and starts the first request.
        radio_pilih_lokasi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only checking reacts; unchecking does nothing. Every check requests the province
                // list again (index 1), which rebuilds the province spinner and, through its
                // selection, the city and kecamatan spinners.
                if(isChecked){
                    pilih_lokasi_linier.setVisibility(View.VISIBLE);
                    card_user.setVisibility(View.GONE);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.endpoint) + "alamat/get_provinsi.php");
                    new HttpRequesterNew(getActivity(), params, 1, DialogCekOngkir.this);
                }
            }
        });
        radio_pengiriman_utama.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    pilih_lokasi_linier.setVisibility(View.GONE);
                    card_user.setVisibility(View.VISIBLE);
                    // The main address is fetched only while no id is stored. After a successful
                    // index 4 reply, later checks reuse the card text already filled. After a
                    // JSONException the id stays null, so the next check retries.
                    if(id_origin_pengiriman==null){
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getString(R.string.endpoint) + "alamat/get_alamat_utama.php");
                        new HttpRequesterNew(getActivity(), params, 4, DialogCekOngkir.this);
                    }
                }
            }
        });
        // The string "none" from GueUtils.id_user starts the dialog on manual location. Any other
        // value starts it on the main address, which triggers the index 4 request.
        if(GueUtils.id_user(getActivity()).equals("none")){
            radio_pilih_lokasi.setChecked(true);
        }else {
            radio_pengiriman_utama.setChecked(true);
        }
        btn_cek_ongkir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(radio_pengiriman_utama.isChecked()){
                    // The main-address id must be non-null, non-empty and not the literal text
                    // "null" before a cost request is sent. Otherwise no request goes out and only
                    // the manual radio is enabled.
                    if(id_origin_pengiriman!=null&&!id_origin_pengiriman.equals("")&&!id_origin_pengiriman.equals("null")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getString(R.string.endpoint) + "alamat/cek_ongkir.php");
                        params.put("nomor_origin",nomor_origin_produk);
                        params.put("nomor_destinasi",id_origin_pengiriman);
                        params.put("berat",argument.getString("berat_produk"));
                        params.put("id_origin",argument.getString("id_origin"));
                        new HttpRequesterNew(getActivity(), params, 5, DialogCekOngkir.this);
                        progressBar_ongkir.setVisibility(View.VISIBLE);
                    }else {
                        radio_pilih_lokasi.setEnabled(true);
                    }
                }else if(id_origin_manual!=null){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.endpoint) + "alamat/cek_ongkir.php");
                    params.put("nomor_origin",nomor_origin_produk);
                    params.put("nomor_destinasi",id_origin_manual);
                    params.put("berat",argument.getString("berat_produk"));
                    params.put("id_origin",argument.getString("id_origin"));
                    new HttpRequesterNew(getActivity(), params, 5, DialogCekOngkir.this);
                    progressBar_ongkir.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }

    /**
     * Timeouts are not handled, so a progress bar shown for a request that times out stays
     * visible.
     */
    @Override
    public void onTimeOut() {

    }

    @Override
    public void onTaskCompleted(String response, int index) {
        // The progress bar is hidden first for every reply, whatever its index or outcome.
        progressBar_ongkir.setVisibility(View.INVISIBLE);
        if(index==1) {
            cek_ongkir_provinsi(response);
        }else if (index==2){
            cek_ongkir_kota(response);
        }else if (index==3){
            cek_ongkir_kecamatan(response);
        }else if (index==4){
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A status of "ok" with a data object fills the address card and stores
                // nomor_destinasi as the destination id used by the cost button.
                if (jsonObject.optString("status").equals("ok")) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    provinsi_user.setText(object.optString("provinsi"));
                    kota_user.setText(object.optString("kota"));
                    kec_user.setText(object.optString("kecamatan"));
                    id_origin_pengiriman = object.optString("nomor_destinasi");
                }else {
                    // A non-ok status switches to manual location and disables the main-address
                    // radio, so the user cannot return to it for the rest of this dialog.
                    radio_pilih_lokasi.setChecked(true);
                    radio_pengiriman_utama.setEnabled(false);
                }
            }catch (JSONException e){
                // A malformed reply also switches to manual location but leaves the main-address
                // radio enabled.
                radio_pilih_lokasi.setChecked(true);
            }
        }else if (index==5){
            // The reply nests the courier result under data: data.meta.code must be 200 and
            // data.data holds one object per service. The text is built only when the outer status
            // is "ok".
            StringBuilder stringBuilder = new StringBuilder();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("ok")) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (object.has("meta")) {
                        JSONObject meta = object.optJSONObject("meta");
                        int code = meta.optInt("code");
                        if (code == 200) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            // Each kept service adds a block such as "\nJNE - REG. " followed by
                            // the cost formatted by GueUtils.getAngkaHarga, then "\n Estimasi 2-3
                            // hari" when etd is non-empty, then a closing "\n".
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jenis_kirim = jsonArray.getJSONObject(k);
                                Boolean keluar = true;
                                // Only JNE services go through getJNEtype; every other courier's
                                // service is always listed.
                                if(jenis_kirim.optString("code").equalsIgnoreCase("jne")){
                                    keluar = getJNEtype(object,jenis_kirim.optString("service"));
                                }
                                if(keluar) {
                                    stringBuilder.append("\n");
                                    stringBuilder.append(jenis_kirim.optString("code").toUpperCase())
                                            .append(" - ")
                                            .append(jenis_kirim.optString("service"))
                                            .append(". ")
                                            .append(GueUtils.getAngkaHarga(jenis_kirim.optString("cost")));
                                    if(jenis_kirim.has("etd") && !jenis_kirim.optString("etd").equals("")){
                                        stringBuilder.append("\n").append(" Estimasi ").append(jenis_kirim.optString("etd")).append(" hari");
                                    }
                                    stringBuilder.append("\n");
                                }
                            }
                        }
                    }
                    // kostum holds a JSON object encoded as a string, so it is parsed a second
                    // time. Its name and formatted price are appended after the courier list, even
                    // when the courier list is empty or its meta code was not 200.
                    if(jsonObject.has("kostum") && !jsonObject.optString("kostum").equals("none")){
                        JSONObject kostum = new JSONObject(jsonObject.optString("kostum"));
                        stringBuilder.append(kostum.optString("nama_kostum_ekspedisi")+" = "+ GueUtils.getAngkaHarga(kostum.optString("harga_kostum_ongkir")));
                    }
                }else {
                    // Any status other than "ok" shows only this fallback text, in place of all
                    // courier and custom lines.
                    stringBuilder.append("Ongkos kirim tidak tersedia");
                }
                hasil_txt.setText(stringBuilder);
                linier_hasil.setVisibility(View.VISIBLE);
                progressBar_ongkir.setVisibility(View.GONE);
            } catch (JSONException ignored) {
                hasil_txt.setText("Ongkos kirim tidak tersedia");
                linier_hasil.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Decides whether one JNE service is listed. data_jne is a JSON string whose setting_jne
     * object maps lowercase service names to booleans. For example, with setting_jne
     * {"reg":true,"yes":false}, service "YES" gives false and is hidden, "REG" gives true, and an
     * unlisted service gives optBoolean's default false, so it is hidden too. A missing, empty or
     * "{}" data_jne, or any exception while parsing, keeps the service.
     */
    private Boolean getJNEtype(JSONObject object, String nama_paket){
        try {
            if(object.has("data_jne") && !object.optString("data_jne").equals("") && !object.optString("data_jne").equals("{}")){
                JSONObject setting_jne = new JSONObject(object.optString("data_jne")).getJSONObject("setting_jne");
                return setting_jne.optBoolean(nama_paket.toLowerCase());
            }else {
                return true;
            }
        }catch (Exception e){
            return true;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style must be set in onCreate, before the dialog is created, or it has
        // no effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog window is only available from onStart. Sizing it to MATCH_PARENT in both
            // directions makes it cover the screen and adds a slide animation.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Parses the province reply, which holds meta.code and a data array of {id, name}. A missing
     * meta, a non-200 code or malformed JSON leaves the spinner as it was, while mapProvinsi has
     * already been replaced by an empty map.
     */
    private void cek_ongkir_provinsi(String response){
        mapProvinsi = new LinkedHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.has("meta")){
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if(code==200){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    List<String> list = new ArrayList<>();
                    for(int k=0;k<jsonArray.length();k++){
                        JSONObject dataObject = jsonArray.getJSONObject(k);
                        mapProvinsi.put(k, dataObject.optString("id"));
                        list.add(dataObject.optString("name"));
                    }

                    ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
                    stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    provinsi_ongkir.setAdapter(stringArrayAdapter);
                    // Android reports an initial selection of position 0 after the adapter is set,
                    // so cities for the first province load without user action. An empty list
                    // gives no selection, and the chain stops there.
                    provinsi_ongkir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", getString(R.string.endpoint) + "alamat/get_kota.php");
                            // The position is read from the spinner, not from the callback's i;
                            // both give the same value here. The map lookup turns it into the
                            // province id sent as id_provinsi.
                            params.put("id_provinsi", mapProvinsi.get(provinsi_ongkir.getSelectedItemPosition()));
                            new HttpRequesterNew(getActivity(), params, 2, DialogCekOngkir.this);
                            progressBar_ongkir.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }
        }catch (JSONException ignored){
        }
    }
    /**
     * Same parsing as the province step. The selected city's id is sent as city_id with index 3,
     * and its first item again triggers the kecamatan load automatically.
     */
    private void cek_ongkir_kota(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.has("meta")){
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if(code==200){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    List<String> list = new ArrayList<>();
                    for(int k=0;k<jsonArray.length();k++){
                        JSONObject dataObject = jsonArray.getJSONObject(k);
                        mapKota.put(k, dataObject.optString("id"));
                        list.add(dataObject.optString("name"));
                    }
                    ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
                    stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    kota_ongkir.setAdapter(stringArrayAdapter);
                    kota_ongkir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", getString(R.string.endpoint) + "alamat/get_kecamatan.php");
                            params.put("city_id", mapKota.get(kota_ongkir.getSelectedItemPosition()));
                            new HttpRequesterNew(getActivity(), params, 3, DialogCekOngkir.this);
                            progressBar_ongkir.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
            }
        }catch (JSONException ignored){
        }
    }
    /**
     * Last step of the chain. The kecamatan spinner sends no request; selecting an item only
     * stores its id for the cost button.
     */
    private void cek_ongkir_kecamatan(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.has("meta")){
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if(code==200){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    List<String> list = new ArrayList<>();
                    for(int k=0;k<jsonArray.length();k++){
                        JSONObject dataObject = jsonArray.getJSONObject(k);
                        mapKecamatan.put(k, dataObject.optString("id"));
                        list.add(dataObject.optString("name"));
                    }
                    ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
                    stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    kec_ongkir.setAdapter(stringArrayAdapter);
                    kec_ongkir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // The initial automatic selection of position 0 already sets
                            // id_origin_manual, so the cost button works without the user touching
                            // this spinner.
                            id_origin_manual = mapKecamatan.get(kec_ongkir.getSelectedItemPosition());
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
            }
        }catch (JSONException ignored){
        }
    }
}
