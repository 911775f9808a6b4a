/*
 * Lets the user pick a delivery point on a map, get its route distance and address from the
 * server, and return that point with a fee and contact details to the calling activity. onCreate
 * binds the views and prefills the phone and recipient name; onMapReady reads the pricing limits
 * and client coordinates from the launching intent, centres the map and wires the buttons. Each
 * time the camera stops, its centre becomes the candidate point and confirmation is blocked until
 * the pick button posts both coordinate pairs and onTaskCompleted parses the route, computes
 * total_harga and unblocks it. statusCheck, updateLocationUI and getDeviceLocation handle the GPS
 * and permission steps and only ever recentre the camera.
 */
package co.belvivik;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance receives the map through OnMapReadyCallback and the server reply through
 * AsyncTaskCompleteListener, so both callbacks share the fields below.
 */
public class DeliveryMapActivity extends FragmentActivity implements OnMapReadyCallback,AsyncTaskCompleteListener {

    /**
     * Client coordinates from the intent; the camera falls back to them when no device location is
     * available.
     */
    private LatLng defaultLang;
    private GoogleMap mMap;
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private boolean mLocationPermissionGranted=false;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private Location mLastKnownLocation;
    /**
     * Pricing inputs from the intent (maximum km, minimum fee, distance covered by the minimum
     * fee, price per km) and the fee derived from them in onTaskCompleted.
     */
    private int min_harga,min_jarak,harga_km,maks_km,total_harga;
    /**
     * The member pair is the current camera centre, updated on every camera idle; the client pair
     * is fixed from the intent.
     */
    private double lat_member,lng_member,lng_client,lat_client;
    private static final String KEY_LOCATION = "location";
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final int DEFAULT_ZOOM = 17;
    private Button set_lokasi_btn;
    private TextView lokasi_txt;
    private ImageButton edit_lokasi;
    private TextView siboncel;
    private TextView total_jarak_member;
    private CardView card_delivery;
    /**
     * Holds the distance text from the last successful route reply.
     */
    private String jarak_tempuh;
    LinearLayout linier_telepon;
    private EditText no_hp_delivery,nama_penerima_delivery;
    private Button btn_batal_maps,btn_pilih_lokasi;
    private ProgressBar progressBar_maps;
    private EditText edit_lokasi_txt;
    /**
     * Gate for the confirm button: true only between a successful route reply and the next camera
     * movement.
     */
    private Boolean getData=false;
    private TextView total_ongkir_delivery;
    /**
     * Set when the user is sent to the location settings screen, so onResume knows to retry the
     * location setup once on return.
     */
    private boolean setting_gps=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_map);
        // Only the last known location is restored; the map itself is not ready yet at this point.
        if (savedInstanceState != null) {
            mLastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            CameraPosition cameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);

        }
        set_lokasi_btn = (Button)findViewById(R.id.set_lokasi_btn);
        lokasi_txt = (TextView)findViewById(R.id.lokasi_txt);
        total_jarak_member = (TextView)findViewById(R.id.total_jarak_member);
        card_delivery = (CardView)findViewById(R.id.card_delivery);
        no_hp_delivery = (EditText) findViewById(R.id.no_hp_delivery);
        btn_batal_maps = (Button)findViewById(R.id.btn_batal_maps);
        progressBar_maps = (ProgressBar)findViewById(R.id.progressBar_maps);
        btn_pilih_lokasi = (Button)findViewById(R.id.btn_pilih_lokasi);
        edit_lokasi_txt = (EditText)findViewById(R.id.edit_lokasi_txt);
        linier_telepon = (LinearLayout)findViewById(R.id.linier_telepon);
        nama_penerima_delivery = (EditText)findViewById(R.id.nama_penerima_delivery);
        total_ongkir_delivery = (TextView)findViewById(R.id.total_ongkir_delivery);
        edit_lokasi = (ImageButton)findViewById(R.id.edit_lokasi);
        siboncel = (TextView)findViewById(R.id.siboncel);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, so every map-dependent listener is wired there rather than here.
        mapFragment.getMapAsync(this);
        // Cancelling returns RESULT_CANCELED with an empty intent, so the caller gets no
        // coordinates or fee.
        btn_batal_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        // A stored phone number is shown only when it is neither "none" nor empty.
        if(!GueUtils.getNomorHp(this).equals("none")){
            if(!GueUtils.getNomorHp(this).equals("")){
                no_hp_delivery.setText(GueUtils.getNomorHp(this));
            }
        }
        // With no saved delivery name ("none"), the general name is used and also saved as the
        // delivery name, but only if it is not "null", empty or "none"; otherwise the saved
        // delivery name is shown.
        if(GueUtils.getNamaDelivery(this).equals("none")){
            if(!GueUtils.nama(this).equals("null")){
                if(!GueUtils.nama(this).equals("")){
                    if(!GueUtils.nama(this).equals("none")){
                        nama_penerima_delivery.setText(GueUtils.nama(this));
                        GueUtils.setNamaDelivery(this,GueUtils.nama(this));
                    }
                }
            }
        }else{
            nama_penerima_delivery.setText(GueUtils.getNamaDelivery(this));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        progressBar_maps.setVisibility(View.INVISIBLE);
        // Missing extras fall back to these defaults, for example a 1 km limit and 1000 per km.
        maks_km = getIntent().getIntExtra("max_km",1);
        min_harga = getIntent().getIntExtra("min_harga",1);
        min_jarak = getIntent().getIntExtra("min_km",1);
        harga_km = getIntent().getIntExtra("harga_km",1000);
        lat_client = getIntent().getDoubleExtra("lat_client",-6.21462);
        lng_client = getIntent().getDoubleExtra("lng_client",106.84513);
        defaultLang = new LatLng(lat_client, lng_client);
        // The first view uses zoom 13 on the client point; getDeviceLocation may later move it to
        // zoom 17.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLang, 13));
        // Any camera stop, including ones caused by getDeviceLocation, replaces the candidate
        // point and hides the confirm button, the contact row and the message, so a fee from an
        // older point can never be confirmed.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                getData=false;
                set_lokasi_btn.setVisibility(View.GONE);
                linier_telepon.setVisibility(View.GONE);
                lat_member = mMap.getCameraPosition().target.latitude;
                lng_member = mMap.getCameraPosition().target.longitude;
                siboncel.setVisibility(View.GONE);
            }
        });
        statusCheck();
        set_lokasi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a route reply for the current camera point has set
                // getData.
                if(getData) {
                    if (TextUtils.isEmpty(no_hp_delivery.getText().toString())) {
                        no_hp_delivery.setError("Silahkan ini nomor telepon anda");
                        no_hp_delivery.requestFocus();
                    } else {
                        if (TextUtils.isEmpty(nama_penerima_delivery.getText().toString())) {
                            nama_penerima_delivery.setError("Silahkan isi nama pemesan");
                            nama_penerima_delivery.requestFocus();
                        } else {
                            // A failure while saving the name is swallowed so the result is still
                            // returned.
                            try{
                                GueUtils.setNamaDelivery(DeliveryMapActivity.this,nama_penerima_delivery.getText().toString());
                            }catch (Exception e){

                            }
                            Intent intent = new Intent();
                            intent.putExtra("lat_member", lat_member);
                            intent.putExtra("lng_member", lng_member);
                            // The address sent back is the user's edited text when the edit field
                            // is shown and not empty, otherwise the address from the server.
                            if (edit_lokasi_txt.getVisibility() == View.VISIBLE) {
                                if (TextUtils.isEmpty(edit_lokasi_txt.getText().toString())) {
                                    intent.putExtra("nama", lokasi_txt.getText().toString());
                                } else {
                                    intent.putExtra("nama", edit_lokasi_txt.getText().toString());
                                }
                            } else {
                                intent.putExtra("nama", lokasi_txt.getText().toString());
                            }
                            intent.putExtra("no_hp_delivery", no_hp_delivery.getText().toString());
                            intent.putExtra("nama_penerima", nama_penerima_delivery.getText().toString());
                            intent.putExtra("total_harga",total_harga);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }
                }
            }
        });
        // Sends the candidate point and the client point to the server; the reply comes back in
        // onTaskCompleted with callback code 1.
        btn_pilih_lokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar_maps.setVisibility(View.VISIBLE);
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("url", getString(R.string.endpoint)+"transaksi/get_maps.php");
                postData.put("lat_member", String.valueOf(lat_member));
                postData.put("lng_member", String.valueOf(lng_member));
                postData.put("lat_client", String.valueOf(lat_client));
                postData.put("lng_client", String.valueOf(lng_client));
                new HttpRequesterNew(DeliveryMapActivity.this, postData, 1, DeliveryMapActivity.this);
            }
        });
        // Swaps the address label for an editable field prefilled with the same text, focuses it
        // and asks for the soft keyboard.
        edit_lokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_lokasi_txt.setVisibility(View.VISIBLE);
                edit_lokasi_txt.setText(lokasi_txt.getText().toString());
                lokasi_txt.setVisibility(View.GONE);
                edit_lokasi.setVisibility(View.GONE);
                edit_lokasi_txt.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit_lokasi_txt,InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
    /**
     * With the permission already held, goes straight on to the location UI; otherwise the answer
     * arrives in onRequestPermissionsResult.
     */
    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
            updateLocationUI();
        } else {
            ActivityCompat.requestPermissions(this, new
                            String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flag is cleared first, so a denial or an empty result (as when the request is
        // interrupted) leaves it false.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                    updateLocationUI();
                }
            }
        }
    }

    /**
     * Returns early when the map is not ready yet, since a permission result can arrive before
     * onMapReady.
     */
    private void updateLocationUI() {
        if (mMap == null) {
            return;
        }
        // setMyLocationEnabled can throw SecurityException without the permission; that case is
        // ignored here.
        try {
            if (mLocationPermissionGranted) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                getDeviceLocation();
            } else {
                mLastKnownLocation = null;
                getLocationPermission();
            }
        } catch (SecurityException e)  {
        }
    }
    /**
     * Only moves the camera; the resulting camera idle event is what turns the device position
     * into the candidate point.
     */
    private void getDeviceLocation() {
        try {
            if (mLocationPermissionGranted) {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            // Set the map's camera position to the current location of the device.
                            mLastKnownLocation = (Location) task.getResult();
                            // A successful task can still yield no location, in which case the
                            // camera goes to the client point at DEFAULT_ZOOM.
                            if(mLastKnownLocation == null){
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLang, DEFAULT_ZOOM));
                                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                            }else{
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(mLastKnownLocation.getLatitude(),
                                                mLastKnownLocation.getLongitude()), DEFAULT_ZOOM));
                                // Only a real device fix is stored through GueUtils.setLatitude
                                // and setLongitude.
                                GueUtils.setLatitude(DeliveryMapActivity.this,mLastKnownLocation.getLatitude());
                                GueUtils.setLongitude(DeliveryMapActivity.this,mLastKnownLocation.getLongitude());
                            }
                        } else {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLang, DEFAULT_ZOOM));
                            mMap.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                    }
                });
            }
        } catch(SecurityException e)  {
        }
    }
    /**
     * With GPS off, the dialog is shown only while GueUtils.getGpsStatus returns true; in that
     * branch updateLocationUI is not called here, and it runs from onResume if the user opened the
     * settings screen.
     */
    private void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER)){
            if(GueUtils.getGpsStatus(this))
                buildAlertMessageNoGps();
            else
                updateLocationUI();
        }else{
          updateLocationUI();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs the location setup only once per trip to the settings screen, then clears the flag.
        if(setting_gps) {
            setting_gps = false;
            updateLocationUI();
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside, so one of its three buttons must be
     * chosen.
     */
    private void buildAlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("GPS anda sedang tidak aktif, aktifkan GPS untuk dapatkan lokasi akurat anda?")
                .setCancelable(false)
                .setPositiveButton("Aktifkan GPS", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The flag is set so that onResume, not this click, continues the location
                        // setup after the settings screen closes.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        setting_gps = true;
                    }
                })
                .setNegativeButton("Tutup"  , new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                }).setNeutralButton("Jangan tampilkan lagi", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // Records false through GueUtils.setGpsStatus, which statusCheck consults before
                // showing this dialog.
                GueUtils.setGpsStatus(DeliveryMapActivity.this,false);
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only callback 1, the route request, is handled; a reply whose outer or inner status is not
     * ok just hides the progress bar.
     */
    @Override
    public void onTaskCompleted(String response, int callback) {
        if(callback==1){
            progressBar_maps.setVisibility(View.INVISIBLE);
            try{
                JSONObject object = new JSONObject(response);
                if(object.optString("status").equals("ok")){
                    // optString returns the "data" value as text whether it arrives as a string or
                    // a nested object, and it is parsed again here.
                    JSONObject object2 = new JSONObject(object.optString("data"));
                    if(object2.optString("status").equalsIgnoreCase("OK")){
                        // Only the first route and its first leg are used; a missing or empty
                        // array throws JSONException and ends in the not-found message below.
                        JSONArray data = object2.getJSONArray("routes");
                        JSONObject result = data.getJSONObject(0);
                        JSONArray legs = result.getJSONArray("legs");
                        JSONObject dataArray = legs.getJSONObject(0);
                        JSONObject distance = dataArray.getJSONObject("distance");
                        String jarak = distance.optString("text");
                        jarak_tempuh = jarak;
                        total_jarak_member.setText(jarak);
                        // The distance value is read as metres and rounded to one decimal km, for
                        // example 3456 becomes 3.456, then round(34.56) = 35, then 3.5.
                        double out = distance.optDouble("value");
                        out = out / 1000;
                        out = (double) Math.round(out * 10);
                        out = out/10;
                        String nama = dataArray.optString("end_address");
                        lokasi_txt.setText(nama);
                        // When the user is editing the address, the field is overwritten with the
                        // new address and the pencil button stays hidden.
                        if(edit_lokasi_txt.getVisibility()==View.VISIBLE){
                            edit_lokasi_txt.setText(dataArray.optString("end_address"));
                            edit_lokasi.setVisibility(View.GONE);
                        }else{
                            edit_lokasi.setVisibility(View.VISIBLE);
                        }
                        linier_telepon.setVisibility(View.VISIBLE);
                        // Confirmation is allowed from here on, but the over-limit branch below
                        // hides the confirm button again.
                        getData=true;
                        GueUtils.setLatitude(this,lat_member);
                        GueUtils.setLongitude(this,lng_member);
                        card_delivery.setVisibility(View.VISIBLE);
                        progressBar_maps.setVisibility(View.INVISIBLE);
                        // The limit is strict: with maks_km 10, a route of 10.0 km is still
                        // accepted.
                        if(out>maks_km){
                            siboncel.setVisibility(View.VISIBLE);
                            siboncel.setText("Jarak maksimal pengiriman yaitu "+maks_km+"km.");
                            set_lokasi_btn.setVisibility(View.GONE);
                            linier_telepon.setVisibility(View.GONE);
                            return;
                        }else if(out<min_jarak){
                            total_harga = min_harga;
                            total_ongkir_delivery.setText(GueUtils.getAngkaHarga(String.valueOf(total_harga)));
                        }else{
                            // Minimum fee plus the per-km price for the distance beyond min_jarak,
                            // for example 5000 + round((3.5 - 2) * 1000) = 6500.
                            total_harga = min_harga;
                            out = out-min_jarak;
                            out = out * harga_km;
                            total_harga = total_harga+(int) Math.round(out);
                            total_ongkir_delivery.setText(GueUtils.getAngkaHarga(String.valueOf(total_harga)));
                        }
                        set_lokasi_btn.setVisibility(View.VISIBLE);
                        siboncel.setVisibility(View.GONE);
                    }
                }
            }catch (JSONException e2){
                siboncel.setVisibility(View.VISIBLE);
                set_lokasi_btn.setVisibility(View.GONE);
                siboncel.setText("Nama Lokasi tidak ditemukan");
            }
        }
    }

    @Override
    public void onTimeOut() {

    }
}
