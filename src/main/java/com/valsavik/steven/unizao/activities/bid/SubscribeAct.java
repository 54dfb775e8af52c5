/*
 * Manages a user's bid subscriptions on one screen: the subscribed cities, free-text keywords and
 * followed project types, plus a grid of all project types that can still be followed. On start it
 * fetches the current subscription and the full type list, and separately loads the province and
 * city tree used by the city picker. Adding a city, keyword or type posts at once through
 * AddSubscribe and, on success, inserts the item into the local list. Deletions only change the
 * in-memory lists while edit mode is on. A second press of the top-bar button posts the whole
 * edited state through UpdateSubscribe, which leaves edit mode and redraws the grids.
 */
package com.valsavik.steven.unizao.activities.bid;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.adapters.abs.BaseHolder;
import com.valsavik.steven.unizao.adapters.abs.CommonAdapter;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.bean.AddressBean;
import com.valsavik.steven.unizao.bean.ProjectTypeBean;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.views.DisplayUtil;
import com.valsavik.steven.unizao.widget.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lists, adapters and edit flag are instance state shared by the network callbacks and the
 * grid click handlers. Volley delivers these callbacks on the main thread by default, so they
 * touch views directly.
 */
public class SubscribeAct extends BaseActivity {


    private TextView mTitleTv;
    private LinearLayout mBackLl;
    private TextView tv_layout_top_bar_operate;
    /**
     * The four grids are subscribed cities, subscribed keywords, all followable project types and
     * followed project types. Each gets its adapter on the first call of its show method.
     */
    private MyGridView gv_city, gv_keyword, gv_major, gv_majorfocus;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_subscribe;
    }

    @Override
    public void initView() {
        mTitleTv = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTv.setText("添加订阅");
        mBackLl = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        tv_layout_top_bar_operate = (TextView) byId(R.id.tv_layout_top_bar_operate);
        // The operate button starts as "编辑" (edit) and switches to "完成" (done) while edit mode is
        // on. UpdateSubscribe sets it back after a successful save.
        tv_layout_top_bar_operate.setText("编辑");
        gv_city = (MyGridView) byId(R.id.gv_city);
        gv_keyword = (MyGridView) byId(R.id.gv_keyword);
        gv_major = (MyGridView) byId(R.id.gv_major);
        gv_majorfocus = (MyGridView) byId(R.id.gv_majorfocus);
    }


    @Override
    public void initData() {
        // Both requests are sent together and their responses may arrive in either order. Each
        // response fills its own lists and redraws only its own grids.
        GetMySubscribe();
        GetProjectType();
    }

    @Override
    public void initEvent() {
        // Province and city data is requested here, so the picker's name lists can be filled by
        // the time the add tile is tapped. The picker reads whatever the lists hold when it opens.
        getAddress();
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_layout_top_bar_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The first tap turns on edit mode and redraws the three subscription grids so their
        // convert code shows delete icons. A tap while in edit mode sends the full edited state.
        // Edit mode ends only after the server answers with code 0.
        tv_layout_top_bar_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inedit) {
                    UpdateSubscribe();
                } else {
                    // inedit is set before the redraws because convert reads it only at bind time.
                    // Without a rebind, the delete icons would not change.
                    inedit = true;
                    tv_layout_top_bar_operate.setText("完成");
                    showmajorfocusGridView();
                    showKeywordGridView();
                    showCityGridView();

                }

            }
        });
    }

    /**
     * Adapter for the subscribed-city grid, created lazily by showCityGridView over citylist.
     */
    private CommonAdapter mCityAdapter;

    /**
     * Subscribed cities in display order. GetMySubscribe keeps a placeholder City named ITEM_ADD
     * with id 0 as the last entry; it renders as the add tile and is skipped by UpdateSubscribe.
     */
    private ArrayList<AddressBean.City> citylist = new ArrayList<>();

    private CommonAdapter mMajorAdapter;

    /**
     * Every project type from GetProjectType that is shown as followable. A type is removed from
     * here when AddSubscribe succeeds in following it.
     */
    private ArrayList<ProjectTypeBean> majorlist = new ArrayList<>();

    private CommonAdapter mMajorfocusAdapter;

    /**
     * Followed project types. Unlike citylist and keywordlist, GetMySubscribe gives it no ITEM_ADD
     * entry; types are added by tapping them in the major grid.
     */
    private ArrayList<ProjectTypeBean> majorfocuslist = new ArrayList<>();

    /**
     * Builds the city grid on the first call and only notifies the adapter on later calls.
     * citylist is changed in place and never reassigned in this class, so the same adapter keeps
     * being reused.
     */
    private void showCityGridView() {
        if (mCityAdapter == null) {
            mCityAdapter = new CommonAdapter(citylist, R.layout.item_subscribe_list) {
                @Override
                public void convert(BaseHolder holder, final int position, Object item) {
                    final AddressBean.City city = ((AddressBean.City) item);
                    final ImageView iv = ((ImageView) holder.getChildView(R.id.iv_item_picture_list_dynamics));
                    final TextView mtv = ((TextView) holder.getChildView(R.id.tv_item_picture_explain_dynamics));
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                    // Fits four tiles across with three 3dp gaps. On a 1080px-wide screen where
                    // dpToPx(3) is 9, the width is (1080 - 27) / 4 = 263.25, cast to 263.
                    lp.width = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(3) * 3) / 4);
                    lp.height = (int) DisplayUtil.dpToPx(55);
                    iv.setLayoutParams(lp);
                    // The ITEM_ADD entry shows the add image, opens the province/city picker and
                    // hides its delete icon. Any other entry hides the image and shows its name as
                    // text.
                    if (city.getName().equals(ITEM_ADD)) {
                        iv.setVisibility(View.VISIBLE);
                        mtv.setVisibility(View.INVISIBLE);
                        Glide.with(mContext).load(R.drawable.jiahao).into(iv);
                        final ImageView iv_delete = ((ImageView) holder.getChildView(R.id.iv_delete));
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAddressSelectDialog();
                            }
                        });
                        iv_delete.setVisibility(View.GONE);
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                        mtv.setVisibility(View.VISIBLE);
                        mtv.setText(city.getName());
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        final ImageView iv_delete = ((ImageView) holder.getChildView(R.id.iv_delete));
                        // Delete icons appear only in edit mode. Because convert reads inedit at
                        // bind time, a change shows up only after the adapter is notified.
                        if (inedit) {
                            iv_delete.setVisibility(View.VISIBLE);
                            iv_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removal is local only; the server learns of it when
                                    // UpdateSubscribe posts the remaining list. The position was
                                    // captured at bind time, and the redraw right after it rebinds
                                    // every tile so later taps use current positions.
                                    citylist.remove(position);
                                    showCityGridView();
                                }
                            });
                        } else {
                            iv_delete.setVisibility(View.GONE);
                        }

                    }
                }
            };
            gv_city.setAdapter(mCityAdapter);
        } else {
            mCityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid of project types not yet followed. Tapping a type's name follows it through
     * AddSubscribe with type 2, and on success the type moves from majorlist to majorfocuslist.
     */
    private void showmajorGridView() {
        if (mMajorAdapter == null) {
            mMajorAdapter = new CommonAdapter(majorlist, R.layout.item_subscribe_list) {
                @Override
                public void convert(BaseHolder holder, final int position, Object item) {
                    final ProjectTypeBean city = ((ProjectTypeBean) item);
                    final ImageView iv = ((ImageView) holder.getChildView(R.id.iv_item_picture_list_dynamics));
                    final TextView mtv = ((TextView) holder.getChildView(R.id.tv_item_picture_explain_dynamics));
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(3) * 3) / 4);
                    lp.height = (int) DisplayUtil.dpToPx(55);
                    iv.setLayoutParams(lp);
                    if (city.getProject_type_name().equals(ITEM_ADD)) {
                        iv.setVisibility(View.VISIBLE);
                        mtv.setVisibility(View.INVISIBLE);
                        Glide.with(mContext).load(R.drawable.jiahao).into(iv);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                        mtv.setVisibility(View.VISIBLE);
                        mtv.setText(city.getProject_type_name());
                        // The listener sits on the text view because that is the visible part of a
                        // non-add tile; the image view is hidden.
                        mtv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AddSubscribe(2, city.getProject_type_id(), city.getProject_type_name());
                            }
                        });
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                }
            };
            gv_major.setAdapter(mMajorAdapter);
        } else {
            mMajorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid of followed project types, built once and then only notified. In edit mode each tile
     * gets a delete icon that drops the type from majorfocuslist locally.
     */
    private void showmajorfocusGridView() {
        if (mMajorfocusAdapter == null) {
            mMajorfocusAdapter = new CommonAdapter(majorfocuslist, R.layout.item_subscribe_list) {
                @Override
                public void convert(BaseHolder holder, final int position, Object item) {
                    final ProjectTypeBean city = ((ProjectTypeBean) item);
                    final ImageView iv = ((ImageView) holder.getChildView(R.id.iv_item_picture_list_dynamics));
                    final TextView mtv = ((TextView) holder.getChildView(R.id.tv_item_picture_explain_dynamics));
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(3) * 3) / 4);
                    lp.height = (int) DisplayUtil.dpToPx(55);
                    iv.setLayoutParams(lp);
                    if (city.getProject_type_name().equals(ITEM_ADD)) {
                        iv.setVisibility(View.VISIBLE);
                        mtv.setVisibility(View.INVISIBLE);
                        Glide.with(mContext).load(R.drawable.jiahao).into(iv);

                    } else {

                        iv.setVisibility(View.INVISIBLE);
                        mtv.setVisibility(View.VISIBLE);
                        mtv.setText(city.getProject_type_name());
                        final ImageView iv_delete = ((ImageView) holder.getChildView(R.id.iv_delete));
                        if (inedit) {
                            iv_delete.setVisibility(View.VISIBLE);
                            iv_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // As in the city grid, this removal stays local until
                                    // UpdateSubscribe sends the remaining ids.
                                    majorfocuslist.remove(position);
                                    showmajorfocusGridView();
                                }
                            });
                        } else {
                            iv_delete.setVisibility(View.GONE);
                        }
                    }
                }
            };
            gv_majorfocus.setAdapter(mMajorfocusAdapter);
        } else {
            mMajorfocusAdapter.notifyDataSetChanged();
        }
    }

    // 列表中“添加”按钮的占位项
    public static final String ITEM_ADD = "add";
    private CommonAdapter mKeywordAdapter;
    /**
     * Subscribed keywords as plain strings. GetMySubscribe keeps the ITEM_ADD string last as the
     * add tile.
     */
    private ArrayList<String> keywordlist = new ArrayList<>();

    /**
     * Builds or refreshes the keyword grid. Items are raw strings, so the add tile is found by
     * comparing the item itself with ITEM_ADD.
     */
    private void showKeywordGridView() {
        if (mKeywordAdapter == null) {
            mKeywordAdapter = new CommonAdapter(keywordlist, R.layout.item_subscribe_list) {
                @Override
                public void convert(BaseHolder holder, final int position, Object item) {
                    final ImageView iv = ((ImageView) holder.getChildView(R.id.iv_item_picture_list_dynamics));
                    final TextView mtv = ((TextView) holder.getChildView(R.id.tv_item_picture_explain_dynamics));
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(3) * 3) / 4);
                    lp.height = (int) DisplayUtil.dpToPx(55);
                    iv.setLayoutParams(lp);
                    if (item.equals(ITEM_ADD)) {
                        iv.setVisibility(View.VISIBLE);
                        mtv.setVisibility(View.INVISIBLE);
                        Glide.with(mContext).load(R.drawable.jiahao).into(iv);

                        final ImageView iv_delete = ((ImageView) holder.getChildView(R.id.iv_delete));
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the add tile opens the keyword input popup instead of a
                                // picker.
                                showPopSelect();
                            }
                        });
                        iv_delete.setVisibility(View.GONE);
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                        mtv.setVisibility(View.VISIBLE);
                        mtv.setText(item.toString());
                        Glide.with(mContext).load(item).into(iv);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        final ImageView iv_delete = ((ImageView) holder.getChildView(R.id.iv_delete));
                        if (inedit) {
                            iv_delete.setVisibility(View.VISIBLE);
                            iv_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Local removal only; the remaining keywords are sent by
                                    // UpdateSubscribe.
                                    keywordlist.remove(position);
                                    showKeywordGridView();
                                }
                            });
                        } else {
                            iv_delete.setVisibility(View.GONE);
                        }

                    }
                }
            };
            gv_keyword.setAdapter(mKeywordAdapter);
        } else {
            mKeywordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts one new subscription item and, only when the server replies with code 0, mirrors it in
     * the local lists and redraws. The type argument selects the kind: 0 sends cityid as "city", 1
     * sends cityName as "keyword", and any other value sends cityid as "bid_project_type". The
     * parameter names serve all three kinds: for keywords only cityName is used, and for types the
     * two arguments carry the type id and name.
     */
    private void AddSubscribe(final int type, final String cityid, final String cityName) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://portal.example/index.php?g=App&m=IOSv4&a=AddSubscribe", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                Log.e("tag_AddSubscribe", response);
                try {
                    JSONObject res = new JSONObject(response);
                    String info = res.getString("info");
                    int code = res.getInt("code");
                    // Any other code, or a response that fails to parse, leaves the lists
                    // untouched. The progress dialog is hidden on both success and error.
                    if (code == 0) {
                        if (type == 0) {
                            AddressBean.City city = new AddressBean.City();
                            // cityid arrives as the decimal text of a City id, for example "110",
                            // and is parsed back to a number here.
                            city.setId(Integer.valueOf(cityid));
                            city.setName(cityName);
                            // Inserting at index 0 keeps the ITEM_ADD placeholder at the end, so
                            // the add tile stays last.
                            citylist.add(0, city);
                            showCityGridView();
                        } else if (type == 1) {
                            // Same front insertion as for cities, keeping the keyword add tile
                            // last.
                            keywordlist.add(0, cityName);
                            showKeywordGridView();
                        } else {
                            ProjectTypeBean major = new ProjectTypeBean();
                            major.setProject_type_id(cityid);
                            major.setProject_type_name(cityName);
                            // The followed type is appended, then the first majorlist entry with
                            // the same id is removed so the type no longer shows as followable.
                            // For example, following id "7" when majorlist holds ids 3, 7, 9
                            // leaves 3, 9.
                            majorfocuslist.add(major);
                            showmajorfocusGridView();
                            for (int i = 0; i < majorlist.size(); i++) {
                                if (cityid.equals(majorlist.get(i).getProject_type_id())) {
                                    majorlist.remove(i);
                                    break;
                                }
                            }
                            showmajorGridView();
                        }

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                // user_id is added only when the static FragmentUser.user is set; otherwise the
                // request goes out without it.
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                if (type == 0) {
                    map.put("city", "" + cityid);
                } else if (type == 1) {
                    map.put("keyword", "" + cityName);
                } else {
                    map.put("bid_project_type", "" + cityid);
                }


                Log.e("tag_AddSubscribe", map.toString());

                // The map returned by ServiceApi.getSigAndParam is what Volley posts as the form
                // body.
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Add the request to the RequestQueue.
        ServiceApi.queue.add(request);
    }

    /**
     * Replaces the whole subscription with the current local lists, each joined into one
     * comma-separated string. On code 0 it leaves edit mode, restores the button text and redraws
     * the three grids so the delete icons disappear. On any other outcome edit mode stays on and
     * the lists keep their edits.
     */
    private void UpdateSubscribe() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://portal.example/index.php?g=App&m=IOSv4&a=UpdateSubscribe", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                Log.e("tag_UpdateSubscribe", response);
                try {
                    JSONObject res = new JSONObject(response);
                    String info = res.getString("info");
                    int code = res.getInt("code");
                    // Lists are not re-fetched after saving; they are the same lists the request
                    // was built from.
                    if (code == 0) {
                        ToastUtil.showShort("编辑成功！");
                        inedit = false;
                        tv_layout_top_bar_operate.setText("编辑");
                        showCityGridView();
                        showmajorfocusGridView();
                        showKeywordGridView();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }

                // Cities are joined by id, skipping any id whose text is "0", which drops the
                // placeholder. For example, ids 110, 0, 320 produce "110,320", and a list holding
                // only the placeholder produces "".
                String cities = "";
                for (int i = 0; i < citylist.size(); i++) {
                    AddressBean.City ci = new AddressBean.City();
                    ci = citylist.get(i);
                    if (!(ci.getId() + "").equals("0")) {
                        if (cities.equals("")) {
                            cities = ci.getId() + "";
                        } else {
                            cities = cities + "," + ci.getId();
                        }

                    }
                }

                // Keywords are joined as they are, skipping ITEM_ADD; for example, "road", "add"
                // gives "road".
                String keywords = "";
                for (int i = 0; i < keywordlist.size(); i++) {
                    String ci = keywordlist.get(i).toString();
                    if (!ci.equals(ITEM_ADD)) {
                        if (keywords.equals("")) {
                            keywords = ci;
                        } else {
                            keywords = keywords + "," + ci;
                        }
                    }
                }

                // Followed type ids are joined with no filtering, for example "3,9".
                String focusmajorids = "";
                for (int i = 0; i < majorfocuslist.size(); i++) {
                    ProjectTypeBean ci = new ProjectTypeBean();
                    ci = majorfocuslist.get(i);
                    if (focusmajorids.equals("")) {
                        focusmajorids = ci.getProject_type_id() + "";
                    } else {
                        focusmajorids = focusmajorids + "," + ci.getProject_type_id();
                    }
                }

                // city and bid_project_type are always sent, even as empty strings. keyword is
                // sent only when at least one keyword remains.
                map.put("city", "" + cities);
                if (!keywords.equals("")) {
                    map.put("keyword", "" + keywords);
                }

                map.put("bid_project_type", "" + focusmajorids);

                Log.e("tag_UpdateSubscribe", map.toString());

                return ServiceApi.getSigAndParam(map);
            }
        };
        // Add the request to the RequestQueue.
        ServiceApi.queue.add(request);
    }

    /**
     * A new picker instance is created on every showAddressSelectDialog call.
     */
    private OptionsPickerView addressSelectDialog;
    /**
     * Last province and city picked, set in onOptionsSelect and again in locationAddressNameToId.
     */
    private AddressBean.Province mCurrentProvince;
    private AddressBean.City mCurrentCity;

    /**
     * The selected province and city indices are passed to setSelectOptions so the picker reopens
     * on the previous choice. Both start at 0.
     */
    private int mSelectCityIndex = 0;
    private int mSelectCountyIndex = 0;
    private int mSelectProvinceIndex = 0;
    /**
     * Parallel lists filled by getAddress: index i in every list refers to the same province, and
     * mCityList.get(i).get(j) matches mCityNameList.get(i).get(j). The county lists receive one
     * empty list per province, so their outer sizes equal the province count.
     */
    private ArrayList<String> mProvinceNameList = new ArrayList<>();
    private ArrayList<ArrayList<String>> mCityNameList = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> mCountyNameList = new ArrayList<>();
    private ArrayList<AddressBean.Province> mProvinceList = new ArrayList<>();
    private ArrayList<ArrayList<AddressBean.City>> mCityList = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AddressBean.County>>> mCountyList = new ArrayList<>();

    /**
     * Loads the province and city tree and appends it to the parallel lists above. Nothing is
     * cleared first, so each successful call adds another full set of provinces; it is called
     * once, from initEvent.
     */
    private void getAddress() {

        StringRequest request = new StringRequest(Request.Method.POST, "http://portal.example/index.php?g=App&m=IOSv4&a=GetProvinceAndCity", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        // Each data entry holds a province id "pid", a name "province" and a
                        // "city" array of objects with "cid" and "city".
                        JSONArray provinceArray = res.getJSONArray("data");
                        for (int i = 0; i < provinceArray.length(); i++) {
                            JSONObject provinceItem = provinceArray.getJSONObject(i);
                            AddressBean.Province province = new AddressBean.Province();
                            province.setId(provinceItem.getLong("pid"));
                            province.setName(provinceItem.getString("province"));
                            JSONArray cityArray = provinceItem.getJSONArray("city");
                            ArrayList<AddressBean.City> tempCitySecondList = new ArrayList<>();
                            ArrayList<String> tempCityNameSecondList = new ArrayList<>();
                            ArrayList<ArrayList<AddressBean.County>> tempCountySecondList = new ArrayList<>();
                            ArrayList<ArrayList<String>> tempCountyNameSecondList = new ArrayList<>();
                            for (int j = 0; j < cityArray.length(); j++) {
                                JSONObject cityItem = cityArray.getJSONObject(j);
                                AddressBean.City city = new AddressBean.City();
                                city.setId(cityItem.getLong("cid"));
                                city.setName(cityItem.getString("city"));

                                tempCitySecondList.add(city);
                                tempCityNameSecondList.add(city.getName());
                            }

                            // All six lists gain their entry in the same iteration, which keeps
                            // index i aligned across them.
                            mCountyList.add(tempCountySecondList);
                            mCountyNameList.add(tempCountyNameSecondList);
                            mCityList.add(tempCitySecondList);
                            mCityNameList.add(tempCityNameSecondList);
                            province.setCityList(tempCitySecondList);
                            mProvinceList.add(province);
                            mProvinceNameList.add(province.getName());
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The request sends no parameters of its own, only what ServiceApi.getSigAndParam
                // produces from an empty map.
                Map<String, String> map = new HashMap<String, String>();
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Add the request to the RequestQueue.
        ServiceApi.queue.add(request);
    }

    /**
     * Opens a two-level province/city picker over the name lists. The chosen indices are mapped
     * back to the bean lists and then resolved by name into the city subscription to add.
     */
    private void showAddressSelectDialog() {
        addressSelectDialog = new OptionsPickerView<String>(mContext);
        addressSelectDialog.setPicker(mProvinceNameList, mCityNameList, true);
        addressSelectDialog.setTitle("选择区域");
        addressSelectDialog.setCyclic(false, false, false);
        addressSelectDialog.setSelectOptions(mSelectProvinceIndex, mSelectCityIndex);
        addressSelectDialog.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 and option2 index mProvinceList and mCityList directly, which works
                // because getAddress fills those lists in step with the name lists the picker
                // shows.
                AddressBean.Province province = mProvinceList.get(options1);
                AddressBean.City city = mCityList.get(options1).get(option2);

                mCurrentProvince = province;
                mCurrentCity = city;
                if (province.getName().equals("北京市") | province.getName().equals("重庆市") |
                        province.getName().equals("上海市") | province.getName().equals("天津市")) {

                } else {

                }
                // The lookup by name records the selection indices for the next opening and then
                // sends the subscription.
                locationAddressNameToId(mCurrentProvince.getName(), mCurrentCity.getName());
            }

        });
        addressSelectDialog.show();
    }

    /**
     * Finds the province by name, then the city by name within that province, and stores their
     * indices for the next picker opening. It then posts the city as a type-0 subscription. If no
     * province matches, province index 0 is searched; if no city matches, mCurrentCity keeps its
     * earlier value.
     */
    private void locationAddressNameToId(String provinceName, String cityName) {
        int mCityIndex = 0;
        for (int i = 0; i < mProvinceList.size(); i++) {
            if (mProvinceList.get(i).getName().equals(provinceName)) {
                mSelectProvinceIndex = i;
                mCurrentProvince = mProvinceList.get(i);
                mCityIndex = i;
                break;
            }
        }
        ArrayList<AddressBean.City> mTempCityList = mCityList.get(mCityIndex);
        for (int i = 0; i < mTempCityList.size(); i++) {
            if (mTempCityList.get(i).getName().equals(cityName)) {
                mCurrentCity = mTempCityList.get(i);
                mSelectCityIndex = i;
                break;
            }
        }

        // For the four listed municipalities, the tile label is the province name while the id
        // sent is still the picked city's. For example, picking 上海市 and one of its cities sends
        // that city's id with the label 上海市; elsewhere the city name is the label.
        if (provinceName.equals("北京市") | provinceName.equals("天津市") | provinceName.equals("重庆市") | provinceName.equals("上海市")) {
            AddSubscribe(0, mCurrentCity.getId() + "", provinceName);
        } else {
            AddSubscribe(0, mCurrentCity.getId() + "", cityName);
        }
    }

    // 弹出选择框
    private void showPopSelect() {
        // Shows a full-screen focusable popup asking for a keyword. Confirming with non-blank text
        // posts it as a type-1 subscription and closes the popup.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        //引入窗口配置文件
        View view = inflater.inflate(R.layout.popwindow_confirm_cancel, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        //创建
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(view);
        //设置popupwindow在显示的时候是否可以获得焦点。
        window.setFocusable(true);
        // 设置背景颜色
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // The semi-transparent black background covers the full-screen window behind the popup
        // content.
        window.setBackgroundDrawable(dw);

        //从底部显示窗口
        window.showAtLocation(gv_keyword, Gravity.BOTTOM, 0, 0);
        final EditText et_keyword = ((EditText) view.findViewById(R.id.et_keyword));
        TextView tvDownload = (TextView) view.findViewById(R.id.tv_popwindow_confirm_cancel_confirm);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_popwindow_confirm_cancel_title);
        tvTitle.setText("请输入六字以内关键字");
        // Only blank input is rejected, and the trimmed text is sent as is. The popup closes at
        // once without waiting for the server reply.
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_keyword.getText().toString().trim().equals("")) {
                    ToastUtil.showShort("请输入关键字");
                } else {
                    AddSubscribe(1, "", et_keyword.getText().toString().trim());
                    window.dismiss();
                }

            }
        });

    }

    /**
     * Edit-mode flag read by the top-bar button, by each convert method to decide whether delete
     * icons show, and by UpdateSubscribe, which clears it on success.
     */
    private boolean inedit = false;

    /**
     * Loads the user's current subscription and rebuilds the city, keyword and followed-type lists
     * from it, redrawing each grid in turn. The city and keyword lists end with the ITEM_ADD
     * placeholder. The expected data holds a "city" array of cid/city objects, a comma-separated
     * "keyword" string and a "bid_project_type" array.
     */
    private void GetMySubscribe() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://portal.example/index.php?g=App&m=IOSv4&a=GetMySubscribe", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                Log.e("tag_GetMySubscribe", response);
                try {
                    JSONObject res = new JSONObject(response);
                    String info = res.getString("info");
                    int code = res.getInt("code");

                    if (code == 0) {
                        JSONObject data = res.getJSONObject("data");
                        //保存信息
                        JSONArray cityarray = data.getJSONArray("city");
                        int i;
                        citylist.clear();
                        JSONObject jsonObject;
                        for (i = 0; i < cityarray.length(); i++) {
                            jsonObject = cityarray.getJSONObject(i);
                            AddressBean.City city = new AddressBean.City();
                            city.setId(jsonObject.getLong("cid"));
                            city.setName(jsonObject.getString("city"));
                            citylist.add(city);
                        }
                        // The placeholder gets id 0 so UpdateSubscribe can skip it by id, and the
                        // name ITEM_ADD so the grid draws it as the add tile.
                        AddressBean.City city1 = new AddressBean.City();
                        city1.setId(0);
                        city1.setName(ITEM_ADD);
                        citylist.add(city1);
                        showCityGridView();

                        String keywordall = data.getString("keyword");

                        String[] key;
                        // A keyword string "a,b" becomes the entries "a" and "b". When the string
                        // is empty, the list is neither cleared nor filled, and only the
                        // placeholder is appended.
                        if (!keywordall.equals("")) {
                            key = keywordall.split(",");
                            keywordlist.clear();
                            for (i = 0; i < key.length; i++) {
                                keywordlist.add(key[i]);
                            }
                        }

                        // Appending the placeholder after parsing, together with front insertion
                        // in AddSubscribe, keeps the add tile last.
                        keywordlist.add(ITEM_ADD);
                        showKeywordGridView();

                        JSONArray majorarray = data.getJSONArray("bid_project_type");

                        majorfocuslist.clear();

                        for (i = 0; i < majorarray.length(); i++) {
                            jsonObject = majorarray.getJSONObject(i);
                            ProjectTypeBean city = new ProjectTypeBean();
                            city.setProject_type_id(jsonObject.getString("bid_project_type_id"));
                            city.setProject_type_name(jsonObject.getString("bid_project_type_name"));
                            majorfocuslist.add(city);
                        }

                        showmajorfocusGridView();

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }

                Log.e("tag_GetMySubscribe", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Add the request to the RequestQueue.
        ServiceApi.queue.add(request);
    }

    /**
     * Loads every project type into majorlist and draws the followable-type grid. Types are taken
     * out of majorlist only when AddSubscribe follows one.
     */
    private void GetProjectType() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://portal.example/index.php?g=App&m=IOSv4&a=GetProjectType", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                DialogUtil.hideProgressDialog();
                Log.e("tag_GetProjectType", response);
                try {
                    JSONObject res = new JSONObject(response);
                    String info = res.getString("info");
                    int code = res.getInt("code");

                    if (code == 0) {

                        //保存信息
                        JSONArray cityarray = res.getJSONArray("data");
                        int i;
                        // Clearing first makes a repeated response replace the list instead of
                        // appending to it.
                        majorlist.clear();
                        JSONObject jsonObject;
                        for (i = 0; i < cityarray.length(); i++) {
                            jsonObject = cityarray.getJSONObject(i);
                            ProjectTypeBean city = new ProjectTypeBean();
                            city.setProject_type_id(jsonObject.getString("bid_project_type_id"));
                            city.setProject_type_name(jsonObject.getString("bid_project_type_name"));
                            majorlist.add(city);
                        }

                        // The first call creates the type grid's adapter; later calls only notify
                        // it.
                        showmajorGridView();

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }

                Log.e("tag_GetProjectType", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Add the request to the RequestQueue.
        ServiceApi.queue.add(request);
    }

}
