/*
 * Plain mutable holder of department name, post name and time as strings; each stays null until
 * its setter runs, and FaceCheckInSuccessEvent carries an instance to subscribers.
 */
package model;

/** The person a face sign-in recognised. */
public class PersonInfo {
    private String departmentName;
    private String postName;
    private String time;

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
