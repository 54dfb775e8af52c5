/*
 * Plain holder for one member's name, duty, eduction and major strings, with no parcelling or
 * checks.
 */
package com.valsavik.steven.unizao.bean;

public class EnterpriseTeamBean {



    /**
     * The fields are package-private, so other classes in this package can read them without the
     * getters.
     */
    String name;
    String duty;
    String eduction;
    String major;

    public String getName() {
        return name;
    }

    public String getDuty() {
        return duty;
    }

    public String getEduction() {
        return eduction;
    }

    public String getMajor() {
        return major;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setEduction(String eduction) {
        this.eduction = eduction;
    }

    public void setMajor(String major) {
        this.major = major;
    }


}
