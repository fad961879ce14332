// Stand-in for the school's REST server (the real one can't be had): one method per REST call.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The school's data in memory (seeded from seed.json) and one public method per call, named as the
 * key in rest.properties. Each reads the form fields the app sends and answers with the JSON shape
 * and success spelling its caller tests ("success" or "sucess").
 */
public class Endpoints {

    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    final JSONObject db;
    private final String filesUrl;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private int uploads;

    Endpoints(JSONObject seed, String filesUrl) {
        this.db = seed;
        this.filesUrl = filesUrl;
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---- Sign-in, profile, devices, dashboard ----

    public Object signIn(Form f) throws JSONException {
        for (JSONObject teacher : all("teachers")) {
            if (teacher.getString("email").equalsIgnoreCase(f.get("email")) && teacher.getString("password").equals(f.get("password"))) {
                JSONObject own = classOfTeacher(teacher.getString("id"));
                return obj("returntype", true, "message", "Login successful", "id", teacher.getString("id"),
                        "class_id", own == null ? "" : own.getString("id"), "token", UUID.randomUUID().toString(),
                        "is_class_teacher", own == null ? 0 : 1);
            }
        }
        return obj("returntype", false, "message", "Invalid email or password");
    }

    public Object getTeacherDetail(Form f) throws JSONException {
        JSONArray reply = new JSONArray();
        JSONObject teacher = find("teachers", "id", f.get("teacher_id"));
        if (teacher == null) {
            return reply;
        }
        JSONObject own = classOfTeacher(teacher.getString("id"));
        JSONObject out = obj("id", teacher.getString("id"), "name", teacher.getString("name"), "email", teacher.getString("email"),
                "qualification", teacher.getString("qualification"), "date_of_birth", teacher.getString("date_of_birth"),
                "gender", teacher.getString("gender"), "address", teacher.getString("address"), "mobile", teacher.getString("mobile"),
                "photo", teacher.getString("photo"), "class_id", own == null ? "" : own.getString("id"),
                "standard", own == null ? "" : own.getString("standard"), "division", own == null ? "" : own.getString("division"),
                "stream", own == null ? "" : own.getString("stream"), "is_class_teacher", own == null ? 0 : 1);
        JSONArray subjects = new JSONArray();
        for (String id : strings(teacher.getJSONArray("subject_ids"))) {
            subjects.put(obj("id", id, "subject", subjectName(id)));
        }
        JSONArray classes = new JSONArray();
        for (String id : strings(teacher.getJSONArray("class_ids"))) {
            classes.put(obj("id", id, "class", className(id)));
        }
        out.put("subject", subjects).put("class", classes);
        return reply.put(out);
    }

    /** A class teacher gets the students of his class, any other teacher those of the classes he teaches. */
    public Object getStudentList(Form f) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject student : studentsOf(classesOfTeacher(f.get("teacher_id")))) {
            reply.put(student(student));
        }
        return reply;
    }

    public Object getStudentListByClass(Form f) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject student : studentsOf(Collections.singletonList(f.get("class_id")))) {
            reply.put(student(student));
        }
        return reply;
    }

    public Object getProfile(Form f) throws JSONException {
        JSONObject student = find("students", "studentId", f.get("student_id"));
        return student == null ? new JSONArray() : new JSONArray().put(student(student));
    }

    public Object addDeviceInfo(Form f) throws JSONException {
        JSONObject teacher = find("teachers", "id", f.get("teacher_id"));
        if (teacher == null || f.get("device_id").isEmpty()) {
            return obj("type", "failed", "message", "Teacher or device not found");
        }
        removeDevice(f.get("device_id"));
        teacher.getJSONArray("devices").put(obj("device_id", f.get("device_id"), "device_name", f.get("device_name"),
                "os_version", f.get("os_version"), "version_code", f.get("version_code")));
        return obj("type", "sucess", "message", "Device registered");
    }

    public Object deleteMobileDevice(Form f) throws JSONException {
        return removeDevice(f.get("device_id"))
                ? obj("type", "sucess", "message", "Logged out successfully")
                : obj("type", "failed", "message", "Device not found");
    }

    public Object getStatastics(Form f) throws JSONException {
        String teacherId = f.get("teacher_id");
        String today = today();
        boolean attendance = false;
        for (JSONObject row : all("attendance")) {
            attendance |= row.getString("class_id").equals(f.get("class_id")) && row.getString("date").equals(today);
        }
        JSONObject data = obj(
                "total_homeworks", "" + count("homework", teacherId, null), "today_homework", "" + count("homework", teacherId, today),
                "total_notes", "" + count("notes", teacherId, null), "today_note", "" + count("notes", teacherId, today),
                "total_remarks", "" + count("remarks", teacherId, null), "today_remark", "" + count("remarks", teacherId, today),
                "today_attendance", attendance);
        return obj("type", "success", "data", data);
    }

    public Object checkAppUpdate(Form f) throws JSONException {
        JSONObject app = db.getJSONObject("app");
        return obj("teacher_android", app.getString("teacher_android"), "message", app.getString("message"));
    }

    public Object changePassword(Form f) throws JSONException {
        JSONObject teacher = find("teachers", "email", f.get("email"));
        if (teacher == null) {
            return obj("type", "failed", "message", "No teacher with this email");
        } else if (!teacher.getString("password").equals(f.get("old_password"))) {
            return obj("type", "failed", "message", "Old password is wrong");
        } else if (f.get("new_password").isEmpty() || !f.get("new_password").equals(f.get("confirm_password"))) {
            return obj("type", "failed", "message", "New password and confirm password do not match");
        }
        teacher.put("password", f.get("new_password"));
        return obj("type", "sucess", "message", "Password changed successfully");
    }

    // ---- Homework and timetable ----

    public Object homeworkAdd(Form f) throws JSONException {
        if (f.get("title").isEmpty() || csv(f.get("class_id")).isEmpty() || find("subjects", "id", f.get("subject_id")) == null
                || find("teachers", "id", f.get("teacher_id")) == null) {
            return obj("type", "failed", "message", "Title, class, subject and teacher are required");
        }
        List<Form.Upload> sheet = f.files("subject_file");
        String id = nextId("homework");
        rows("homework").put(obj("id", id, "date", f.get("date").isEmpty() ? today() : f.get("date"),
                "class_ids", new JSONArray(csv(f.get("class_id"))), "subject_id", f.get("subject_id"), "title", f.get("title"),
                "description", f.get("description"), "teacher_id", f.get("teacher_id"),
                "url", sheet.isEmpty() ? "" : store(sheet.get(0))));
        return obj("type", "sucess", "message", "Homework added successfully", "id", id);
    }

    public Object getHomeworkLatestList(Form f) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject hw : newestFirst(where("homework", "teacher_id", f.get("teacher_id")))) {
            reply.put(homework(hw));
        }
        return reply;
    }

    public Object getHomeworkList(Form f) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject hw : newestFirst(where("homework", "subject_id", f.get("subject_id")))) {
            if (strings(hw.getJSONArray("class_ids")).contains(f.get("class_id"))) {
                reply.put(homework(hw));
            }
        }
        return reply;
    }

    public Object getViewHomework(Form f) throws JSONException {
        JSONObject hw = find("homework", "id", f.get("homework_id"));
        if (hw == null) {
            return obj("type", "failed", "message", "Homework not found");
        }
        JSONObject seen = views("homework_views", hw.getString("id"));
        List<JSONObject> students = studentsOf(strings(hw.getJSONArray("class_ids")));
        JSONObject summary = obj("id", hw.getString("id"), "title", hw.getString("title"));
        return obj("type", "success", "data", obj("homework", summary, "student_detail", viewRecords(students, seen, summary)));
    }

    /** The periods the teacher takes, by day, in order of time. */
    public Object teachertimetable(Form f) throws JSONException {
        JSONObject week = new JSONObject();
        for (String day : DAYS) {
            List<JSONObject> periods = new ArrayList<>();
            for (JSONObject period : where("timetable", "teacher_id", f.get("teacher_id"))) {
                if (period.getString("day").equals(day)) {
                    periods.add(period);
                }
            }
            Collections.sort(periods, byKey("start_time"));
            JSONArray list = new JSONArray();
            for (JSONObject period : periods) {
                list.put(obj("start_time", period.getString("start_time"), "end_time", period.getString("end_time"),
                        "subject", subjectName(period.getString("subject_id")), "teacher_name", teacherName(period.getString("teacher_id")),
                        "class", className(period.getString("class_id")), "class_id", period.getString("class_id")));
            }
            week.put(day, list);
        }
        return obj("type", "success", "timetable", week);
    }

    // ---- Courses, chapters, lessons ----

    public Object addCourse(Form f) throws JSONException {
        if (f.get("title").isEmpty() || csv(f.get("class_id")).isEmpty() || find("subjects", "id", f.get("subject_id")) == null) {
            return obj("type", "failed", "message", "Title, class and subject are required");
        }
        String id = nextId("courses");
        rows("courses").put(obj("id", id, "teacher_id", f.get("teacher_id"), "subject_id", f.get("subject_id"),
                "class_ids", new JSONArray(csv(f.get("class_id"))), "title", f.get("title")));
        return obj("type", "sucess", "message", "Course added successfully", "id", id);
    }

    public Object updateCourse(Form f) throws JSONException {
        JSONObject course = find("courses", "id", f.get("course_id"));
        if (course == null || f.get("title").isEmpty() || csv(f.get("class_id")).isEmpty()) {
            return obj("type", "failed", "message", course == null ? "Course not found" : "Title and class are required");
        }
        course.put("subject_id", f.get("subject_id")).put("class_ids", new JSONArray(csv(f.get("class_id")))).put("title", f.get("title"));
        return obj("type", "sucess", "message", "Course updated successfully");
    }

    public Object getCourselist(Form f) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject course : where("courses", "teacher_id", f.get("teacher_id"))) {
            data.put(course(course));
        }
        return obj("type", "success", "message", data.length() == 0 ? "No course added yet" : "", "data", data);
    }

    public Object getCourseDetail(Form f) throws JSONException {
        JSONObject course = find("courses", "id", f.get("course_id"));
        if (course == null) {
            return obj("type", "failed", "message", "Course not found");
        }
        JSONArray chapters = new JSONArray();
        for (JSONObject chapter : where("chapters", "course_id", course.getString("id"))) {
            JSONArray lessons = new JSONArray();
            for (JSONObject lesson : where("lessons", "chapter_id", chapter.getString("id"))) {
                lessons.put(lesson(lesson));
            }
            chapters.put(obj("id", chapter.getString("id"), "course_id", chapter.getString("course_id"), "title", chapter.getString("title"),
                    "description", chapter.getString("description"), "teacher_id", chapter.getString("teacher_id"),
                    "lessonCount", lessons.length(), "lessonRecord", lessons));
        }
        return obj("type", "success", "message", "", "data", new JSONArray().put(course(course).put("chapteRecord", chapters)));
    }

    public Object deleteCourse(Form f) throws JSONException {
        if (!remove("courses", "id", f.get("course_id"))) {
            return obj("type", "failed", "message", "Course not found");
        }
        for (JSONObject chapter : where("chapters", "course_id", f.get("course_id"))) {
            removeChapter(chapter.getString("id"));
        }
        return obj("type", "sucess", "message", "Course deleted successfully");
    }

    public Object addChapter(Form f) throws JSONException {
        if (find("courses", "id", f.get("course_id")) == null || f.get("title").isEmpty()) {
            return obj("type", "failed", "message", "Course not found or title missing");
        }
        String id = nextId("chapters");
        rows("chapters").put(obj("id", id, "course_id", f.get("course_id"), "teacher_id", f.get("teacher_id"),
                "title", f.get("title"), "description", f.get("description")));
        return obj("type", "sucess", "message", "Chapter added successfully", "id", id);
    }

    public Object updateChapter(Form f) throws JSONException {
        JSONObject chapter = find("chapters", "id", f.get("chapter_id"));
        if (chapter == null || f.get("title").isEmpty()) {
            return obj("type", "failed", "message", "Chapter not found or title missing");
        }
        chapter.put("title", f.get("title")).put("description", f.get("description"));
        return obj("type", "sucess", "message", "Chapter updated successfully");
    }

    public Object deleteChapter(Form f) throws JSONException {
        return removeChapter(f.get("chapter_id"))
                ? obj("type", "sucess", "message", "Chapter deleted successfully")
                : obj("type", "failed", "message", "Chapter not found");
    }

    public Object addLesson(Form f) throws JSONException {
        JSONObject chapter = find("chapters", "id", f.get("chapter_id"));
        if (chapter == null || f.get("title").isEmpty()) {
            return obj("type", "failed", "message", "Chapter not found or title missing");
        }
        String id = nextId("lessons");
        JSONObject lesson = obj("id", id, "course_id", chapter.getString("course_id"), "chapter_id", chapter.getString("id"),
                "teacher_id", f.get("teacher_id"));
        rows("lessons").put(fillLesson(lesson, f));
        return obj("type", "sucess", "message", "Lesson added successfully", "id", id);
    }

    /** The images sent replace the lesson's images: the app re-sends the ones it keeps. */
    public Object updateLesson(Form f) throws JSONException {
        JSONObject lesson = find("lessons", "id", f.get("lession_id"));
        if (lesson == null || f.get("title").isEmpty()) {
            return obj("type", "failed", "message", "Lesson not found or title missing");
        }
        for (String url : strings(lesson.getJSONArray("images"))) {
            files.remove(url.substring(url.lastIndexOf('/') + 1));
        }
        fillLesson(lesson, f);
        return obj("type", "sucess", "message", "Lesson updated successfully");
    }

    public Object deleteLesson(Form f) throws JSONException {
        return remove("lessons", "id", f.get("lession_id"))
                ? obj("type", "sucess", "message", "Lesson deleted successfully")
                : obj("type", "failed", "message", "Lesson not found");
    }

    public Object deleteLessonImage(Form f) throws JSONException {
        JSONObject lesson = find("lessons", "id", f.get("lession_id"));
        if (lesson != null) {
            JSONArray images = lesson.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                if (images.getString(i).endsWith("/" + f.get("file_name"))) {
                    images.remove(i);
                    files.remove(f.get("file_name"));
                    return obj("type", "sucess", "message", "Image deleted successfully");
                }
            }
        }
        return obj("type", "failed", "message", "Image not found");
    }

    // ---- Attendance and leave ----

    /** Only objects holding an "attfill" array: the app reads every key that way. */
    public Object attandanceList(Form f) throws JSONException {
        List<String> dates = new ArrayList<>();
        for (JSONObject row : where("attendance", "class_id", f.get("class_id"))) {
            dates.add(row.getString("date"));
        }
        Collections.sort(dates);
        return obj("data", obj("attfill", new JSONArray(dates)));
    }

    public Object addAttandance(Form f) throws JSONException {
        if (find("classes", "id", f.get("class_id")) == null || f.get("date").isEmpty()) {
            return obj("type", "failed", "message", "Class or date missing");
        }
        for (JSONObject row : where("attendance", "class_id", f.get("class_id"))) {
            if (row.getString("date").equals(f.get("date"))) {
                return obj("type", "failed", "message", "Attendance is already taken for this date");
            }
        }
        rows("attendance").put(obj("id", nextId("attendance"), "class_id", f.get("class_id"), "date", f.get("date"),
                "absent_ids", new JSONArray(csv(f.get("absent_id"))), "teacher_id", f.get("teacher_id")));
        return obj("type", "sucess", "message", "Attendance added successfully");
    }

    public Object attendanceHistory(Form f) throws JSONException {
        for (JSONObject row : where("attendance", "class_id", f.get("class_id"))) {
            if (row.getString("date").equals(f.get("date"))) {
                List<String> absentIds = strings(row.getJSONArray("absent_ids"));
                List<JSONObject> students = studentsOf(Collections.singletonList(f.get("class_id")));
                JSONArray absent = new JSONArray();
                for (JSONObject student : students) {
                    if (absentIds.contains(student.getString("studentId"))) {
                        absent.put(obj("studentId", student.getString("studentId"), "photo", student.getString("photo"),
                                "student_name", student.getString("name") + " " + student.getString("surname"),
                                "gr_number", student.getString("gr_number"), "roll_number", student.getString("roll_number"),
                                "class", className(student.getString("class_id"))));
                    }
                }
                return obj("type", "success", "message", "", "absentdata", absent, "absent", "" + absent.length(),
                        "present", "" + (students.size() - absent.length()));
            }
        }
        return obj("type", "failed", "message", "Attendance was not taken on this day");
    }

    public Object addLeave(Form f) throws JSONException {
        if (find("students", "studentId", f.get("student_id")) == null || f.get("reason").isEmpty() || f.get("date_from").isEmpty()) {
            return obj("type", "failed", "message", "Student, reason and start date are required");
        }
        rows("leaves").put(obj("id", nextId("leaves"), "student_id", f.get("student_id"), "class_id", f.get("class_id"),
                "reason", f.get("reason"), "date_from", f.get("date_from"), "date_to", f.get("date_to")));
        return obj("type", "sucess", "message", "Leave added successfully");
    }

    /** Leaves of the students the teacher gets in getStudentList. */
    public Object getLeavelist(Form f) throws JSONException {
        List<String> classes = classesOfTeacher(f.get("teacher_id"));
        List<JSONObject> leaves = all("leaves");
        Collections.sort(leaves, Collections.reverseOrder(byKey("date_from")));
        JSONArray data = new JSONArray();
        for (JSONObject leave : leaves) {
            JSONObject student = find("students", "studentId", leave.getString("student_id"));
            if (student != null && classes.contains(student.getString("class_id"))) {
                JSONObject cls = find("classes", "id", student.getString("class_id"));
                String end = leave.getString("date_to").equals(leave.getString("date_from")) ? "" : leave.getString("date_to");
                data.put(obj("id", leave.getString("id"), "student_id", student.getString("studentId"), "name", student.getString("name"),
                        "surname", student.getString("surname"), "standard", cls.getString("standard"), "division", cls.getString("division"),
                        "stream", cls.getString("stream"), "leaveStartDate", leave.getString("date_from"), "leaveEndDate", end,
                        "roll_number", student.getString("roll_number"), "gr_number", student.getString("gr_number"),
                        "leave_reason", leave.getString("reason"), "photo", student.getString("photo")));
            }
        }
        return obj("type", "sucess", "message", data.length() == 0 ? "No leave found" : "", "data", data);
    }

    // ---- Remarks and notes ----

    public Object addRemark(Form f) throws JSONException {
        List<String> studentIds = csv(f.get("student_id"));
        if (f.get("title").isEmpty() || find("classes", "id", f.get("class_id")) == null || studentIds.isEmpty()) {
            return obj("type", "failed", "message", "Title, class and students are required");
        }
        rows("remarks").put(obj("id", nextId("remarks"), "title", f.get("title"), "description", f.get("description"),
                "type", f.get("type"), "class_id", f.get("class_id"), "student_ids", new JSONArray(studentIds),
                "teacher_id", f.get("teacher_id"), "date", f.get("date").isEmpty() ? today() : f.get("date")));
        return obj("type", "sucess", "message", "Remark added successfully");
    }

    /** One entry per remark; the student fields are those of its first student. */
    public Object getRemarkTeacher(Form f) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject remark : newestFirst(where("remarks", "teacher_id", f.get("teacher_id")))) {
            JSONObject cls = find("classes", "id", remark.getString("class_id"));
            JSONObject student = find("students", "studentId", remark.getJSONArray("student_ids").getString(0));
            reply.put(obj("remark_id", remark.getString("id"), "type", remark.getString("type"), "title", remark.getString("title"),
                    "description", remark.getString("description"), "remark_date", remark.getString("date"),
                    "standard", cls.getString("standard"), "division", cls.getString("division"), "class_id", cls.getString("id"),
                    "teacher_name", teacherName(remark.getString("teacher_id")),
                    "student_id", join(strings(remark.getJSONArray("student_ids")), ","),
                    "name", student == null ? "" : student.getString("name"), "surname", student == null ? "" : student.getString("surname"),
                    "gr_number", student == null ? "" : student.getString("gr_number"),
                    "roll_number", student == null ? "" : student.getString("roll_number"),
                    "photo", student == null ? "" : student.getString("photo")));
        }
        return reply;
    }

    public Object getViewRemark(Form f) throws JSONException {
        JSONObject remark = find("remarks", "id", f.get("remark_id"));
        if (remark == null) {
            return obj("type", "failed", "message", "Remark not found");
        }
        List<JSONObject> students = new ArrayList<>();
        for (String id : strings(remark.getJSONArray("student_ids"))) {
            JSONObject student = find("students", "studentId", id);
            if (student != null) {
                students.add(student);
            }
        }
        JSONObject summary = obj("id", remark.getString("id"), "title", remark.getString("title"));
        JSONArray records = viewRecords(students, views("remark_views", remark.getString("id")), summary);
        return obj("type", "success", "data", obj("remark", summary, "student_record", records));
    }

    /** A note sent to several classes (class_id "1,12") is stored once per class. */
    public Object addNote(Form f) throws JSONException {
        List<String> classIds = csv(f.get("class_id"));
        if (f.get("title").isEmpty() || classIds.isEmpty()) {
            return obj("type", "failed", "message", "Title and class are required");
        }
        for (String classId : classIds) {
            if (find("classes", "id", classId) == null) {
                return obj("type", "failed", "message", "Class not found");
            }
        }
        for (String classId : classIds) {
            rows("notes").put(obj("id", nextId("notes"), "title", f.get("title"), "description", f.get("description"),
                    "class_id", classId, "teacher_id", f.get("teacher_id"), "date", f.get("date").isEmpty() ? today() : f.get("date"),
                    "media", ""));
        }
        return obj("type", "sucess", "message", "Note added successfully");
    }

    public Object getNotelist(Form f) throws JSONException {
        JSONArray notes = new JSONArray();
        for (JSONObject note : newestFirst(where("notes", "teacher_id", f.get("teacher_id")))) {
            JSONObject cls = find("classes", "id", note.getString("class_id"));
            notes.put(obj("id", note.getString("id"), "title", note.getString("title"), "description", note.getString("description"),
                    "note_date", note.getString("date"), "class_id", cls.getString("id"), "standard", cls.getString("standard"),
                    "division", cls.getString("division"), "stream", cls.getString("stream"), "note_media", note.getString("media"),
                    "teacher_name", teacherName(note.getString("teacher_id"))));
        }
        return obj("type", "sucess", "message", notes.length() == 0 ? "No note found" : "", "notes", notes);
    }

    // ---- Building replies ----

    private JSONObject student(JSONObject s) throws JSONException {
        JSONObject out = new JSONObject(s.toString());
        JSONObject cls = find("classes", "id", s.getString("class_id"));
        out.put("class", className(s.getString("class_id"))).put("standard", cls.getString("standard"))
                .put("division", cls.getString("division")).put("stream", cls.getString("stream"))
                .put("teacher_id", cls.getString("class_teacher_id")).put("teacher_name", teacherName(cls.getString("class_teacher_id")));
        JSONObject transport = find("transports", "id", s.getString("transportation_id"));
        for (String key : new String[]{"vehicle_no", "registration_no", "route", "pickup_time", "drop_time", "driver_name", "driver_mobilenumber"}) {
            out.put(key, transport == null ? "" : transport.getString(key));
        }
        return out;
    }

    private JSONObject homework(JSONObject hw) throws JSONException {
        List<String> names = new ArrayList<>();
        for (String id : strings(hw.getJSONArray("class_ids"))) {
            names.add(className(id));
        }
        return obj("id", hw.getString("id"), "title", hw.getString("title"), "description", hw.getString("description"),
                "start", hw.getString("date"), "allday", "true", "url", hw.getString("url"),
                "class_id", join(strings(hw.getJSONArray("class_ids")), ","), "class_name", join(names, ", "),
                "subject_id", hw.getString("subject_id"), "subject_name", subjectName(hw.getString("subject_id")),
                "teacher_id", hw.getString("teacher_id"), "homeworkgivenby", teacherName(hw.getString("teacher_id")));
    }

    private JSONObject course(JSONObject course) throws JSONException {
        JSONArray classRecord = new JSONArray();
        for (String id : strings(course.getJSONArray("class_ids"))) {
            classRecord.put(obj("id", id, "name", className(id)));
        }
        int lessons = 0;
        List<JSONObject> chapters = where("chapters", "course_id", course.getString("id"));
        for (JSONObject chapter : chapters) {
            lessons += where("lessons", "chapter_id", chapter.getString("id")).size();
        }
        String teacherId = course.getString("teacher_id");
        return obj("id", course.getString("id"), "title", course.getString("title"), "subjectId", course.getString("subject_id"),
                "subjectName", subjectName(course.getString("subject_id")), "classId", join(strings(course.getJSONArray("class_ids")), ","),
                "classRecord", classRecord, "teacher_id", teacherId,
                "teacherRecord", new JSONArray().put(obj("id", teacherId, "name", teacherName(teacherId))),
                "totalChapter", chapters.size(), "totalLession", lessons);
    }

    private JSONObject lesson(JSONObject lesson) throws JSONException {
        JSONArray video = new JSONArray();
        for (String url : strings(lesson.getJSONArray("videos"))) {
            video.put(obj("video", url));
        }
        JSONArray image = new JSONArray();
        for (String url : strings(lesson.getJSONArray("images"))) {
            image.put(obj("file_name", url));
        }
        return obj("id", lesson.getString("id"), "course_id", lesson.getString("course_id"), "chapter_id", lesson.getString("chapter_id"),
                "teacher_id", lesson.getString("teacher_id"), "title", lesson.getString("title"), "description", lesson.getString("description"),
                "duration", lesson.getString("duration"), "type", lesson.getString("type"), "video", video, "image", image);
    }

    /** "video" comes as comma-separated URLs (with spaces); images[] as file parts. */
    private JSONObject fillLesson(JSONObject lesson, Form f) throws JSONException {
        JSONArray images = new JSONArray();
        for (Form.Upload upload : f.files("images[]")) {
            images.put(store(upload));
        }
        return lesson.put("title", f.get("title")).put("description", f.get("description")).put("duration", f.get("duration"))
                .put("type", f.get("type")).put("videos", new JSONArray(csv(f.get("video")))).put("images", images);
    }

    /** Every student of the list, each "view" with its time when the state says they saw it. */
    private JSONArray viewRecords(List<JSONObject> students, JSONObject seen, JSONObject summary) throws JSONException {
        JSONArray records = new JSONArray();
        for (JSONObject student : students) {
            String id = student.getString("studentId");
            records.put(obj("studentId", id, "name", student.getString("name"), "surname", student.getString("surname"),
                    "roll_number", student.getString("roll_number"), "photo", student.getString("photo"),
                    "status", seen.has(id) ? "view" : "unview", "time", seen.optString(id, "")));
        }
        summary.put("count", students.size()).put("read", seen.length()).put("unread", students.size() - seen.length());
        return records;
    }

    // ---- State helpers ----

    private JSONArray rows(String table) throws JSONException {
        if (!db.has(table)) {
            db.put(table, new JSONArray());
        }
        return db.getJSONArray(table);
    }

    private List<JSONObject> where(String table, String key, String value) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = rows(table);
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.getJSONObject(i);
            if (key == null || row.optString(key).equals(value)) {
                list.add(row);
            }
        }
        return list;
    }

    private List<JSONObject> all(String table) throws JSONException {
        return where(table, null, null);
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        List<JSONObject> list = where(table, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    private boolean remove(String table, String key, String value) throws JSONException {
        JSONArray array = rows(table);
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    private boolean removeChapter(String chapterId) throws JSONException {
        if (!remove("chapters", "id", chapterId)) {
            return false;
        }
        while (remove("lessons", "chapter_id", chapterId)) {
            // every lesson of the chapter goes with it
        }
        return true;
    }

    private boolean removeDevice(String deviceId) throws JSONException {
        boolean removed = false;
        for (JSONObject teacher : all("teachers")) {
            JSONArray devices = teacher.getJSONArray("devices");
            for (int i = devices.length() - 1; i >= 0; i--) {
                if (devices.getJSONObject(i).getString("device_id").equals(deviceId)) {
                    devices.remove(i);
                    removed = true;
                }
            }
        }
        return removed;
    }

    /** Ids count up per table and are never reused after a delete. */
    private String nextId(String table) throws JSONException {
        Integer last = lastIds.get(table);
        if (last == null) {
            last = 0;
            for (JSONObject row : all(table)) {
                last = Math.max(last, Integer.parseInt(row.getString("id")));
            }
        }
        lastIds.put(table, last + 1);
        return "" + (last + 1);
    }

    private String store(Form.Upload upload) {
        String name = upload.fileName;
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        String unique = "f" + System.currentTimeMillis() + "_" + (++uploads) + extension;
        files.put(unique, upload.bytes);
        return filesUrl + unique;
    }

    private JSONObject views(String table, String id) throws JSONException {
        JSONObject all = db.has(table) ? db.getJSONObject(table) : new JSONObject();
        return all.has(id) ? all.getJSONObject(id) : new JSONObject();
    }

    private int count(String table, String teacherId, String date) throws JSONException {
        int n = 0;
        for (JSONObject row : where(table, "teacher_id", teacherId)) {
            if (date == null || row.getString("date").equals(date)) {
                n++;
            }
        }
        return n;
    }

    private JSONObject classOfTeacher(String teacherId) throws JSONException {
        return teacherId.isEmpty() ? null : find("classes", "class_teacher_id", teacherId);
    }

    private List<String> classesOfTeacher(String teacherId) throws JSONException {
        JSONObject own = classOfTeacher(teacherId);
        if (own != null) {
            return Collections.singletonList(own.getString("id"));
        }
        JSONObject teacher = find("teachers", "id", teacherId);
        return teacher == null ? new ArrayList<String>() : strings(teacher.getJSONArray("class_ids"));
    }

    /** The students of those classes, class by class, by roll number. */
    private List<JSONObject> studentsOf(List<String> classIds) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (String classId : classIds) {
            List<JSONObject> inClass = where("students", "class_id", classId);
            Collections.sort(inClass, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Integer.parseInt(a.optString("roll_number", "0")) - Integer.parseInt(b.optString("roll_number", "0"));
                }
            });
            list.addAll(inClass);
        }
        return list;
    }

    private String className(String classId) throws JSONException {
        JSONObject cls = find("classes", "id", classId);
        return cls == null ? "" : cls.getString("standard") + " - " + cls.getString("division");
    }

    private String subjectName(String subjectId) throws JSONException {
        JSONObject subject = find("subjects", "id", subjectId);
        return subject == null ? "" : subject.getString("subject");
    }

    private String teacherName(String teacherId) throws JSONException {
        JSONObject teacher = find("teachers", "id", teacherId);
        return teacher == null ? "" : teacher.getString("name");
    }

    /** Newest date first, then the later-added first. */
    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byDate = b.optString("date").compareTo(a.optString("date"));
                return byDate != 0 ? byDate : Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id"));
            }
        });
        return list;
    }

    private static Comparator<JSONObject> byKey(final String key) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString(key).compareTo(b.optString(key));
            }
        };
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** Comma-separated values, trimmed, empty ones left out. */
    private static List<String> csv(String value) {
        List<String> list = new ArrayList<>();
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }

    private static String join(List<String> values, String separator) {
        StringBuilder out = new StringBuilder();
        for (String value : values) {
            out.append(out.length() == 0 ? "" : separator).append(value);
        }
        return out.toString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
