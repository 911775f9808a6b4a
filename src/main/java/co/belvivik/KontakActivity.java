/*
 * Loads contact entries from the server and lists them, showing the linier_kontak panel instead
 * when the server reports a non-ok status or the request times out. onCreate sends a single
 * request, and onTaskCompleted passes every response to addData whatever its request code. addData
 * turns each row into a list_kontak holder and hands the list to Recycler_Kontak.
 */
package co.belvivik;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.RECYCLE_OLAH.Recycler_Kontak;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KontakActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    private RecyclerView rvView;
    private LinearLayoutManager layoutManager;
    /**
     * Panel made visible on a timeout or a non-ok status; nothing in this class hides it again.
     */
    LinearLayout linier_kontak;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kontak);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvView = (RecyclerView) findViewById(R.id.rv_kontak);
        linier_kontak = (LinearLayout) findViewById(R.id.linier_kontak);

        HashMap<String, String> data_kontak = new HashMap<String, String>();
        data_kontak.put("url", getString(R.string.endpoint) + "aplikasi/get_kontak.php");
        // Only the url is sent. Request code 1 is never checked in onTaskCompleted.
        new HttpRequesterNew(this, data_kontak, 1, this);
    }

    @Override
    public void onTimeOut() {
        linier_kontak.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskCompleted(String response, int from) {
        // Every response goes to addData; unlike KategoriActivity, there is no isDestroyed check.
        addData(response);
    }

    private void addData(String data){
        ArrayList<list_kontak> rvFaqArray = new ArrayList<list_kontak>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Any status other than ok, including a missing status, shows the panel and leaves the
            // list without an adapter.
            if(jsonObject.optString("status").equals("ok")){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for(int i = 0; jsonArray.length() > i; i++){
                    JSONObject row = jsonArray.getJSONObject(i);
                    list_kontak data_kategori = new list_kontak(
                            row.optString("caption"),
                            row.optString("tujuan"),
                            row.optString("sosial_media")
                    );
                    rvFaqArray.add(data_kategori);
                }
                // The adapter and layout manager are set only after every row parses. A
                // JSONException partway through leaves the list unset and shows only a toast.
                Recycler_Kontak adapter = new Recycler_Kontak(this, rvFaqArray);
                layoutManager = new LinearLayoutManager(this);
                rvView.setLayoutManager(layoutManager);
                rvView.setAdapter(adapter);
            }else{
                linier_kontak.setVisibility(View.VISIBLE);
            }
        }catch(JSONException e) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the activity, and the item still goes to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holder for one contact row: its caption, tujuan and sosial_media strings, copied as they are
     * from the response.
     */
    public class list_kontak {
        private String caption;
        private String tujuan;
        private String sosial_media;

        list_kontak(String caption, String tujuan, String sosial_media){
            this.caption = caption;
            this.tujuan = tujuan;
            this.sosial_media = sosial_media;
        }
        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getTujuan() {
            return tujuan;
        }

        public void setTujuan(String tujuan) {
            this.tujuan = tujuan;
        }

        public String getSosial_media() {
            return sosial_media;
        }

        public void setSosial_media(String sosial_media) {
            this.sosial_media = sosial_media;
        }
    }
}
