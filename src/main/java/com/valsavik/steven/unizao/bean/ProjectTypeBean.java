/*
 * Plain pair of project type id and name strings; the setters assign the capitalised fields
 * directly, without checks.
 */
package com.valsavik.steven.unizao.bean;

public class ProjectTypeBean {
    private  String  Project_type_id;
    private String Project_type_name;

    public String getProject_type_id() {
        return Project_type_id;
    }

    public void setProject_type_id(String project_type_id) {
        Project_type_id = project_type_id;
    }

    public String getProject_type_name() {
        return Project_type_name;
    }

    public void setProject_type_name(String project_type_name) {
        Project_type_name = project_type_name;
    }
}
