/*
 * Screen for composing and publishing a post made of text, up to six pictures, optional products
 * and an optional location. Start-up fetches the user's merchant status, seeds the picture grid
 * with a trailing add tile and requests one location fix whose result drives the show/hide
 * location toggle. Products arrive as a JSON array read from the shared-preference key goodids on
 * every resume, and that key is cleared on destroy. Publishing sends the text, comma-joined Base64
 * pictures and comma-joined product ids, plus the address and coordinates only while the place
 * label shows text, then posts a list-refresh event and closes.
 */
package com.valsavik.steven.unizao.activities.find;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.activities.user.WantOpenShopAct;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.event.UpdateCirleListEvent;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.DisplayUtil;
import com.valsavik.steven.unizao.views.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the touch listener of the content box, so that while its text can scroll the
 * box keeps vertical drags from its parent.
 */
public class PublishDynamicsActivity extends BaseActivity implements View.OnTouchListener{
    /**
     * Sentinel entry kept as the last element of mPicturePathList; the grid renders it as the
     * camera tile, and every loop that walks real pictures stops one short of the end to skip it.
     */
    public static final String ITEM_ADD = "add";
    /**
     * Compared against mPicturePathList.size() - 1, which counts real pictures and excludes the
     * add sentinel.
     */
    public static final int PICTURE_MAX_NUM = 6;//照片的限制张数

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private EditText mContentEt;//动态内容
    private MyGridView mGridView;//显示图片的列表
    private TextView mConfirmTv;//确认按钮

    /**
     * Holds picture file paths followed by ITEM_ADD; new selections are inserted before the
     * sentinel so it always stays last.
     */
    private List<String> mPicturePathList = new ArrayList<>();
    private final int to_camera = 1001;//选择拍照
    private final int to_camerasfz = 2001;//选择拍照
    /**
     * Request code used when opening the picture picker; onActivityResult merges the returned
     * paths into the grid.
     */
    private final int to_imageview = 1002;//从相册选取
    private final int to_imageviewsfz = 2002;//从相册选取
    /**
     * Kept in a field so its own buttons and touch handler can dismiss it, and so a repeated call
     * can see that it is already showing.
     */
    private PopupWindow mPictureOperatePopWindow;//图片操作弹窗
    private ListViewForScrollView lv_goods;//选择的商品
    private ImageView add_good;//添加商品按钮
    /**
     * Raw JSON text read from shared preferences in onResume; the request builder uses its own
     * local variable of the same name for the comma-joined ids.
     */
    private String goodids = "";
    /**
     * Stays 0 until the user-info response sets it from is_vip; only the value 1 lets the
     * add-product button open the product picker.
     */
    private int mallvip_type = 0;//商户状态
    private ImageView iv_hide;//显示隐藏位置按钮
    private TextView tv_hide;//显示隐藏位置文字
    private TextView tv_place;//位置
    /**
     * Province, city and district from the last successful fix; empty means no fix yet, which
     * makes the toggle request a new fix instead of showing the label.
     */
    private String location = "";//位置
    private String lng = "";
    private String lat = "";
    /**
     * True while the next successful fix should also update the place label; the listener clears
     * it after that update, so later fixes only refresh the stored values.
     */
    private boolean getlocationshow = true;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_publish_dynamics;
    }

    @Override
    public void initView() {
        mBackLl = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTv = (TextView) byId(R.id.tv_layout_top_bar_title);
        mContentEt = (EditText) byId(R.id.et_activity_publish_dynamics);
        mGridView = (MyGridView) byId(R.id.gv_activity_publish_dynamics);
        mConfirmTv = (TextView) byId(R.id.tv_activity_publish_dynamics_publish);
        lv_goods = (ListViewForScrollView) byId(R.id.lv_goods);
        add_good = (ImageView) byId(R.id.add_good);
        iv_hide = (ImageView) byId(R.id.iv_hide);
        tv_hide = (TextView) byId(R.id.tv_hide);
        tv_place = (TextView) byId(R.id.tv_place);
    }

    /**
     * Rebuilds listMall from the stored JSON array on every resume, so products chosen on another
     * screen appear on return. An empty stored value leaves the current list untouched. A parse
     * error stops the loop but keeps the entries parsed before it, and the list is still
     * refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        goodids = "" + UtilSP.get(mContext,"goodids","");
        if(!goodids.equals("")){
            // Cleared first because onResume runs on every return to the screen; without it,
            // rebuilding from the stored array would append the same products again.
            listMall.clear();
            try {
                JSONArray jsonArrayData = new JSONArray(goodids);
                for (int i=0;i<jsonArrayData.length();i++){
                    EntityMall mall = new EntityMall();
                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                    mall.setProduct_id(jsonObjectModel.getInt("product_id"));
                    mall.setImgurl(jsonObjectModel.getString("imgurl"));
                    mall.setTitle(jsonObjectModel.getString("title"));
                    mall.setPrice(jsonObjectModel.getString("price"));
                    listMall.add(mall);
                }
            } catch (JSONException e) {
            }
            showListViewModel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared key stops products chosen for this post from reappearing the next
        // time the screen opens.
        UtilSP.put(mContext,"goodids","");
        // The client exists only after initData has run; stopping and destroying it ends the
        // location session.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void initData() {
        GetNewUserinfo();
        // Adds the sentinel before the first render, so the grid starts with just the camera tile.
        mPicturePathList.add(ITEM_ADD);
        showPictureGridView();
        initAmap();
    }

    private void initAmap() {
        // The location listener dismisses this dialog both on a successful fix and on an error
        // code.
        DialogUtil.showProgressDialog(mContext,"正在获取位置...");
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);

        mLocationOption = new AMapLocationClientOption();

        //设置定位模式为Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);

        //获取最近精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);
        // With the once options set, each startLocation call delivers a single fix. This is why
        // the location toggle calls startLocation again when no address is known yet.
        mLocationClient.setLocationOption(mLocationOption);

        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void initEvent() {
        tv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a known address the toggle only flips the label. Empty label text is the
                // hidden state, so the label is filled and shown; otherwise it is cleared and
                // hidden. Without an address the toggle sets getlocationshow again and asks for a
                // new fix, and the listener then shows the label.
                if(!location.equals("")){
                    if(tv_place.getText().toString().trim().equals("")){
                        tv_place.setVisibility(View.VISIBLE);
                        tv_place.setText(location);
                        tv_hide.setText("点击隐藏位置");
                        iv_hide.setImageResource(R.drawable.eye_close);
                    }else{
                        tv_place.setVisibility(View.GONE);
                        tv_place.setText("");
                        tv_hide.setText("点击显示位置");
                        iv_hide.setImageResource(R.drawable.gou);
                    }
                }else{
                    getlocationshow = true;
                    DialogUtil.showProgressDialog(mContext,"正在获取位置！");
                    mLocationClient.startLocation();
                }
            }
        });
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text is required; pictures, products and location may all be empty.
                if(mContentEt.getText().toString().trim().equals("")){
                    ToastUtil.showShort("请补全信息！");
                }else{
                    adddynamic();
                }
            }
        });
        add_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only certified merchants can attach products; other users get a popup that
                // points them to the shop application screen.
                if(mallvip_type==1){
                    Intent intent = new Intent(mContext,FindGoodsAct.class);
                    startActivity(intent);
                }else{
                    showPopSelectnovip();
                }
            }
        });
        mContentEt.setOnTouchListener(this);
    }

    @Override
    public void onBackPressed() {
        showPopSelect();
    }

    /**
     * Reuses the exit-confirm layout with a new title and OK text. OK opens the shop application
     * screen and dismisses the popup, and cancel only dismisses it.
     */
    private void showPopSelectnovip() {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_exitconfirm, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        view.setLayoutParams(params);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        window.setContentView(view);
        window.setFocusable(true);
// 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
// 设置弹出窗体的背景
        window.setBackgroundDrawable(dw);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        TextView tvAddVideo = (TextView)view.findViewById(R.id.tv_ok);
        TextView view1 = (TextView) view.findViewById(R.id.tv_title);
        view1.setText("您还不是认证商家，请前往商户版申请认证");
        TextView view2 = (TextView) view.findViewById(R.id.tv_pop_sort_add_video);
        tvAddVideo.setText("前往");
        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,WantOpenShopAct.class));
                window.dismiss();
            }
        });

        TextView tvTakeVideo = (TextView)view.findViewById(R.id.tv_cancel);
        tvTakeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    private void showPopSelect() {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_exitconfirm, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        view.setLayoutParams(params);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        window.setContentView(view);
        window.setFocusable(true);
// 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
// 设置弹出窗体的背景
        window.setBackgroundDrawable(dw);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        TextView tvAddVideo = (TextView)view.findViewById(R.id.tv_ok);
        TextView view1 = (TextView) view.findViewById(R.id.tv_title);
        TextView view2 = (TextView) view.findViewById(R.id.tv_pop_sort_add_video);
        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                window.dismiss();
            }
        });

        TextView tvTakeVideo = (TextView)view.findViewById(R.id.tv_cancel);
        tvTakeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }
    private UtilCommonAdapter adapter = null;
    /**
     * Products attached to the post; the list is rebuilt from shared preferences on each resume
     * and read by the request builder when publishing.
     */
    private List<EntityMall> listMall = new ArrayList<>();
    /**
     * The adapter is created once around listMall, and later calls only notify it. This relies on
     * onResume refilling that same list instance instead of replacing it.
     */
    private void showListViewModel() {
        if(adapter==null){
            adapter = new UtilCommonAdapter<EntityMall>(mContext,listMall,R.layout.adapter_order_item) {
                @Override
                public void convert(UtilViewHolder holder, final EntityMall model) {
                    holder.setText(R.id.tv_adapter_mall_title,model.getTitle());
                    holder.setText(R.id.tv_order_price,"¥"+model.getPrice());

                    NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
                    iv_img.setTag(model.getImgurl());
                    iv_img.setDefaultImageResId(R.drawable.default_img);
                    if (iv_img.getTag().equals(model.getImgurl())) {
                        iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
                    }
                }
            };
            lv_goods.setAdapter(adapter);
        }else{
            adapter.onDataChange(listMall);
        }
    }
    /**
     * Uses the same create-once-then-notify pattern as the product list, over mPicturePathList.
     */
    private void showPictureGridView() {
        if (mPictureAdapter == null) {//第一次加载数据的初始化操作
            mPictureAdapter = new UtilCommonAdapter<String>(this, mPicturePathList, R.layout.item_picture_list_dynamics) {

                @Override
                public void convert(final UtilViewHolder holder, String item) {
                    final ImageView iv = (ImageView) holder.getView(R.id.iv_item_picture_list_dynamics);
                    // Sizes four square cells per row: the screen width minus two 10dp outer
                    // margins and three 10dp gaps, divided by 4. If dpToPx(10) gives 30 on a
                    // 1080-pixel screen, each side is (1080 - 60 - 90) / 4 = 232 pixels.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();//获取布局属性
                    //设置显示图片的imageView
                    lp.width = (int) (UtilDisplay.screenWidth - 2 * DisplayUtil.dpToPx(10) - 3 * DisplayUtil.dpToPx(10))/4;
                    lp.height = lp.width;
                    iv.setLayoutParams(lp);

                    if (item.equals(ITEM_ADD)) {
                        Glide.with(PublishDynamicsActivity.this).load(R.drawable.camera).into(iv);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the sentinel gets the picker listener. With three pictures
                                // the list size is 4, so 3 < 6 and the picker may return 6 - 3 = 3
                                // more. With six pictures a tap does nothing.
                                if (mPicturePathList.size() - 1 < PICTURE_MAX_NUM) {
                                    int mSelectNum = PICTURE_MAX_NUM - (mPicturePathList.size() - 1);
                                    Intent intent = new Intent(PublishDynamicsActivity.this, ActivitySelectPicture.class);
                                    intent.putExtra("show_camera", true);
                                    intent.putExtra("max_select_count", mSelectNum);
                                    startActivityForResult(intent, to_imageview);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG,"加载图片");
                        Glide.with(PublishDynamicsActivity.this).load(item).into(iv);
                        //当图片不为加号时添加点击监听
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Real pictures open the preview/delete popup for their adapter
                                // position. That position matches their index in mPicturePathList
                                // because the sentinel is last.
                                showPictureOperatePopwindow(holder.getPosition());
                            }
                        });
                    }
                }
            };
            mGridView.setAdapter(mPictureAdapter);
        } else {//刷新操作
            mPictureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches insert the returned paths at size - 1, just before the sentinel. For ["a",
        // "add"] and a result of ["b", "c"], the list becomes ["a", "b", "c", "add"].
        if (requestCode == to_camera) {//从相机拍照
            if (resultCode == RESULT_OK) {
                ArrayList<String> images = data.getStringArrayListExtra("select_result");
                mPicturePathList.addAll(mPicturePathList.size() - 1, images);
                mPictureAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == to_imageview) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> images = data.getStringArrayListExtra("select_result");
                mPicturePathList.addAll(mPicturePathList.size() - 1, images);
                mPictureAdapter.notifyDataSetChanged();
            }
        }
    }

    //获取图片列表的base64编码（以逗号分隔）
    private String getbase64img() {
        // Walks every entry except the last one, the sentinel. Each path is encoded through
        // path2Base64intauto with 1000 and 1000, and the results are joined with commas. For
        // ["p1", "p2", "add"] it returns enc(p1) + "," + enc(p2); with only the sentinel it
        // returns the empty string.
        String base64str = "";
        for (int i =0;i<mPicturePathList.size()-1;i++){
            if(base64str.equals("")){
                if(!mPicturePathList.get(i).equals(ITEM_ADD)){
                    base64str = UtilMethord.path2Base64intauto(mPicturePathList.get(i),1000,1000);
                }
            }else{
                Log.e("tag_add",i+"");
                base64str = base64str + ","+ UtilMethord.path2Base64intauto(mPicturePathList.get(i),1000,1000);
            }
        }
        return base64str;
    }

    private UtilCommonAdapter mPictureAdapter;

    public void showPictureOperatePopwindow(final int position) {
        // Calling this while the popup is open closes it instead of opening a second one.
        if (mPictureOperatePopWindow != null && mPictureOperatePopWindow.isShowing()) {
            mPictureOperatePopWindow.dismiss();
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_window_picture_operate, null);
            TextView mPreviewTv = (TextView) view.findViewById(R.id.tv_popup_window_picture_operate_preview);
            TextView mDeleteTv = (TextView) view.findViewById(R.id.tv_popup_window_picture_operate_delete);
            mPreviewTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> imageList = new ArrayList<String>();
                    for (int i = 0; i < mPicturePathList.size() - 1; i++) {
                        imageList.add(mPicturePathList.get(i));
                    }

                    mPictureOperatePopWindow.dismiss();
                }
            });
            mDeleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the tapped picture's grid index. The sentinel never gets this
                    // listener, so only real pictures are removed and the sentinel stays last.
                    mPicturePathList.remove(position);
                    mPictureAdapter.notifyDataSetChanged();
                    mPictureOperatePopWindow.dismiss();
                }
            });

            // The true argument makes the full-screen popup focusable. It is shown in mBackLl's
            // window at the top-left, with no gravity.
            mPictureOperatePopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPictureOperatePopWindow.showAtLocation(mBackLl, Gravity.NO_GRAVITY, 0, 0);
            // Touches that reach the popup's root view dismiss it; returning false leaves the
            // event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mPictureOperatePopWindow != null && mPictureOperatePopWindow.isShowing()){
                        mPictureOperatePopWindow.dismiss();
                    }

                    return false;
                }
            });
        }
    }
    /**
     * Shows a progress dialog that both the success listener and the error listener hide.
     */
    private void adddynamic() {
        DialogUtil.showProgressDialog(this,"loading");
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/index.php?g=App&m=IOSv4&a=AddDynamic", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                Log.e(TAG,response);
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    String info = res.getString("info");
                    // A non-zero code leaves the screen open with no message. On success, a
                    // balance other than "0" shows a reward message instead of the server info.
                    // Either way, the circle list is told to refresh through EventBus and the
                    // screen closes.
                    if(code==0){
                        JSONObject jsonObjectData = res.getJSONObject("data");
                        String balance = jsonObjectData.getString("balance");
                        if(!balance.equals("0")){
                            ToastUtil.showShort("提交成功，获得1个新红包！");
                        }else{
                            ToastUtil.showShort(info);
                        }
                        EventBus.getDefault().post(new UpdateCirleListEvent());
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
                ToastUtil.showShort("网络错误，请重试！");
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap();
                if(FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("content", mContentEt.getText().toString());
                map.put("images", getbase64img());
                // Comma-joins product ids in list order, so ids 3 and 7 give "3,7". With no
                // products, an empty string is still sent.
                String goodids = "";
                for (int i=0;i<listMall.size();i++){
                    EntityMall mall = listMall.get(i);
                    if(goodids.equals("")){
                        goodids = mall.getProduct_id()+"";
                    }else{
                        goodids = goodids+","+mall.getProduct_id()+"";
                    }
                }
                // The address and coordinates are sent only while the place label has text, which
                // means only while the user has left the location shown.
                if(!tv_place.getText().toString().trim().equals("")){
                    map.put("address", location);
                    map.put("lng", lng);
                    map.put("lat", lat);
                }
                map.put("product_id", goodids);
                return ServiceApi.getSigAndParam(map);
            }
        };

        ServiceApi.queue.add(request);
    }
    private String TAG = "PublishDynamicsActivity";

    public AMapLocationClient mLocationClient = null;
    /**
     * Handles each fix from the client. A successful fix stores the region text and coordinates;
     * while getlocationshow is set, it also flips the place label the same way the toggle does and
     * then clears the flag. An error code only logs and hides the progress dialog, leaving earlier
     * values in place.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    // Province, city and district are concatenated with no separator between them.
                    location = amapLocation.getProvince()+amapLocation.getCity()+amapLocation.getDistrict() ;
                    Log.e("tag_amap",amapLocation.getProvince()+amapLocation.getCity()+amapLocation.getLongitude()+amapLocation.getLatitude());
                    lng = amapLocation.getLongitude()+"";
                    lat = amapLocation.getLatitude()+"";
                    if(getlocationshow){
                        if(tv_place.getText().toString().trim().equals("")){
                            Log.e("tag_amap",location);
                            tv_place.setVisibility(View.VISIBLE);
                            tv_place.setText(location);
                            tv_hide.setText("点击隐藏位置");
                            iv_hide.setImageResource(R.drawable.eye_close);
                        }else{
                            Log.e("tag_amap","no empty");
                            tv_place.setVisibility(View.GONE);
                            tv_place.setText("");
                            tv_hide.setText("点击显示位置");
                            iv_hide.setImageResource(R.drawable.gou);
                        }
                        getlocationshow = false;
                    }
                    DialogUtil.hideProgressDialog();
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    DialogUtil.hideProgressDialog();
                }
            }
        }
    };


    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Only mallvip_info.is_vip is used, and it is stored in mallvip_type. A failed request or a
     * parse error leaves that value at 0, so the add-product button then shows the non-merchant
     * popup.
     */
    private void GetNewUserinfo() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app.example/index.php?g=App&m=IOSv4&a=GetUserinfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetNewUserinfo",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if(code==0){
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        JSONObject mallvip_info = jsonObjectData.getJSONObject("mallvip_info");
                        JSONObject ym_vip_info = jsonObjectData.getJSONObject("ym_vip_info");
                        mallvip_type = mallvip_info.getInt("is_vip");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilLog.d("----->", "getAlreadyBuyData", "error");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map param = new HashMap();
                // user_id is left out when no user is loaded; adddynamic applies the same rule.
                if(FragmentUser.user != null){
                    param.put("user_id", FragmentUser.user.getId()+"");
                }
                return ServiceApi.getSigAndParam(param);
            }
        };
        ServiceApi.queue.add(request);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the content box can scroll, its parent is told not to intercept, so vertical drags
        // move the text; ACTION_UP removes that request. Returning false lets the EditText still
        // handle the touch normally.
        if ((v.getId() ==R.id.et_activity_publish_dynamics )&&  canVerticalScroll(mContentEt)) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() ==MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    /**
     * EditText竖直方向是否可以滚动
     * @param editText  需要判断的EditText
     * @return  true：可以滚动   false：不可以滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() -editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // With no overflow there is nothing to scroll. Otherwise, any positive offset or any
        // offset below difference - 1 counts as scrollable. For content 500 high in a 300-high
        // view the difference is 200, and offsets 0 and 199 both return true. Content shorter than
        // the view gives a negative difference, and an offset of 0 then returns false.
        if(scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
}
