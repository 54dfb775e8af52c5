/*
 * A city with a parent id, a name and the districts under it.
 */
package com.valsavik.steven.unizao.entities;

import java.util.ArrayList;
import java.util.List;

public class EntityCity {
    private int id;
    private int father;
    private String name;
    /**
     * Starts empty, never null, and has no setter; getDistrictList returns the live list, so
     * callers add districts through it.
     */
    private List<EntityDistrict> districtList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFather() {
        return father;
    }

    public void setFather(int father) {
        this.father = father;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<EntityDistrict> getDistrictList() {
        return districtList;
    }
}
