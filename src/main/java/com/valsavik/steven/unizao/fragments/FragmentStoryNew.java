/*
 * Shows a pull-to-refresh list of stories filtered by a story type, chosen from a tab row whose
 * names and pictures come from the server, and a separate pager of child fragments built from a
 * string-array of tags. Volley requests fetch the types, the story pages, like toggles and an
 * update check. Their callbacks write into the shared fields liststory, listbittype, mPage,
 * mPullStatue, Bids_type and oldBids_type, then rebuild the list or the tabs. Setup runs once per
 * cached root view: views, then pager data, then listeners, then the first story load. It also
 * installs a chat notification provider and a message listener, which onDestroy removes.
 */
package com.valsavik.steven.unizao.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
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
import com.valsavik.steven.unizao.adapters.vp.VpFragmentAdapter;
import com.valsavik.steven.unizao.application.ApplicationCustomer;
import com.valsavik.steven.unizao.entities.EntityBid;
import com.valsavik.steven.unizao.entities.EntityStory;
import com.valsavik.steven.unizao.event.UpdateMsg;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.DisplayUtil;
import com.valsavik.steven.unizao.views.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs an attached activity for most of its work: callbacks use getActivity() or getResources()
 * for intents, toasts, colors and inflation.
 */
public class FragmentStoryNew extends Fragment {
    private static final String TAG = "FragmentStory";

    /**
     * Inflated once and kept, so the views, listeners and requests set up from onCreateView are
     * not repeated when the fragment's view is created again.
     */
    private View rootView;
    private ListView listviewstory;
    /**
     * Created by showListViewModel on the first successful story response; the list has no adapter
     * before then.
     */
    private UtilCommonAdapter adapter = null;
    /**
     * Backing rows for the list. GetStroyList clears or appends to it, and Zan edits entries in
     * place by row position, so its indices must match the visible rows.
     */
    private List<EntityStory> liststory = new ArrayList<EntityStory>();

    private TabLayout tab_FindFragment_title;
    /**
     * Story types from GetStroyType, in server order. showtype, getTabView and the tab listener
     * all use a tab's position as an index into this list.
     */
    private List<EntityBid> listbittype = new ArrayList<EntityBid>();
    private int getBids_type = 1;
    /**
     * Type of the currently selected tab, "1" until a tab is picked. Story responses for any other
     * type are dropped, and the adapter shows the video badge while it is 2.
     */
    private String Bids_type = "1";
    /**
     * Type whose stories liststory holds. It changes only when a successful response for a
     * different type arrives, so comparing it with Bids_type tells whether to reset paging and
     * clear the list.
     */
    private String oldBids_type = "1";

    private MyPullLayout mMyPullLayout;
    private int mPullStatue;/*状态0:刷新；状态1:加载更多*/
    /**
     * Page sent with the next story request. A refresh sets it to 1, a load-more increments it,
     * and a failed load-more steps it back.
     */
    private int mPage;
    private LinearLayout mLoadingLinearLayout;
    private LinearLayout mReloadLinearLayout;

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    private String[] mTagArray;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private VpFragmentAdapter mVpFragmentAdapter;
    /**
     * Kept in a field so onDestroy can remove the same instance that inithxpro registered.
     */
    private EMMessageListener msgListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call builds the view. The story load here asks for type "1", the initial
        // Bids_type.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_storynew, container, false);
            initViews();
            initDatas();
            initEvents();
            GetStroyList(Bids_type);
        }
        // A cached view may still sit in the container from an earlier call. Android lets a view
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Only looks up views, so it must run before initDatas and initEvents, which use these fields.
     */
    private void initViews() {
        listviewstory = (ListView) rootView.findViewById(R.id.lv_fragment_story);
        mMyPullLayout = (MyPullLayout) rootView.findViewById(R.id.mpl_fragment_story);
        tab_FindFragment_title= (TabLayout) rootView.findViewById(R.id.tab_FindFragment_title);
        mMagicIndicator = (MagicIndicator) rootView.findViewById(R.id.mi_fragment_fragment_circle);
        mViewPager = (ViewPager) rootView.findViewById(R.id.vp_fragment_circle);
    }

    /**
     * Starts paging at page 1 in refresh mode, then builds the child pager and its title indicator
     * from the tag array.
     */
    private void initDatas(){
        mPullStatue=0;
        mPage = 1;

        // Must run before the loop, which reads mTagArray.length.
        initTagData();
        for(int i=0;i<mTagArray.length;i++){
            Bundle bundle = new Bundle();
            // Type ids are 1-based: tag i gets TypeId i + 1, so the first tag is type 1 and the
            // third is type 3.
            bundle.putInt("TypeId",i+1);
            // Only the first tag gets a StoryNewsFragment; every later tag gets a
            // StoryYuanFragment.
            if(i==0){
                StoryNewsFragment newsfragment = new StoryNewsFragment();
                newsfragment.setArguments(bundle);
                mFragmentList.add(newsfragment);
            }else{
                StoryYuanFragment newsfragment = new StoryYuanFragment();
                newsfragment.setArguments(bundle);
                mFragmentList.add(newsfragment);
            }


        }

        // The child fragment manager ties the page fragments' lifecycles to this fragment rather
        // than to the activity.
        mVpFragmentAdapter = new VpFragmentAdapter(getChildFragmentManager(),mFragmentList);
        mViewPager.setAdapter(mVpFragmentAdapter);

        CommonNavigator commonNavigator =new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Counts the same array as the pages, so there is one title per page.
                return mTagArray == null ? 0 : mTagArray.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // A new title view is built for each index. The change listener below recolors it
                // text_vip when selected and text_gray_1 when not.
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(getActivity());
                commonPagerTitleView.setContentView(R.layout.simple_pager_title_layout);

                ImageView titleImg = (ImageView) commonPagerTitleView.findViewById(R.id.title_img);
                titleImg.setImageResource(R.mipmap.ic_launcher);
                final TextView titleText = (TextView) commonPagerTitleView.findViewById(R.id.title_text);
                titleText.setText(mTagArray[index]);
                // Only the second title gets a drawable to the left of its text. setBounds is
                // needed because setCompoundDrawables draws with the bounds already set, unlike
                // the WithIntrinsicBounds variant.
                if(index==1){
                    Drawable drawable = getResources().getDrawable(R.drawable.yuanhuang_story);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // 设置图片在文字的左侧
                    titleText.setCompoundDrawables(drawable, null, null, null);

                }
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title moves the pager. ViewPagerHelper.bind feeds the pager's
                        // scrolling back into the indicator, which drives the callbacks below.
                        mViewPager.setCurrentItem(index);

                    }
                });
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setTextColor(getResources().getColor(R.color.text_vip));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(getResources().getColor(R.color.text_gray_1));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        // Scale falls linearly from 1.3 to 0.9 as the title is left. At
                        // leavePercent 0.5 it is 1.3 - 0.4 * 0.5 = 1.1.
                        titleText.setScaleX(1.3f + (0.9f - 1.3f) * leavePercent);
                        titleText.setScaleY(1.3f + (0.9f - 1.3f) * leavePercent);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        // Mirror of onLeave: scale rises from 0.9 to 1.3. At enterPercent 0.25 it
                        // is 0.9 + 0.4 * 0.25 = 1.0.
                        titleText.setScaleX(0.9f + (1.3f - 0.9f) * enterPercent);
                        titleText.setScaleY(0.9f + (1.3f - 0.9f) * enterPercent);

                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The underline is 2 dp tall, converted to pixels, and drawn in colorRed under the
                // current title.
                indicator.setLineHeight(DisplayUtil.dpToPx(2));
                indicator.setColors(ContextCompat.getColor(getActivity(),R.color.colorRed));
                return indicator;
            }
        });
        // Adjust mode makes the titles share the indicator's width instead of scrolling.
        commonNavigator.setAdjustMode(true);
        mMagicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }
    /**
     * Wires the pull and row-click listeners, then starts the update check, the type request and
     * chat setup. The type tabs appear only after GetStroyType's response calls showtype.
     */
    private void initEvents() {
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout pullLayout) {
                Log.e("tag","refresh");
                // A header pull is a refresh: mPullStatue 0 makes the next successful response
                // replace liststory, starting again from page 1.
                mPullStatue=0;
                mPage = 1;
                GetStroyList(Bids_type);
            }
        });

        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout pullLayout) {
                Log.e("tag","loadmore");
                // A footer pull appends: mPullStatue 1 keeps the existing rows, and mPage moves
                // on, for example from 2 to 3. A failed response steps it back.
                mPullStatue=1;
                mPage++;
                GetStroyList(Bids_type);
            }
        });

        listviewstory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActStoryDetail.class);
                // The clicked position indexes liststory directly, so the list must have no header
                // views ahead of the story rows.
                intent.putExtra("story_id", liststory.get(position).getId());
                startActivity(intent);
            }
        });
        CheckUpdate();
        GetStroyType();
        inithxpro();
    }

    //推送信息
    private void inithxpro() {
        //设置自己的notificationInfoProvider
        if(EaseUI.getInstance().getNotifier()!=null){

            // Applies only when EaseUI already has a notifier. The provider returns null or 0 from
            // getTitle, getSmallIcon and getLatestText; getDisplayedText and getLaunchIntent
            // supply real values.
            EaseUI.getInstance().getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {

                @Override
                public String getTitle(EMMessage message) {
                    //修改标题
                    return null;

                }

                @Override
                public int getSmallIcon(EMMessage message) {
                    //设置小图标
                    return 0;
                }

                @Override
                public String getDisplayedText(EMMessage message) {
                    // 设置状态栏的消息提示，可以根据message的类型做相应提示
                    String ticker = EaseCommonUtils.getMessageDigest(message, getActivity());
                    // For text messages, each run of two or three characters between [ and ] is
                    // replaced by one fixed bracketed label. So "hi[ab]" becomes "hi" followed by
                    // that label, while "[a]" and "[abcd]" are left alone.
                    if(message.getType() == EMMessage.Type.TXT){
                        ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                    }
                    // 添加用户昵称
                    EaseUser user = EaseUserUtils.getUserInfo(message.getFrom());
                    // The sender's nickname prefixes the text when user info is found; otherwise
                    // the raw sender id is used, giving for example "u123: hello".
                    if(user != null){
                        return EaseUserUtils.getUserInfo(message.getFrom()).getNick() + ": " + ticker;
                    }else{
                        return message.getFrom() + ": " + ticker;
                    }
                }

                @Override
                public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                    // 设置状态栏通知栏上拉下拉消息列表的内容
                    return null;
                }

                @Override
                public Intent getLaunchIntent(EMMessage message) {
                    //设置点击通知栏跳转事件
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    EMMessage.ChatType chatType = message.getChatType();
                    // One-to-one chats open with the sender as the peer. Group and chat-room
                    // messages open the conversation named by the recipient id, and the chat type
                    // tells them apart.
                    if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                        intent.putExtra("userId", message.getFrom());
                        intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
                    } else { // 群聊信息
                        // message.getTo()为群聊id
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
        // For each received batch, stores the flag havemsg as "true", hands every message to the
        // notifier, then posts one UpdateMsg event so subscribers can refresh.
        msgListener= new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                //收到消息
                UtilSP.put(getActivity(), "havemsg", "true");
                for (EMMessage message : messages) {
                    EaseUI easeUI = EaseUI.getInstance();

                    EaseUI.getInstance().getNotifier().onNewMsg(message);
                }
                // 刷新下级模块
                EventBus.getDefault().post(new UpdateMsg());
                Log.e("tag", "update");
        }

            // Command messages, read and delivery receipts, and message changes are ignored.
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
        //注册消息监听
        if(EMClient.getInstance() != null){

            // Registers only when both the client and its chat manager exist; onDestroy removes
            // this same listener.
            if(EMClient.getInstance().chatManager() != null){
                EMClient.getInstance().chatManager().addMessageListener(msgListener);
            }


        }
    }

    /**
     * Builds one tab per story type, selects the first, requests each tab's picture, then installs
     * the selection listener. The listener is set only after the tabs are added, so the initial
     * selection of tab 0 fires no onTabSelected and starts no extra story request.
     */
    private void showtype() {
        // Fixed mode gives each tab an equal share of the width instead of scrolling.
        tab_FindFragment_title.setTabMode(TabLayout.MODE_FIXED);
        for(int i = 0;i<listbittype.size();i++){
            TabLayout.Tab tab = tab_FindFragment_title.newTab();
            tab.setText(listbittype.get(i).getBid_name());
            // The tag carries the whole EntityBid, so onTabSelected can read its type from the tab
            // itself.
            tab.setTag(listbittype.get(i));
            if(i==0){
                tab_FindFragment_title.addTab(tab,true);
            }else{
                tab_FindFragment_title.addTab(tab,false);
            }
        }

        for(int i = 0;i<listbittype.size();i++){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Base for the decode limits: screen width less 30 dp. If that is 1080 px less 90 px,
            // width is 990, and the request below caps decoding at 29700 by 89100 px.
            int width = UtilDisplay.screenWidth- UtilDisplay.dip2px(getActivity(),30);
            String imageurl="";
            final int finalI = i;
            // The first tab starts selected, so it loads type_image2; every other tab loads
            // type_image1.
            if(i==0){
                imageurl = listbittype.get(i).getType_image2();
            }else{
                imageurl = listbittype.get(i).getType_image1();
            }


            ImageRequest request = new ImageRequest(imageurl,new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {

                    // Skipped once the fragment has detached, since getResources and getTabView
                    // need an activity.
                    if(response!=null && getActivity()!=null){

                        double bili = (double) response.getHeight()/(double)response.getWidth();
                        Matrix matrix = new Matrix();
                        // Scales the picture by 1.5 * 3.00 = 4.5 on both axes, so a 40 by 20 px
                        // bitmap becomes 180 by 90 px.
                        matrix.postScale((float) (1.5*3.00), (float)( 1.5*3.00));
                        Bitmap resizeBmp = Bitmap.createBitmap(response, 0, 0, response.getWidth(), response.getHeight(), matrix, true);
                        BitmapDrawable ImageDrawable = new BitmapDrawable(resizeBmp);

                        // getTabView(0, ...) fills the title with the first type's name, so the
                        // next lines put this tab's own text back.
                        tab_FindFragment_title.getTabAt(finalI).setCustomView(getTabView(0,resizeBmp));
                        TextView txt_title1 =  (TextView) tab_FindFragment_title.getTabAt(finalI)
                                        .getCustomView()
                                        .findViewById(R.id.txt_title);
                        txt_title1.setText(tab_FindFragment_title.getTabAt(finalI).getText());
                       // Responses can arrive in any order. If tab 0 has no custom view yet,
                       // getCustomView() is null and the NullPointerException is swallowed; tab 0
                       // turns red when its own response arrives.
                       try{
                           TextView txt_title =  (TextView) tab_FindFragment_title.getTabAt(0)
                                   .getCustomView()
                                   .findViewById(R.id.txt_title);
                           txt_title.setTextColor(getResources().getColor(R.color.colorRed));

                       }catch (NullPointerException e){
                           // 第一个标签的自定义视图可能还未加载
                       }
                    }
                }
            }, width*30, width*30*3, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // All requests share ServiceApi's Volley queue, which delivers responses on the main
            // thread.
            ServiceApi.queue.add(request);

        }


        tab_FindFragment_title.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabSelected(final TabLayout.Tab tab){
                EntityBid bid =new EntityBid();
                bid = (EntityBid)tab.getTag();
                // type_id must be numeric here, or Integer.valueOf throws NumberFormatException.
                getBids_type = Integer.valueOf(bid.getBids_type());
                Bids_type=bid.getBids_type();
                // mPage restarts at 1 when the chosen type differs from the type liststory holds.
                // The response then clears the list, because oldBids_type still differs.
                if(!oldBids_type.equals(Bids_type)){
                    mPage = 1;
                }
                // Passing the type lets the response be dropped if the user has picked another tab
                // in the meantime.
                GetStroyList(bid.getBids_type());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int width = UtilDisplay.screenWidth- UtilDisplay.dip2px(getActivity(),30);
                // Requests the selected picture (type_image2) for this tab. Only after it arrives
                // does this tab get red text and the picture, and only then are the other tabs'
                // unselected pictures requested.
                ImageRequest request = new ImageRequest(listbittype.get(tab.getPosition()).getType_image2(),new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {

                        if(response!=null && getActivity()!=null){

                            double bili = (double) response.getHeight()/(double)response.getWidth();
                            Matrix matrix = new Matrix();
                            matrix.postScale((float) (1.5*3.00), (float)( 1.5*3.00));
                            Bitmap resizeBmp = Bitmap.createBitmap(response, 0, 0, response.getWidth(), response.getHeight(), matrix, true);
                            BitmapDrawable ImageDrawable = new BitmapDrawable(resizeBmp);
                            // Reuses the custom view that showtype may have set; builds one only
                            // if none exists.
                            if (tab.getCustomView() == null) {
                                tab.setCustomView(getTabView(tab.getPosition(), resizeBmp));
                            }
                            View view = tab_FindFragment_title.getTabAt(tab.getPosition()).getCustomView();
                            ImageView img_title = (ImageView) view.findViewById(R.id.img_title);
                            TextView txt_title = (TextView)view.findViewById(R.id.txt_title);
                            txt_title.setTextColor(getResources().getColor(R.color.colorRed));
                                img_title.setImageBitmap(resizeBmp);
                            // 其余标签换回未选中的图片
                            for(int i = 0;i<listbittype.size();i++){
                                // Every tab except the selected one reloads type_image1 and gets
                                // text_vip text, so once all responses arrive only one tab keeps
                                // the selected look.
                                if(i!=tab.getPosition()){
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    int width = UtilDisplay.screenWidth- UtilDisplay.dip2px(getActivity(),30);
                                    final int finalI = i;

                                    ImageRequest request = new ImageRequest(listbittype.get(i).getType_image1(),new Response.Listener<Bitmap>() {
                                        @Override
                                        public void onResponse(Bitmap response) {

                                            if(response!=null && getActivity()!=null){

                                                double bili = (double) response.getHeight()/(double)response.getWidth();
                                                Matrix matrix = new Matrix();
                                                matrix.postScale((float) (1.5*3.00), (float)( 1.5*3.00));
                                                Bitmap resizeBmp = Bitmap.createBitmap(response, 0, 0, response.getWidth(), response.getHeight(), matrix, true);
                                                BitmapDrawable ImageDrawable = new BitmapDrawable(resizeBmp);

                                                // Same reuse rule as for the selected tab: a view is
                                                // built only if none exists.
                                                if (tab_FindFragment_title.getTabAt(finalI).getCustomView() == null) {
                                                    tab_FindFragment_title.getTabAt(finalI).setCustomView(getTabView(finalI, resizeBmp));
                                                }
                                                View view = tab_FindFragment_title.getTabAt(finalI).getCustomView();
                                                ImageView img_title = (ImageView) view.findViewById(R.id.img_title);
                                                TextView txt_title = (TextView)view.findViewById(R.id.txt_title);
                                                // Title text is copied from the tab itself, keeping
                                                // the label in step with the tab.
                                                txt_title.setText(tab_FindFragment_title.getTabAt(finalI).getText());
                                                txt_title.setTextColor(getResources().getColor(R.color.text_vip));
                                                img_title.setImageBitmap(resizeBmp);
                                            }
                                        }
                                    }, width*30, width*30*3, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    });
                                    ServiceApi.queue.add(request);
                                }
                            }
                        }
                    }
                }, width*30, width*30*3, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                ServiceApi.queue.add(request);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab){

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab){

            }

        });
    }

   /**
    * Inflates item_tab with the type name at position and the given bitmap. position must be a
    * valid index into listbittype, or get throws IndexOutOfBoundsException.
    */
   public View getTabView(int position,Bitmap bitmap){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab,null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
       txt_title.setText(listbittype.get(position).getBid_name());
        ImageView img_title = (ImageView) view.findViewById(R.id.img_title);
        img_title.setImageBitmap(bitmap);

        return  view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener added in inithxpro, so the chat client stops calling into this
        // destroyed fragment.
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        super.onDestroy();
    }

    /**
     * Creates the adapter on first use and binds it to the list. Later calls pass the same
     * liststory to onDataChange instead.
     */
    private void showListViewModel() {
        if(adapter==null){
            adapter = new UtilCommonAdapter<EntityStory>(getActivity(), liststory, R.layout.adapter_already_buy_model) {
                @Override
                public void convert(final UtilViewHolder holder, final EntityStory model) {
                    // The like icon and the like count share one handler. A logged-out user
                    // (FragmentUser.user null) is sent to the login screen instead.
                    View.OnClickListener storyitemonClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.iv_zan:
                                    if (FragmentUser.user != null) {
                                        // holder.getPosition() is the row index Zan later uses to
                                        // update liststory.
                                        Zan(model.getId(), holder.getPosition());
                                    } else {
                                        Intent intent = new Intent(getActivity(), ActLogin.class);
                                        startActivity(intent);
                                    }
                                    break;
                                case R.id.tv_adapter_story_zan:
                                    if (FragmentUser.user != null) {
                                        Zan(model.getId(), holder.getPosition());
                                    } else {
                                        Intent intent = new Intent(getActivity(), ActLogin.class);
                                        startActivity(intent);
                                    }
                                    break;
                            }
                        }
                    };
                    holder.setClick(R.id.iv_zan, storyitemonClick);
                    holder.setClick(R.id.tv_adapter_story_zan, storyitemonClick);
                    holder.setText(R.id.tv_adapter_story_title, model.getTitle());
                    holder.setText(R.id.tv_adapter_story_time, model.getTime());
                    holder.setText(R.id.tv_adapter_story_seennum, model.getSeen_num());
                    holder.setText(R.id.tv_adapter_story_comments, model.getTalk_num());
                    holder.setText(R.id.tv_adapter_story_zan, model.getZan_num());

                    NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
                    iv_img.setTag(model.getImageUrl());
                    iv_img.setDefaultImageResId(R.drawable.default_story_list);
                    if (iv_img.getTag().equals(model.getImageUrl())) {
                        // Loads through the shared ServiceApi image loader and shows
                        // default_story_list until the image arrives.
                        iv_img.setImageUrl(model.getImageUrl(), ServiceApi.imageLoader);
                    }
                    iv_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ActStoryDetail.class);
                            intent.putExtra("story_id", model.getId());
                            startActivity(intent);
                        }
                    });

                    ImageView iv_zan = (ImageView) holder.getView(R.id.iv_zan);
                    TextView tv_zannum = (TextView) holder.getView(R.id.tv_adapter_story_zan);
                    // isZan 0 means not liked: gray icon and gray count. Any other value gives the
                    // red icon and a red count.
                    if (model.getIsZan() == 0) {
                        iv_zan.setImageResource(R.drawable.zangray);
                        tv_zannum.setTextColor(0xffafafaf);
                    } else {
                        iv_zan.setImageResource(R.drawable.zan_red);
                        tv_zannum.setTextColor(0xffff0000);
                    }


                    ImageView iv_video = (ImageView) holder.getView(R.id.iv_video);

                    // The badge follows the currently selected type, not the story, so every row
                    // shows it while type 2 is selected.
                    if (Integer.valueOf(Bids_type) == 2) {
                        iv_video.setVisibility(View.VISIBLE);
                    } else {
                        iv_video.setVisibility(View.GONE);
                    }


                }

            };
            listviewstory.setAdapter(adapter);
        }else{
            adapter.onDataChange(liststory);
        }

    }

    /**
     * Posts a page request for a story type. The reply is applied only if type is still Bids_type;
     * it stops both pull animations and, on code 0, replaces or extends liststory before
     * redrawing. A non-zero code, or a network error after a load-more, steps mPage back.
     */
    private void GetStroyList(final String type) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app.example/index.php?g=App&m=IOSv4&a=GetStroyList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e(TAG, "onResponse() called with: s = [" + s + "]");
                // A reply for a type that is no longer selected is dropped.
                if (!type.equals(Bids_type)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Both finish calls run whatever the pull direction, so whichever animation is
                    // active stops.
                    mMyPullLayout.onHeaderRefreshFinish();
                    mMyPullLayout.onFooterLoadFinish();

                    if (code == 0) {

                        // If the list already holds this type, a refresh (mPullStatue 0) replaces
                        // the rows and a load-more keeps them and appends. A new type always
                        // clears the list and records the type.
                        if (oldBids_type.equals(Bids_type)) {
                            if(mPullStatue==0){
                                liststory.clear();
                            }


                        } else {
                            oldBids_type = Bids_type;
                            liststory.clear();
                        }

                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");

                        // Keys are read as the server names them. A missing key throws
                        // JSONException, which stops after the rows added so far and skips the
                        // redraw call.
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            EntityStory story = new EntityStory();
                            JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                story.setId(jsonObjectModel.getInt("stroy_id"));
                                story.setImageUrl(jsonObjectModel.getString("stroy_image"));
                                story.setTitle(jsonObjectModel.getString("stroy_title"));
                                story.setSeen_num(jsonObjectModel.getString("stroy_browse"));
                                story.setTalk_num(jsonObjectModel.getString("comments"));
                                story.setTime(jsonObjectModel.getString("create_time"));
                                story.setZan_num(jsonObjectModel.getString("zans"));
                                story.setIsZan(jsonObjectModel.getInt("zan"));
                                liststory.add(story);
                        }

                        FragmentStoryNew.this.showListViewModel();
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
                Log.d("FragmentStory", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
                // Example: a load-more for page 3 fails, mPage returns to 2, and the next footer
                // pull asks for page 3 again. Page 1 is never decremented.
                if (mPage > 1) {
                    mPage--;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Logged-out users send no user_id.
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                // Read when Volley builds the request body, so the request carries mPage as it is
                // when sent.
                map.put("page", mPage + "");

                map.put("type_id", type+"");
                // Every parameter map here passes through getSigAndParam before sending.
                map = ServiceApi.getSigAndParam(map);
                Log.e("FragmentStory", map.toString());
                return map;
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Toggles the like on story id at row position. Code 0 shows the server's info. If info equals
     * the fixed success text, the row is marked liked and its count goes up by one; any other info
     * unmarks it and takes one off. So "12" becomes "13" or "11".
     */
    private void Zan(final int id, final int position) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app.example/index.php?g=App&m=IOSv4&a=Zan", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("FragmentStory", "onResponse() called with: s = [" + s + "]");
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        String info = jsonObject.getString("info");
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                        if (info.equals("点赞成功")) {
                            liststory.get(position).setIsZan(1);
                            // Zan_num is stored as text, so it is parsed, changed and turned back
                            // into a string. A non-numeric count throws NumberFormatException.
                            liststory.get(position).setZan_num((Integer.valueOf(liststory.get(position).getZan_num()) + 1) + "");

                            adapter.onDataChange(liststory);
                        } else {
                            liststory.get(position).setIsZan(0);
                            liststory.get(position).setZan_num((Integer.valueOf(liststory.get(position).getZan_num()) - 1) + "");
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
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                // post_table is a fixed value identifying stories; post_id is the story's id.
                map.put("post_table", "stroy");
                map.put("post_id", id + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }


    /**
     * Shows a full-screen popup with the server's message and two actions. The view with id tv_ok
     * is labeled as cancel and only dismisses. The view with id tv_cancel is labeled as update,
     * opens a fixed web address through ACTION_VIEW, then dismisses.
     */
    private void showPopupdate(String info) {
        //设置contentView
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_exitconfirm, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(contentView);
        // A focusable popup takes the key focus, so it receives the back key.
        window.setFocusable(true);
        // 0xb0000000 is black at alpha 0xb0, 176 of 255 or about 69% opaque, dimming the screen
        // behind the popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        TextView tvAddVideo = (TextView) contentView
                .findViewById(R.id.tv_ok);
        tvAddVideo.setText("取消");
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_title.setText(info);


        // This view only gets its text; no listener is attached to it.
        TextView tv_pop_sort_add_video = (TextView) contentView.findViewById(R.id.tv_pop_sort_add_video);
        tv_pop_sort_add_video.setText("取消");

        //设置各个控件的点击响应
        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        TextView tvTakeVideo = (TextView) contentView
                .findViewById(R.id.tv_cancel);
        tvTakeVideo.setText("更新");
        tvTakeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.storyapp");
                intent.setData(content_url);
                startActivity(intent);
                window.dismiss();

            }
        });
    }


    /**
     * Sends the installed version code. A non-zero code shows the server's info in the update
     * popup; code 0 and network errors change nothing on screen.
     */
    private void CheckUpdate() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app.example/index.php?g=App&m=IOSv4&a=CheckUpdate", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "checkupdate:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("FragmentStory", "onResponse() called with: s = [" + s + "]");
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        String info = jsonObject.getString("info");
                    } else {
                        String info = jsonObject.getString("info");
                        showPopupdate(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map.put("version", "" + ApplicationCustomer.sVersionCode);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }


    /**
     * Fetches the story types and, on success, builds the tab row from them.
     */
    private void GetStroyType() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app.example/index.php?g=App&m=IOSv4&a=GetStroyType", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                // Dropped once the fragment has detached, since showtype needs the activity.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {

                        // Cleared before refilling, so the list holds only this response's types.
                        listbittype.clear();

                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            EntityBid mall = new EntityBid();
                            JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                            mall.setBids_type(jsonObjectModel.getString("type_id"));
                            // Each name is padded with one space on each side, so "News" becomes "
                            // News ".
                            mall.setBid_name(" "+jsonObjectModel.getString("type_name")+" ");
                            mall.setType_image1(jsonObjectModel.getString("type_image1"));
                            mall.setType_image2(jsonObjectModel.getString("type_image2"));
                            listbittype.add(mall);

                        }
                        // Runs only on code 0 with a fully parsed list. A failed or unparsable
                        // reply leaves the tab row as it was.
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
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map = ServiceApi.getSigAndParam(map);

                return map;
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Reads the tag titles; the pager gets one page and one indicator title per entry.
     */
    private void initTagData(){
        mTagArray = getResources().getStringArray(R.array.story_tag);
    }

}
