/*
 * An immutable holder for one input field's settings: a caption, an input type and three flags,
 * set in the constructor and read through getters named after the fields.
 */
package id.costum;

public class InfoDigital {
    private final String caption, tipe_input;
    /**
     * Every field is final and there are no setters, so changing a value means building a new
     * instance.
     */
    private final boolean wajib_isi, only_one, is_bulk;

    public InfoDigital(String caption, String tipe_input, boolean wajib_isi, boolean only_one, boolean is_bulk) {
        this.caption = caption;
        this.tipe_input = tipe_input;
        this.wajib_isi = wajib_isi;
        this.only_one = only_one;
        this.is_bulk = is_bulk;
    }

    public String getCaption() {
        return caption;
    }

    public String getTipe_input() {
        return tipe_input;
    }

    public boolean getWajib_isi() {
        return wajib_isi;
    }

    public boolean getOnly_one() {
        return only_one;
    }

    public boolean getIs_bulk() {
        return is_bulk;
    }
}
