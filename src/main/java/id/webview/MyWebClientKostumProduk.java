/*
 * Turns in-page product links into native actions. A URL whose path is exactly two segments,
 * "produk" followed by one of six action names, is reported to the OnMemberClick callback with
 * that name and answered with true. Every other URL goes to the parent class's newWebsite.
 */
package id.webview;

import android.app.Activity;
import android.net.Uri;

public class MyWebClientKostumProduk extends MyWebClient {
    OnMemberClick onMemberBuy;

    public MyWebClientKostumProduk(Activity activity, OnMemberClick onMemberBuy) {
        super(activity);
        this.onMemberBuy = onMemberBuy;
    }

    @Override
    public Boolean newWebsite(Uri url) {
        // E.g. ".../produk/cart" sends "cart", while "/produk/cart/5" has three segments and
        // "/produk/lain" matches no action, so both fall through to the parent.
        if (url.getPathSegments().size() == 2
                && url.getPathSegments().get(0).equals("produk")) {
            if (url.getPathSegments().get(1).equals("beli")) {
                {
                    this.onMemberBuy.OnMemberClick("beli");
                    return true;
                }
            } else if (url.getPathSegments().get(1).equals("cart")) {
                {
                    this.onMemberBuy.OnMemberClick("cart");
                    return true;
                }
            } else if (url.getPathSegments().get(1).equals("favorit")) {
                {
                    this.onMemberBuy.OnMemberClick("favorit");
                    return true;
                }
            } else if (url.getPathSegments().get(1).equals("share")) {
                {
                    this.onMemberBuy.OnMemberClick("share");
                    return true;
                }
            } else if (url.getPathSegments().get(1).equals("list_gambar")) {
                {
                    this.onMemberBuy.OnMemberClick("list_gambar");
                    return true;
                }
            } else if (url.getPathSegments().get(1).equals("start_ulasan")) {
                {
                    this.onMemberBuy.OnMemberClick("start_ulasan");
                    return true;
                }
            }
        }

        return super.newWebsite(url);
    }
}
