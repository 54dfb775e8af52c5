/*
 * Address picker built from three linked wheels for province, city and district, whose result is
 * saved as the user's address. initProvinceDatas parses the province_data.xml asset with a SAX
 * handler, then fills name-keyed tables: province to city names, city to district names, and
 * "city/district" to zip code. onChanged passes a province change down to the city and district
 * wheels and a city change down to the district wheel, then refreshes the labels and zip field.
 * Save posts the joined names as user_address and, on success, updates and persists
 * FragmentUser.user.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.entities.EntityCity;
import com.valsavik.steven.unizao.entities.EntityDistrict;
import com.valsavik.steven.unizao.entities.EntityProvince;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.utils.UtilSP;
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

public class ActCity extends Activity implements OnWheelChangedListener {

    //省
    private List<EntityProvince> listProvince = new ArrayList<>();
    //市
    private List<String> listCityName;
    //区县
    private List<String> listDistrictName;

    //控件
    private WheelView wvProvince, wvCity, wvDistrict;
    private TextView tvProvince, tvCity, tvDistrict;
    private EditText etZipCode;
    private TextView tv_save, tv_back;
    private EditText et_address_detail;
    private EditText et_address_phone;
    private EditText et_address_name;

    //初始化 省，市，县名 和 邮编数据
    private List<String> listProvinceName = new ArrayList<>();
    /**
     * Province name to its city names, in XML order. Because it is keyed by name, a repeated
     * province name keeps only the last list.
     */
    private Map<String, List<String>> mapCity = new HashMap<>();
    /**
     * City name to its district names. The key is the city name alone, so a city name used in two
     * provinces ends up with the later province's districts.
     */
    private Map<String, List<String>> mapDistrict = new HashMap<>();
    /**
     * The key is the city and district joined by a slash: city A and district B give "A/B".
     * initDatas and onChanged build the same key to look up the zip.
     */
    private Map<String, String> mapZipcode = new HashMap<>();

    //当前 省，市，县和县编码
    private String currentProvinceName;
    /**
     * The current names follow the wheels and are what save sends; currentZipcode is set only
     * during parsing.
     */
    private String currentCityName;
    private String currentDistrictName;
    private String currentZipcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.act_city);
        initViews();
        // initDatas needs the views from initViews, and the listeners are added last, so the
        // initial wheel setup does not pass through onChanged.
        initDatas();
        initEvents();
    }

    private void initEvents() {
        wvProvince.addChangingListener(this);
        wvCity.addChangingListener(this);
        wvDistrict.addChangingListener(this);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeUserInformation();
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initDatas() {
        // Must run first, because every later step reads the tables it fills. The steps below call
        // get(0), so they assume at least one province and at least one district in each city they
        // reach.
        initProvinceDatas();
        wvProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, listProvinceName));

        //设置可见条目数量
        wvProvince.setVisibleItems(7);
        wvCity.setVisibleItems(7);
        wvDistrict.setVisibleItems(7);
        // Fills the city wheel for province index 0, which in turn fills the district wheel for
        // that province's first city.
        updateCityData();
        updateDistrictData();

        //初始化当前选择地址
        tvProvince.setText(listProvinceName.get(0));
        tvCity.setText(listCityName.get(0));
        tvDistrict.setText(listDistrictName.get(0));
        // Uses the same "city/district" key as mapZipcode; a pair with no entry gives null, which
        // leaves the field empty.
        etZipCode.setText(mapZipcode.get(currentCityName + "/" + listDistrictName.get(0)));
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
     * 修改用户信息
     */
    private void ChangeUserInformation() {
        // Posts the chosen address. The user id and the names are read in getParams, when Volley
        // builds the body.
        StringRequest request = new StringRequest(StringRequest.Method.POST,
                "http://shop.example/index.php?g=App&m=IOSv4&a=ChangeUserInformation",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            String info = jsonObject.getString("info");
                            switch (code) {
                                case 0:
                                    // On code 0 the address echoed back in data.user_address is
                                    // stored on the shared user, which is re-serialized to Base64
                                    // and saved under "user" before the screen closes.
                                    JSONObject jsonObjectUser = jsonObject.getJSONObject("data");
                                    FragmentUser.user.setAddress(jsonObjectUser.getString("user_address"));
                                    String userBase64 = UtilMethord.object2Base64Str(FragmentUser.user);
                                    UtilSP.put(getApplicationContext(), "user", userBase64);
                                    Toast.makeText(ActCity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                                    finish();
                                    break;
                                // Code 1 shows a fixed failure toast, while other non-zero codes
                                // show the server's info text.
                                case 1:
                                    Toast.makeText(ActCity.this, "操作失败！", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(ActCity.this, info, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActCity.this, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                        Toast.makeText(ActCity.this, "操作失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            //添加参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                // The names are joined with no separator, so province P, city C and district D
                // give "PCD".
                map.put("user_address", currentProvinceName + currentCityName + currentDistrictName);
                //进行签名
                return ServiceApi.getSigAndParam(map);
            }
        };
        //将接口请求对象加到队列中
        ServiceApi.queue.add(request);
    }

    /**
     * 更新城市数据
     */
    private void updateCityData() {
        // Uses the wheel position as an index into listProvince. This works because the wheel's
        // adapter lists listProvinceName, which was built in the same order.
        int currentProvinceIndex = wvProvince.getCurrentItem();
        currentProvinceName = listProvince.get(currentProvinceIndex).getName();
        //当前市名数据
        listCityName = mapCity.get(currentProvinceName);
        // A province with no entry in mapCity gets an empty list, so the adapter is never given
        // null.
        if (listCityName == null) {
            listCityName = new ArrayList<>();
        }
        //设置市名数据到adapter中，wvCity.setCurrentItem(0)表示默认选中第一行
        wvCity.setViewAdapter(new ArrayWheelAdapter<String>(this, listCityName));
        // Resets the city wheel to its first row so its position is valid for the new list before
        // the district wheel is rebuilt from it.
        wvCity.setCurrentItem(0);
        updateDistrictData();
    }

    /**
     * 更新区县数据
     */
    private void updateDistrictData() {
        int currentCityIndex = wvCity.getCurrentItem();
        // The city name comes from mapCity for the current province at the city wheel's position,
        // so currentProvinceName must already be set.
        currentCityName = mapCity.get(currentProvinceName).get(currentCityIndex);
        //当前区县数据
        listDistrictName = mapDistrict.get(currentCityName);
        if (listDistrictName == null) {
            listDistrictName = new ArrayList<>();
        }
        //设置区县名数据到adapter中，wvDistrict.setCurrentItem(0)表示默认选中第一行
        wvDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, listDistrictName));
        wvDistrict.setCurrentItem(0);
        // The selection defaults to the first district, so each city needs at least one district
        // or get(0) throws.
        currentDistrictName = listDistrictName.get(0);
    }

    /**
     * 解析省市区的XML数据
     */
    protected void initProvinceDatas() {
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            //创建一个解析XML的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            //解析XML
            SAXParser parser = spf.newSAXParser();
            XmlParserProvince handler = new XmlParserProvince();
            // The handler collects the provinces while the SAX parser reads the stream;
            // getListProvince returns them afterwards.
            parser.parse(input, handler);
            input.close();
            //获取解析出来的数据
            listProvince = handler.getListProvince();
            // Seeds the current names from the first province, city and district, so they are set
            // before any wheel moves.
            if (listProvince != null && !listProvince.isEmpty()) {
                currentProvinceName = listProvince.get(0).getName();
                List<EntityCity> cityList = listProvince.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    currentCityName = cityList.get(0).getName();
                    List<EntityDistrict> districtList = cityList.get(0).getDistrictList();
                    currentDistrictName = districtList.get(0).getName();
                    currentZipcode = districtList.get(0).getZipcode();
                }
            }
            // Fills the lookup tables in XML order. The order of listProvinceName is what keeps
            // wheel positions lined up with listProvince.
            for (int i = 0; i < listProvince.size(); i++) {
                //遍历所有省的数据
                listProvinceName.add(listProvince.get(i).getName());
                List<EntityCity> listCity = listProvince.get(i).getCityList();
                //该省的所有市的数据
                List<String> listCityName = new ArrayList<>();
                for (int j = 0; j < listCity.size(); j++) {
                    //遍历该省所有的城市数据
                    listCityName.add(listCity.get(j).getName());
                    //该城市所有地区的数据
                    List<EntityDistrict> listDistrict = listCity.get(j).getDistrictList();
                    //该城市所有区县的名字
                    List<String> listDistrictName = new ArrayList<>();
                    for (int k = 0; k < listDistrict.size(); k++) {
                        //该城市中所有区县的数据
                        EntityDistrict district = new EntityDistrict(listDistrict.get(k).getName(), listDistrict.get(k).getZipcode());
                        // One zip entry per city and district pair; a repeated pair keeps the last
                        // zip code.
                        mapZipcode.put(listCity.get(j).getName() + "/" + listDistrict.get(k).getName(), listDistrict.get(k).getZipcode());

                        listDistrictName.add(district.getName());
                    }
                    //市—区的映射
                    mapDistrict.put(listCityName.get(j), listDistrictName);
                }
                //省—市的映射
                mapCity.put(listProvince.get(i).getName(), listCityName);
            }
        } catch (Throwable e) {
            // Any failure, such as a missing asset or malformed XML, is only logged; the tables
            // keep whatever was filled so far and initDatas runs on that.
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        //根据滑动的轮子更新当前选择的省市区
        if (wheel == wvProvince) {
            // A province change rebuilds the city wheel, which also rebuilds the district wheel. A
            // city change rebuilds only the district wheel, and a district change just reads the
            // newly selected name.
            updateCityData();
        } else if (wheel == wvCity) {
            updateDistrictData();
        } else if (wheel == wvDistrict) {
            currentDistrictName = listDistrictName.get(wheel.getCurrentItem());
        }
        // The labels and zip refresh after every wheel change. For example, moving the district
        // wheel to row 2 of city A shows the zip stored under "A/" plus the third district's name.
        tvProvince.setText(currentProvinceName);
        tvCity.setText(currentCityName);
        tvDistrict.setText(currentDistrictName);
        etZipCode.setText(mapZipcode.get(currentCityName + "/" + currentDistrictName));
    }
}
