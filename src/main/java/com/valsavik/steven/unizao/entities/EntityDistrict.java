/*
 * A district with an id, a name and a zip code.
 */
package com.valsavik.steven.unizao.entities;

public class EntityDistrict {
    private int id;
    private String name;
    private String zipcode;

    public EntityDistrict() {
    }

    /**
     * Leaves id at 0. This constructor is the only way to set zipcode, since there is no setter
     * for it.
     */
    public EntityDistrict(String name, String zipcode) {
        this.name = name;
        this.zipcode = zipcode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipcode() {
        return zipcode;
    }
}
