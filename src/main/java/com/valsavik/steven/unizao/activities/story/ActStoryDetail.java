/*
 * Shows one story: header image, tag, title, counts, an HTML body in a WebView, an optional
 * on-demand video, and a paged, pull-to-refresh list of comments with nested replies, plus share,
 * collect and comment submission. onCreate wires the views and listeners, creates the player, then
 * sends two Volley POSTs: GetStroyDetail fills the header, body and video source, and GetCommonts
 * fills commentList. Replies are targeted through the shared fields mParentid and mTo_user_id,
 * which comment-row taps set and SubmitCommont reads; a successful submit resets paging and
 * reloads the comments. The progress dialog opened in initEvents closes when the body finishes
 * loading or the detail request fails, and lifecycle and configuration callbacks are passed on to
 * the player.
 */
package com.valsavik.steven.unizao.activities.story;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.listener.OnInitCmfListener;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.videoview.vod.UIVodVideoView;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.entities.EntityComment;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.utils.VideoLayoutParams;
import com.valsavik.steven.unizao.views.CircleNetworkImage;
import com.valsavik.steven.unizao.views.DialogProcess;
import com.valsavik.steven.unizao.views.ListViewForScrollView;
import com.valsavik.steven.unizao.views.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnLayoutChangeListener lets onLayoutChange, registered on the root view in
 * onResume, compare old and new bottom edges to tell when the soft keyboard opens or closes.
 */
public class ActStoryDetail extends Activity implements View.OnLayoutChangeListener {
    private IMediaDataVideoView videoView;
    private RelativeLayout videoContainer;
    private MediaController mc;
    private ListViewForScrollView listviewcomment;
    private EditText et_comment;
    private EditText et_SubmitCommont;
    private TextView tv_detailtitle;
    private TextView tv_seennum;
    private TextView tv_create_time;
    private TextView tv_commentnum;
    private ImageView iv_share;
    private ImageView iv_collection;
    private ImageView iv_back;
    private ScrollView scroll_view;
    private LinearLayout ll_comment;
    private LinearLayout ll_detail;
    private LinearLayout ll_title;
    private RelativeLayout rl_title;
    private RelativeLayout rl_detail2;
    private MyPullLayout mMyPullLayout;
    private LinearLayout ll_commentnum;
    private ImageView iv_topimg;
    private TextView tv_biaoqian_story;


    private static final String TAG = "tagActStoryDetail";
    /**
     * Shared with the comment adapter, which renders straight from this list: a refresh clears it
     * and a footer load appends to it.
     */
    private List<EntityComment> commentList = new ArrayList<EntityComment>();
    private UtilCommonAdapter adapter = null;
    private DialogProcess dialogProcess = null;
    /**
     * 0 means the next GetCommonts response replaces commentList, 1 means it appends; refresh and
     * submit set 0, the footer load sets 1.
     */
    private int mPullStatue;
    /**
     * Page number sent as "page", starting at 1; refresh and submit reset it to 1 and each footer
     * load adds one.
     */
    private int mPage;
    private boolean videook = false;
    /**
     * Together with mParentid, 0 means the next comment is top-level; non-zero values are sent by
     * SubmitCommont and stay set after a submit until a tap on a list row resets both to 0.
     */
    private int mTo_user_id = 0;
    private int mParentid = 0;
    /**
     * Read from the "story_id" intent extra, -1 when absent, and sent with every request and in
     * the share links.
     */
    private int story_id;
    private View activityRootView;
    private int screenHeight = 0;//屏幕高度
    /**
     * Set to a third of the screen height in onCreate; a bottom-edge change larger than this
     * counts as a keyboard change.
     */
    private int keyHeight = 0; //软件盘弹起后所占高度阀值
    /**
     * Empty until GetStroyDetail succeeds, so sharing before that passes an empty image URL.
     */
    private String stroy_image = "";

    
    /**
     * 控制视频播放的Listener
     */
    VideoViewListener videoViewListener = new VideoViewListener() {

        /**
         * 从清晰度列表中选出高清对应的key
         * @param dataSource
         * @return
         */
        @Override
        public String onGetVideoRateList(final LinkedHashMap<String, String> dataSource) {
            String vtype = "";

            // LinkedHashMap keeps insertion order, so the first entry labelled "高清" wins.
            for (Map.Entry<String, String> rates : dataSource.entrySet()) {
                if (rates.getValue().equals("高清")) {
                    vtype = rates.getKey();
                    break;
                }
            }
            // Stays an empty string when no entry carries that label.
            return vtype;
        }

        /**
         * 视频状态变化时会触发这个函数
         * @param event
         * @param bundle
         */
        @Override
        public void onStateResult(int event, Bundle bundle) {
            // Every player state event goes through handlePlayerEvent, which only acts on two
            // event codes.
            handlePlayerEvent(event, bundle);
        }

    };
    /**
     * One listener serves the back, share and collect icons and dispatches on the view id.
     */
    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_share:
                    Log.e("tag", "share");
                    showShare();
                    break;
                case R.id.iv_collection:
                    // FragmentUser.user being non-null is the logged-in test; without a user the
                    // login screen opens instead of sending a collect request.
                    if (FragmentUser.user != null) {
                        Collect();
                    } else {
                        Intent intent = new Intent(ActStoryDetail.this, ActLogin.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window format and flags are set around setContentView; FLAG_KEEP_SCREEN_ON stops the
        // display timing out while this screen is up, for example during playback.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_story_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activityRootView = findViewById(R.id.mpl_detail_story);
        // Example: a 1920-pixel-high display gives keyHeight 640.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        keyHeight = screenHeight / 3;//阀值设置为屏幕高度的1/3
        // The order matters: views are looked up first, initDatas reads story_id and the paging
        // state, and initEvents creates videoView and dialogProcess, all before the requests whose
        // responses use them.
        initViews();
        initDatas();
        initEvents();
        // Both requests go out at once, and either response may arrive first.
        GetStroyDetail();
        GetCommonts();
    }

    private void setLeVideo() {

        // The player view is built in code, registered with videoViewListener, and added to
        // videoContainer with a height computed from a 16:9 ratio.
        videoView = new UIVodVideoView(ActStoryDetail.this);
        videoView.setVideoViewListener(videoViewListener);

        //创建视频容器视图的layoutparams，参考16:9设置高度
        videoContainer.addView((View) videoView, VideoLayoutParams.computeContainerSize(ActStoryDetail.this, 16, 9));
    }

    private void initEvents() {

        // Tapping this field submits what is in et_comment, not the text of this field; a
        // logged-out user is sent to the login screen.
        et_SubmitCommont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentUser.user != null) {
                    // Only a completely empty field is rejected here; SubmitCommont trims the text
                    // before sending it.
                    if (et_comment.getText().toString().equals("")) {
                        Toast.makeText(ActStoryDetail.this, "发布内容不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        SubmitCommont();
                    }
                } else {
                    Intent intent = new Intent(ActStoryDetail.this, ActLogin.class);
                    startActivity(intent);
                }
            }
        });
        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard's Done action runs the same login and empty checks as the submit
                // field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (FragmentUser.user != null) {
                        if (et_comment.getText().toString().equals("")) {
                            Toast.makeText(ActStoryDetail.this, "发布内容不能为空！", Toast.LENGTH_SHORT).show();
                        } else {
                            SubmitCommont();
                        }
                    } else {
                        Intent intent = new Intent(ActStoryDetail.this, ActLogin.class);
                        startActivity(intent);
                    }

                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // for it still runs.
                return false;
            }
        });
        iv_back.setOnClickListener(mOnclickListen);
        iv_collection.setOnClickListener(mOnclickListen);
        iv_share.setOnClickListener(mOnclickListen);
        // Called here so videoView exists before GetStroyDetail's response calls setDataSource on
        // it.
        setLeVideo();
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(MyPullLayout parent) {
                Log.e("tag", "refresh");
                // Pulling the header reloads page 1 and replaces the list.
                mPullStatue = 0;
                mPage = 1;
                GetCommonts();
            }
        });

        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout parent) {
                Log.e("tag", "loadmore");
                // Pulling the footer requests the next page and appends it.
                mPullStatue = 1;
                mPage++;
                GetCommonts();
            }
        });
        // Shown before the requests are sent; it is dismissed by WebViewClient at 100% progress or
        // by GetStroyDetail on a failure code or network error.
        dialogProcess = new DialogProcess(this);
        dialogProcess.show();
        // A tap on a row outside the child views that have their own listeners clears the reply
        // target, so the next comment is top-level.
        listviewcomment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                et_comment.setHint("评论 ");
                mTo_user_id = 0;
                mParentid = 0;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("tag", "onbackpressed");
    }

    private void initDatas() {
        this.mPullStatue = 0;
        this.mPage = 1;
        // Defaults to -1 when the launching intent carries no "story_id".
        this.story_id = getIntent().getIntExtra("story_id", -1);
    }

    private void initViews() {
        tv_detailtitle = (TextView) findViewById(R.id.tv_detailtitle);
        tv_seennum = (TextView) findViewById(R.id.tv_seennum);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_commentnum = (TextView) findViewById(R.id.tv_commentnum);
        ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
        listviewcomment = (ListViewForScrollView) findViewById(R.id.lv_comments);
        et_comment = (EditText) findViewById(R.id.et_comment);
        et_SubmitCommont = (EditText) findViewById(R.id.et_SubmitCommont);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_detail2 = (RelativeLayout) findViewById(R.id.rl_detail2);
        mMyPullLayout = (MyPullLayout) findViewById(R.id.mpl_detail_story);
        ll_commentnum = (LinearLayout) findViewById(R.id.ll_commentnum);
        iv_topimg = (ImageView) findViewById(R.id.iv_topimg);
        tv_biaoqian_story = (TextView) findViewById(R.id.tv_biaoqian_story);
    }


    private void showShare() {
        // The share SDK is initialised on every share, and the title, text and image come from the
        // detail data already shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(tv_detailtitle.getText().toString());
        // titleUrl是标题的网络链接
        oks.setTitleUrl("story-app.example/index.php?g=Weixin&m=Index&a=storydetail&stroy_id=" + story_id);
        // text是分享文本
        oks.setText(tv_detailtitle.getText().toString());
        // setImageUrl是网络图片的url路径
        oks.setImageUrl(stroy_image);
        oks.setUrl("story-app.example/index.php?g=Weixin&m=Index&a=storydetail&stroy_id=" + story_id);
        // 启动分享GUI
        oks.show(this);
    }

    private void Collect() {
        // Posts the user, the table name and the story id; the server's info text decides which
        // collect icon is shown.
        StringRequest sr = new StringRequest(Request.Method.POST, "http://story-app.example/index.php?g=App&m=IOSv4&a=Collect", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("tagActStoryDetail", "onResponse() called with: s = [" + response + "]");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String info = jsonObject.getString("info");
                        Toast.makeText(ActStoryDetail.this, info, Toast.LENGTH_SHORT).show();
                        // Only this exact success text sets the highlighted icon; any other info
                        // with code 0 sets the plain one.
                        if (info.equals("收藏成功")) {
                            iv_collection.setImageResource(R.drawable.shoucang_yellow);
                        } else {
                            iv_collection.setImageResource(R.drawable.shoucang);
                        }
                    } else {
                        Toast.makeText(ActStoryDetail.this, "提交失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ActStoryDetail.this, "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // user_id is left out when nobody is logged in, though the click handler only
                // reaches Collect with a user.
                if (FragmentUser.user != null) {
                    params.put("user_id", "" + FragmentUser.user.getId());
                }
                params.put("post_table", "stroy");
                params.put("post_id", "" + story_id);
                // The map goes through ServiceApi.getSigAndParam, and its result is what the
                // request sends as the POST body.
                return ServiceApi.getSigAndParam(params);
            }
        };
        // Added to the app-wide Volley queue; Volley delivers the listener callbacks on the main
        // thread, so they may touch views.
        ServiceApi.queue.add(sr);
    }

    private void GetStroyDetail() {
        StringRequest sr = new StringRequest(Request.Method.POST, "http://story-app.example/index.php?g=App&m=IOSv4&a=GetStroyDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("tag_GetStroyDetail", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        // Kept for showShare and loaded into the top image with Glide.
                        stroy_image = jsonObjectData.getString("stroy_image");
                        Glide.with(ActStoryDetail.this).load(stroy_image).into(iv_topimg);
                        String biaoqian = jsonObjectData.getString("biaoqian");
                        // A tag value of "0" hides the tag view; any other value is shown as its
                        // text.
                        if (biaoqian.equals("0")) {
                            tv_biaoqian_story.setVisibility(View.GONE);
                        } else {
                            tv_biaoqian_story.setVisibility(View.VISIBLE);
                            tv_biaoqian_story.setText(biaoqian);
                        }
                        tv_detailtitle.setText(jsonObjectData.getString("stroy_title"));
                        tv_seennum.setText(jsonObjectData.getString("stroy_browse"));
                        tv_create_time.setText(jsonObjectData.getString("create_time"));
                        // This count from the server is later overwritten by GetCommonts with the
                        // number of comments loaded so far.
                        tv_commentnum.setText(jsonObjectData.getString("comments"));
                        String wvdata = jsonObjectData.getString("stroy_info");
                        // The body arrives HTML-escaped, so the entity text is turned back into
                        // markup, e.g. "&lt;p&gt;Hi&lt;/p&gt;" becomes "<p>Hi</p>".
                        String s = replace("&lt;", "<", wvdata);
                        s = replace("&gt;", ">", s);
                        s = replace("&quot;", "\"", s);
                        // "&amp;nbsp;" becomes two plain spaces rather than a non-breaking space
                        // entity.
                        s = replace("&amp;nbsp;", "  ", s);
                        // Adds an inline style to image tags that end in the extension plus "/>",
                        // so images scale down to the WebView width: <img src="a.jpg"/> becomes
                        // <img src="a.jpg" style="max-width:100%;height:auto"/>.
                        s = replace(".jpg\"/>", ".jpg\" style=\"max-width:100%;height:auto\"/>", s);
                        s = replace(".png\"/>", ".png\" style=\"max-width:100%;height:auto\"/>", s);
                        s = replace(".jpeg\"/>", ".jpeg\" style=\"max-width:100%;height:auto\"/>", s);
                        s = replace(".jpeg\"", ".jpeg\" style=\"max-width:100%;height:auto\"", s);
                        // The body WebView is built with the application context and given
                        // WebViewClient, whose progress callback closes the dialog and shows the
                        // comment list.
                        WebView wv_detail = new WebView(getApplicationContext());
                        wv_detail.setWebChromeClient(new WebViewClient());
                        // A null base URL and UTF-8 HTML text are passed; relative links in the
                        // body have no base to resolve against.
                        wv_detail.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);
                        // The WebView is appended to ll_detail on each successful detail response.
                        ll_detail.addView(wv_detail);
                        // A "collect" value of 1 means the user has already collected this story,
                        // so the highlighted icon is set; otherwise the layout's default stays.
                        if (jsonObjectData.getInt("collect") == 1) {
                            iv_collection.setImageResource(R.drawable.shoucang_yellow);
                        }
                        String playPath = jsonObjectData.getString("stroy_flash");
                        // An empty "stroy_flash" means no video: the container is hidden and the
                        // screen is held in portrait, so the landscape branch of
                        // onConfigurationChanged is not reached by rotation.
                        if (playPath.equals("")) {
                            videoContainer.setVisibility(View.GONE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            videoContainer.setVisibility(View.VISIBLE);
                            // The player reads its source from this Bundle; "vuid" carries the
                            // "stroy_flash" value from the response.
                            String uuid = "YOUR_LECLOUD_UUID";
                            String vuid = playPath;
                            String pu = "0";
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("playMode", 10000);
                            mBundle.putString("uuid", uuid);
                            mBundle.putString("vuid", vuid);
                            mBundle.putString("pu", pu);
                            // The data source goes to the player made in setLeVideo; playback
                            // starts only when the prepared event reaches handlePlayerEvent.
                            videoView.setDataSource(mBundle);
                        }
                        // The scroll area and comment bar are made visible only after a successful
                        // detail response.
                        scroll_view.setVisibility(View.VISIBLE);
                        ll_comment.setVisibility(View.VISIBLE);
                    } else {
                        // A non-zero code only closes the dialog; the content sections are not
                        // made visible here.
                        dialogProcess.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the dialog so the screen is not left blocked by it.
                UtilLog.d("----->", "getAlreadyBuyData", "error");
                dialogProcess.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    params.put("user_id", "" + FragmentUser.user.getId());
                }
                params.put("stroy_id", "" + story_id);
                return ServiceApi.getSigAndParam(params);
            }
        };

        ServiceApi.queue.add(sr);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only logs the requested orientation after applying it.
        super.setRequestedOrientation(requestedOrientation);
        Log.e("tag", "requestedOrientation" + requestedOrientation);
    }

    private void handlePlayerEvent(int state, Bundle bundle) {
        switch (state) {

            // 播放准备完成
            case 208: {
                Log.e("tag", "PLAY_PREPARED");
                if (videoView != null) {
                    videook = true;
                    videoView.onStart();
                }
                break;
            }

            // 播放信息
            case 206: {
                Log.e("tag", "PLAY_INFO" + bundle.getInt("status_code"));
                // Only this one status code inside a play-info event pauses the player; other
                // codes are just logged.
                if (bundle.getInt("status_code") == 500006) {
                    Log.e("tag", "PLAY_INFO2");
                    videoView.onPause();
                }
                break;
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.e("tag_onLayoutChange", "onLayoutChange" + top + "," + oldTop + "," + bottom + "," + oldBottom);

        // Both bottoms must be non-zero so the first layout pass, where oldBottom is 0, is
        // ignored. Example: with keyHeight 640, bottom dropping from 1920 to 1100 (820 > 640)
        // reports the keyboard opening, and the reverse reports it closing.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            Toast.makeText(ActStoryDetail.this, "监听到软键盘弹起...", Toast.LENGTH_SHORT).show();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            Toast.makeText(ActStoryDetail.this, "监听到软件盘关闭...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Replaces every occurrence of from in source with to and returns null if any argument is
     * null; e.g. replace("&lt;", "<", "a&lt;b&lt;c") gives "a<b<c".
     */
    public static String replace(String from, String to, String source) {
        if (source == null || from == null || to == null)
            return null;
        StringBuffer bf = new StringBuffer("");
        int index = -1;
        // After each match the scan resumes past it in the remaining source, so inserted text is
        // never searched again: replace("a", "aa", "a") yields "aa", not a loop.
        while ((index = source.indexOf(from)) != -1) {
            bf.append(source.substring(0, index) + to);
            source = source.substring(index + from.length());
            index = -1;
        }
        bf.append(source);
        return bf.toString();
    }

    /**
     * Loads page mPage of top-level comments for this story, each with its nested replies, into
     * commentList.
     */
    private void GetCommonts() {
        StringRequest sr = new StringRequest(Request.Method.POST, "http://story-app.example/index.php?g=App&m=IOSv4&a=GetCommonts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("tag_GetCommonts", "onResponse() called with: s = [" + response + "]");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // A refresh or submit (mPullStatue 0) clears old entries first; a footer
                        // load appends to what is already there.
                        if (ActStoryDetail.this.mPullStatue == 0) {
                            ActStoryDetail.this.commentList.clear();
                        }
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            EntityComment comment = new EntityComment();
                            JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                            comment.setId(jsonObjectModel.getInt("id"));
                            comment.setUser_img(jsonObjectModel.getString("user_img"));
                            comment.setUser_id(jsonObjectModel.getInt("user_id"));
                            comment.setUser_nicename(jsonObjectModel.getString("user_nicename"));
                            comment.setContent(jsonObjectModel.getString("content"));
                            comment.setCreate_time(jsonObjectModel.getString("create_time"));
                            ArrayList<EntityComment> listcom = new ArrayList<EntityComment>();
                            // Each comment's "commonts" array becomes its child list of replies,
                            // shown by the nested adapter.
                            JSONArray jaComments = jsonObjectModel.getJSONArray("commonts");
                            for (int j = 0; j < jaComments.length(); j++) {
                                EntityComment commentnext = new EntityComment();
                                JSONObject jsonObjectcomment = jaComments.getJSONObject(j);
                                commentnext.setTo_user_name(jsonObjectcomment.getString("commonts_toname"));
                                commentnext.setTo_user_id(jsonObjectcomment.getString("commonts_toid"));
                                // A non-empty target name marks the reply as addressed to someone,
                                // which makes the nested adapter show the second name and the
                                // label between.
                                if (!commentnext.getTo_user_name().equals("")) {
                                    commentnext.setNextcomment(true);
                                }
                                commentnext.setUser_nicename(jsonObjectcomment.getString("commonts_name"));
                                commentnext.setId(jsonObjectcomment.getInt("commonts_id"));
                                commentnext.setContent(jsonObjectcomment.getString("commonts_msg"));
                                listcom.add(commentnext);
                            }
                            comment.setListcomment(listcom);
                            ActStoryDetail.this.commentList.add(comment);
                        }
                        // Counts loaded top-level comments, not replies: after two pages of 10 it
                        // shows "20".
                        ActStoryDetail.this.tv_commentnum.setText("" + ActStoryDetail.this.commentList.size());
                        ActStoryDetail.this.showListViewComments();
                        // Both pull states are ended whichever gesture started the request, so one
                        // call site fits refresh and load more.
                        ActStoryDetail.this.mMyPullLayout.onHeaderRefreshFinish();
                        ActStoryDetail.this.mMyPullLayout.onFooterLoadFinish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path ends both pull states too, so the header or footer does not stay
                // in its loading state.
                ActStoryDetail.this.mMyPullLayout.onHeaderRefreshFinish();
                ActStoryDetail.this.mMyPullLayout.onFooterLoadFinish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("post_table", "stroy");
                params.put("post_id", "" + story_id);
                params.put("page", "" + mPage);
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(sr);
    }

    /**
     * Used as the body WebView's chrome client only to learn when loading reaches 100%.
     */
    private class WebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //加载完成后关闭进度框并延时显示评论列表
            Log.e("tag", "process" + newProgress);
            if (newProgress == 100) {
                ActStoryDetail.this.dialogProcess.dismiss();
                // The Handler is made on the thread running this callback, the UI thread, so the
                // delayed Runnable can change view visibility.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        listviewcomment.setVisibility(View.VISIBLE);
                    }
                };
                // The comment list appears 300 ms after the body finishes loading.
                handler.postDelayed(runnable, 300);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Gives a rough display width for padding: each character in the CJK range counts 5 and any
     * other character counts 2, so "Tom" gives 6 and "李" gives 5.
     */
    private int String_length(String value) {
        int valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        for (int i = 0; i < value.length(); i++) {
            String temp = value.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 5;
            } else {
                valueLength += 2;
            }
        }
        return valueLength;
    }

    /**
     * The adapter is created once over commentList; later calls only tell it the data changed.
     */
    private void showListViewComments() {
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityComment>(ActStoryDetail.this, commentList, R.layout.adapter_comment_story) {
                @Override
                public void convert(UtilViewHolder holder, final EntityComment model) {
                    TextView tv_adapter_comment_content = holder.getView(R.id.tv_adapter_comment_content);
                    TextView tv_adapter_comment_nicename = holder.getView(R.id.tv_adapter_comment_nicename);
                    TextView tv_adapter_comment_create_time = holder.getView(R.id.tv_adapter_comment_create_time);
                    holder.setText(R.id.tv_adapter_comment_content, model.getContent());
                    holder.setText(R.id.tv_adapter_comment_nicename, model.getUser_nicename());
                    holder.setText(R.id.tv_adapter_comment_create_time, model.getCreate_time());
                    CircleNetworkImage iv_img = holder.getView(R.id.ivc_adapter_comment_head);
                    iv_img.setTag(model.getUser_img());
                    iv_img.setDefaultImageResId(R.mipmap.ic_launcher);
                    if (iv_img.getTag().equals(model.getUser_img())) {
                        iv_img.setImageUrl(model.getUser_img(), ServiceApi.imageLoader);
                    }
                    // Tapping the avatar, content, name or time all do the same thing: the hint
                    // names this author, and the next comment targets this author and this comment
                    // as parent.
                    iv_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            et_comment.setHint("回复 " + model.getUser_nicename());
                            mTo_user_id = model.getUser_id();
                            mParentid = model.getId();
                        }
                    });
                    tv_adapter_comment_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            et_comment.setHint("回复 " + model.getUser_nicename());
                            mTo_user_id = model.getUser_id();
                            mParentid = model.getId();
                        }
                    });
                    tv_adapter_comment_nicename.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            et_comment.setHint("回复 " + model.getUser_nicename());
                            mTo_user_id = model.getUser_id();
                            mParentid = model.getId();
                        }
                    });
                    tv_adapter_comment_create_time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            et_comment.setHint("回复 " + model.getUser_nicename());
                            mTo_user_id = model.getUser_id();
                            mParentid = model.getId();
                        }
                    });
                    ListViewForScrollView lv_fragment_friendcircle = holder.getView(R.id.lv_fragment_friendcircle);
                    UtilCommonAdapter<EntityComment> adaptercom;
                    // A new adapter for this comment's replies is built each time the row is
                    // bound.
                    adaptercom = new UtilCommonAdapter<EntityComment>(mContext, model.getListcomment(), R.layout.item_circle_story_comment) {
                        @Override
                        public void convert(UtilViewHolder holder, final EntityComment model) {
                            TextView tv_adapter_comment_back = holder.getView(R.id.tv_adapter_comment_back);
                            TextView tv_adapter_comment_nicename2 = holder.getView(R.id.tv_adapter_comment_nicename2);
                            TextView tv_adapter_comment_nicename = holder.getView(R.id.tv_adapter_comment_nicename);
                            tv_adapter_comment_nicename.setText(model.getUser_nicename());
                            if (model.isNextcomment()) {
                                tv_adapter_comment_back.setVisibility(View.VISIBLE);
                                tv_adapter_comment_nicename2.setVisibility(View.VISIBLE);
                                tv_adapter_comment_nicename2.setText(model.getTo_user_name());

                                // The padding count is the weighted width of the label text plus
                                // both names. Example: if the label held two CJK characters (10),
                                // with "Tom" (6) and "李" (5), the content gets 21 leading spaces
                                // before the colon, so it starts after the names laid over it.
                                int width = String_length(tv_adapter_comment_back.getText().toString()) + String_length(model.getUser_nicename()) + String_length(model.getTo_user_name());
                                String content = ":" + model.getContent();
                                for (int i = 0; i < width; i++) {
                                    content = " " + content;
                                }
                                holder.setText(R.id.tv_adapter_comment_comment, content);
                            } else {

                                tv_adapter_comment_back.setVisibility(View.GONE);
                                tv_adapter_comment_nicename2.setVisibility(View.GONE);
                                // Replies with no target get a fixed ten spaces before the colon.
                                holder.setText(R.id.tv_adapter_comment_comment, "          :" + model.getContent());
                            }
                        }
                    };
                    lv_fragment_friendcircle.setAdapter(adaptercom);
                    // Tapping a reply sets the hint to that reply's author and makes the enclosing
                    // top-level comment the parent.
                    lv_fragment_friendcircle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            et_comment.setHint("回复 " + model.getListcomment().get(position).getUser_nicename());
                            mTo_user_id = model.getListcomment().get(position).getId();
                            mParentid = model.getId();
                        }
                    });
                }
            };
            listviewcomment.setAdapter(adapter);
        } else {
            // Later loads go through the existing adapter, which reads the same commentList.
            adapter.onDataChange(commentList);
        }
    }

    /**
     * Posts et_comment's trimmed text for this story, as a reply when mParentid or mTo_user_id is
     * set.
     */
    private void SubmitCommont() {
        StringRequest sr = new StringRequest(Request.Method.POST, "http://story-app.example/index.php?g=App&m=IOSv4&a=SubmitCommont", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e(TAG, "onResponse() called with: s = [" + response + "]");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Toast.makeText(ActStoryDetail.this, "发布成功！", Toast.LENGTH_SHORT).show();
                        et_comment.setText("");
                        // Saves the story id under the "story_id" key in shared preferences
                        // through UtilSP.
                        UtilSP.put(ActStoryDetail.this, "story_id", story_id);
                        // Resetting to page 1 with replace mode makes the reload show the list
                        // from the start, new comment included.
                        mPullStatue = 0;
                        mPage = 1;
                        GetCommonts();
                    } else {
                        Toast.makeText(ActStoryDetail.this, "发布失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ActStoryDetail.this, "发布失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    params.put("user_id", "" + FragmentUser.user.getId());
                }
                params.put("post_table", "stroy");
                params.put("post_id", "" + story_id);
                // The reply fields are only sent when non-zero, so a top-level comment carries
                // neither.
                if (mParentid != 0) {
                    params.put("parentid", "" + mParentid);
                }
                if (mTo_user_id != 0) {
                    params.put("to_uid", "" + mTo_user_id);
                }
                params.put("content", et_comment.getText().toString().trim());
                Log.e("tag_comment", params.toString());
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(sr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard detector is attached to the root view each time the screen resumes.
        activityRootView.addOnLayoutChangeListener(this);
        if (videoView != null) {
            Log.e("tag", "onResume");
            // Resume, pause and destroy are passed on to the player so playback follows the
            // activity lifecycle.
            videoView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.onDestroy();
        }

    }

    /**
     * 设置横屏竖屏的时候视图的显示
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("tag", "onConfigurationChanged" + newConfig.orientation);
        // Only acts when a player exists; videoView is created during onCreate, so this holds
        // after setup.
        if (videoView != null) {
            // Portrait restores the title, body, tag area, comment list and comment bar.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//判断屏幕方向
                rl_title.setVisibility(View.VISIBLE);
                ll_comment.setVisibility(View.VISIBLE);
                ll_detail.setVisibility(View.VISIBLE);
                tv_detailtitle.setVisibility(View.VISIBLE);
                rl_detail2.setVisibility(View.VISIBLE);
                listviewcomment.setVisibility(View.VISIBLE);
                ll_commentnum.setVisibility(View.VISIBLE);
            } else {
                // Landscape hides every section around the player, leaving the video container to
                // fill the screen.
                rl_title.setVisibility(View.GONE);
                ll_comment.setVisibility(View.GONE);
                ll_detail.setVisibility(View.GONE);
                rl_detail2.setVisibility(View.GONE);
                tv_detailtitle.setVisibility(View.GONE);
                listviewcomment.setVisibility(View.GONE);
                ll_commentnum.setVisibility(View.GONE);
            }
            // The player gets the new configuration after this screen's sections are shown or
            // hidden.
            videoView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Sets up the player SDK config, but only when running in the app's main process.
     */
    private void initle() {
        String processName = getProcessName(this, android.os.Process.myPid());
        // Compares this process's name with the package name, so other processes of the app skip
        // the setup.
        if (getApplicationInfo().packageName.equals(processName)) {
            try {
                int intHostType = 1;

                //Step1 设置开发环境
                LeCloudPlayerConfig.setHostType(intHostType);

                //Step2 完成初始化工作
                LeCloudPlayerConfig.init(getApplicationContext());

                //Step3 设置接受CDE初始化情况的消息通知
                LeCloudPlayerConfig.setmInitCmfListener(new OnInitCmfListener() {

                    @Override
                    public void onCmfCoreInitSuccess() {

                    }

                    public void onCmfCoreInitFail() {

                    }

                    /**
                     * CDE断开连接时重新初始化
                     */
                    public void onCmfDisconnected() {
                        // When the CDE link drops, init is run again; any exception is only
                        // printed.
                        try {
                            LeCloudPlayerConfig.init(getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void onCdeStartSuccess() {
                        Log.e("tag_cde", "cde_success");
                    }

                    public void onCdeStartFail() {
                        Log.e("tag_cde", "cde_fail");
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the name of the running process with the given pid, or null when the list is
     * unavailable or no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

}
