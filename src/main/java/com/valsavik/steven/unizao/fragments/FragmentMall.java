/*
 * Shows a paged grid of products, loaded with Volley POST requests, plus the filter controls that
 * narrow it. The filters are city, tag, sort order and a three-level category, and all of them
 * live in fields that GetProductList's getParams reads when a request is sent. On first creation
 * the view is inflated once and wired up. initEvents then fires GetProductSetting, which fills the
 * city, tag and sort lists and then calls GetProductList, alongside the category-tree and
 * cart-count requests. A three-tab header with a sliding cursor opens a city dropdown (left), the
 * category drawer (middle) or a tag and sort popup (right). Every pick resets or keeps mPage and
 * calls GetProductList again, and the response rewrites listMall, the list that the grid adapter
 * and the item-click handlers both index into.
 */
package com.valsavik.steven.unizao.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.valsavik.steven.unizao.activities.mall.ActGoodDetail;
import com.valsavik.steven.unizao.activities.mall.ActSearchForGood;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActShoppingCar;
import com.valsavik.steven.unizao.adapters.AdapterString;
import com.valsavik.steven.unizao.adapters.abs.BaseHolder;
import com.valsavik.steven.unizao.adapters.abs.CommonAdapter;
import com.valsavik.steven.unizao.bean.GoodsTypeBean;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.DisplayUtil;
import com.valsavik.steven.unizao.views.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the three header tabs and the cart button itself; every other view gets its
 * own anonymous listener in initEvents.
 */
public class FragmentMall extends Fragment implements View.OnClickListener {

    /**
     * Created lazily by showListViewModel and bound to gv_fragment_mall over listMall, so listMall
     * must be changed in place and never reassigned.
     */
    private CommonAdapter adapter = null;
    /**
     * Cleared when a response arrives for page 1 and appended to for later pages; item clicks read
     * product ids from it by adapter position.
     */
    private List<EntityMall> listMall = new ArrayList<>();
    private View rootView;
    /**
     * offset is the cursor's left margin inside one tab, bmpW the cursor image width and currIndex
     * the active tab (0 left, 1 middle, 2 right); onClick derives every animation distance from
     * them.
     */
    private int offset = 0;
    private int currIndex = 0;
    private int bmpW;
    private ImageView ivCursor;
    private LinearLayout ll_middle, ll_left, ll_right, ll_nogood, ll_search;
    private ListView listviewMall;
    private TextView tv_mall_type, tv_mall_middle, tv_mall_right;
    /**
     * One popup reference shared by the city, tag and sort dropdown helpers; null means no
     * dropdown is built, and the item and touch handlers reset it to null so the next tap builds a
     * fresh one.
     */
    private PopupWindow winListQuestion;
    private MyPullLayout mMyPullLayout;
    /**
     * mPullStatue is 0 after a header refresh, 1 after a footer load, and keeps the value set in
     * initDatas until the first pull; mPage is the 1-based page number sent to the server.
     */
    private int mPullStatue, mPage;
    private GridView gv_fragment_mall;
    /**
     * Request code passed to startActivityForResult when opening the search screen.
     */
    private final int to_search = 1009;
    private ImageView iv_search;
    /**
     * An empty keyword or city goes to the server as an empty value; a city of "全部城市" is turned
     * into an empty string before the request.
     */
    private String keyword = "", city = "", biaoqian = "";
    /**
     * Written by the sort dropdown as row position plus one; the request parameters compute their
     * own sort value from paixuid.
     */
    private int sort = 1;
    /**
     * Filled by GetProductSetting: cityslist and biaoqianslist get an "all" entry at index 0 ahead
     * of the server values, while sortslist holds only server values.
     */
    private List<String> cityslist = new ArrayList<String>();
    private List<String> biaoqianslist = new ArrayList<String>();
    private List<String> sortslist = new ArrayList<String>();
    private RelativeLayout rl_car;
    private TextView tv_carnum;
    private ListView mFirstTypeLv, mSecondTypeLv, mThirdTypeLv;
    private UtilCommonAdapter<GoodsTypeBean.FirstGoodsType> mFirstGoodsTypeAdapter;
    private List<GoodsTypeBean.FirstGoodsType> mFirstGoodsTypeList = new ArrayList<>();
    private UtilCommonAdapter<GoodsTypeBean.SecondGoodsType> mSecondGoodsTypeAdapter;
    private List<GoodsTypeBean.SecondGoodsType> mSecondGoodsTypeList = new ArrayList<>();
    /**
     * Row of the second-level category list that is drawn highlighted; reset to 0 whenever a new
     * first level is opened or a third level is picked.
     */
    private int mSecondTypeSelectPostion = 0;
    private UtilCommonAdapter<GoodsTypeBean.ThirdGoodsType> mThirdGoodsTypeAdapter;
    private List<GoodsTypeBean.ThirdGoodsType> mThirdGoodsTypeList = new ArrayList<>();
    /**
     * The Current types are the category levels used by the last commit, and the Temp types record
     * what the user has browsed to in the drawer; third-level clicks copy Temp into Current.
     */
    private GoodsTypeBean.FirstGoodsType mCurrentFirstGoodsType;
    private GoodsTypeBean.SecondGoodsType mCurrentSecondGoodsType;
    private GoodsTypeBean.ThirdGoodsType mCurrentThirdGoodsType;
    private GoodsTypeBean.FirstGoodsType mTempFirstGoodsType;
    private GoodsTypeBean.SecondGoodsType mTempSecondGoodsType;
    private GoodsTypeBean.ThirdGoodsType mTempThirdGoodsType;
    private DrawerLayout mDrawerLayout;
    /**
     * Selected positions in the popup's tag and sort grids; 0 is the first entry, which for tags
     * is the "全部" entry added by GetProductSetting.
     */
    private int biaoqianid = 0, paixuid = 0;
    private CommonAdapter mCityAdapter, mPaixuAdapter;
    /**
     * Category filters: product_cate1 is a first-level id, product_cate2 a second-level id and
     * product_cate a third-level id; each is sent only when non-empty.
     */
    private String product_cate = "", product_cate2 = "", product_cate1 = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated and initialised only once per fragment instance, so the
        // listeners, requests, filters and lists survive the fragment's view being destroyed and
        // recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mall, container, false);
            initViews();
            initDatas();
            initEvents();
        }
        /**
         * 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，
         * 要不然会发生这个rootview已经有parent的错误。
         */
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Hooks up all click and pull listeners, then sends the three startup requests; it runs only
     * once, from the first onCreateView.
     */
    private void initEvents() {
        rl_car.setOnClickListener(this);
        ll_left.setOnClickListener(this);
        ll_middle.setOnClickListener(this);
        ll_right.setOnClickListener(this);
        // Opens the detail screen for the tapped product, looking up its id in listMall by the
        // tapped position.
        listviewMall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActGoodDetail.class);
                intent.putExtra("product_id", listMall.get(position).getProduct_id());
                startActivity(intent);
            }
        });
        // The grid adapter is backed by listMall, so a grid position is also a listMall index.
        gv_fragment_mall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActGoodDetail.class);
                intent.putExtra("product_id", listMall.get(position).getProduct_id());
                startActivity(intent);
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActSearchForGood.class);
                startActivityForResult(intent, to_search);
            }
        });
        // Tapping the search bar and tapping the search icon open the same search screen with the
        // same request code.
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActSearchForGood.class);
                startActivityForResult(intent, to_search);
            }
        });
        // Pull-down clears the keyword both in the field and in shared preferences, then asks for
        // page 1, which makes the response replace listMall.
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout source) {
                UtilSP.put(getActivity(), "keyword", "");
                keyword = "";
                mPullStatue = 0;
                mPage = 1;
                GetProductList();
            }
        });
        // Pull-up asks for the next page; because mPage is no longer 1, the response appends to
        // listMall instead of clearing it.
        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout source) {
                mPullStatue = 1;
                mPage++;
                GetProductList();
            }
        });
        // GetProductSetting calls GetProductList from its response, so the first product request
        // goes out only after the filter lists have been rebuilt (or their parsing has failed).
        GetProductSetting();
        getGoodsTypeData();
        GetShopCarNumber();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a logged-in user gets the chat login and cart refresh. listMall stays empty until
        // the first product page arrives, so a resume before then skips the cart request that
        // initEvents has already sent.
        if (FragmentUser.user != null) {
            hxLogin();
            if (listMall.size() != 0) {
                GetShopCarNumber();
            }
        }
    }

    private void hxLogin() {
        // Logs into the chat server with the user id as a string and the stored password. On
        // success it loads groups and conversations; progress and failure are only logged, and no
        // state in this fragment changes.
        EMClient.getInstance().login("" + FragmentUser.user.getId(), FragmentUser.user.getPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e("tag", "登录聊天服务器成功！" + FragmentUser.user.getId());
            }
            @Override
            public void onProgress(int progress, String status) {
                Log.e("tag", "登录聊天服务器" + progress);
            }
            @Override
            public void onError(int code, String message) {
                Log.e("tag", "登录聊天服务器失败！" + FragmentUser.user.getId());
            }
        });
    }

    private void initDatas() {
        // Starts each fragment instance with no stored keyword; it must run after initViews
        // because InitImageView positions ivCursor.
        UtilSP.put(getActivity(), "keyword", "");
        InitImageView();
        // This starting value is what GetProductList checks for to clear listMall again before the
        // first pull gesture.
        mPullStatue = 1992;
        mPage = 1;
    }

    private void initViews() {
        listviewMall = (ListView) rootView.findViewById(R.id.lv_fragment_mall);
        ll_left = (LinearLayout) rootView.findViewById(R.id.ll_left);
        ll_middle = (LinearLayout) rootView.findViewById(R.id.ll_middle);
        ll_right = (LinearLayout) rootView.findViewById(R.id.ll_right);
        ivCursor = (ImageView) rootView.findViewById(R.id.iv_activity_want_buy_specification_list_cursor);
        iv_search = (ImageView) rootView.findViewById(R.id.iv_search);
        mMyPullLayout = (MyPullLayout) rootView.findViewById(R.id.mpl_fragment_story);
        tv_mall_type = (TextView) rootView.findViewById(R.id.tv_mall_type);
        tv_mall_middle = (TextView) rootView.findViewById(R.id.tv_mall_middle);
        tv_mall_right = (TextView) rootView.findViewById(R.id.tv_mall_right);
        mFirstTypeLv = (ListView) rootView.findViewById(R.id.lv_activity_goods_type_first);
        mSecondTypeLv = (ListView) rootView.findViewById(R.id.lv_activity_goods_type_second);
        mThirdTypeLv = (ListView) rootView.findViewById(R.id.lv_activity_goods_type_third);
        mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.dl_activity_goods_type);
        ll_nogood = (LinearLayout) rootView.findViewById(R.id.ll_nogood);
        gv_fragment_mall = (GridView) rootView.findViewById(R.id.gv_fragment_mall);
        ll_search = (LinearLayout) rootView.findViewById(R.id.ll_search);
        tv_carnum = (TextView) rootView.findViewById(R.id.tv_carnum);
        rl_car = (RelativeLayout) rootView.findViewById(R.id.rl_car);
    }

    private void InitImageView() {
        // Centres the cursor inside the first of three equal tabs. Example: a 1080 px wide screen
        // and a 120 px cursor give offset = (360 - 120) / 2 = 120, so the cursor starts 120 px
        // from the left.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor)
                .getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        ivCursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    private void showListViewModel() {
        // The first call creates the grid adapter over listMall; later calls only notify it,
        // because the adapter already holds the same list that the response handler has just
        // changed.
        if (adapter == null) {
            adapter = new CommonAdapter<EntityMall>(listMall, R.layout.adapter_main_model_gv) {
                @Override
                public void convert(BaseHolder holder, int position, EntityMall model) {
                    holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                    holder.setText(R.id.tv_order_price, "" + model.getPrice());
                    holder.setText(R.id.tv_danwei, "/" + model.getProduct_unit());
                    holder.setText(R.id.tv_seennum, model.getSeennum());
                    holder.setText(R.id.tv_sellnum, "已售" + model.getSellnum());
                    holder.setText(R.id.tv_from, model.getFrom());
                    holder.setText(R.id.tv_type, model.getProduct_biaoqian());
                    TextView tv_brand=(TextView)holder.getChildView(R.id.tv_brand);
                    // A brand value of exactly "无" hides the brand label, and any other value
                    // shows it; a null brand would throw here.
                    if(model.getProduct_brand().equals("无")){
                        tv_brand.setVisibility(View.GONE);
                    }else{
                        tv_brand.setVisibility(View.VISIBLE);
                        tv_brand.setText(model.getProduct_brand());
                    }
                    NetworkImageView iv_img = (NetworkImageView) holder.getChildView(R.id.iv_img);
                    LinearLayout ll_main = (LinearLayout) holder.getChildView(R.id.ll_main);
                    // The image starts with the default drawable and is then fetched through the
                    // shared ServiceApi.imageLoader for this row's URL.
                    iv_img.setTag(model.getImgurl());
                    iv_img.setDefaultImageResId(R.drawable.default_img);
                    if (iv_img.getTag().equals(model.getImgurl())) {
                        iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
                    }
                    // Makes each cell square at half the reported screen width minus dpToPx(2);
                    // with a width of 1080 and a dpToPx(2) of 6, both sides become 534 px, giving
                    // two columns.
                    int widthitem = (int) (DisplayUtil.getScreenWidth() / 2 - DisplayUtil.dpToPx(2));
                    ViewGroup.LayoutParams para = iv_img.getLayoutParams();
                    para.height = widthitem;
                    para.width = widthitem;
                    iv_img.setLayoutParams(para);
                    ViewGroup.LayoutParams paral = ll_main.getLayoutParams();
                    paral.width = widthitem;
                    ll_main.setLayoutParams(paral);
                }
            };
            gv_fragment_mall.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * ListView 图片动画的头标点击监听
     */
    @Override
    public void onClick(View view) {
        // one is the distance between the same point on neighbouring tabs: offset 120 and bmpW 120
        // give one = 360 and two = 720 on a 1080 px screen.
        int one = offset * 2 + bmpW;// 两个相邻页面的偏移量
        int two = one * 2;
        Animation animation = null;
        boolean ifanimation = false;
        switch (view.getId()) {
            // The left tab slides the cursor back to x 0 from wherever it was, then toggles the
            // city dropdown anchored under the cursor image.
            case R.id.ll_left:
                if (currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                    ifanimation = true;
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                    ifanimation = true;
                }
                currIndex = 0;
                getWindowListpart(getActivity(), rootView.findViewById(R.id.iv_activity_want_buy_specification_list_cursor), 0);
                break;
            // The middle tab shows the category drawer layout; category picks hide it again with
            // setVisibility(GONE).
            case R.id.ll_middle:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, one, 0, 0);
                    ifanimation = true;
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                    ifanimation = true;
                }
                currIndex = 1;
                mDrawerLayout.setVisibility(View.VISIBLE);
                break;
            // The right tab opens the full-screen tag and sort popup; tapping it again builds
            // another popup rather than toggling one.
            case R.id.ll_right:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, two, 0, 0);
                    ifanimation = true;
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, two, 0, 0);
                    ifanimation = true;
                }
                currIndex = 2;
                showPopSelect();
                break;
            // The cart needs a logged-in user; without one the login screen opens instead.
            case R.id.rl_car:
                if(FragmentUser.user!=null) {
                    Intent intent = new Intent(getActivity(), ActShoppingCar.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(), ActLogin.class);
                    startActivity(intent);
                }
                break;
        }
        // animation stays null when the tapped tab was already current, or when the cart was
        // tapped, so only a real tab change animates; fill-after keeps the cursor at the target
        // tab.
        if (ifanimation) {
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            ivCursor.startAnimation(animation);
        }
    }

    /**
     * Works as a toggle: if the dropdown is showing, this tap only dismisses it, and otherwise the
     * old reference is dropped and a new dropdown is built and shown.
     */
    private void getWindowListpart(Context context, View view, int all) {
        if (winListQuestion != null) {
            if (winListQuestion.isShowing()) {
                winListQuestion.dismiss();
            } else {
                winListQuestion = null;
                initWindowListpart(context, view, all);
            }
        } else {
            initWindowListpart(context, view, all);
        }
    }

    /**
     * Same toggle as getWindowListpart, but it builds the sort dropdown.
     */
    private void getWindowListsort(Context context, View view, int all) {
        if (winListQuestion != null) {
            Log.e("tag", "win!=null");
            if (winListQuestion.isShowing()) {
                winListQuestion.dismiss();
            } else {
                winListQuestion = null;
                initWindowListsort(context, view, all);
            }
        } else {
            Log.e("tag", "win=null");
            initWindowListsort(context, view, all);
        }
    }

    /**
     * Same toggle as getWindowListpart, but it builds the tag dropdown.
     */
    private void getWindowListbiaoqian(Context context, View view, int all) {
        if (winListQuestion != null) {
            if (winListQuestion.isShowing()) {
                winListQuestion.dismiss();
            } else {
                winListQuestion = null;
                initWindowListbiaoqian(context, view, all);
            }
        } else {
            initWindowListbiaoqian(context, view, all);
        }
    }

    /**
     * Builds and shows the city dropdown from cityslist, anchored below the given view; the int
     * argument is not read.
     */
    private void initWindowListpart(Context context,
                                    View anchor, int all) {
        View viewListQusetion = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_list_question, null,
                false);
        ListView listView = (ListView) viewListQusetion
                .findViewById(R.id.lv_view_list_question);
        AdapterString adapterQuestion = new AdapterString(getActivity(), cityslist);
        listView.setAdapter(adapterQuestion);
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Log.e("tag", "onitemclick" + position);
                        // The label shows the picked text, and the "全部城市" entry is then turned
                        // into an empty city so that no city filter is applied; the list goes back
                        // to page 1.
                        city = cityslist.get(position);
                        winListQuestion.dismiss();
                        winListQuestion = null;
                        tv_mall_type
                                .setText(cityslist.get(position));
                        if((tv_mall_type
                                .getText()).toString().equals("全部城市")){
                            city="";
                        }
                        mPage = 1;
                        GetProductList();
                    }
                });
        // The popup is focusable (the last argument), so it takes key and touch focus while shown.
        winListQuestion = new PopupWindow(viewListQusetion,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(anchor, 0, 0);
        // A touch that reaches the list's root view dismisses the dropdown and clears the shared
        // reference; returning false leaves the event unconsumed.
        viewListQusetion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("tag", "noinif");
                if (winListQuestion != null
                        && winListQuestion.isShowing()) {
                    winListQuestion.dismiss();
                    winListQuestion = null;
                }
                winListQuestion = null;
                return false;
            }
        });
    }

    /**
     * Builds the tag dropdown from biaoqianslist in the same way as the city dropdown, but writes
     * tv_mall_right and the biaoqian field.
     */
    private void initWindowListbiaoqian(Context context,
                                        View anchor, int all) {
        View viewListQusetion = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_list_question, null,
                false);
        ListView listView = (ListView) viewListQusetion
                .findViewById(R.id.lv_view_list_question);
        AdapterString adapterQuestion = new AdapterString(getActivity(), biaoqianslist);
        listView.setAdapter(adapterQuestion);
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Log.e("tag", "onitemclick" + position);
                        biaoqian = biaoqianslist
                                .get(position);
                        winListQuestion.dismiss();
                        winListQuestion = null;
                        tv_mall_right
                                .setText(biaoqianslist.get(position));
                        // A "全部" pick empties biaoqian. mPage is not reset here, and the request
                        // parameters take the tag from biaoqianid, not from this field.
                        if((tv_mall_right
                                .getText()).toString().equals("全部")){
                            biaoqian="";
                        }
                        GetProductList();
                    }
                });
        winListQuestion = new PopupWindow(viewListQusetion,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(anchor, 0, 0);
        viewListQusetion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("tag", "noinif");
                if (winListQuestion != null
                        && winListQuestion.isShowing()) {
                    winListQuestion.dismiss();
                    winListQuestion = null;
                }
                winListQuestion = null;
                return false;
            }
        });
    }

    /**
     * Builds the sort dropdown from sortslist; a pick stores position + 1 in sort, so the first
     * row gives 1.
     */
    private void initWindowListsort(Context context,
                                    View anchor, int all) {
        View viewListQusetion = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_list_question, null,
                false);
        ListView listView = (ListView) viewListQusetion
                .findViewById(R.id.lv_view_list_question);
        AdapterString adapterQuestion = new AdapterString(getActivity(), sortslist);
        listView.setAdapter(adapterQuestion);
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Log.e("tag", "onitemclick" + position);
                        sort = position + 1;
                        winListQuestion.dismiss();
                        winListQuestion = null;
                        tv_mall_middle
                                .setText(sortslist.get(position));
                        GetProductList();
                    }
                });
        winListQuestion = new PopupWindow(viewListQusetion,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(anchor, 0, 0);
        viewListQusetion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("tag", "noinif");
                if (winListQuestion != null
                        && winListQuestion.isShowing()) {
                    Log.e("tag", "win!=null&& win.isShowing()");
                    winListQuestion.dismiss();
                    winListQuestion = null;
                }
                Log.e("tag", "noinif2");
                winListQuestion = null;
                return false;
            }
        });
    }


    /**
     * Fetches one page of products with every current filter. Responses arrive on the main thread,
     * so the list, grid and visibility changes here touch views directly; any response code other
     * than 0 is ignored without feedback.
     */
    private void GetProductList() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://www.shop.example/index.php?g=App&m=IOSv4&a=GetProductList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetProductList", "GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    long code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        // Page 1 always replaces the list; a later page keeps what is there and
                        // appends to it.
                        if (mPage == 1) {
                            listMall.clear();
                        }
                        // An empty first page hides the pull layout and shows the no-goods view.
                        // An empty later page falls into the else branch, appends nothing and just
                        // ends the pull animations.
                        if ((jsonArrayData.length() == 0) & (mPage == 1)) {
                            ll_nogood.setVisibility(View.VISIBLE);
                            mMyPullLayout.setVisibility(View.GONE);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "暂无相关商品!", Toast.LENGTH_SHORT).show();
                            }
                            // Compares against the starting value from initDatas; in that state
                            // listMall is cleared again here, whatever the page.
                            if (mPullStatue == 1992) {
                                listMall.clear();
                            }
                            showListViewModel();
                        } else {
                            ll_nogood.setVisibility(View.GONE);
                            mMyPullLayout.setVisibility(View.VISIBLE);
                            if (mPullStatue == 1992) {
                                listMall.clear();
                            }

                            // Every key is read with getString or getInt, so a missing key throws
                            // and jumps to the catch. Items already added stay in listMall, but
                            // the grid is not notified and the pull animations are not finished.
                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                EntityMall mall = new EntityMall();
                                JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                mall.setProduct_id(jsonObjectModel.getInt("product_id"));
                                mall.setImgurl(jsonObjectModel.getString("product_image"));
                                mall.setTitle(jsonObjectModel.getString("product_title"));
                                mall.setProduct_brand(jsonObjectModel.getString("product_brand"));
                                mall.setPrice(jsonObjectModel.getString("product_price"));
                                // The origin label joins province and city with a space, for
                                // example "广东 深圳".
                                mall.setFrom(jsonObjectModel.getString("product_province") + " " + jsonObjectModel.getString("product_city"));

                                mall.setSellnum(jsonObjectModel.getString("product_count"));
                                mall.setSeennum(jsonObjectModel.getString("product_browse"));
                                mall.setProduct_biaoqian(jsonObjectModel.getString("product_biaoqian"));
                                mall.setProduct_unit(jsonObjectModel.getString("product_unit"));
                                listMall.add(mall);
                            }
                            showListViewModel();
                            mMyPullLayout.onHeaderRefreshFinish();
                            mMyPullLayout.onFooterLoadFinish();

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On a network failure both pull animations are finished, whichever one was running,
            // and listMall is left unchanged.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
                ToastUtil.showShort("网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map.put("page", "" + mPage);
                map.put("keyword", keyword);
                map.put("city", city);
                if(!product_cate.equals("")){
                    map.put("product_cate", product_cate);
                }
                // Before the settings response arrives, biaoqianslist is empty, so biaoqianid 0
                // fails the bounds check and an empty tag is sent. With [全部, A, B] and biaoqianid
                // 2, "B" is sent.
                if (biaoqianid >= biaoqianslist.size() || biaoqianslist.get(biaoqianid).toString().equals("全部")) {
                    map.put("biaoqian", "");
                } else {
                    map.put("biaoqian", biaoqianslist.get(biaoqianid).toString());
                }
                // Sort is the 1-based index of the selected entry, and a first entry named "热门"
                // also maps to 1. With paixuid 2, "3" is sent; with no sort list loaded, "1" is
                // sent.
                if (paixuid >= sortslist.size() || sortslist.get(paixuid).toString().equals("热门")) {
                    map.put("sort", "1");
                } else {
                    map.put("sort", "" + (paixuid + 1));
                }
                if(!product_cate2.equals("")){
                    map.put("product_cate2", product_cate2);
                }
                if(!product_cate1.equals("")){
                    map.put("product_cate1", product_cate1);
                }
                Log.e("tag_GetProductList", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Fetches the cart item count for the badge; without a logged-in user the request goes out
     * with no customer_id.
     */
    private void GetShopCarNumber() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://www.shop.example/index.php?g=App&m=IOSv4&a=GetShopCarNumber", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_check", "GetShopCarNumber s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    long code = jsonObject.getInt("code");
                    if (code == 0) {
                        // The badge becomes visible on every successful response, even for 0, and
                        // counts above 99 show as "99+": 150 displays "99+", 42 displays "42".
                        int carnum = jsonObject.getInt("data");
                        tv_carnum.setVisibility(View.VISIBLE);
                        if (carnum > 99) {
                            tv_carnum.setText("99+");
                        } else {
                            tv_carnum.setText("" + carnum);
                        }
                        Log.e("tag_carnum", "" + carnum);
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
                    map.put("customer_id", "" + FragmentUser.user.getId());
                }
                map = ServiceApi.getSigAndParam(map);
                Log.e("tag", map.toString());
                return map;
            }
        };
        ServiceApi.queue.add(request);
    }


    /**
     * Loads the city, sort and tag choices and then always requests the product list, even if
     * parsing failed; on a network error no product request follows.
     */
    private void GetProductSetting() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://www.shop.example/index.php?g=App&m=IOSv4&a=GetProductSetting", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "GetProductSetting s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    long code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        JSONArray jsonArrayCitys = jsonObjectData.getJSONArray("citys");
                        JSONArray jsonArraySorts = jsonObjectData.getJSONArray("sorts");
                        JSONArray jsonArrayBiaoqians = jsonObjectData.getJSONArray("biaoqians");
                        // All three lists are cleared before refilling, so a repeated call does
                        // not duplicate entries; only cities and tags get a leading "all" entry.
                        sortslist.clear();
                        cityslist.clear();
                        biaoqianslist.clear();
                        cityslist.add("全部城市");
                        biaoqianslist.add("全部");
                        for (int i = 0; i < jsonArrayCitys.length(); i++) {
                            // Cities and tags are plain array values converted with toString,
                            // while sorts are objects whose sort_name field is read.
                            String sort = jsonArrayCitys.get(i).toString();
                            cityslist.add(sort);
                        }
                        for (int i = 0; i < jsonArraySorts.length(); i++) {
                            String sort = jsonArraySorts.getJSONObject(i).getString("sort_name");
                            sortslist.add(sort);
                        }
                        for (int i = 0; i < jsonArrayBiaoqians.length(); i++) {
                            String sort = jsonArrayBiaoqians.get(i).toString();
                            biaoqianslist.add(sort);
                        }
                        Log.e("tag", "settingover");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GetProductList();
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
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Builds the three-level category tree once. mFirstGoodsTypeList is never cleared here, so the
     * single call made by initEvents is what keeps it free of duplicates.
     */
    private void getGoodsTypeData() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://www.shop.example/index.php?g=App&m=IOSv4&a=GetProductType", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_get_product_type", s);
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject response = new JSONObject(s);
                    int code = response.getInt("code");
                    if (code == 0) {
                        JSONArray data = response.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject firstTypeItem = data.getJSONObject(i);

                            GoodsTypeBean.FirstGoodsType firstGoodsType = new GoodsTypeBean.FirstGoodsType();
                            firstGoodsType.setFirstTypeId(firstTypeItem.getString("product_cate1_id"));
                            firstGoodsType.setFirstTypeName(firstTypeItem.getString("product_cate1_name"));

                            JSONArray secondGoodsTypeArray = firstTypeItem.getJSONArray("product_cate2");
                            List<GoodsTypeBean.SecondGoodsType> secondGoodsTypeList = new ArrayList<>();
                            for (int j = 0; j < secondGoodsTypeArray.length(); j++) {
                                JSONObject secondTypeItem = secondGoodsTypeArray.getJSONObject(j);

                                GoodsTypeBean.SecondGoodsType secondGoodsType = new GoodsTypeBean.SecondGoodsType();
                                secondGoodsType.setSecondTypeId(secondTypeItem.getString("product_cate2_id"));
                                secondGoodsType.setSecondTypeName(secondTypeItem.getString("product_cate2_name"));

                                // A second level named "全部" gets no third-level list from the
                                // response; its product_cate3 array is not read.
                                if (!secondGoodsType.getSecondTypeName().equals("全部")) {
                                    JSONArray thirdGoodsTypeArray = secondTypeItem.getJSONArray("product_cate3");
                                    List<GoodsTypeBean.ThirdGoodsType> thirdGoodsTypeList = new ArrayList<>();
                                    for (int k = 0; k < thirdGoodsTypeArray.length(); k++) {
                                        JSONObject thirdTypeItem = thirdGoodsTypeArray.getJSONObject(k);

                                        GoodsTypeBean.ThirdGoodsType thirdGoodsType = new GoodsTypeBean.ThirdGoodsType();
                                        thirdGoodsType.setThirdTypeId(thirdTypeItem.getString("product_cate3_id"));
                                        thirdGoodsType.setThirdTypeName(thirdTypeItem.getString("product_cate3_name"));

                                        thirdGoodsTypeList.add(thirdGoodsType);
                                    }
                                    secondGoodsType.setThirdGoodsTypeList(thirdGoodsTypeList);
                                }
                                secondGoodsTypeList.add(secondGoodsType);
                            }
                            firstGoodsType.setSecondGoodsTypeList(secondGoodsTypeList);
                            // After each first-level entry is added, the second and third lists
                            // are reset to those of the first entry and all three lists are
                            // redrawn; the adapters are created during the first pass.
                            mFirstGoodsTypeList.add(firstGoodsType);
                            mSecondGoodsTypeList = mFirstGoodsTypeList.get(0).getSecondGoodsTypeList();
                            mThirdGoodsTypeList = mSecondGoodsTypeList.get(0).getThirdGoodsTypeList();
                            showFirstGoodsTypeListView();
                            showSecondGoodsTypeListView();
                            showThirdGoodsTypeListView();
                        }
                        // A synthetic "全部" first level with id "0" goes at the end after the loop,
                        // with no redraw call after it here. With an empty data array it is the
                        // only entry, and no adapter is ever created.
                        GoodsTypeBean.FirstGoodsType firstGoodsTypeall = new GoodsTypeBean.FirstGoodsType();
                        firstGoodsTypeall.setFirstTypeId("0");
                        firstGoodsTypeall.setFirstTypeName("全部");
                        mFirstGoodsTypeList.add(firstGoodsTypeall);
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                    DialogUtil.hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showShort("网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * The first call creates the first-level adapter and binds it; later calls pass the current
     * list to onDataChange.
     */
    private void showFirstGoodsTypeListView() {
        if (mFirstGoodsTypeAdapter == null) {
            mFirstGoodsTypeAdapter = new UtilCommonAdapter<GoodsTypeBean.FirstGoodsType>(getActivity(), mFirstGoodsTypeList, R.layout.item_goods_type) {
                @Override
                public void convert(UtilViewHolder holder, final GoodsTypeBean.FirstGoodsType item) {

                    TextView nameTv = holder.getView(R.id.tv_item_goods_type_name);
                    nameTv.setText(item.getFirstTypeName());

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "全部" clears all three category filters, reloads page 1 and hides the
                            // drawer. Any other entry opens the right drawer, selects its first
                            // second-level row and shows that row's third-level list without
                            // sending a request.
                            if (item.getFirstTypeName().equals("全部")) {
                                product_cate="";
                                product_cate1="";
                                product_cate2="";
                                tv_mall_middle.setText(item.getFirstTypeName());
                                mPage=1;
                                GetProductList();
                                mDrawerLayout.setVisibility(View.GONE);
                            } else {
                                mDrawerLayout.openDrawer(Gravity.RIGHT);
                                mTempFirstGoodsType = item;
                                mSecondTypeSelectPostion = 0;
                                mSecondGoodsTypeList = item.getSecondGoodsTypeList();
                                mTempSecondGoodsType = mSecondGoodsTypeList.get(0);
                                mThirdGoodsTypeList = mTempSecondGoodsType.getThirdGoodsTypeList();
                                showSecondGoodsTypeListView();
                                showThirdGoodsTypeListView();
                            }
                        }
                    });
                }
            };
            mFirstTypeLv.setAdapter(mFirstGoodsTypeAdapter);
        } else {
            mFirstGoodsTypeAdapter.onDataChange(mFirstGoodsTypeList);
        }
    }

    /**
     * Binding a row sets mCurrentFirstGoodsType to the Temp value and mCurrentSecondGoodsType to
     * the bound item, so until a click, the current second level is whichever row was bound last.
     */
    private void showSecondGoodsTypeListView() {
        if (mSecondGoodsTypeAdapter == null) {
            mSecondGoodsTypeAdapter = new UtilCommonAdapter<GoodsTypeBean.SecondGoodsType>(getActivity(), mSecondGoodsTypeList, R.layout.item_goods_type) {
                @Override
                public void convert(final UtilViewHolder holder, final GoodsTypeBean.SecondGoodsType item) {
                    mCurrentFirstGoodsType = mTempFirstGoodsType;
                    mCurrentSecondGoodsType = item;

                    TextView nameTv = holder.getView(R.id.tv_item_goods_type_name);
                    nameTv.setText(item.getSecondTypeName());

                    // Highlights the row at mSecondTypeSelectPostion with a red label and draws
                    // every other row with the dark font colour.
                    if (holder.getPosition() == mSecondTypeSelectPostion) {
                        holder.getConvertView().setBackgroundResource(R.color.colorWhite);
                        nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
                    } else {
                        holder.getConvertView().setBackgroundResource(R.color.white);
                        nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorFontDark));
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click moves the highlight, redraws the second list and loads the
                            // clicked entry's third-level list into the third column.
                            mCurrentSecondGoodsType = item;
                            mSecondTypeSelectPostion = holder.getPosition();
                            mSecondGoodsTypeAdapter.onDataChange(mSecondGoodsTypeList);
                            mTempSecondGoodsType = item;
                            mThirdGoodsTypeList = item.getThirdGoodsTypeList();
                            showThirdGoodsTypeListView();
                            // A second level named "全部" filters by its first-level id alone,
                            // reloads page 1 and hides the drawer; any other second level clears
                            // product_cate1 and product_cate2 and waits for a third-level pick.
                            if (mCurrentSecondGoodsType.getSecondTypeName().equals("全部")) {
                                mPage=1;
                                product_cate="";
                                product_cate1 = "" + mCurrentFirstGoodsType.getFirstTypeId();
                                product_cate2="";
                                tv_mall_middle.setText(mCurrentFirstGoodsType.getFirstTypeName());
                                GetProductList();
                                mDrawerLayout.setVisibility(View.GONE);
                            } else {
                                product_cate1 = "";
                                product_cate2 = "";
                            }
                        }
                    });
                }
            };

            mSecondTypeLv.setAdapter(mSecondGoodsTypeAdapter);
        } else {
            mSecondGoodsTypeAdapter.onDataChange(mSecondGoodsTypeList);
        }
    }

    /**
     * The third-level click is where a drawer browse is committed: Temp selections become Current,
     * the second-level highlight goes back to 0 and the drawer closes before the reload.
     */
    private void showThirdGoodsTypeListView() {
        if (mThirdGoodsTypeAdapter == null) {
            mThirdGoodsTypeAdapter = new UtilCommonAdapter<GoodsTypeBean.ThirdGoodsType>(getActivity(), mThirdGoodsTypeList, R.layout.item_goods_type) {
                @Override
                public void convert(UtilViewHolder holder, final GoodsTypeBean.ThirdGoodsType item) {
                    holder.setText(R.id.tv_item_goods_type_name, item.getThirdTypeName());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCurrentFirstGoodsType = mTempFirstGoodsType;
                            mCurrentSecondGoodsType = mTempSecondGoodsType;
                            mCurrentThirdGoodsType = item;
                            mSecondTypeSelectPostion = 0;
                            mDrawerLayout.closeDrawer(Gravity.RIGHT);
                            // A third level named "全部" sends its second-level id as product_cate2
                            // and its own id as product_cate, and the label shows the second-level
                            // name. Any other third level sends only its own id.
                            if (mCurrentThirdGoodsType.getThirdTypeName().equals("全部")) {
                                product_cate2=""+mCurrentSecondGoodsType.getSecondTypeId();
                                product_cate=""+mCurrentThirdGoodsType.getThirdTypeId();
                                tv_mall_middle.setText(mCurrentSecondGoodsType.getSecondTypeName());
                            } else {
                                product_cate2="";
                                product_cate=""+mCurrentThirdGoodsType.getThirdTypeId();
                                tv_mall_middle.setText(mCurrentThirdGoodsType.getThirdTypeName());
                            }
                            product_cate1="";
                            mPage=1;
                            GetProductList();
                            mDrawerLayout.setVisibility(View.GONE);
                        }
                    });
                }
            };
            mThirdTypeLv.setAdapter(mThirdGoodsTypeAdapter);
        } else {
            mThirdGoodsTypeAdapter.onDataChange(mThirdGoodsTypeList);
        }
    }

    /**
     * Opens a full-screen popup over a semi-transparent black backdrop with tag and sort grids.
     * Each opening builds a new popup and new adapters, which draw the current biaoqianid and
     * paixuid as selected.
     */
    private void showPopSelect() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.update_pop, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);


        final PopupWindow window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(view);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        window.setBackgroundDrawable(dw);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        TextView tvDownload = (TextView) view.findViewById(R.id.tv_ok);
        TextView tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        // Confirm applies the chosen tag and sort by reloading page 1, then closes the popup.
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPage = 1;
                GetProductList();
                window.dismiss();
            }
        });
        // Reset moves both selections back to the first entry and redraws them, but sends no
        // request until confirm is tapped.
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paixuid = 0;
                biaoqianid = 0;
                mCityAdapter.notifyDataSetChanged();
                mPaixuAdapter.notifyDataSetChanged();
            }
        });
        MyGridView gv_sort = (MyGridView) view.findViewById(R.id.gv_sort);
        MyGridView gv_paixu = (MyGridView) view.findViewById(R.id.gv_paixu);
        // mCityAdapter is built over biaoqianslist, so this grid lists tags and its selection is
        // stored in biaoqianid.
        mCityAdapter = new CommonAdapter(biaoqianslist, R.layout.item_mallsort_list) {
            @Override
            public void convert(BaseHolder holder, final int position, Object item) {
                String city = item.toString();
                ImageView iv = (ImageView) holder.getChildView(R.id.iv_item_picture_list_dynamics);
                TextView mtv = (TextView) holder.getChildView(R.id.tv_item_picture_explain_dynamics);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv
                        .getLayoutParams();
                // Sizes the hidden image so four cells fit across: a width of 1080 and a dpToPx(3)
                // of 9 give (1080 - 27) / 4 = 263 px, with a height of dpToPx(40).
                lp.width = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil
                        .dpToPx(3) * 3) / 4);
                lp.height = (int) DisplayUtil.dpToPx(40);
                iv.setLayoutParams(lp);
                iv.setVisibility(View.INVISIBLE);
                mtv.setVisibility(View.VISIBLE);
                mtv.setText(city);
                RelativeLayout rl_item = (RelativeLayout) holder.getChildView(R.id.rl_item);
                if (position == biaoqianid) {
                    rl_item.setBackgroundResource(R.drawable.xuanzhong);
                } else {
                    rl_item.setBackgroundResource(R.drawable.btn_gray);
                }

                rl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only one tag can be selected: tapping the selected chip falls back to
                        // index 0 ("全部"), and tapping another chip selects it.
                        if (position == biaoqianid) {
                            biaoqianid = 0;
                        } else {
                            biaoqianid = position;
                        }
                        mCityAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        gv_sort.setAdapter(mCityAdapter);

        // Sort grid over sortslist, sized and highlighted the same way as the tag grid; its
        // selection is stored in paixuid.
        mPaixuAdapter = new CommonAdapter(sortslist, R.layout.item_mallsort_list) {
            @Override
            public void convert(BaseHolder holder, final int position, Object item) {
                String city = item.toString();
                ImageView iv = (ImageView) holder.getChildView(R.id.iv_item_picture_list_dynamics);
                TextView mtv = (TextView) holder.getChildView(R.id.tv_item_picture_explain_dynamics);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv
                        .getLayoutParams();
                lp.width = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil
                        .dpToPx(3) * 3) / 4);
                lp.height = (int) DisplayUtil.dpToPx(40);
                iv.setLayoutParams(lp);
                iv.setVisibility(View.INVISIBLE);
                mtv.setVisibility(View.VISIBLE);
                mtv.setText(city);
                RelativeLayout rl_item = (RelativeLayout) holder.getChildView(R.id.rl_item);

                if (position == paixuid) {
                    rl_item.setBackgroundResource(R.drawable.xuanzhong);
                } else {
                    rl_item.setBackgroundResource(R.drawable.btn_gray);
                }

                rl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected sort chip falls back to index 0, which the request
                        // sends as sort "1"; tapping another chip sends its position plus one.
                        if (position == paixuid) {
                            paixuid = 0;
                        } else {
                            paixuid = position;
                        }
                        mPaixuAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        gv_paixu.setAdapter(mPaixuAdapter);
    }
}
