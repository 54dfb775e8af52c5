/*
 * SAX handler that builds the province list while the parser walks the file; read getListProvince
 * after parsing ends.
 */
package com.valsavik.steven.unizao.utils;

import com.valsavik.steven.unizao.entities.EntityCity;
import com.valsavik.steven.unizao.entities.EntityDistrict;
import com.valsavik.steven.unizao.entities.EntityProvince;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads assets/province_data.xml: root > province(name) > city(name) > district(name, zipcode).
 */
public class XmlParserProvince extends DefaultHandler {
	private List<EntityProvince> listProvince = new ArrayList<>();
	private EntityProvince province;
	private EntityCity city;

	public List<EntityProvince> getListProvince() {
		return listProvince;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Tags are matched by qName, so a prefixed name does not match.
		if (qName.equals("province")) {
			province = new EntityProvince();
			province.setName(attributes.getValue("name"));
			listProvince.add(province);
		} else if (qName.equals("city")) {
			city = new EntityCity();
			city.setName(attributes.getValue("name"));
			// Relies on document order: each city joins the last province opened and each district
			// the last city opened, so a city before any province hits a null province.
			province.getCityList().add(city);
		} else if (qName.equals("district")) {
			city.getDistrictList().add(new EntityDistrict(attributes.getValue("name"), attributes.getValue("zipcode")));
		}
	}
}
