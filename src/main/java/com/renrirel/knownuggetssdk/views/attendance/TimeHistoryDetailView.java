/*
 * Full-screen detail view for one attendance event, filled from the hosting Activity's intent
 * extras. Construction reads the serialized event under "event" plus the hideAttendanceAddress and
 * specialField extras. It then inflates the layout into itself, binds the child views, and runs
 * setDetails once to fill header, time, project, beacon, notes, address, turbo charger and mask
 * texts. Tapping the map icon sends a geo URI to Google Maps, or shows a toast when the location
 * cannot be used or no such app is installed. Without intent extras nothing is inflated and the
 * view stays empty.
 */
package com.renrirel.knownuggetssdk.views.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class TimeHistoryDetailView extends ScrollView implements View.OnClickListener {

    private TextView eventNameView, timeView, typeView, dateView, beaconNameView,optionalFieldView;
    private TextView notesView, addressView, turboChargerView, maskView;
    private ImageView eventIcon, beaconIcon, openMapIcon;
    private CardView notesCard, addressCard;
    /**
     * Event read from the intent in init; openMap reads it again on each tap.
     */
    private AttendanceEvent attendanceEvent;
    /**
     * True hides the address card. Bundle.getBoolean gives false when the extra is absent.
     */
    private boolean hideAddress;
    /**
     * Label for the event's special field, used by setEventHeader when non-empty.
     */
    private String specialField;

    public TimeHistoryDetailView(Context context) {
        super(context);
        init(context, null);
    }

    public TimeHistoryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimeHistoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs){
        // The context is cast to Activity, so this view can only be built inside an Activity.
        Bundle intentExtras=((Activity)getContext()).getIntent().getExtras();
        if (intentExtras != null) {
            attendanceEvent=(AttendanceEvent) intentExtras.getSerializable("event");
            hideAddress=intentExtras.getBoolean("hideAttendanceAddress");
            specialField=intentExtras.getString("specialField");

            LayoutInflater inflater=LayoutInflater.from( getContext() );
            if(inflater!=null){
                // With attachToRoot true the returned view is this ScrollView itself, so the
                // lookups in bindViews search its inflated children.
                View view=inflater.inflate(AppResources.layout.view_time_history_detail, this, true);
                if(view!=null){
                    setBackgroundColor(Color.parseColor("#FFFFFF"));
                    // Binding must come before setDetails, which writes to the fields bindViews
                    // assigns.
                    bindViews(view);
                    setDetails(attendanceEvent);

                }

            }
        }



    }

    private void bindViews(View view) {

        eventNameView = (TextView) view.findViewById( AppResources.id.tvEventName);
        timeView = (TextView) view.findViewById( AppResources.id.tvTime);
        typeView = (TextView) view.findViewById( AppResources.id.tvType);
        optionalFieldView = (TextView) view.findViewById( AppResources.id.tvOptionalField);
        dateView = (TextView) view.findViewById( AppResources.id.tvDate);
        beaconNameView = (TextView) view.findViewById( AppResources.id.tvBeaconName);

        openMapIcon = (ImageView) view.findViewById( AppResources.id.ivOpenMap);
        eventIcon = (ImageView) view.findViewById( AppResources.id.ivEventIcon);
        beaconIcon = (ImageView) view.findViewById( AppResources.id.ivBeacon);

        notesCard = (CardView) view.findViewById( AppResources.id.cvNotes);
        notesView = (TextView) view.findViewById( AppResources.id.tvNotes);

        addressCard = (CardView) view.findViewById( AppResources.id.cvAddress);
        addressView = (TextView) view.findViewById( AppResources.id.tvAddress);

        turboChargerView = (TextView) view.findViewById(AppResources.id.tvTurboCharger);
        maskView = (TextView) view.findViewById(AppResources.id.tvMask);

        openMapIcon.setOnClickListener(this);

    }

    /**
     * A null event leaves every child as inflated.
     */
    private void setDetails(AttendanceEvent attendanceEvent){

        if (attendanceEvent != null) {
            setPrimaryDetails(attendanceEvent);
            setBeaconDetails(attendanceEvent);
            setNotes(attendanceEvent);
            setLocationDetails(attendanceEvent);
            setTurboCharger(attendanceEvent);
            setMask(attendanceEvent);
        }

    }

    private void setEventHeader(Context context, AttendanceEvent attendanceEvent) {
        // Only the exact strings checkIn and Check In count as check-in. Any other value, such as
        // checkin, gets the check-out text, red colour and exit icon.
        if (attendanceEvent.getEvent().equals("checkIn") || attendanceEvent.getEvent().equals("Check In")) {
            eventNameView.setText(context.getString(AppResources.string.check_in));
            eventNameView.setTextColor(ContextCompat.getColor(context, AppResources.color.green_color_picker));
            eventIcon.setImageResource(AppResources.drawable.ic_enter);

        } else {
            eventNameView.setText(context.getString(AppResources.string.check_out));
            eventNameView.setTextColor(ContextCompat.getColor(context, AppResources.color.red));
            eventIcon.setImageResource(AppResources.drawable.ic_exit);
        }

        // The optional field is hidden when the event has no special field value.
        if(attendanceEvent.getSpecialField()!=null && !attendanceEvent.getSpecialField().isEmpty()){

            optionalFieldView.setVisibility(View.VISIBLE);
            if(this.specialField!=null && !this.specialField.isEmpty()){
                // The "label : value" form is used only when the turbo charger text is missing or
                // empty; otherwise the raw value is shown.
                if(attendanceEvent.getTurboCharger() != null && !attendanceEvent.getTurboCharger().isEmpty()){
                    optionalFieldView.setText(attendanceEvent.getSpecialField());
                }else{
                    optionalFieldView.setText(String.format("%s : %s",this.specialField,attendanceEvent.getSpecialField()));
                }


            }else{
                // Without an intent label, the raw value is shown.
                optionalFieldView.setText(attendanceEvent.getSpecialField());
            }
        }else{
            optionalFieldView.setVisibility(View.GONE);
        }



    }

    private void setNotes(AttendanceEvent attendanceEvent) {
        if(attendanceEvent.getNotes()!=null && !attendanceEvent.getNotes().isEmpty()){
            notesCard.setVisibility(View.VISIBLE);
            notesView.setText(attendanceEvent.getNotes());
        }else{
            notesCard.setVisibility(View.GONE);
        }

    }

    private void setBeaconDetails(AttendanceEvent attendanceEvent) {
        if (attendanceEvent != null) {

            // A non-null beaconNearMe that is not a HashMap leaves the beacon views as inflated.
            if (attendanceEvent.getBeaconNearMe() != null) {
                if (attendanceEvent.getBeaconNearMe() instanceof HashMap) {
                    String beaconName = (String) ((HashMap) attendanceEvent.getBeaconNearMe()).get("beaconName");

                    if (beaconName != null && !beaconName.isEmpty()) {
                        beaconNameView.setVisibility(View.VISIBLE);
                        beaconIcon.setVisibility(View.VISIBLE);
                        beaconNameView.setText(beaconName);
                    } else {
                        beaconNameView.setVisibility(View.GONE);
                        beaconIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                beaconNameView.setVisibility(View.GONE);
                beaconIcon.setVisibility(View.GONE);
            }

        }
    }

    private void setPrimaryDetails(AttendanceEvent attendanceEvent) {
        setEventHeader(getContext(),attendanceEvent);
        setTimeAndDate(attendanceEvent);
        setTypeDetails(attendanceEvent);
        setOptionalField(attendanceEvent);
    }

    private void setOptionalField(AttendanceEvent attendanceEvent){

    }

    private void setTypeDetails(AttendanceEvent attendanceEvent) {
        // A missing or empty project leaves typeView with its inflated text.
        if (attendanceEvent.getProject() != null && !attendanceEvent.getProject().isEmpty()) {
            typeView.setText(attendanceEvent.getProject());
        }
    }

    private void setTimeAndDate(AttendanceEvent attendanceEvent) {

        // Both strings come from createdAt: 12-hour time with an AM/PM marker, and day, short
        // month name and four-digit year. Any exception leaves both views unchanged.
        try {
            String time= TimeUtils.getDateString(attendanceEvent.getCreatedAt(),"hh:mm a");
            String date= TimeUtils.getDateString(attendanceEvent.getCreatedAt(),"dd MMM yyyy");
            timeView.setText(time);
            dateView.setText(date);
        } catch (Exception e) {
        }

    }

    private void setLocationDetails(AttendanceEvent attendanceEvent) {
        // The address shows only when location is a HashMap with a non-empty address and
        // hideAddress is false. Every other case hides the card.
        if(attendanceEvent.getLocation() instanceof HashMap){
            String address=(String)(((HashMap)attendanceEvent.getLocation()).get("address"));
            if(address!=null && !address.isEmpty() && !hideAddress){
                addressCard.setVisibility(View.VISIBLE);
                addressView.setText(address);
            }else{
                addressCard.setVisibility(View.GONE);
            }

        }else{
            addressCard.setVisibility(View.GONE);
        }
    }

    private void setTurboCharger(AttendanceEvent attendanceEvent) {
        if (attendanceEvent.getTurboCharger() != null && !attendanceEvent.getTurboCharger().isEmpty()) {
            turboChargerView.setVisibility(View.VISIBLE);
            turboChargerView.setText(attendanceEvent.getTurboCharger());
        } else {
            turboChargerView.setVisibility(View.GONE);
        }
    }


    private void setMask(AttendanceEvent attendanceEvent) {
        // maskView's text is set only when mlDetails holds a String label. Its visibility is not
        // changed here, so otherwise it keeps its inflated state.
        if (attendanceEvent.getMlDetails() != null && !attendanceEvent.getMlDetails().isEmpty()) {
            if (attendanceEvent.getMlDetails().containsKey("label") && attendanceEvent.getMlDetails().get("label") instanceof String) {
                String maskState = (String) attendanceEvent.getMlDetails().get("label");
                // Any label other than mask, in any letter case, takes the without-mask text.
                if (maskState.equalsIgnoreCase("mask")) {
                    // Compared with "checkin" ignoring case or with "Check In", so both forms the
                    // header accepts take the checked-in text.
                    if (attendanceEvent.getEvent().equalsIgnoreCase("checkin") || attendanceEvent.getEvent().equals("Check In")) {
                        maskView.setText(getContext().getString(AppResources.string.checked_in_with_mask));
                    } else {
                        maskView.setText(getContext().getString(AppResources.string.checked_out_with_mask));
                    }
                } else {
                    if (attendanceEvent.getEvent().equalsIgnoreCase("checkin") || attendanceEvent.getEvent().equals("Check In")) {
                        maskView.setText(getContext().getString(AppResources.string.checked_in_without_mask));
                    } else {
                        maskView.setText(getContext().getString(AppResources.string.checked_out_without_mask));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.id.ivOpenMap) {
            openMap();
        }
    }

    /**
     * Does nothing unless the event's location is a HashMap.
     */
    private void openMap() {
        try {
            if (attendanceEvent != null && attendanceEvent.getLocation() instanceof HashMap) {
                Map<String, Object> attendanceLocationMap = (HashMap<String, Object>)attendanceEvent.getLocation();
                double attendanceLatitude, attendanceLongitude;
                // Conversion throws if latitude or longitude is missing or not a number. The catch
                // below then shows the incorrect-address toast.
                attendanceLatitude = ((Number) attendanceLocationMap.get("latitude")).doubleValue();
                attendanceLongitude = ((Number) attendanceLocationMap.get("longitude")).doubleValue();

                boolean inaccurate = false;
                if (attendanceLocationMap.containsKey("inaccurate")) {
                    // When present, inaccurate must be a Boolean. Any other value throws and ends
                    // in the incorrect-address toast.
                    inaccurate = (boolean) attendanceLocationMap.get("inaccurate");
                }
                String time=TimeUtils.getDateString(attendanceEvent.getCreatedAt(),"hh:mm aa");

                // A position of exactly 0,0 is treated as having no recorded location.
                if (attendanceLatitude == 0 && attendanceLongitude == 0) {
                    showToast(AppResources.string.incorrect_address);
                } else {
                    launchMap(attendanceLatitude, attendanceLongitude,
                            attendanceEvent.getEvent(),
                            attendanceEvent.getProject(),
                            time, inaccurate, getContext());
                }
            }
        } catch (Exception e) {
            showToast(AppResources.string.incorrect_address);
        }

    }

    /**
     * Builds a geo URI centred on the point, with a label in parentheses after the q coordinates.
     * Example: 12.5, 77.25, checkIn, project Site A, time 09:30 AM gives
     * geo:12.5,77.25?q=12.5,77.25 (Checked in at Site A at 09:30 AM).
     */
    private void launchMap(double attendanceLatitude, double attendanceLongitude, String event,
                           String project, String time, boolean inaccurate, Context context) {
        String eventText;
        // Exact match on "checkIn" or "Check In", the forms the header treats as check-in.
        if (event.equals("checkIn") || event.equals("Check In")) {
            eventText = "Checked in";
        } else {
            eventText = "Checked out";
        }
        Uri gmmIntentUri;
        // An inaccurate fix adds "(approximate)" after the event text in the label.
        if (inaccurate) {
            gmmIntentUri = Uri.parse("geo:" + attendanceLatitude + "," + attendanceLongitude + "?q=" +
                    attendanceLatitude + "," + attendanceLongitude +
                    " (" + eventText + " (approximate) at " + project + " at " + time + ")");
        } else {
            gmmIntentUri = Uri.parse("geo:" + attendanceLatitude + "," + attendanceLongitude + "?q=" +
                    attendanceLatitude + "," + attendanceLongitude +
                    " (" + eventText + " at " + project + " at " + time + ")");
        }
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Setting the package limits the intent to Google Maps. resolveActivity returns null when
        // it is not installed, and the toast is shown instead of calling startActivity.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(mapIntent);
        } else {
            showToast(AppResources.string.no_maps_app_founs);
        }
    }

    /**
     * Takes a string resource id, not text.
     */
    private void showToast(int message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
