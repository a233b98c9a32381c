/*
 * Shows why a check-in or check-out failed, drawing the allowed project areas on a map. Flags and
 * a project list come from the launching Intent; init reads them and binds the views, then
 * showCheckInError fills the title, offsite button and distance message. Once the map is ready and
 * loaded, a circle and marker are drawn per project and the camera zooms to the first. Each button
 * posts an AttendanceGeoActivityEvent on the default EventBus and finishes, so the outcome reaches
 * the caller through the bus rather than an activity result.
 */
package com.renrirel.knownuggetssdk.activities.attendance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.bus.events.AttendanceGeoActivityEvent;
import com.renrirel.knownuggetssdk.modelClasses.Project;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AttendanceGeoMapActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    private GoogleMap googleMap;
    private boolean isCheckIn;
    private boolean showCheckInOutAnyway = false;
    private boolean hideClockInAnyway;
    private String statusText = "";
    /**
     * Raw list of Project from the "projects" extra; becomes null when the extra is absent.
     */
    private ArrayList projects = new ArrayList<>();
    private TextView retryView;
    private TextView cancelView;
    private TextView titleView;
    private TextView messageView;
    private TextView checkInOutAnywayView;

    /**
     * Pads the content by all four system bar insets.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        setContentView(AppResources.layout.activity_attendance_geo_map);
        View rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, AttendanceGeoMapActivity::applyWindowInsets);
        // init must run first: it reads isCheckIn and binds the views showCheckInError writes,
        // otherwise isCheckIn would still be false and the views null.
        init();
        showCheckInError(isCheckIn);

        FragmentManager myFragmentManager = getSupportFragmentManager();
        SupportMapFragment myMapFragment = (SupportMapFragment) myFragmentManager
                .findFragmentById(AppResources.id.map);
        // The map fragment comes from the inflated layout; getMapAsync calls onMapReady later.
        myMapFragment.getMapAsync(this);

    }

    private void init() {

        Intent launchIntent = getIntent();
        // Each missing boolean extra reads as false.
        isCheckIn = launchIntent.getBooleanExtra("isCheckIn", false);
        showCheckInOutAnyway = launchIntent.getBooleanExtra("showCheckInOutAnyway", false);
        hideClockInAnyway = launchIntent.getBooleanExtra("hideClockInAnyway", false);
        projects = launchIntent.getSerializableExtra("projects") != null ? (ArrayList) launchIntent.getSerializableExtra("projects") : null;

        retryView = findViewById(AppResources.id.tvRetry);
        cancelView = findViewById(AppResources.id.tvCancel);
        titleView = findViewById(AppResources.id.tvTitle);
        messageView = findViewById(AppResources.id.tvMessage);
        checkInOutAnywayView = findViewById(AppResources.id.tvCheckInOutAnyway);
        checkInOutAnywayView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Circles, markers and camera moves wait until the map has finished rendering.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Counts only projects actually drawn, so the zoom radius comes from the first
                // drawn project, not necessarily the first in the list.
                int currentIndex = 0;
                long radiusInMeters = 0;
                ArrayList markerOptions = new ArrayList<>();

                if (projects != null && projects.size() > 0) {
                    for (Project project : (ArrayList<Project>) projects) {
                        // Only each project's first coordinate is used. Entries without latitude,
                        // longitude or radius are skipped. Non-number lat/lng become 0, and a
                        // Double radius is truncated to whole meters.
                        if (project.getCoordinates() != null && project.getCoordinates().get(0) != null) {

                            HashMap locationHashmap = (HashMap) project.getCoordinates().get(0);
                            if (locationHashmap.get("latitude") != null && locationHashmap.get("longitude") != null &&
                                    locationHashmap.get("radius") != null) {

                                double lat = locationHashmap.get("latitude") instanceof Number ? ((Number) locationHashmap.get("latitude")).doubleValue() : 0;
                                double lng = locationHashmap.get("longitude") instanceof Number ? ((Number) locationHashmap.get("longitude")).doubleValue() : 0;
                                long radius = 0;
                                // A radius stored as an Integer or any type other than Double or
                                // Long stays 0, giving a zero-size circle.
                                if (locationHashmap.get("radius") instanceof Double) {
                                    radius = ((Double) locationHashmap.get("radius")).longValue();
                                } else if (locationHashmap.get("radius") instanceof Long) {
                                    radius = (Long) locationHashmap.get("radius");
                                }


                                LatLng projectLatLng = new LatLng(lat, lng);
                                CircleOptions circleOptions = new CircleOptions();
                                circleOptions.radius(radius);
                                circleOptions.strokeColor(Color.rgb(121, 75, 215));
                                // API 26 and above get a fill with alpha 126 of 255; older
                                // versions get the same color fully opaque.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    circleOptions.fillColor(Color.argb(126, 0, 193, 178));
                                } else {
                                    circleOptions.fillColor(Color.rgb(0, 193, 178));
                                }
                                circleOptions.center(projectLatLng);
                                if (currentIndex == 0) {
                                    radiusInMeters = radius;
                                }
                                googleMap.addCircle(circleOptions);


                                MarkerOptions markerOptions1 = new MarkerOptions().position(projectLatLng);
                                googleMap.addMarker(markerOptions1);
                                markerOptions.add(markerOptions1);
                                currentIndex = currentIndex + 1;

                            }
                        }
                    }
                }
                // The camera jumps 5 levels past the target and animates down over 2000 ms; radius
                // 800 m gives target 13.5, so it starts at 18.5.
                if (markerOptions.size() > 0) {
                    float zoomLevel = calculateZoomLevel(radiusInMeters);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom((((MarkerOptions) markerOptions.get(0)).getPosition()), 5f + zoomLevel));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 2000, null);
                }

            }
        });

    }

    /**
     * Every handled tap posts a new event and finishes: cancel sets only cancelled, retry sets
     * retry plus the check-in flag, and the offsite button sets the check-in flag plus
     * checkInAnyway or checkOutAnyway. Other view ids do nothing.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == AppResources.id.tvCancel) {
            AttendanceGeoActivityEvent attendanceGeoActivityEvent = new AttendanceGeoActivityEvent();
            attendanceGeoActivityEvent.setCancelled(true);
            EventBus.getDefault().post(attendanceGeoActivityEvent);
            finish();
        } else if (v.getId() == AppResources.id.tvRetry) {
            AttendanceGeoActivityEvent attendanceGeoActivityEvent = new AttendanceGeoActivityEvent();
            attendanceGeoActivityEvent.setRetry(true);
            attendanceGeoActivityEvent.setCheckIn(isCheckIn);
            EventBus.getDefault().post(attendanceGeoActivityEvent);
            finish();
        } else if (v.getId() == AppResources.id.tvCheckInOutAnyway) {
            if (isCheckIn) {
                AttendanceGeoActivityEvent attendanceGeoActivityEvent = new AttendanceGeoActivityEvent();
                attendanceGeoActivityEvent.setCheckIn(true);
                attendanceGeoActivityEvent.setCheckInAnyway(true);
                EventBus.getDefault().post(attendanceGeoActivityEvent);
            } else {
                AttendanceGeoActivityEvent attendanceGeoActivityEvent = new AttendanceGeoActivityEvent();
                attendanceGeoActivityEvent.setCheckIn(false);
                attendanceGeoActivityEvent.setCheckOutAnyway(true);
                EventBus.getDefault().post(attendanceGeoActivityEvent);
            }
            finish();
        }

    }

    /**
     * Halves the zoom for each doubling of radius per 100 m. For example, 800 m gives scale 8, so
     * 16 − 3 = 13 and the result is 13.5. With 300 m, 16 − 1.58 truncates to 14, giving 14.5, and
     * radius 0 gives 0.5. Radii under 100 m use scale 1, giving 16.5.
     */
    public float calculateZoomLevel(long radiusInMeters) {
        double zoomLevel = 0;
        if (radiusInMeters != 0) {
            // Integer division rounds down, so 150 m and 199 m also give scale 1 and zoom 16.5.
            long scale = Math.max(1, radiusInMeters / 100);
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return (float) zoomLevel + .5f;
    }

    private void showCheckInError(boolean isCheckIn) {

        if (isCheckIn) {
            titleView.setText(AppResources.string.could_not_check_in);
            // The offsite button is shown only when showCheckInOutAnyway is true and
            // hideClockInAnyway is false; otherwise it keeps its layout visibility.
            if (showCheckInOutAnyway && !hideClockInAnyway) {
                checkInOutAnywayView.setVisibility(View.VISIBLE);
                checkInOutAnywayView.setText(AppResources.string.check_in_offsite);
            }

        } else {
            titleView.setText(AppResources.string.could_not_check_out);
            if (showCheckInOutAnyway && !hideClockInAnyway) {
                checkInOutAnywayView.setVisibility(View.VISIBLE);
                checkInOutAnywayView.setText(AppResources.string.check_out_offsite);
            }

        }

        try {
            // Uses the first project whether or not it was drawn; its distance is rounded to two
            // decimals, so 1.23456 gives round(123.456) = 123, then 1.23. A null or empty list
            // throws, and the message keeps its layout text.
            messageView.setText(getString(AppResources.string.your_closest_area) + ((Project) projects.get(0)).getName() + " is " + Math.round(((Project) projects.get(0)).getDistanceInMeters() * 100.0) / 100.0 + " KM away.");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
