/*
 * Loads one product from the server and shows it as a detail page: banner pager, detail images,
 * HTML description, stock and shipping flags, the latest comments and a popup for picking spec and
 * quantity. onCreate reads product_id from the intent, shows a progress dialog and posts
 * GetProductDetail. Its success callback fills the text views and the image and spec lists, then
 * calls data2view to build the pager and dismiss the dialog, then GetCommonts for comments and
 * GetCustomers, which leads to chat SDK setup, login and a nickname provider. The chosen spec
 * lives in two places: the selected flags in specList and the spec_id, spec_price and spec_title
 * fields, where spec_id 0 means nothing is chosen. The popup's buttons use these fields to add to
 * the cart or to open order submission.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActivityImageViewUrl;
import com.valsavik.steven.unizao.activities.user.ChatActivity;
import com.valsavik.steven.unizao.entities.EntityComment;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.entities.EntitySpec;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.CircleNetworkImage;
import com.valsavik.steven.unizao.views.DialogProcess;
import com.valsavik.steven.unizao.views.ImageViewCircle;
import com.valsavik.steven.unizao.views.ListViewForScrollView;
import com.valsavik.steven.unizao.views.flowlayout.FlowLayout;
import com.valsavik.steven.unizao.views.flowlayout.TagAdapter;
import com.valsavik.steven.unizao.views.flowlayout.TagFlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页
 */
public class ActGoodDetail extends Activity {
    /**
     * Log tag used by the request callbacks; other calls log under ad-hoc tags.
     */
    private static final String TAG = "tag_ActGoodDetail";
    /**
     * Container for the pager's dot indicators, looked up in data2view.
     */
    private ViewGroup group;
    /**
     * Holds the most recent dot created in data2view's indicator loop; the image loops use local
     * variables of the same name that shadow it.
     */
    private ImageView imageView;
    /**
     * One dot per banner page, indexed like pageViews; rebuilt in data2view and read by
     * GuidePageChangeListener.
     */
    private ImageView[] imageViews;
    // 包裹滑动图片
    private ArrayList<View> pageViews;
    /**
     * Banner pager, fed by GuidePageAdapter from pageViews.
     */
    private android.support.v4.view.ViewPager viewPager;
    private LinearLayout ll_shopper;
    /**
     * tv_price first shows product_price/unit; when specs exist it is overwritten with the lowest
     * spec price.
     */
    private TextView tv_title, tv_price, tv_kucun, tv_comments;
    /**
     * Renders the product_info HTML from the detail response.
     */
    private WebView wv_product_info;
    private TextView tv_activity_gooddetail_refund, tv_activity_gooddetail_pick;
    private ImageView iv_collection;
    private TextView tv_tocar, tv_buynow;
    private LinearLayout ll_xiaoxi;
    private ListViewForScrollView listviewcomment;
    private ListViewForScrollView listviewimginfo;
    /**
     * Parent into which detail images are inserted starting at child index 2.
     */
    private LinearLayout ll_gooddetail;
    private TextView tv_sellnum;
    /**
     * Notice line, shown for a delisted product or zero stock and hidden otherwise.
     */
    private TextView tv_tip;
    private LinearLayout ll_spec;
    private TextView tv_spec;
    private TextView tv_brand;
    private TextView tv_province_city;
    private TextView tv_baoyou;

    /**
     * Banner images from product_images. The first entry is also the share image and the popup
     * thumbnail.
     */
    private List<EntityMall> term_img_g;
    /**
     * Detail images from product_info_images, shown stacked below the banner.
     */
    private List<EntityMall> term_img_info;
    /**
     * Specs from product_specs. The selected flags here drive the tag, list and grid styling and
     * the price in Setsizeprice.
     */
    private List<EntitySpec> specList;
    private List<EntityComment> commentList;
    /**
     * Seller profiles from GetCustomers, rebuilt on each successful response.
     */
    private List<EntityComment> hxcusList;
    private List<EntitySpec> listspec;

    /**
     * Comment adapter. It stays null until the first comment response, so later responses only
     * refresh its data.
     */
    private UtilCommonAdapter adapter;
    /**
     * Spec list adapter for the popup. A new one is built each time the popup opens, before any
     * item click can use it.
     */
    private UtilCommonAdapter adaptersize;
    private UtilCommonAdapter adapterimg;
    /**
     * Spec grid adapter for the popup, also rebuilt on each open.
     */
    private UtilCommonAdapter adapter1;

    /**
     * Created and shown in initEvents. It is dismissed and set to null by data2view or by the
     * detail request's failure paths; the null checks keep it from being dismissed twice.
     */
    private DialogProcess dialogProcess;// 等待弹出框
    /**
     * Taken from the intent extra, -1 when absent, then replaced by the server's product_id once
     * details load.
     */
    private int product_id;
    /**
     * Seller id from the detail response. Chat, the shop page and GetCustomers use it, and it
     * stays null until details arrive.
     */
    private String product_uid;
    /**
     * Quantity sent by AddShopCar and passed to the order screen; reset to min_amount whenever the
     * popup opens.
     */
    private int product_num = 1;
    /**
     * 0 means no spec chosen; both popup action buttons refuse to proceed while it is 0.
     */
    private int spec_id = 0;
    /**
     * Price of the chosen spec, kept as the server string and copied into mallspf on purchase.
     */
    private String spec_price = "0";
    private String spec_title = "";
    /**
     * Stock count from the detail response, shown in the popup.
     */
    private int kucun = 0;
    /**
     * Quantity view inside the current popup. Its text is the number Setsizeprice multiplies by.
     */
    private TextView tv_buynum;
    private ListView lv_list;
    private GridView gv_gv;
    private String minprice = "";
    private TagFlowLayout id_flowlayout;
    int colnum = 1;
    private ImageViewCircle iv_sizeimg;
    /**
     * Set false for one device manufacturer in initEvents. Tapping an image then opens no viewer.
     */
    private boolean zoom = true;
    /**
     * Minimum order quantity from the server. The popup starts its counter here and will not go
     * below it.
     */
    private int min_amount = 1;
    private EaseUI easeUI;
    /**
     * Total-price view of the current popup, written only by Setsizeprice.
     */
    private TextView tv_pricepop;
    /**
     * Product snapshot (title, price, first image) built from the detail response and completed
     * with spec and quantity before it is saved for the order screen.
     */
    private EntityMall mallspf;

    /**
     * Order matters here: views are looked up before listeners attach to them, product_id is read
     * before GetProductDetail posts it, and the dialog exists before any callback tries to dismiss
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_good_detail);
        // 设置状态栏透明,4.4以上沉浸式状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Lists are created empty before any network callback can clear or fill them.
        term_img_g = new ArrayList<>();
        term_img_info = new ArrayList<>();
        specList = new ArrayList<>();
        commentList = new ArrayList<>();
        hxcusList = new ArrayList<>();
        listspec = new ArrayList<>();
        // Starting with a null adapter makes showListViewComments build the comment adapter on the
        // first response.
        adapter = null;
        adaptersize = null;
        adapterimg = null;
        adapter1 = null;
        dialogProcess = null;
        initViews();
        initDatas();
        initEvents();
        GetProductDetail();
    }

    /**
     * Attaches click handlers. Most actions need a logged-in user in FragmentUser.user and
     * otherwise open the login screen. It also shows the loading dialog and sets the zoom flag.
     */
    private void initEvents() {
        // 添加到购物车
        tv_tocar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentUser.user == null) {
                    tologin();
                } else {
                    showPopSelect();
                }
            }
        });
        // 立即购买
        tv_buynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentUser.user == null) {
                    tologin();
                } else {
                    showPopSelect();
                }
            }
        });
        // 消息
        ll_xiaoxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // product_uid is null until the detail response arrives, so an early tap passes a
                // null userId.
                Log.e("tag", "seller:" + product_uid);
                if (FragmentUser.user == null) {
                    tologin();
                } else {
                    // Opens a chat whose userId is the seller id taken from the detail response.
                    startActivity(new Intent(ActGoodDetail.this, ChatActivity.class).putExtra("userId", product_uid));
                }

            }
        });
        // 收藏
        iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentUser.user == null) {
                    tologin();
                } else {
                    // Each tap posts Collect, and the server's reply decides the icon.
                    Collect();
                }
            }
        });
        // 选择规格
        ll_spec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other handlers this one does not check login, so specs can be browsed
                // while logged out.
                showPopSelect();
            }
        });

        // Shown before the detail request completes. data2view or the request's error paths close
        // it.
        dialogProcess = new DialogProcess(ActGoodDetail.this);
        dialogProcess.show();
        // On the one matched manufacturer string, zoom becomes false and image taps open nothing.
        String MANUFACTURER = Build.MANUFACTURER;
        if (MANUFACTURER.equals("OPPO")) {
            zoom = false;
        }
        Log.e("tagMANUFACTURER", MANUFACTURER);

        ll_shopper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentUser.user == null) {
                    tologin();
                } else {
                    // Opens the seller's shop page, keyed by the same seller id the chat uses.
                    startActivity(new Intent(ActGoodDetail.this, ShopDetailAct.class).putExtra("user_id", product_uid));
                }
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; passes product_id to the rating list as a
     * string.
     */
    public void more(View v) {
        Intent intent1 = new Intent(this, ActRateList.class);
        Log.e("tagmore", product_id + "");

        intent1.putExtra("product_id", product_id + "");
        startActivity(intent1);
    }

    /**
     * Every login-gated action falls back to this, which only opens the login screen and does not
     * retry the action.
     */
    private void tologin() {
        Intent intentl = new Intent(ActGoodDetail.this, ActLogin.class);
        startActivity(intentl);
    }


    /**
     * 分享
     */

    public void share(View v) {
        // Click entry point for sharing; all the work happens in showShare.
        Log.e("tag", "sharegood");
        showShare();
    }

    /**
     * Builds a one-key share: the product title serves as both title and text, the link is built
     * from product_id, and the image is the first banner or a fixed fallback.
     */
    private void showShare() {
        // The share SDK is initialised before each share, ahead of any OnekeyShare use.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(tv_title.getText().toString());
        // titleUrl 跳转链接
        oks.setTitleUrl("http://mall.example/index.php?g=Weixin&m=Index&a=productdetail&product_id=" + product_id);
        // text是分享文本
        oks.setText(tv_title.getText().toString());
        // imageUrl是图片的网络路径，没有商品图片时使用默认图标

        if (term_img_g.size() != 0) {
            // Uses the first banner's URL as the share picture.
            oks.setImageUrl(term_img_g.get(0).getImgurl());

        } else {
            // A fixed image is used when the product has no banner images.
            oks.setImageUrl("http://pp.myapp.com/ma_icon/0/icon_42369955_1478053130/96");
        }

        // 分享链接
        oks.setUrl("http://mall.example/index.php?g=Weixin&m=Index&a=productdetail&product_id=" + product_id);

        // 启动分享GUI
        oks.show(this);
    }


    /**
     * Posts a collect request for this product. On code 0 the server's info text is shown as a
     * toast and also picks the icon; other codes show a failure toast, and a JSON parse error is
     * only printed.
     */
    private void Collect() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall.example/index.php?g=App&m=IOSv4&a=Collect", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e(TAG, "onResponse() called with: s = [" + s + "]");

                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String info = jsonObject.getString("info");
                        Toast.makeText(ActGoodDetail.this, info, Toast.LENGTH_SHORT).show();
                        // Only an info that equals the success message gives the filled icon; any
                        // other info text is treated as not collected.
                        if (info.equals("收藏成功")) {
                            iv_collection.setImageResource(R.drawable.collect_white);
                        } else {
                            iv_collection.setImageResource(R.drawable.collect_gray);

                        }
                    } else {
                        Toast.makeText(ActGoodDetail.this, "提交失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error leaves the icon unchanged and only shows a toast.
                Toast.makeText(ActGoodDetail.this, "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // user_id is added only when logged in, so a logged-out request carries just the
                // table and post id.
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("post_table", "product");
                map.put("post_id", product_id + "");
                // The map goes through ServiceApi.getSigAndParam, and whatever that returns is
                // what Volley posts.
                return ServiceApi.getSigAndParam(map);
            }
        };
        // All requests share the single ServiceApi queue.
        ServiceApi.queue.add(request);
    }

    public void hxseller(View v) {

    }

    /**
     * getIntExtra falls back to -1 when the caller did not pass product_id.
     */
    private void initDatas() {
        product_id = getIntent().getIntExtra("product_id", -1);
    }

    /**
     * Overload with a View parameter so a click can close the page.
     */
    public void finish(View v) {
        finish();
    }

    /**
     * 数据处理view
     */
    private void data2view() {
        // Runs only from the detail callback, after term_img_g and term_img_info are filled.
        // pageViews is rebuilt from scratch on each call.
        pageViews = new ArrayList<View>();
// 样式第1步：这里把图片转成ImageView加到pageViews中
        for (int i = 0; i < term_img_g.size(); i++) {
            // Each banner image is wrapped in its own LinearLayout, and that wrapper is what the
            // pager holds.
            LinearLayout layout = new LinearLayout(ActGoodDetail.this);
            ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // final so the async image callback can set the bitmap on this exact view.
            final ImageView imageView = new ImageView(ActGoodDetail.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            RequestQueue mQueue = ServiceApi.queue;
            // Volley scales the banner down to fit within 500x500 and decodes it as RGB_565.
            ImageRequest imageRequest = new ImageRequest(
                    term_img_g.get(i).getImgurl(),
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            // The click handler is attached only after the bitmap arrives. A
                            // failed image shows the error drawable and cannot be tapped.
                            imageView.setImageBitmap(response);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Log.e("tag", "onclickimage");
                                    Intent intent = new Intent(ActGoodDetail.this, ActivityImageViewUrl.class);
                                    // The viewer gets every banner URL, in list order. No index of
                                    // the tapped image is passed.
                                    ArrayList<String> listImageDir = new ArrayList<String>();
                                    //图片地址遍历打包如intent
                                    for (int j = 0; j < term_img_g.size(); j++) {
                                        listImageDir.add(term_img_g.get(j).getImgurl());
                                    }
                                    //传递图片集合
                                    intent.putStringArrayListExtra("images", listImageDir);
                                    // Skipped when zoom is false, so taps do nothing on the
                                    // flagged manufacturer.
                                    if (zoom) {

                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }, 500, 500, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed load shows a placeholder and sets no click listener.
                    imageView.setImageResource(R.drawable.error_image);
                }
            });
            mQueue.add(imageRequest);
            // The view is added at once, so its page is empty until the bitmap arrives.
            layout.addView(imageView, ltp);

            pageViews.add(layout);
        }

        final boolean zoomFlag[] = new boolean[1];
        zoomFlag[0] = false;
        for (int i = 0; i < term_img_info.size(); i++) {
            // Builds one ImageView per detail image and sizes it to the screen width once its
            // bitmap loads.
            final ImageView imageView = new ImageView(this);
            final LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Target width is the screen width minus 30dp. Example: a 1080px screen at density 3
            // gives 1080 - 90 = 990px.
            final int width = UtilDisplay.screenWidth - UtilDisplay.dip2px(this, 30);
            ImageRequest request = new ImageRequest(
                    term_img_info.get(i).getImgurl(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // 含义：与原图片的比例相对应
                    if (bitmap != null) {
                        // Doubles keep the aspect ratio from being truncated by integer division.
                        double h = bitmap.getHeight(), w = bitmap.getWidth();

                        // Height follows the bitmap's ratio. Example: an 800x1200 bitmap gives
                        // scale 1.5, so at width 990 the height is 1485.
                        double scale = h / w;
                        para.width = width;
                        para.height = (int) (width * scale);

                        // 15dp on the top and left sides and half that on the others. Example: at
                        // density 3 that is 45px and 45/2 = 22px.
                        int margin5 = UtilDisplay.dip2px(ActGoodDetail.this, 15);
                        int margin_5 = margin5 / 2;
                        para.setMargins(margin5, margin5, margin_5, margin_5);
                        // Layout params are applied only on success, so until then, or after a
                        // failure, the view keeps the default params it was added with.
                        imageView.setLayoutParams(para);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageBitmap(bitmap);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ActGoodDetail.this, ActivityImageViewUrl.class);
                                ArrayList<String> listImageDir = new ArrayList<String>();
                                //图片地址遍历打包如intent
                                for (int j = 0; j < term_img_info.size(); j++) {
                                    listImageDir.add(term_img_info.get(j).getImgurl());
                                }
                                //传递图片集合
                                intent.putStringArrayListExtra("images", listImageDir);
                                if (zoom) {

                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }, width, width * 3, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            ServiceApi.queue.add(request);
            // Inserting at i+2 places the detail images after the first two children, in list
            // order. addView needs the parent to already hold at least two children for the first
            // insert.
            ll_gooddetail.addView(imageView, i + 2);
        }

        // Sized to the banner count, so onPageSelected indexes it the same way as the pages.
        imageViews = new ImageView[pageViews.size()];
        // 在此处把小圆点的图片根据图片个数显示在group里
        group = (ViewGroup) findViewById(R.id.viewGroup);
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(ActGoodDetail.this);
            // Fixed 40x40px dots with 20px side padding.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
            imageView.setPadding(20, 0, 20, 0);
            imageViews[i] = imageView;
            // Page 0 is the page shown first, so it takes the current-page drawable and every
            // other dot takes the other one, matching onPageSelected.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.ic_indicator_normal);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.ic_indicator_selected);
            }
            group.addView(imageViews[i]);
        }

// 样式第2步：这里把要显示的View（pageViews）填到GuidePageAdapter里面去
        viewPager.setAdapter(new GuidePageAdapter());
// 样式第3步：滑动的View监听
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // Nulling after dismissal makes the error paths' null checks skip a second dismiss.
        dialogProcess.dismiss();
        dialogProcess = null;
    }

    /**
     * Binds every view field from the content layout; it must run before anything else touches
     * those fields.
     */
    private void initViews() {
        viewPager = (android.support.v4.view.ViewPager) findViewById(R.id.guidePages);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The price field binds to the tv_order_price id.
        tv_price = (TextView) findViewById(R.id.tv_order_price);
        tv_kucun = (TextView) findViewById(R.id.tv_kucun);
        tv_comments = (TextView) findViewById(R.id.tv_comments);
        wv_product_info = (WebView) findViewById(R.id.wv_product_info);
        tv_activity_gooddetail_refund = (TextView) findViewById(R.id.tv_activity_gooddetail_refund);
        tv_activity_gooddetail_pick = (TextView) findViewById(R.id.tv_activity_gooddetail_pick);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        tv_tocar = (TextView) findViewById(R.id.tv_tocar);
        tv_buynow = (TextView) findViewById(R.id.tv_buynow);
        ll_xiaoxi = (LinearLayout) findViewById(R.id.ll_xiaoxi);
        listviewcomment = (ListViewForScrollView) findViewById(R.id.lv_comments);
        listviewimginfo = (ListViewForScrollView) findViewById(R.id.lv_imginfo);
        ll_gooddetail = (LinearLayout) findViewById(R.id.ll_gooddetail);
        tv_sellnum = (TextView) findViewById(R.id.tv_sellnum);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        ll_spec = (LinearLayout) findViewById(R.id.ll_spec);
        tv_spec = (TextView) findViewById(R.id.tv_spec);
        tv_brand = (TextView) findViewById(R.id.tv_brand);
        tv_province_city = (TextView) findViewById(R.id.tv_province_city);
        ll_shopper = ((LinearLayout) findViewById(R.id.ll_shopper));
        tv_baoyou = (TextView) findViewById(R.id.tv_activity_gooddetail_baoyou);
    }

    /**
     * 取与我相关的商家
     */
    private void GetCustomers() {
        // Fetches the seller's profile (user_ids = product_uid). On code 0 it replaces hxcusList,
        // appends the same entries to the shared FragmentUser.hxproList, and then sets up chat.
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall.example/index.php?g=App&m=IOSv4&a=GetCustomers", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "GetCustomers() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Only the local list is cleared; FragmentUser.hxproList keeps what
                        // earlier calls appended.
                        hxcusList.clear();
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            EntityComment ec = new EntityComment();
                            JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                            // The entry's id is the seller id parsed from product_uid, not a value
                            // from the JSON, so the chat profile provider matches on the seller's
                            // id. A non-numeric product_uid throws NumberFormatException, which
                            // the JSONException catch does not handle.
                            ec.setId(Integer.valueOf(product_uid));
                            ec.setUser_img(jsonObjectModel.getString("user_img"));
                            ec.setUser_id(jsonObjectModel.getInt("user_id"));
                            ec.setUser_nicename(jsonObjectModel.getString("user_nicename"));
                            // The phone number is kept in the content field.
                            ec.setContent(jsonObjectModel.getString("user_phone"));
                            hxcusList.add(ec);
                            FragmentUser.hxproList.add(ec);
                        }
                        // Reached for any code-0 reply, even an empty data array.
                        HxCus();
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
                // Sends the seller id as the list of users to look up.
                map.put("user_ids", product_uid + "");

                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * 环信登录并且取该商家的昵称
     */
    private void hxLogin() {

        // Logs in to the chat server with the current user's id and password, so FragmentUser.user
        // must be non-null; HxCus checks this first. On success it loads groups and conversations
        // and then installs the nickname provider.
        EMClient.getInstance().login(FragmentUser.user.getId() + "", FragmentUser.user.getPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
                // Loads the account's groups and conversations once the login succeeds.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e("tag", "登录聊天服务器成功！" + FragmentUser.user.getId());
                sethxnicename();
            }

            @Override
            public void onProgress(int i, String s) {
                Log.e("tag", "登录聊天服务器" + i);

            }

            @Override
            public void onError(int i, String s) {
                // A login failure is only logged, and the profile provider is then not installed.
                Log.e("tag", "登录聊天服务器失败！" + FragmentUser.user.getId());
            }
        });
    }

    /**
     * Installs the provider through which chat screens resolve a username to a nickname and avatar
     * from FragmentUser.hxproList.
     */
    private void sethxnicename() {
        Log.e("tageaseui", "step1");

        easeUI = EaseUI.getInstance();
        if (easeUI != null) {
            Log.e("tageaseui", "isnotnull");
        }
        // The provider is replaced on every successful login, and each lookup scans the whole
        // shared list.
        easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

            @Override
            public EaseUser getUser(String username) {

                Log.e("tagunizao", username + "inprovider");
                // An unmatched username gets an EaseUser carrying only the username.
                EaseUser easeUser = new EaseUser(username);
                Log.e("tagsize", "size:" + FragmentUser.hxproList.size());
                for (int i = 0; i < FragmentUser.hxproList.size(); i++) {
                    Log.e("tagfor", "itemid:" + FragmentUser.hxproList.get(i).getId());
                    // Ids are compared as strings. Example: username "37" matches an entry whose
                    // id is 37. If several entries match, the last one wins.
                    if (username.equals(FragmentUser.hxproList.get(i).getId() + "")) {
                        easeUser.setNick(FragmentUser.hxproList.get(i).getUser_nicename());

                        Log.e("tagunizao", username + "-" + FragmentUser.hxproList.get(i).getUser_nicename());
                        easeUser.setAvatar(FragmentUser.hxproList.get(i).getUser_img());
                        easeUser.setNickname(FragmentUser.hxproList.get(i).getUser_nicename());
                    }
                }

                return easeUser;
            }
        });
    }

    /**
     * 初始化环信并登录
     */
    private void HxCus() {
        Log.e("tag", "get");

        // Chat options: friend invitations are not accepted automatically and auto-login is off,
        // so login happens only through hxLogin.
        EMOptions options = new EMOptions();
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.setAcceptInvitationAlways(false);
        //设置是否自动登录
        options.setAutoLogin(false);
        //初始化
        EaseUI.getInstance().init(this, options);

        // Without a logged-in user, EaseUI is initialised but no chat login happens.
        if (FragmentUser.user != null) {
            hxLogin();
        }
    }

    /**
     * 获取最新的两条商品评论
     */
    private void GetCommonts() {
        // Asks for page 1 of this product's comments and keeps at most the first two.
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall.example/index.php?g=App&m=IOSv4&a=GetCommonts", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Cleared before refilling, so the shared list the adapter shows holds
                        // only this response.
                        commentList.clear();
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        // Caps the list at two. Example: 5 comments give 2, 1 gives 1, and an
                        // empty array leaves the list empty while the adapter is still refreshed.
                        for (int i = 0; i < Math.min(2, jsonArrayData.length()); i++) {
                            EntityComment ec = new EntityComment();
                            JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                            ec.setId(jsonObjectModel.getInt("id"));
                            ec.setUser_img(jsonObjectModel.getString("user_img"));
                            ec.setUser_id(jsonObjectModel.getInt("user_id"));
                            ec.setUser_nicename(jsonObjectModel.getString("user_nicename"));
                            ec.setContent(jsonObjectModel.getString("content"));
                            ec.setCreate_time(jsonObjectModel.getString("create_time"));
                            commentList.add(ec);
                        }
                        // Runs on every code-0 reply, so the comment view always reflects the
                        // latest list.
                        showListViewComments();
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
                map.put("post_table", "product");
                map.put("post_id", product_id + "");
                map.put("page", "1");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Builds the comment adapter on the first call and afterwards only passes it the same list
     * again.
     */
    private void showListViewComments() {
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityComment>(ActGoodDetail.this, commentList, R.layout.adapter_comment) {
                @Override
                public void convert(UtilViewHolder holder, EntityComment model) {
                    // An empty comment is shown with a default praise text. getString never
                    // returns null here.
                    if (model.getContent().equals("")) {
                        holder.setText(R.id.tv_adapter_comment_content, "好评！");
                    } else {
                        holder.setText(R.id.tv_adapter_comment_content, model.getContent());
                    }
                    holder.setText(R.id.tv_adapter_comment_create_time, model.getCreate_time());
                    holder.setText(R.id.tv_adapter_comment_nicename, model.getUser_nicename());
                    CircleNetworkImage iv_img = (CircleNetworkImage) holder.getView(R.id.ivc_adapter_comment_head);
                    iv_img.setTag(model.getUser_img());
                    // Default avatar shown while the network image loads or when it fails.
                    iv_img.setDefaultImageResId(R.drawable.default_img);
                    if (iv_img.getTag().equals(model.getUser_img())) {
                        iv_img.setImageUrl(model.getUser_img(), ServiceApi.imageLoader);
                    }
                }
            };
            listviewcomment.setAdapter(adapter);
        } else {
            adapter.onDataChange(commentList);
        }
    }

    /**
     * 直接购买
     */
    private void SubmitOrder() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall.example/index.php?g=App&m=IOSv4&a=SubmitOrder", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String info = jsonObject.getString("info");
                        Toast.makeText(ActGoodDetail.this, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("product_id", product_id + "");
                map.put("product_number", "1");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * 添加到购物车
     */
    private void AddShopCar() {
        // Posts the current spec_id and product_num to the cart. The popup only calls it when
        // spec_id is not 0.
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall.example/index.php?g=App&m=IOSv4&a=AddShopCar", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        jsonObject.getString("info");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure is only logged; the user sees no message.
                Log.e(TAG, "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("product_id", product_id + "");
                // The spec and quantity are read when Volley builds the body, not when the request
                // is created.
                map.put("spec_id", spec_id + "");
                map.put("product_number", product_num + "");

                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * 获取商品详情
     */
    private void GetProductDetail() {
        // Main load. On code 0 it fills the views and lists, preselects the first spec, then calls
        // data2view, GetCommonts and GetCustomers in that order. A JSON error or network error
        // closes the dialog.
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall.example/index.php?g=App&m=IOSv4&a=GetProductDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetProductDetail", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        // A fresh snapshot for each response, completed later by the popup's buy
                        // button.
                        mallspf=new EntityMall();
                        min_amount = jsonObjectData.getInt("min_amount");
                        // The free-shipping value is displayed as the server sends it.
                        tv_baoyou.setText(jsonObjectData.getString("is_trans_free"));
                        mallspf.setTitle(jsonObjectData.getString("product_title"));

                        tv_title.setText(jsonObjectData.getString("product_title"));
                        mallspf.setPrice(jsonObjectData.getString("product_price"));

                        // Shows base price per unit. It is replaced below when specs exist.
                        tv_price.setText("¥" + jsonObjectData.getString("product_price")+"/"+ jsonObjectData.getString("product_unit"));
                        tv_sellnum.setText("销量：" + jsonObjectData.getString("product_count"));
                        product_uid = jsonObjectData.getString("product_uid");
                        // The server's product_id replaces the intent value and is used by all
                        // later requests.
                        product_id = jsonObjectData.getInt("product_id");
                        // Stock is kept as an int for the popup, while the label shows the raw
                        // string.
                        kucun = jsonObjectData.getInt("product_number");
                        tv_kucun.setText("库存：" + jsonObjectData.getString("product_number"));
                        tv_comments.setText("商品评价（" + jsonObjectData.getString("comments") + "）");
                        tv_brand.setText(jsonObjectData.getString("product_brand"));
                        tv_province_city.setText(jsonObjectData.getString("product_province") + " " + jsonObjectData.getString("product_city"));
                        tv_brand.setVisibility(View.VISIBLE);
                        // Delisting wins over low stock. Example: status 0 with stock 0 shows the
                        // delisted text, status 1 with stock 0 shows the stock warning, and status
                        // 1 with stock 5 hides the line.
                        if (jsonObjectData.getInt("product_status") == 0) {
                            tv_tip.setVisibility(View.VISIBLE);
                            tv_tip.setText("已下架");
                        } else {
                            tv_tip.setVisibility(View.GONE);
                        }
                        if (jsonObjectData.getInt("product_number") == 0) {
                            tv_tip.setVisibility(View.VISIBLE);
                            tv_tip.setText("提示：当前商品库存不足。");
                            if (jsonObjectData.getInt("product_status") == 0) {
                                tv_tip.setVisibility(View.VISIBLE);
                                tv_tip.setText("已下架");
                            }
                        }
                        // A null base URL and UTF-8 HTML prepared by UtilMethord.htmlfit2.
                        wv_product_info.loadDataWithBaseURL(null, UtilMethord.htmlfit2(jsonObjectData.getString("product_info")), "text/html", "utf-8", null);
                        // 0 means returns are not supported; any other value means they are.
                        if (jsonObjectData.getInt("product_refund") == 0) {
                            tv_activity_gooddetail_refund.setText("不支持退货");
                        } else {
                            tv_activity_gooddetail_refund.setText("支持退货");
                        }
                        // 0 shows the pick-up-only text; any other value shows the optional
                        // pick-up text.
                        if (jsonObjectData.getInt("product_pick") == 0) {
                            tv_activity_gooddetail_pick.setText("仅支持上门自提");
                        } else {
                            tv_activity_gooddetail_pick.setText("可上门自提");
                        }
                        // Uses the same two drawables as Collect, so both paths agree on what a
                        // collected product looks like.
                        if (jsonObjectData.getInt("collect") == 0) {
                            iv_collection.setImageResource(R.drawable.collect_gray);
                        } else {
                            iv_collection.setImageResource(R.drawable.collect_white);
                        }
                        // Cleared before refilling, so a repeated response does not duplicate
                        // images.
                        term_img_g.clear();
                        JSONArray jsonArrayImg = jsonObjectData.getJSONArray("product_images");
                        for (int i = 0; i < jsonArrayImg.length(); i++) {
                            JSONObject jsonObjectimg = jsonArrayImg.getJSONObject(i);
                            EntityMall mall1 = new EntityMall();
                            // The first banner also becomes the snapshot's image for the order
                            // screen.
                            if (i == 0) {
                                mallspf.setImgurl(jsonObjectimg.getString("image"));

                            }
                            mall1.setImgurl(jsonObjectimg.getString("image"));
                            mall1.setProduct_id(jsonObjectimg.getInt("id"));
                            term_img_g.add(mall1);

                        }
                        term_img_info.clear();
                        JSONArray jsonArrayImginfo = jsonObjectData.getJSONArray("product_info_images");
                        for (int i = 0; i < jsonArrayImginfo.length(); i++) {
                            JSONObject jsonObjectimginfo = jsonArrayImginfo.getJSONObject(i);
                            EntityMall mall1 = new EntityMall();
                            mall1.setImgurl(jsonObjectimginfo.getString("image"));
                            mall1.setProduct_id(jsonObjectimginfo.getInt("id"));
                            term_img_info.add(mall1);

                        }
                        specList.clear();
                        JSONArray jsonArraySpec = jsonObjectData.getJSONArray("product_specs");
                        // Tracks the lowest spec price for the price label. Example: specs priced
                        // 12.5, 9.9 and 15 give 9.9, while the 12.5 spec stays selected.
                        Float pricefix = Float.valueOf("0");
                        for (int i = 0; i < jsonArraySpec.length(); i++) {
                            JSONObject jsonObjectimginfo = jsonArraySpec.getJSONObject(i);
                            EntitySpec mall1 = new EntitySpec();
                            mall1.setSpec_id(jsonObjectimginfo.getInt("spec_id"));
                            mall1.setSpec_title(jsonObjectimginfo.getString("spec_title"));
                            mall1.setSpec_price(jsonObjectimginfo.getString("spec_price"));
                            // The first spec is selected by default, so spec_id is non-zero from
                            // the start unless the server's first spec id is 0.
                            if (i == 0) {
                                pricefix = Float.valueOf(mall1.getSpec_price());
                                mall1.setIfselected(true);
                                spec_id = mall1.getSpec_id();
                                spec_price = mall1.getSpec_price();
                                spec_title = mall1.getSpec_title();
                            }
                            if (i > 0) {
                                // Float comparison; the lowest value seen so far replaces
                                // pricefix.
                                if (pricefix > Float.valueOf(mall1.getSpec_price())) {
                                    pricefix = Float.valueOf(mall1.getSpec_price());
                                }
                            }
                            specList.add(mall1);

                        }
                        // Without specs, the base product price set earlier stays.
                        if (jsonArraySpec.length() > 0) {
                            tv_price.setText("¥" + pricefix + "/" + jsonObjectData.getString("product_unit"));
                        }
                        // data2view needs the image lists filled above. The comment and seller
                        // requests start only after it.
                        data2view();
                        GetCommonts();

                        GetCustomers();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Closes the dialog on a parse error so the page is not left blocked.
                    if (dialogProcess != null) {
                        dialogProcess.dismiss();
                        dialogProcess = null;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                // Same cleanup on network failure; the null check avoids a second dismiss.
                if (dialogProcess != null) {
                    dialogProcess.dismiss();
                    dialogProcess = null;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is sent only when logged in; the collect flag in the reply depends on
                // it.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("product_id", product_id + "");

                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Builds a new bottom popup on each call for picking a spec and quantity. It rebinds the
     * tv_buynum and tv_pricepop fields and shares specList's selected flags, so a selection made
     * here persists into the next popup.
     */
    private void showPopSelect() {
        final View view = LayoutInflater.from(ActGoodDetail.this).inflate(R.layout.video_select_sort_pop, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        final PopupWindow window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(view);
        // A focusable popup with a transparent background drawable.
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
        // Anchored at the bottom of the window's decor view.
        window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        TextView tvAddVideo = (TextView) view.findViewById(R.id.tv_pop_car);
        TextView tv_pop_buynow = (TextView) view.findViewById(R.id.tv_pop_buynow);
        // Local view that shadows the page's stock field, so the page's stock label is untouched.
        final TextView tv_kucun = (TextView) view.findViewById(R.id.tv_kucun);
        // Replaced on each open, so Setsizeprice always writes to the newest popup.
        tv_pricepop = ((TextView) view.findViewById(R.id.tv_price));
        ImageView iv_caradd = (ImageView) view.findViewById(R.id.iv_caradd);
        ImageView iv_carsub = (ImageView) view.findViewById(R.id.iv_carsub);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        tv_kucun.setText("库存" + kucun + "件");
        tv_buynum = (TextView) view.findViewById(R.id.tv_buynum);
        // The counter and product_num both restart at min_amount, dropping any quantity chosen in
        // an earlier popup.
        tv_buynum.setText(min_amount + "");
        product_num = min_amount;
        lv_list = (ListView) view.findViewById(R.id.lv_list);
        gv_gv = (GridView) view.findViewById(R.id.gv_gv);
        id_flowlayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);


        final LayoutInflater mInflater = LayoutInflater.from(this);;;

        // Draws each spec as a tag: a selected spec gets the red background with white text, the
        // others a plain background with gray text.
        final TagAdapter<EntitySpec> adapter2 = new TagAdapter<EntitySpec>(specList) {
            @Override
            public View getView(FlowLayout parent, int position, EntitySpec o) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tv,
                        id_flowlayout, false);
                if (o.isIfselected()) {
                    tv.setBackgroundResource(R.drawable.sizebackgroundred);
                    tv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tv.setBackgroundResource(R.drawable.sizebackground);
                    tv.setTextColor(getResources().getColor(R.color.text_gray_1));
                }
                tv.setText(o.getSpec_title());
                return tv;
            }
        };
        id_flowlayout.setAdapter(adapter2);
        id_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // Tapping toggles the spec. Selecting one clears every other flag, so at most one
                // stays selected; deselecting returns the fields to the none-chosen state.
                specList.get(position).setIfselected(!specList.get(position).isIfselected());
                if (specList.get(position).isIfselected()) {
                    spec_id = specList.get(position).getSpec_id();
                    spec_price = specList.get(position).getSpec_price();
                    spec_title = specList.get(position).getSpec_title();
                    tv_spec.setText(spec_title);
                    for (int i = 0; i < specList.size(); i++) {
                        if (i != position) {
                            specList.get(i).setIfselected(false);
                        }
                    }
                    // Setsizeprice reads the flags, not spec_price, so the order of these calls
                    // does not change the total.
                    Setsizeprice();
                } else {
                    // With no spec flagged, Setsizeprice shows 0 for the total.
                    Setsizeprice();

                    spec_id = 0;
                    spec_price = "0";
                    spec_title = "";
                }
                // Redraws the tags from the updated flags.
                adapter2.notifyDataChanged();
                // Returning false leaves any further handling of the tap to the flow layout.
                return false;
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Same toggle and single-choice rule as the tag click, for the list view; it then
                // refreshes adaptersize.
                specList.get(position).setIfselected(!specList.get(position).isIfselected());
                if (specList.get(position).isIfselected()) {
                    spec_id = specList.get(position).getSpec_id();
                    spec_price = specList.get(position).getSpec_price();
                    spec_title = specList.get(position).getSpec_title();
                    tv_spec.setText(spec_title);
                    for (int i = 0; i < specList.size(); i++) {
                        if (i != position) {
                            specList.get(i).setIfselected(false);
                        }
                    }
                    Setsizeprice();
                } else {
                    Setsizeprice();

                    spec_id = 0;
                    spec_price = "0";
                    spec_title = "";
                }
                adaptersize.onDataChange(specList);

            }
        });

        iv_sizeimg = (ImageViewCircle) view.findViewById(R.id.iv_sizeimg);

        // 没有商品图片时不加载缩略图
        if (term_img_g.size() != 0) {
            RequestQueue mQueue = ServiceApi.queue;
            ImageRequest imageRequest = new ImageRequest(
                    term_img_g.get(0).getImgurl(),
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            Log.d(TAG, "onResponse: ");
                            iv_sizeimg.setImageBitmap(response);

                        }
                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            mQueue.add(imageRequest);
        }
        // Rebuilds the list and grid adapters and then shows the starting total for the current
        // selection and min_amount.
        showListViewModel();
        showgridviewsize();
        Setsizeprice();
        iv_caradd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the quantity by one. There is no upper bound here.
                tv_buynum.setText((Integer.valueOf(tv_buynum.getText().toString()) + 1) + "");
                product_num = Integer.valueOf(tv_buynum.getText().toString());
            }
        });
        iv_carsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowers the quantity only while it differs from min_amount. Example: with a
                // minimum of 3, taps go 5 to 4 to 3, then a toast appears.
                if (Integer.valueOf(tv_buynum.getText().toString()) != min_amount) {
                    tv_buynum.setText((Integer.valueOf(tv_buynum.getText().toString()) - 1) + "");
                    product_num = Integer.valueOf(tv_buynum.getText().toString());
                } else {
                    ToastUtil.showShort("不可小于最小起订量");
                }
            }
        });
        tv_pop_buynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy-now needs a spec. It completes mallspf with spec and quantity and saves it
                // Base64-encoded under the mallspf key before opening the order screen.
                if (spec_id == 0) {
                    Toast.makeText(ActGoodDetail.this, "请选择商品规格", Toast.LENGTH_SHORT).show();
                } else {
                    mallspf.setPrice(spec_price);
                    mallspf.setShopcar_number(product_num);
                    mallspf.setSpec_title(spec_title);
                    mallspf.setSpec_id(spec_id);
                    String userBase64 = UtilMethord.object2Base64Str(mallspf);
                    UtilSP.put(getApplicationContext(), "mallspf", userBase64);
                    Intent intent =new Intent(ActGoodDetail.this, ActSubmitOrder.class);
                    // product_id is passed as a string, while the quantity and spec_id are passed
                    // as ints.
                    intent.putExtra("product_id", product_id + "");
                    // The type extra "rightnow" is passed to the order screen with the product.
                    intent.putExtra("type", "rightnow");
                    intent.putExtra("product_number", product_num);
                    intent.putExtra("spec_id", spec_id);
                    startActivity(intent);
                }
            }
        });
        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add-to-cart also needs a chosen spec before posting.
                if (spec_id == 0) {
                    Toast.makeText(ActGoodDetail.this, "请选择商品规格", Toast.LENGTH_SHORT).show();
                } else {
                    AddShopCar();
                }
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the window; the selection and quantity fields keep their values.
                window.dismiss();
            }
        });

    }

    /**
     * Binds a fresh spec list adapter on the popup's list. A selected spec gets the shape
     * background with white text, the others a deep-gray text.
     */
    private void showListViewModel() {
        adaptersize = new UtilCommonAdapter<EntitySpec>(ActGoodDetail.this, specList, R.layout.adapter_size) {
            @Override
            public void convert(UtilViewHolder holder, EntitySpec model) {
                TextView tv_spec_title = (TextView) holder.getView(R.id.tv_spec_title);
                holder.setText(R.id.tv_spec_title, model.getSpec_title() + "");
                if (model.isIfselected()) {
                    tv_spec_title.setBackgroundResource(R.drawable.shape);
                    tv_spec_title.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tv_spec_title.setBackgroundResource(R.drawable.sizebackground);
                    tv_spec_title.setTextColor(getResources().getColor(R.color.deepgray));
                }
            }
        };
        lv_list.setAdapter(adaptersize);
    }

    /**
     * Same spec binding for the popup's grid, but unselected specs use the lighter gray.
     */
    private void showgridviewsize() {
        adapter1 = new UtilCommonAdapter<EntitySpec>(ActGoodDetail.this, specList, R.layout.adapter_size) {
            @Override
            public void convert(UtilViewHolder holder, EntitySpec model) {
                TextView tv_spec_title = (TextView) holder.getView(R.id.tv_spec_title);
                holder.setText(R.id.tv_spec_title, model.getSpec_title() + "");
                if (model.isIfselected()) {
                    tv_spec_title.setBackgroundResource(R.drawable.shape);
                    tv_spec_title.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tv_spec_title.setBackgroundResource(R.drawable.sizebackground);
                    tv_spec_title.setTextColor(getResources().getColor(R.color.text_gray_1));
                }
            }
        };
        gv_gv.setAdapter(adapter1);
    }

    /**
     * Total = price of the flagged spec × the quantity in tv_buynum, formatted to two decimals; it
     * is 0 when no spec is flagged.
     */
    private void Setsizeprice() {
        Double priced = 0.00;
        for (int i = 0; i < specList.size(); i++) {
            // If several specs were flagged, the last one would win; the click handlers keep it to
            // one.
            if (specList.get(i).isIfselected()) {
                priced = Double.valueOf(specList.get(i).getSpec_price());
            }
        }
        String pstring = "0";
        // The ".00" pattern drops the leading zero, so sub-one values need the fix below. Example:
        // 12.5 × 3 gives "37.50".
        DecimalFormat decimalFormat = new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        pstring = decimalFormat.format((Double.valueOf(tv_buynum.getText().toString())) * priced);
        // A zero total formats as ".00" and is shown as "0".
        if (pstring.equals(".00")) {
            pstring= "0";
        }
        // Example: 0.5 × 1 formats as ".50", which splits to an empty first part and becomes
        // "0.50".
        if (pstring.split("\\.")[0].equals("")) {
            pstring= "0"+pstring;
        }
        tv_pricepop.setText(pstring);
    }


    /**
     * Pager adapter over pageViews, in which each page object is the view itself.
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count comes from the current pageViews, so the list must exist before the
            // adapter is set.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity works because instantiateItem returns the page view itself.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes the same view that instantiateItem added at that position.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        /**
         * Adds the prebuilt view for the position; pages are never inflated here.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    /**
     * Keeps the dot indicators in step with the visible banner page.
     */
    class GuidePageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Gives the current page's dot the normal drawable and every other dot the selected
         * drawable. Example: with 3 pages, selecting page 1 marks dot 1 normal and dots 0 and 2
         * selected. imageViews must be as long as the page count.
         */
        @Override
        public void onPageSelected(int arg0) {
            // 更新小圆点指示器
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0].setBackgroundResource(R.drawable.ic_indicator_normal);
                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.drawable.ic_indicator_selected);
                }
            }
        }
    }
}
