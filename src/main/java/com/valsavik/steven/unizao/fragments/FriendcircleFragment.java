/*
 * Shows a pull-to-refresh, paged list of feed posts loaded from a GetDynamicList POST request
 * through the shared Volley queue. initData reads the fragment arguments, derives mType and sends
 * the first request. Pull-to-refresh, load-more, onResume, a successful follow and
 * UpdateCirleListEvent all set mPage and mDataStatus first and then call fcirclelist. On code 0
 * its response either replaces or appends to listbit, then calls showListViewModel, which creates
 * the adapter once over listbit and afterwards only passes listbit back in. Row widgets open
 * detail, image, profile and product screens, send a follow request, or delete a post after a
 * confirmation dialog.
 */
package com.valsavik.steven.unizao.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.bid.BidPersonalAct;
import com.valsavik.steven.unizao.activities.find.CircleDetailAct;
import com.valsavik.steven.unizao.activities.find.GuestInFindAct;
import com.valsavik.steven.unizao.activities.mall.ActGoodDetail;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActivityImageViewUrl;
import com.valsavik.steven.unizao.adapters.AdapterImageGridString;
import com.valsavik.steven.unizao.base.BaseFragment;
import com.valsavik.steven.unizao.bean.FriendCircleBean;
import com.valsavik.steven.unizao.entities.EntityOrderItem;
import com.valsavik.steven.unizao.event.UpdateCirleListEvent;
import com.valsavik.steven.unizao.global.Configuration;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.ListViewForScrollView;
import com.valsavik.steven.unizao.widget.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData and initEvent use mPullLayout and listviewBit, which are only assigned in initView, so
 * those lookups must already have run.
 */
public class FriendcircleFragment extends BaseFragment implements View.OnClickListener {
    private PullLayout mPullLayout;
    private ListView listviewBit;
    private UtilCommonAdapter<FriendCircleBean> adapter;
    /**
     * Load mode for the next successful GetDynamicList response. PullLayout.REFRESH makes it replace listbit,
     * and PullLayout.LOAD makes it append to listbit. Only PullLayout.REFRESH is tested; any other value appends.
     */
    private int mDataStatus = PullLayout.REFRESH;
    /**
     * 1-based page sent as "page". onLoad increments it before sending, and the error listener
     * decrements it after a failed load, so a retry asks for the same page again.
     */
    private int mPage = 1;
    /**
     * Sent as "type" and used by convert and updateCirleListEvent. It is 0 when there are no
     * arguments; otherwise it is TypeId + 1 with the values 1 and 2 swapped by initData.
     */
    private int mType = 0;
    private List<FriendCircleBean> listbit = new ArrayList<>();
    /**
     * When non-null and non-empty, it is sent as the request's user_id instead of the logged-in
     * user's id. In type 1 it is also compared with the logged-in id to decide whether delete
     * buttons show.
     */
    private String user_id;
    /**
     * The value 1000 stops avatar taps from opening the profile screen; -1 means no arguments were
     * given.
     */
    private int fromtype=-1;
    private String userid;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_friendcircle;
    }

    @Override
    public void initView() {

        mPullLayout = (PullLayout) byId(R.id.pl_fragment_friendcircle);
        listviewBit = (ListView) byId(R.id.lv_fragment_friendcircle);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("tag_onresume","out");
        // Reloads only after a list has been shown. The first request is sent by initData, so an
        // empty list here means that request has not finished yet. The reload restarts at page 1
        // and replaces the list.
        if(listbit.size()!=0){
            Log.e("tag_onresume","in");
            mDataStatus = PullLayout.REFRESH;
            mPage = 1;
            fcirclelist();
        }
    }

    @Override
    public void initData() {
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // Shows the spinner for the first request; fcirclelist clears it in both its success and
        // error listeners.
        mPullLayout.setRefreshing(true);
        // Paired with the unregister in onDestroy; the subscriber method is updateCirleListEvent.
        EventBus.getDefault().register(this);
        Bundle bundle = this.getArguments();
        // getArguments() returns null when none were set, so each bundle read throws
        // NullPointerException and the catch sets the default. With a bundle but a missing key,
        // getInt returns 0 and getString returns null instead.
        try {
             fromtype = bundle.getInt("fromtype");
        }catch (NullPointerException e){
            fromtype=-1;
        }

        try {
            // Examples: TypeId 0 gives 1, which the swap below turns into 2; TypeId 1 gives 2,
            // then 1; TypeId 2 gives 3 and stays 3; a bundle without TypeId gives 1, then 2.
            mType = bundle.getInt("TypeId")+1;
        }catch (NullPointerException e){
             mType=0;
         }
        try {
            user_id=bundle.getString("user_id");
        }catch (NullPointerException e){
            user_id="";
        }
        // Only 1 and 2 are exchanged; every other value is sent unchanged.
        if (mType == 1){
            mType = 2;
        }else if (mType == 2) {
            mType = 1;
        }
        // Sent after the arguments are read, because getParams uses user_id and mType.
        fcirclelist();

    }

    @Override
    public void initEvent() {
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 in replace mode, so the response clears listbit
                // before adding rows.
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                fcirclelist();
            }
        });
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more appends the next page; the page number is advanced here before the
                // request is built.
                mDataStatus = PullLayout.LOAD;
                mPage++;
                fcirclelist();
            }
        });
        listviewBit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null FragmentUser.user sends the tap to the login screen instead of the detail
                // screen.
                if (FragmentUser.user == null) {
                    startActivity(new Intent(getActivity(), ActLogin.class));
                } else {
                    Intent intent = new Intent(getActivity(), CircleDetailAct.class);
                    // position is used as an index into listbit, so the list view's rows must line
                    // up with listbit.
                    intent.putExtra("id", (listbit.get(position)).getId());
                    intent.putExtra("post", "" + (listbit.get(position)).getmFriend_post());
                    startActivity(intent);
                }
            }

        });


    }

    private void showListViewModel() {


        // The adapter is built once and keeps the listbit reference. Later calls hand the same
        // list to onDataChange, so listbit must stay the same object and only be cleared or added
        // to.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<FriendCircleBean>(getActivity(), listbit, R.layout.item_friendcircle_listnew) {
                @Override
                public void convert(UtilViewHolder holder, final FriendCircleBean item) {
                    // A new grid adapter is built on every bind. Each image cell is a quarter of
                    // the screen width, for example 270 px on a 1080 px wide screen.
                    AdapterImageGridString adapterGrid = new AdapterImageGridString(getContext());
                    adapterGrid.setData(item.getmImageList());
                    adapterGrid.setItemSize(UtilDisplay.screenWidth / 4);
                    MyGridView gv_item = holder.getView(R.id.gv_item_friendcircle);
                    gv_item.setAdapter(adapterGrid);

                    gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent intent = new Intent(mContext, ActivityImageViewUrl.class);
                            // Passes the whole image list plus the tapped index so the viewer can
                            // open at that image.
                            intent.putStringArrayListExtra("images", item.getmImageList());
                            intent.putExtra("index", i);
                            startActivity(intent);
                        }
                    });
                    TextView tv_post = holder.getView(R.id.tv_post);
                    ImageView img = holder.getView(R.id.iv_item_image);
                    ImageView iv_delete = holder.getView(R.id.iv_delete);
                    ImageView iv_royal = holder.getView(R.id.iv_royal);
                    // is_vip 0 hides the badge; any other value shows it.
                    if (item.getVip()==0){
                        iv_royal.setVisibility(View.GONE);
                    }else {
                        iv_royal.setVisibility(View.VISIBLE);
                    }
                    // When no user is logged in, or mType is neither 1 nor 2, this method does not
                    // set the visibility of the delete icon or the follow label.
                    if (FragmentUser.user!=null)
                    {
                        // Type 1: the follow label is always hidden. The delete icon is shown when
                        // the logged-in id, as a string, equals user_id or when user_id is null.
                        // For example, user 15 with user_id "15" sees it, but with user_id "22" it
                        // keeps whatever visibility it already had.
                        if (mType == 1){
                            Log.e("tag_id",FragmentUser.user.getId()+"\n"+user_id);
                            if (("" + FragmentUser.user.getId()).equals(user_id)) {
                                iv_delete.setVisibility(View.VISIBLE);
                                tv_post.setVisibility(View.GONE);

                            }else{
                                tv_post.setVisibility(View.GONE);
                            }
                            if (user_id==null){
                                iv_delete.setVisibility(View.VISIBLE);
                                tv_post.setVisibility(View.GONE);
                            }
                        }else if (mType == 2) {
                            // Type 2: the follow label is hidden on the user's own posts and on
                            // posts whose user_id is "0", and shown otherwise. For example,
                            // logged-in user 15 sees it on a post by "22" but not on one by "15".
                            if (("" + FragmentUser.user.getId()).equals(item.getUserId())) {
                                tv_post.setVisibility(View.GONE);
                            }else {
                                if (item.getUserId().equals("0")){
                                    tv_post.setVisibility(View.GONE);
                                }else{
                                    tv_post.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    iv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row position is read at click time. After a successful delete the
                            // row with the same post id is removed. The post id must parse as an int, or
                            // Integer.valueOf throws.
                            showCheckVersionDialog(Integer.valueOf(item.getId()), holder.getPosition());

                        }
                    });

                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (FragmentUser.user == null) {
                                tologin();
                            }else{
                                // Profile opening needs a logged-in user, fromtype other than
                                // 1000, and a poster id other than "0".
                                if (fromtype!=1000){
                                    if (!item.getUserId().equals("0")){
                                        startActivity(new Intent(mActivity, BidPersonalAct.class).putExtra("user_id", "" + item.getUserId()));
                                    }
                                }
                            }

                        }
                    });

                     // Glide shows the launcher icon until the avatar URL loads into the same
                     // iv_item_image view as img.
                     Glide.with(getActivity()).load(item.getmFriend_imgurl())
                             .placeholder(R.mipmap.ic_launcher).into((ImageView) holder.getView(R.id.iv_item_image));

                    holder.setText(R.id.tv_name, item.getmFriend_name());
                    // The is_foucs flag "0" picks the first label; any other value picks the
                    // second.
                    if(item.getmFriend_post().equals("0")){
                        tv_post.setText("关注");
                    }else {
                        tv_post.setText("已关注");
                    }
                    tv_post.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (FragmentUser.user != null) {
                                // Sends the poster's id as the follow target; on success Focus
                                // reloads page 1 so the labels pick up the new state.
                                Focus("" + item.getUserId());

                            }else {
                                Intent intent =new Intent(mContext, ActLogin.class);
                                startActivity(intent);
                            }
                        }
                    });
                    holder.setText(R.id.tv_time, item.getmFriend_time());
                    TextView tv_content = holder.getView(R.id.tv_content);
                    tv_content.setText(item.getmFriend_content());
                    // Unlike the row click, this tap and the tv_all tap below open the detail
                    // screen without checking for a logged-in user.
                    tv_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), CircleDetailAct.class);
                            intent.putExtra("id", item.getId());
                            intent.putExtra("post", "" + item.getmFriend_post());
                            startActivity(intent);

                        }
                    });
                    TextView tv_all = holder.getView(R.id.tv_all);
                    // The expand link is shown only for content longer than 40 characters: 41
                    // characters shows it, 40 hides it.
                    if (item.getmFriend_content().length()>40){
                        tv_all.setVisibility(View.VISIBLE);
                    }else {
                        tv_all.setVisibility(View.GONE);
                    }
                    tv_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), CircleDetailAct.class);
                            intent.putExtra("id", item.getId());
                            intent.putExtra("post", "" + item.getmFriend_post());
                            startActivity(intent);
                        }
                    });
                    TextView tv_place = holder.getView(R.id.tv_place);
                    // An empty address hides the place line; any other value is shown as is.
                    if (item.getAddress().equals("")){
                        tv_place.setVisibility(View.GONE);
                    }else {
                        tv_place.setVisibility(View.VISIBLE);
                        tv_place.setText(item.getAddress());
                    }


                    TextView tv_guest = holder.getView(R.id.tv_guest);
                    TextView tv_comment = holder.getView(R.id.tv_comment);
                    tv_guest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (FragmentUser.user != null) {
                                Intent intent = new Intent(getActivity(), GuestInFindAct.class);
                                intent.putExtra("id", item.getId());
                                startActivity(intent);

                            }else {
                                Intent intent = new Intent(getActivity(), ActLogin.class);
                                startActivity(intent);
                            }
                        }
                    });
                    tv_comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (FragmentUser.user != null) {
                                // Opens the detail screen with only the id and no "post" extra,
                                // unlike the other detail taps.
                                Intent intent = new Intent(getActivity(), CircleDetailAct.class);
                                intent.putExtra("id", item.getId());
                                startActivity(intent);

                            }else {
                                startActivity(new Intent(getActivity(), ActLogin.class));
                            }

                        }
                    });
                    // browse and comment_sum are kept as strings from the JSON, so they are set as
                    // text directly.
                    tv_guest.setText(item.getBrowse());

                    tv_comment.setText(item.getComment_sum());
                    final ListViewForScrollView lv_orderitem = holder.getView(R.id.lv_list);

                    // Each post carries its own product list from the response's "products" array,
                    // shown in a nested list with a new adapter on every bind.
                    UtilCommonAdapter<EntityOrderItem> adapteritem = new UtilCommonAdapter<EntityOrderItem>
                            (getActivity(), item.getMalllist(), R.layout.adapter_order_item) {
                        @Override
                        public void convert(UtilViewHolder holder, EntityOrderItem model) {
                            holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                            holder.setText(R.id.tv_order_price, "¥" + model.getPrice());
                            NetworkImageView iv_img = holder.getView(R.id.iv_img);
                            iv_img.setTag(model.getImgurl());
                            iv_img.setDefaultImageResId(R.drawable.default_img);
                            if (iv_img.getTag().equals(model.getImgurl())) {
                                // NetworkImageView loads through ServiceApi.imageLoader and shows
                                // default_img until the image arrives.
                                iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
                            }

                        }
                    };
                    lv_orderitem.setAdapter(adapteritem);
                    lv_orderitem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Log.e("tag_click",""+position);
                            Intent intent = new Intent(getActivity(), ActGoodDetail.class);
                            // The nested row position indexes item.getMalllist() to get the
                            // product_id for the detail screen.
                            intent.putExtra("product_id", item.getMalllist().get(position).getProduct_id());
                            startActivity(intent);
                        }
                    });



                }

            };
            listviewBit.setAdapter(adapter);
        } else {
            adapter.onDataChange(listbit);
        }
    }

    /**
     * Posts a follow request for the user with the given id; the server decides the result and
     * replies with code and info.
     */
    private void Focus(final String id) {
        StringRequest request =new StringRequest(Request.Method.POST, "http://app.example/index.php?g=App&m=IOSv4&a=Focus", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject jsonObject =new JSONObject(s);
                    Log.e("tag_focus","onResponse() called with: s = [" + s + "]");
                    int code=jsonObject.getInt("code");
                    // On code 0 the server's info text is toasted and page 1 is reloaded in
                    // replace mode; any other code only shows the failure toast. A JSON parse
                    // error is only printed.
                    if (code==0){
                        String info =jsonObject.getString("info");
                        Toast.makeText(getActivity(),info,Toast.LENGTH_SHORT).show();
                        mDataStatus = PullLayout.REFRESH;
                        mPage = 1;
                        fcirclelist();
                    }else {
                        Toast.makeText(getActivity(),"提交失败！",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(),"提交失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String ,String> map =new HashMap<>();
                // user_id is left out when nobody is logged in; the request is still sent.
                if (FragmentUser.user!=null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                // post_table is fixed to "user", so post_id is read as the id of the user being
                // followed.
                map.put("post_table", "user");

                map.put("post_id", id);
                // ServiceApi.getSigAndParam produces the map that is actually sent, from these
                // plain parameters.
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Asks for confirmation before deleting. Confirm sends the delete request; cancel only hides
     * the progress dialog. The position is passed on, but the row to remove is found by post id.
     */
    private void showCheckVersionDialog(final int id, final int position) {
        DialogUtil.showDialog(getActivity(), "", "确定删除？", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteMyDynamic(id, position);
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 隐藏进度条
                DialogUtil.hideProgressDialog();
            }
        });

    }

    private void getData() {
        // A single bean is created and added to listbit twice, so both rows show the same object's
        // fields.
        FriendCircleBean personBean = new FriendCircleBean();
        personBean.setmFriend_name("示例官方");
        ArrayList<String> liststring = new ArrayList<>();
        liststring.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/16/cecc058791e44857b93362b9933b39e2.jpg");
        liststring.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/18/dc2a290d95f947af9635646da62f5a6e.jpg");
        liststring.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/21/04a2d69d13d041bdad78ec486c13463a.jpg");
        liststring.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/16/a1a2d86a3d91488f9231c6cf6c2d0203.jpg");
        liststring.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/16/16ba37c650264ec1aa22242f4b6800ea.jpg");
        liststring.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/21/d5df5ac34abc468db282c06e1b2bea21.jpg");
        personBean.setmImageList(liststring);
        personBean.setmFriend_imgurl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1490852716763&di=c0e78140546d60ff00abcf0af30fa1d5&imgtype=0&src=http%3A%2F%2Fimg.zcool.cn%2Fcommunity%2F01bcc455bee3b66ac7253f3650ef81.jpg");
        listbit.add(personBean);
        listbit.add(personBean);
        // Builds the adapter or refreshes it over the grown listbit.
        showListViewModel();
    }

    /**
     * Removes the row with the given post id only when the server answers code 0.
     */
    private void DeleteMyDynamic(final int id, final int position) {
        StringRequest request =new StringRequest(Request.Method.POST, "http://app.example/index.php?g=App&m=IOSv4&a=DeleteMyDynamic", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String info = jsonObject.getString("info");
                        Toast.makeText(getActivity(),info,Toast.LENGTH_SHORT).show();
                        // The int id is turned back into a string and compared with each bean's
                        // id. For example, 57 matches "57" but not "057", and only the first match
                        // is removed.
                        for (int i = 0; i < listbit.size(); i++) {
                            if (String.valueOf(id).equals(listbit.get(i).getId())) {
                                listbit.remove(i);
                                break;
                            }
                        }
                        // adapter is non-null here, because delete buttons only exist in rows the
                        // adapter has bound.
                        adapter.onDataChange(listbit);
                    }else {
                        Toast.makeText(getActivity(),"提交失败！",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(),"提交失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String ,String> map =new HashMap<>();
                if (FragmentUser.user!=null) {
                    map.put("user_id", ""+FragmentUser.user.getId());
                }
                // The post id is sent as a decimal string built from the int parsed in the row's
                // click handler.
                map.put("dynamic_id", "" + id);
                return (ServiceApi.getSigAndParam(map));
            }
        };
        ServiceApi.queue.add(request);

    }

    /**
     * Requests page mPage of type mType. The listeners read mDataStatus when the response arrives,
     * so a newer call that changes it affects how an earlier response is applied.
     */
    private void fcirclelist() {
        StringRequest request =new StringRequest(Request.Method.POST, "http://app.example/index.php?g=App&m=IOSv4&a=GetDynamicList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("tag_circle",response);
                // Both indicators are stopped before parsing, so they also clear on a non-zero
                // code or a parse error.
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                try {
                    JSONObject res =new JSONObject(response);
                    int code=res.getInt("code");
                    // A non-zero code leaves listbit and mPage unchanged; only the error listener
                    // steps mPage back.
                    if (code==0){
                        // Replace mode clears only after a code-0 reply, so a failed refresh keeps
                        // the old rows on screen.
                        if (mDataStatus == PullLayout.REFRESH) {
                            listbit.clear();
                        }
                        JSONArray jsonArraydata=res.getJSONArray("data");
                        // Any missing or mistyped field throws JSONException, which skips
                        // showListViewModel. Beans already added before the bad entry stay in
                        // listbit.
                        for (int i = 0; i < jsonArraydata.length(); i++) {
                            JSONObject jsonObject =jsonArraydata.getJSONObject(i);
                            FriendCircleBean personBean = new FriendCircleBean();
                            personBean.setUserId(jsonObject.getString("user_id"));
                            userid =personBean.getUserId();
                            personBean.setmFriend_name(jsonObject.getString("user_name"));
                            personBean.setVip(jsonObject.getInt("is_vip"));
                            personBean.setmFriend_imgurl(jsonObject.getString("user_img"));
                            personBean.setmFriend_content(jsonObject.getString("content"));
                            personBean.setmFriend_time(jsonObject.getString("create_time"));
                            personBean.setId(jsonObject.getString("dynamic_id"));
                            JSONArray jsonArray=jsonObject.getJSONArray("images");
                            ArrayList<String> liststring =new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject1=jsonArray.getJSONObject(j);
                                // Each image entry is an object, and only its "link" string is
                                // kept.
                                liststring.add(jsonObject1.getString("link"));
                            }
                            personBean.setmImageList(liststring);
                            personBean.setBrowse(jsonObject.getString("browse"));
                            personBean.setComment_sum(jsonObject.getString("comment_sum"));
                            personBean.setmFriend_post(jsonObject.getString("is_foucs"));
                            personBean.setAddress(jsonObject.getString("address"));
                            ArrayList<EntityOrderItem> list =new ArrayList<>();
                            JSONArray products=jsonObject.getJSONArray("products");
                            for (int k = 0; k <products.length() ; k++) {
                                EntityOrderItem item =new EntityOrderItem();

                                JSONObject object=products.getJSONObject(k);
                                item.setTitle(object.getString("product_title"));
                                item.setImgurl(object.getString("product_image"));
                                // product_id is read as an int and later passed as the product_id
                                // extra to the product detail screen.
                                item.setProduct_id(object.getInt("product_id"));
                                item.setPrice(object.getString("product_price"));
                                list.add(item);
                            }
                            personBean.setMalllist(list);
                            listbit.add(personBean);
                        }
                        showListViewModel();


                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("tag_circle",error.toString());
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                // Example: a load-more from page 1 sends page 2; if it fails, mPage returns to 1,
                // so the next load asks for page 2 again.
                if (mDataStatus == PullLayout.LOAD) {
                    mPage--;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                // The user_id from the arguments wins. Without it, the logged-in user's id is
                // used; with neither, no user_id is sent.
                if (user_id != null&&!user_id.equals(""))
                    map.put("user_id", user_id);
                else if (FragmentUser.user != null)
                    map.put("user_id", "" + FragmentUser.user.getId());
                // The map is built from the field values at the moment Volley asks for the request
                // body.
                map.put("page", mPage + "");
                map.put("type", mType + "");
                Log.e("tag_circle",map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
    /**
     * Runs on the main thread. It only acts for a logged-in user in type 1. It reloads page 1 in
     * replace mode, so a successful result replaces listbit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCirleListEvent(UpdateCirleListEvent event) {
        // A logged-out user, or any mType other than 1, ignores the event.
        if(FragmentUser.user!=null&&mType==1) {
            mPage = 1;
            mDataStatus = PullLayout.REFRESH;
            fcirclelist();
        }
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in initData, so the bus stops delivering events to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Opens the login screen. The avatar tap uses it when no user is logged in.
     */
    private void tologin() {
        Intent intentl = new Intent(mActivity, ActLogin.class);
        startActivity(intentl);
    }
}
