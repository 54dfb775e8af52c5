/*
 * Shows a paged list of products from a shop server for a search keyword, with a search box, a
 * three-tab strip whose cursor image slides between tabs, and pull-to-refresh. onCreate binds
 * views, restores the last keyword from shared preferences, wires listeners and requests page 1.
 * Pull-down, pull-up and the keyboard search action each set mPage and mPullStatue before calling
 * GetProductList, whose response either replaces or extends listMall and then refreshes the
 * adapter. Tapping a row opens the product detail by id. Bid types are also fetched into a static
 * list owned by UserHelpTenderAddActivity, which the publish button opens for logged-in users.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.bid.UserHelpTenderAddActivity;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.bean.TenderTitleBean;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.global.MyVariable;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.ApiUtil;
import com.valsavik.steven.unizao.utils.CommonUtil;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three tab containers; onClick uses currIndex, offset and bmpW
 * to animate the cursor between tabs.
 */
public class ActSearchResult extends Activity implements View.OnClickListener {

    private ListView listviewMall;
    private UtilCommonAdapter adapter = null;
    /**
     * Backing list shared with the adapter; GetProductList mutates it in place and
     * showListViewModel passes it back through onDataChange, so it must keep the same order as the
     * rows shown.
     */
    private List<EntityMall> listMall = new ArrayList<>();
    private View rootView;
    private MyPullLayout mMyPullLayout;
    private LinearLayout ll_nogood;
    /**
     * 0：下拉刷新；1：上拉加载
     */
    private int mPullStatue;
    /**
     * 当前即将显示的页数
     */
    private int mPage;
    private LinearLayout ll_left, ll_middle, ll_right;
    private ImageView ivCursor;
    private int bmpW;// 图片宽度
    /**
     * Horizontal margin that centres the cursor inside one third of the screen; set once in
     * InitImageView and reused by onClick to compute tab positions.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * Index of the selected tab, 0 to 2; onClick reads it as the animation's starting position
     * before overwriting it.
     */
    private int currIndex = 0;// 当前页卡编号
    private ImageView iv_search;
    private EditText et_search;
    private final int to_search = 1009;
    /**
     * Sent as the "keyword" request parameter; starts as the value stored under the same
     * shared-preference key and is replaced only by the keyboard search action.
     */
    private String keyword="";  //关键字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews must run before initDatas because InitImageView sets a matrix
        // on ivCursor, and initDatas must run before GetProductList so the first request carries
        // the restored keyword and page 1.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_act_search_result);
        initViews();
        initDatas();
        initEvents();
        GetProductList();
    }

    private void initEvents() {
        ll_left.setOnClickListener(this);
        ll_middle.setOnClickListener(this);
        ll_right.setOnClickListener(this);
        listviewMall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes listMall directly, which holds because the adapter was
                // built over the same list.
                Intent it = new Intent(ActSearchResult.this, ActGoodDetail.class);
                it.putExtra("product_id", listMall.get(position).getProduct_id());
                startActivity(it);
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon only clears the text box; it does not change keyword or reload
                // the list.
                et_search.setText("");
            }
        });
        //上下拉刷新监听
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout source) {
                Log.e("tag", "refresh");
                // Clears only the stored keyword; the in-memory keyword field keeps its value, so
                // this refresh and later page loads still send it.
                UtilSP.put(ActSearchResult.this, "keyword", "");
                // Status 0 makes the response handler clear listMall before adding the new rows,
                // and page 1 restarts paging.
                mPullStatue = 0;
                mPage = 1;
                GetProductList();
            }
        });
        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout source) {
                Log.e("tag", "loadmore");
                mPullStatue = 1;
                // The page is advanced before the request; onErrorResponse steps it back on
                // failure so the next pull-up asks for the same page again.
                mPage++;
                GetProductList();
            }
        });
        //软键盘监听，点击搜索查询
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search key triggers a query; other editor actions are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = et_search.getText().toString();
                    mPullStatue = 0;
                    mPage = 1;
                    GetProductList();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search is started.
                return false;
            }
        });
        // Bid types are fetched once per activity creation, in parallel with the first product
        // request started in onCreate.
        GetBidType();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void hxLogin() {
        // Logs in to the Hyphenate chat service with the current user's id and password;
        // FragmentUser.user must be non-null or this line throws.
        EMClient.getInstance().login(FragmentUser.user.getId() + "", FragmentUser.user.getPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded from local storage only after a successful
                // login, in the callback.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e("tag", "登录聊天服务器成功！" + FragmentUser.user.getId());
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.e("tag", "登录聊天服务器" + progress);
            }

            @Override
            public void onError(int code, final String error) {
                Log.e("tag", "登录聊天服务器失败！" + FragmentUser.user.getId());
            }
        });
    }

    private void initDatas() {
        InitImageView();
        mPullStatue = 0;
        mPage = 1;
        // Restores the last keyword saved under "keyword"; with none saved the empty default is
        // sent, and the server decides what an empty keyword returns.
        keyword=UtilSP.get(this,"keyword","").toString();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        listviewMall = (ListView) findViewById(R.id.lv_fragment_mall);
        ll_left = (LinearLayout) findViewById(R.id.ll_left);

        ll_middle = (LinearLayout) findViewById(R.id.ll_middle);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        ivCursor = (ImageView) findViewById(R.id.iv_activity_want_buy_specification_list_cursor);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        //初始化上下拉刷新页面
        mMyPullLayout = (MyPullLayout) findViewById(R.id.mpl_fragment_story);
        ll_nogood = (LinearLayout) findViewById(R.id.ll_nogood);
        et_search = (EditText) findViewById(R.id.et_search);
    }

    /**
     * 初始化头标
     */
    private void InitImageView() {
        // Decodes the cursor drawable just to read its pixel width; the bitmap itself is not kept.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor)
                .getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Splits the screen into three equal tabs and centres the cursor in the first; for example
        // a 1080-pixel screen and a 60-pixel cursor give (360 - 60) / 2 = 150.
        offset = (screenW / 3 - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        // The matrix shifts the image content by offset, giving the cursor's resting place under
        // tab 0 before any animation runs.
        ivCursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    private void showListViewModel() {
        // The adapter is created on the first successful load and attached once; later loads only
        // push the updated list through onDataChange.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityMall>(this, listMall, R.layout.adapter_mall_model) {

                @Override
                public void convert(UtilViewHolder holder, EntityMall model) {
                    holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                    // Price is appended to an empty string so a non-String value from the entity
                    // is turned into text before being set.
                    holder.setText(R.id.tv_order_price, model.getPrice() + "");
                    holder.setText(R.id.tv_danwei, "/" + model.getProduct_unit());
                    holder.setText(R.id.tv_seennum, model.getSeennum());
                    holder.setText(R.id.tv_sellnum, "已售" + model.getSellnum());
                    holder.setText(R.id.tv_from, model.getFrom());
                    holder.setText(R.id.tv_type, model.getProduct_biaoqian());
                    TextView tv_brand = (TextView) holder.getView(R.id.tv_brand);
                    // A brand equal to the placeholder value "无" hides the brand label; any other
                    // value shows it. A null brand would throw here.
                    if (model.getProduct_brand().equals("无")) {
                        tv_brand.setVisibility(View.GONE);
                    } else {
                        tv_brand.setVisibility(View.VISIBLE);
                        tv_brand.setText(model.getProduct_brand());
                    }

                    NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
                    // The image URL is stored as the view's tag and compared before loading; the
                    // shared ImageLoader fetches the picture and default_img stays shown until it
                    // arrives.
                    iv_img.setTag(model.getImgurl());
                    iv_img.setDefaultImageResId(R.drawable.default_img);
                    if (iv_img.getTag().equals(model.getImgurl()))
                        iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);


                }
            };
            listviewMall.setAdapter(adapter);

        } else {
            adapter.onDataChange(listMall);
        }
    }

    /**
     * Publishing requires a logged-in user; without one the login screen opens instead.
     */
    public void fabu(View v) {
        if (FragmentUser.user != null) {
            Intent intent = new Intent(this, UserHelpTenderAddActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ActLogin.class);
            startActivity(intent);
        }
    }

    /**
     * Takes a View so it can serve as a click handler and simply closes the activity.
     */
    public void finish(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Distance between neighbouring tab centres: with offset 150 and cursor 60, one = 150 * 2
        // + 60 = 360 and two = 720, one and two thirds of a 1080-pixel screen.
        int one = offset * 2 + bmpW; // 页卡1 -> 页卡2 偏移量
        int two = one * 2; // 页卡1 -> 页卡3 偏移量
        Animation animation = null;
        // Stays false when the tapped tab is already selected, so no animation is built and
        // currIndex is only reassigned to the same value.
        boolean ifanimation = false;
        switch (v.getId()) {

            case R.id.ll_left:
                if (currIndex == 1) {
                    // The move back to tab 0 ends at 0, not at offset.
                    animation = new TranslateAnimation(one, 0, 0, 0);
                    ifanimation = true;
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                    ifanimation = true;
                }

                currIndex = 0;
                break;
            case R.id.ll_middle:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, one, 0, 0);
                    ifanimation = true;
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                    ifanimation = true;
                }
                currIndex = 1;
                break;
            case R.id.ll_right:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, two, 0, 0);
                    ifanimation = true;
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, two, 0, 0);
                    ifanimation = true;
                }
                currIndex = 2;
                break;
        }
        if (ifanimation) {
            // Fill-after keeps the cursor at the end position, because a view animation does not
            // move the view itself; the next animation starts from the position computed for
            // currIndex.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            ivCursor.startAnimation(animation);
        }
    }

    /**
     * Posts the current page and keyword; the listeners run on the main thread, so they can update
     * views and listMall directly.
     */
    private void GetProductList() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://shop.example/index.php?g=App&m=IOSv4&a=GetProductList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            // A code other than 0 is treated as a server error: pull indicators
                            // are stopped and a toast is shown, and listMall is left as it was.
                            if (jsonObject.getInt("code") == 0) {
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                // An empty first page switches to the no-goods view and hides the
                                // pull layout. In this branch the pull indicators are not
                                // finished, and listMall is not cleared.
                                if (jsonArrayData.length() == 0 & mPage == 1) {
                                    Toast.makeText(ActSearchResult.this, "暂无相关商品!", Toast.LENGTH_SHORT).show();
                                    ll_nogood.setVisibility(View.VISIBLE);
                                    mMyPullLayout.setVisibility(View.GONE);
                                } else {
                                    ll_nogood.setVisibility(View.GONE);
                                    mMyPullLayout.setVisibility(View.VISIBLE);
                                    // A refresh or new search replaces the list while a load-more
                                    // appends to it; the clear happens only after a successful
                                    // response, so a failed refresh keeps the old rows.
                                    if (mPullStatue == 0) {//下拉刷新
                                        listMall.clear();
                                    }
                                    for (int i = 0; i < jsonArrayData.length(); i++) {
                                        EntityMall mall = new EntityMall();
                                        JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                        // Each getInt or getString call throws JSONException when
                                        // its field is missing, which jumps to the catch block.
                                        // Rows added before the bad one stay in listMall but are
                                        // not yet shown, because showListViewModel is skipped.
                                        mall.setProduct_id(jsonObjectModel.getInt("product_id"));
                                        mall.setImgurl(jsonObjectModel.getString("product_image"));
                                        mall.setTitle(jsonObjectModel.getString("product_title"));
                                        mall.setProduct_brand(jsonObjectModel.getString("product_brand"));
                                        mall.setPrice(jsonObjectModel.getString("product_price"));
                                        // Province and city are joined with one space to form the
                                        // location text.
                                        String from = jsonObjectModel.getString("product_province") + " " + jsonObjectModel.getString("product_city");
                                        mall.setFrom(from);
                                        mall.setSellnum(jsonObjectModel.getString("product_count"));
                                        mall.setSeennum(jsonObjectModel.getString("product_browse"));
                                        mall.setProduct_biaoqian(jsonObjectModel.getString("product_biaoqian"));
                                        mall.setProduct_unit(jsonObjectModel.getString("product_unit"));
                                        listMall.add(mall);
                                    }
                                    showListViewModel();
                                    // Both finish calls are made whichever gesture started the
                                    // request, so no indicator is left spinning.
                                    mMyPullLayout.onHeaderRefreshFinish();
                                    mMyPullLayout.onFooterLoadFinish();
                                }
                            } else {
                                mMyPullLayout.onHeaderRefreshFinish();
                                mMyPullLayout.onFooterLoadFinish();
                                ToastUtil.showShort("请求出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mMyPullLayout.onHeaderRefreshFinish();
                            mMyPullLayout.onFooterLoadFinish();
                            ToastUtil.showShort("数据异常");
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                // Only a failed load-more rolls the page back, and never below 1, so a failed
                // refresh stays on page 1.
                if (mPullStatue == 1 && mPage > 1) {
                    mPage--;
                }
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
                // Network state separates an offline message from a general network error.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is sent only when a user is logged in; otherwise the request goes out
                // without it.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("page", mPage + "");
                map.put("keyword", keyword);
                // The parameter map goes through ServiceApi.getSigAndParam, and its result is what
                // Volley posts.
                return ServiceApi.getSigAndParam(map);
            }
        };

        // Requests go to the shared ServiceApi queue, so responses arrive asynchronously after
        // this method returns.
        ServiceApi.queue.add(request);
    }

    /**
     * 请求项目类型
     */
    private void GetBidType() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://shop.example/index.php?g=App&m=IOSv4&a=GetBidType",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The log tag reads GetProductList although this is the bid-type response.
                        Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 0) {

                                // The static list is cleared before being refilled, so repeated
                                // calls do not pile up duplicates; it is cleared only on code 0,
                                // and a JSON error partway leaves it partly filled.
                                UserHelpTenderAddActivity.sTenderTitleBeanArrayList.clear();
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                    TenderTitleBean tenderTitleBean = new TenderTitleBean();
                                    tenderTitleBean.setId(jsonObjectModel.getLong("bidtype_id"));
                                    tenderTitleBean.setTitle(jsonObjectModel.getString("bidtype_name"));
                                    // The first entry returned is left out of the list; the loop
                                    // still reads it, so a malformed first entry aborts the whole
                                    // parse.
                                    if (i != 0) {
                                        UserHelpTenderAddActivity.sTenderTitleBeanArrayList.add(tenderTitleBean);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged, so the static list keeps its previous contents.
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
     * Fetches the same kind of bid-type data from a different server action, through MyVariable's
     * queue with ApiUtil.encryptParams instead of ServiceApi.
     */
    private void getTitleData() {
        StringRequest getTitleDataRequest = new StringRequest(Request.Method.POST,
                "http://shop.example/index.php?g=App&m=Dealerv2&a=GetBidType", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject responseObject;
                JSONArray titleDataArray;
                JSONObject currTitleDataObject;
                TenderTitleBean tenderTitleBean;
                try {
                    responseObject = new JSONObject(response);
                    int code = responseObject.getInt("code");
                    if (code == 0) {
                        titleDataArray = responseObject.getJSONArray("data");
                        int size = titleDataArray.length();
                        for (int i = 0; i < size; i++) {
                            currTitleDataObject = titleDataArray.getJSONObject(i);
                            tenderTitleBean = new TenderTitleBean();
                            tenderTitleBean.setId(currTitleDataObject.getLong("bidtype_id"));
                            tenderTitleBean.setTitle(currTitleDataObject.getString("bidtype_name"));
                            // As in GetBidType, the first entry is skipped, but the static list is
                            // not cleared first, so each call appends a further copy of the
                            // entries.
                            if (i != 0) {
                                UserHelpTenderAddActivity.sTenderTitleBeanArrayList.add(tenderTitleBean);
                            }
                        }
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides a progress dialog on failure.
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Reads the user id from MyVariable.sUserBean without a null check, so a user bean
                // must be present before this request is built.
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                return ApiUtil.encryptParams(params);
            }
        };
        MyVariable.sRequestQueue.add(getTitleDataRequest);
    }

}
