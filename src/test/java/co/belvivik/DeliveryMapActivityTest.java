/*
 * Checks local delivery from checkout to payment. A single-item checkout opens the map screen, and
 * a point is picked by moving the map camera; the screen then either refuses the point for
 * distance or shows its distance and fee. The map's result intent is handed back to the checkout,
 * whose total then includes the fee, and the paid transaction is read back.
 */
package co.belvivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.belvivik.KONFIRMASI.CheckoutSingleJobsTest;
import co.belvivik.KONFIRMASI.KonfirmasiTranskasiSingle;

/** Local delivery: the point chosen on the map, its fee by the shop's distance rule, a point beyond the maximum refused, and the paid order. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryMapActivityTest {

    @Before
    public void setUp() {
        Jobs.server();
    }

    /**
     * Picking takes three waits: the camera move must first hide the set button, then the choose
     * button is tapped, and the result card must be visible with the progress bar gone before the
     * caller reads anything.
     */
    private static void pickPoint(DeliveryMapActivity map, double lat, double lng) {
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17)));
        Jobs.waitFor(() -> map.findViewById(R.id.set_lokasi_btn).getVisibility() == View.GONE);
        map.findViewById(R.id.btn_pilih_lokasi).performClick();
        Jobs.waitFor(() -> map.findViewById(R.id.card_delivery).getVisibility() == View.VISIBLE
                && map.findViewById(R.id.progressBar_maps).getVisibility() != View.VISIBLE);
    }

    @Test
    public void deliveryFeeFollowsTheDistanceRuleAndAPointBeyondTheMaximumIsRefused() {
        KonfirmasiTranskasiSingle k = CheckoutSingleJobsTest.checkout(Jobs.dashboard(), "9", 1, "{}", "Rp120.000");
        k.findViewById(R.id.button_pilih_delivery).performClick();
        Intent open = shadowOf(k).getNextStartedActivity();
        DeliveryMapActivity map = Robolectric.buildActivity(DeliveryMapActivity.class, open).setup().get();
        // The map screen is ready once its progress bar turns invisible.
        Jobs.waitFor(() -> map.findViewById(R.id.progressBar_maps).getVisibility() == View.INVISIBLE);
        shadowOf(map).getNextStartedActivity(); // its location permission request, left unanswered

        pickPoint(map, -6.8915 + 0.18, 107.6107); // 20 km north of the shop, over its 15 km
        // Refused: the maximum-distance message shows and the set button stays hidden, so this
        // point cannot be confirmed.
        assertEquals("Jarak maksimal pengiriman yaitu 15km.", ((TextView) map.findViewById(R.id.siboncel)).getText().toString());
        assertEquals(View.GONE, map.findViewById(R.id.set_lokasi_btn).getVisibility());

        pickPoint(map, -6.8915 + 0.045, 107.6107); // 5.0 km: 8.000 for the first 3 km, then 2 x 2.500
        // 0.045 degrees of latitude at about 111 km per degree gives the 5.0 km shown.
        assertEquals("5.0 km", ((TextView) map.findViewById(R.id.total_jarak_member)).getText().toString());
        assertEquals("Rp13.000", ((TextView) map.findViewById(R.id.total_ongkir_delivery)).getText().toString());
        map.findViewById(R.id.set_lokasi_btn).performClick();
        // Hands the map's result back to the checkout as the reply to the very intent that opened
        // the map, so the checkout takes it as its delivery choice.
        shadowOf(k).receiveResult(open, Activity.RESULT_OK, shadowOf(map).getResultIntent());

        // 120.000 for the item plus 13.000 delivery gives 133.000; the stored transaction must
        // match in courier, fee and total.
        CheckoutSingleJobsTest.waitTotal(k, "Rp133.000");
        JSONObject t = CheckoutSingleJobsTest.pay(k);
        assertEquals("delivery", t.optString("kurir"));
        assertEquals(13000, t.optInt("ongkir"));
        assertEquals(133000, t.optInt("total"));
    }
}
