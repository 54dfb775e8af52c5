/*
 * Android screen that lets the user publish a bidding need, or review, edit, supplement or delete
 * an existing one when opened with a "bid_id" extra. initData starts Volley POSTs for the province
 * and city tree, the bid types with their project types, and (for an existing record) its details.
 * Those replies fill shared lists and fields that the pickers and the submit requests read later.
 * The form is filled through option pickers, a date dialog and sub-screens whose results come back
 * in onActivityResult. judge_state from the server (-1 for a new record) and nopasseditdisable
 * together decide which buttons show and which taps do anything in onClick.
 */
package com.valsavik.steven.unizao.activities.bid;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.bean.AddressBean;
import com.valsavik.steven.unizao.bean.ProjectTypeBean;
import com.valsavik.steven.unizao.entities.EntityBid;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.widget.pickerview.OptionsPickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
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
 * Every request body goes through ServiceApi.getSigAndParam and is queued on ServiceApi.queue, so
 * each reply handler runs later and can only use fields that earlier replies have already filled.
 */
public class PublishNeedAct extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTv;
    private LinearLayout mBackLl;
    private TextView tv_bidtype;
    private LinearLayout ll_bidtype;
    private TextView tv_project_type;
    private LinearLayout ll_project_type;
    private EditText et_bid_project_address;
    private EditText et_bid_name;
    private EditText et_bid_contacter;
    private EditText et_bid_contacter_number;
    private LinearLayout ll_bid_project_province;
    private TextView tv_bid_project_province;
    private LinearLayout ll_bid_bm_edate;
    private TextView tv_bid_bm_edate;
    private TextView tv_confirm;
    private LinearLayout mAddPicturesLl;
    private ImageView mAddPicsIv;
    private TextView mAddPicPleaseTv;
    private EditText mInvestMoneyEt;
    private EditText mContextEt;
    private LinearLayout mOtherRequestLl;
    private TextView mOtherRequestTv;
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_nopass;
    private TextView tv_type_name_main;

    /**
     * Bid types with their nested project-type lists, rebuilt by GetAllBidType; the position of
     * each entry is also the option index in the bid-type picker.
     */
    private List<EntityBid> listbittype = new ArrayList<>();
    private OptionsPickerView<String> mAddressSelectDialog;
    private OptionsPickerView<String> mProvinceSelectDialog;
    /**
     * Chosen province and city; AddCustomerBid and UpCustomerBid send their ids. GetBidDetail may
     * set them with only an id and no name.
     */
    private AddressBean.Province mCurrentProvince;
    private AddressBean.City mCurrentCity;
    private AddressBean.County mCurrentCounty;
    /**
     * Ids sent as "bid_project_type" and "bids_type"; they are set by the pickers or copied from a
     * loaded record.
     */
    private String project_type_id;
    private String bidtype_id;

    /**
     * Index into listbittype of the chosen bid type; it picks which project-type list the type-1
     * picker shows.
     */
    private int bidtype_list_position = 0;

    private static final String TAG1 = "TimeDate";

    /**
     * Request codes that route sub-screen results in onActivityResult; the look code has no branch
     * there, so closing the read-only notice view changes nothing.
     */
    private static final int BID_OTHER_REQUEST_CODE = 1003;
    private static final int BID_OTHER2_REQUEST_CODE = 1004;
    private static final int BID_CONTEXT_REQUEST_CODE = 1005;
    private static final int BID_OTHER2_LOOK_REQUEST_CODE = 1006;
    private static final int ADD_PICTURE_REQUEST_CODE = 1009;
    /**
     * Project types of the current bid type, kept so the type-1 picker listener can map the chosen
     * option index back to an id.
     */
    private ArrayList<ProjectTypeBean> projectTypeChosenList = new ArrayList<>();

    /**
     * Reused single-column option list, cleared and refilled on each showProvinceSelectDialog
     * call, for either bid types or project types.
     */
    private ArrayList<String> mProvinceStringlist = new ArrayList<>();
    //所有图片路径集合
    private ArrayList<String> mPicturePathList = new ArrayList<>();
    /**
     * These four lists are filled in step by GetProvinceAndCity, so index i refers to the same
     * province in each: names for the picker, city-name lists for its second column, province
     * beans, and city-bean lists.
     */
    private ArrayList<String> mProvinceStringList = new ArrayList<>();
    private ArrayList<ArrayList<String>> mAllCityList = new ArrayList<>();
    private ArrayList<AddressBean.Province> mProvinceList = new ArrayList<>();
    private ArrayList<ArrayList<AddressBean.City>> mCityList = new ArrayList<>();
    private int mSelectCityIndex = 0;
    private int mSelectCountyIndex = 0;
    private int mSelectProvinceIndex = 0;

    /**
     * Record id from the launching intent; when non-null it is also sent by UpCustomerBid and
     * DeleteMyBid.
     */
    private String bid_id;
    /**
     * Supplementary notice text; it is empty when none exists, and onClick and GetBidDetail use
     * that to pick between the add and view actions.
     */
    private String bid_other_require2;
    private List<EntityMall> term_img_info = new ArrayList<>();


    @Override
    protected int getContentViewId() {
        return R.layout.activity_publish_need;
    }

    @Override
    public void initView() {
        // Binds every view field; initEvent and the network handlers use these references, so this
        // must run before both.
        mTitleTv = byId(R.id.tv_layout_top_bar_title);
        mTitleTv.setText("发布需求");
        mBackLl = byId(R.id.ll_layout_top_bar_back);
        tv_bidtype = byId(R.id.tv_bidtype);
        ll_bidtype = byId(R.id.ll_bidtype);
        tv_project_type = byId(R.id.tv_project_type);
        ll_project_type = byId(R.id.ll_project_type);
        et_bid_project_address = byId(R.id.et_bid_project_address);
        et_bid_name = byId(R.id.et_bid_name);
        et_bid_contacter = byId(R.id.et_bid_contacter);
        et_bid_contacter_number = byId(R.id.et_bid_contacter_number);
        ll_bid_project_province = byId(R.id.ll_bid_project_province);
        tv_bid_project_province = byId(R.id.tv_bid_project_province);
        ll_bid_bm_edate = byId(R.id.ll_bid_bm_edate);
        tv_bid_bm_edate = byId(R.id.tv_bid_bm_edate);
        tv_confirm = byId(R.id.tv_confirm);
        mAddPicturesLl = byId(R.id.ll_activity_publish_need_add_pictures);
        mAddPicsIv = byId(R.id.iv_activity_publish_need_pics);
        mAddPicPleaseTv = byId(R.id.tv_activity_publish_need_add_picture_please);
        mInvestMoneyEt = byId(R.id.et_bid_invest_money);
        mContextEt = byId(R.id.et_bid_context);
        mOtherRequestLl = byId(R.id.ll_activity_publish_need_other_request);
        mOtherRequestTv = byId(R.id.tv_activity_publish_need_other_request);
        tv_left = byId(R.id.tv_left);
        tv_right = byId(R.id.tv_right);
        tv_nopass = byId(R.id.tv_nopass);
        tv_type_name_main = byId(R.id.tv_type_name_main);
    }

    @Override
    public void initData() {
        // Three cases: a non-empty id loads the record; a missing extra means a new need, so the
        // delete/modify buttons are hidden; an empty string does neither.
        bid_id = getIntent().getStringExtra("bid_id");
        if (bid_id != null) {
            if (!bid_id.equals("")) {
                GetBidDetail();
            }
        } else {
            tv_left.setVisibility(View.GONE);
            tv_right.setVisibility(View.GONE);
        }

        // Both loads always run, because the pickers for new and existing records read the lists
        // they build.
        GetProvinceAndCity();
        GetAllBidType();
    }

    @Override
    public void initEvent() {
        // Back only closes the screen; no confirmation and no saving.
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The other taps go to onClick, which checks judge_state and nopasseditdisable before
        // acting.
        ll_bidtype.setOnClickListener(this);
        ll_project_type.setOnClickListener(this);
        ll_bid_project_province.setOnClickListener(this);
        ll_bid_bm_edate.setOnClickListener(this);
        mContextEt.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        mAddPicturesLl.setOnClickListener(this);
        mOtherRequestLl.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_left.setOnClickListener(this);
        // Cleans the budget text as it is typed: at most two decimals, no bare leading dot, and no
        // leading zero before a digit.
        mInvestMoneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts any digits after the second decimal, e.g. "12.345": dot at 2, 6 - 1 - 2 = 3
                // > 2, so the text becomes subSequence(0, 5) = "12.34" and the cursor goes to the
                // end. setText fires this watcher again, but the shortened text passes every
                // check.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mInvestMoneyEt.setText(s);
                        mInvestMoneyEt.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot (position 2).
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mInvestMoneyEt.setText(s);
                    mInvestMoneyEt.setSelection(2);
                }

                // A leading zero followed by anything but a dot is cut back to "0", e.g. "05"
                // becomes "0", so integers cannot start with zero while "0.5" is allowed.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mInvestMoneyEt.setText(s.subSequence(0, 1));
                        mInvestMoneyEt.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Loads one record and copies it into the form and the state fields that onClick and the
     * submit methods later read.
     */
    private void GetBidDetail() {

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://bidding.example/index.php?g=App&m=IOSv4&a=GetBidDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        UtilLog.d("----->", "GetStroyDetail", s);
                        Log.e("tag_GetBidDetail", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            // Only code 0 updates the form; other codes and JSON errors leave the
                            // fields as they were. getString/getInt throw JSONException for a
                            // missing key, which aborts every later step of this block.
                            if (code == 0) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                int uid = jsonObjectData.getInt("uid");
                                tv_bid_bm_edate.setText(jsonObjectData.getString("bid_bm_edate"));
                                et_bid_name.setText(jsonObjectData.getString("bid_name"));
                                et_bid_contacter.setText(jsonObjectData.getString("contacter"));
                                mInvestMoneyEt.setText(jsonObjectData.getString("bid_project_budget"));
                                et_bid_project_address.setText(jsonObjectData.getString("bid_project_address"));
                                tv_bid_project_province.setText(jsonObjectData.getString("bid_project_city"));
                                mContextEt.setText(jsonObjectData.getString("bid_situation"));
                                mOtherRequestTv.setText(jsonObjectData.getString("bid_other_require"));
                                bid_other_require2 = jsonObjectData.getString("bid_other_require2");
                                et_bid_contacter_number.setText(jsonObjectData.getString("contacter_number"));
                                tv_bidtype.setText(jsonObjectData.getString("bids_type"));
                                tv_project_type.setText(jsonObjectData.getString("bid_project_type"));
                                // judge_state decides the layout below and also gates the click
                                // handlers.
                                judge_state = jsonObjectData.getInt("judge_state");


                                // Beans hold only the ids from the record, without names, so the
                                // record can be resubmitted without choosing the region again.
                                mCurrentCity = new AddressBean.City();
                                mCurrentCity.setId(jsonObjectData.getLong("city"));
                                mCurrentProvince = new AddressBean.Province();
                                mCurrentProvince.setId(jsonObjectData.getLong("province"));


                                project_type_id = jsonObjectData.getString("bid_project_type_id");
                                bidtype_id = jsonObjectData.getString("bids_type_id");
                                // Hidden by default; only state 2 shows it again.
                                tv_nopass.setVisibility(View.GONE);
                                // State 0: read-only with a faded "审核中" confirm label. State 1:
                                // read-only with delete on the left and add/view notice on the
                                // right. State 2: shows tv_nopass with modify on the left and
                                // delete on the right. Any other value keeps the edit flag and
                                // buttons unchanged.
                                switch (judge_state) {
                                    case 0:
                                        nopasseditdisable = true;
                                        tv_right.setVisibility(View.GONE);
                                        tv_left.setVisibility(View.GONE);
                                        tv_confirm.setVisibility(View.VISIBLE);
                                        tv_confirm.setBackgroundResource(R.drawable.btn_red_fade);
                                        tv_confirm.setText("审核中");
                                        setnoedit();
                                        break;
                                    case 1:
                                        nopasseditdisable = true;
                                        tv_right.setVisibility(View.VISIBLE);
                                        tv_left.setVisibility(View.VISIBLE);
                                        tv_left.setText("删除");
                                        // This empty-text check is the same one onClick uses for
                                        // tv_right, so the label and the action match.
                                        if (bid_other_require2.equals("")) {
                                            tv_right.setText("添加补充公告");
                                        } else {
                                            tv_right.setText("查看补充公告");
                                        }
                                        tv_confirm.setVisibility(View.GONE);
                                        setnoedit();
                                        break;
                                    case 2:
                                        setnoedit();
                                        tv_nopass.setVisibility(View.VISIBLE);
                                        tv_right.setVisibility(View.VISIBLE);
                                        tv_left.setVisibility(View.VISIBLE);
                                        tv_confirm.setVisibility(View.GONE);
                                        tv_left.setText("修改");
                                        tv_right.setText("删除");
                                        nopasseditdisable = true;
                                        break;
                                }

                                // Existing image links replace the list; getbase64img skips
                                // entries that start with "http", so links of that form are not
                                // uploaded again on update.
                                mPicturePathList.clear();
                                JSONArray jsonArrayImginfo = jsonObjectData.getJSONArray("bid_images");
                                for (int i = 0; i < jsonArrayImginfo.length(); i++) {
                                    JSONObject jsonObjectimginfo = jsonArrayImginfo.getJSONObject(i);
                                    EntityMall entityMall = new EntityMall();
                                    entityMall.setImgurl(jsonObjectimginfo.getString("link"));
                                    mPicturePathList.add(entityMall.getImgurl());
                                }
                                // Only the first image is shown; clearing the prompt text marks
                                // that pictures exist.
                                if (mPicturePathList.size() != 0) {
                                    Glide.with(mContext).load(mPicturePathList.get(0)).into(mAddPicsIv);
                                    mAddPicPleaseTv.setText("");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilLog.d("----->", "getAlreadyBuyData", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is sent only when a user is logged in; the body is built when Volley
                // asks for it, not when the request object is made.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("bid_id", bid_id + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Fills listbittype with each bid type and its nested project types; the pickers read it only
     * after this reply.
     */
    private void GetAllBidType() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://bidding.example/index.php?g=App&m=IOSv4&a=GetAllBidType",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag_GetAllBidType", "GetProductList onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // Cleared only on success, so a failed reply keeps any earlier
                                // list.
                                listbittype.clear();
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    EntityBid entityBid = new EntityBid();
                                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                    entityBid.setBids_type(jsonObjectModel.getString("bidtype_id"));
                                    entityBid.setBid_name(jsonObjectModel.getString("bidtype_name"));
                                    JSONArray jsonArray = jsonObjectModel.getJSONArray("project_type");
                                    ArrayList<ProjectTypeBean> projectTypeBeanArrayList = new ArrayList<>();
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                        ProjectTypeBean projectTypeBean = new ProjectTypeBean();
                                        projectTypeBean.setProject_type_id(jsonObject1.getString("project_type_id"));
                                        projectTypeBean.setProject_type_name(jsonObject1.getString("project_type_name"));
                                        projectTypeBeanArrayList.add(projectTypeBean);

                                    }
                                    // Each bid type keeps its own project-type list, which
                                    // showProvinceSelectDialog reads through
                                    // bidtype_list_position.
                                    entityBid.setProjectTypelist(projectTypeBeanArrayList);
                                    listbittype.add(entityBid);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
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

    /**
     * Shared by the date dialog and dateSetListener: dateAndTime holds the last picked date, so
     * the next dialog opens on it, and fmtDate turns it into the text sent as "bid_bm_edate".
     */
    DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

    /**
     * Builds the four parallel region lists from the server's province array, showing a progress
     * dialog that both callbacks hide.
     */
    private void GetProvinceAndCity() {
        DialogUtil.showProgressDialog(mContext, "初始化");
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://bidding.example/index.php?g=App&m=IOSv4&a=GetProvinceAndCity",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        DialogUtil.hideProgressDialog();
                        Log.e("tag_GetProvinceAndCity", "GetProductList onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // The lists are appended to and never cleared, which relies on
                                // this running once per screen from initData.
                                JSONArray area = jsonObject.getJSONArray("data");
                                int provinceLength = area.length();
                                for (int i = 0; i < provinceLength; i++) {
                                    ArrayList<AddressBean.City> tempCitySecondList = new ArrayList<>();
                                    JSONObject provinceItem = area.getJSONObject(i);
                                    String provincestring = provinceItem.getString("province");
                                    AddressBean.Province province = new AddressBean.Province();
                                    province.setId(provinceItem.getLong("pid"));
                                    province.setName(provinceItem.getString("province"));
                                    mProvinceStringList.add(provincestring);
                                    JSONArray cityArray;
                                    // A province without a usable "city" array counts as having no
                                    // cities instead of failing the whole parse.
                                    try {
                                        cityArray = provinceItem.getJSONArray("city");
                                    } catch (Exception e) {
                                        cityArray = new JSONArray();
                                    }
                                    ArrayList<String> cityList = new ArrayList<>();
                                    // An empty placeholder keeps the picker's second column
                                    // non-empty, while that province's city-bean list stays empty;
                                    // choosing it matches no city bean, so mCurrentCity is
                                    // unchanged.
                                    if (cityArray.length() == 0) {
                                        cityList.add("");
                                    }
                                    int cityLength = cityArray.length();
                                    for (int j = 0; j < cityLength; j++) {
                                        JSONObject cityItem = cityArray.getJSONObject(j);
                                        final String citystring = cityItem.getString("city");
                                        cityList.add(citystring);
                                        AddressBean.City city = new AddressBean.City();
                                        city.setId(cityItem.getLong("cid"));
                                        city.setName(cityItem.getString("city"));
                                        tempCitySecondList.add(city);
                                    }
                                    // All four lists are appended together at the end of each
                                    // iteration so their indexes stay aligned.
                                    mCityList.add(tempCitySecondList);
                                    mProvinceList.add(province);
                                    province.setCityList(tempCitySecondList);
                                    mAllCityList.add(cityList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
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


    /**
     * 根据省市名称转换为id
     */
    private void locationAddressNameToId(String provinceName, String cityName) {

        // Maps the picked names back to beans by scanning the parallel lists; the picker gives
        // names, but the requests need ids.
        Log.e("tag_id", provinceName + "," + cityName);
        // If no province name matches, the city search runs over index 0 and mCurrentProvince
        // keeps its earlier value.
        int mCityIndex = 0;
        for (int i = 0; i < mProvinceList.size(); i++) {
            if (mProvinceList.get(i).getName().equals(provinceName)) {
                mSelectProvinceIndex = i;
                mCurrentProvince = mProvinceList.get(i);
                mCityIndex = i;
                break;
            }
        }
        // Only cities of the matched province are searched; on no match mCurrentCity keeps its
        // earlier value.
        ArrayList<AddressBean.City> mTempCityList = mCityList.get(mCityIndex);
        for (int i = 0; i < mTempCityList.size(); i++) {
            if (mTempCityList.get(i).getName().equals(cityName)) {
                mCurrentCity = mTempCityList.get(i);
                mSelectCityIndex = i;
                break;
            }
        }

        Log.e("tag_id", mCurrentProvince.getId() + "," + (mCurrentCity != null ? mCurrentCity.getId() : ""));
    }


    /**
     * A new two-column picker is built on each call and always starts at the first province and
     * its first city; a choice writes "province city" into the label and then resolves the beans.
     */
    public void showAddressSelectDiaolog() {
        mAddressSelectDialog = new OptionsPickerView<>(mContext);
        mAddressSelectDialog.setTitle("选择城市");
        mAddressSelectDialog.setPicker(mProvinceStringList, mAllCityList, true);
        mAddressSelectDialog.setCyclic(false, false, false);
        mAddressSelectDialog.setSelectOptions(0, 0);
        mAddressSelectDialog.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                // options1 indexes provinces and options2 the cities of that province, the same
                // nesting GetProvinceAndCity built.
                String province = mProvinceStringList.get(options1);
                String city = mAllCityList.get(options1).get(options2);
                tv_bid_project_province.setText(province + " " + city);
                locationAddressNameToId(province, city);
            }
        });
        mAddressSelectDialog.show();
    }

    //招标类型、项目类型选择
    private void showProvinceSelectDialog(final int type) {
        // type 0 lists bid types; type 1 lists the project types of the current bid type; any
        // other type gives an empty list.
        mProvinceStringlist.clear();
        switch (type) {
            case 0:
                for (int i = 0; i < listbittype.size(); i++) {
                    mProvinceStringlist.add(listbittype.get(i).getBid_name());
                }
                break;
            case 1:
                if (listbittype.isEmpty()) {
                    return;
                }
                // Finds the position of bidtype_id, and a later duplicate id wins. With no match,
                // the previous position (0 at first) is used, so the project types of that bid
                // type are shown.
                for (int i = 0; i < listbittype.size(); i++) {
                    if (listbittype.get(i).getBids_type().equals(bidtype_id)) {
                        bidtype_list_position = i;
                    }
                }
                projectTypeChosenList = listbittype.get(bidtype_list_position).getProjectTypelist();
                for (int i = 0; i < projectTypeChosenList.size(); i++) {
                    mProvinceStringlist.add(projectTypeChosenList.get(i).getProject_type_name());
                }
                break;
            default:

                break;
        }

        // A second tap while the picker is open only closes it; otherwise a new picker is built
        // from the list just filled.
        if (mProvinceSelectDialog != null && mProvinceSelectDialog.isShowing()) {
            mProvinceSelectDialog.dismiss();
        } else {
            mProvinceSelectDialog = new OptionsPickerView<>(this);
            mProvinceSelectDialog.setPicker(mProvinceStringlist);
            mProvinceSelectDialog.setCyclic(false);
            mProvinceSelectDialog.setSelectOptions(0);
            mProvinceSelectDialog.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3) {
                    switch (type) {
                        case 0:
                            // Choosing a different bid type resets the project-type label to
                            // "请选择", which onClick's completeness check treats as missing.
                            if (!tv_bidtype.getText().toString().equals(mProvinceStringlist.get(options1).toString())) {
                                if (!tv_project_type.getText().toString().equals("请选择")) {
                                    tv_project_type.setText("请选择");
                                }
                            }
                            tv_type_name_main.setText(mProvinceStringlist.get(options1).toString() + "类型");
                            tv_bidtype.setText(mProvinceStringlist.get(options1).toString());
                            // The option index is also the index in listbittype, because the
                            // option list was built from it in the same order.
                            bidtype_id = listbittype.get(options1).getBids_type();
                            bidtype_list_position = options1;
                            break;
                        case 1:
                            // projectTypeChosenList was set before this picker was built, so
                            // options1 lines up with it.
                            tv_project_type.setText(projectTypeChosenList.get(options1).getProject_type_name());
                            project_type_id = projectTypeChosenList.get(options1).getProject_type_id();
                            break;
                    }
                }
            });
            mProvinceSelectDialog.show();
        }
    }

    /**
     * Creates a new record from the current form; onClick calls it only after every required field
     * is filled and both region beans are non-null, which the ids below need.
     */
    private void AddCustomerBid() {
        DialogUtil.showProgressDialog(this, "loading");
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://bidding.example/index.php?g=App&m=IOSv4&a=AddCustomerBid",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        Log.e("tag_AddCustomerBid", response);
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            String info = res.getString("info");
                            // The server's "info" text is shown in every parsed case; the screen
                            // closes only on code 0, so other codes leave the form for another
                            // try.
                            ToastUtil.showShort(info);
                            if (code == 0) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                Log.e("tag_AddCustomerBid", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("bids_type", bidtype_id);
                map.put("bid_project_type", project_type_id);
                map.put("bid_bm_edate", tv_bid_bm_edate.getText().toString());
                map.put("bid_project_situation", mContextEt.getText().toString());
                map.put("bid_project_budget", mInvestMoneyEt.getText().toString());
                map.put("bid_contacter", et_bid_contacter.getText().toString());
                map.put("bid_contacter_number", et_bid_contacter_number.getText().toString());
                // "选填" is the placeholder text, so other requirements are sent only when something
                // real was entered.
                if (!mOtherRequestTv.getText().toString().equals("选填")) {
                    map.put("bid_other_require", mOtherRequestTv.getText().toString());
                }
                map.put("bid_project_address", et_bid_project_address.getText().toString());
                // Only local pictures are encoded; see getbase64img.
                map.put("bid_project_images", getbase64img());
                map.put("bid_name", et_bid_name.getText().toString());
                map.put("bid_project_province", mCurrentProvince.getId() + "");
                map.put("bid_project_city", mCurrentCity.getId() + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Sends the whole form again for the existing bid_id, including bid_other_require2, so it
     * serves both the modify-and-resubmit action and saving a new supplementary notice.
     */
    private void UpCustomerBid() {
        DialogUtil.showProgressDialog(this, "加载中...");
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://bidding.example/index.php?g=App&m=IOSv4&a=UpCustomerBid",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        Log.e("tag_AddCustomerBid", response);
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            String info = res.getString("info");
                            ToastUtil.showShort(info);
                            // Codes 1 and 0 both close the screen after the toast; other codes
                            // keep it open.
                            if (code == 1 | code == 0) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                Log.e("tag_AddCustomerBid", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("bids_type", bidtype_id);
                map.put("bid_id", bid_id);
                map.put("bid_project_type", project_type_id);
                map.put("bid_bm_edate", tv_bid_bm_edate.getText().toString());
                map.put("bid_project_province", mCurrentProvince.getId() + "");
                map.put("bid_project_city", mCurrentCity.getId() + "");
                map.put("bid_project_situation", mContextEt.getText().toString());
                map.put("bid_project_budget", mInvestMoneyEt.getText().toString());
                map.put("bid_contacter", et_bid_contacter.getText().toString());
                map.put("bid_contacter_number", et_bid_contacter_number.getText().toString());
                if (!mOtherRequestTv.getText().toString().equals("选填")) {
                    map.put("bid_other_require", mOtherRequestTv.getText().toString());
                }
                map.put("bid_other_require2", bid_other_require2);
                map.put("bid_project_address", et_bid_project_address.getText().toString());
                map.put("bid_project_images", getbase64img());
                map.put("bid_name", et_bid_name.getText().toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Deletes the loaded record; the server's info is shown and the screen closes only on code 0,
     * while other codes give no feedback.
     */
    private void DeleteMyBid() {
        DialogUtil.showProgressDialog(this, "loading");
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://bidding.example/index.php?g=App&m=IOSv4&a=DeleteMyBid",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        Log.e("tag_DeleteMyBid", response);
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            String info = res.getString("info");
                            if (code == 0) {
                                ToastUtil.showShort(info);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                Log.e("tag_DeleteMyBid", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("bid_id", bid_id);
                Log.e("tag_DeleteMyBid", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }


    /**
     * Joins the local pictures into one comma-separated string. Entries equal to "add" or starting
     * with "http" are skipped, and each remaining path is converted by
     * UtilMethord.path2Base64intauto with 1000, 1000. For example ["http…/a", "/p/b", "add",
     * "/p/c"] gives "enc(b),enc(c)", and a list with nothing local gives "".
     */
    private String getbase64img() {
        String base64str = "";
        for (int i = 0; i < mPicturePathList.size(); i++) {

            if (mPicturePathList.get(i).equals("add") || mPicturePathList.get(i).startsWith("http")) {
                continue;
            }
            // A comma goes only between entries, never at the start or the end.
            if (!base64str.equals("")) {
                base64str = base64str + ",";
            }
            base64str = base64str + UtilMethord.path2Base64intauto(mPicturePathList.get(i), 1000, 1000);

        }
        return base64str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Publishing runs only when the state is not 0 or 1; GetBidDetail hides this
                // button in state 2, so in practice this is the new-record path with judge_state
                // still -1.
                if (judge_state != 0 & judge_state != 1) {
                    //添加
                    if (!et_bid_name.getText().toString().equals("") & !et_bid_project_address.getText().toString().equals("") & !mContextEt.getText().toString().equals("") &
                            !et_bid_contacter.getText().toString().equals("") & !et_bid_contacter_number.getText().toString().equals("") &
                            !tv_project_type.getText().toString().equals("请选择") & !tv_bidtype.getText().toString().equals("请选择") &
                            mCurrentProvince != null & mCurrentCity != null) {
                        AddCustomerBid();
                    } else {
                        ToastUtil.showShort("请补全信息！");
                    }
                }
                break;
            case R.id.ll_bidtype:
                //招标类型
                if (judge_state != 0 & judge_state != 1 & !nopasseditdisable) {
                    showProvinceSelectDialog(0);
                }
                break;
            case R.id.ll_project_type:
                //项目类型
                if (judge_state != 0 & judge_state != 1 & !nopasseditdisable) {
                    showProvinceSelectDialog(1);
                }
                break;
            case R.id.ll_bid_bm_edate:
                //报名截止
                if (judge_state != 0 & judge_state != 1 & !nopasseditdisable) {
                    // The dialog opens on the date kept in dateAndTime, which is today at first
                    // and the last chosen date after that.
                    DatePickerDialog dateDlg = new DatePickerDialog(PublishNeedAct.this, dateSetListener,
                            dateAndTime.get(Calendar.YEAR),
                            dateAndTime.get(Calendar.MONTH),
                            dateAndTime.get(Calendar.DAY_OF_MONTH));
                    dateDlg.show();
                }
                break;
            case R.id.ll_bid_project_province:
                //省市
                if (judge_state != 0 & judge_state != 1 & !nopasseditdisable) {
                    showAddressSelectDiaolog();
                }
                break;

            case R.id.et_bid_context:
                String context;
                // The placeholder text is sent as an empty string so the editor starts blank; the
                // editor is read-only while nopasseditdisable is set.
                if (mContextEt.getText().toString().equals("选填")) {
                    context = "";
                } else {
                    context = mContextEt.getText().toString().trim();
                }
                if (nopasseditdisable) {
                    BidContextActivity.open(mActivity, "招标内容", false, "输入招标内容", context, 15, BID_CONTEXT_REQUEST_CODE);
                } else {
                    BidContextActivity.open(mActivity, "招标内容", true, "输入招标内容", context, 15, BID_CONTEXT_REQUEST_CODE);
                }

                break;
            case R.id.ll_activity_publish_need_add_pictures:
                //添加图片
                if (judge_state != 0) {
                    // A trailing "add" entry is removed before the list is handed to the picker
                    // screen.
                    if (mPicturePathList.size() != 0 && mPicturePathList.get(mPicturePathList.size() - 1).equals("add")) {
                        mPicturePathList.remove(mPicturePathList.size() - 1);
                    }
                    AddPicturesActivity.open(mActivity, mPicturePathList, 6, ADD_PICTURE_REQUEST_CODE);
                }
                break;

            case R.id.ll_activity_publish_need_other_request:
                //其他要求
                String other_request;
                if (mOtherRequestTv.getText().toString().equals("选填")) {
                    other_request = "";
                } else {
                    other_request = mOtherRequestTv.getText().toString().trim();
                }
                BidContextActivity.open(mActivity, "其他要求", !nopasseditdisable, "输入其他要求", other_request, 15, BID_OTHER_REQUEST_CODE);
                break;
            case R.id.tv_left:
                // In state 1 this button is labelled delete. Otherwise a first tap on "修改" unlocks
                // the form, and the next tap, now labelled "提交审核", resubmits through
                // UpCustomerBid.
                if (judge_state == 1) {
                    DeleteMyBid();
                } else {
                    if (tv_left.getText().equals("修改")) {
                        nopasseditdisable = false;
                        ll_bidtype.setFocusable(true);
                        ll_project_type.setFocusable(true);
                        ll_bid_project_province.setFocusable(true);
                        ll_bid_bm_edate.setFocusable(true);
                        tv_confirm.setFocusable(true);
                        mAddPicturesLl.setFocusable(true);
                        mOtherRequestLl.setFocusable(true);
                        et_bid_contacter_number.setFocusable(true);
                        et_bid_contacter.setFocusable(true);
                        et_bid_project_address.setFocusable(true);
                        et_bid_name.setFocusable(true);
                        mContextEt.setFocusable(true);
                        mInvestMoneyEt.setFocusable(true);

                        // setFocusable(false) also turns off focus in touch mode, so unlocking has
                        // to turn both back on for fields to take typing again.
                        mInvestMoneyEt.setFocusableInTouchMode(true);
                        ll_bidtype.setFocusableInTouchMode(true);
                        ll_project_type.setFocusableInTouchMode(true);
                        ll_bid_project_province.setFocusableInTouchMode(true);
                        ll_bid_bm_edate.setFocusableInTouchMode(true);
                        tv_confirm.setFocusableInTouchMode(true);
                        mAddPicturesLl.setFocusableInTouchMode(true);
                        mOtherRequestLl.setFocusableInTouchMode(true);
                        et_bid_contacter_number.setFocusableInTouchMode(true);
                        et_bid_contacter.setFocusableInTouchMode(true);
                        et_bid_project_address.setFocusableInTouchMode(true);
                        et_bid_name.setFocusableInTouchMode(true);
                        mContextEt.setFocusableInTouchMode(true);
                        tv_left.setText("提交审核");
                    } else {
                        UpCustomerBid();
                    }
                }
                break;
            case R.id.tv_right:
                // In state 1 this adds a supplementary notice (editable, result saved at once) or
                // shows the existing one read-only; in other states it is the delete button.
                if (judge_state == 1) {
                    if (bid_other_require2.equals("")) {
                        BidContextActivity.open(mActivity, "补充公告", true, "输入补充公告", "", 15, BID_OTHER2_REQUEST_CODE);
                    } else {
                        BidContextActivity.open(mActivity, "查看补充公告", false, bid_other_require2, "", 15, BID_OTHER2_LOOK_REQUEST_CODE);
                    }
                } else {
                    DeleteMyBid();
                }
                break;
        }
    }

    /**
     * Read-only flag set by GetBidDetail for states 0, 1 and 2 and cleared only by the "修改" tap.
     * It blocks pickers and makes the text editors read-only.
     */
    private boolean nopasseditdisable = false;
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {

            // monthOfYear is zero-based like Calendar.MONTH, so it is stored as is; fmtDate then
            // prints month index 0 as "01".
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            upDateDate();

        }

    };

    private void upDateDate() {
        tv_bid_bm_edate.setText(fmtDate.format(dateAndTime.getTime()));
    }

    /**
     * Only RESULT_OK results are handled; a cancelled sub-screen changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_PICTURE_REQUEST_CODE) {
                // The returned list replaces the old one, so earlier server links are dropped
                // unless the picker returns them; the first entry becomes the preview.
                ArrayList<String> images = (ArrayList) data.getSerializableExtra("select_result");
                mPicturePathList.clear();
                mPicturePathList.addAll(mPicturePathList.size(), images);
                Glide.with(mActivity).load(mPicturePathList.get(0)).into(mAddPicsIv);
                mAddPicPleaseTv.setVisibility(View.GONE);
            }
            if (requestCode == BID_OTHER_REQUEST_CODE) {
                mOtherRequestTv.setText(data.getStringExtra("content"));
            }

            if (requestCode == BID_CONTEXT_REQUEST_CODE) {
                mContextEt.setText(data.getStringExtra("content"));
            }
            // A new supplementary notice is saved immediately by resubmitting the whole record.
            if (requestCode == BID_OTHER2_REQUEST_CODE) {
                bid_other_require2 = data.getStringExtra("content");
                UpCustomerBid();
            }
        }
    }

    /**
     * -1 means no record was loaded (new need); GetBidDetail overwrites it with the server's
     * state.
     */
    private int judge_state = -1;

    /**
     * Only focus is removed; click listeners stay attached, which is why onClick also checks
     * judge_state and nopasseditdisable before opening editors.
     */
    private void setnoedit() {
        ll_bidtype.setFocusable(false);
        ll_project_type.setFocusable(false);
        ll_bid_project_province.setFocusable(false);
        ll_bid_bm_edate.setFocusable(false);
        tv_confirm.setFocusable(false);
        mAddPicturesLl.setFocusable(false);
        mOtherRequestLl.setFocusable(false);
        et_bid_contacter_number.setFocusable(false);
        et_bid_contacter.setFocusable(false);
        et_bid_project_address.setFocusable(false);
        et_bid_name.setFocusable(false);
        mContextEt.setFocusable(false);
        mInvestMoneyEt.setFocusable(false);
    }
}
