/*
 * Holds one row of a mixed review list, where the view-type code (see the legend below) decides
 * which constructor builds the row and which payload it carries. The two-argument constructor sets
 * only a separator title, the review constructor fills a nested Ulasan, and the six-int
 * constructor fills a nested TotalUlasan. The fields that a constructor does not set stay null, so
 * a reader must choose the getter that matches getTipe_view_ulasan. TotalUlasan derives the
 * average, its text form and the per-star bar percentages from the five star counts.
 */
package co.belvivik.ULASAN;

import java.util.Locale;

public class List_SemuaUlasan {
    // 1 ulasan saya, 2 total rating, 3 ulasan, 4 judul pemisah, 5 kosong, 6 lihat semua, 7 loading
    private final int tipe_view_ulasan;
    private String txt_judul_pemisah;
    private Ulasan ulasan;
    private TotalUlasan totalUlasan;

    /**
     * Used for rows without review data, such as a separator title; ulasan and totalUlasan stay
     * null.
     */
    public List_SemuaUlasan(int tipe_view_ulasan, String txt_judul_pemisah) {
        this.tipe_view_ulasan = tipe_view_ulasan;
        this.txt_judul_pemisah = txt_judul_pemisah;
    }

    public List_SemuaUlasan(int tipe_view_ulasan, String id_ulasan, String isi_ulasan, String tanggal_ulasan, String url_gambar_ulasan, String nama_user, String foto_profil, String anonim, int rating, String balasan_admin) {
        this.tipe_view_ulasan = tipe_view_ulasan;
        // Only this constructor sets ulasan, because the Ulasan constructor is package-private.
        this.ulasan = new Ulasan(id_ulasan, isi_ulasan, tanggal_ulasan, url_gambar_ulasan, nama_user, foto_profil, anonim, rating, balasan_admin);
    }

    public List_SemuaUlasan(int tipe_view_ulasan, int ra5, int ra4, int ra3, int ra2, int ra1) {
        this.tipe_view_ulasan = tipe_view_ulasan;
        this.totalUlasan = new TotalUlasan(ra5, ra4, ra3, ra2, ra1);
    }

    public int getTipe_view_ulasan() {
        return tipe_view_ulasan;
    }

    public String getTxt_judul_pemisah() {
        return txt_judul_pemisah;
    }

    public Ulasan getUlasan() {
        return ulasan;
    }

    public TotalUlasan getTotalUlasan() {
        return totalUlasan;
    }

    /**
     * Immutable data for one review, built only through the outer review constructor.
     */
    public static class Ulasan {
        private final String id_ulasan, isi_ulasan, tanggal_ulasan, url_gambar_ulasan, nama_user, foto_profil, anonim, balasan_admin;
        private final int rating;

        Ulasan(String id_ulasan, String isi_ulasan, String tanggal_ulasan, String url_gambar_ulasan, String nama_user, String foto_profil, String anonim, int rating, String balasan_admin) {
            this.id_ulasan = id_ulasan;
            this.isi_ulasan = isi_ulasan;
            this.tanggal_ulasan = tanggal_ulasan;
            this.url_gambar_ulasan = url_gambar_ulasan;
            this.nama_user = nama_user;
            this.foto_profil = foto_profil;
            this.anonim = anonim;
            this.rating = rating;
            this.balasan_admin = balasan_admin;
        }

        public String getId_ulasan() {
            return id_ulasan;
        }

        public String getIsi_ulasan() {
            return isi_ulasan;
        }

        public String getTanggal_ulasan() {
            return tanggal_ulasan;
        }

        public String getUrl_gambar_ulasan() {
            return url_gambar_ulasan;
        }

        public String getNama_user() {
            return nama_user;
        }

        public String getFoto_profil() {
            return foto_profil;
        }

        public String getAnonim() {
            return anonim;
        }

        /**
         * Widens the stored int to float, so a rating of 4 comes back as 4.0.
         */
        public float getRating() {
            return rating;
        }

        public String getBalasan_admin() {
            return balasan_admin;
        }
    }

    public static class TotalUlasan {
        /**
         * Slot 0 is never filled or read, so a star count indexes the array directly.
         */
        private final int[] jumlah; // index 1..5 = bintang

        /**
         * Parameters run from five stars down to one, but they are stored in ascending order, so
         * ra5 lands in jumlah[5].
         */
        TotalUlasan(int ra5, int ra4, int ra3, int ra2, int ra1) {
            jumlah = new int[]{0, ra1, ra2, ra3, ra4, ra5};
        }

        public String getRating5() {
            return String.valueOf(jumlah[5]);
        }

        public String getRating4() {
            return String.valueOf(jumlah[4]);
        }

        public String getRating3() {
            return String.valueOf(jumlah[3]);
        }

        public String getRating2() {
            return String.valueOf(jumlah[2]);
        }

        public String getRating1() {
            return String.valueOf(jumlah[1]);
        }

        /**
         * Adds the five counts, leaving out the unused slot 0.
         */
        public int getTotalUlasan() {
            return jumlah[1] + jumlah[2] + jumlah[3] + jumlah[4] + jumlah[5];
        }

        /**
         * Weighted mean of the stars. For example, 2 five-star, 1 four-star and 1 one-star review
         * give total 4 and bintang 10+4+1 = 15, so the result is 3.75.
         */
        public float getTotalRating() {
            int total = getTotalUlasan();
            // Without reviews it returns 0 instead of dividing by zero.
            if (total == 0) return 0f;
            int bintang = 0;
            for (int i = 1; i <= 5; i++) bintang += i * jumlah[i];
            return (float) bintang / total;
        }

        public String getTotalRatingString() {
            // Locale.US keeps the decimal point a dot, and one decimal with half-up rounding turns
            // 3.75 into "3.8".
            return String.format(Locale.US, "%.1f", getTotalRating());
        }

        /**
         * Share of reviews with this many stars, as a whole percent. Integer division truncates,
         * so 1 of 3 gives 33, and the five bars can add up to less than 100.
         */
        private int getProgress(int bintang) {
            int total = getTotalUlasan();
            // The zero-total guard returns 0 for every bar instead of throwing
            // ArithmeticException.
            return total == 0 ? 0 : jumlah[bintang] * 100 / total;
        }

        public int getProgress1() {
            return getProgress(1);
        }

        public int getProgress2() {
            return getProgress(2);
        }

        public int getProgress3() {
            return getProgress(3);
        }

        public int getProgress4() {
            return getProgress(4);
        }

        public int getProgress5() {
            return getProgress(5);
        }
    }
}
