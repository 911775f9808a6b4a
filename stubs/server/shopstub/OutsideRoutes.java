/*
 * Part of the stand-in for the shop's server, NOT the real hosts: the two outside hosts that the code names.
 * DialogPrintStruk.getTemplate asks one for template_struk.html, the shared receipt templates (the seed's
 * "template_struk_bersama"); LaporkanAplikasi.KirimLaporan posts the app report to the other's log/report
 * (kept in the Store's "laporan"). ShopServer serves only these paths, over HTTPS on 127.0.0.1:443; the build
 * points both host names there and makes the keystore (pom.xml, execution outside-hosts).
 */
package shopstub;

import static shopstub.ShopServer.json;
import static shopstub.ShopServer.ok;

public class OutsideRoutes {
    static final Store st = Store.get();

    public static void register(ShopServer s) {
        s.on("template_struk.html", r -> json("status", "ok", "data", TransactionRoutes.templates(st.list("template_struk_bersama"))));
        s.on("log/report", OutsideRoutes::laporan);
    }

    /** An app report from a signed-in user (id_user) or a guest (nama_pelapor, nomor_wa). */
    private static Object laporan(Req r) {
        boolean pelapor = r.has("id_user") || !r.get("nama_pelapor", "").isEmpty() && !r.get("nomor_wa", "").isEmpty();
        if (!pelapor || r.get("isi_laporan", "").isEmpty()) {
            return ShopServer.status("error");
        }
        st.add("laporan", json("id_user", r.get("id_user", ""), "nama_pelapor", r.get("nama_pelapor", ""), "nomor_wa", r.get("nomor_wa", ""),
                "isi_laporan", r.get("isi_laporan"), "jenis_laporan", r.get("jenis_laporan", ""), "tanggal", Store.now()));
        return ok();
    }
}
