/*
 * Shows a paged list of stories that can be filtered by type tabs, and opens a story's detail
 * screen when its row or image is tapped. The first onCreateView builds the views, resets paging
 * and wires the pull-to-refresh, load-more and row-click listeners. It then starts an update
 * check, a type request and a first list request for type "1", all in parallel. The type response
 * fills listbittype, and showtype turns it into tabs whose icons load through the shared Volley
 * queue; selecting a tab sets Bids_type and requests that type's list. List responses for a type
 * that is no longer selected are dropped; the rest replace or extend liststory, depending on
 * mPullStatue and oldBids_type, before showListViewModel creates or refreshes the adapter. A
 * separate method registers chat notification, message and connection listeners on the chat
 * client.
 */
package com.valsavik.steven.unizao.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.story.ActStoryDetail;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ChatActivity;
import com.valsavik.steven.unizao.application.ApplicationCustomer;
import com.valsavik.steven.unizao.entities.EntityBid;
import com.valsavik.steven.unizao.entities.EntityStory;
import com.valsavik.steven.unizao.event.UpdateMsg;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.ActivityUtil;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯列表页
 */
public class FragmentStory extends Fragment {
    /**
     * Shows the rows of liststory; its positions are used directly as liststory indexes by the
     * item-click listener.
     */
    private ListView listviewstory;
    private MyPullLayout mMyPullLayout;
    private LinearLayout mReloadLinearLayout;
    private LinearLayout mLoadingLinearLayout;
    /**
     * Kept across onCreateView calls, so the inflation, listener setup and initial requests run
     * only once per fragment instance.
     */
    private View rootView; // 缓存Fragment view
    /**
     * 0 means the next successful list response replaces liststory (refresh); 1 means it is
     * appended (load more). It only takes effect while the response's type matches oldBids_type.
     */
    private int mPullStatue;                   // 是上拉还是下拉
    /**
     * 1-based page number sent as "page". Load-more raises it by one, refresh and a change of type
     * reset it to 1, and a failed load-more lowers it back by one.
     */
    private int mPage;                         // 上拉下拉的页数
    private UtilCommonAdapter adapter = null;
    /**
     * The same list instance is handed to the adapter, and its indexes are used by item clicks and
     * by Zan to update a row.
     */
    private List<EntityStory> liststory = new ArrayList<>();
    /**
     * Story types in the order the server returned them; tab position i always maps to index i
     * here, both in showtype and in getTabView.
     */
    private  List<EntityBid> listbittype = new ArrayList<>();
    private TabLayout tab_FindFragment_title;
    private static final String TAG = "FragmentStory";
    private int getBids_type = 1;
    /**
     * Id of the currently selected type, sent as "type_id". List responses for any other id are
     * discarded, and every row shows the video marker when this parses to 2.
     */
    private String Bids_type = "1";
    /**
     * Type whose items liststory currently holds. When a response arrives for a different type,
     * the list is cleared whatever mPullStatue says, and this field is updated.
     */
    private String oldBids_type = "1";


    /**
     * Builds the view and starts loading only while rootView is null. Later calls reuse the cached
     * view after detaching it from its old parent, because a view with a parent cannot be added to
     * a new container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_story, container, false);
            initViews();
            initDatas();
            initEvents();
           // Requests type "1" before any type list has arrived, so the first page matches the tab
           // that showtype will preselect, assuming the server lists type "1" first.
           GetStroyList(Bids_type);
        }
        // 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    /**
     * 初始化views
     */
    private void initViews() {
        listviewstory = (ListView) rootView
                .findViewById(R.id.lv_fragment_story);
        mMyPullLayout = (MyPullLayout) rootView.findViewById(R.id.mpl_fragment_story);
        tab_FindFragment_title = (TabLayout) rootView.findViewById(R.id.tab_FindFragment_title);


    }
    /**
     * 初始化数据
     */
    private void initDatas() {
        // Start in replace mode at page 1, so the first successful response fills an empty list
        // instead of appending.
        mPullStatue = 0;
        mPage = 1;


    }



    /**
     * 初始化事件
     */
    private void initEvents() {
        // Pull-down refresh switches to replace mode and restarts at page 1 for the current type.
        mMyPullLayout
                .setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(MyPullLayout myPullLayout) {
                        Log.e("tag", "refresh");
                        mPullStatue = 0;
                        mPage = 1;
                        GetStroyList(Bids_type);
                    }
                });
        // Pull-up load asks for the next page in append mode. If that request fails, GetStroyList
        // steps mPage back, so the next pull asks for the same page again.
        mMyPullLayout
                .setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
                    @Override
                    public void onFooterLoad(MyPullLayout myPullLayout) {
                        Log.e("tag", "loadmore");
                        mPullStatue = 1;
                        mPage += 1;
                        GetStroyList(Bids_type);
                    }
                });
        // Relies on the ListView position matching the liststory index; the story id from that
        // entry is passed as "story_id".
        listviewstory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),ActStoryDetail.class);
                intent.putExtra("story_id",liststory.get(position).getId());
                startActivity(intent);
            }
        });
        // Both requests are queued alongside the initial list request, and their responses can
        // arrive in any order.
        CheckUpdate();
        GetStroyType();


    }
    /**
     * Installs a notification text provider on the chat notifier when one exists, then adds a
     * message listener and a connection listener to the chat client. Each call adds new listener
     * objects rather than replacing earlier ones.
     */
    private void inithxpro(){

        if(EaseUI.getInstance().getNotifier() != null) {

            EaseUI.getInstance().getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {

                @Override
                public String getTitle(EMMessage message) {
                    return null;
                }

                @Override
                public int getSmallIcon(EMMessage message) {
                    return 0;
                }

                @Override
                public String getDisplayedText(EMMessage message) {
                    // be used on notification bar, different text according the message type.
                    String ticker = EaseCommonUtils.getMessageDigest(message,getActivity());
                    // For text messages, every bracketed token of two or three characters becomes
                    // the literal label; for example "hi[abc]" becomes "hi[表情]".
                    if(message.getType() == EMMessage.Type.TXT){
                        ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                    }
                    // Prefixes the nick of a known user, otherwise the raw sender id, so the
                    // notification reads "name: text".
                    EaseUser user = EaseUserUtils.getUserInfo(message.getFrom());
                    if(user != null){
                        return EaseUserUtils.getUserInfo(message.getFrom()).getNick()+": "+ticker;
                    }else{
                        return message.getFrom() + ": " + ticker;
                    }

                }

                @Override
                public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                    return null;
                }

                @Override
                public Intent getLaunchIntent(EMMessage message) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    EMMessage.ChatType chatType = message.getChatType();
                    // A single chat opens with the sender's id. A group or chat room opens with
                    // the recipient id, which is the group id, and the matching chat type
                    // constant.
                    if (chatType == EMMessage.ChatType.Chat) { // single chat message
                        intent.putExtra("userId", message.getFrom());
                        intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
                    } else { // group chat message
                        // message.getTo() is the group id
                        intent.putExtra("userId", message.getTo());
                        if(chatType == EMMessage.ChatType.GroupChat){
                            intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
                        }else{
                            intent.putExtra("chatType", EaseConstant.CHATTYPE_CHATROOM);
                        }

                    }
                    return intent;
                }
            });
        }
        EMMessageListener msgListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                //收到消息
                UtilSP.put(getActivity(),"havemsg","true");
                for (EMMessage message : messages) {
                    EaseUI.getInstance().getNotifier().onNewMsg(message);
                }
                EventBus.getDefault().post(new UpdateMsg());
                Log.e("tag_hx", "收到消息");
                Log.e("tag_hx", "update,"+messages.size());

            }
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                //收到透传消息
            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {
                //收到已读回执
            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> message) {
                //收到已送达回执
            }
            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                //消息状态变动
            }
        };
        // The message listener is added only when the client and its chat manager are both
        // non-null.
        if (EMClient.getInstance()!=null && EMClient.getInstance().chatManager()!=null)
            EMClient.getInstance().chatManager().addMessageListener(msgListener);

        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
                // 连接到服务器
                Log.e(TAG, "onConnected");
            }
            @Override
            public void onDisconnected(int error) {
                Log.e(TAG, "onDisconnected");
                // 206：帐号在其他设备登陆
                if (FragmentUser.user!=null && error == 206) {
                    // The dialog needs an activity, so it uses whichever activity ActivityUtil
                    // reports as current rather than this fragment's host.
                    final Activity currentActivity=ActivityUtil.getInstance().getCurrentActivity();
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentUser.user=null;
                            EMClient.getInstance().logout(true);
                            Log.e(TAG,currentActivity.getClass().toString());
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentUser.user=null;
                                    EMClient.getInstance().logout(true);
                                    // The dialog cannot be cancelled, so the only way out is the
                                    // button, which opens the login screen from the current
                                    // activity.
                                    AlertDialog.Builder build = new AlertDialog.Builder(currentActivity).setTitle("账号信息").setMessage("您的账号在别处登录")
                                            .setPositiveButton("前往登录", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(currentActivity, ActLogin.class);
                                                    currentActivity.startActivity(intent);
                                                }
                                            }).setCancelable(false);
                                    build.show();
                                }
                            });
                        }
                    });
                }
            }
        });

    }

    /**
     * Adds one tab per entry in listbittype, with the first one selected, then loads every tab's
     * icon. The selection listener is attached only after the tabs exist, so preselecting tab 0
     * does not trigger a list request; its list comes from the initial request made in
     * onCreateView.
     */
    private void showtype(){
        tab_FindFragment_title.setTabMode(TabLayout.MODE_FIXED);
        TabLayout.Tab tab;
        int i=0;
        for (;i<listbittype.size();i++){
           tab = tab_FindFragment_title.newTab();
            tab .setText(listbittype.get(i).getBid_name());

            tab.setTag(listbittype.get(i));
            if (i==0){
                tab_FindFragment_title.addTab(tab,true);
            }else {
                tab_FindFragment_title.addTab(tab,false);
            }

        }
        // Requests one icon per tab: type_image2 for tab 0, which starts selected, and type_image1
        // for every other tab.
        for ( i=0;i<listbittype.size();i++){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int screenWidth = UtilDisplay.screenWidth - UtilDisplay.dip2px(getActivity(), 30);
            // Captured per iteration, because responses can arrive in any order and each one must
            // update its own tab.
            final int finalI = i;
            String imageurl;
            if (i==0){
                imageurl=listbittype.get(i).getType_image2();
            }else {
                imageurl=listbittype.get(i).getType_image1();
            }
            ImageRequest request=new ImageRequest(imageurl, new Response.Listener<Bitmap>(){
                        @Override
                        public void onResponse(Bitmap response) {//加载完成
                            if (response != null && getActivity() != null) {
                                double height = (double)response.getHeight()/response.getWidth();
                                Matrix matrix = new Matrix();
                                // Scales both axes by the same factor; for example, a 40x40 bitmap
                                // becomes 180x180, with filtering on.
                                float size = (float) (4.5);
                                matrix.postScale(size, size); //长和宽放大缩小的比例
                                Bitmap resizeBmp = Bitmap.createBitmap(response, 0, 0,
                                        response.getWidth(), response.getHeight(), matrix, true);
                                Drawable drawable = new BitmapDrawable(resizeBmp);
                                // The custom view is inflated with the name at position 0, then
                                // its title is reset on the next lines to this tab's own text.
                                tab_FindFragment_title.getTabAt(finalI).setCustomView(getTabView(0,resizeBmp));
                                View view1=tab_FindFragment_title.getTabAt(finalI).getCustomView();
                                TextView txt_title1 = (TextView) view1.findViewById(R.id.txt_title);
                                txt_title1.setText(tab_FindFragment_title.getTabAt(finalI).getText());

                                // Colours tab 0's title red. If tab 0's icon has not loaded yet,
                                // its custom view is null, and the resulting NullPointerException
                                // is swallowed.
                                try {
                                    View view0=(View) tab_FindFragment_title.getTabAt(0).getCustomView();
                                    TextView txt_title = (TextView) view0.findViewById(R.id.txt_title);
                                    txt_title.setTextColor(getResources().getColor(R.color.colorRed));
                                }catch (NullPointerException e){

                                }
                            }
                        }
                    }, screenWidth * 30, screenWidth * 30 * 3, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //错误回调
                        }
                    }
            );
            ServiceApi.queue.add(request);
        }
        // On each selection, stores the new type, requests its list, and reloads icons:
        // type_image2 for the selected tab and type_image1 for all others. Each selection
        // therefore queues one image request per tab.
        tab_FindFragment_title.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                EntityBid bid=new EntityBid();

                bid=(EntityBid)tab.getTag();

                // Integer.valueOf throws NumberFormatException when the server's type id is not
                // numeric.
                getBids_type=Integer.valueOf(bid.getBids_type());
                Bids_type=bid.getBids_type();
                // Resets paging only for a real change of type. For example, on type "1" at page
                // 3, choosing type "2" sends page 1; that response then clears the list and sets
                // oldBids_type to "2".
                if (!oldBids_type.equals(Bids_type)){
                    mPage = 1;
                }
                GetStroyList(bid.getBids_type());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int screenWidth = UtilDisplay.screenWidth - UtilDisplay.dip2px(getActivity(), 30);
                ImageRequest request=new ImageRequest(listbittype.get(tab.getPosition()).getType_image2(), new Response.Listener<Bitmap>(){
                            @Override
                            public void onResponse(Bitmap response) {//加载完成
                                if (response != null && getActivity() != null) {
                                    double height = (double)response.getHeight()/response.getWidth();
                                    Matrix matrix = new Matrix();
                                    float size = (float) (4.5);
                                    matrix.postScale(size, size); //长和宽放大缩小的比例
                                    Bitmap resizeBmp = Bitmap.createBitmap(response, 0, 0,
                                            response.getWidth(), response.getHeight(), matrix, true);
                                    Drawable drawable = new BitmapDrawable(resizeBmp);





                                    // A tab gets its custom view from the first icon that loads
                                    // for it; later loads only replace the image and the title
                                    // colour.
                                    if (tab.getCustomView()==null){
                                        tab.setCustomView(getTabView(tab.getPosition(),resizeBmp));
                                    }
                                    View view=tab_FindFragment_title.getTabAt(tab.getPosition()).getCustomView();
                                    ImageView img_title = (ImageView) view.findViewById(R.id.img_title);
                                    TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
                                    txt_title.setTextColor(getResources().getColor(R.color.colorRed));
                                    img_title.setImageBitmap(resizeBmp);
                                    // Repaints every unselected tab with its type_image1 icon and
                                    // the text_vip title colour, so the previous selection loses
                                    // its red title.
                                    for (int i=0;i<listbittype.size();i++){
                                        if (i!=tab.getPosition()) {
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            int screenWidth = UtilDisplay.screenWidth - UtilDisplay.dip2px(getActivity(), 30);
                                            final int finalI = i;
                                            ImageRequest request=new ImageRequest(listbittype.get(i).getType_image1(), new Response.Listener<Bitmap>(){
                                                        @Override
                                                        public void onResponse(Bitmap response) {//加载完成
                                                            if (response != null && getActivity() != null) {
                                                                double height = (double)response.getHeight()/response.getWidth();
                                                                Matrix matrix = new Matrix();
                                                                float size = (float) (4.5);
                                                                matrix.postScale(size, size); //长和宽放大缩小的比例
                                                                Bitmap resizeBmp = Bitmap.createBitmap(response, 0, 0,
                                                                        response.getWidth(), response.getHeight(), matrix, true);
                                                                Drawable drawable = new BitmapDrawable(resizeBmp);






                                                                // Creates a custom view for tabs whose icon had not
                                                                // loaded before, using that tab's own position for
                                                                // the name.
                                                                if (tab_FindFragment_title.getTabAt(finalI).getCustomView()==null){
                                                                    tab_FindFragment_title.getTabAt(finalI).setCustomView(getTabView(finalI,resizeBmp));
                                                                }
                                                                View view=tab_FindFragment_title.getTabAt(finalI).getCustomView();
                                                                ImageView img_title = (ImageView) view.findViewById(R.id.img_title);
                                                                TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
                                                                // Resets the title to the tab's own text and applies
                                                                // the unselected colour.
                                                                txt_title.setText(tab_FindFragment_title.getTabAt(finalI).getText());
                                                                txt_title.setTextColor(getResources().getColor(R.color.text_vip));
                                                                img_title.setImageBitmap(resizeBmp);
                                                            }
                                                        }
                                                    }, screenWidth * 30, screenWidth * 30 * 3, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            //错误回调
                                                        }
                                                    }
                                            );
                                            ServiceApi.queue.add(request);
                                        }

                                    }
                                }
                            }
                        }, screenWidth * 30, screenWidth * 30 * 3, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                //错误回调
                            }
                        }
                );
                ServiceApi.queue.add(request);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    /**
     * Inflates one tab view without a parent, sets its title from listbittype at the given
     * position and shows the given bitmap. A position outside listbittype throws
     * IndexOutOfBoundsException.
     */
    public View getTabView(int position,Bitmap  bitmap){


        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab, null);
        TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
        txt_title.setText(listbittype.get(position).getBid_name());
        ImageView img_title = (ImageView) v.findViewById(R.id.img_title);
        img_title.setImageBitmap(bitmap);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();


    }
    /**
     * Creates the adapter on the first successful list response. Every later call passes the same
     * liststory to onDataChange, so the adapter keeps showing the instance this fragment mutates.
     */
    private void showListViewModel() {
        if (adapter == null) {

            adapter = new UtilCommonAdapter<EntityStory>(getActivity(), liststory,
                    R.layout.adapter_already_buy_model) {

                @Override
                public void convert(final UtilViewHolder holder, final EntityStory s) {
                    // Shared by the like icon and the like count. A logged-in user toggles the
                    // like for this row, and anyone else is sent to the login screen.
                    View.OnClickListener storyitemonClick=new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.iv_zan://赞
                                    if (FragmentUser.user!=null){
                                        // The holder's position is used later by Zan's response as
                                        // the liststory index to update.
                                        Zan(s.getId(),holder.getPosition());
                                    }else {
                                        Intent intent=new Intent(getActivity(), ActLogin.class);
                                        startActivity(intent);
                                    }
                                    break;
                                case R.id.tv_adapter_story_zan://赞
                                    if (FragmentUser.user!=null){
                                        Zan(s.getId(),holder.getPosition());
                                    }else {
                                        Intent intent=new Intent(getActivity(), ActLogin.class);
                                        startActivity(intent);
                                    }
                                    break;
                            }
                        }
                    };
                    holder.setClick(R.id.iv_zan, storyitemonClick);
                    holder.setClick(R.id.tv_adapter_story_zan, storyitemonClick);

                    holder.setText(R.id.tv_adapter_story_title,s.getTitle());
                    holder.setText(R.id.tv_adapter_story_time,s.getTime());
                    holder.setText(R.id.tv_adapter_story_seennum,s.getSeen_num());
                    holder.setText(R.id.tv_adapter_story_comments,s.getTalk_num());
                    holder.setText(R.id.tv_adapter_story_zan,s.getZan_num());
                    final NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
                    iv_img.setTag(s.getImageUrl());
                    // Shows the placeholder until the shared ImageLoader delivers the story image.
                    iv_img.setDefaultImageResId(R.drawable.default_story_list);
                    // 判断tag的象是否已经被改变了
                    if (iv_img.getTag().equals(s.getImageUrl())) {
                        iv_img.setImageUrl(s.getImageUrl(), ServiceApi.imageLoader);
                    }
                    iv_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(getActivity(),ActStoryDetail.class);
                            intent.putExtra("story_id",s.getId());
                            startActivity(intent);
                        }
                    });
                    ImageView iv_zan = (ImageView) holder.getView(R.id.iv_zan);
                    TextView tv_zannum = (TextView) holder.getView(R.id.tv_adapter_story_zan);
                    // 0 means not yet liked (grey icon and count). Any other value shows the red
                    // icon and count.
                    if (s.getIsZan()==0){
                        iv_zan.setImageResource(R.drawable.zangray);
                        tv_zannum.setTextColor(0xffafafaf);
                    }else {
                        iv_zan.setImageResource(R.drawable.zan_red);
                        tv_zannum.setTextColor(Color.RED);
                    }
                    ImageView iv_video = (ImageView) holder.getView(R.id.iv_video);
                    // Reads the current selection rather than the row, so every visible row
                    // follows the selected tab's type.
                    if (Integer.valueOf(Bids_type)==2){
                        iv_video.setVisibility(View.VISIBLE);
                    }else{
                        iv_video.setVisibility(View.GONE);
                    }
                }
            };
            listviewstory.setAdapter(adapter);
        } else {
            adapter.onDataChange(liststory);
        }
    }
    /**
     * 获取资讯列表
     */
    private void GetStroyList(final String type) {
        StringRequest GetStroyList = new StringRequest(Request.Method.POST,
                "http://api-host.example/index.php?g=App&m=IOSv4&a=GetStroyList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse() called with: s = [" + response + "]");
                // A reply for a type that is no longer selected is dropped.
                if (!type.equals(Bids_type)) {
                    return;
                }
                try {
                    JSONObject jObject = new JSONObject(response);
                    int code = jObject.getInt("code");
                    // Both pull indicators are finished whichever gesture started the request.
                    // Stale replies return above before reaching this, so an indicator stays
                    // active until the reply for the current type arrives.
                    mMyPullLayout.onHeaderRefreshFinish();
                    mMyPullLayout.onFooterLoadFinish();
                    if (code == 0) {
                        // For the same type, the list is cleared only in refresh mode; a type
                        // change always clears it and records the new type.
                        if (oldBids_type.equals(Bids_type)) {
                            if (mPullStatue == 0){
                                liststory.clear();
                            }
                        }else {
                            oldBids_type = Bids_type;
                            liststory.clear();
                        }
                        JSONArray jArray = jObject.getJSONArray("data");
                        for (int i = 0; i < jArray.length(); i++) {
                            EntityStory story = new EntityStory();
                            JSONObject obj = jArray.getJSONObject(i);
                            // A missing or mistyped key throws JSONException, which is caught
                            // below. Items parsed before the failure stay in liststory, but the
                            // adapter is not refreshed.
                            story.setId(obj.getInt("stroy_id"));
                            story.setImageUrl(obj.getString("stroy_image"));
                            story.setTitle(obj.getString("stroy_title"));
                            story.setSeen_num(obj.getString("stroy_browse"));
                            story.setTalk_num(obj.getString("comments"));
                            story.setTime(obj.getString("create_time"));
                            story.setZan_num(obj.getString("zans"));
                            story.setIsZan(obj.getInt("zan"));
                            liststory.add(story);
                        }

                        showListViewModel();
                    } else if (mPage > 1) {
                        // A load-more that failed asks for the same page next time.
                        mPage--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
                // Page 1 is never lowered, so a failed refresh simply retries page 1.
                if (mPage > 1) {
                    mPage--;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if(FragmentUser.user!=null){
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("page", mPage+"");
                map.put("type_id", type+"");

                // The signed map returned by ServiceApi replaces the plain one and is what gets
                // posted.
                map = ServiceApi.getSigAndParam(map);
                Log.e(TAG, map.toString());
                return map;
            }
        };

        ServiceApi.queue.add(GetStroyList);
    }

    /**
     * Toggles a like for story id and updates the row at position from the server's reply. With
     * code 0, an info text of exactly "点赞成功" marks the row liked and adds one to the count; any
     * other info text marks it unliked and subtracts one. For example, a count of "5" becomes "6"
     * or "4". A non-numeric count throws NumberFormatException.
     */
    private void Zan(final int id, final int position) {
        StringRequest Zan = new StringRequest(Request.Method.POST, "http://api-host.example/index.php?g=App&m=IOSv4&a=Zan",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e(TAG, "onResponse() called with: s = [" + response + "]");
                            int code = jsonObject.getInt("code");
                            if (code == 0 ) {
                                String info = jsonObject.getString("info");
                                Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                                if (info.equals("点赞成功")){
                                    liststory.get(position).setIsZan(1);
                                    liststory.get(position).setZan_num(Integer.valueOf(liststory.get(position).getZan_num())+1+"");
                                    adapter.onDataChange(liststory);
                                }else {
                                    liststory.get(position).setIsZan(0);
                                    liststory.get(position).setZan_num(Integer.valueOf(liststory.get(position).getZan_num())-1+"");
                                    adapter.onDataChange(liststory);
                                }
                            } else {
                                Toast.makeText(getActivity(), "提交失败！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null)
                    map.put("user_id", FragmentUser.user.getId() + "");
                // Tells the server that the liked item is a story, identified by post_id.
                map.put("post_table", "stroy");
                map.put("post_id", id+"");

                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(Zan);

    }

    /**
     * Sends the app's version code. Code 0 does nothing; any other code shows the server's info
     * text and opens a download page through an ACTION_VIEW intent. Network errors are ignored.
     */
    private void CheckUpdate() {
        StringRequest CheckUpdate = new StringRequest(Request.Method.POST, "http://api-host.example/index.php?g=App&m=IOSv4&a=CheckUpdate",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("tag", "checkupdate:"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e(TAG, "onResponse() called with: s = [" + response + "]");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                String info = jsonObject.getString("info");
                            } else {
                                String info = jsonObject.getString("info");
                                Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.valsavik.steven.unizao");
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null)
                    map.put("user_id", FragmentUser.user.getId() + "");
                map.put("version", ApplicationCustomer.sVersionCode + "");

                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(CheckUpdate);

    }
    /**
     * 获取资讯类型
     */
    private void GetStroyType() {
        StringRequest GetStroyList = new StringRequest(Request.Method.POST,
                "http://api-host.example/index.php?g=App&m=IOSv4&a=GetStroyType", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("tag", "GetProductList onResponse() called with: s = [" + response + "]");
                // showtype needs the activity for density conversion, layout inflation and
                // resources, so a reply that arrives after the fragment detaches is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jObject = new JSONObject(response);
                    int code = jObject.getInt("code");
                    if (code == 0) {

                        listbittype.clear();
                        JSONArray jArray = jObject.getJSONArray("data");
                        for (int i = 0; i < jArray.length(); i++) {
                            EntityBid mall = new EntityBid();
                            JSONObject obj = jArray.getJSONObject(i);
                            mall.setBids_type(obj.getString("type_id"));

                            // Each name is padded with one space on each side, so a type "News"
                            // shows as " News ".
                            mall.setBid_name(" "+obj.getString("type_name")+" ");
                            mall.setType_image1(obj.getString("type_image1"));
                            mall.setType_image2(obj.getString("type_image2"));
                            listbittype.add(mall);


                        }
                        showtype();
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
                if(FragmentUser.user!=null){
                    map.put("user_id", FragmentUser.user.getId() + "");
                }

                return ServiceApi.getSigAndParam(map);
            }
        };

        ServiceApi.queue.add(GetStroyList);
    }
}
