/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (the Google map view); NOT the real
 * class and it loads no map tiles. It is a real androidx Fragment whose view is a plain panel showing
 * the camera target; dragging on it moves the camera by the dragged distance at the current zoom.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView panel = new TextView(inflater.getContext());
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(0xFFE5E3DF);
        map.setOnCameraChange(new Runnable() {
            @Override
            public void run() {
                showTarget(panel);
            }
        });
        showTarget(panel);
        panel.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The camera moves once, on release, instead of following the finger as the real
                // map does; at zoom 2 and density 1, a 100-pixel drag shifts it by about 35
                // degrees.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    CameraPosition position = map.getCameraPosition();
                    // Both axes share this one scale, so latitude ignores the Mercator stretch of
                    // the real map.
                    double degreesPerPixel = 360 / (256 * Math.pow(2, position.zoom) * v.getResources().getDisplayMetrics().density);
                    LatLng target = new LatLng(position.target.latitude + (event.getY() - downY) * degreesPerPixel,
                            position.target.longitude - (event.getX() - downX) * degreesPerPixel);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, position.zoom));
                }
                return true;
            }
        });
        return panel;
    }

    private void showTarget(TextView panel) {
        LatLng target = map.getCameraPosition().target;
        panel.setText(String.format(Locale.US, "+\n%.5f, %.5f", target.latitude, target.longitude));
    }
}
