package com.valsavik.steven.unizao.entities;

/**
 * Company team member row; sent as Gson JSON (user_taddress), so the field names are the keys.
 * edu: 1 高中, 2 大专, 3 本科, 4 硕士及以上, 0 unset.
 */
public class EntityTuandui {
    private String name;
    private String title;
    private int edu;
    private String office;
    private String exper;

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getEdu() {
        return edu;
    }

    public void setEdu(int edu) {
        this.edu = edu;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public void setExper(String exper) {
        this.exper = exper;
    }
}
