package com.valsavik.steven.unizao.entities;

/**
 * Team member row; sent as Gson JSON (user_taddress), so the field names are the keys.
 */
public class EntityBanzu {
    private String name;
    private String phone;
    private String idcard;
    private String office;
    private String exper;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public void setExper(String exper) {
        this.exper = exper;
    }
}
