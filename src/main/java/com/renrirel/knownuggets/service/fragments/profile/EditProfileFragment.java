/*
 * Shows a full-screen dialog for editing the current user's profile. newInstance copies the user's
 * fields into arguments, and onCreateView fills the inputs from them. onCreateView also tints the
 * toolbar and status bar from the organisation color and wires the pencil icons and the update
 * button. Saving checks the first name, shows a progress dialog, and calls
 * ProfileHelper.updateProfile. On success it closes the dialog and notifies the host, which
 * onAttach requires to implement OnFragmentInteractionListener. The toolbar is padded by the
 * system-bar insets so its content sits below the status bar.
 */
package com.renrirel.knownuggets.service.fragments.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.utils.AccountPrefs;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.fbHelpers.profile.ProfileHelper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;

public class EditProfileFragment extends DialogFragment {

    /**
     * Created anew on each save and dismissed in every branch of the update continuation.
     */
    ProgressDialog progressDialog;
    EditText firstNameEt;
    EditText lastNameEt;
    TextView designationTv;
    TextView departmentTv;
    TextView phoneTv;
    TextView updateTv;
    TextView profileTitleTv;
    ImageView backButtonIv;
    ImageView pencilFnameIv;
    ImageView pencilLnameIv;
    ImageView pencilPhoneIv;
    ImageView pencilDesignationIv;
    ImageView pencilDepartmentIv;
    /**
     * The host activity, set in onAttach and cleared in onDetach; onButtonPressed checks it for
     * null because the save result can arrive after detach.
     */
    private OnFragmentInteractionListener mListener;

    private View toolbar;

    /**
     * Passing true marks the status bar as light, so the system draws dark icons on it. The call
     * does nothing until the dialog and its window exist.
     */
    private void applyStatusBarIconAppearance(boolean isLightIcons) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            View decorView = window.getDecorView();
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
            insetsController.setAppearanceLightStatusBars(isLightIcons);
        }
    }

    /**
     * Base padding and height are captured once, so each inset dispatch adds to the original
     * values rather than to already-padded ones. For example, top padding 8 plus an inset of 24
     * gives 32 on every pass. Height is adjusted only for a fixed positive height, because
     * WRAP_CONTENT and MATCH_PARENT are negative constants: 56 becomes 80 with a 24 inset. Bottom
     * padding is left as it was.
     */
    private void applyStatusBarInsetToToolbar(final View view) {
        if (view == null) return;
        final int basePaddingLeft = view.getPaddingLeft();
        final int basePaddingTop = view.getPaddingTop();
        final int basePaddingRight = view.getPaddingRight();
        final int basePaddingBottom = view.getPaddingBottom();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int baseHeight = (lp != null) ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(
                    basePaddingLeft + systemInsets.left,
                    basePaddingTop + systemInsets.top,
                    basePaddingRight + systemInsets.right,
                    basePaddingBottom);
            ViewGroup.LayoutParams vlp = v.getLayoutParams();
            if (vlp != null && baseHeight > 0) {
                vlp.height = baseHeight + systemInsets.top;
                v.setLayoutParams(vlp);
            }
            return insets;
        });
        // Requests a new inset dispatch so the listener runs even if insets were already delivered
        // before it was set.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Arguments are stored under the keys that onCreateView reads back; the fragment should be
     * created through this method so getArguments() is non-null there.
     */
    public static EditProfileFragment newInstance(User user) {
        EditProfileFragment editProfileFragment = new EditProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Fname", user.getFirstName(false));
        bundle.putString("Lname", user.getLastName(false));
        bundle.putString("Designation", user.getDesignation());
        bundle.putString("Department", user.getDepartment());
        String phone = "";
        // Reading the stored phone number may fail; the error is logged and the fallback stays "".
        try {
            phone = AccountPrefs.getPhoneNumber(AccountPrefs.getCurrentDbKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The user's own phone number wins. The stored number is used only when the user's is
        // empty, so the field may still end up "".
        bundle.putString("PhoneNumber", user.getPhone().isEmpty() ? phone : user.getPhone());
        editProfileFragment.setArguments(bundle);
        return editProfileFragment;
    }

    /**
     * Only the first name is validated, after trimming spaces; all fields are then sent as typed,
     * untrimmed.
     */
    private void onSaveClicked() {

        if (firstNameEt.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(), AppResources.string.err_fname_required, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(AppResources.string.updating));
        progressDialog.show();
        ProfileHelper.updateProfile(getActivity(), firstNameEt.getText().toString(), lastNameEt.getText().toString(), designationTv.getText().toString(), departmentTv.getText().toString(), phoneTv.getText().toString()).continueWith(new Continuation<DatabaseReference, Object>() {
            @Override
            public Object then(Task<DatabaseReference> task) throws Exception {
                // Three outcomes are handled. A failure shows the error's localized message, or
                // its toString when there is none. A cancellation just closes the progress dialog.
                // Success closes both dialogs and notifies the host.
                if (task.isFaulted()) {
                    progressDialog.dismiss();
                    Throwable error = task.getError();
                    String message = error.getLocalizedMessage() != null ? error.getLocalizedMessage() : error.toString();
                    Toast.makeText(progressDialog.getContext(), message, Toast.LENGTH_SHORT).show();
                } else if (task.isCancelled()) {
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    dismiss();
                    onButtonPressed();
                }
                return null;
            }
        });
    }

    /**
     * Clears the field before focusing it, so tapping a pencil discards the current text and opens
     * the keyboard for fresh input.
     */
    private void requestFoucs(EditText editText) {
        if (editText != null) {
            editText.getText().clear();
            editText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows a pencil icon while the field is empty and a clear icon once it has text, starting
     * from the current text. beforeTextChanged sees the old text and afterTextChanged sees the new
     * text, so the after call decides which icon remains.
     */
    private void setEditTextWatcher(EditText editText, ImageView imageView) {
        if ((editText != null) && (imageView != null)) {
            if (editText.getText().toString().isEmpty()) {
                imageView.setBackground(null);
                imageView.setBackground(getResources().getDrawable(AppResources.drawable.ic_pencil_90));
            } else {
                imageView.setBackground(null);
                imageView.setBackground(getResources().getDrawable(com.renrirel.knownuggetssdk.AppResources.drawable.ic_clear_99));
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (s.toString().isEmpty()) {
                        imageView.setBackground(null);
                        imageView.setBackground(getResources().getDrawable(AppResources.drawable.ic_pencil_90));
                    } else {
                        imageView.setBackground(null);
                        imageView.setBackground(getResources().getDrawable(com.renrirel.knownuggetssdk.AppResources.drawable.ic_clear_99));
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().isEmpty()) {
                        imageView.setBackground(null);
                        imageView.setBackground(getResources().getDrawable(AppResources.drawable.ic_pencil_90));
                    } else {
                        imageView.setBackground(null);
                        imageView.setBackground(getResources().getDrawable(com.renrirel.knownuggetssdk.AppResources.drawable.ic_clear_99));
                    }
                }
            });
        }
    }

    /**
     * Joins the names with one space; a null part appears as the text "null" through string
     * concatenation.
     */
    private void setProfileNameInappBar(String fName, String lName) {
        if (profileTitleTv != null) {
            profileTitleTv.setText(fName + " " + lName);
        }
    }

    /**
     * A missing '#' is added, so "3F51B5" becomes "#3F51B5"; null falls back to white. An
     * unparseable color or a missing dialog throws before anything is changed, and the exception
     * is logged.
     */
    protected void applyStatusBarColor(String hex) {
        try {
            if (hex != null) {
                if (!hex.contains("#")) {
                    hex = "#" + hex;
                }
                getDialog().getWindow().setStatusBarColor(Color.parseColor(hex));
                if (toolbar != null) {
                    toolbar.setBackgroundColor(Color.parseColor(hex));
                }
            } else {
                getDialog().getWindow().setStatusBarColor(getResources().getColor(AppResources.color.colorWhite));
                if (toolbar != null) {
                    toolbar.setBackgroundColor(getResources().getColor(AppResources.color.colorWhite));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with this theme removes the dialog title bar so the layout's own toolbar
        // is the only header.
        setStyle(DialogFragment.STYLE_NO_TITLE, AppResources.style.DialogFragmentTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(AppResources.layout.edit_profile_fragment, container, false);
        // An analytics failure is logged and does not stop the view from being built.
        try {
            GoogleAnalytics.setScreenView(getActivity(), "EditProfileFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        firstNameEt = rootView.findViewById(AppResources.id.edit_firstName);
        lastNameEt = rootView.findViewById(AppResources.id.edit_LastName);
        designationTv = rootView.findViewById(AppResources.id.designationEt);
        phoneTv = rootView.findViewById(AppResources.id.phoneEt);
        departmentTv = rootView.findViewById(AppResources.id.departmentEt);
        updateTv = rootView.findViewById(AppResources.id.update);
        profileTitleTv = rootView.findViewById(AppResources.id.tvEditProTitle);
        backButtonIv = rootView.findViewById(AppResources.id.backButton);
        pencilFnameIv = rootView.findViewById(AppResources.id.pencilFnameIV);
        pencilLnameIv = rootView.findViewById(AppResources.id.pencilLNameIv);
        pencilPhoneIv = rootView.findViewById(AppResources.id.pencilPhoneIv);
        pencilDesignationIv = rootView.findViewById(AppResources.id.pencilDesignationiv);
        pencilDepartmentIv = rootView.findViewById(AppResources.id.pencilDepartmentIv);
        toolbar = rootView.findViewById(AppResources.id.toolbar);
        applyStatusBarInsetToToolbar(toolbar);
        // Reads the arguments set by newInstance; a fragment created another way has no arguments
        // and would fail here.
        firstNameEt.setText(getArguments().getString("Fname"));
        lastNameEt.setText(getArguments().getString("Lname"));
        designationTv.setText(getArguments().getString("Designation"));
        departmentTv.setText(getArguments().getString("Department"));
        phoneTv.setText(getArguments().getString("PhoneNumber"));
        setProfileNameInappBar(getArguments().getString("Fname"), getArguments().getString("Lname"));
        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();

            }
        });

        // Only the two name fields get the pencil/clear icon switching; phone, designation and
        // department keep their icons unchanged.
        setEditTextWatcher(firstNameEt, pencilFnameIv);
        setEditTextWatcher(lastNameEt, pencilLnameIv);
        backButtonIv.setOnClickListener(v -> {
            dismiss();
        });

        pencilFnameIv.setOnClickListener(v -> {
            requestFoucs(firstNameEt);
        });
        pencilLnameIv.setOnClickListener(v -> {
            requestFoucs(lastNameEt);
        });
        pencilPhoneIv.setOnClickListener(v -> {
        });
        pencilDesignationIv.setOnClickListener(v -> {
        });
        pencilDepartmentIv.setOnClickListener(v -> {
        });
        // With an organisation color, the toolbar and status bar take that color. A light color
        // gets dark status-bar icons, a black back arrow and primary-text colors for the title and
        // update button. With no color set, the bar is marked dark so its icons stay light.
        String colorString = AccountPrefs.getCurrentOrgColor(AccountPrefs.getCurrentDbKey());
        if ((colorString != null) && !colorString.isEmpty()) {
            applyStatusBarColor(colorString);
            boolean isColorDark = ColorUtil.isColorDark(colorString);
            applyStatusBarIconAppearance(!isColorDark);
            if (!isColorDark) {
                if (backButtonIv != null) {
                    backButtonIv.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_arrow_back_black));
                }
                if (profileTitleTv != null) {
                    profileTitleTv.setTextColor(getContext().getResources().getColor(com.renrirel.knownuggetssdk.AppResources.color.knColorPrimaryText));
                }
                if (updateTv != null) {
                    updateTv.setTextColor(getContext().getResources().getColor(com.renrirel.knownuggetssdk.AppResources.color.knColorPrimaryText));
                }
            }

        } else {
            applyStatusBarIconAppearance(false);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host here means a save that completes after detach notifies no one.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment, so that a saved profile can be reported to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }
}
