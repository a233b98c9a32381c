/*
 * Drives phone-number sign-in by forwarding OTP requests and checks from the view to a model it
 * creates in attachPresenter, and by turning the model's callbacks into view calls. A successful
 * OTP check yields a JWT whose payload claims list organisations and per-environment credentials.
 * These are parsed with Gson and saved through AccountPrefs under an org/env combo key, with the
 * first org becoming the primary database. Later steps are driven by callbacks:
 * onScoobyTokenIdSuccess requests a custom token, onCustomTokenSuccess signs into the secondary
 * database, and onSignInSuccess informs the view and calls KnowMultiOrg.authSecondaryDb. The view,
 * model and context fields are shared by all of these and are nulled on detach, so many methods
 * check them before use.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.presenter;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrirel.knownuggets.service.KnowMultiOrg;
import com.renrirel.knownuggets.service.activities.onBoarding.model.AuthenticationModel;
import com.renrirel.knownuggets.service.activities.onBoarding.model.AuthenticationModelContract;
import com.renrirel.knownuggets.service.activities.onBoarding.model.OtpResponse;
import com.renrirel.knownuggets.service.activities.onBoarding.view.AuthenticationViewContract;
import com.renrirel.knownuggets.service.utils.AccountPrefs;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class AuthenticationPresenter implements AuthenticationPresenterContract {

    /**
     * Set together in attachPresenter and cleared in detachPresenter, so a call after detach finds
     * them null and the null checks elsewhere turn it into a no-op.
     */
    AuthenticationViewContract view;
    AuthenticationModelContract model;
    Context context;

    /**
     * Must run before anything else: it builds a fresh AuthenticationModel and registers this
     * presenter as that model's callback target.
     */
    public void attachPresenter(AuthenticationViewContract view, Context context) {
        this.view = view;
        this.context = context;
        AuthenticationModel authenticationModel = new AuthenticationModel();
        this.model = authenticationModel;
        authenticationModel.attachPresenter(this);
    }

    /**
     * Requires attachPresenter to have run, since the cast expects the AuthenticationModel created
     * there.
     */
    public void detachPresenter() {
        this.view = null;
        this.context = null;
        ((AuthenticationModel) this.model).detachPresenter();
        this.model = null;
    }

    private AuthenticationViewContract getView() {
        return view;
    }

    private AuthenticationModelContract getModel() {
        return model;
    }

    /**
     * Request and cancel calls are dropped silently when no model is attached, such as after
     * detachPresenter.
     */
    @Override
    public void requestOtp(String phone, String authId) {

        if (getModel() != null) {
            getModel().requestOtp(phone, authId);
        }
    }


    @Override
    public void cancelOtpRequest() {

        if (getModel() != null) {
            getModel().cancelOtpRequest();
        }

    }

    @Override
    public void verifyOtp(String otp, String phoneNumberID, String otpRequestId) {
        if (getModel() != null) {
            getModel().validateOtp(otp, phoneNumberID, otpRequestId);
        }
    }

    @Override
    public void cancelVerifyOtpRequest() {
        if (getModel() != null) {
            getModel().cancelVerifyOtpRequest();
        }
    }

    /**
     * A null snapshot value does nothing. Result true opens the OTP screen via showOtpView(false),
     * and result false calls showInvalidUser with the reply's seconds. A value that deserializes
     * to null still calls showInvalidUser, passing 0.
     */
    @Override
    public void onValidUserSuccess(DataSnapshot snapshot) {
        if (snapshot.getValue() != null) {
            OtpResponse otpResponse = snapshot.getValue(OtpResponse.class);
            if (otpResponse != null) {
                if (otpResponse.isResult()) {
                    if (getView() != null) {
                        getView().showOtpView(false);
                    }
                } else {
                    if (getView() != null) {
                        getView().showInvalidUser(otpResponse.getSeconds());
                    }
                }
            } else {
                if (getView() != null) {
                    getView().showInvalidUser(0L);
                }
            }
        }
    }

    @Override
    public void onValidUserDBerror() {
        if (getView() != null) {
            getView().showDbError();
        }
    }

    @Override
    public void onInValidPhoneNumber() {
        if (getView() != null) {
            getView().showInvalidPhoneNumber();
        }
    }

    /**
     * The reply is only acted on as a HashMap. A missing result key, or result true, goes to token
     * decoding. Result false with a Long seconds value shows showTooManyRequest, so seconds 30
     * becomes showTooManyRequest(30); otherwise result false shows showInvalidOtp. A non-Boolean
     * result does nothing, and a non-map value shows showInvalidOtp.
     */
    @Override
    public void onVerifyOtpSuccess(DataSnapshot snapshot, String phoneNumberID) {
        if (snapshot.getValue() != null) {
            if (snapshot.getValue() instanceof HashMap) {
                HashMap<String, Object> resultMap = (HashMap<String, Object>) snapshot.getValue();
                if (!resultMap.containsKey("result")) {
                    getOrgDetailsFromToken(resultMap, phoneNumberID);
                } else {

                    if (resultMap.get("result") instanceof Boolean) {

                        if ((Boolean) resultMap.get("result")) {
                            getOrgDetailsFromToken(resultMap, phoneNumberID);
                        } else {
                            if (resultMap.get("seconds") != null && resultMap.get("seconds") instanceof Long) {
                                getView().showTooManyRequest((Long) resultMap.get("seconds"));
                            } else {
                                getView().showInvalidOtp();
                            }
                        }
                    }

                }
            } else {
                getView().showInvalidOtp();
            }
        }
    }

    @Override
    public void onVerifyOtpDBerror() {
        if (getView() != null) {
            getView().showDbError();
        }
    }


    /**
     * Takes the token field from the verification map, decodes its payload and hands the JSON text
     * to resolveClaims along with the full token. A null map ends in onSignInFailed, while a
     * missing or non-String token returns without any view call.
     */
    public void getOrgDetailsFromToken(HashMap<String, Object> data, String phoneNumber) {

        if (data != null) {

            if (data.containsKey("token") && data.get("token") instanceof String) {
                String token = (String) data.get("token");

                // the JWT payload is the second dot-separated part
                String[] split_string = token.split("\\.");
                String base64EncodedBody = split_string[1];

                try {
                    String body = getJson(base64EncodedBody);
                    resolveClaims(body, token, phoneNumber);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    getView().onSignInFailed();
                }
            }
            return;
        }
        getView().onSignInFailed();

    }

    /**
     * Reads claims.orgs (an array whose first entry is the primary org) and claims.envs (an object
     * keyed by env name). The order matters: resolveSecondaryDB saves the other orgs first, then
     * the primary org id and the admin token are stored. Only after that does
     * getPrimaryOrgCredentials start model sign-in, and onScoobyTokenIdSuccess reads those two
     * stored values back.
     */
    public void resolveClaims(String body, String idToken, String phoneNumber) {
        // An empty payload string gives an empty object here, so claims is null and the outer else
        // shows showInvalidOtp.
        JsonElement claims = getJsonObject(body).get("claims");
        if (claims != null) {
            if (!claims.isJsonNull()) {
                try {
                    String orgId = "";
                    // claims is re-serialized and re-parsed for each field. Because this sits
                    // inside the try, a missing orgs or envs key (null before getAsJsonArray or
                    // getAsJsonObject) lands in the catch and shows showInvalidOtp.
                    JsonArray orgs = getJsonObject(claims.toString()).get("orgs").getAsJsonArray();
                    Log.d("AuthPresenter", "orgs " + orgs.toString());
                    JsonObject envs = getJsonObject(claims.toString()).get("envs").getAsJsonObject();
                    Log.d("AuthPresenter", "envs " + envs.size());
                    // An empty orgs array makes get(0) throw, which the catch turns into
                    // showInvalidOtp. A JSON-null first entry skips all saving and leaves the view
                    // untouched.
                    JsonElement org = orgs.get(0);
                    if (org != null) {
                        if (!org.isJsonNull()) {
                            String env = getJsonObject(org.toString()).get("env").getAsString();
                            orgId = getJsonObject(org.toString()).get("orgId").getAsString();
                            // Default label used when the org object has no orgName field.
                            String orgName = "No Name";

                            if (getJsonObject(org.toString()).get("orgName") != null)
                                orgName = getJsonObject(org.toString()).get("orgName").getAsString();

                            // fails when the primary org carries no isPrimary flag
                            getJsonObject(org.toString()).get("isPrimary").getAsBoolean();

                            resolveSecondaryDB(orgs, envs, idToken, orgName, orgId, env,  phoneNumber);

                            AccountPrefs.savePrimaryOrganization(orgId);
                            if (!orgId.isEmpty()) {
                                if (!idToken.isEmpty()) {
                                    AccountPrefs.saveAdminToken(KnowMultiOrg.getPhoneNumberWithoutPlus(phoneNumber), idToken);
                                    if(!orgs.isJsonNull()){
                                    AccountPrefs.saveOrganizationsList(orgs.toString());
                                    // envs.get(env) is null when envs has no entry for the primary
                                    // org's env; getPrimaryOrgCredentials then shows
                                    // showInvalidOtp.
                                    getPrimaryOrgCredentials(envs.get(env), idToken, orgId, env, orgName,phoneNumber);
                                    }else{
                                        getView().showInvalidOtp();
                                    }
                                } else {
                                    getView().showInvalidOtp();
                                }
                            } else {
                                getView().showInvalidOtp();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showInvalidOtp();
                }

            } else {
                getView().showInvalidOtp();
            }
        } else {
            getView().showInvalidOtp();
        }
    }


    /**
     * Builds a map from each org/env combo key to {orgName, orgId}, with the primary org first.
     * With a single org the map is saved at once. Otherwise it is saved after the loop.
     */
    private void resolveSecondaryDB(JsonArray orgs, JsonObject envs, String idToken, String orgName, String orgId, String env,  String phoneNumber) {

        // Keys come from KnowMultiOrg.getOrgEnvCombo on phone, org id and env; if two orgs yield
        // the same key, the later put replaces the earlier entry.
        HashMap<String, HashMap<String, String>> orgMap = new HashMap<>();
        HashMap<String, String> primaryOrgMap = new HashMap<>();
        primaryOrgMap.put("orgName", orgName);
        primaryOrgMap.put("orgId", orgId);
        orgMap.put(KnowMultiOrg.getOrgEnvCombo(KnowMultiOrg.getPhoneNumberWithoutPlus(phoneNumber),orgId,env), primaryOrgMap);
        // With exactly one org the loop has no iterations and the final size check fails, so the
        // primary-only map must be saved here.
        if (orgs != null) {
            if (orgs.size() == 1) {
                AccountPrefs.saveOrgList(orgMap);
            }
        }

        // Starts at 1 because index 0 is the primary org, handled by the caller. For example, with
        // 3 orgs it visits i = 1 and 2 and saves the map after the loop.
        for (int i = 1; i < orgs.size(); i++) {
            JsonElement org = orgs.get(i);
            if (org != null) {
                if (!org.isJsonNull()) {
                    String secondaryEnv = getJsonObject(org.toString()).get("env").getAsString();
                    String secondaryOrgId = getJsonObject(org.toString()).get("orgId").getAsString();
                    String secondaryOrgName = "No Name";

                    if (getJsonObject(org.toString()).get("orgName") != null)
                        secondaryOrgName = getJsonObject(org.toString()).get("orgName").getAsString();


                    // Orgs with an empty orgId, or every org when the id token is empty, get
                    // neither stored credentials nor a map entry.
                    if (!secondaryOrgId.isEmpty() && !idToken.isEmpty()) {
                        if (!orgs.isJsonNull())
                            getSecondaryOrgCredentials(envs.get(secondaryEnv), secondaryOrgName, secondaryOrgId, secondaryEnv,phoneNumber);


                        // The entry is added even if getSecondaryOrgCredentials failed, because
                        // that method catches its own exceptions.
                        HashMap<String, String> secondaryOrgMap = new HashMap<>();
                        secondaryOrgMap.put("orgName", secondaryOrgName);
                        secondaryOrgMap.put("orgId", secondaryOrgId);
                        orgMap.put(KnowMultiOrg.getOrgEnvCombo(KnowMultiOrg.getPhoneNumberWithoutPlus(phoneNumber),secondaryOrgId,secondaryEnv), secondaryOrgMap);
                    }
                }

            }
        }
        if (orgs.size() > 1) {
            AccountPrefs.saveOrgList(orgMap);
        }
    }

    /**
     * Reads six connection fields from the env's credential object, defaulting each missing one to
     * an empty string. They are stored with org id, env and name under the combo key, and that
     * same key becomes the current db key and goes to initPrimaryOrganisationDb. The API key is
     * also written to the KNOW_SDK preferences. Model sign-in starts before the view initialises
     * the primary database and cold-starts the secondary one.
     */
    private void getPrimaryOrgCredentials(JsonElement creds, String token, String orgId, String env, String name,String phoneNumber) {
        try {
            if (creds != null) {
                if (!creds.isJsonNull()) {
                    Log.d("ORG_DETAIL_" , env);
                    // A field present with a JSON null value is not null here, so getAsString
                    // throws and the catch shows showInvalidOtp; a non-object creds value fails
                    // the cast in getJsonObject the same way.
                    String databaseUrl = getJsonObject(creds.toString()).get("databaseUrl") != null ? getJsonObject(creds.toString()).get("databaseUrl").getAsString() : "";
                    String storageBucket = getJsonObject(creds.toString()).get("storageBucket") != null ? getJsonObject(creds.toString()).get("storageBucket").getAsString() : "";
                    String senderId = getJsonObject(creds.toString()).get("senderId") != null ? getJsonObject(creds.toString()).get("senderId").getAsString() : "";
                    String appId = getJsonObject(creds.toString()).get("appId") != null ? getJsonObject(creds.toString()).get("appId").getAsString() : "";
                    String apiKey = getJsonObject(creds.toString()).get("apiKey") != null ? getJsonObject(creds.toString()).get("apiKey").getAsString() : "";
                    String projectId = getJsonObject(creds.toString()).get("projectId") != null ? getJsonObject(creds.toString()).get("projectId").getAsString() : "";
                    AccountPrefs.saveDbCredentials(context, databaseUrl, storageBucket, senderId, appId, apiKey, projectId, orgId, env, name,KnowMultiOrg.getOrgEnvCombo(KnowMultiOrg.getPhoneNumberWithoutPlus(phoneNumber),orgId,env));
                    AccountPrefs.setPhoneNumber(phoneNumber,KnowMultiOrg.getOrgEnvCombo(KnowMultiOrg.getPhoneNumberWithoutPlus(phoneNumber),orgId,env));
                    Log.d("phoneNumberSave", "getPrimaryOrgCredentials");
                    SharePrefUtils.set(context, "KNOW_SDK", "apikey", apiKey);
                    AccountPrefs.setCurrentDbKey(KnowMultiOrg.getOrgEnvCombo(KnowMultiOrg.getPhoneNumberWithoutPlus(phoneNumber),orgId,env));

                    if (getModel() != null) {
                        getModel().signInScooby(token,phoneNumber);
                    }

                    if (getView() != null) {
                        getView().initPrimaryOrganisationDb(KnowMultiOrg.getOrgEnvCombo(KnowMultiOrg.getPhoneNumberWithoutPlus(phoneNumber),orgId,env));
                    }



                    if (getView() != null) {
                        getView().coldStartSecondaryDatabase();
                    }


                } else {
                    if (getView() != null) {
                        getView().showInvalidOtp();
                    }
                }
            } else {
                if (getView() != null) {
                    getView().showInvalidOtp();
                }
            }
        } catch (Exception e) {
            if (getView() != null) {
                getView().showInvalidOtp();
            }
            e.printStackTrace();
        }

    }

    private void getPrimaryOrgCredentials(String env, HashMap<String, Object> data, String firebaseToken) {

        if (data.containsKey("credentials")) {
            HashMap<String, HashMap<String, Object>> secondaryCredList = null;
            HashMap list = (HashMap) data.get("credentials");
            if (list != null) {
                if (list.containsKey(env)) {
                    try {
                        secondaryCredList = list;
                        HashMap<String, Object> map = secondaryCredList.get(env);

                        String DATABASE_URL = (String) map.get("databaseUrl");
                        String STORAGE_BUCKET = (String) map.get("storageBucket");
                        String GCM_SENDER_ID = (String) map.get("senderId");
                        String APPLICATION_ID = (String) map.get("appId");
                        String API_KEY = (String) map.get("apiKey");
                        String PROJECT_ID = (String) map.get("projectId");

                        AccountPrefs.saveCredentialsList(list);
                        AccountPrefs.savePrimaryDBCredentials(DATABASE_URL,STORAGE_BUCKET, GCM_SENDER_ID, APPLICATION_ID, API_KEY, PROJECT_ID);
                        com.renrirel.knownuggetssdk.utils.SharePrefUtils.set(context, "KNOW_SDK", "apikey", API_KEY);
                        if (getModel() != null)
                            getModel().signInScooby(firebaseToken, null);
                        if (getView() != null) {
                            getView().coldStartSecondaryDatabase();
                        }

                    } catch (Exception e) {
                        if (getView() != null) {
                            getView().showInvalidOtp();
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (getView() != null) {
                        getView().showInvalidOtp();
                    }
                }
            } else {
                if (getView() != null) {
                    getView().showInvalidOtp();
                }
            }


        } else {
            if (getView() != null) {
                getView().showInvalidOtp();
            }
        }
    }

    /**
     * Parses and saves the same fields as the primary variant, but makes no sign-in or view calls.
     * A null creds value (env absent from envs) or a JSON-null value does nothing. Any exception
     * is only printed, so one bad org does not stop the loop in resolveSecondaryDB.
     */
    private void getSecondaryOrgCredentials(JsonElement creds, String name, String orgId, String env, String phoneNumber) {

        try {
            if (creds != null) {
                if (!creds.isJsonNull()) {
                    Log.d("ORG_DETAIL_" , env);
                    String databaseUrl = getJsonObject(creds.toString()).get("databaseUrl") != null ? getJsonObject(creds.toString()).get("databaseUrl").getAsString() : "";
                    String storageBucket = getJsonObject(creds.toString()).get("storageBucket") != null ? getJsonObject(creds.toString()).get("storageBucket").getAsString() : "";
                    String senderId = getJsonObject(creds.toString()).get("senderId") != null ? getJsonObject(creds.toString()).get("senderId").getAsString() : "";
                    String appId = getJsonObject(creds.toString()).get("appId") != null ? getJsonObject(creds.toString()).get("appId").getAsString() : "";
                    String apiKey = getJsonObject(creds.toString()).get("apiKey") != null ? getJsonObject(creds.toString()).get("apiKey").getAsString() : "";
                    String projectId = getJsonObject(creds.toString()).get("projectId") != null ? getJsonObject(creds.toString()).get("projectId").getAsString() : "";
                    AccountPrefs.saveDbCredentials(context, databaseUrl, storageBucket, senderId, appId, apiKey, projectId, orgId, env, name,KnowMultiOrg.getOrgEnvCombo(KnowMultiOrg.getPhoneNumberWithoutPlus(phoneNumber),orgId,env));
                    AccountPrefs.setPhoneNumber(phoneNumber,KnowMultiOrg.getOrgEnvCombo(KnowMultiOrg.getPhoneNumberWithoutPlus(phoneNumber),orgId,env));
                            Log.d("phoneNumberSave", "getSecondaryOrgCredentials");


                } 
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Uses Base64.URL_SAFE because JWT segments use the URL-safe alphabet with '-' and '_', then
     * reads the bytes as UTF-8. Input that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    /**
     * Null or empty input yields an empty JsonObject, so the caller's get(...) returns null. Input
     * that parses to anything other than a JSON object throws ClassCastException at the cast.
     */
    private static JsonObject getJsonObject(String jsonString) {
        JsonObject jsonObject = new JsonObject();
        JsonParser parser = new JsonParser();
        if (jsonString != null && !jsonString.isEmpty()) {
            Object obj = parser.parse(jsonString);
            jsonObject = (JsonObject) obj;
        }
        return jsonObject;
    }

    /**
     * Signs into the secondary database with the token received; skipped when detached or when
     * context is gone.
     */
    @Override
    public void onCustomTokenSuccess(String scoobyToken) {
        if(getModel()!=null && context!=null){
            getModel().signInSecondaryDb(context,scoobyToken);
        }
    }

    /**
     * Both custom-token failure paths end in the same onSignInFailed view call.
     */
    @Override
    public void onCustonTokenFailed() {
        if(getView()!=null){
            getView().onSignInFailed();
        }
    }

    @Override
    public void onCustomTokenDbError() {
        if(getView()!=null){
            getView().onSignInFailed();
        }
    }

    /**
     * Combines the received token with the primary org id and admin token that resolveClaims saved
     * before model sign-in began, and asks the model for a custom token.
     */
    @Override
    public void onScoobyTokenIdSuccess(String customToken) {

        if(getModel()!=null && context!=null){
            String organisationId =   AccountPrefs.getPrimaryOrganization();
            String scoobyToken =   AccountPrefs.getAdminToken();
            getModel().requestCustomToken(context,customToken,scoobyToken,organisationId);
        }
    }

    /**
     * A failure at this step is shown to the user as an invalid OTP rather than as a sign-in
     * failure.
     */
    @Override
    public void onScoobyTokenIdFailed() {
        if(getView()!=null){
            getView().showInvalidOtp();
        }
    }

    /**
     * Tells the view first, then authenticates the secondary databases through a new KnowMultiOrg
     * using the presenter's context.
     */
    @Override
    public void onSignInSuccess() {
        if(getView()!=null){
            getView().onSignInSuccess();
        }
        KnowMultiOrg db = new KnowMultiOrg();
        db.authSecondaryDb(context);
    }

    @Override
    public void onSignInFailed() {
        if(getView()!=null){
            getView().onSignInFailed();
        }
    }
}
