/*
 * Plain holders for the area hierarchy. A Province owns a list of City objects, each with a long
 * id and a name. County has no fields.
 */
package com.valsavik.steven.unizao.bean;

import java.util.ArrayList;

/**
 * Province / city / county of the backend's area list (GetProvinceAndCity: pid, cid).
 */
public class AddressBean {

    public static class Province {
        /**
         * Ids are long here, unlike the int ids of EntityProvince and EntityCity.
         */
        private long id;
        private String name;
        private ArrayList<City> cityList;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCityList(ArrayList<City> cityList) {
            this.cityList = cityList;
        }
    }

    public static class City {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class County {
    }
}
