/*
 * Implements the second home-screen header style. The constructor inflates content_dashboard_v2
 * into the view pager's parent, directly above the pager, and moves the existing linier_saldo
 * strip into the header's card. setOpen shows or hides the whole header and runs the slide area
 * only when the header is open, onTop is true and slides exist. setSlideDashboard adds slides and
 * records in adaSlide whether the given list had any. The slider's auto-cycle starts and stops
 * together with the slide area's visibility.
 */
package co.belvivik.FRAGMENT_UTAMA.VIEW_TAMPILAN;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListSlide;
import co.belvivik.R;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.ArrayList;

// gaya header kedua halaman utama: slide dan kartu saldo di atas tab, hanya terbuka di tab beranda
public class TampilanV2 {

    private final Dashboard_New dashboard;
    private final View header;
    private final LinearLayout linier_slide;
    private final SliderLayout slider_dashboard;
    private final CardView card_saldo;
    /**
     * Set by setSlideDashboard; until then, setOpen keeps the slide area hidden.
     */
    private boolean adaSlide = false;

    public TampilanV2(Dashboard_New dashboard) {
        this.dashboard = dashboard;
        View viewPager = dashboard.findViewById(R.id.viewpager);
        ViewGroup parent = (ViewGroup) viewPager.getParent();
        header = dashboard.getLayoutInflater().inflate(R.layout.content_dashboard_v2, parent, false);
        // Inserting at the pager's own index places the header just before the pager in the same
        // parent.
        parent.addView(header, parent.indexOfChild(viewPager));
        linier_slide = header.findViewById(R.id.linier_slide);
        slider_dashboard = header.findViewById(R.id.slider_dashboard);
        card_saldo = header.findViewById(R.id.card_saldo);

        // strip saldo halaman utama ditampilkan di dalam kartu saldo
        View linier_saldo = dashboard.findViewById(R.id.linier_saldo);
        // The strip is detached from its old parent first; a view can have only one parent, and
        // addView throws otherwise.
        if (linier_saldo != null && linier_saldo.getParent() instanceof ViewGroup) {
            ((ViewGroup) linier_saldo.getParent()).removeView(linier_saldo);
            card_saldo.addView(linier_saldo);
        }
    }

    public void hideCardSaldo() {
        card_saldo.setVisibility(View.GONE);
    }

    public void showCardSaldo() {
        card_saldo.setVisibility(View.VISIBLE);
    }

    public void setOpen(boolean open, Boolean onTop) {
        header.setVisibility(open ? View.VISIBLE : View.GONE);
        // A null onTop counts as not at the top, so the slide area is hidden and cycling stops.
        if (open && onTop != null && onTop && adaSlide) {
            linier_slide.setVisibility(View.VISIBLE);
            slider_dashboard.startAutoCycle();
        } else {
            linier_slide.setVisibility(View.GONE);
            slider_dashboard.stopAutoCycle();
        }
    }

    public void setImageViewHeader(ImageView img_header) {
        img_header.setVisibility(View.VISIBLE);
        View txt_tokoname = dashboard.findViewById(R.id.txt_tokoname);
        if (txt_tokoname != null) {
            txt_tokoname.setVisibility(View.GONE);
        }
    }

    public void setSlideDashboard(ArrayList<ListSlide> dataSlide, BaseSliderView.OnSliderClickListener listener) {
        for (ListSlide slide : dataSlide) {
            DefaultSliderView sliderView = new DefaultSliderView(dashboard);
            sliderView.image(slide.getUrl_gambar())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(listener);
            // Each slide gets its own bundle holding tujuan and tipe, for the click listener to
            // read.
            sliderView.bundle(new Bundle());
            sliderView.getBundle().putString("tujuan", slide.getTujuan());
            sliderView.getBundle().putString("tipe", slide.getTipe());
            slider_dashboard.addSlider(sliderView);
        }
        // adaSlide follows only the list passed to this call, while slides added by earlier calls
        // stay in the slider.
        adaSlide = !dataSlide.isEmpty();
        // When the header is already visible, the slide area starts at once instead of waiting for
        // the next setOpen call.
        if (adaSlide && header.getVisibility() == View.VISIBLE) {
            linier_slide.setVisibility(View.VISIBLE);
            slider_dashboard.startAutoCycle();
        }
    }
}
