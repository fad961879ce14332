/*
 * Keeps the signed-in user's session and settings in a private SharedPreferences file named by the
 * AppPrefrece constant. The constructor opens the file and keeps one Editor, which every setter
 * reuses and commits synchronously. Getters read straight from the file with fixed defaults.
 * remove() clears the session keys in one commit but leaves the language flag.
 */
package com.elriLin.sharedPrefrence;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefrece {
    public static final String AppPrefrece = "AppPrefrece";
    public static final String ISLOGIN = "isLogin";
    public static final String UserData = "UserData";
    public static final String USER_ID = "user_id";
    public static final String CLASS_ID = "class_id";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String IS_GUJRATI = "is_gujrati";
    public static final String ISPROFILESAVE = "isprofilesave";
    public static final String ISCLASSTEACHER = "is_class_teacher";
    SharedPreferences sp;
    SharedPreferences.Editor edt;

    public AppPrefrece(Context context) {
        sp = context.getSharedPreferences(AppPrefrece, Context.MODE_PRIVATE);
        edt = sp.edit();
    }

    /**
     * Drops the login, profile, user id, token, profile-saved, class-teacher and class id keys.
     * IS_GUJRATI is not removed, so the language choice survives this reset.
     */
    public void remove() {
        edt.remove(ISLOGIN);
        edt.remove(UserData);
        edt.remove(USER_ID);
        edt.remove(ACCESS_TOKEN);
        edt.remove(ISPROFILESAVE);
        edt.remove(ISCLASSTEACHER);
        edt.remove(CLASS_ID);

        edt.commit();
    }

    //get userData
    public JSONObject getProfile() throws JSONException {
        // With no profile stored, the default "0" is parsed. That is not a JSON object, so the
        // JSONObject constructor throws JSONException, which callers must handle.
        String result = sp.getString(UserData, "0");
        return new JSONObject(result);
    }

    public void setProfile(JSONObject object) {
        // Stored as the object's JSON text, the form getProfile parses back.
        edt.putString(UserData, object.toString());
        edt.commit();
    }

    public void setUserId(String userId) {
        edt.putString(USER_ID, userId);
        edt.commit();
    }

    public String getUserId() {
        String result = sp.getString(USER_ID, "");
        return result;
    }

    public void setClassId(String classId) {
        edt.putString(CLASS_ID, classId);
        edt.commit();
    }

    public Boolean getIsGujrati() {
        Boolean result = sp.getBoolean(IS_GUJRATI, false);
        return result;
    }

    public void setIsGujrati(Boolean isGujrati) {
        edt.putBoolean(IS_GUJRATI, isGujrati);
        edt.commit();
    }


    public String getClassId() {
        String result = sp.getString(CLASS_ID, "");
        return result;
    }

    public Boolean getLogin() {
        // Defaults to true, so a file with no stored flag reads as logged in until setLogin writes
        // one.
        Boolean result = sp.getBoolean(ISLOGIN, true);
        return result;
    }

    public void setLogin(Boolean isLogin) {
        edt.putBoolean(ISLOGIN, isLogin);
        edt.commit();
    }

    public Boolean getIsClassTeacher() {
        Boolean result = sp.getBoolean(ISCLASSTEACHER, false);
        return result;
    }

    public void setIsClassTeacher(Boolean isClassTeacher) {
        edt.putBoolean(ISCLASSTEACHER, isClassTeacher);
        edt.commit();
    }

    public String getAccessToken() {
        String result = sp.getString(ACCESS_TOKEN, "");
        return result;
    }

    public void setAccessToken(String AccessToken) {
        edt.putString(ACCESS_TOKEN, AccessToken);
        edt.commit();
    }
    public Boolean getProfilesave() {
        Boolean result = sp.getBoolean(ISPROFILESAVE, false);
        return result;
    }

    public void setProfileSave(Boolean isProfileSave) {
        edt.putBoolean(ISPROFILESAVE, isProfileSave);
        edt.commit();
    }
}
