package co.belvivik;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

public class CustomBackground {
    /** Latar jendela: warna utama di atas, memudar ke putih, menyambung dengan action bar tanpa elevasi. */
    public static void setDecorBackground(Activity activity) {
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ContextCompat.getColor(activity, R.color.colorPrimary), Color.WHITE, Color.WHITE});
        activity.getWindow().setBackgroundDrawable(background);
    }
}
