/*
 * Holds one student as 31 strings, all fixed in a single positional constructor; no setter exists.
 * Fifteen getters expose the name parts, photo, numbers, parents, standard, division, birth date,
 * gender, contacts, address and device type, while the other fields, including id, studentId and
 * the driver and teacher fields, are carried only by the object itself, for example through
 * serialization.
 */
package com.elriLin.model;

import java.io.Serializable;

/**
 * A student as returned by the student list API. Serializable so it can be passed in an Intent.
 * The first and sixteenth arguments are both the student id.
 */
public class StudentListData implements Serializable {
    String id;
    String photo;
    String surname;
    String name;
    String gr_number;
    String roll_number;
    /**
     * Dates and times such as date_of_birth, pickup_time and drop_time are kept as the given
     * strings; nothing here parses or validates them.
     */
    String date_of_birth;
    String cls;
    String gender;
    String cast;
    String father_name;
    String mother_name;
    String address;
    String user_id;
    String transportation_id;
    /**
     * studentId receives the same id as the first field, so a caller must pass the same value to
     * both for them to stay consistent.
     */
    String studentId;
    String standard;
    String division;
    String stream;
    String email;
    String mobile;
    String vehicle_no;
    String registration_no;
    String route;
    String pickup_time;
    String drop_time;
    String driver_name;
    String driver_mobilenumber;
    String teacher_name;
    String teacher_id;
    String device_type;

    /**
     * Every parameter is a String, so the compiler cannot catch two swapped arguments; the order
     * is the field order and a caller must match it exactly, for example gr_number fifth and
     * roll_number sixth.
     */
    public StudentListData(String id, String photo, String surname, String name, String gr_number, String roll_number, String date_of_birth, String cls,
                           String gender, String cast, String father_name, String mother_name, String address, String user_id, String transportation_id, String studentId,
                           String standard, String division, String stream, String email, String mobile, String vehicle_no, String registration_no, String route,
                           String pickup_time, String drop_time, String driver_name, String driver_mobilenumber, String teacher_name, String teacher_id, String device_type) {
        // Values are stored as passed, including null; the matching getter then returns null for
        // any field the caller left out.
        this.id = id;
        this.photo = photo;
        this.surname = surname;
        this.name = name;
        this.gr_number = gr_number;
        this.roll_number = roll_number;
        this.date_of_birth = date_of_birth;
        this.cls = cls;
        this.gender = gender;
        this.cast = cast;
        this.father_name = father_name;
        this.mother_name = mother_name;
        this.address = address;
        this.user_id = user_id;
        this.transportation_id = transportation_id;
        this.studentId = studentId;
        this.standard = standard;
        this.division = division;
        this.stream = stream;
        this.email = email;
        this.mobile = mobile;
        this.vehicle_no = vehicle_no;
        this.registration_no = registration_no;
        this.route = route;
        this.pickup_time = pickup_time;
        this.drop_time = drop_time;
        this.driver_name = driver_name;
        this.driver_mobilenumber = driver_mobilenumber;
        this.teacher_name = teacher_name;
        this.teacher_id = teacher_id;
        this.device_type = device_type;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getGr_number() {
        return gr_number;
    }

    public String getRoll_number() {
        return roll_number;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getMother_name() {
        return mother_name;
    }

    public String getStandard() {
        return standard;
    }

    public String getDivision() {
        return division;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public String getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getDevice_type() {
        return device_type;
    }
}
