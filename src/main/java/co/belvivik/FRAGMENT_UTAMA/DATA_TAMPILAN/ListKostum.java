/*
 * Immutable holder for one custom-page entry: an image value, a title and the id of the page it
 * opens, all strings set once.
 */
package co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN;

public class ListKostum {
    private final String image, title, id_page;

    public ListKostum(String image, String title, String id_page) {
        this.image = image;
        this.title = title;
        this.id_page = id_page;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getId_page() {
        return id_page;
    }
}
