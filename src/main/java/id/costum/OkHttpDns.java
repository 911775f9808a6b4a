package id.costum;

import android.content.Context;
import android.net.Uri;

import co.belvivik.R;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

/**
 * Dns OkHttp: memakai DNS sistem, dan bila nama host server aplikasi gagal di-resolve
 * memakai alamat IP cadangan (disimpan oleh NonBlockingRequester di pengaturan "url_backup_failed").
 */
public class OkHttpDns implements Dns {
    private final String hostServer;
    private final String ipCadangan;

    public OkHttpDns(Context context, String ipCadangan) {
        this.hostServer = Uri.parse(context.getString(R.string.endpoint)).getHost();
        this.ipCadangan = ipCadangan;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            return Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException e) {
            if (hostname.equals(hostServer) && isIpLiteral(ipCadangan)) {
                // alamat literal, tidak melewati DNS
                return Collections.singletonList(InetAddress.getByName(ipCadangan));
            }
            throw e;
        }
    }

    public static boolean isIpLiteral(String ip) {
        return ip != null && (ip.matches("\\d{1,3}(\\.\\d{1,3}){3}") || ip.matches("[0-9a-fA-F:]+") && ip.contains(":"));
    }
}
