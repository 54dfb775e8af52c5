/*
 * Shows a paged list of bids from a server, sorted into category tabs, with a dropdown grid that
 * mirrors the tabs, pull-to-refresh and load-more. When the view is first created it requests the
 * categories. That response builds the tabs and then asks for the "-1" list. After that, each tab
 * selection or pull gesture requests one list page, and the response merges the rows into listbit
 * and refreshes the adapter. The fields mPage, mPullStatue, keyword, Bids_type and oldBids_type
 * together decide whether a response replaces the list or appends to it. Tapping a row first asks
 * the server to check free views; success opens a detail screen, and any other code shows a
 * recharge/VIP popup.
 */
package com.valsavik.steven.unizao.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.bid.ActBidDetail;
import com.valsavik.steven.unizao.activities.bid.ActFinancingBid;
import com.valsavik.steven.unizao.activities.bid.ActMaterialBit;
import com.valsavik.steven.unizao.activities.bid.ActPersonBid;
import com.valsavik.steven.unizao.activities.bid.ActServiceBid;
import com.valsavik.steven.unizao.activities.bid.BidPersonalAct;
import com.valsavik.steven.unizao.activities.bid.PersonalBidDetailAct;
import com.valsavik.steven.unizao.activities.bid.PublishNeedAct;
import com.valsavik.steven.unizao.activities.bid.SubscribeAct;
import com.valsavik.steven.unizao.activities.bid.UserHelpTenderAddActivity;
import com.valsavik.steven.unizao.activities.mall.ActSearchForBid;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActMyVip;
import com.valsavik.steven.unizao.activities.user.WealthRechargeAct;
import com.valsavik.steven.unizao.bean.TenderTitleBean;
import com.valsavik.steven.unizao.entities.EntityBid;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DateTimeUtil;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.MyPullLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBid extends Fragment {
    private View rootView;
    private TabLayout tab_FindFragment_title;
    private MyPullLayout mMyPullLayout;
    private ImageView iv_search;
    private ImageView iv_publish;
    private TextView tv_wantbid;
    /**
     * mPullStatue is 0 for a first-page load, where a response for the same category clears the
     * list first, and 1 for load-more, where rows are appended. mPage is the 1-based page number
     * sent as "page".
     */
    private int mPullStatue, mPage;//PULL = 0,LOAD = 1
    private ListView listviewBit;
    private ImageView iv_more;
    private LinearLayout ll_nogood;
    private TextView tv_reload;

    /**
     * Category entries that back both the tabs and the dropdown grid, in the same order: the
     * synthetic "-1" entry, then "0", then the server categories. Tab position i and grid position
     * i therefore refer to the same entry.
     */
    private List<EntityBid> listbittype;
    private List<String> list_title;
    /**
     * Rows shown by the list adapter; item-click positions and CheckFreeTimes index straight into
     * this list.
     */
    private List<EntityBid> listbit;
    /**
     * The category dropdown while it is open; it is set back to null on dismissal so the next tap
     * builds a fresh one.
     */
    private PopupWindow winListQuestion;
    /**
     * Created lazily by the first successful list response and bound to listbit; after that it is
     * only told to redraw.
     */
    private UtilCommonAdapter adapter = null;
    /**
     * Integer form of the selected category, read by the switch in CheckFreeTimes to pick a detail
     * screen. Its starting value 199 falls into the same branch as -1 and 0.
     */
    private int getBids_type = 199;
    /**
     * Request code passed when the search screen is launched for a result.
     */
    private final int to_search = 1009;
    /**
     * Category string sent as bidtype_id by refresh, load-more, reload and onResume. It starts at
     * "-1", matching the first list request made by showtype.
     */
    private String Bids_type = "-1";
    /**
     * Category of the most recent successful list response. It starts at "0", so the first
     * response (for "-1") counts as a category change: it clears the list and records "-1".
     */
    private String oldBids_type = "0";
    /**
     * Search keyword sent with every list request; refresh and reload clear it here and in the
     * "keywordbid" preference.
     */
    private String keyword = "";
    Timer countDownTimer;
    TimerTask countDownTask;

    /**
     * Builds both lists before any view exists, so listeners and responses never see null lists.
     * The timer task only redraws the adapter with the current listbit on the UI thread.
     */
    public FragmentBid() {
        listbittype = new ArrayList<EntityBid>();
        listbit=new ArrayList<EntityBid>();
        countDownTimer = new Timer();
        // Redraws the bid list on the UI thread when run
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.onDataChange(listbit);
                    }
                });
            }
        };
    }


    /**
     * The view hierarchy is inflated, wired and loaded only on the first call. Later calls return
     * the cached rootView, so listeners are not attached twice and the category request is not
     * repeated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // 加载布局
            rootView = inflater.inflate(R.layout.fragment_bid, container, false);
            // 实例化控件
            initViews();
            initDatas();
            initEvents();
        }
        // A cached rootView can still belong to the container of an earlier creation. Detaching it
        // first matters because Android throws IllegalStateException when a view that already has
        // a parent is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;

    }


    /**
     * 对ListView和Button设置监听
     */
    private void initEvents() {

        // Toggles the category dropdown under the arrow icon; see getWindowListpart for the three
        // cases.
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindowListpart(getActivity(), v, 0);
            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActSearchForBid.class);
                // Opens the search screen for a result, using to_search as the request code.
                startActivityForResult(intent, to_search);
            }
        });

        tv_wantbid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-null FragmentUser.user is treated as logged in; otherwise the login screen
                // opens. The same check guards publishing, row taps and poster links.
                if (FragmentUser.user != null) {
                    Intent intent=new Intent(getActivity(), SubscribeAct.class);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(getActivity(), ActLogin.class);
                    startActivity(intent);
                }

            }
        });


        listviewBit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (FragmentUser.user != null) {
                    // Passes the row's id as a string along with its position, so the response
                    // handler can read the same listbit entry again when it opens a detail screen.
                    CheckFreeTimes(""+listbit.get(position).getId(), position);

                } else {
                    Intent intent = new Intent(getActivity(), ActLogin.class);
                    startActivity(intent);
                }

            }
        });

        // A pull-down refresh clears the keyword both here and in the preference, so onResume will
        // not rerun the old search. It then sets page 1 with mPullStatue 0, so a response for the
        // unchanged category replaces the list.
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout pullLayout) {

                Log.e("tag", "refresh");
                UtilSP.put(getActivity(), "keywordbid", "");
                keyword = "";
                mPullStatue = 0;
                mPage = 1;
                GetBidList(Bids_type);
            }
        });
        // Load-more asks for the next page with mPullStatue 1, so the response appends rows. For
        // example, after two footer pulls from page 1, mPage is 3.
        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {

            @Override
            public void onFooterLoad(MyPullLayout pullLayout) {
                Log.e("tag", "loadmore");
                mPullStatue = 1;
                mPage++;
                Log.e("tag", "loadmore1");
                GetBidList(Bids_type);
                Log.e("tag", "loadmore2");

            }
        });

        iv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentUser.user != null){
                    startActivity(new Intent(getActivity(), PublishNeedAct.class));
                }else {
                    Intent intent = new Intent(getActivity(), ActLogin.class);
                    startActivity(intent);
                }

            }
        });


        // Shown in the empty-state panel. It clears the keyword and requests the current category
        // again, keeping the current mPage and mPullStatue.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = "";
                UtilSP.put(getActivity(), "keywordbid", "");
                GetBidList(Bids_type);
            }
        });

    }

    private String testtime(String endtime) {
        System.out.print("开始时间:");
        String startTime = "2017-05-20";
        System.out.println("\n结束时间:");
        String endTime = endtime;
        //创建一个格式化日期对象，确定日期显示模式
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");

        Date date1 = null;
        try {
            date1 = simpleDateFormat.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date date2 = null;
        try {
            date2 = simpleDateFormat.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //创建日历对象
        GregorianCalendar cal1 = new GregorianCalendar();
        GregorianCalendar cal2 = new GregorianCalendar();

        //设置日历时间
        cal1.setTime(date1);
        cal2.setTime(date2);

        //相差的天数
        double between_days = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (24 * 3600 * 1000);
        Log.e("time", "\n相差" + between_days + "天");
        String s = between_days + "";
        return s;
    }


    /**
     * 初始化数据
     */
    private void initDatas() {
        // Clears any stored keyword, so the onResume check does not start a search left over from
        // earlier. Only the category request starts here; the first list request follows once the
        // tabs exist.
        UtilSP.put(getActivity(), "keywordbid", "");

        mPullStatue = 0;
        mPage = 1;
        GetBidType();


    }

    /**
     * When a non-empty "keywordbid" preference is found on resume, page 1 of the current category
     * is reloaded with that keyword. An empty value leaves the list as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        keyword = UtilSP.get(getActivity(), "keywordbid", "").toString();
        if (!keyword.equals("")) {
            mPullStatue = 0;
            mPage = 1;
            GetBidList(Bids_type);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer thread along with the fragment.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 初始化获取View
     */
    private void initViews() {

        // Looks up every widget that the listeners and response handlers use; this runs before
        // initDatas and initEvents, which rely on these fields.
        tab_FindFragment_title = (TabLayout) rootView.findViewById(R.id.tab_FindFragment_title);
        listviewBit = (ListView) rootView.findViewById(R.id.lv_fragment_bit);
        tv_wantbid = (TextView) rootView.findViewById(R.id.tv_wantbid);
        mMyPullLayout = (MyPullLayout) rootView.findViewById(R.id.mpl_fragment_story);
        iv_search = (ImageView) rootView.findViewById(R.id.iv_search);
        iv_more = (ImageView) rootView.findViewById(R.id.iv_more);
        iv_publish = (ImageView) rootView.findViewById(R.id.iv_publish);
        ll_nogood = (LinearLayout) rootView.findViewById(R.id.ll_nogood);
        tv_reload = (TextView) rootView.findViewById(R.id.tv_reload);
    }

    /**
     * Adds one scrollable tab per listbittype entry and stores the entry as the tab's tag, so the
     * selection handler can read its bids_type. The listener is attached after the tabs are added,
     * and the first list load is requested explicitly at the end.
     */
    private void showtype() {

        tab_FindFragment_title.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < listbittype.size(); i++) {

            TabLayout.Tab tab = tab_FindFragment_title.newTab();
            tab.setText(listbittype.get(i).getBid_name());

            tab.setTag(listbittype.get(i));
            tab_FindFragment_title.addTab(tab);
        }

        tab_FindFragment_title.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                EntityBid entityType = (EntityBid) tab.getTag();

                // Integer.valueOf turns the tag's bids_type into the value the CheckFreeTimes
                // switch reads. A non-numeric id from the server would throw NumberFormatException
                // here.
                getBids_type = Integer.valueOf(entityType.getBids_type());
                Bids_type = "" + getBids_type;
                // Moving to a different category restarts at page 1. oldBids_type changes only
                // inside the list response, so that response sees the new category and clears the
                // list.
                if (!oldBids_type.equals(Bids_type)) {
                    mPage = 1;
                }
                Log.e("tag_dialog", "加载");
                GetBidList(entityType.getBids_type());

                // Stores the tag's own string, which later refresh and load-more requests send as
                // bidtype_id.
                Bids_type = entityType.getBids_type();
                // Only the tapped tab's entry stays flagged, and the dropdown grid uses that flag
                // to color the selected category red.
                for (int i = 0; i < listbittype.size(); i++) {
                    listbittype.get(i).setSelected(false);
                }
                listbittype.get(tab.getPosition()).setSelected(true);

                Log.e("tag", getBids_type + "");


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }


        });
        // Loads the first page for "-1", the synthetic entry placed at index 0 by GetBidType.
        GetBidList("-1");

    }

    /**
     * On the first call this binds a row adapter to listbit and sets it on the ListView. Every
     * later call only asks the existing adapter to redraw from the same list.
     */
    private void showListViewModel() {

        if (adapter == null) {

            adapter = new UtilCommonAdapter<EntityBid>(getActivity(), listbit, R.layout.adapter_bidone) {
                // Fills one row from an EntityBid: text fields, the quick-bid badge, the
                // certification icon, the avatar, and a deadline label or an expired icon.
                @Override
                public void convert(UtilViewHolder holder, final EntityBid model) {

                    holder.setText(R.id.tv_bid_title, model.getBid_name());
                    holder.setText(R.id.tv_bid_text, model.getBid_introduce());
                    holder.setText(R.id.tv_bid_time, model.getCreate_time());
                    holder.setText(R.id.tv_bid_sponsor, model.getBid_sponsor());

                    LinearLayout ll_from=(LinearLayout)holder.getView(R.id.ll_from);
                    ll_from.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(FragmentUser.user!=null){

                                // The poster profile opens only when uid is positive; for a
                                // logged-in user, rows with uid 0 or below do nothing on this tap.
                                if(model.getUid()>0){
                                    Intent intent = new Intent(getActivity(), BidPersonalAct.class);
                                    intent.putExtra("user_id", model.getUid()+"");
                                    startActivity(intent);
                                }

                            }else{
                                Intent intent = new Intent(getActivity(), ActLogin.class);
                                startActivity(intent);
                            }

                        }
                    });

                    final TextView tvContract = (TextView) holder.getView(R.id.tv_bid_contract);
                    final TextView tvOrderPrice = (TextView) holder.getView(R.id.tv_order_price);
                    final TextView tv_bid_quick=(TextView)holder.getView(R.id.tv_bid_quick);
                    // The badge is visible only when bid_quick exactly equals the text "快速招标"; any
                    // other value hides it.
                    if(model.getBid_quick().equals("快速招标")){
                        tv_bid_quick.setVisibility(View.VISIBLE);
                    }else{
                        tv_bid_quick.setVisibility(View.GONE);
                    }

                    holder.setText(R.id.tv_order_price, model.getBid_project_city());//所在城市
                    holder.setText(R.id.tv_bid_contract,model.getBid_project_type());//项目类型
                    TextView mRestTimeTv = (TextView) holder.getView(R.id.tv_time);
                    ImageView iv_dun=(ImageView)holder.getView(R.id.iv_renzhendun);
                    ImageView iv_qi=(ImageView)holder.getView(R.id.iv_renzhenqi);

                    // The red certification icon is used only when checked exactly equals "已认证";
                    // any other value shows the gray icon.
                    if(model.getChecked().equals("已认证")){
                        iv_dun.setImageResource(R.drawable.renzheng_red);
                    }else{
                        iv_dun.setImageResource(R.drawable.renzheng_gray);
                    }

                    ImageView ivImg=(ImageView)holder.getView(R.id.iv_img);
                    // Glide loads the user_img URL, stored as Type_image1, and shows the launcher
                    // icon until it arrives.
                    Glide.with(getActivity()).load(model.getType_image1()).placeholder(R.mipmap.ic_launcher).into((ImageView)holder.getView(R.id.iv_img));

                    // bid_bm_edate holds only a date in yyyy-MM-dd form, so " 23:59:59" is
                    // appended to count the whole final day as open. A bid that closes today stays
                    // open until the end of the day.
                    final String mEndDate = model.getBid_bm_edate() + " 23:59:59";
                    final String mCurrentTime = DateTimeUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                    // A result of -1 counts as still open: the view shows "报名截止：" followed by the
                    // date and hides the expired icon. Any other result hides the text and shows
                    // the expired icon.
                    if (DateTimeUtil.compareTime(mCurrentTime, mEndDate,"yyyy-MM-dd HH:mm:ss") == -1) {
                        String[] distanceTime = DateTimeUtil.getDistanceTime(mCurrentTime,mEndDate);

                        for (int i = 1; i < distanceTime.length; i++) {

                            if (distanceTime[i].length() == 1) {
                                distanceTime[i] = "0" + distanceTime[i];
                            }
                        }
                        iv_qi.setVisibility(View.GONE);
                        mRestTimeTv.setVisibility(View.VISIBLE);
                        mRestTimeTv.setText("报名截止：" + model.getBid_bm_edate());

                    } else {
                        mRestTimeTv.setVisibility(View.GONE);
                        iv_qi.setVisibility(View.VISIBLE);
                        mRestTimeTv.setText("已过期");
                    }
                }
            };
            listviewBit.setAdapter(adapter);
        } else {
            adapter.onDataChange(listbit);
        }
    }

    /**
     * If the dropdown is showing, this call closes it. If a reference remains but the popup is not
     * showing, the reference is dropped and the popup rebuilt. If there is no reference, a new
     * popup is built.
     */
    private void getWindowListpart(Context context, View view, final int index) {
        if (winListQuestion != null) {
            if (winListQuestion.isShowing()) {
                winListQuestion.dismiss();
            } else {
                winListQuestion = null;
                initWindowListpart(context, view, index);
            }
        } else {
            initWindowListpart(context, view, index);
        }
    }

    /**
     * Inflates a grid of category names over listbittype, colors the selected one red, and shows
     * it as a full-width drop-down below the anchor. The arrow icon points up while the popup is
     * open.
     */
    private void initWindowListpart(Context context, final View view, int index) {
        View viewListQusetion = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_grid_bid, null, false);
        MyGridView gridView = (MyGridView) viewListQusetion
                .findViewById(R.id.gv_view_list);
        UtilCommonAdapter<EntityBid> adapter = new UtilCommonAdapter<EntityBid>(getActivity(),listbittype,R.layout.adapter_bid){
            @Override
            public void convert(UtilViewHolder holder, EntityBid model) {
                final TextView tvDescribe = (TextView) holder.getView(R.id.tv_adapter_question_describe);
                tvDescribe.setText(model.getBid_name());
                if (model.getSelected()){
                    tvDescribe.setTextColor(getResources().getColor(R.color.red));
                }else {
                    tvDescribe.setTextColor(getResources().getColor(R.color.text_gray_1));
                }
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int j = 0; j < listbittype.size(); j++) {
                    listbittype.get(j).setSelected(false);
                }
                listbittype.get(i).setSelected(true);
                tab_FindFragment_title.getTabAt(i).select();
                winListQuestion.dismiss();
                winListQuestion = null;
                iv_more.setImageResource(R.drawable.down2x);
            }
        });
        // The popup is focusable, full width and as tall as its content.
        winListQuestion = new PopupWindow(viewListQusetion,
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(view, 0, 0);
        iv_more.setImageResource(R.drawable.up2x);
        // Every way of closing the popup passes through here: it resets the arrow and drops the
        // reference, so the next tap on iv_more rebuilds the popup.
        winListQuestion.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_more.setImageResource(R.drawable.down2x);
                winListQuestion.dismiss();
                winListQuestion = null;
            }
        });
        // A touch that reaches the content root closes the open popup. Returning false leaves the
        // event unconsumed.
        viewListQusetion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (winListQuestion != null) {
                    if (winListQuestion.isShowing()) {
                        iv_more.setImageResource(R.drawable.down2x);
                        winListQuestion.dismiss();
                        winListQuestion = null;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Shows a progress dialog and posts a signed request for one page of bids. On code 0, the rows
     * are merged into listbit and the list, empty state and pull indicators are updated.
     */
    private void GetBidList(String bidtype_id) {
        DialogUtil.showProgressDialog(getActivity(), "加载...");
        StringRequest stringRequest = new StringRequest(Request.Method
                .POST, "http://bidding-api.example/index.php?g=App&m=IOSv4&a=GetBidList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DialogUtil.hideProgressDialog();
                Log.e("tag_" + "GetBidList", "GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jo_GetBidList = new JSONObject(s);
                    int code = jo_GetBidList.getInt("code");
                    // The dialog is hidden for any parsed reply, but a non-zero code leaves the
                    // list and the pull indicators untouched.
                    if (code == 0) {


                        // There are three cases. Same category and mPullStatue 0: clear, then
                        // refill. Same category and mPullStatue 1: append. A different category:
                        // clear and record it, whatever mPullStatue is. For example, switching
                        // from "0" to "200" clears the list; a footer pull on "200" then appends
                        // page 2.
                        if(oldBids_type.equals(""+bidtype_id)){
                            if (mPullStatue == 0) {
                                listbit.clear();


                            }
                        }else{
                            oldBids_type=""+bidtype_id;
                            listbit.clear();
                        }
                        JSONArray ja_Data = jo_GetBidList.getJSONArray("data");
                        // The empty-state panel replaces the list only when page 1 returns no
                        // rows. An empty later page leaves the rows already loaded on screen.
                        if (ja_Data.length() == 0 & mPage == 1) {
                            ll_nogood.setVisibility(View.VISIBLE);
                            mMyPullLayout.setVisibility(View.GONE);
                        } else {
                            ll_nogood.setVisibility(View.GONE);
                            mMyPullLayout.setVisibility(View.VISIBLE);
                        }
                        // Each JSON object becomes one EntityBid. A missing key throws
                        // JSONException: rows already added stay in listbit, and the catch below
                        // skips both the adapter update and the finish calls.
                        for (int i = 0; i < ja_Data.length(); i++) {
                            EntityBid modelbit = new EntityBid();
                            JSONObject JModel = ja_Data.getJSONObject(i);
                            modelbit.setId(JModel.getInt("id"));
                            modelbit.setBids_type(JModel.getString("bids_type"));
                            modelbit.setBid_name(JModel.getString("bid_name"));
                            modelbit.setBid_project_name(JModel.getString("bid_project_name"));
                            modelbit.setBid_online(JModel.getString("bid_online"));
                            modelbit.setBid_quick(JModel.getString("bid_quick"));
                            modelbit.setBid_contract(JModel.getString("bid_contract"));
                            modelbit.setBid_project_type(JModel.getString("bid_project_type"));
                            modelbit.setBid_project_budget(JModel.getString("bid_project_budget"));
                            modelbit.setBid_bm_sdate(JModel.getString("bid_bm_sdate"));
                            modelbit.setBid_bm_edate(JModel.getString("bid_bm_edate"));
                            modelbit.setCreate_time(JModel.getString("create_time"));
                            modelbit.setChecked(JModel.getString("checked"));
                            modelbit.setBid_status(JModel.getString("bid_status"));
                            modelbit.setBid_sponsor(JModel.getString("bid_sponsor"));
                            modelbit.setUid(JModel.getInt("uid"));
                            modelbit.setBid_project_city(JModel.getString("bid_project_city"));
                            // The server's user_img and simple_introduction fields fill
                            // Type_image1 and Bid_introduce, which the row adapter shows as avatar
                            // and summary.
                            modelbit.setType_image1(JModel.getString("user_img"));
                            modelbit.setBid_introduce(JModel.getString("simple_introduction"));


                            listbit.add(modelbit);

                        }
                        // Both pull indicators are finished because either gesture may have
                        // started this request.
                        showListViewModel();
                        mMyPullLayout.onHeaderRefreshFinish();
                        mMyPullLayout.onFooterLoadFinish();
                        Log.e("tag", "onFooterLoadFinish");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error, only the dialog and the indicators are reset; listbit keeps
                // its previous rows.
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                DialogUtil.hideProgressDialog();
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
            }

        }) {
            // Volley reads these parameters when it builds the request body, so mPage and keyword
            // are taken at that moment. user_id is sent only when a user is logged in.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("page", mPage + "");
                map.put("keyword", keyword);//搜索关键字
                map.put("bidtype_id", bidtype_id);//需求分类id
                Log.e("tag_" + "GetBidList", map.toString());
                return ServiceApi.getSigAndParam(map);

            }
        };
        // Allows a 30-second timeout and one retry with a backoff multiplier of 1.0.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30 * 1000,
                1,
                1.0f));
        ServiceApi.queue.add(stringRequest);
    }

    /**
     * Fetches the categories once per rootView. Only a code-0 reply builds the tabs and starts the
     * first list load; a network error is only logged.
     */
    private void GetBidType() {
        StringRequest stringRequest = new StringRequest(Request.Method
                .POST, "http://bidding-api.example/index.php?g=App&m=IOSv4&a=GetAllBidType", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_" + "GetAllBidType", "GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonata = new JSONObject(s);
                    int code = jsonata.getInt("code");

                    if (code == 0) {
                        // Rebuilds from scratch: both lists are cleared, then the fixed "-1" (订阅)
                        // and "0" (全部) entries go in front of the server categories.
                        listbittype.clear();
                        // The static title list in UserHelpTenderAddActivity is refilled from the
                        // same reply.
                        UserHelpTenderAddActivity.sTenderTitleBeanArrayList.clear();
                        EntityBid modelcolloect = new EntityBid();
                        modelcolloect.setBids_type("-1");
                        modelcolloect.setBid_name("订阅");
                        listbittype.add(modelcolloect);

                        EntityBid modelall = new EntityBid();
                        modelall.setBids_type("0");
                        modelall.setBid_name("全部");
                        listbittype.add(modelall);
                        JSONArray jarrayData = jsonata.getJSONArray("data");

                        for (int i = 0; i < jarrayData.length(); i++) {
                            EntityBid modelbittype = new EntityBid();
                            JSONObject JModel = jarrayData.getJSONObject(i);
                            modelbittype.setBids_type(JModel.getString("bidtype_id"));
                            modelbittype.setBid_name(JModel.getString("bidtype_name"));
                            listbittype.add(modelbittype);

                            TenderTitleBean tenderTitleBean = new TenderTitleBean();
                            tenderTitleBean.setId(JModel.getLong("bidtype_id"));
                            tenderTitleBean.setTitle(JModel.getString("bidtype_name"));
                            // The first server category is added to the tabs but not to the static
                            // list. With three server categories, listbittype ends with five
                            // entries and the static list with two.
                            if (i != 0) {

                                UserHelpTenderAddActivity.sTenderTitleBeanArrayList.add(tenderTitleBean);
                            }

                        } 
                        // showtype runs only after both lists are complete, so every tab tag has a
                        // bids_type.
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
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                return ServiceApi.getSigAndParam(map);

            }
        };
        ServiceApi.queue.add(stringRequest);
    }

    /**
     * Asks the server whether the logged-in user may open bid_id. A zero code opens a detail
     * screen for row i of listbit; any other code shows the recharge/VIP popup. A network error is
     * only logged.
     */
    private void CheckFreeTimes(final String bid_id, final int i) {
        StringRequest stringRequest = new StringRequest(Request.Method
                .POST, "http://bidding-api.example/index.php?g=App&m=IOSv4&a=CheckFreeTimes", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_" + "CheckFreeTimes", "GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonata = new JSONObject(s);
                    int code = jsonata.getInt("code");

                    if (code == 0) {
                        // A positive uid and a uid of -1 both open PersonalBidDetailAct with the
                        // row's id and bids_type. Only other uid values reach the category switch.
                        if (listbit.get(i).getUid() > 0) {
                            Intent intent = new Intent(getActivity(), PersonalBidDetailAct.class);
                            intent.putExtra("bid_id", "" + listbit.get(i).getId());
                            intent.putExtra("bids_type", "" + listbit.get(i).getBids_type());

                            Log.e("tag", "bids_type:" + listbit.get(i).getBids_type());
                            startActivity(intent);

                        } else if (listbit.get(i).getUid() == -1) {
                            Intent intent = new Intent(getActivity(), PersonalBidDetailAct.class);
                            intent.putExtra("bid_id", "" + listbit.get(i).getId());
                            intent.putExtra("bids_type", "" + listbit.get(i).getBids_type());

                            Log.e("tag", "bids_type:" + listbit.get(i).getBids_type());
                            startActivity(intent);

                        } else {
                            // The switch reads the selected tab's category, not the row's own
                            // bids_type. -1, 0, 199 and 204 open ActBidDetail; 200 to 203 each
                            // open their own screen; any other value opens nothing. For example,
                            // on the "0" tab a row whose bids_type is 200 still opens
                            // ActBidDetail.
                            switch (getBids_type) {
                                case -1:
                                case 0:
                                case 199:
                                    Intent intent = new Intent(getActivity(), ActBidDetail.class);
                                    intent.putExtra("bid_id", "" + listbit.get(i).getId());
                                    intent.putExtra("bids_type", "" + listbit.get(i).getBids_type());

                                    Log.e("tag", "bids_type:" + listbit.get(i).getBids_type());
                                    startActivity(intent);
                                    break;

                                case 200://材料
                                    Intent intent2 = new Intent(getActivity(), ActMaterialBit.class);
                                    intent2.putExtra("bid_id", "" + listbit.get(i).getId());
                                    intent2.putExtra("bids_type", "" + listbit.get(i).getBids_type());

                                    Log.e("tag", "bids_type:" + listbit.get(i).getBids_type());
                                    startActivity(intent2);

                                    break;

                                case 201:
                                    Intent intent3 = new Intent(getActivity(), ActServiceBid.class);
                                    intent3.putExtra("bid_id", "" + listbit.get(i).getId());
                                    intent3.putExtra("bids_type", "" + listbit.get(i).getBids_type());

                                    Log.e("tag", "bids_type:" + listbit.get(i).getBids_type());
                                    startActivity(intent3);

                                    break;

                                case 202://融资

                                    Intent intent4 = new Intent(getActivity(), ActFinancingBid.class);
                                    intent4.putExtra("bid_id", "" + listbit.get(i).getId());
                                    intent4.putExtra("bids_type", "" + listbit.get(i).getBids_type());

                                    Log.e("tag", "bids_type:" + listbit.get(i).getBids_type());
                                    startActivity(intent4);

                                    break;

                                case 203://个人

                                    Intent intent5 = new Intent(getActivity(), ActPersonBid.class);
                                    intent5.putExtra("bid_id", "" + listbit.get(i).getId());
                                    intent5.putExtra("bids_type", "" + listbit.get(i).getBids_type());

                                    Log.e("tag", "bids_type:" + listbit.get(i).getBids_type());
                                    startActivity(intent5);

                                    break;

                                case 204:

                                    Intent intent6 = new Intent(getActivity(), ActBidDetail.class);
                                    intent6.putExtra("bid_id", "" + listbit.get(i).getId());
                                    intent6.putExtra("bids_type", "" + listbit.get(i).getBids_type());

                                    Log.e("tag", "bids_type:" + listbit.get(i).getBids_type());
                                    startActivity(intent6);

                                    break;

                                default:
                                    break;
                            }
                        }
                    } else {
                        // A non-zero code means the bid cannot be opened yet, so the user is
                        // offered the paid options instead.
                        showPopSelect(bid_id);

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
                map.put("bid_id", bid_id);//招标id

                return ServiceApi.getSigAndParam(map);

            }
        };
        ServiceApi.queue.add(stringRequest);
    }

    /**
     * Shows a full-screen popup with a semi-transparent black background at the bottom of the
     * screen. The tv_ok button opens WealthRechargeAct with type 4 and this bid_id, and tv_cancel
     * opens ActMyVip; each button closes the popup after starting its screen.
     */
    private void showPopSelect(final String bid_id) {

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.update_select_sort_pop, null, false);
        ViewGroup.LayoutParams flp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(flp);

        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(contentView);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        //设置显示以及位置
        window.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        TextView tvAddVideo = (TextView) contentView.findViewById(R.id.tv_ok);
        TextView    titleView = (TextView) contentView.findViewById(R.id.tv_title);
        TextView addVideoView = (TextView) contentView.findViewById(R.id.tv_pop_sort_add_video);
        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), WealthRechargeAct.class);
                intent.putExtra("type", 4);
                intent.putExtra("bid_id", bid_id);
                startActivity(intent);
                window.dismiss();
            }
        });

        TextView tvTakeVideo = (TextView) contentView.findViewById(R.id.tv_cancel);
        tvTakeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActMyVip.class);
                startActivity(intent);
                window.dismiss();
            }
        });
    }

}
