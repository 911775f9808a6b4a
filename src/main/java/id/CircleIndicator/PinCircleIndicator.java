/*
 * A LinearLayout that shows one dot view per PIN digit, styled from BaseCircleIndicator attributes
 * read once in the constructor. Callers set the count with setPin, build the dots with
 * createIndicators, then call addIndicators with how many digits are entered. The count starts at
 * 0, so createIndicators called before setPin builds no dots.
 */
package id.CircleIndicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import co.belvivik.R;

// Titik-titik PIN: sebanyak digit PIN, yang sudah diisi tampil penuh
public class PinCircleIndicator extends LinearLayout {
    /**
     * The dot count that setPin applies.
     */
    private static final int PANJANG_PIN = 6;
    private int jumlah = 0;
    private final int lebar, tinggi, jarak;
    private final int drawableAktif, drawableNonaktif;

    public PinCircleIndicator(Context context) {
        this(context, null);
    }

    public PinCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseCircleIndicator);
        // The defaults are 14dp dots with an 8dp gap, converted to pixels through density. At
        // density 2.0 these are 28px and 16px.
        lebar = ta.getDimensionPixelSize(R.styleable.BaseCircleIndicator_ci_width, (int) (14 * density));
        tinggi = ta.getDimensionPixelSize(R.styleable.BaseCircleIndicator_ci_height, (int) (14 * density));
        jarak = ta.getDimensionPixelSize(R.styleable.BaseCircleIndicator_ci_margin, (int) (8 * density));
        drawableAktif = ta.getResourceId(R.styleable.BaseCircleIndicator_ci_drawable, R.drawable.bg_circle);
        // If no unselected drawable is given, both states share one drawable, and addIndicators
        // tells them apart by alpha instead.
        drawableNonaktif = ta.getResourceId(R.styleable.BaseCircleIndicator_ci_drawable_unselected, drawableAktif);
        // An attribute value of 1 means vertical; any other value stays horizontal.
        setOrientation(ta.getInt(R.styleable.BaseCircleIndicator_ci_orientation, HORIZONTAL) == 1 ? VERTICAL : HORIZONTAL);
        setGravity(ta.getInt(R.styleable.BaseCircleIndicator_ci_gravity, Gravity.CENTER));
        ta.recycle();
    }

    public void setPin() {
        jumlah = PANJANG_PIN;
    }

    public void createIndicators() {
        removeAllViews();
        for (int i = 0; i < jumlah; i++) {
            LayoutParams params = new LayoutParams(lebar, tinggi);
            // Each side gets half the gap, so neighbouring dots end up jarak apart (4px + 4px =
            // 8px).
            params.setMargins(jarak / 2, jarak / 2, jarak / 2, jarak / 2);
            addView(new View(getContext()), params);
        }
        // New dots all start unfilled.
        addIndicators(0);
    }

    // isi titik pertama sebanyak terisi
    public void addIndicators(int terisi) {
        // The loop runs over existing children, so nothing happens before createIndicators. A
        // terisi at or above the count fills every dot, and zero or below fills none.
        for (int i = 0; i < getChildCount(); i++) {
            View titik = getChildAt(i);
            titik.setBackgroundResource(i < terisi ? drawableAktif : drawableNonaktif);
            // Filled dots, or dots using two distinct drawables, are opaque; only a shared
            // drawable fades unfilled dots. With terisi=2, dots 0 and 1 stay at 1.0 and dots 2 to
            // 5 drop to 0.3.
            titik.setAlpha(i < terisi || drawableAktif != drawableNonaktif ? 1f : 0.3f);
        }
    }
}
