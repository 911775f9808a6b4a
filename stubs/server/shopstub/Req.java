/* Part of the stand-in for the shop's PHP server (see ShopServer.java), NOT the real one. */
package shopstub;

import java.util.Map;

import org.json.JSONObject;

/** One request to the stand-in server: its form fields (query, urlencoded or multipart), uploads and user. */
public class Req {
    /** A multipart file part: the client's file name and the bytes. */
    public static class Upload {
        public final String fileName;
        public final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    public final String path;
    private final Map<String, String> fields;
    private final Map<String, Upload> files;

    Req(String path, Map<String, String> fields, Map<String, Upload> files) {
        this.path = path;
        this.fields = fields;
        this.files = files;
    }

    public boolean has(String key) {
        return fields.containsKey(key);
    }

    /** The field's value, or null when it was not sent. */
    public String get(String key) {
        return fields.get(key);
    }

    public String get(String key, String def) {
        String v = fields.get(key);
        return v == null ? def : v;
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Upload file(String key) {
        return files.get(key);
    }

    /**
     * The logged-in user, or null when the request carries no id_user.
     * A request whose id_user/token pair does not match throws Unauthorized.
     */
    public JSONObject user() {
        String id = get("id_user");
        if (id == null || id.isEmpty() || id.equals("none")) {
            return null;
        }
        JSONObject user = Store.get().user(id);
        if (user == null || user.optString("token").isEmpty() || !user.optString("token").equals(get("token"))) {
            throw new ShopServer.Unauthorized();
        }
        return user;
    }

    /** The logged-in user; throws Unauthorized (answered {"status":"unauthorized"}) when there is none. */
    public JSONObject requireUser() {
        JSONObject user = user();
        if (user == null) {
            throw new ShopServer.Unauthorized();
        }
        return user;
    }
}
