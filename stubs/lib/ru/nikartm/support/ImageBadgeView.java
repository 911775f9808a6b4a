/*
 * Stand-in for ImageBadgeView (ru.nikartm.support); this is NOT the real library, only the members the
 * app calls. An AppCompatImageView that draws its badge number in a red circle at its top-right corner
 * while the badge is visible and the number is above zero (above 99 it shows "99+").
 */
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageBadgeView extends AppCompatImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeValue = 0;
    private boolean badgeVisible = true;

    public ImageBadgeView(Context context) {
        this(context, null);
    }

    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public ImageBadgeView setBadgeValue(int badgeValue) {
        this.badgeValue = badgeValue;
        invalidate();
        return this;
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    public ImageBadgeView visibleBadge(boolean visible) {
        this.badgeVisible = visible;
        invalidate();
        return this;
    }

    public boolean isVisibleBadge() {
        return badgeVisible;
    }

    public String getBadgeText() {
        return badgeValue > 99 ? "99+" : String.valueOf(badgeValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeVisible && badgeValue > 0) {
            String text = getBadgeText();
            float radius = Math.max(textPaint.getTextSize() * 0.8f, textPaint.measureText(text) / 2 + textPaint.getTextSize() * 0.3f);
            float cx = getWidth() - radius;
            canvas.drawCircle(cx, radius, radius, circlePaint);
            canvas.drawText(text, cx, radius - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
