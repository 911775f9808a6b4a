/*
 * Wraps a JSON response stored through setData_pasca and reads it as a bill lookup result.
 * getStatusPascaBayar checks for a top-level status of "ok" and a data_pasca entry. When both are
 * present, it also caches data_pasca.data into data_digi as a side effect. getCatatanFromPasca and
 * getDetailTagihan call it first, so the cached object matches the current response before they
 * build a JSON summary or a multi-line text. getSellingPrice and getPesanGagal only read whatever
 * data_digi holds, so they reflect the last status check.
 */
package co.belvivik.KONFIRMASI.OBJEK;

import android.text.TextUtils;

import co.belvivik.GueUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PascaBayar {
    /**
     * Holds the raw response and is also writable directly. Nothing is parsed until
     * getStatusPascaBayar runs.
     */
    public JSONObject data_pasca = null;
    /**
     * Assigned only inside getStatusPascaBayar. It stays null until a response reaches
     * data_pasca.data, and it keeps the earlier value if a later check throws before reassignment.
     */
    private JSONObject data_digi;

    public JSONObject getData_pasca() {
        return data_pasca;
    }

    /**
     * Returns null when the status check fails. Otherwise the result holds "name", every String or
     * Integer field of desc except lembar_tagihan, and a flat "periode" array. For example, detail
     * [{periode:"JAN",meter_awal:"100",meter_akhir:"150"}] gives ["JAN","100","150"], with no
     * grouping per row.
     */
    public JSONObject getCatatanFromPasca() {
        JSONObject result = null;
        try {
            if (getStatusPascaBayar() && data_digi != null) {
                result = new JSONObject();
                if (data_digi.has("customer_name")) {
                    result.put("name", data_digi.optString("customer_name", "-"));
                }
                if (data_digi.has("desc") && data_digi.optJSONObject("desc") != null) {
                    JSONObject pasca = data_digi.getJSONObject("desc");
                    Iterator<String> iterator = pasca.keys();
                    while (iterator.hasNext()) {
                        String j = iterator.next();
                        // Only scalar String and Integer values are copied. Nested objects, arrays
                        // such as detail, and other number types are skipped.
                        if (pasca.get(j) instanceof String || pasca.get(j) instanceof Integer) {
                            if (!j.equals("lembar_tagihan")) {
                                result.put(j, pasca.get(j));
                            }
                        }
                    }
                    if (pasca.has("detail") && pasca.optJSONArray("detail") != null && pasca.getJSONArray("detail").length() > 0) {
                        JSONArray detail = pasca.getJSONArray("detail");
                        JSONArray list_periode = new JSONArray();
                        for (int i = 0; i < detail.length(); i++) {
                            JSONObject row_detail = detail.optJSONObject(i);
                            if (row_detail != null) {
                                if (row_detail.has("periode")) {
                                    list_periode.put(row_detail.optString("periode", "-"));
                                }
                                // Empty meter readings are left out, so each row adds between zero
                                // and three entries to the flat array.
                                if (row_detail.has("meter_awal") && !row_detail.optString("meter_awal").equals("")) {
                                    list_periode.put(row_detail.optString("meter_awal", "-"));
                                }
                                if (row_detail.has("meter_akhir") && !row_detail.optString("meter_akhir").equals("")) {
                                    list_periode.put(row_detail.optString("meter_akhir", "-"));
                                }
                            }
                        }
                        result.put("periode", list_periode);
                    }
                }
            }
            return result;
        } catch (Exception ignored) {

        }
        // A JSON exception is swallowed, and result is returned as it stood at that point,
        // possibly partly filled.
        return result;
    }

    /**
     * Returns "nodata" when the status check fails or desc is absent. Otherwise it returns
     * labelled lines joined by "   :   ".
     */
    public String getDetailTagihan() {
        if (getStatusPascaBayar() && data_digi != null) {
            StringBuilder output = new StringBuilder();
            if (data_digi.has("desc")) {
                output.append("DETAIL TAGIHAN").append("\n");
                if (data_digi.has("customer_name") && !data_digi.optString("customer_name").equals("")) {
                    output.append("Nama pelanggan").append("   :   ").append(data_digi.optString("customer_name")).append("\n");
                }
                if (data_digi.has("admin") && TextUtils.isDigitsOnly(data_digi.optString("admin"))) {
                    // Nominal is the selling price minus the admin fee. For example, selling_price
                    // 52500 with admin "2500" prints 50000 as Nominal.
                    if (getSellingPrice() != null) {
                        output.append("Nominal").append("   :   ").append(GueUtils.getAngkaHarga(getSellingPrice() - data_digi.optInt("admin"))).append("\n");
                    }
                    output.append("Admin").append("   :   ").append(GueUtils.getAngkaHarga(data_digi.optString("admin"))).append("\n");
                }
                // Each key prints in this fixed order, and only if desc has it.
                output.append(buildItem("tarif"));
                output.append(buildItem("daya"));
                output.append(buildItem("alamat"));
                output.append(buildItem("jatuh_tempo"));
                output.append(buildItem("jumlah_peserta"));
                output.append(buildItem("item_name"));
                output.append(buildItem("no_rangka"));
                output.append(buildItem("no_pol"));
                output.append(buildItem("tenor"));
                output.append(buildItem("tahun_pajak"));
                output.append(buildItem("lembar_tagihan"));
                output.append(buildItem("kelurahan"));
                output.append(buildItem("kecamatan"));
                output.append(buildItem("kode_kab_kota"));
                output.append(buildItem("kab_kota"));
                output.append(buildItem("luas_tanah"));
                output.append(buildItem("luas_gedung"));
                output.append(buildItem("nomor_identitas"));
                output.append(buildItem("nomor_mesin"));
                output.append(buildItem("nomor_polisi"));
                output.append(buildItem("milik_kenama"));
                output.append(buildItem("merek_kb"));
                output.append(buildItem("model_kb"));
                output.append(buildItem("tahun_buatan"));
                output.append(buildItem("tgl_akhir_pajak_baru"));
                output.append(buildItem("biaya_pokok_bbn"));
                output.append(buildItem("biaya_pokok_swd"));
                output.append(buildItem("biaya_pokok_pkb"));
                output.append(buildItem("biaya_denda_swd"));
                output.append(buildItem("biaya_denda_bbn"));
                output.append(buildItem("biaya_denda_pkb"));
                output.append(buildItem("biaya_admin_stnk"));
                output.append(buildItem("biaya_admin_tnkb"));
                output.append(buildItem("biaya_parkir_pokok"));
                output.append(buildItem("biaya_pajak_progresif"));
                // When desc has no usable detail array, every scalar field of desc is printed
                // under its raw key instead.
                if (getDetailDesc().equals("")) {
                    try {
                        JSONObject j = data_digi.optJSONObject("desc");
                        Iterator<String> iterator = j.keys();
                        while (iterator.hasNext()) {
                            String k = iterator.next();

                            if (j.get(k) instanceof String || j.get(k) instanceof Integer) {
                                output.append(k).append("   :   ").append(j.get(k)).append("\n");
                            }
                        }
                    } catch (Exception ignored) {

                    }
                } else {
                    output.append(getDetailDesc());
                }
                // The total line is added only when getSellingPrice returns a positive value.
                if (getSellingPrice() != null) {
                    output.append("\n").append("Total Tagihan   :   ").append(GueUtils.getAngkaHarga(String.valueOf(getSellingPrice())));
                }
                return output.toString();
            }
        }
        return "nodata";
    }

    /**
     * Builds one block per detail row, numbered from 1 as "TAGIHAN 1", "TAGIHAN 2" and so on.
     * Returns "" when desc lacks detail or reading it throws, and the caller uses that "" to pick
     * the fallback.
     */
    private String getDetailDesc() {
        try {
            if (data_digi.optJSONObject("desc").has("detail")) {
                StringBuilder baris = new StringBuilder();
                JSONArray detail = data_digi.optJSONObject("desc").getJSONArray("detail");
                for (int i = 0; i < detail.length(); i++) {
                    baris.append("\n").append("     ").append("TAGIHAN ").append(i + 1).append("\n");
                    baris.append(buildItemDetail(i, "periode"));
                    baris.append(buildItemDetail(i, "nilai_tagihan"));
                    baris.append(buildItemDetail(i, "admin"));
                    baris.append(buildItemDetail(i, "denda"));
                    baris.append(buildItemDetail(i, "meter_awal"));
                    baris.append(buildItemDetail(i, "meter_akhir"));
                    baris.append(buildItemDetail(i, "biaya_lain"));
                    baris.append(buildItemDetail(i, "no_ref"));
                }
                return baris.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String buildItemDetail(int i, String key) {
        // Returns "" when row i lacks the key. Money keys are passed through
        // GueUtils.getAngkaHarga only when the value is all digits, so denda "5000" is formatted
        // but "-" is printed as is.
        if (data_digi.optJSONObject("desc").has("detail") && data_digi.optJSONObject("desc").optJSONArray("detail").optJSONObject(i).has(key)) {
            // The title capitalises the first letter and lowercases the rest, so "nilai_tagihan"
            // becomes "Nilai_tagihan".
            String title = (key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase());
            String value = data_digi.optJSONObject("desc").optJSONArray("detail").optJSONObject(i).optString(key);
            return "     " + title + "   :   " + ((convertIfAngka(key) && TextUtils.isDigitsOnly(value)) ? GueUtils.getAngkaHarga(value) : value) + "\n";
        }
        return "";
    }

    /**
     * Selects the fields treated as amounts in buildItemDetail.
     */
    private boolean convertIfAngka(String key) {
        return key.equals("admin") || key.equals("nilai_tagihan") || key.equals("denda") || key.equals("biaya_lain");
    }

    /**
     * Requires desc to be a JSON object. getDetailTagihan reaches it only after confirming desc
     * exists.
     */
    private String buildItem(String key) {
        if (data_digi.optJSONObject("desc").has(key)) {
            String title = (key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase());
            String value = data_digi.optJSONObject("desc").optString(key);
            return title + "   :   " + value + "\n";
        }
        return "";
    }

    /**
     * Returns null when selling_price is missing, zero, negative or non-numeric, because optInt
     * falls back to 0 in that last case.
     */
    public Integer getSellingPrice() {
        if (data_digi != null && data_digi.has("selling_price")) {
            if (data_digi.optInt("selling_price") > 0) {
                return data_digi.optInt("selling_price");
            }
        }

        return null;
    }

    /**
     * Expects a shape of {status:"ok", data_pasca:{data:{status:"Sukses"}}}. If data_pasca or data
     * is not an object, the error is logged with the whole response and false is returned.
     */
    public boolean getStatusPascaBayar() {
        if (getData_pasca() == null) return false;
        try {
            if (getData_pasca().optString("status").equals("ok") && getData_pasca().has("data_pasca")) {
                data_digi = getData_pasca().getJSONObject("data_pasca").getJSONObject("data");
                return data_digi.optString("status").equals("Sukses");
            } else {
                return false;
            }
        } catch (Exception e) {
            GueUtils.logTryError(null, e, "error digiflazz :" + getData_pasca().toString());
            return false;
        }
    }

    /**
     * Reads only the top-level status, so it works without a prior status check.
     */
    public boolean needWait() {
        try {
            if (getData_pasca() != null) {
                return getData_pasca().optString("status").equals("wait");
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * The detailed message, including the server's message field, is used only once data_digi has
     * been cached.
     */
    public String getPesanGagal() {
        if (data_digi != null) {
            return "Pengecekan gagal, data tidak ditemukan atau nomor id pelanggan salah. Note : " + data_digi.optString("message");
        } else {
            return "Pengecekan data gagal, silahkan coba kembali nanti.";
        }
    }

    public void setData_pasca(JSONObject pascabayar) {
        this.data_pasca = pascabayar;

    }
}
