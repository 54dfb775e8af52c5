/*
 * A province with an id, a name and the cities under it.
 */
package com.valsavik.steven.unizao.entities;

import java.util.ArrayList;
import java.util.List;

public class EntityProvince {
    private int id;
    private String name;
    /**
     * Starts empty, never null; with no setter, callers fill it through getCityList.
     */
    private List<EntityCity> cityList = new ArrayList<>();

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

    public List<EntityCity> getCityList() {
        return cityList;
    }
}
