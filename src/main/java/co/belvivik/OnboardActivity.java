/*
 * Shows an intro pager of images taken from the "path_url" string list extra. The last entry may
 * be a JSON object that says whether the skip button shows and what the last page's button says.
 * If that entry parses, it is left out of the images; if it does not, every entry is treated as an
 * image. One indicator dot is added per image, and tandaiHalaman highlights the current dot and
 * sets the button label. The button moves to the next page, or finishes on the last one, and the
 * activity finishes at once when no images remain.
 */
package co.belvivik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

// Halaman perkenalan: gambar-gambar dari path_url, item terakhir JSON {skip, text}
public class OnboardActivity extends AppCompatActivity {
    /**
     * The final image list; the page count, the dot count and the last-page test all come from its
     * size.
     */
    final ArrayList<String> gambar = new ArrayList<>();
    ViewPager onboard_viewpage_img;
    LinearLayout onboard_indicator;
    Button onboard_btn;
    /**
     * The last page's button label unless the JSON entry gives a "text".
     */
    String teksAkhir = "Mulai Aplikasi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        onboard_viewpage_img = findViewById(R.id.onboard_viewpage_img);
        onboard_indicator = findViewById(R.id.onboard_indicator);
        onboard_btn = findViewById(R.id.onboard_btn);
        View onboard_skip = findViewById(R.id.onboard_skip);

        // The skip button shows by default, including when there is no JSON entry.
        boolean skip = true;
        ArrayList<String> path_url = getIntent().getStringArrayListExtra("path_url");
        if (path_url != null && !path_url.isEmpty()) {
            try {
                // Example: ["a.png","b.png","{\"skip\":false,\"text\":\"Go\"}"] gives images a and
                // b, hides skip and labels the last button "Go". If the last entry is "c.png",
                // parsing throws and all three entries become images.
                JSONObject akhir = new JSONObject(path_url.get(path_url.size() - 1));
                skip = akhir.optBoolean("skip", true);
                teksAkhir = akhir.optString("text", teksAkhir);
                // subList stops before the last index, so the JSON entry is never loaded as an
                // image.
                gambar.addAll(path_url.subList(0, path_url.size() - 1));
            } catch (Exception e) {
                gambar.addAll(path_url);
            }
        }
        // A list that holds only the JSON entry, or no extra at all, leaves nothing to show, so
        // the activity closes.
        if (gambar.isEmpty()) {
            finish();
            return;
        }

        // Skip closes the intro from any page.
        onboard_skip.setVisibility(skip ? View.VISIBLE : View.GONE);
        onboard_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        onboard_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int posisi = onboard_viewpage_img.getCurrentItem();
                // With 3 images, positions 0 and 1 move forward and position 2 finishes.
                if (posisi < gambar.size() - 1) {
                    onboard_viewpage_img.setCurrentItem(posisi + 1, true);
                } else {
                    finish();
                }
            }
        });

        // An 8dp dot in pixels; at density 2.0 that is 16px, with 8px of margin on each side.
        int ukuran = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < gambar.size(); i++) {
            View titik = new View(this);
            titik.setBackgroundResource(R.drawable.bg_circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ukuran, ukuran);
            params.setMargins(ukuran / 2, 0, ukuran / 2, 0);
            onboard_indicator.addView(titik, params);
        }

        onboard_viewpage_img.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return gambar.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page view itself is the key object returned by instantiateItem, so an
                // identity check is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = LayoutInflater.from(OnboardActivity.this).inflate(R.layout.onboard_imagelist, container, false);
                ImageView onboard_imageview = view.findViewById(R.id.onboard_imageview);
                Picasso.with(OnboardActivity.this).load(gambar.get(position)).placeholder(R.drawable.progress_image).into(onboard_imageview);
                // The inflated page must be added to the container here, and destroyItem removes
                // it again.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        onboard_viewpage_img.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tandaiHalaman(position);
            }
        });
        // The listener does not fire for the starting page, so the first dot and label are set by
        // hand.
        tandaiHalaman(0);
    }

    private void tandaiHalaman(int posisi) {
        for (int i = 0; i < onboard_indicator.getChildCount(); i++) {
            // The current dot is fully opaque and the others are dimmed to 30%.
            onboard_indicator.getChildAt(i).setAlpha(i == posisi ? 1f : 0.3f);
        }
        // Only the last page shows teksAkhir; every other page shows "Lanjut".
        onboard_btn.setText(posisi == gambar.size() - 1 ? teksAkhir : "Lanjut");
    }
}
