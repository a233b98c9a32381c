/*
 * Builds the admin-and-tools screen: a list of setting rows whose labels drive what each tap does,
 * plus popups for choosing a language or camera. onCreate shows rows only for an authenticated
 * user. It starts a one-time read of available languages, then chains an admin check and a
 * mirrored-preferences fetch to decide which optional rows to add before the fixed rows are
 * appended and the adapter is bound. Language and camera choices share one reusable PopupWindow
 * and ListView, and two mode flags tell the popup's click listener how to read the tapped
 * position. Sign-out is static so it can be started from other screens, and it may switch to
 * another stored organisation instead of ending the session.
 */
package com.renrirel.knownuggets.service.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggets.service.KnowMultiOrg;
import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.MainActivity;
import com.renrirel.knownuggets.service.activities.attendancereport.AttendanceReportActivity;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.credit.CreditActivity;
import com.renrirel.knownuggets.service.activities.diagnostics.DiagnosticsActivity;
import com.renrirel.knownuggets.service.activities.log.LogActivity;
import com.renrirel.knownuggets.service.activities.nearby.NearByActivity;
import com.renrirel.knownuggets.service.utils.AccountPrefs;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggets.service.utils.LogUserHelper;
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils;
import com.renrirel.knownuggetssdk.Analytics;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SettingsActivity extends BaseActivity {

   private ListView lvSettings;
   private SettingAdapter mAdapter;
   /**
    * Holds the window most recently shown so PopUpWindowOnClickListener can dismiss it; it ends up
    * pointing at the same object as popWindow.
    */
   private PopupWindow popupWindow;
   /**
    * Created lazily by popupWindow() and reused for both the language and the camera popups.
    */
   private PopupWindow popWindow;
   private ListView listView;
   /**
    * Starts empty and is replaced when the languages read returns, so a popup opened before that
    * shows no entries; popupWindow() sorts it in place, and click positions index this sorted
    * array.
    */
   private String[] langArray = new String[0];
   /**
    * Holds a language key (the child key under "languages"), not its display text; it comes from
    * preferences and changes when the user picks a language.
    */
   private String selectedLanguage = "en";
   /**
    * Maps a language's display value to its key, used to turn a tapped label back into the key to
    * store.
    */
   private ArrayMap<String, String> langMap = new ArrayMap<>();
   /**
    * Maps a language key to its display value, used to show the current language on its row.
    */
   private ArrayMap<String, String> actualLangMap = new ArrayMap<>();
   private ArrayList<String> languages = new ArrayList<>();
   /**
    * Receives the optional rows first and the fixed rows last; the adapter keeps a reference to
    * this same list.
    */
   private ArrayList<String> settingsList = new ArrayList<>();
   private String[] mCameraOptions;
   /**
    * This flag and isLanguageSelected are set as an opposite pair before a popup opens, so only
    * one mode is active when an option is tapped.
    */
   private boolean isCameraPrefSelected = false;
   private boolean isLanguageSelected = false;

   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      preventScreenShot(getWindow());
      setContentView(R.layout.activity_settings);

      try {
         GoogleAnalytics.setScreenView(SettingsActivity.this, "SettingsActivity");
      } catch (Exception e) {
         e.printStackTrace();
      }

      setToolbarTitle(getString(R.string.admin_and_tools));
      initViews();

      // Without authentication no adapter is set and the list stays empty.
      if (Helper.isAuthenticated(this)) {
         getLanguages();

         // A cancelled or failed admin check only skips the attendance-report row; the preferences
         // fetch is returned either way, so the chain always goes on.
         Helper.isAdmin(SettingsActivity.this).continueWithTask(new Continuation<Boolean, Task<Preferences>>() {
            @Override public Task<Preferences> then(@NonNull Task<Boolean> task) throws Exception {
               if (!task.isCancelled() && !task.isFaulted()) {
                  if (task.getResult()) {
                     settingsList.add(getString(R.string.attendance_report));
                  }
               }

               return PreferenceMirrorHelper.getMirroredPreferences(SettingsActivity.this);
            }
         }).continueWith(new Continuation<Preferences, Object>() {
            // All three branches end in setItemsInSettingsList, so the fixed rows and the adapter
            // appear even when preferences fail or are null; only the nearby, logs and camera rows
            // depend on them. Resulting order: attendance report, nearby, logs, camera, then the
            // fixed rows.
            @Override public Object then(@NonNull Task<Preferences> task) throws Exception {
               if (!task.isCancelled() && !task.isFaulted()) {
                  if (task.getResult() != null) {
                     Preferences userPreferences = task.getResult();
                     // Set before the adapter is built so the language row can show the stored
                     // language on first draw.
                     selectedLanguage = userPreferences.getPrefLang();
                     boolean isBeaconNearbyAllowed = userPreferences.getIsBeaconNearby();
                     boolean isLogAllowed = userPreferences.getIsLogReq();
                     boolean isCameraPrefAllowed = userPreferences.getIsKiosk();

                     if (isBeaconNearbyAllowed) {
                        settingsList.add(getString(R.string.nearby));
                     }

                     if (isLogAllowed) {
                        settingsList.add(getString(R.string.logs));
                     }

                     if (isCameraPrefAllowed) {
                        settingsList.add(getString(R.string.camera_pref));
                     }

                     setItemsInSettingsList(settingsList);
                  } else {
                     setItemsInSettingsList(settingsList);
                  }
               } else {
                  setItemsInSettingsList(settingsList);
               }

               return null;
            }
         });
      }
   }

   /**
    * Reads the "languages" node once from the SDK's database instance. For each child with a
    * non-null value, say key "fr" with value "French", it adds "French" to languages, maps
    * "French" to "fr" in langMap and "fr" to "French" in actualLangMap.
    */
   private void getLanguages() {
      FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this));
      DatabaseReference myRef = firebaseDatabase.getReference().child("languages");
      myRef.addListenerForSingleValueEvent(new ValueEventListener() {
         @Override
         public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
               for (DataSnapshot data : dataSnapshot.getChildren()) {
                  if (data != null) {
                     if (data.getValue() != null) {
                        languages.add(data.getValue().toString());
                        langMap.put(data.getValue().toString(), data.getKey());
                        actualLangMap.put(data.getKey().toString(), data.getValue().toString());
                     }
                  }
               }
            }
            // Runs even when the node is missing, leaving langArray built from whatever languages
            // already holds.
            langArray = languages.toArray(new String[0]);
         }

         @Override
         public void onCancelled(@NonNull DatabaseError databaseError) {

         }
      });
   }

   private void initViews() {
      lvSettings = findViewById(R.id.settingsListView);
   }

   /**
    * Mutates the list it is given, so calling this twice with settingsList would add the fixed
    * rows twice.
    */
   private void setItemsInSettingsList(ArrayList<String> list) {
      list.add(getString(R.string.language_selection));
      list.add(getString(R.string.diagnostics));
      list.add(getString(R.string.credits_str));
      list.add(getString(R.string.signout));

      setSettingsList(list);
   }

   private void setSettingsList(ArrayList<String> list) {
      mAdapter = new SettingAdapter(list);
      lvSettings.setAdapter(mAdapter);

      // Rows are told apart by the text of the row's first child, compared case-insensitively with
      // string resources, so a row label must match its resource for the tap to do anything; the
      // position argument is not used.
      lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            if (view instanceof LinearLayout) {
               LinearLayout linearLayout = (LinearLayout) view;
               if (linearLayout.getChildAt(0) != null) {
                  if (linearLayout.getChildAt(0) instanceof TextView) {
                     if (((TextView) linearLayout.getChildAt(0)).getText()
                             .toString()
                             .equalsIgnoreCase(getString(R.string.language_selection))) {
                        showLanguagesPopupWindow(view);
                     } else if (((TextView) linearLayout.getChildAt(0)).getText()
                             .toString()
                             .equalsIgnoreCase(getString(R.string.diagnostics))) {
                        startActivity(new Intent(SettingsActivity.this, DiagnosticsActivity.class));
                     } else if (((TextView) linearLayout.getChildAt(0)).getText()
                             .toString()
                             .equalsIgnoreCase(getString(R.string.logs))) {
                        startActivity(new Intent(SettingsActivity.this, LogActivity.class));
                     } else if (((TextView) linearLayout.getChildAt(0)).getText()
                             .toString()
                             .equalsIgnoreCase(getString(R.string.camera_pref))) {
                        showCameraPref(view);
                     } else if (((TextView) linearLayout.getChildAt(0)).getText().toString().equalsIgnoreCase(getString(R.string.attendance_report))) {
                        startActivity(new Intent(SettingsActivity.this, AttendanceReportActivity.class));
                     } else if (((TextView) linearLayout.getChildAt(0)).getText().toString().equalsIgnoreCase(getString(R.string.nearby))) {
                        startActivity(new Intent(SettingsActivity.this, NearByActivity.class));
                     } else if (((TextView) linearLayout.getChildAt(0)).getText().toString().equalsIgnoreCase(getString(R.string.credits_str))) {
                        startActivity(new Intent(SettingsActivity.this, CreditActivity.class));
                     } else if (((TextView) linearLayout.getChildAt(0)).getText()
                             .toString()
                             .equalsIgnoreCase(getString(R.string.signout))) {
                        askSignOut(SettingsActivity.this);
                     }
                  }
               }
            } else if (view instanceof RelativeLayout) {
               RelativeLayout relativeLayout = (RelativeLayout) view;
               if (((TextView) relativeLayout.getChildAt(0)).getText()
                       .toString()
                       .equalsIgnoreCase(getString(R.string.language_selection))) {
                  showLanguagesPopupWindow(view);
               } else if (((TextView) relativeLayout.getChildAt(0)).getText().toString().equalsIgnoreCase((getString(R.string.camera_pref)))) {
                  showCameraPref(view);
               }
            }
         }
      });
   }

   private void showLanguagesPopupWindow(View mView) {
      // Flags are set before the popup is built so the shared click listener reads the position as
      // a language.
      isLanguageSelected = true;
      isCameraPrefSelected = false;
      popupWindow = popupWindow(langArray);
      popupWindow.showAtLocation(mView, Gravity.CENTER, 0, -50);
      popupWindow.showAsDropDown(mView, -10, 0);
   }

   /** Asks whether to sign out and, on Yes, signs out; Settings' Sign out and the main screen's drawer both ask here. */
   public static void askSignOut(Context context) {
      // Cancel does nothing; only OK reaches onSignOut.
      AlertDialogHelper.showTitleMessageDialog(context, "Sign out", "Do you want to sign out?", true, true, new AlertDialogHelper.OkCancelListener() {
         @Override public void onOkClicked() {
            onSignOut(context);
         }

         @Override public void onCancelClicked() {

         }
      });
   }

   /**
    * Records the logout and clears notifications, gamification points and chat preferences. It
    * then signs out of the current organisation and any other stored organisation with the same
    * phone number, and keeps the rest.
    */
   private static void onSignOut(Context context) {
      LogUserHelper.lastLogout(context);
      MainActivity.clearNotification(context);
      Helper.removeGamificationPoint(context);
      Helper.removeChatPref(context);

      // Read before it is cleared further down, since it decides which organisations are signed
      // out.
      String currentDbKey = SharedPrefsUtils.getString("Knownuggets", "current_db_key");

      HashMap<String, HashMap<String, String>> allOrgList = AccountPrefs.getAllOrgList();
      HashMap<String, HashMap<String, String>> newOrgList = new HashMap<>();

      if (allOrgList != null && allOrgList.size() > 0) {
         for (String dbKey : allOrgList.keySet()) {
            HashMap<String, String> dbKeyAndOrgIdMap = allOrgList.get(dbKey);

            // Example: stored keys A (current), B with A's phone number and C with another. A and
            // B are signed out and logged, and newOrgList ends up as {C}.
            if (currentDbKey.equals(dbKey) || KnowMultiOrg.getPhoneNumber(currentDbKey).equals(KnowMultiOrg.getPhoneNumber(dbKey))) {
               if (dbKeyAndOrgIdMap != null) {
                  Log.d("auth", dbKey + " singed out");
                  KnowNuggetsSDK.getInstance().doOnSignOut(context, dbKey, dbKeyAndOrgIdMap.get("orgId"), true);
                  new Analytics(context).logUserLogoutEvent(dbKey);
               }
            } else {
               // The entry is kept as is, even when its inner map is null.
               newOrgList.put(dbKey, dbKeyAndOrgIdMap);
            }
         }

         // The stored list is replaced by the survivors, so signed-out organisations are no longer
         // offered.
         AccountPrefs.saveOrgListByReplacing(newOrgList);

         SharedPrefsUtils.set("Knownuggets", "current_db_key", "");

         // Switches to the first key the HashMap yields; that iteration order is not defined, so
         // which remaining organisation becomes current is not fixed.
         if (newOrgList.size() > 0) {
            for (String dbKey : newOrgList.keySet()) {
               KnowMultiOrg knowMultiOrg = new KnowMultiOrg();
               knowMultiOrg.switchCurrentOrg(context, dbKey);
               break;
            }
         } else {
            // No organisation remains, so the last-user sign-out path runs.
            MainActivity.onLastUserSignOut(context);
         }
      }
   }

   /**
    * Reuses the same window and list view on each call, replacing the adapter and click listener
    * and reapplying the window settings before returning it.
    */
   public PopupWindow popupWindow(String[] strings) {
      if (popWindow == null) {
         popWindow = new PopupWindow(this);
      }

      if (listView == null) {
         listView = new ListView(this);
      }

      try {
         // Sorting is in place on the array passed in, so langArray or mCameraOptions is itself
         // reordered and the listener's position lookup matches what is shown. For the camera
         // options, "Back Camera" sorts before "Front Camera", so position 0 is Back.
         Arrays.sort(strings);
         listView.setAdapter(langAdapter(strings));
      } catch (Exception e) {
         e.printStackTrace();
      }

      listView.setOnItemClickListener(new SettingsActivity.PopUpWindowOnClickListener());

      popWindow.setFocusable(true);
      popWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      popWindow.setContentView(listView);
      popWindow.setTouchable(true);
      popWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

      return popWindow;
   }

   private ArrayAdapter<String> langAdapter(final String[] arr) {
      // getView builds a new TextView for every row with the regular custom font, 18 size and 20
      // padding, and ignores convertView.
      return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arr) {
         @NonNull @Override public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            String lang = getItem(position);
            TextView textView = new TextView(SettingsActivity.this);
            textView.setTypeface(CustomFonts.getInstance().getRegularTypeFace(SettingsActivity.this));
            textView.setText(lang);
            textView.setTextSize(18);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setPadding(20, 20, 20, 20);
            return textView;
         }
      };
   }

   private void showCameraPref(View mView) {
      isCameraPrefSelected = true;
      isLanguageSelected = false;
      // A new array each call, so the sort in popupWindow() always starts from this order.
      mCameraOptions = new String[] { "Front Camera", "Back Camera" };
      popupWindow = popupWindow(mCameraOptions);
      popupWindow.showAtLocation(mView, Gravity.CENTER, 0, -50);
      popupWindow.showAsDropDown(mView, -10, 0);

      // With a background drawable the content view sits inside an extra wrapper, so two parents
      // up reach the window's root view. Because popupWindow() sets a white background, the second
      // branch is the one taken here.
      View container;
      if (popupWindow.getBackground() == null) {
         container = (View) popupWindow.getContentView().getParent();
      } else {
         container = (View) popupWindow.getContentView().getParent().getParent();
      }

      WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
      WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
      // Dims the activity behind the popup to 30 percent; this is done only for the camera popup.
      p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      p.dimAmount = 0.3f;
      wm.updateViewLayout(container, p);
   }

   /**
    * Holds the caller's list rather than a copy, so later changes to settingsList show after
    * notifyDataSetChanged.
    */
   private class SettingAdapter extends BaseAdapter {
      private ArrayList<String> settings;

      public SettingAdapter(ArrayList<String> settings) {
         this.settings = settings;
      }

      @Override public int getCount() {
         return settings.size();
      }

      @Override public Object getItem(int i) {
         return i;
      }

      @Override public long getItemId(int i) {
         return i;
      }

      @Override public int getViewTypeCount() {
         return 2;
      }

      /**
       * Type 0 marks the language and camera rows, which use the layout with a value field. Type 1
       * covers all other rows. The count of 2 in getViewTypeCount must match, so recycled views
       * are only reused for rows of the same type.
       */
      @Override public int getItemViewType(int position) {
         if (settings.get(position).equalsIgnoreCase(getApplicationContext().getString(R.string.language_selection)) || settings.get(position)
                 .equalsIgnoreCase(getApplicationContext().getString(R.string.camera_pref))) {
            return 0;
         }
         return 1;
      }

      @Override public View getView(int position, View view, ViewGroup parent) {
         int type = getItemViewType(position);
         ViewHolder mViewHolder = null;

         // A new view gets a ViewHolder stored as its tag; a recycled view reuses that holder
         // instead of looking up its children again.
         if (view == null) {
            if (type == 0) {
               view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_language_rowview, null);
            } else {
               view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_row_view, null);
            }
            mViewHolder = new ViewHolder(view);
            view.setTag(mViewHolder);
         } else {
            mViewHolder = (ViewHolder) view.getTag();
         }

         if (type == 0) {
            // Both type-0 rows first get the language text; the camera row then overwrites it
            // below.
            if (selectedLanguage != null && !selectedLanguage.isEmpty()) {
               try {
                  mViewHolder.mSelectedLanguage.setText(actualLangMap.get(selectedLanguage.toString()));
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            if (settings.get(position).equalsIgnoreCase(getString(R.string.camera_pref))) {
               // Defaults to true, so the front camera is shown until the user picks otherwise.
               boolean isFrontCam = SharePrefUtils.getBoolean(SettingsActivity.this, "KNOW_CAM_PREF", "isFrontCam", true);

               if (isFrontCam) {
                  try {
                     mViewHolder.mSelectedLanguage.setText(R.string.front_camera);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               } else {
                  try {
                     mViewHolder.mSelectedLanguage.setText(R.string.back_camera);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }

         // The label is set on every bind because recycled views still carry the previous row's
         // text.
         mViewHolder.mSettingName.setText(settings.get(position));

         return view;
      }

      private class ViewHolder {
         private TextView mSelectedLanguage, mSettingName;

         public ViewHolder(View v) {
            mSelectedLanguage = v.findViewById(R.id.selectedLanguage);
            mSettingName = v.findViewById(R.id.settingName);
         }
      }
   }

   /**
    * Shared by both popups; the mode flags decide whether the tapped position is a language or a
    * camera option.
    */
   class PopUpWindowOnClickListener implements AdapterView.OnItemClickListener {

      /**
       * Dismisses through the activity reached from the tapped view's context, using the
       * popupWindow field set when the popup opened.
       */
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         ((SettingsActivity) view.getContext()).popupWindow.dismiss();

         if (isLanguageSelected) {
            // langArray[position] is the display value shown in the sorted list, and langMap turns
            // it into the key that is stored, shown in the toast and kept in selectedLanguage.
            Helper.setPreferredLanguage(getApplicationContext(), langMap.get(langArray[position]));
            showToast(getString(R.string.selected_language) + langArray[position]);
            selectedLanguage = langMap.get(langArray[position]);
         } else if (isCameraPrefSelected) {
            // Any camera pick also stores isNativeCamera as false, in addition to the front or
            // back choice.
            SharedPrefsUtils.set("KNOW_CAM_PREF", "isNativeCamera", false);
            if (mCameraOptions[position].equalsIgnoreCase(getString(R.string.front_camera))) {
               SharePrefUtils.set(SettingsActivity.this, "KNOW_CAM_PREF", "isFrontCam", true);
            } else {
               SharePrefUtils.set(SettingsActivity.this, "KNOW_CAM_PREF", "isFrontCam", false);
            }
         }

         // Redraws the rows so the language or camera row shows the value just chosen.
         if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
         }
      }
   }
}
