/*
 * Serves as the Mobile Vision MultiProcessor factory: for each newly tracked barcode, create
 * builds a BarcodeGraphic tied to the shared GraphicOverlay and a Tracker that feeds it. Each
 * update stores the latest Barcode in the graphic and adds the graphic to the overlay. When the
 * barcode goes missing or tracking ends, the graphic is taken off. The overlay later calls draw,
 * which outlines the barcode's box in green in view coordinates.
 */
package id.Scanner.plugin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

// Membuat satu tracker per barcode yang terdeteksi; tracker menggambar kotaknya di overlay
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay mGraphicOverlay;

    public BarcodeTrackerFactory(GraphicOverlay graphicOverlay) {
        mGraphicOverlay = graphicOverlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // There is one graphic per tracker. The barcode passed to create is not stored; the first
        // onUpdate supplies it, and until then draw skips.
        final BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
        return new Tracker<Barcode>() {
            @Override
            public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
                graphic.barcode = item;
                // Repeating add on every update keeps a single entry, because the overlay holds
                // graphics in a HashSet. Each add also requests a redraw.
                mGraphicOverlay.add(graphic);
            }

            @Override
            public void onMissing(Detector.Detections<Barcode> detections) {
                mGraphicOverlay.remove(graphic);
            }

            @Override
            public void onDone() {
                mGraphicOverlay.remove(graphic);
            }
        };
    }

    static class BarcodeGraphic extends GraphicOverlay.Graphic {
        private final Paint paint = new Paint();
        /**
         * Volatile because tracker callbacks write it while draw reads it. draw copies it once
         * into a local so one pass uses a single value.
         */
        volatile Barcode barcode;

        BarcodeGraphic(GraphicOverlay overlay) {
            super(overlay);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
        }

        @Override
        public void draw(Canvas canvas) {
            Barcode item = barcode;
            if (item == null) return;
            RectF kotak = new RectF(item.getBoundingBox());
            float kiri = translateX(kotak.left), kanan = translateX(kotak.right);
            // translateX mirrors x for the front camera, so left can land right of right; min/max
            // rebuilds a proper rectangle. With view width 1080 and scale 1, the left and right
            // edges 100 and 200 map to 980 and 880, giving 880..980.
            kotak.set(Math.min(kiri, kanan), translateY(kotak.top), Math.max(kiri, kanan), translateY(kotak.bottom));
            canvas.drawRect(kotak, paint);
        }
    }
}
