/*
 * Shows the details of one bid, named by the "bid_id" intent extra, by posting that id to the
 * server once on creation and filling the views from the JSON reply. A reply whose uid is -1 marks
 * a third-party bid: its HTML body is cleaned, put into a local asset page and shown in a WebView
 * whose images call back into Java, while any other uid shows a personal bid with the poster's
 * avatar. Both kinds fill the shared text fields, the collect icon and a column of images fetched
 * with Volley, each opening a full-screen viewer when tapped. The collect, share and profile
 * handlers read bid_id, isthird and uid, and isthird and uid only take the reply's values once the
 * detail reply has arrived. Sign-in state is read from FragmentUser.user, and actions that need it
 * send the user to the login screen when it is null.
 */
package com.valsavik.steven.unizao.activities.bid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActMyVip;
import com.valsavik.steven.unizao.activities.user.ActivityImageViewUrl;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.ListViewForScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * Views are bound once in initViews; isthird and uid start as personal-bid defaults and are
 * overwritten by the detail reply, after which the click handlers and showShare read them.
 */
public class PersonalBidDetailAct extends Activity {

    //标题
    private TextView tv_title;
    //招标人
    private TextView tv_name;
    //联系人
    private TextView tv_contacter;
    //联系电话
    private TextView tv_phone;
    //发布时间
    private TextView tv_time;
    //招标内容
    private TextView tv_bid_other_require;
    /**
     * Created on the first showListViewModel call and kept, so later calls only hand it the
     * refreshed list.
     */
    private UtilCommonAdapter<EntityMall> adapter;
    //图片
    private ListViewForScrollView listviewimginfo;
    /**
     * One EntityMall per bid image, in reply order; showShare uses the first entry's URL and the
     * image viewers receive every URL from it.
     */
    private List<EntityMall> term_img_info = new ArrayList<>();
    //招投标的项目类型
    private TextView bq_bid_contract;
    //招投标的项目城市
    private TextView bq_bid_online;
    //更多招标内容详情
    private TextView tv_moredetail;
    /**
     * Every image click checks this before starting the viewer; it starts true and nothing in this
     * class sets it false.
     */
    private boolean zoom = true;
    /**
     * Receives one ImageView per bid image, inserted at the image's list index.
     */
    private LinearLayout ll_img;
    private LinearLayout mCall;
    /**
     * Switches between the collect_bid and collect_click_bid drawables depending on the collect
     * state reported by the server.
     */
    private ImageView mCollectIv;
    //更多招标内容
    private TextView mMoreShow;
    /**
     * Made visible only when the reply carries extra detail text in bid_other_require2.
     */
    private ImageView mChange;
    //分享
    private ImageView iv_share;
    /**
     * Log tag for the raw collect responses.
     */
    private String TAG = "PerBidDetail";

    //招标id
    private String bid_id;
    //是否来自于第三方
    private boolean isthird = false;
    //第三方招标查看原页面
    private WebView wv_bid_other_require;
    //展示第三方标的界面
    private LinearLayout ll_third;
    //展示个人招标的界面
    private LinearLayout ll_personal;
    //进入招标者个人主页的按钮
    private LinearLayout ll_to_user;

    //个人招标招标人的uid
    private int uid = 0;
    //个人招标招标人的头像展示
    private ImageView iv_avatar;

    /**
     * Registered in the WebView under the name "jsCallJavaObj"; the script injected by
     * setWebImageClick calls showBigImg with the src of the tapped image.
     */
    private interface JsCallJavaObj {
        void showBigImg(String url);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews binds the views that initEvents attaches listeners to, and
        // initDatas sets bid_id before initEvents queues the request that posts it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_personal_bid_detail);
        // Translucent status bar lets the layout draw underneath the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Forces software rendering for the whole window, WebView included.
        getWindow().getDecorView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {
        // The request is only queued here, so the listeners below can fire before the reply has
        // filled isthird, uid or the phone number.
        GetBidDetail();
        mCollectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-in users toggle the collect state on the server; others are sent to the
                // login screen.
                if(FragmentUser.user!=null) {
                    collect();

                }else {
                    Intent intent = new Intent(PersonalBidDetailAct.this,ActLogin.class);
                    startActivity(intent);
                }
            }
        });
        
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用系统的拨号界面，将电话号码包装成一个Uri对象传入
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_phone.getText().toString().trim()));
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; the number is whatever tv_phone shows, trimmed, or empty
                // before the reply arrives.
                startActivity(intent);
            }
        });

        //分享
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });

        //跳转到招标者的个人主页
        ll_to_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Third-party bids have no poster profile, so the tap does nothing for them.
                if(!isthird){
                    if(FragmentUser.user!=null){
                        Intent intent = new Intent(PersonalBidDetailAct.this,BidPersonalAct.class);
                        // The poster's uid is passed as a string extra; before the reply arrives
                        // it is still 0.
                        intent.putExtra("user_id",""+uid);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(PersonalBidDetailAct.this,ActLogin.class);
                        startActivity(intent);
                    }

                }
            }
        });
    }

    /**
     * Builds the one-key share dialog from the title text, a share page keyed by bid_id and an
     * image URL.
     */
    private void showShare() {
        // The share SDK is initialised on every share, right before the dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
//关闭sso授权
        oks.disableSSOWhenAuthorize();

// title标题
        oks.setTitle(tv_title.getText().toString());
        // Personal bids share the announcement page and third-party bids a different share page;
        // both take bid_id as the id parameter.
        if(!isthird){
            // titleUrl是标题的网络链接
            oks.setTitleUrl("http://bidsite.example/index.php?g=weixin&m=index&a=sharegonggao&id="+bid_id);
            // url是分享的链接
            oks.setUrl("http://bidsite.example/index.php?g=weixin&m=index&a=sharegonggao&id="+bid_id);
        }else{
            oks.setTitleUrl("http://bidsite.example/index.php?g=weixin&m=index&a=sharesan&id="+bid_id);
            // url是分享的链接
            oks.setUrl("http://bidsite.example/index.php?g=weixin&m=index&a=sharesan&id="+bid_id);
        }

// text是分享文本
        oks.setText(tv_title.getText().toString());
// imageUrl是图片的网络路径
        if(term_img_info.size() != 0){
            // The first bid image is the share image; with no images a fixed icon URL is used
            // instead.
            oks.setImageUrl(term_img_info.get(0).getImgurl());
        }else{
            oks.setImageUrl("http://pp.myapp.com/ma_icon/0/icon_42369955_1478053130/96");
        }

// 启动分享GUI
        oks.show(this);
    }

    private void initDatas() {
        Intent intent = getIntent();
        // If the extra is missing bid_id is null, and the requests then post the string "null"
        // because bid_id+"" turns null into that text.
        bid_id = intent.getStringExtra("bid_id");
    }

    //点击页面返回的按钮
    public void finish(View view){
        // Click handler taking a View; it just closes the activity.
        finish();
    }

    //点击我有意向的按钮，已登录进入会员页，未登录跳转登录
    public void wantbid(View view){
        // Signed-in users go to the membership page, others to login.
        if(FragmentUser.user!=null){
            Intent intent = new Intent(this,ActMyVip.class);
            startActivity(intent);
        }else {
            Intent intentl = new Intent(this,ActLogin.class);
            startActivity(intentl);
        }
    }

    private void initViews() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_contacter = (TextView) findViewById(R.id.tv_contacter);
        bq_bid_contract = (TextView) findViewById(R.id.bq_bid_contract);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_bid_other_require = (TextView) findViewById(R.id.tv_bid_other_require);
        listviewimginfo = (ListViewForScrollView)findViewById(R.id.lv_imginfo);
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_moredetail = (TextView) findViewById(R.id.tv_moredetail);
        wv_bid_other_require = (WebView) findViewById(R.id.wv_bid_other_require);
        ll_personal = (LinearLayout) findViewById(R.id.ll_personal);
        ll_third = (LinearLayout) findViewById(R.id.ll_third);

        mCollectIv = (ImageView)findViewById(R.id.iv_collect);

        mMoreShow = (TextView) findViewById(R.id.tv_more);
        mChange = (ImageView) findViewById(R.id.iv_bid_detail_change);
        mCall = (LinearLayout)findViewById(R.id.ll_call);
        bq_bid_online = (TextView) findViewById(R.id.bq_bid_online);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        ll_to_user = (LinearLayout) findViewById(R.id.ll_to_user);
    }

    //获取数据信息
    private void GetBidDetail() {


        // Posts bid_id (and user_id when signed in) and expects JSON with an int "code" and, when
        // code is 0, a "data" object; Volley delivers the reply on the main thread, so the views
        // can be touched directly.
        StringRequest request = new StringRequest(Request.Method.POST, "https://bidsite.example/index.php?g=App&m=IOSv4&a=GetBidDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UtilLog.d("----->", "GetStroyDetail", s);
                Log.e("tag_GetBidDetail",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Any code other than 0 leaves the views as they are with no message.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // getInt throws JSONException when uid is missing, which ends the parse
                        // and shows the load-failure toast.
                        uid = jsonObject1.getInt("uid");
                        // uid -1 marks a bid shared from a third party, shown in the WebView
                        // section instead of the personal section.
                        if(uid==-1){
                            //来自第三方的分享标的
                            isthird = true;
                            ll_third.setVisibility(View.VISIBLE);
                            ll_personal.setVisibility(View.GONE);
                            String wvdata = jsonObject1.getString("bid_situation");
                            // Prefixes every image src with the site host so relative paths
                            // resolve, e.g. <img src="/up/a.png"> becomes <img src=" + host +
                            // /up/a.png">.
                            wvdata = replace("<img src=\"", "<img src=\"http://bidsite.example", wvdata);
                            // Keeps only tags and attributes allowed by the relaxed list (text
                            // formatting, tables, images and links), dropping scripts and event
                            // attributes; the second argument is the base URI for resolving
                            // relative links.
                            wvdata = Jsoup.clean(wvdata, "http://bidsite.example", Whitelist.relaxed());
                            StringBuilder sb = new StringBuilder();
                            try {
                                // The asset web.html is the page template; it is read in 1024-byte
                                // chunks and each chunk is decoded as UTF-8.
                                InputStream is = getAssets().open("web.html");
                                byte[] buf = new byte[1024];
                                int length = 0;
                                while ((length = is.read(buf)) != -1) {
                                    sb.append(new String(buf, 0, length, "utf-8"));
                                }
                                is.close();
                            } catch (IOException e) {
                            }
                            Document document = Jsoup.parse(sb.toString());
                            // The cleaned bid HTML replaces the content of the first element with
                            // class "text-content" in the template.
                            Element eleDiv = document.getElementsByClass("text-content").first();
                            eleDiv.html(wvdata);
                            Elements eleTab = document.getElementsByTag("table");
                            if (eleTab.size() != 0) {
                                for (Element item : eleTab) {
                                    // Every table is set to 100% width so wide tables fit the
                                    // view's width.
                                    item.attr("width", "100%");
                                }
                            }
                            wvdata = document.toString();


                            // JavaScript must be on for the image click script injected after the
                            // page loads.
                            wv_bid_other_require.getSettings().setJavaScriptEnabled(true);
                            wv_bid_other_require.loadDataWithBaseURL(null,wvdata,"text/html","utf-8",null);
                            //在js中调用本地java方法
                            wv_bid_other_require.addJavascriptInterface(new JsCallJavaObj() {
                                @Override
                                @JavascriptInterface
                                public void showBigImg(String url) {
                                    ArrayList<String> imageUrlList = new ArrayList<String>();
                                    imageUrlList.add(url);
                                    final Intent intent = new Intent(PersonalBidDetailAct.this,
                                            ActivityImageViewUrl.class);
                                    intent.putStringArrayListExtra("images", imageUrlList);
                                    intent.putExtra("index", 0);
                                    if(zoom){
                                        startActivity(intent);
                                    }

                                }
                            }, "jsCallJavaObj");
                            wv_bid_other_require.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    // Handlers can only be bound after the page's img elements
                                    // exist, so the click script runs when loading finishes.
                                    setWebImageClick(view);
                                }
                            });
                        }else{
                            //个人用户发布的招标信息
                            iv_avatar.setVisibility(View.VISIBLE);
                            Glide.with(PersonalBidDetailAct.this)
                                    .load(jsonObject1.getString("user_img"))
                                    .into(iv_avatar);
                        }
                        // The fields below are filled for both kinds of bid; a missing key throws
                        // and ends the fill at that point.
                        tv_name.setText(jsonObject1.getString("bid_sponsor"));
                        tv_time.setText(jsonObject1.getString("create_time"));
                        tv_title.setText("【招标名称】"+jsonObject1.getString("bid_name"));
                        tv_contacter.setText(jsonObject1.getString("contacter"));
                        // With no other requirements only the content line is shown; otherwise a
                        // second line is added, e.g. "招标内容：X\n其他要求：Y".
                        if(jsonObject1.getString("bid_other_require").equals("")){
                            tv_bid_other_require.setText("招标内容："+jsonObject1.getString("bid_situation"));
                        }else{
                            tv_bid_other_require.setText("招标内容："+jsonObject1.getString("bid_situation")+"\n"+"其他要求："+jsonObject1.getString("bid_other_require"));
                        }

                        // Non-empty extra detail is shown with its toggle icon; an empty one hides
                        // both the "more" label and the detail text.
                        if(!jsonObject1.getString("bid_other_require2").equals("")){
                            tv_moredetail.setText(jsonObject1.getString("bid_other_require2"));
                            mChange.setVisibility(View.VISIBLE);
                        }else{
                            mMoreShow.setVisibility(View.GONE);
                            tv_moredetail.setVisibility(View.GONE);
                        }

                        tv_phone.setText(jsonObject1.getString("contacter_number"));
                        // collect 1 means the signed-in user already collected this bid; any other
                        // value keeps the layout's icon.
                        if(jsonObject1.getInt("collect")==1){
                            mCollectIv.setImageResource(R.drawable.collect_click_bid);
                        }
                        //工程数据信息
                        bq_bid_contract.setText(jsonObject1.getString("bid_project_type"));
                        bq_bid_online.setText(jsonObject1.getString("bid_project_city"));

                        // Cleared before refilling so the list holds only this reply's images.
                        term_img_info.clear();
                        //工程图片信息
                        JSONArray jsonArrayImginfo = jsonObject1.getJSONArray("bid_images");
                        // Each element of bid_images contributes its "link" string as an image
                        // URL.
                        for (int i = 0; i < jsonArrayImginfo.length(); i++) {
                            JSONObject jsonObjectimginfo = jsonArrayImginfo.getJSONObject(i);
                            //工程图片信息
                            EntityMall entityMallimg = new EntityMall();
                            entityMallimg.setImgurl(jsonObjectimginfo.getString("link"));
                            term_img_info.add(entityMallimg);
                        }
                        final List<View> viewlist = new ArrayList<View>();
                        for (int i = 0; i < term_img_info.size(); i++) {
                            final ImageView imageView = new ImageView(PersonalBidDetailAct.this);
                            final LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Image width is the screen width minus 30dp, e.g. 1080 px at density
                            // 3 gives 1080 - 90 = 990 px.
                            final int width = UtilDisplay.screenWidth - UtilDisplay.dip2px(PersonalBidDetailAct.this, 30);
                            // Volley decodes the image at most width wide and three widths tall,
                            // in ARGB_8888.
                            ImageRequest request = new ImageRequest(term_img_info.get(i).getImgurl(),
                                    new Response.Listener<Bitmap>() {
                                        @Override
                                        public void onResponse(Bitmap bitmap) {
                                            if (bitmap != null) {
                                                // Height-to-width ratio keeps the aspect, e.g. an
                                                // 800x600 bitmap gives 0.75 and a 990 px width gives
                                                // a height of 742 px after int truncation of 742.5.
                                                double ratio =
                                                        Double.valueOf(bitmap
                                                                .getHeight())
                                                                / Double.valueOf(bitmap
                                                                .getWidth());
                                                para.width = width;
                                                para.height = (int) (width * ratio);
                                                int px = UtilDisplay
                                                        .dip2px(PersonalBidDetailAct.this, 15);
                                                // Left and top margins are 15dp, right and bottom
                                                // half that, e.g. 45 px and 22 px at density 3 after
                                                // integer division.
                                                para.setMargins(px, px, px / 2, px / 2);
                                                imageView.setLayoutParams(para);
                                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                imageView.setImageBitmap(bitmap);
                                            }
                                        }
                                    }, width, width * 3, Bitmap.Config.ARGB_8888,
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {

                                        }
                                    });
                            ServiceApi.queue.add(request);
                            viewlist.add(imageView);
                            // Inserting at index i keeps the on-screen order equal to the list
                            // order.
                            ll_img.addView(imageView, i);
                        }
                        for (int i = 0; i < viewlist.size(); i++) {
                            // The final copy k lets each listener open the viewer at its own
                            // image's index.
                            final int k = i;
                            viewlist.get(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Intent intent = new Intent(PersonalBidDetailAct.this,
                                            ActivityImageViewUrl.class);
                                    ArrayList<String> listImageDir = new ArrayList<>();
                                    for (int j = 0; j < term_img_info.size(); j++) {
                                        listImageDir.add(term_img_info.get(j).getImgurl());
                                    }
                                    intent.putStringArrayListExtra("images", listImageDir);
                                    intent.putExtra("index", k);
                                    if(zoom){
                                        startActivity(intent);
                                    }

                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PersonalBidDetailAct.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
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
                // user_id is sent only when signed in; bid_id is always sent.
                if(FragmentUser.user!=null){
                    map.put("user_id", FragmentUser.user.getId()+"");
                }
                map.put("bid_id", bid_id+"");
                // The parameter map is passed through ServiceApi.getSigAndParam, and the map it
                // returns is what gets posted.
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);

    }


    /**
     * Loading a javascript: URL runs the script in the current page, giving each img an onclick
     * that passes its src to jsCallJavaObj.showBigImg.
     */
    private void setWebImageClick(WebView view) {
        String jsCode = "javascript:(function(){" + "var imgs=document.getElementsByTagName(\"img\");"
                + "for(var i=0;i<imgs.length;i++){" + "imgs[i].onclick=function(){"
                + "window.jsCallJavaObj.showBigImg(this.src);" + "}}})()";
        wv_bid_other_require.loadUrl(jsCode);

    }

    //招标图片的适配器
    private void showListViewModel() {
        // Binds the image list adapter to term_img_info on the first call; later calls pass the
        // refreshed list to onDataChange.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityMall>(this,term_img_info,R.layout.item_bid_img) {
                @Override
                public void convert(final UtilViewHolder holder, EntityMall item) {
                    ImageView iv_img = (ImageView) holder.getView(R.id.iv_img);

                    Glide.with(PersonalBidDetailAct.this).load(item.getImgurl())
                            .into(iv_img);
                    iv_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent(PersonalBidDetailAct.this,
                                    ActivityImageViewUrl.class);
                            ArrayList<String> listImageDir = new ArrayList<>();
                            for (int j = 0; j < term_img_info.size(); j++) {
                                listImageDir.add(term_img_info.get(j).getImgurl());
                            }
                            intent.putStringArrayListExtra("images", listImageDir);
                            // The viewer opens at the row's position among all bid image URLs.
                            intent.putExtra("index", holder.getPosition());
                            if(zoom){
                                startActivity(intent);
                            }

                        }
                    });
                }
            };
            listviewimginfo.setAdapter(adapter);
        } else {
            adapter.onDataChange(term_img_info);
        }
    }
    /**
     * Replaces every occurrence of from in source, left to right, and returns null when any
     * argument is null, e.g. replace("a", "b", "banana") appends "bb", "nb", "nb" and then "" to
     * give "bbnbnb".
     */
    public static String replace(String from, String to, String source)
    {
        if (source == null || from == null || to == null)
            return null;
        StringBuffer bf = new StringBuffer("");
        int index = -1;
        while ((index = source.indexOf(from)) != -1) {
            bf.append(source.substring(0, index) + to);
            // Searching restarts after the inserted text, so a to that contains from is not
            // replaced again.
            source = source.substring(index + from.length());
            index = -1;
        }
        bf.append(source);
        return bf.toString();
    }
    
    /**
     * Posts a collect request for this bid; the server's info message decides the icon, so the
     * same button both collects and uncollects.
     */
    private void collect() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://bidsite.example/index.php?g=App&m=IOSv4&a=collect",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Logs the raw collect response under TAG.
                            Log.e(TAG,"onResponse() called with: s = [" + s + "]");
                            final int code = jsonObject.getInt("code");
                            if (code == 0) {
                                String info = jsonObject.getString("info");
                                Toast.makeText(PersonalBidDetailAct.this, info, Toast.LENGTH_SHORT).show();
                                // Only the exact success message shows the filled icon; any other
                                // info with code 0 shows the empty icon.
                                if(info.equals("收藏成功")){
                                    mCollectIv.setImageResource(R.drawable.collect_click_bid);
                                }else {
                                    mCollectIv.setImageResource(R.drawable.collect_bid);
                                }
                            } else {
                                // A non-zero code shows a generic submit-failed toast and leaves
                                // the icon unchanged.
                                Toast.makeText(PersonalBidDetailAct.this, "提交失败！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server errors leave the icon unchanged and show a retry toast.
                Toast.makeText(PersonalBidDetailAct.this, "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                        map.put("user_id", FragmentUser.user.getId() + "");
                }
                // post_table names the kind of record being collected and post_id names this bid.
                map.put("post_table", "bid");
                map.put("post_id", bid_id+"");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

}
