package com.valsavik.steven.unizao.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActAddressManager;
import com.valsavik.steven.unizao.activities.user.ActConversationList;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActMyCol;
import com.valsavik.steven.unizao.activities.user.ActMyOrder;
import com.valsavik.steven.unizao.activities.user.ActMyVip;
import com.valsavik.steven.unizao.activities.user.ActMymoney;
import com.valsavik.steven.unizao.activities.user.ActPersonalData;
import com.valsavik.steven.unizao.activities.user.ActPersonalDetail;
import com.valsavik.steven.unizao.activities.user.ActSetting;
import com.valsavik.steven.unizao.activities.user.ActShoppingCar;
import com.valsavik.steven.unizao.activities.user.MyPublishAct;
import com.valsavik.steven.unizao.activities.user.WantOpenShopAct;
import com.valsavik.steven.unizao.activities.vip.ActCompanySup;
import com.valsavik.steven.unizao.activities.vip.ActCompanydata;
import com.valsavik.steven.unizao.activities.vip.ActMallvip;
import com.valsavik.steven.unizao.activities.vip.ActPersonalSupplement;
import com.valsavik.steven.unizao.entities.EntityComment;
import com.valsavik.steven.unizao.entities.EntityUser;
import com.valsavik.steven.unizao.event.UpdateMsg;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.FastBlur;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.views.DialogProcess;
import com.valsavik.steven.unizao.views.ImageViewCircle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUser extends Fragment {

    private static final String TAG = "logFragmentUser";
    public static EntityUser user;

    private View rootView;
    private ImageViewCircle ivc_userimg;
    private LinearLayout ll_userback;
    private TextView tv_fragment_user_name;
    private TextView tv_fragment_vip_name;

    private LinearLayout ll_aboutus;
    private LinearLayout ll_mycolloect;
    private LinearLayout ll_myvip;
    private LinearLayout ll_mymsg;
    private LinearLayout ll_myorder;
    private LinearLayout ll_mycar;
    private ImageView iv_setting;
    private ImageView iv_new;
    private TextView tv_new;
    private ImageView iv_clock;
    private LinearLayout ll_my_publish;//我发布的
    private LinearLayout ll_wantopenshop;

    public static List<EntityComment> hxproList = new ArrayList<>();
    private LinearLayout ll_my_money;
    private EaseUI easeUI;

    @Override
    public void onResume() {
        super.onResume();
        if (user==null){
            Log.e(TAG, "onResume() called with: user=null");
            ll_userback.setBackgroundResource(R.drawable.bg);
            tv_fragment_user_name.setText("未登录");
            tv_fragment_vip_name.setText("点击头像登录");
            ivc_userimg.setImageResource(R.drawable.user_default_image);
        }else {
            updateusermsg();
            Log.e(TAG, "onResume() called with: user!=null");
            tv_fragment_user_name.setText(FragmentUser.user.getName());
            tv_fragment_vip_name.setText("");
            loadAvatar();
            hxLogin();
        }
    }
    public void updateusermsg(){
        Log.e("tag","updateusermsg");
        if (!UtilSP.get(getActivity(),"havemsg","").equals("")){
            Log.e("tag","updateusermsg1");
            tv_new.setVisibility(View.VISIBLE);
            final Map<String, EMConversation> map = EMClient.getInstance().chatManager().getAllConversations();
            int unreadcount = 0;
            for (EMConversation emConversation : map.values()) {
                unreadcount += emConversation.getUnreadMsgCount();
            }
            Log.e("tag_hx","updateusermsg,"+unreadcount);
            tv_new.setText(""+unreadcount);
        }else {
            tv_new.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user, container, false);
            initViews();     //初始化View
            initEvents();  //初始化各种事件监听器

        }
        //缓存的rootView需要判断是否已经被加过parent，
        //如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        ll_userback = (LinearLayout) rootView.findViewById(R.id.ll_fragment_user_login);
        ivc_userimg = (ImageViewCircle) rootView.findViewById(R.id.iv_fragment_user_image);
        tv_fragment_user_name = (TextView) rootView.findViewById(R.id.tv_fragment_user_name);
        tv_fragment_vip_name = (TextView) rootView.findViewById(R.id.tv_fragment_vip_name);
        ll_aboutus = (LinearLayout) rootView.findViewById(R.id.ll_aboutus);
        ll_mycolloect = (LinearLayout) rootView.findViewById(R.id.ll_mycolloect);
        ll_myvip = (LinearLayout) rootView.findViewById(R.id.ll_myvip);
        ll_mymsg = (LinearLayout) rootView.findViewById(R.id.ll_mymsg);
        ll_myorder = (LinearLayout) rootView.findViewById(R.id.ll_myorder);
        ll_mycar = (LinearLayout) rootView.findViewById(R.id.ll_mycar);
        iv_setting = (ImageView) rootView.findViewById(R.id.iv_setting);
        iv_new = (ImageView) rootView.findViewById(R.id.iv_new);
        tv_new = (TextView) rootView.findViewById(R.id.tv_new);
        ll_my_money = (LinearLayout) rootView.findViewById(R.id.ll_my_money);
        ll_wantopenshop = (LinearLayout) rootView.findViewById(R.id.ll_wantopenshop);
        iv_clock = (ImageView) rootView.findViewById(R.id.iv_clock);
        ll_my_publish = (LinearLayout) rootView.findViewById(R.id.ll_my_publish);

    }

    private void hxLogin(){
        EMClient.getInstance().login(""+user.getId(), user.getPassword(), new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e("tag","登录聊天服务器成功！"+ user.getId());
            }
            @Override
            public void onProgress(int progress, String status) {
                Log.e("tag","登录聊天服务器"+progress);
            }
            @Override
            public void onError(int code, String message) {
                Log.e("tag","登录聊天服务器失败！"+ user.getId());
            }
        });

    }

    /**
     *  获取客服列表
     */
    private void GetCustomers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=IOSv4&a=GetCustomers", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "GetCustomers() called with: s = [" + s + "]");

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            EntityComment entityComment = new EntityComment();
                            JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                            entityComment.setId(Integer.valueOf(""+user.getId()));//正好使自己的id
                            entityComment.setUser_img(jsonObjectModel.getString("user_img"));
                            entityComment.setUser_id(jsonObjectModel.getInt("user_id"));
                            entityComment.setUser_nicename(jsonObjectModel.getString("user_nicename"));
                            entityComment.setContent(jsonObjectModel.getString("user_phone"));
                            hxproList.add(entityComment);
                        }

                        easeUI = EaseUI.getInstance();
                            easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                                @Override
                                public EaseUser getUser(String username) {
                                    Log.e("tagchat", username);
                                    EaseUser user = new EaseUser(username);
                                    for(int i=0;i<hxproList.size();i++){
                                        if (username.equals(""+hxproList.get(i).getId())){
                                            user.setNick(hxproList.get(i).getUser_nicename());
                                            Log.e("tagchat", username+"-"+hxproList.get(i).getUser_nicename());
                                            user.setAvatar(hxproList.get(i).getUser_img());
                                            user.setNickname(hxproList.get(i).getUser_nicename());
                                        }
                                    }
                                    return user;
                                }
                            });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("user_ids", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }

    private void initEvents() {

        EventBus.getDefault().register(this);
        if (user != null) {
            loadAvatar();
            GetCustomers();
        }

        ivc_userimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FragmentUser.user == null) {
                    Intent intent = new Intent(getActivity(), ActLogin.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ActPersonalDetail.class);
                    startActivity(intent);
                    Log.e("tag", "" + user.getId());
                }
            }
        });
        ll_aboutus.setOnClickListener(mOnclickListen);
        ll_mycolloect.setOnClickListener(mOnclickListen);
        ll_myorder.setOnClickListener(mOnclickListen);
        ll_mymsg.setOnClickListener(mOnclickListen);
        ll_myvip.setOnClickListener(mOnclickListen);
        ll_mycar.setOnClickListener(mOnclickListen);
        iv_setting.setOnClickListener(mOnclickListen);
        ll_my_money.setOnClickListener(mOnclickListen);
        ll_wantopenshop.setOnClickListener(mOnclickListen);
        iv_clock.setOnClickListener(mOnclickListen);
        ll_my_publish.setOnClickListener(mOnclickListen);

    }

    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (user == null) {
                tologin();
            } else {
                switch (v.getId()) {
                    case R.id.ll_aboutus:   //我的地址
                    case R.id.iv_collection:

                        UtilSP.put(getActivity(), "from", "main");

                        Intent intent = new Intent(getActivity(), ActAddressManager.class);
                        startActivity(intent);
                        break;
                    case R.id.ll_mycolloect:    //我的收藏
                        Intent intent1 = new Intent(getActivity(), ActMyCol.class);
                        startActivity(intent1);
                        break;
                    case R.id.ll_myorder:   //我的订单列表
                        Intent intent2 = new Intent(getActivity(), ActMyOrder.class);
                        startActivity(intent2);
                        break;
                    case R.id.ll_mycar: //我的购物车
                        Intent intent3 = new Intent(getActivity(), ActShoppingCar.class);
                        startActivity(intent3);
                        break;
                    case R.id.iv_clock: //点击小闹钟，打开聊天页面
                        if (user!=null){
                            UtilSP.put(getActivity(),"havemsg","");//点一下小闹钟，就没有消息了。
                            Intent intent9 = new Intent(getActivity(), ActConversationList.class);
                            startActivity(intent9);
                            break;
                        }else {
                            tologin();
                        }
                        break;
                    case R.id.ll_myvip: //我的会员等级
                        if (user != null) {
                            Intent intent4 = new Intent(getActivity(), ActMyVip.class);
                            startActivity(intent4);
                        } else {
                            tologin();
                        }
                        break;
                    case R.id.iv_setting:   //去设置
                        Intent intent5 = new Intent(getActivity(), ActSetting.class);
                        startActivity(intent5);
                        break;
                    case R.id.ll_my_money:  //我的铜板
                        Intent intent6 = new Intent(getActivity(), ActMymoney.class);
                        startActivity(intent6);
                        break;
                    case R.id.ll_wantopenshop://我想开店
                        startActivity(new Intent(getActivity(), WantOpenShopAct.class));
                        break;
                    case R.id.ll_my_publish: //我的发布
                        startActivity(new Intent(getActivity(), MyPublishAct.class));
                        break;
                }
            }
        }
    };

    private DialogProcess dialogProcess = null;


    //跳转到登录页面
    private void tologin() {
        Intent intent = new Intent(getActivity(), ActLogin.class);
        startActivity(intent);
    }


    /**
     * 获取用户头像并设置模糊背景
     */
    private void loadAvatar() {
        RequestQueue mQueue = ServiceApi.queue;
        ImageRequest imageRequest = new ImageRequest(
                user.getImageUrl(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        Log.d(TAG, "onResponse: ");
                        ivc_userimg.setImageBitmap(response);
                        blur(response, ll_userback);
                    }
                }, 0, 0, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        mQueue.add(imageRequest);
    }

    /**
     * VIP_详情
     */
    private  void  GetUserRenzheng(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=IOSv3&a=GetUserRenzheng", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UtilLog.d("----->", "GetUserRenzheng", s);
                Log.e("tagorderdetail", s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code=jsonObject.getInt("code");
                    if (code==0){
                        JSONObject jsonObjectData= jsonObject.getJSONObject("data");
                        int checked=jsonObjectData.getInt("checked");
                        int user_type=jsonObjectData.getInt("user_type");
                        Log.e("tag", ""+checked);
                        dialogProcess.dismiss();
                        switch (checked){
                            case 0:
                            case 1:
                            case 2:
                            case 5:
                            case 6:
                                Intent intent = new Intent(getActivity(), ActMyVip.class);
                                startActivity(intent);
                                break;
                            case 3:
                                switch (user_type){
                                    case 1:
                                        Intent intent3 = new Intent(getActivity(), ActCompanydata.class);
                                        startActivity(intent3);
                                        break;
                                    case 2:
                                        Intent intent4 = new Intent(getActivity(), ActPersonalData.class);
                                        startActivity(intent4);
                                        break;
                                    case 3:
                                        Intent intent5 = new Intent(getActivity(), ActMallvip.class);
                                        startActivity(intent5);
                                }
                                break;
                            case 4:
                                switch (user_type){
                                    case 1:
                                        Intent intent3 = new Intent(getActivity(), ActCompanySup.class);
                                        startActivity(intent3);
                                        break;
                                    case 2:
                                        Intent intent4 = new Intent(getActivity(), ActPersonalSupplement.class);
                                        startActivity(intent4);
                                        break;
                                }
                                break;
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
                if (user != null) {
                    map.put("user_id", user.getId() + "");
                }
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();
        float scaleFactor = 1;
        float radius = 20;
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(6, 5);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        view.setBackground(new BitmapDrawable(getResources(), overlay));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMsg(UpdateMsg event) {
        Log.e("tag", "onUpdateMsg_event");
        updateusermsg();
    }

}
