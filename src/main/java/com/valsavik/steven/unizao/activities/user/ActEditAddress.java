/*
 * Edits or deletes one saved delivery address. On start it parses province_data.xml from assets
 * into lookup maps (province to cities, city to districts, "city/district" to zipcode) that drive
 * three linked wheels. Turning a wheel rebuilds the wheels below it and rewrites the province,
 * city, district and zipcode fields. Values from the launching Intent then overwrite those
 * defaults, and its "id" extra becomes address_id. Save validates the form and posts every field
 * together with address_id, while delete posts only address_id. Both close the screen on code 0.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.entities.EntityCity;
import com.valsavik.steven.unizao.entities.EntityDistrict;
import com.valsavik.steven.unizao.entities.EntityProvince;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.utils.XmlParserProvince;
import com.valsavik.steven.unizao.widget.wheel.OnWheelChangedListener;
import com.valsavik.steven.unizao.widget.wheel.WheelView;
import com.valsavik.steven.unizao.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：编辑地址
 */
public class ActEditAddress extends Activity implements OnWheelChangedListener {

    /**
     * These three text views hold the region names that EditAddress sends. They are set by
     * onChanged and by the Intent, and are never read back into the wheels.
     */
    private TextView tvProvince;
    private TextView tvCity;
    private TextView tvDistrict;
    private WheelView wvProvince;
    private WheelView wvCity;
    private WheelView wvDistrict;

    private EditText etZipCode;
    private TextView tv_save;
    private TextView tv_back;
    private EditText et_address_detail;
    private EditText et_address_name;
    private EditText et_address_phone;
    /**
     * Replaced wholesale by the parser's list in initProvinceDatas. Its order matches
     * listProvinceName, so a province wheel index selects the same province in both.
     */
    private List<EntityProvince> listProvince = new ArrayList<EntityProvince>();
    private List<String> listProvinceName = new ArrayList<String>();
    /**
     * Keyed by province name. It must hold every province before updateCityData or
     * updateDistrictData runs, since updateDistrictData indexes the looked-up list directly.
     */
    private Map<String, List<String>> mapCity = new HashMap<String, List<String>>();
    /**
     * Keyed by city name alone, so a later put for a city with the same name replaces the earlier
     * district list.
     */
    private Map<String, List<String>> mapDistrict = new HashMap<String, List<String>>();
    /**
     * Keyed "city/district"; for city "A" and district "B" the key is "A/B".
     */
    private Map<String, String> mapZipcode = new HashMap<String, String>();

    private String currentProvinceName;
    private String currentCityName;
    private String currentDistrictName;
    private String currentZipcode;

    /**
     * The lists the city and district wheels currently show. onChanged indexes listDistrictName by
     * the district wheel position, so it must be kept in step with that wheel's adapter.
     */
    private List<String> listCityName;
    private List<String> listDistrictName;

    private String TAG = "EditAddress";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.act_edit_address);
        initViews();
        initDatas();
        initEvents();
    }

    /**
     * The Activity listens to all three wheels, and onChanged tells them apart by identity.
     */
    private void initEvents() {
        wvProvince.addChangingListener(this);
        wvCity.addChangingListener(this);
        wvDistrict.addChangingListener(this);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Taken from the Intent's "id" extra, or 0 when that extra is absent. Both requests send it as
     * decimal text.
     */
    private long address_id;

    /**
     * Bound from the layout. Checks run in order and stop at the first failure with a toast:
     * detail, name, phone present, then phone accepted by UtilMethord.isMobile. All checks use
     * trimmed text.
     */
    public void save(View v) {
        if (TextUtils.isEmpty(et_address_detail.getText().toString().trim())) {
            ToastUtil.showShort("请输入详细地址");
        } else if (TextUtils.isEmpty(et_address_name.getText().toString().trim())) {
            ToastUtil.showShort("请输入收货人姓名");
        } else if (TextUtils.isEmpty(et_address_phone.getText().toString().trim())) {
            ToastUtil.showShort("请输入收货人联系电话");
        } else if (!UtilMethord.isMobile(et_address_phone.getText().toString().trim())) {
            ToastUtil.showShort("请输入正确的联系电话");
        } else {
            EditAddress();
        }
    }

    /**
     * Sends the delete request straight away, with no confirmation step.
     */
    public void delete(View view) {
        DeleteAddress();
    }

    /**
     * DeleteAddress
     * 参数：user_id、address_id
     */
    private void DeleteAddress() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://api.example/index.php?g=App&m=IOSv4&a=DeleteAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Log.e("tag", "onResponse() called with: s = [" + s + "]");
                            int code = jsonObject.getInt("code");
                            // Any nonzero code counts as failure. A reply that is not JSON is only
                            // printed, with no toast, and the screen stays open.
                            if (code == 0) {
                                Toast.makeText(ActEditAddress.this, " 删除成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(ActEditAddress.this, "删除失败！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActEditAddress.this, "删除失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("address_id", address_id + "");
                return ServiceApi.getSigAndParam(map);
            }
        };

        ServiceApi.queue.add(request);
    }

    private void EditAddress() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://api.example/index.php?g=App&m=IOSv4&a=EditAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Log.e("tag", "onResponse() called with: s = [" + s + "]");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Toast.makeText(ActEditAddress.this, "保存成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(ActEditAddress.this, "保存失败！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActEditAddress.this, "保存失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Name, phone, detail and zipcode are sent as typed, without trimming, even though
                // save validated trimmed copies.
                Map<String, String> map = new HashMap<>();

                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("address_id", address_id + "");
                map.put("address_name", et_address_name.getText().toString());
                map.put("address_phone", et_address_phone.getText().toString());
                // Region names come from the text views, so the last writer wins, whether that was
                // a wheel change or the Intent.
                map.put("address_province", tvProvince.getText().toString());
                map.put("address_city", tvCity.getText().toString());
                map.put("address_area", tvDistrict.getText().toString());
                map.put("address_address", et_address_detail.getText().toString());
                map.put("address_zipcode", etZipCode.getText().toString());
                return ServiceApi.getSigAndParam(map);
            }
        };

        ServiceApi.queue.add(request);
    }

    /**
     * Order matters here. The maps must be built before any adapter or update call, updateCityData
     * must set currentProvinceName and listCityName before districts are looked up, and the Intent
     * values are applied last so they win over the defaults.
     */
    private void initDatas() {

        // 初始化省市县三级联动的数据
        initProvinceDatas();
        wvProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, listProvinceName));
        // Seven rows are visible in each wheel.
        wvProvince.setVisibleItems(7); // 可见项目数
        wvCity.setVisibleItems(7);
        wvDistrict.setVisibleItems(7);
        // updateCityData already ends with updateDistrictData, so the next call recomputes the
        // same city-0 district list.
        updateCityData();
        updateDistrictData();
        tvProvince.setText(listProvinceName.get(0));
        tvCity.setText(listCityName.get(0));
        tvDistrict.setText(listDistrictName.get(0));
        // Zipcode default looked up as "currentCityName/first district", for example "A/B".
        etZipCode.setText(mapZipcode.get(currentCityName + "/" + listDistrictName.get(0)));

        Intent intent = getIntent();
        // Only the texts change; the wheels stay on the first entries until the user turns them.
        // getStringExtra returns null for a missing extra.
        tvProvince.setText(intent.getStringExtra("province"));
        tvCity.setText(intent.getStringExtra("city"));
        tvDistrict.setText(intent.getStringExtra("district"));
        et_address_detail.setText(intent.getStringExtra("detail"));
        et_address_name.setText(intent.getStringExtra("name"));
        et_address_phone.setText(intent.getStringExtra("phone"));
        etZipCode.setText(intent.getStringExtra("zipcode"));
        // getLongExtra falls back to 0 when there is no "id".
        address_id = intent.getLongExtra("id",0);
    }

    private void initViews() {
        wvProvince = (WheelView) findViewById(R.id.wv_activity_add_user_address_province);
        wvCity = (WheelView) findViewById(R.id.wv_activity_add_user_address__city);
        wvDistrict = (WheelView) findViewById(R.id.wv_activity_add_user_address_district);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvDistrict = (TextView) findViewById(R.id.tvDistrict);
        tvProvince = (TextView) findViewById(R.id.tvProvince);
        etZipCode = (EditText) findViewById(R.id.et_address_zipcode);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_back = (TextView) findViewById(R.id.tv_back);
        et_address_detail = (EditText) findViewById(R.id.et_address_detail);
        et_address_name = (EditText) findViewById(R.id.et_address_name);
        et_address_phone = (EditText) findViewById(R.id.et_address_phone);
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCityData() {
        // The wheel index selects from listProvince, the same order as the names shown in the
        // province wheel.
        int pCurrent = wvProvince.getCurrentItem();
        currentProvinceName = listProvince.get(pCurrent).getName();
        listCityName = mapCity.get(currentProvinceName);
        if (listCityName == null) {
            listCityName = new ArrayList<String>();
        }
        // A fresh adapter is set and the city wheel is reset to 0 before districts are rebuilt, so
        // the district lookup always starts from the first city of the new province.
        wvCity.setViewAdapter(new ArrayWheelAdapter<String>(this, listCityName));
        wvCity.setCurrentItem(0);
        updateDistrictData();
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateDistrictData() {
        int cCurrent = wvCity.getCurrentItem();
        // Reads through mapCity by the current province rather than through listCityName. Both
        // hold the same list whenever the province has an entry.
        currentCityName = mapCity.get(currentProvinceName).get(cCurrent);
        listDistrictName = mapDistrict.get(currentCityName);
        if (listDistrictName == null) {
            listDistrictName = new ArrayList<String>();
        }
        wvDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, listDistrictName));
        // The district wheel is reset to 0, and its first entry becomes the current district.
        wvDistrict.setCurrentItem(0);
        currentDistrictName = listDistrictName.get(0);
    }

    /**
     * 解析省市区的XML数据
     */
    protected void initProvinceDatas() {
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            XmlParserProvince handler = new XmlParserProvince();
            parser.parse(input, handler);
            input.close();
            // The handler's list replaces the field. The block below seeds the current province,
            // city, district and zipcode from the first entries when they exist.
            listProvince = handler.getListProvince();
            if (listProvince != null && !listProvince.isEmpty()) {
                currentProvinceName = listProvince.get(0).getName();
                List<EntityCity> listCity = listProvince.get(0).getCityList();
                if (listCity != null && !listCity.isEmpty()) {
                    currentCityName = listCity.get(0).getName();
                    List<EntityDistrict> listDistrict = listCity.get(0).getDistrictList();

                    // The first district's name and zipcode become the starting selection.
                    currentDistrictName = listDistrict.get(0).getName();
                    currentZipcode = listDistrict.get(0).getZipcode();
                }
            }
            // One pass over the parsed tree builds all lookup tables. Each province's city-name
            // list and each city's district-name list keep the XML order, which is the order the
            // wheels show.
            for (int i = 0; i < listProvince.size(); i++) {
                // 遍历所有省的数据
                listProvinceName.add(listProvince.get(i).getName());
                List<EntityCity> listCity = listProvince.get(i).getCityList();
                List<String> listCityName = new ArrayList<String>();
                for (int j = 0; j < listCity.size(); j++) {
                    // 遍历省下面的所有市的数据
                    listCityName.add(listCity.get(j).getName());
                    List<EntityDistrict> listDistrict = listCity.get(j).getDistrictList();
                    List<String> listDistrictName = new ArrayList<String>();
                    for (int k = 0; k < listDistrict.size(); k++) {
                        // 遍历市下面所有区/县的数据
                        EntityDistrict entityDistrict = new EntityDistrict(listDistrict.get(k).getName(), listDistrict.get(k).getZipcode());
                        // Fills the zipcode table under the same "city/district" key used by
                        // onChanged and initDatas, for example "A/B".
                        mapZipcode.put(listCity.get(j).getName() + "/" + listDistrict.get(k).getName(), listDistrict.get(k).getZipcode());
                        // 区/县对于的邮编，保存到mapZipcode
                        listDistrictName.add(entityDistrict.getName());
                    }
                    // 市-区/县的数据，保存到mapDistrict
                    mapDistrict.put(listCityName.get(j), listDistrictName);
                }
                // 省-市的数据，保存到mapCity
                mapCity.put(listProvince.get(i).getName(), listCityName);
            }
        } catch (Throwable e) {
            // Any parse or I/O failure is printed and swallowed. Maps built before the failure are
            // kept, and initDatas continues with them.
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wvProvince) {
            updateCityData();
        } else if (wheel == wvCity) {
            updateDistrictData();
        } else if (wheel == wvDistrict) {
            // Only the district changes here; the province and city stay as they were.
            currentDistrictName = listDistrictName.get(wheel.getCurrentItem());
        }
        tvProvince.setText(currentProvinceName);
        tvCity.setText(currentCityName);
        tvDistrict.setText(currentDistrictName);
        etZipCode.setText(mapZipcode.get(currentCityName + "/" + currentDistrictName));
    }
}
