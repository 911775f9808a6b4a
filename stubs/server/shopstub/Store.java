/* Part of the stand-in for the shop's PHP server (see ShopServer.java), NOT the real one. */
package shopstub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The stand-in server's state, held in memory as the JSON of stubs/server/seed.json:
 * each top-level key is a collection (a JSONArray of records, e.g. "produk", "keranjang")
 * or an object (e.g. "setting"). Routes change the records in place; reset() reseeds.
 * Callers hold the Store's lock (ShopServer runs every route synchronized on it).
 */
public class Store {
    public static final String SEED = System.getProperty("shopstub.seed", "stubs/server/seed.json");
    /** Where uploads are handed out: the build hands over DialogPrintStruk's receipt-template host, on the platform's own domain (pom.xml). */
    public static final String STORAGE_URL = "https://" + System.getProperty("shopstub.storage", "storage.example") + "/upload/";

    private static final Store INSTANCE = new Store();
    private JSONObject data = new JSONObject();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long seededAt;

    public static Store get() {
        return INSTANCE;
    }

    public synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + Paths.get(SEED).toAbsolutePath(), e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad JSON in " + SEED, e);
        }
        uploads.clear();
        seededAt = System.currentTimeMillis();
    }

    /** Time of the last (re)seed, for seed values given relative to it (e.g. a flash sale's hours). */
    public long seededAt() {
        return seededAt;
    }

    /**
     * Sets the value (JSON text) at a dotted path of the state, e.g. "setting.setting_aplikasi.toko_buka":
     * a number picks a record of a collection, "*" every record (ShopServer.set, for tests).
     */
    public synchronized void set(String path, String json) {
        try {
            set(data, path.split("\\."), 0, new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void set(Object node, String[] keys, int i, Object value) throws JSONException {
        boolean last = i == keys.length - 1;
        if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int j = 0; j < a.length(); j++) {
                if (keys[i].equals("*") || keys[i].equals(String.valueOf(j))) {
                    if (last) {
                        a.put(j, value);
                    } else {
                        set(a.get(j), keys, i + 1, value);
                    }
                }
            }
        } else if (last) {
            ((JSONObject) node).put(keys[i], value);
        } else {
            set(((JSONObject) node).get(keys[i]), keys, i + 1, value);
        }
    }

    // ---- generic access ----

    /** A top-level object of the seed (created empty when absent). */
    public JSONObject obj(String key) {
        JSONObject o = data.optJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            put(data, key, o);
        }
        return o;
    }

    /** A top-level collection of the seed (created empty when absent). */
    public JSONArray list(String key) {
        JSONArray a = data.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            put(data, key, a);
        }
        return a;
    }

    public JSONObject setting() {
        return obj("setting");
    }

    /** The first record of the collection whose field equals value (compared as strings), or null. */
    public JSONObject find(String key, String field, String value) {
        List<JSONObject> found = where(key, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The records of the collection whose field equals value (compared as strings); value null means all. */
    public List<JSONObject> where(String key, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = list(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && (value == null || o.optString(field).equals(value))) {
                out.add(o);
            }
        }
        return out;
    }

    public void add(String key, JSONObject record) {
        list(key).put(record);
    }

    public boolean remove(String key, JSONObject record) {
        JSONArray a = list(key);
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) == record) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    /** One more than the largest numeric value of the field in the collection, as a string. */
    public String nextId(String key, String field) {
        long max = 0;
        for (JSONObject o : where(key, field, null)) {
            max = Math.max(max, o.optLong(field, 0));
        }
        return String.valueOf(max + 1);
    }

    public JSONObject user(String idUser) {
        return find("user", "id_user", idUser);
    }

    public JSONObject product(String idBarang) {
        return find("produk", "id_barang", idBarang);
    }

    // ---- catalogue facts shared by the routes ----

    public boolean deleted(JSONObject produk) {
        return produk.optInt("dihapus", 0) == 1;
    }

    public JSONObject variant(JSONObject produk, String idVarian) {
        JSONArray v = produk.optJSONArray("varian");
        for (int i = 0; v != null && i < v.length(); i++) {
            if (v.optJSONObject(i).optString("id_varian").equals(idVarian)) {
                return v.optJSONObject(i);
            }
        }
        return null;
    }

    public boolean hasVariants(JSONObject produk) {
        JSONArray v = produk.optJSONArray("varian");
        return v != null && v.length() > 0;
    }

    /** The shown price: the cheapest variant's price for a product with variants, else harga_barang. */
    public int price(JSONObject produk) {
        if (!hasVariants(produk)) {
            return produk.optInt("harga_barang");
        }
        JSONArray v = produk.optJSONArray("varian");
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < v.length(); i++) {
            min = Math.min(min, v.optJSONObject(i).optInt("harga_varian"));
        }
        return min;
    }

    /** Stock of a variant (idVarian given) or of the product (the variants' sum when it has them). */
    public int stock(JSONObject produk, String idVarian) {
        if (idVarian != null && !idVarian.isEmpty()) {
            JSONObject v = variant(produk, idVarian);
            return v == null ? 0 : v.optInt("stok_varian");
        }
        if (!hasVariants(produk)) {
            return produk.optInt("stok_barang");
        }
        JSONArray v = produk.optJSONArray("varian");
        int sum = 0;
        for (int i = 0; i < v.length(); i++) {
            sum += v.optJSONObject(i).optInt("stok_varian");
        }
        return sum;
    }

    /**
     * Unit price for buying qty: the variant's price when idVarian is given, else the product's
     * price lowered by the highest wholesale tier (harga_grosir {jumlah,harga}) that qty reaches.
     */
    public int unitPrice(JSONObject produk, String idVarian, int qty) {
        if (idVarian != null && !idVarian.isEmpty()) {
            JSONObject v = variant(produk, idVarian);
            return v == null ? price(produk) : v.optInt("harga_varian");
        }
        int harga = price(produk);
        int reached = 0;
        JSONArray tiers = produk.optJSONArray("harga_grosir");
        for (int i = 0; tiers != null && i < tiers.length(); i++) {
            JSONObject t = tiers.optJSONObject(i);
            if (qty >= t.optInt("jumlah") && t.optInt("jumlah") > reached) {
                reached = t.optInt("jumlah");
                harga = t.optInt("harga");
            }
        }
        return harga;
    }

    /** The product's shipping origin record ("origin" collection, by the product's id_origin). */
    public JSONObject origin(JSONObject produk) {
        return find("origin", "id_origin", produk.optString("id_origin"));
    }

    /** {provinsi,kota,kecamatan} names (and ids) of a district id, or null for an unknown district. */
    public JSONObject place(String idKecamatan) {
        JSONObject kec = find("kecamatan", "id", idKecamatan);
        if (kec == null) {
            return null;
        }
        JSONObject kota = find("kota", "id", kec.optString("city_id"));
        JSONObject prov = kota == null ? null : find("provinsi", "id", kota.optString("id_provinsi"));
        return ShopServer.json("kecamatan", kec.optString("name"), "id_kecamatan", kec.optString("id"),
                "kota", kota == null ? "" : kota.optString("name"), "id_kota", kec.optString("city_id"),
                "provinsi", prov == null ? "" : prov.optString("name"), "id_provinsi", prov == null ? "" : prov.optString("id"),
                "zona", kec.optInt("zona", 1));
    }

    // ---- uploads ----

    /** Keeps an uploaded file in memory and returns the URL the app gets as its file_name. */
    public String saveUpload(String fileName, byte[] bytes) {
        String name = "u" + (uploads.size() + 1) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, bytes);
        return STORAGE_URL + name;
    }

    /** Bytes of an upload by the name in its URL (after STORAGE_URL), or null. */
    public byte[] upload(String name) {
        return uploads.get(name);
    }

    // ---- small helpers ----

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** JSONObject.put without the checked exception. */
    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
