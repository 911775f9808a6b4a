/*
 * Part of the stand-in for the shop's server, NOT the real hosts: the outside hosts that the code names, and the
 * shop's image storage. DialogPrintStruk.getTemplate asks one for template_struk.html, the shared receipt templates
 * (the seed's "template_struk_bersama"), and DialogPrintStruk.step2DownloadImage another for a receipt's QR codes
 * (v1/create-qr-code/, drawn with ZXing core); LaporkanAplikasi.KirimLaporan posts the app report to a third's
 * log/report (kept in the Store's "laporan"). Image storage hands out the uploads by name (Store.STORAGE_URL, on the
 * templates' host) and a placeholder of one solid colour for every other image of the seed. ShopServer serves only these paths,
 * over HTTPS on 127.0.0.1:443; the build points the host names there and makes the keystore (pom.xml, execution
 * outside-hosts).
 */
package shopstub;

import static shopstub.ShopServer.json;
import static shopstub.ShopServer.ok;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class OutsideRoutes {
    static final Store st = Store.get();

    public static void register(ShopServer s) {
        s.on("template_struk.html", r -> json("status", "ok", "data", TransactionRoutes.templates(st.list("template_struk_bersama"))));
        s.on("log/report", OutsideRoutes::laporan);
        s.on("v1/create-qr-code/", OutsideRoutes::qr);
        s.on("*", OutsideRoutes::gambar);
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

    /** A PNG of the QR code of data, size WxH (150x150 when not given). */
    private static Object qr(Req r) throws WriterException, IOException {
        String[] size = r.get("size", "150x150").split("x");
        BitMatrix m = new QRCodeWriter().encode(r.get("data", ""), BarcodeFormat.QR_CODE, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return png(img);
    }

    /** The storage host: upload/<name> is what was uploaded under that name; another image path a solid colour of its own. */
    private static Object gambar(Req r) throws IOException {
        if (r.path.startsWith("upload/")) {
            return st.upload(r.path.substring("upload/".length()));
        }
        if (!r.path.matches(".+\\.(png|jpe?g)")) {
            return null;
        }
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int warna = r.path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                img.setRGB(x, y, warna);
            }
        }
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
