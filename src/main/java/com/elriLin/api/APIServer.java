/*
 * Every public method is a thin wrapper that names its call and lists form fields as alternating
 * name and value strings. post runs send on a new thread, and deliver hops back through a
 * main-looper Handler to parse the reply. The listener's type decides the parse: an
 * APIResponseArray gets a JSONArray, and any other listener is treated as an APIResponse and gets
 * a JSONObject. Network errors, a status other than 200 and unparsable replies all reach the
 * listener's failure callback as the exception text.
 */
package com.elriLin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elriLin.global.GlobalAppConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * The school's REST calls. Each one POSTs its form fields to MainUrl plus the path that
 * rest.properties gives under the method's name, off the main thread, and hands the parsed reply
 * (or why it failed) to the listener on the main thread.
 */
public class APIServer {

    /**
     * Holds MainUrl and one path per call name, and is read from worker threads after the
     * constructor has filled it.
     */
    private final Properties properties;
    /**
     * This is bound to the main looper when the object is built, so deliver reaches the UI thread
     * whichever thread built this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public APIServer(Context context) {
        properties = new LoadAssetProperties().loadRESTApiFile(context.getResources(), "rest.properties", context);
    }

    public void signIn(APIResponse listener, String email, String password) {
        post("signIn", listener, "email", email, "password", password);
    }

    public void deleteMobileDevice(APIResponse listener, String deviceId) {
        post("deleteMobileDevice", listener, "device_id", deviceId);
    }

    /**
     * An APIResponseArray listener makes deliver parse the reply as a JSON array, so an object
     * reply would arrive as onFailureArray.
     */
    public void getTeacherDetail(APIResponseArray listener, String userId) {
        post("getTeacherDetail", listener, "teacher_id", userId);
    }

    public void getStudentList(APIResponseArray listener, String userId) {
        post("getStudentList", listener, "teacher_id", userId);
    }

    public void getStudentListByClass(APIResponseArray listener, String classId) {
        post("getStudentListByClass", listener, "class_id", classId);
    }

    public void getProfile(APIResponseArray listener, String studentId) {
        post("getProfile", listener, "student_id", studentId);
    }

    public void addDeviceInfo(APIResponse listener, String userId, String versionCode, String deviceName, String osVersion, String deviceId) {
        post("addDeviceInfo", listener, "teacher_id", userId, "version_code", versionCode, "device_name", deviceName,
                "os_version", osVersion, "device_id", deviceId);
    }

    public void getStatastics(APIResponse listener, String classId, String userId) {
        post("getStatastics", listener, "class_id", classId, "teacher_id", userId);
    }

    public void checkAppUpdate(APIResponse listener) {
        // With no fields the request body is empty, but it is still a POST that carries the two
        // auth headers.
        post("checkAppUpdate", listener);
    }

    public void changePassword(APIResponse listener, String email, String oldPassword, String newPassword, String confirmPassword) {
        post("changePassword", listener, "email", email, "old_password", oldPassword, "new_password", newPassword,
                "confirm_password", confirmPassword);
    }

    public void getHomeworkLatestList(APIResponseArray listener, String userId) {
        post("getHomeworkLatestList", listener, "teacher_id", userId);
    }

    public void getHomeworkList(APIResponseArray listener, String classId, String subjectId) {
        post("getHomeworkList", listener, "class_id", classId, "subject_id", subjectId);
    }

    public void getViewHomework(APIResponse listener, String homeworkId) {
        post("getViewHomework", listener, "homework_id", homeworkId);
    }

    public void teachertimetable(APIResponse listener, String userId) {
        post("teachertimetable", listener, "teacher_id", userId);
    }

    public void addCourse(APIResponse listener, String subjectId, String userId, String classId, String title) {
        post("addCourse", listener, "subject_id", subjectId, "teacher_id", userId, "class_id", classId, "title", title);
    }

    public void updateCourse(APIResponse listener, String subjectId, String userId, String classId, String title, String courseId) {
        post("updateCourse", listener, "subject_id", subjectId, "teacher_id", userId, "class_id", classId, "title", title,
                "course_id", courseId);
    }

    public void getCourselist(APIResponse listener, String userId) {
        post("getCourselist", listener, "teacher_id", userId);
    }

    public void getCourseDetail(APIResponse listener, String courseId) {
        post("getCourseDetail", listener, "course_id", courseId);
    }

    public void deleteCourse(APIResponse listener, String courseId) {
        post("deleteCourse", listener, "course_id", courseId);
    }

    public void addChapter(APIResponse listener, String userId, String courseId, String title, String description) {
        post("addChapter", listener, "teacher_id", userId, "course_id", courseId, "title", title, "description", description);
    }

    public void updateChapter(APIResponse listener, String userId, String chapterId, String title, String description) {
        post("updateChapter", listener, "teacher_id", userId, "chapter_id", chapterId, "title", title, "description", description);
    }

    public void deleteChapter(APIResponse listener, String chapterId, String userId) {
        post("deleteChapter", listener, "chapter_id", chapterId, "teacher_id", userId);
    }

    public void deleteLesson(APIResponse listener, String lessonId, String userId) {
        // Form keys must match what the server expects, so they are sent exactly as spelled here.
        post("deleteLesson", listener, "lession_id", lessonId, "teacher_id", userId);
    }

    public void deleteLessonImage(APIResponse listener, String lessonId, String fileName) {
        post("deleteLessonImage", listener, "lession_id", lessonId, "file_name", fileName);
    }

    public void attandanceList(APIResponse listener, String classId) {
        post("attandanceList", listener, "class_id", classId);
    }

    public void addAttandance(APIResponse listener, String classId, String absentIds, String date, String userId) {
        // absentIds is passed through as one string, so any joining of several ids happens before
        // this call.
        post("addAttandance", listener, "class_id", classId, "absent_id", absentIds, "date", date, "teacher_id", userId);
    }

    public void attendanceHistory(APIResponse listener, String classId, String date) {
        post("attendanceHistory", listener, "class_id", classId, "date", date);
    }

    public void addLeave(APIResponse listener, String reason, String classId, String studentId, String dateFrom, String dateTo) {
        post("addLeave", listener, "reason", reason, "class_id", classId, "student_id", studentId, "date_from", dateFrom,
                "date_to", dateTo);
    }

    public void getLeavelist(APIResponse listener, String userId) {
        post("getLeavelist", listener, "teacher_id", userId);
    }

    public void addRemark(APIResponse listener, String title, String description, String type, String classId, String studentIds,
                          String userId, String date) {
        post("addRemark", listener, "title", title, "description", description, "type", type, "class_id", classId,
                "student_id", studentIds, "teacher_id", userId, "date", date);
    }

    public void getRemarkTeacher(APIResponseArray listener, String userId) {
        post("getRemarkTeacher", listener, "teacher_id", userId);
    }

    public void getViewRemark(APIResponse listener, String remarkId) {
        post("getViewRemark", listener, "remark_id", remarkId);
    }

    public void addNote(APIResponse listener, String title, String description, String classId, String userId, String date) {
        post("addNote", listener, "title", title, "description", description, "class_id", classId, "teacher_id", userId,
                "date", date);
    }

    public void getNotelist(APIResponse listener, String userId) {
        post("getNotelist", listener, "teacher_id", userId);
    }

    /**
     * Sends the name/value pairs of fields to the call's path on a worker thread; the listener is
     * an APIResponse or an APIResponseArray.
     */
    private void post(final String call, final Object listener, final String... fields) {
        // Each call gets its own thread and calls are not queued, so two calls may finish and
        // deliver in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                String error = null;
                try {
                    // Only IOException is caught. That covers connection errors, a malformed URL
                    // and the non-200 status that send throws. After this block exactly one of
                    // reply and error is non-null.
                    reply = send(properties.getProperty("MainUrl") + properties.getProperty(call), fields);
                } catch (IOException e) {
                    error = e.toString();
                }
                // deliver runs once whether send returned or threw an IOException, so the listener
                // gets one callback in both cases.
                deliver(listener, reply, error);
            }
        }).start();
    }

    private void deliver(final Object listener, final String reply, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // failure starts as the network error and is overwritten by a JSON exception's
                // text if parsing fails, so exactly one callback runs.
                String failure = error;
                // The array check comes first; any listener that is not an APIResponseArray is
                // cast to APIResponse.
                if (listener instanceof APIResponseArray) {
                    JSONArray array = null;
                    try {
                        if (failure == null) {
                            // reply is non-null here because failure is null only when send
                            // returned.
                            array = new JSONArray(reply);
                        }
                    } catch (JSONException e) {
                        failure = e.toString();
                    }
                    if (failure == null) {
                        ((APIResponseArray) listener).onSuccessArray(array);
                    } else {
                        ((APIResponseArray) listener).onFailureArray(failure);
                    }
                } else {
                    JSONObject object = null;
                    try {
                        if (failure == null) {
                            object = new JSONObject(reply);
                        }
                    } catch (JSONException e) {
                        failure = e.toString();
                    }
                    if (failure == null) {
                        ((APIResponse) listener).onSuccess(object);
                    } else {
                        ((APIResponse) listener).onFailure(failure);
                    }
                }
            }
        });
    }

    private String send(String url, String[] fields) throws IOException {
        StringBuilder form = new StringBuilder();
        // Fields are read two at a time. The condition i + 1 < length skips a trailing name that
        // has no value, and a null value is sent as an empty string.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }
        // openConnection does not connect yet; writing the body to getOutputStream below starts
        // the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Both header values are read from GlobalAppConfiguration at the moment of sending, so
        // they must be set before the first call.
        connection.setRequestProperty("Auth-Key", GlobalAppConfiguration.auth);
        connection.setRequestProperty("Client-Service", GlobalAppConfiguration.client);
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // Any status but 200, including other 2xx codes, becomes an IOException, so post reports
        // it as a failure.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned status " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the body in chunks of up to 4096 bytes until read returns -1 at the end of the
        // stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        // The body is decoded as UTF-8 only after all bytes are read, so a multi-byte character
        // split across chunks still decodes correctly.
        return body.toString("UTF-8");
    }
}
