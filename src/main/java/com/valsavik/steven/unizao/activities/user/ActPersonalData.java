/*
 * Collects a user's personal details on one form screen, checks a few required fields, turns them
 * into pretty-printed JSON with Gson and posts them to the backend, then opens
 * ActPersonalSupplement when the server answers with code 0. When the screen is created it binds
 * the views, attaches one shared click listener and asks the server for province, city and area
 * lists. That response fills the two wheels used to pick a province and a city. Choices from the
 * popups, the date dialog, the image picker and the wheels are written into the shared
 * entityPersonal straight away, while the text fields are copied into it only at save time. Back
 * navigation goes through a confirmation popup.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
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
import com.valsavik.steven.unizao.activities.vip.ActPersonalSupplement;
import com.valsavik.steven.unizao.adapters.AdapterString;
import com.valsavik.steven.unizao.entities.EntityCity;
import com.valsavik.steven.unizao.entities.EntityDistrict;
import com.valsavik.steven.unizao.entities.EntityPersonal;
import com.valsavik.steven.unizao.entities.EntityProvince;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilBitmap;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.views.DialogProcess;
import com.valsavik.steven.unizao.widget.wheel.OnWheelChangedListener;
import com.valsavik.steven.unizao.widget.wheel.WheelView;
import com.valsavik.steven.unizao.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the change listener of its own province and city wheels, so onChanged below
 * receives their scroll events.
 */
public class ActPersonalData extends Activity implements OnWheelChangedListener{

    private LinearLayout ll_user_sex,ll_user_web,ll_wheel;
    private LinearLayout ll_quanguo,ll_diqu,ll_user_company;
    private ImageView iv_user_company,iv_quanguo,iv_diqu;
    private TextView tv_save,tv_pc;

    private EditText et_user_educate,et_user_nicename,et_user_sfz,et_user_title,et_user_address;
    private EditText et_user_exper,et_user_exper2;
    private EditText et_user_sex;
    private EditText et_user_web;
    private EditText et_user_fax,et_user_qq,et_user_wechat,et_user_email;
    private EditText et_user_bank_num,et_user_bank_type,et_user_bank_info,et_user_alipay_num;



    /**
     * Holds the form state across the screen's lifetime. Sex, education, province and city are set
     * by their pickers as they change, and every text field is overwritten by tojson on each save.
     */
    private EntityPersonal entityPersonal = new EntityPersonal();

    /**
     * Filled only by the GetUserRenzheng3_Setting response. Entries are appended and never cleared
     * here, and the wheel lookups index into them by position.
     */
    public ArrayList<EntityProvince> listProvince = new ArrayList<EntityProvince>();
    public ArrayList<EntityCity> listCity = new ArrayList<EntityCity>();
    public ArrayList<EntityDistrict> listArea = new ArrayList<EntityDistrict>();
    /**
     * Server ids kept as decimal strings. Both are reset to empty when ll_quanguo is tapped, and
     * updateDistrictData falls back to the selected wheel row while province is empty.
     */
    private String province="",city="";

    /**
     * listProvinceName runs parallel to listProvince by index. mapCity maps a province name to the
     * names of cities whose father equals that province's id.
     */
    private List<String> listProvinceName = new ArrayList<String>();
    private Map<String,List<String>> mapCity = new HashMap<String,List<String>>();
    private String cityID;
    private String proID;
    private List<String> listCityName;
    private String currentCityName;
    private String currentProvinceName;
    private DialogProcess dialogProcess;

    /**
     * Request code passed to the image picker and matched again in onActivityResult.
     */
    private int to_select_image = 1001;
    /**
     * Local path of the chosen picture. Empty means none was picked, and tojson then sends an
     * empty user_company.
     */
    private String imageUrl="";
    private WheelView wvProvince;
    private WheelView wvCity;

    /**
     * The single popup shared by the sex and education lists. The get* methods read it to decide
     * between closing it and opening a new one.
     */
    private PopupWindow winListQuestion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initViews must assign every view field before initEvents attaches
        // listeners, and initEvents starts the request that fills the wheels.
        super.onCreate(savedInstanceState);
        //写在Activity的oncreate方法里
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //软键盘弹出时调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.act_personal_data);
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    public void onBackPressed() {
        // Back presses never close the screen directly; the user has to confirm in the popup.
        showPopSelect();
    }

    private void showPopSelect() {
        // Inflated without a parent, so the explicit MATCH_PARENT params make the overlay fill the
        // whole screen.
        View view = LayoutInflater.from(this).inflate(R.layout.back_select_sort_pop, null, false);
        ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);

        final PopupWindow window = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(view);
        // Focusable, so the overlay takes touches and key events while it is shown.
        window.setFocusable(true);
        // ARGB colour: black at alpha 0xb0 (176 of 255), which dims the form behind the overlay.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.showAtLocation(view, Gravity.BOTTOM,0,0);

        TextView tvAddVideo = (TextView) view.findViewById(R.id.tv_ok);
        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming finishes the activity, and the popup is dismissed along with it.
                ActPersonalData.this.finish();
                window.dismiss();
            }
        });
        TextView tvTakeVideo = (TextView) view.findViewById(R.id.tv_cancel);
        tvTakeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only hides the overlay and leaves the form as it was.
                window.dismiss();
            }
        });
    }

    private void initEvents() {
        tv_save.setOnClickListener(mOnclickListen);
        et_user_educate.setOnClickListener(mOnclickListen);
        ll_user_web.setOnClickListener(mOnclickListen);
        ll_user_sex.setOnClickListener(mOnclickListen);
        et_user_sex.setOnClickListener(mOnclickListen);
        ll_quanguo.setOnClickListener(mOnclickListen);
        ll_diqu.setOnClickListener(mOnclickListen);
        ll_user_company.setOnClickListener(mOnclickListen);
        // Called after the listeners are attached. The wheels stay empty until this request
        // succeeds with code 0.
        GetUserRenzheng3_Setting();
    }

    private void initDatas() {
    }

    /**
     * Every id must exist in act_personal_data. A field left null here would fail as soon as
     * initEvents or tojson uses it.
     */
    private void initViews() {
        et_user_nicename = (EditText) findViewById(R.id.et_user_nicename);
        et_user_sfz = (EditText) findViewById(R.id.et_user_sfz);
        et_user_educate = (EditText) findViewById(R.id.et_user_educate);
        et_user_title = (EditText) findViewById(R.id.et_user_title);
        et_user_exper = (EditText) findViewById(R.id.et_user_exper);
        et_user_exper2 = (EditText) findViewById(R.id.et_user_exper2);

        et_user_sex = (EditText) findViewById(R.id.et_user_sex);
        et_user_web = (EditText) findViewById(R.id.et_user_web);
        et_user_address = (EditText) findViewById(R.id.et_user_address);

        et_user_fax = (EditText) findViewById(R.id.et_user_fax);
        et_user_qq = (EditText) findViewById(R.id.et_user_qq);
        et_user_wechat = (EditText) findViewById(R.id.et_user_wechat);
        et_user_email = (EditText) findViewById(R.id.et_user_email);

        et_user_bank_num = (EditText) findViewById(R.id.et_user_bank_num);
        et_user_bank_type = (EditText) findViewById(R.id.et_user_bank_type);
        et_user_bank_info = (EditText) findViewById(R.id.et_user_bank_info);
        et_user_alipay_num = (EditText) findViewById(R.id.et_user_alipay_num);

        iv_user_company=(ImageView)findViewById(R.id.iv_user_company);
        tv_save=(TextView)findViewById(R.id.tv_save);
        ll_user_sex = (LinearLayout) findViewById(R.id.ll_user_sex);
        ll_user_web = (LinearLayout) findViewById(R.id.ll_user_web);
        ll_quanguo=(LinearLayout)findViewById(R.id.ll_quanguo);
        ll_diqu=(LinearLayout)findViewById(R.id.ll_diqu);
        iv_quanguo = (ImageView) findViewById(R.id.iv_quanguo);
        iv_diqu = (ImageView) findViewById(R.id.iv_diqu);
        wvProvince = (WheelView) findViewById(R.id.wv_activity_add_user_address_province);
        wvCity = (WheelView) findViewById(R.id.wv_activity_add_user_address__city);
        tv_pc = (TextView) findViewById(R.id.tv_pc);
        ll_wheel = (LinearLayout) findViewById(R.id.ll_wheel);
        ll_user_company=(LinearLayout)findViewById(R.id.ll_user_company);
    }

    /**
     * One listener shared by all clickable rows, which dispatches on the clicked view's id.
     */
    private View.OnClickListener mOnclickListen= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_save:
                    // tojson returns an empty string when required fields are missing, after it
                    // has already shown a toast.
                    String userJson = tojson();
                    // The progress dialog is created only for a real payload. RenzhengStep3
                    // ignores an empty payload, so no request is sent and no dialog needs
                    // dismissing.
                    if (!userJson.equals("")) {
                        dialogProcess = new DialogProcess(ActPersonalData.this);
                        dialogProcess.show();
                    }
                    RenzhengStep3(userJson);
                    break;
                case R.id.ll_user_sex:
                case R.id.et_user_sex:
                    // The row and the field open the same list. A second tap while the list is
                    // shown closes it instead.
                    getWindowListsex(ActPersonalData.this,v,0);
                    break;
                case R.id.ll_user_web:
                    // The dialog opens on dateAndTime, which holds the last date picked, or the
                    // current date if none was picked yet.
                    DatePickerDialog dateDlg = new DatePickerDialog(ActPersonalData.this, d, dateAndTime.get(Calendar.YEAR), dateAndTime
                            .get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                    dateDlg.show();
                    break;
                case R.id.et_user_educate:
                    getWindowListpart(ActPersonalData.this,v,0);
                    break;
                case R.id.ll_diqu:
                    // Only shows the picker and its label. The entity's province and city are set
                    // when the city wheel changes, in updateDistrictData.
                    iv_diqu.setImageResource(R.drawable.select_red2x);
                    iv_quanguo.setImageResource(R.drawable.select_gray2x);
                    tv_pc.setVisibility(View.VISIBLE);
                    ll_wheel.setVisibility(View.VISIBLE);
                    break;
                case R.id.ll_quanguo:
                    iv_quanguo.setImageResource(R.drawable.select_red2x);
                    iv_diqu.setImageResource(R.drawable.select_gray2x);
                    // Clears the ids both locally and in the entity, so a save after this sends
                    // empty province and city.
                    province="";
                    city="";
                    entityPersonal.setProvince(province);
                    entityPersonal.setCity(city);
                    tv_pc.setVisibility(View.GONE);
                    ll_wheel.setVisibility(View.GONE);
                    break;
                case R.id.ll_user_company:
                    Intent intent = new Intent(ActPersonalData.this,ActivitySelectPicture.class);
                    // Asks the picker to offer the camera, allow at most one image and use select
                    // mode 0. The result comes back through onActivityResult under
                    // to_select_image.
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count",1 );
                    intent.putExtra("select_count_mode", 0);
                    startActivityForResult(intent,to_select_image);
                    break;
            }
        }
    };

    /**
     * Stores the picked date for the next dialog and writes it as year-month-day without zero
     * padding. monthOfYear is zero-based, so 1 is added: month index 0 shows as "1".
     */
    DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            et_user_web.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        }
    };

    /**
     * Initialised when the activity object is built, so it is ready before either the dialog or
     * the listener d reads it.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful result for the image request. The picker must return a
        // "select_result" list whose first entry is the image kept.
        super.onActivityResult(requestCode, resultCode, data);
        //图片选择
        if (requestCode==to_select_image && resultCode== Activity.RESULT_OK){
            List<String> listImagePath = data.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            for (String imagePath: listImagePath){
                sb.append(imagePath).append("\n");
            }
            imageUrl=listImagePath.get(0);
            // Shows a preview right away. The bitmap is loaded again from the path at save time.
            iv_user_company.setImageBitmap(UtilMethord.getLoacalBitmap(imageUrl));
        }
    }


    /**
     * Copies every text field into entityPersonal and encodes the picked image as a Base64 string
     * through UtilBitmap. It then requires nickname, sfz, address and email to be non-empty and
     * sex to be nonzero. Returns the JSON string, or an empty string after a toast when any of
     * those checks fails.
     */
    private String tojson() {
        GsonBuilder gb = new GsonBuilder();
        entityPersonal.setUser_nicename(et_user_nicename.getText().toString());
        entityPersonal.setUser_sfz(et_user_sfz.getText().toString());
        entityPersonal.setUser_title(et_user_title.getText().toString());
        if(imageUrl.equals("")){
            entityPersonal.setUser_company("");
        }else{
            // Reloads the image from its path and Base64-encodes it into the same payload as the
            // text fields.
            entityPersonal.setUser_company(UtilBitmap.bmpToBase64Str(UtilMethord.getLoacalBitmap(imageUrl)));
        }
        entityPersonal.setUser_exper(et_user_exper.getText().toString());
        entityPersonal.setUser_exper2(et_user_exper2.getText().toString());
        entityPersonal.setUser_web(et_user_web.getText().toString());
        entityPersonal.setUser_address(et_user_address.getText().toString());

        entityPersonal.setUser_fax(et_user_fax.getText().toString());
        entityPersonal.setUser_qq(et_user_qq.getText().toString());
        entityPersonal.setUser_wechat(et_user_wechat.getText().toString());
        entityPersonal.setUser_email(et_user_email.getText().toString());

        entityPersonal.setUser_bank_num(et_user_bank_num.getText().toString());
        entityPersonal.setUser_bank_type(et_user_bank_type.getText().toString());
        entityPersonal.setUser_bank_info(et_user_bank_info.getText().toString());
        entityPersonal.setUser_alipay_num(et_user_alipay_num.getText().toString());

        String json = "";
        // A sex of 0 means no choice has been made yet, because the sex popup stores the list
        // index plus one.
        if (entityPersonal.getUser_nicename().equals("")
                || entityPersonal.getUser_sfz().equals("") || entityPersonal.getUser_sex()==0 ||
                entityPersonal.getUser_address().equals("") ||
                entityPersonal.getUser_email().equals("")
                ) {

            Toast.makeText(this, "请填写完整资料!", Toast.LENGTH_SHORT).show();
        } else {
            // Serialises the whole entity, including the province, city, sex and education set
            // earlier by the pickers.
            json = gb.setPrettyPrinting().create().toJson(entityPersonal);
        }
        return json;
    }


    /**
     * Toggles the list. If any list popup is showing it is closed and nothing new opens; otherwise
     * a new education list is built under the view.
     */
    private void getWindowListpart(Context context,View view, int i) {
        if (winListQuestion != null && winListQuestion.isShowing()) {
            winListQuestion.dismiss();
        } else
            initWindowListpart(context,view,i);
    }
    /**
     * Same toggle as getWindowListpart, but it builds the sex list.
     */
    private void getWindowListsex(Context context,View view, int i) {
        if (winListQuestion != null && winListQuestion.isShowing()) {
            winListQuestion.dismiss();
        } else
            initWindowListsex(context,view,i);
    }

    /**
     * Builds a two-entry list in a popup under v. Picking row i stores i+1, so the first row gives
     * 1 and the second gives 2, which keeps 0 free to mean no choice in tojson.
     */
    private void initWindowListsex(Context context, View v, int j) {
        View viewListQusetion = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_list_question, null, false);
        ListView listView = (ListView)viewListQusetion.findViewById(R.id.lv_view_list_question);
        final List<String> eqlist = new ArrayList<>();
        eqlist.clear();
        eqlist.add("男");
        eqlist.add("女");
        AdapterString adapterQuestion = new AdapterString(ActPersonalData.this, eqlist);
        listView.setAdapter(adapterQuestion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("tag","onitemclick"+i);
                // Writes the code into the entity now and the label into the field, closes the
                // popup and drops the reference so the next tap opens a fresh one.
                entityPersonal.setUser_sex(i+1);
                winListQuestion.dismiss();
                winListQuestion = null;
                et_user_sex.setText(eqlist.get(i));
            }
        });
        // The true argument makes the popup focusable; it spans the width and hangs directly below
        // the tapped view.
        winListQuestion = new PopupWindow(viewListQusetion, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(v, 0, 0);
        // Touches that reach the popup's root view close it and clear the shared reference.
        // Returning false leaves the event unconsumed.
        viewListQusetion.setOnTouchListener(new View.OnTouchListener() {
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
     * Same shape as initWindowListsex but with five rows, so user_educate ends up between 1 and 5
     * in list order, and 0 means no choice yet.
     */
    private void initWindowListpart(Context context, View v, int j) {
        View viewListQusetion = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_list_question, null, false);
        ListView listView = (ListView)viewListQusetion.findViewById(R.id.lv_view_list_question);
        final List<String> eqlist = new ArrayList<>();
        eqlist.clear();
        eqlist.add("初中及以下");
        eqlist.add("高中");
        eqlist.add("大专");
        eqlist.add("本科");
        eqlist.add("硕士及以上");
        AdapterString adapterQuestion = new AdapterString(ActPersonalData.this, eqlist);
        listView.setAdapter(adapterQuestion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("tag","onitemclick"+i);
                entityPersonal.setUser_educate(i+1);
                winListQuestion.dismiss();
                winListQuestion = null;
                et_user_educate.setText(eqlist.get(i));
            }
        });
        winListQuestion = new PopupWindow(viewListQusetion, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(v, 0, 0);
        viewListQusetion.setOnTouchListener(new View.OnTouchListener() {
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
     * Posts the user id, signed through ServiceApi.getSigAndParam, and on code 0 reads three
     * arrays: provinces (name, id), cities (id, name, father) and company_bareas (id, name). It
     * then builds the name lists and the city map, and fills the province wheel and the first
     * province's cities. The wheel listeners are attached last, after the initial setup. JSON
     * errors are only printed, leaving the wheels empty.
     */
    private void GetUserRenzheng3_Setting() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://backend.example/index.php?g=App&m=IOSv3&a=GetUserRenzheng3_Setting",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tagRenzhengStep3", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                                JSONArray jsonArrayPro = jsonObjectdata.getJSONArray("provinces");
                                JSONArray jsonArrayCity = jsonObjectdata.getJSONArray("citys");
                                JSONArray jsonArrayAre = jsonObjectdata.getJSONArray("company_bareas");
                                // Provinces keep the server's order, and that order is the order
                                // of the wheel rows.
                                for (int i = 0; i < jsonArrayPro.length(); i++) {
                                    EntityProvince entityProvince = new EntityProvince();
                                    JSONObject jsonObjectpro = jsonArrayPro.getJSONObject(i);
                                    entityProvince.setName(jsonObjectpro.getString("name"));
                                    Log.e("tag",entityProvince.getName());
                                    entityProvince.setId(jsonObjectpro.getInt("id"));
                                    listProvince.add(entityProvince);
                                }
                                for (int j = 0; j < jsonArrayCity.length(); j++) {
                                    EntityCity entityCity = new EntityCity();
                                    JSONObject jsonObjectcity = jsonArrayCity.getJSONObject(j);
                                    entityCity.setId(jsonObjectcity.getInt("id"));
                                    entityCity.setName(jsonObjectcity.getString("name"));
                                    // father holds the id of the owning province;
                                    // initProvinceDatas and updateDistrictData match cities to
                                    // provinces through it.
                                    entityCity.setFather(jsonObjectcity.getInt("father"));
                                    listCity.add(entityCity);
                                }
                                for (int k = 0; k < jsonArrayAre.length(); k++) {
                                    EntityDistrict entityDistrict = new EntityDistrict();
                                    JSONObject jsonObjectdistrict = jsonArrayAre.getJSONObject(k);
                                    entityDistrict.setId(jsonObjectdistrict.getInt("id"));
                                    entityDistrict.setName(jsonObjectdistrict.getString("name"));
                                    listArea.add(entityDistrict);
                                }
                                Log.e("tag","listok");

                                // The name lists must exist before the adapter is set, since the
                                // wheel shows listProvinceName by index.
                                initProvinceDatas();
                                wvProvince.setViewAdapter(new ArrayWheelAdapter<String>(ActPersonalData.this, listProvinceName));
                                wvProvince.setVisibleItems(7);
                                wvCity.setVisibleItems(7);
                                // Fills the city wheel for row 0 of the province wheel and records
                                // that province's id.
                                updateCityData();
                                wvProvince.addChangingListener(ActPersonalData.this);
                                wvCity.addChangingListener(ActPersonalData.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        UtilLog.d("----->", "RenzhengStep3", "error");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is sent only when a user is logged in; without one, only the remaining
                // signed parameters are posted.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Sends the form JSON only when it is non-empty. It relies on the progress dialog created in
     * the save handler, dismissing it on both success and network error. The server's info text is
     * always shown. Code 0 opens ActPersonalSupplement and closes this screen.
     */
    private void RenzhengStep3(final String userData) {
        if(!userData.equals("")){
            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://backend.example/index.php?g=App&m=IOSv3&a=RenzhengStep3",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            UtilLog.d("----->", "RenzhengStep3", s);
                            Log.e("tagRenzhengStep3", s);
                            try {
                                dialogProcess.dismiss();
                                JSONObject jsonObject = new JSONObject(s);
                                String info = jsonObject.getString("info");
                                Toast.makeText(ActPersonalData.this,info,Toast.LENGTH_SHORT).show();
                                if(jsonObject.getInt("code") == 0){
                                    Intent intent =new Intent(ActPersonalData.this, ActPersonalSupplement.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            UtilLog.d("----->", "RenzhengStep3", "error");
                            dialogProcess.dismiss();
                            Toast.makeText(ActPersonalData.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    if (FragmentUser.user != null) {
                        map.put("user_id", FragmentUser.user.getId() + "");
                    }
                    // The JSON built by tojson travels in the user_data parameter next to the user
                    // id.
                    map.put("user_data", userData + "");
                    return ServiceApi.getSigAndParam(map);
                }
            };
            ServiceApi.queue.add(request);
        }
    }


//BEGIN*******************************                                         SELECT ADDRESS                                                                   *************************************************************
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Moving the province wheel rebuilds the city list. Moving the city wheel resolves the
        // city id and writes both ids into the entity.
        if (wheel == wvProvince) {
            updateCityData();
        } else if (wheel == wvCity) {
            updateDistrictData();
        }
    }

    /**
     * Reads the city name under the current city row for currentProvinceName. It then scans
     * listCity for an entry whose father equals the province id and whose name matches, and takes
     * that entry's id. Example: province "3" with a city entry {id 31, father 3} of the selected
     * name sets city to "31", updates the label and stores both ids. If nothing matches, nothing
     * changes.
     */
    private void updateDistrictData() {
        int pCurrent = wvCity.getCurrentItem();
        currentCityName = mapCity.get(currentProvinceName).get(pCurrent);
        // Covers the case after ll_quanguo cleared province: the id is taken again from the
        // current province row.
        if (province.equals("")) {
            province = listProvince.get(wvProvince.getCurrentItem()).getId() + "";
        }
        for (int j = 0; j < listCity.size(); j++) {
            if (listCity.get(j).getFather() == Integer.valueOf(province).intValue()
                    && currentCityName.equals(listCity.get(j).getName())) {
                city = listCity.get(j).getId() + "";
                tv_pc.setText(currentProvinceName + " " + currentCityName);
                entityPersonal.setProvince(province);
                entityPersonal.setCity(city);
            }
        }
    }

    /**
     * Uses the selected province row to set currentProvinceName and the province id, then shows
     * that province's city names and resets the city wheel to row 0. It does not write to the
     * entity; that waits for a city change.
     */
    private void updateCityData() {
        int pCurrent = wvProvince.getCurrentItem();
        currentProvinceName = listProvince.get(pCurrent).getName();
        province = listProvince.get(pCurrent).getId()+"";
        listCityName = mapCity.get(currentProvinceName);
        // A province name missing from mapCity gets an empty city wheel instead of a null adapter
        // list.
        if (listCityName == null) {
            listCityName = new ArrayList<String>();
        }
        wvCity.setViewAdapter(new ArrayWheelAdapter<String>(this, listCityName));
        wvCity.setCurrentItem(0);
    }

    /**
     * Appends each province name to listProvinceName and maps it to the names of the cities whose
     * father equals its id. The map is keyed by name, so two provinces with the same name would
     * keep only the last list.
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
            List<String> listCityName = new ArrayList<String>();
            for (int j = 0; j < listCity.size(); j++) {
                if (listCity.get(j).getFather() == listProvince.get(i).getId()) {
                    listCityName.add(listCity.get(j).getName());
                }
            }
            mapCity.put(listProvince.get(i).getName(), listCityName);
        }
    }
//END*******************************                            SELECT AREA                                 **************************************************************
    public void finish (View v){
        showPopSelect();
    }
    /**
     * Posts the signed user id to the Chooseback action. The response is logged and parsed, and
     * its code is read without changing any screen state. Errors are only logged.
     */
    private void Chooseback() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://backend.example/index.php?g=App&m=IOSv3&a=Chooseback",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        UtilLog.d("----->", "Chooseback", s);
                        Log.e("Chooseback", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            jsonObject.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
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
        ServiceApi.queue.add(request);
    }
}
