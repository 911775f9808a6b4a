/*
 * Builds the fixed menu entries for two menu screens as JSON arrays, where each entry is an object
 * holding a title (judul_menu), a drawable resource id (path_id) and an int target code (tujuan).
 * Entries appear in the order they are put, so reordering the blocks reorders the menu. Some
 * entries are added only when GueUtils reports a logged-in user id other than "none" or a given
 * balance, premium or verification status. BrandUtls supplies the review settings that decide the
 * testimonial entry, and the app's string resources decide the referral entry. Both methods catch
 * and discard exceptions, so a failure midway returns the entries added so far.
 */
package co.belvivik.DATA_OBJEK;

import android.app.Activity;

import co.belvivik.BrandUtls;
import co.belvivik.GueUtils;
import co.belvivik.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultListMenu {
    /**
     * The four account entries (account info, addresses, favourites, item discussion) are always
     * added first, with target codes 6, 7, 9 and 8 in that order. The id key is always an empty
     * string. If any put throws, the catch keeps the partial array rather than returning null.
     */
    public static JSONArray getDefaultMenuAkun(Activity context) {
        JSONArray daftar_menu = null;

        try {
            daftar_menu = new JSONArray();
            //Akun
            JSONObject infoakun = new JSONObject();
            infoakun.put("judul_menu", "Informasi Akun");
            infoakun.put("path_id", R.drawable.ic_lock_outline_48px);
            infoakun.put("tujuan", 6);
            infoakun.put("id", "");
            daftar_menu.put(infoakun);
            //Alamat
            JSONObject alamat = new JSONObject();
            alamat.put("judul_menu", "Alamat Saya");
            alamat.put("path_id", R.drawable.ic_place_48px);
            alamat.put("tujuan", 7);
            alamat.put("id", "");
            daftar_menu.put(alamat);
            // barang favorit
            JSONObject favoritsaya = new JSONObject();
            favoritsaya.put("judul_menu", "Favorit Saya");
            favoritsaya.put("path_id", R.drawable.ic_favorite_border_48px);
            favoritsaya.put("tujuan", 9);
            favoritsaya.put("id", "");
            daftar_menu.put(favoritsaya);
            // diskusi barang
            JSONObject diskusibarang = new JSONObject();
            diskusibarang.put("judul_menu", "Diskusi Barang");
            diskusibarang.put("path_id", R.drawable.ic_chat_bubble_outline_48px);
            diskusibarang.put("tujuan", 8);
            diskusibarang.put("id", "");
            daftar_menu.put(diskusibarang);

            // The queue and balance-history entries need both a real user id and a true balance
            // status. A logged-out user ("none") gets only the first four entries, even if the
            // balance flag is on.
            if (!GueUtils.id_user(context).equals("none") && GueUtils.getStatusSaldo(context)) {
                // daftar antrian
                JSONObject antrian = new JSONObject();
                antrian.put("judul_menu", "Daftar Antrian Transaksi");
                antrian.put("path_id", R.drawable.queue_black);
                antrian.put("tujuan", 24);
                antrian.put("id", "");
                daftar_menu.put(antrian);

                //riwayat saldo
                JSONObject riwayat_saldo = new JSONObject();
                riwayat_saldo.put("judul_menu", "Riwayat Saldo & TopUp");
                riwayat_saldo.put("path_id", R.drawable.drawal);
                riwayat_saldo.put("tujuan", 11);
                riwayat_saldo.put("id", "");
                daftar_menu.put(riwayat_saldo);
            }
        } catch (Exception e) {

        }

        return daftar_menu;
    }

    /**
     * Uses three separate try blocks, so an exception while checking referral eligibility cannot
     * stop the rest of the menu from being built. The first block only creates the array, which
     * the later blocks fill.
     */
    public static JSONArray getDefaultMenuLainnya(Activity context) {
        JSONArray daftar_menu = null;

        try {
            daftar_menu = new JSONArray();
        } catch (Exception e) {
            return daftar_menu;
        }
        try {
            // Referral needs a user id other than "none", plus either premium status or an
            // R.string.free resource whose text is not exactly "free". For example, a non-premium
            // user is shown the entry only when that resource holds some other value.
            if (!GueUtils.id_user(context).equals("none") &&
                    (GueUtils.getStatusPremium(context) || !context.getString(R.string.free).equals("free"))) {
                //referral
                JSONObject referral = new JSONObject();
                referral.put("judul_menu", "Program Referral");
                referral.put("path_id", R.drawable.subscribe);
                referral.put("tujuan", 18);
                referral.put("id", "");
                daftar_menu.put(referral);
            }
        } catch (Exception e) {

        }
        // The promo, page, rules and contact entries (codes 4, 12, 14, 13) are added whatever the
        // login state.
        try {
            //promo
            JSONObject promo = new JSONObject();
            promo.put("judul_menu", "Promo & Voucher");
            promo.put("path_id", R.drawable.voucher);
            promo.put("tujuan", 4);
            promo.put("id", "");
            daftar_menu.put(promo);

            //halaman
            JSONObject halaman = new JSONObject();
            halaman.put("judul_menu", "Halaman Kami");
            halaman.put("path_id", R.drawable.book);
            halaman.put("tujuan", 12);
            halaman.put("id", "");
            daftar_menu.put(halaman);

            //peraturan
            JSONObject peraturan = new JSONObject();
            peraturan.put("judul_menu", "Peraturan Toko");
            peraturan.put("path_id", R.drawable.ic_toc_48px);
            peraturan.put("tujuan", 14);
            peraturan.put("id", "");
            daftar_menu.put(peraturan);

            // call center
            JSONObject callcenter = new JSONObject();
            callcenter.put("judul_menu", "Kontak Kami");
            callcenter.put("path_id", R.drawable.ic_mail_outline_48px);
            callcenter.put("tujuan", 13);
            callcenter.put("id", "");
            daftar_menu.put(callcenter);

            // Settings (code 15) is listed only for a user id other than "none".
            if (!GueUtils.id_user(context).equals("none")) {
                JSONObject pengaturan = new JSONObject();
                pengaturan.put("judul_menu", "Pengaturan");
                pengaturan.put("path_id", R.drawable.ic_settings_48px);
                pengaturan.put("tujuan", 15);
                pengaturan.put("id", "");
                daftar_menu.put(pengaturan);
            }

            JSONObject testimoni;
            // There are three cases. If getUlasan returns null, the testimonial entry is always
            // added. If it returns an object without "testimoni_aktif", no entry is added. If the
            // key is present, the entry is added when the flag is true or the verification status
            // is anything but 4. getUlasan is called twice, once for the test and once for the
            // value.
            if (BrandUtls.getUlasan(context, "testimoni") != null) {
                JSONObject hasil = BrandUtls.getUlasan(context, "testimoni");
                if (hasil != null && hasil.has("testimoni_aktif")) {
                    if (hasil.optBoolean("testimoni_aktif") ||
                            GueUtils.getStatusVerified(context, 0) != 4) {
                        testimoni = new JSONObject();
                        // The title adds the store name from R.string.toko_name after the word
                        // "Testimoni".
                        testimoni.put("judul_menu", "Testimoni " + context.getString(R.string.toko_name));
                        testimoni.put("path_id", R.drawable.testimoni);
                        testimoni.put("tujuan", 20);
                        testimoni.put("id", "");
                        daftar_menu.put(testimoni);
                    }
                }
            } else {
                testimoni = new JSONObject();
                testimoni.put("judul_menu", "Testimoni " + context.getString(R.string.toko_name));
                testimoni.put("path_id", R.drawable.testimoni);
                testimoni.put("tujuan", 20);
                testimoni.put("id", "");
                daftar_menu.put(testimoni);
            }

            //privacy policy
            JSONObject privacy_pilicy = new JSONObject();
            privacy_pilicy.put("judul_menu", "Privacy Policy");
            privacy_pilicy.put("path_id", R.drawable.privacy);
            privacy_pilicy.put("tujuan", 22);
            daftar_menu.put(privacy_pilicy);

            // The abuse-report entry (code 30) is hidden when the verification status is 3 or 4
            // and shown for every other value.
            if (GueUtils.getStatusVerified(context, 0) != 3 &&
                    GueUtils.getStatusVerified(context, 0) != 4) {
                //laporkan penyalahgunaan
                JSONObject contact = new JSONObject();
                contact.put("judul_menu", "Laporkan Penyalahgunaan Aplikasi");
                contact.put("path_id", R.drawable.about);
                contact.put("tujuan", 30);
                contact.put("id", "");
                daftar_menu.put(contact);
            }

            //about
            JSONObject about = new JSONObject();
            about.put("judul_menu", "About");
            about.put("path_id", R.drawable.about);
            about.put("tujuan", 16);
            about.put("id", "");
            daftar_menu.put(about);

        } catch (Exception e) {

        }
        // Entries added before any exception in the main block are kept. The About entry (code 16)
        // is last only when every step succeeds.
        return daftar_menu;
    }
}
