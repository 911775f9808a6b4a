/*
 * Holds one menu entry (display type, title, path, target, id and default id); getData turns four
 * of these into a JSONObject.
 */
package co.belvivik.DATA_OBJEK;

import org.json.JSONObject;

public class list_listmenu {
    String judul_menu, path_url;
    Integer tipe_tampilan, tujuan;
    int default_id;
    String id;

    public list_listmenu(Integer tipe_tampilan, String judul_menu, String path_url, Integer tujuan, String id, int default_id) {
        this.tipe_tampilan = tipe_tampilan;
        this.judul_menu = judul_menu;
        this.path_url = path_url;
        this.tujuan = tujuan;
        this.id=id;
        this.default_id=default_id;
    }

    public Integer getTipe_tampilan() {
        return tipe_tampilan;
    }

    public String getJudul_menu() {
        return judul_menu;
    }

    public String getPath_url() {
        return path_url;
    }

    public String getId() {
        return id;
    }

    public Integer getTujuan() {
        return tujuan;
    }

    public int getDefault_id() {
        return default_id;
    }
    /**
     * Only judul_menu, path_url, tujuan and id go into the object; tipe_tampilan and default_id
     * are left out. A null field produces no key, because org.json's put with a null value removes
     * the mapping. Any exception returns null instead of a partial object.
     */
    public JSONObject getData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("judul_menu", judul_menu);
            jsonObject.put("path_url", path_url);
            jsonObject.put("tujuan", tujuan);
            jsonObject.put("id", id);
            return jsonObject;
        }catch (Exception e){
            return null;
        }

    }
}
