/*
 * Runs a form that collects personal and company details, with images, and posts them to a remote
 * service. On creation it binds views and listeners, then asks the service over Volley for service
 * areas, provinces and cities. That data feeds a dropdown list of areas and two linked wheel
 * pickers. Picker results come back in onActivityResult and replace one of two image path lists
 * shown in grids. Saving copies the form into a personal and a company entity, base64-encodes each
 * selected image, turns both entities into JSON with Gson and posts them together in one signed
 * request. Back presses and the finish handler both open a confirmation overlay instead of leaving
 * at once.
 */
package com.valsavik.steven.unizao.activities.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.adapters.AdapterImageGridvip;
import com.valsavik.steven.unizao.adapters.AdapterString;
import com.valsavik.steven.unizao.entities.EntityCity;
import com.valsavik.steven.unizao.entities.EntityCompany;
import com.valsavik.steven.unizao.entities.EntityDistrict;
import com.valsavik.steven.unizao.entities.EntityPersonal;
import com.valsavik.steven.unizao.entities.EntityProvince;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.UtilBitmap;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.views.DialogProcess;
import com.valsavik.steven.unizao.widget.wheel.OnWheelChangedListener;
import com.valsavik.steven.unizao.widget.wheel.WheelView;
import com.valsavik.steven.unizao.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the change listener for both wheels, but only after GetUserRenzheng3_Setting has filled
 * them, so onChanged never runs against empty location lists.
 */
public class ActMallvip extends Activity implements OnWheelChangedListener {
    private ImageView iv_quanguo, iv_diqu, iv_selectxieyi;
    private TextView tv_save, tv_xieyi, tv_pc, tv_user_picture_zm, tv_company_zj_photo, m_company_name, m_company_licence, m_company_zj_photo;
    private MyGridView gv_company_zj_photo, gv_user_picture_zm;
    private EditText et_company_name, et_company_licence, et_user_nicename, et_company_barea, et_user_sfz;
    private LinearLayout ll_wheel, ll_company_barea, ll_diqu, ll_quanguo;//省市区地名的选择
    private WheelView wvProvince, wvCity;
    /**
     * These three lists are appended to by the settings response; the wheels and the area popup
     * index them by position, so their order must stay the same as the adapters built from them.
     */
    public ArrayList<EntityProvince> listProvince = new ArrayList<>();
    public ArrayList<EntityCity> listCity = new ArrayList<>();
    public ArrayList<EntityDistrict> listArea = new ArrayList<>();
    /**
     * Hold province and city ids as strings. An empty province means no region is chosen, which is
     * what the nationwide option sets.
     */
    private String province = "", city = "";
    private List<String> listProvinceName = new ArrayList<>();
    private List<String> listCityName;
    /**
     * Maps a province name to the names of its cities, built in initProvinceDatas; both wheel
     * callbacks look cities up here by the current province name.
     */
    private Map<String, List<String>> mapCity = new HashMap<>();
    private PopupWindow winListQuestion;//片区选择的弹出窗口
    private EntityCompany entityCompany = new EntityCompany();
    private EntityPersonal entityPersonal = new EntityPersonal();
    private String currentProvinceName, currentCityName;
    /**
     * Request codes for the picture picker: to_camera and to_imageview results replace
     * listImageUrl (licence grid), the sfz codes replace listImageUrlzz (ID grid).
     */
    private final int to_camera = 1001, to_camerasfz = 2001;
    private final int to_imageview = 1002, to_imageviewsfz = 2002;
    /**
     * The agreement starts as accepted; tapping iv_selectxieyi flips it, and saving is refused
     * while it is false.
     */
    private boolean xieyi = true;
    private AdapterImageGridvip adapter, adapterzz;
    private ArrayList<String> listImage64 = new ArrayList<>();
    /**
     * The picker result replaces this list outright rather than adding to it, so each pick
     * discards earlier selections.
     */
    private ArrayList<String> listImageUrl = new ArrayList<>();     //防止为空时添加图片空指针
    private ArrayList<String> listImageUrlzz = new ArrayList<>();
    /**
     * A new dialog is created on every save; tojson dismisses it when validation fails, and the
     * request callbacks dismiss it otherwise.
     */
    private DialogProcess dialogProcess = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_mallvip);
        // 设置状态栏颜色为透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 避免输入法影响主界面
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Order matters: initEvents attaches listeners to views found in initViews, and it also
        // starts the settings request whose callback drives the wheels found there.
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen closes only through the overlay's confirm button.
        showPopSelect();
    }

    private void showPopSelect() {
        View view = LayoutInflater.from(this).inflate(R.layout.back_select_sort_pop, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // Fills the whole screen with a semi-opaque black backdrop, so the rest of the activity is
        // covered while the choice is pending.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(view);
        // Focusable so the popup takes touches and key events instead of the activity underneath.
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        TextView tvAddVideo = (TextView) view.findViewById(R.id.tv_ok);
        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity before dismissing so the overlay leaves together with the
                // screen.
                ActMallvip.this.finish();
                window.dismiss();
            }
        });
        TextView tvTakeVideo = (TextView) view.findViewById(R.id.tv_cancel);
        tvTakeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The RESULT_OK check runs before data is read, so a cancelled picker with no Intent never
        // reaches getStringArrayListExtra. A new licence image also marks the three company fields
        // as required.
        if (requestCode == to_camera && resultCode == Activity.RESULT_OK) {
            listImageUrl = data.getStringArrayListExtra("select_result");
            adapter.setData(listImageUrl);
            m_company_zj_photo.setText("*");
            m_company_name.setText("*");
            m_company_licence.setText("*");
        } else if (requestCode == to_imageview && resultCode == Activity.RESULT_OK) {
            listImageUrl = data.getStringArrayListExtra("images");
            adapter.setData(listImageUrl);
            m_company_zj_photo.setText("*");
            m_company_name.setText("*");
            m_company_licence.setText("*");
        }
        // A separate if chain, because the ID photo codes never overlap the licence codes; these
        // results only refresh the ID grid and leave the asterisks alone.
        if (requestCode == to_camerasfz && resultCode == Activity.RESULT_OK) {
            listImageUrlzz = data.getStringArrayListExtra("select_result");
            adapterzz.setData(listImageUrlzz);
        } else if (requestCode == to_imageviewsfz && resultCode == Activity.RESULT_OK) {
            listImageUrlzz = data.getStringArrayListExtra("images");
            adapterzz.setData(listImageUrlzz);
        }
    }

    private void initEvents() {
        ll_company_barea.setOnClickListener(mOnclickListen);
        ll_diqu.setOnClickListener(mOnclickListen);
        ll_quanguo.setOnClickListener(mOnclickListen);
        et_company_barea.setOnClickListener(mOnclickListen);
        tv_user_picture_zm.setOnClickListener(mOnclickListen);//选择身份证照片
        tv_company_zj_photo.setOnClickListener(mOnclickListen);//选择执照
        tv_save.setOnClickListener(mOnclickListen);
        iv_selectxieyi.setOnClickListener(mOnclickListen);
        et_user_sfz.setOnClickListener(mOnclickListen);
        tv_xieyi.setOnClickListener(mOnclickListen);
        //企业名称和营业执照编号的监听器，有输入时标出必填项
        et_company_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (et_company_name.getText().toString().equals("")) {
                    if (et_company_licence.getText().toString().equals("")) {
                        m_company_zj_photo.setText("");
                        m_company_name.setText("");
                        m_company_licence.setText("");

                    }

                } else {
                    m_company_zj_photo.setText("*");
                    m_company_name.setText("*");
                    m_company_licence.setText("*");
                }
            }
        });
        et_company_licence.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (et_company_licence.getText().toString().equals("")) {
                    if (et_company_name.getText().toString().equals("")) {
                        m_company_zj_photo.setText("");
                        m_company_name.setText("");
                        m_company_licence.setText("");

                    }
                } else {
                    m_company_zj_photo.setText("*");
                    m_company_name.setText("*");
                    m_company_licence.setText("*");
                }
            }
        });
        // Runs after every listener is attached; until the response arrives the wheels and the
        // area list are empty.
        GetUserRenzheng3_Setting();

    }

    /**
     * 各个控件的点击事件
     */
    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A single listener serves every clickable view here, dispatched on view id.
            switch (view.getId()) {
                case R.id.tv_user_picture_zm:
                    Intent intentsfzzm = new Intent(ActMallvip.this, ActivitySelectPicture.class);
                    //展示摄像机
                    intentsfzzm.putExtra("show_camera", true);
                    //最大选择数量
                    intentsfzzm.putExtra("max_select_count", 3);
                    //选择模式
                    intentsfzzm.putExtra("select_count_mode", 1);
                    // The selection returns through onActivityResult under to_camerasfz and fills
                    // the ID photo grid.
                    startActivityForResult(intentsfzzm, to_camerasfz);
                    break;
                case R.id.iv_selectxieyi://是否同意协议的判断
                    // Toggles acceptance and swaps the icon to match: red for accepted, gray for
                    // not.
                    if (xieyi) {
                        xieyi = false;
                        iv_selectxieyi.setImageResource(R.drawable.select_gray2x);
                    } else {
                        xieyi = true;
                        iv_selectxieyi.setImageResource(R.drawable.select_red2x);
                    }
                    break;
                case R.id.tv_xieyi:
                    Intent intent2 = new Intent(ActMallvip.this, ActUserXieyi.class);
                    ActMallvip.this.startActivity(intent2);
                    break;
                case R.id.tv_save://保存，进行数据提交
                    // The dialog must exist before tojson runs, because tojson dismisses it on
                    // validation failure. Each tojson call rebuilds both entities and re-encodes
                    // every image, then returns one of the two JSON strings; an empty first string
                    // makes RenzhengStep3 send nothing.
                    if (xieyi) {
                        dialogProcess = new DialogProcess(ActMallvip.this);
                        dialogProcess.show();
                        RenzhengStep3(tojson(0), tojson(1));
                    } else {
                        Toast.makeText(ActMallvip.this, "需同意用户协议！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ll_company_barea:
                case R.id.et_company_barea://所覆盖的片区的选择
                    // The row and the text field open the same popup; a second tap while it is
                    // showing closes it.
                    getWindowListpart(ActMallvip.this, view, 0);
                    break;
                case R.id.tv_company_zj_photo://企业执照的选择
                    Intent intententerpise = new Intent(ActMallvip.this, ActivitySelectPicture.class);
                    //展示摄像机
                    intententerpise.putExtra("show_camera", true);
                    //最大选择数量
                    intententerpise.putExtra("max_select_count", 3);
                    //选择模式
                    intententerpise.putExtra("select_count_mode", 1);
                    // Returns under to_camera, so the chosen images go into listImageUrl and the
                    // licence grid.
                    startActivityForResult(intententerpise, to_camera);
                    break;
                case R.id.ll_quanguo://选择全国
                    iv_quanguo.setImageResource(R.drawable.select_red2x);
                    iv_diqu.setImageResource(R.drawable.select_gray2x);
                    // Clears both ids in the entity so a region chosen earlier is not sent.
                    province = "";
                    city = "";
                    entityPersonal.setProvince(province);
                    entityPersonal.setCity(city);
                    tv_pc.setVisibility(View.GONE);
                    ll_wheel.setVisibility(View.GONE);
                    break;
                case R.id.ll_diqu:
                    iv_diqu.setImageResource(R.drawable.select_red2x);
                    iv_quanguo.setImageResource(R.drawable.select_gray2x);
                    // Showing the wheel does not write a region yet; the entity gets ids only when
                    // a city wheel change reaches updateDistrictData.
                    tv_pc.setVisibility(View.VISIBLE);
                    ll_wheel.setVisibility(View.VISIBLE);
                    break;
                case R.id.et_user_sfz:
                    // Tapping the ID number field hides the region wheel, so it does not stay open
                    // over the form.
                    ll_wheel.setVisibility(View.GONE);
                    break;
                case R.id.ll_company_area:
                    Intent intentsfz = new Intent(ActMallvip.this, ActivitySelectPicture.class);
                    //展示摄像机
                    intentsfz.putExtra("show_camera", true);
                    //最大选择数量
                    intentsfz.putExtra("max_select_count", 3);
                    //选择模式
                    intentsfz.putExtra("select_count_mode", 0);
                    startActivityForResult(intentsfz, to_imageview);
                    break;

            }
        }
    };


    /**
     * Does nothing; all data is loaded in initEvents through GetUserRenzheng3_Setting.
     */
    private void initDatas() {
    }

    private void initViews() {
        m_company_licence = (TextView) findViewById(R.id.m_company_licence);
        m_company_name = (TextView) findViewById(R.id.m_company_name);
        m_company_zj_photo = (TextView) findViewById(R.id.m_company_zj_photo);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        ll_company_barea = (LinearLayout) findViewById(R.id.ll_company_barea);
        ll_diqu = (LinearLayout) findViewById(R.id.ll_diqu);
        ll_quanguo = (LinearLayout) findViewById(R.id.ll_quanguo);
        //企业名称
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        //用户名称
        et_user_nicename = (EditText) findViewById(R.id.et_user_nicename);
        //片区
        et_company_barea = (EditText) findViewById(R.id.et_company_barea);
        //身份证
        et_user_sfz = (EditText) findViewById(R.id.et_user_sfz);
        //营业执照编号
        et_company_licence = (EditText) findViewById(R.id.et_company_licence);
        //省市
        tv_pc = (TextView) findViewById(R.id.tv_pc);
        //保存资料
        tv_save = (TextView) findViewById(R.id.tv_save);
        //添加企业执照
        tv_company_zj_photo = (TextView) findViewById(R.id.tv_company_zj_photo);
        //添加身份证照片
        tv_user_picture_zm = (TextView) findViewById(R.id.tv_user_picture_zm);
        //协议选择
        iv_selectxieyi = (ImageView) findViewById(R.id.iv_selectxieyi);
        //全国选择按钮
        iv_quanguo = (ImageView) findViewById(R.id.iv_quanguo);
        //地区选择按钮
        iv_diqu = (ImageView) findViewById(R.id.iv_diqu);
        //省市区的选择器
        ll_wheel = (LinearLayout) findViewById(R.id.ll_wheel);
        gv_company_zj_photo = (MyGridView) findViewById(R.id.gv_company_zj_photo);//企业执照的GridView
        gv_user_picture_zm = (MyGridView) findViewById(R.id.gv_user_picture_zm);//用户的GridView
        // Both grids share myClickListener, and each adapter starts on its own empty path list.
        adapter = new AdapterImageGridvip(this, myClickListener);//企业执照的图片
        adapter.setData(listImageUrl);
        // Items and columns are a third of the screen width less 60 px; for a 1080 px wide screen
        // that is 1080 / 3 - 60 = 300 px.
        adapter.setItemSize((UtilDisplay.screenWidth) / 3 - 60);
        gv_company_zj_photo.setColumnWidth((UtilDisplay.screenWidth) / 3 - 60);
        gv_company_zj_photo.setAdapter(adapter);
        adapterzz = new AdapterImageGridvip(this, myClickListener);//用户的正面图片
        adapterzz.setData(listImageUrlzz);
        adapterzz.setItemSize((UtilDisplay.screenWidth) / 3 - 60);
        gv_user_picture_zm.setColumnWidth((UtilDisplay.screenWidth) / 3 - 60);
        gv_user_picture_zm.setAdapter(adapterzz);
        wvProvince = (WheelView) findViewById(R.id.wv_activity_add_user_address_province);
        wvCity = (WheelView) findViewById(R.id.wv_activity_add_user_address__city);

    }

    /**
     * Sends only when the user JSON is not empty; tojson validates both strings the same way, so
     * an empty user string also means the company data failed.
     */
    private void RenzhengStep3(final String userData, final String company_data) {
        if (!userData.equals("")) {
            StringRequest stringRequest =
                    new StringRequest(Request.Method.POST, "https://mall.example/index.php?g=App&m=IOSv3&a=RenzhengStep3", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            UtilLog.d("----->", "RenzhengStep3", response);
                            Log.e("tagRenzhengStep3", response);
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                String info = jsonObject.getString("info");
                                // The dialog is dismissed and the server's message shown before
                                // the code is checked. Code 0 closes the screen; any other code
                                // keeps the form open for another try.
                                dialogProcess.dismiss();
                                Toast.makeText(ActMallvip.this, info, Toast.LENGTH_SHORT).show();
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    ActMallvip.this.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            UtilLog.d("----->", "RenzhengStep3", "error");
                            dialogProcess.dismiss();
                            Toast.makeText(ActMallvip.this, "网络错误,请重试", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // user_id is added only when a user is logged in;
                            // ServiceApi.getSigAndParam signs the map before it is sent.
                            Map<String, String> map = new HashMap<>();
                            if (FragmentUser.user != null) {
                                map.put("user_id", FragmentUser.user.getId() + "");
                            }
                            map.put("user_data", userData + "");
                            map.put("company_data", company_data + "");
                            return ServiceApi.getSigAndParam(map);
                        }
                    };
            ServiceApi.queue.add(stringRequest);
        }
    }

    /**
     * Fetches the service areas, provinces and cities for the form. Lists are filled only when
     * code is 0; on any other code or a parse error the wheels stay empty.
     */
    private void GetUserRenzheng3_Setting() {
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "http://mall.example/index.php?g=App&m=IOSv3&a=GetUserRenzheng3_Setting", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("tagRenzhengStep3", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                                JSONArray jsonArrayAre = jsonObjectdata.getJSONArray("company_bareas");
                                JSONArray jsonArrayPro = jsonObjectdata.getJSONArray("provinces");
                                JSONArray jsonArrayCity = jsonObjectdata.getJSONArray("citys");
                                // Provinces carry name and id; cities below point at a province id
                                // through "father", and that link is what initProvinceDatas groups
                                // them by.
                                for (int i = 0; i < jsonArrayPro.length(); i++) {
                                    EntityProvince entityProvince = new EntityProvince();
                                    JSONObject jsonObjectpro = jsonArrayPro.getJSONObject(i);
                                    entityProvince.setName(jsonObjectpro.getString("name"));
                                    Log.e("tag", entityProvince.getName());
                                    entityProvince.setId(jsonObjectpro.getInt("id"));
                                    listProvince.add(entityProvince);
                                }
                                for (int j = 0; j < jsonArrayCity.length(); j++) {
                                    EntityCity entityCity = new EntityCity();
                                    JSONObject jsonObjectcity = jsonArrayCity.getJSONObject(j);
                                    entityCity.setId(jsonObjectcity.getInt("id"));
                                    entityCity.setName(jsonObjectcity.getString("name"));
                                    entityCity.setFather(jsonObjectcity.getInt("father"));
                                    listCity.add(entityCity);
                                }
                                // Service areas keep their id and name; the popup lists their
                                // names in this same order.
                                for (int k = 0; k < jsonArrayAre.length(); k++) {
                                    EntityDistrict entityDistrict = new EntityDistrict();
                                    JSONObject jsonObjectdistrict = jsonArrayAre.getJSONObject(k);
                                    entityDistrict.setId(jsonObjectdistrict.getInt("id"));
                                    entityDistrict.setName(jsonObjectdistrict.getString("name"));
                                    listArea.add(entityDistrict);
                                }
                                Log.e("tag", "listok");
                                // Names and mapCity must be built before the province adapter is
                                // set and before updateCityData fills the city wheel for the first
                                // province. The listeners are added last, so this first fill does
                                // not call onChanged.
                                initProvinceDatas();
                                wvProvince.setViewAdapter(new ArrayWheelAdapter<>(ActMallvip.this, listProvinceName));
                                wvProvince.setVisibleItems(7);
                                wvCity.setVisibleItems(7);
                                updateCityData();
                                wvProvince.addChangingListener(ActMallvip.this);
                                wvCity.addChangingListener(ActMallvip.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UtilLog.d("----->", "RenzhengStep3", "error");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        if (FragmentUser.user != null) {
                            map.put("user_id", FragmentUser.user.getId() + "");
                        }
                        return ServiceApi.getSigAndParam(map);
                    }
                };
        ServiceApi.queue.add(stringRequest);
    }

    /**
     * Acts as a toggle: a showing popup is closed, otherwise a new one is built.
     */
    private void getWindowListpart(Context context, View anchor, int type) {
        if (winListQuestion != null && winListQuestion.isShowing()) {
            winListQuestion.dismiss();
        } else {
            initWindowListpart(context, anchor, type);
        }
    }

    /**
     * 新建的弹出窗口列表确定各个业务片区
     *
     * @param context 当前的上下文
     * @param anchor  用于标识popwindow的位置
     */
    private void initWindowListpart(Context context, View anchor, int type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewListQusetion = inflater.inflate(R.layout.view_list_question, null, false);
        final ListView listView = (ListView) viewListQusetion.findViewById(R.id.lv_view_list_question);
        // Names are copied in listArea order, so a clicked row position is also the matching
        // listArea index.
        final List<String> eqlist = new ArrayList<>();
        eqlist.clear();
        for (int i = 0; i < listArea.size(); i++) {
            eqlist.add(listArea.get(i).getName());
        }
        AdapterString adapterQuestion = new AdapterString(this, eqlist);
        listView.setAdapter(adapterQuestion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("tag", "onitemclick" + position);
                //片区的选择，字段名称

                entityCompany.setCompany_barea(listArea.get(position).getId() + "");
                winListQuestion.dismiss();
                // Cleared so the next tap builds a new popup instead of toggling a dismissed one.
                winListQuestion = null;
                et_company_barea.setText(eqlist.get(position));
            }
        });
        // Dropped down right below the view that was tapped, at full width.
        winListQuestion = new PopupWindow(viewListQusetion, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(anchor, 0, 0);
        // A touch on the popup's root closes it; returning false leaves the event unconsumed.
        viewListQusetion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (winListQuestion != null && winListQuestion.isShowing()) {
                    winListQuestion.dismiss();
                    winListQuestion = null;
                }
                return false;
            }
        });
    }

    /**
     * Takes a View so it can serve as a layout click handler, and gives the same confirmation as
     * the back key.
     */
    public void finish(View view) {
        showPopSelect();
    }

    /**
     * 返回页面
     */
    private void Chooseback() {
        // Posts only the signed user_id and parses the returned code, but takes no action on it.
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "http://mall.example/index.php?g=App&m=IOSv3&a=Chooseback", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UtilLog.d("----->", "Chooseback", response);
                        Log.e("Chooseback", response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UtilLog.d("----->", "Chooseback", "error");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        if (FragmentUser.user != null) {
                            map.put("user_id", FragmentUser.user.getId() + "");
                        }
                        return ServiceApi.getSigAndParam(map);
                    }
                };
        ServiceApi.queue.add(stringRequest);//加入http请求队列
    }

    /**
     * 转化为字符串
     *
     * @param type 0用户信息 1公司信息
     * @return
     */
    private String tojson(int type) {
        // Reads the form on every call: nickname, ID number and area come from the fields, and the
        // two image lists are encoded into comma-joined base64 strings.
        String result = "";
        GsonBuilder gb = new GsonBuilder();
        entityPersonal.setUser_nicename(et_user_nicename.getText().toString());
        entityPersonal.setUser_sfz(et_user_sfz.getText().toString());
        String user_picture_zs = "";
        //身份证正面照片
        for (int i = 0; i < listImageUrl.size(); i++) {
            if (i == 0) {
                user_picture_zs = imageUrlToBase64(listImageUrl.get(i));
            } else {
                user_picture_zs = user_picture_zs + "," + imageUrlToBase64(listImageUrl.get(i));
            }
        }
        entityPersonal.setUser_picture_zs(user_picture_zs);
        //添加企业执照
        String company_zj_photo = "";
        for (int i = 0; i < listImageUrlzz.size(); i++) {
            if (i == 0) {
                company_zj_photo = imageUrlToBase64(listImageUrlzz.get(i));
            } else {
                company_zj_photo = company_zj_photo + "," + imageUrlToBase64(listImageUrlzz.get(i));
            }
        }
        entityCompany.setCompany_zj_photo(company_zj_photo);
        entityCompany.setCompany_name(et_company_name.getText().toString());
        entityCompany.setCompany_licence(et_company_licence.getText().toString());
        entityCompany.setCompany_barea(et_company_barea.getText().toString());
        // Only company name, ID number and area are required; the licence number and images may be
        // empty. Failure shows a message, dismisses the dialog and returns "".
        if (entityCompany.getCompany_name().equals("") || entityPersonal.getUser_sfz().equals("") || entityCompany.getCompany_barea().equals("")) {
            Toast.makeText(ActMallvip.this, "请填写完整资料!", Toast.LENGTH_SHORT).show();
            dialogProcess.dismiss();
            return "";
        } else {
            // Both entities are serialized on every call, and type only chooses which one to
            // return: 0 gives the user JSON, any other value the company JSON.
            String user_data = gb.setPrettyPrinting().create().toJson(entityPersonal);
            String company_data = gb.setPrettyPrinting().create().toJson(entityCompany);
            result = type == 0 ? user_data : company_data;
        }
        return result;
    }

    /**
     * 滚轮选择变化之后的回调
     *
     * @param wheel    发生变化的wheel
     * @param oldValue 旧值
     * @param newValue 新值
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change reloads the city wheel; a city change resolves and stores the region
        // ids.
        if (wheel == wvProvince) {
            updateCityData();
        } else if (wheel == wvCity) {
            updateDistrictData();
        }
    }


    /**
     * 选中城市之后更新所选的省市
     */
    private void updateDistrictData() {
        // Uses currentProvinceName set by updateCityData to pick the city name at the wheel index.
        // It then finds the city with that name whose father is the province id, and writes both
        // ids and the label. Example: province id 5, city index 2 gives the third name in that
        // province's list.
        int pCurrentCity = wvCity.getCurrentItem();
        currentCityName = mapCity.get(currentProvinceName).get(pCurrentCity);
        // After the nationwide option has cleared province, the id is taken again from the
        // province wheel's current position.
        if (province.equals("")) {
            province = listProvince.get(wvProvince.getCurrentItem()).getId() + "";
        }
        for (int j = 0; j < listCity.size(); j++) {
            if (listCity.get(j).getFather() == Integer.valueOf(province)) {
                if (currentCityName.equals(listCity.get(j).getName())) {
                    city = listCity.get(j).getId() + "";
                    tv_pc.setText(currentProvinceName + " " + currentCityName);
                    entityPersonal.setProvince(province);
                    entityPersonal.setCity(city);
                }
            }
        }
    }

    /**
     * 城市的下拉
     */
    private void updateCityData() {
        // Records the province id, but the entity is only updated once a city is chosen; the city
        // wheel is reset to its first entry.
        int pCurrent = wvProvince.getCurrentItem();
        currentProvinceName = listProvince.get(pCurrent).getName();
        province = listProvince.get(pCurrent).getId() + "";
        listCityName = mapCity.get(currentProvinceName);
        // A province with no entry in mapCity gets an empty city wheel instead of a null adapter
        // list.
        if (listCityName == null) {
            listCityName = new ArrayList<>();
        }
        wvCity.setViewAdapter(new ArrayWheelAdapter<>(this, listCityName));
        wvCity.setCurrentItem(0);
    }

    /**
     * Must run after the settings response has filled listProvince and listCity. It appends each
     * province name and groups city names under it by matching father to the province id, keyed by
     * province name.
     */
    protected void initProvinceDatas() {
        if (listProvince != null && !listProvince.isEmpty()) {
            currentProvinceName = listProvince.get(0).getName();
            List<EntityCity> cityList = listProvince.get(0).getCityList();
            if (cityList != null && !cityList.isEmpty()) {
                currentCityName = cityList.get(0).getName();
            }
        }
        for (int i = 0; i < listProvince.size(); i++) {
            listProvinceName.add(listProvince.get(i).getName());
            // A new list per province, separate from the field of the same name; cities keep the
            // order they had in the response.
            List<String> listCityName = new ArrayList<>();
            for (int j = 0; j < listCity.size(); j++) {
                if (listCity.get(j).getFather() == listProvince.get(i).getId()) {
                    listCityName.add(listCity.get(j).getName());
                }
            }
            mapCity.put(listProvince.get(i).getName(), listCityName);
        }
    }

    // 图片点击，只记录图片的标签
    private AdapterImageGridvip.MyClickListener myClickListener = new AdapterImageGridvip.MyClickListener() {
        @Override
        public void clickListener(View v) {
            // Only logs the tapped view's tag; tapping an image has no other effect.
            Log.e("tagclick", v.getTag() + "");
        }
    };

    /**
     * 把图片进行压缩，转成字符串提交
     *
     * @param imagePath
     * @return
     */
    private String imageUrlToBase64(String imagePath) {
        // Scales the image through UtilBitmap and then compresses it to JPEG at quality 100.
        // DEFAULT base64 adds line breaks, and the whole encoded image is held in memory as one
        // string.
        Bitmap scaleAfterBitmap = UtilBitmap.getBitmapAfterScale(imagePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        scaleAfterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return imageBase64;
    }
}
