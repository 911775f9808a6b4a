/*
 * Stand-in for the Toasty library (es.dmoral.toasty.Toasty); this is NOT the real library, only the
 * members this app calls. Each kind shows a real android Toast whose view is the message on a
 * rounded background in the kind's colour, with the kind's icon when withIcon is true (the default).
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, LENGTH_SHORT, true);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return error(context, message, duration, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, withIcon, 0xFFD50000, android.R.drawable.ic_delete);
    }

    public static Toast warning(Context context, CharSequence message) {
        return warning(context, message, LENGTH_SHORT, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return warning(context, message, duration, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, withIcon, 0xFFFFA900, android.R.drawable.ic_dialog_alert);
    }

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, LENGTH_SHORT, true);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return info(context, message, duration, true);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, withIcon, 0xFF3F51B5, android.R.drawable.ic_dialog_info);
    }

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, LENGTH_SHORT, true);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return success(context, message, duration, true);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, withIcon, 0xFF388E3C, android.R.drawable.checkbox_on_background);
    }

    /**
     * Builds the toast's view in code, as white text in a TextView on a rounded GradientDrawable
     * with an Android system icon. Toasty instead inflates its own layout over a tinted nine-patch
     * frame and uses its own white icons.
     */
    private static Toast custom(Context context, CharSequence message, int duration, boolean withIcon, int color, int icon) {
        Toast toast = Toast.makeText(context, message, duration);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        view.setBackground(background);
        if (withIcon) {
            view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            view.setCompoundDrawablePadding(pad);
        }
        toast.setView(view);
        return toast;
    }
}
