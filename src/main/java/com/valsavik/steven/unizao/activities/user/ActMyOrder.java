/*
 * Shows the signed-in user's orders as a list filtered by order status, fetched from a shop server
 * with Volley. A scrollable tab strip (tags 1, 2, 3, 4, 6) and four header blocks (statuses 1 to
 * 4, with an animated underline cursor) each call MyOrder. MyOrder posts the status, refills the
 * shared listMall from the JSON reply and installs an adapter for that status, whose row buttons
 * start the other requests. RemindOrder, ConfirmReceiving and CancelOrder each post one order's
 * unid and, on success, change or remove that entry in listMall and refresh the current adapter.
 * lastOrderStatus makes sure only the reply to the newest MyOrder call rebuilds the list.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.mall.ActOrderDetail;
import com.valsavik.steven.unizao.activities.mall.ActRate;
import com.valsavik.steven.unizao.activities.mall.ActReqBack;
import com.valsavik.steven.unizao.activities.mall.ActReqHelp;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the four header blocks share one onClick that both moves
 * the cursor and reloads the list.
 */
public class ActMyOrder extends Activity implements View.OnClickListener {

    private ImageView ivCursor;// 动画图片
    /**
     * Tabs are built in showtype, and each tab's tag is the order_status value sent to the server.
     */
    private TabLayout tab_FindFragment_title;
    /**
     * Header blocks for statuses 1 to 4; their order left, middle, right, com matches cursor index
     * 0 to 3 in onClick.
     */
    private LinearLayout ll_left, ll_middle, ll_right, ll_com;
    /**
     * Shows listMall through whichever status-specific adapter MyOrder installed last.
     */
    private ListViewForScrollView listviewMall;
    private int offset = 0;// 偏移量
    /**
     * Only onClick updates this, not tab selections, so it follows the cursor position alone.
     */
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 横线图片宽度
    /**
     * A new adapter replaces this on every successful MyOrder; the action callbacks call
     * onDataChange on whichever one is current.
     */
    private UtilCommonAdapter adapter = null;
    /**
     * One list instance shared by every adapter. MyOrder clears and refills it, and the action
     * callbacks change or remove entries in place.
     */
    private List<EntityMall> listMall = new ArrayList<>();
    /**
     * Status of the most recent MyOrder call; a reply for a different status is stale and ignored.
     * Example: tap status 2 then 3 quickly; if the status-2 reply arrives last, 2 != 3 and it is
     * dropped.
     */
    private int lastOrderStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_order);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 状态栏透明
        // Order matters: views must be bound before initDatas positions the cursor and before
        // initEvents attaches listeners and starts the first load.
        initViews();
        initDatas();
        initEvents();
    }

    /**
     * Attaches all click handlers, starts the first load and then builds the tabs.
     */
    private void initEvents() {
        ll_left.setOnClickListener(this);
        ll_middle.setOnClickListener(this);
        ll_right.setOnClickListener(this);
        ll_com.setOnClickListener(this);
        listviewMall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActMyOrder.this, ActOrderDetail.class);
                // MyOrder stores the order unid in product_biaoqian, so that value is what the
                // detail screen receives as order_unid.
                intent.putExtra("order_unid", listMall.get(position).getProduct_biaoqian());
                startActivity(intent);
            }
        });
        // The first load is the unpaid list (status 1), matching the first tab and cursor index 0.
        MyOrder(1);
        // The tab listener is attached only after all five tabs are added, so adding them starts
        // no second load.
        showtype();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the stored "ifcancel" flag is true, this reloads the unpaid list (status 1),
        // whatever tab or block is current. The flag is reset on every resume, so one set flag
        // causes one reload.
        if ((boolean) UtilSP.get(ActMyOrder.this, "ifcancel", false)) {
            MyOrder(1);
        }
        UtilSP.put(ActMyOrder.this, "ifcancel", false);
    }

    private void initDatas() {
        // Only positions the underline cursor; the order data itself comes from MyOrder.
        InitImageView();
    }

    private void initViews() {
        // The casts assume these ids have exactly these view types in act_my_order.
        listviewMall = (ListViewForScrollView) findViewById(R.id.lv_fragment_mall);

        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        ll_middle = (LinearLayout) findViewById(R.id.ll_middle);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        ll_com = (LinearLayout) findViewById(R.id.ll_com);

        ivCursor = (ImageView) findViewById(R.id.iv_activity_want_buy_specification_list_cursor);

        tab_FindFragment_title = (TabLayout) findViewById(R.id.tab_FindFragment_title);
    }

    private void showtype() {
        // Scrollable mode lets the five tabs extend past the screen width.
        tab_FindFragment_title.setTabMode(TabLayout.MODE_SCROLLABLE);
        TabLayout.Tab tab = tab_FindFragment_title.newTab();
        tab.setText(" 未支付 ");
        // The tag holds the order_status value; onTabSelected turns it back into a number with
        // toString and Integer.valueOf.
        tab.setTag(1);
        tab_FindFragment_title.addTab(tab);

        TabLayout.Tab tab2 = tab_FindFragment_title.newTab();
        tab2.setText(" 待发货 ");
        tab2.setTag(2);
        tab_FindFragment_title.addTab(tab2);

        TabLayout.Tab tab3 = tab_FindFragment_title.newTab();
        tab3.setText(" 待收货 ");
        tab3.setTag(3);
        tab_FindFragment_title.addTab(tab3);

        TabLayout.Tab tab4 = tab_FindFragment_title.newTab();
        tab4.setText(" 已完成 ");
        tab4.setTag(4);
        tab_FindFragment_title.addTab(tab4);

        // Status 5 has no tab; the returns tab uses tag 6, which MyOrder maps to
        // showListViewModeltuihuo.
        TabLayout.Tab tab6 = tab_FindFragment_title.newTab();
        tab6.setText(" 退货中");
        tab6.setTag(6);
        tab_FindFragment_title.addTab(tab6);

        tab_FindFragment_title.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of tab starts a load. Tapping the current tab does nothing,
                // because onTabReselected is empty.
                MyOrder(Integer.valueOf(tab.getTag().toString()));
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
     * Places the cursor image in the middle of the first quarter of the screen; onClick reuses
     * offset and bmpW for the other three positions.
     */
    private void InitImageView() {
        // Decodes the whole bitmap only to read its width in pixels.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Example: a 1080 px wide screen and a 60 px cursor give (1080 / 4 - 60) / 2 = (270 - 60)
        // / 2 = 105.
        offset = (screenW / 4 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        ivCursor.setImageMatrix(matrix);// 设置动画初始位置

    }

    /**
     * Moves the cursor from the current block to the tapped one and loads that block's status.
     */
    @Override
    public void onClick(View v) {
        // With offset from InitImageView, this equals one quarter of the screen: with the numbers
        // above, 105 * 2 + 60 = 270, so two = 540 and three = 810.
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        int three = one * 3;// 页卡1 -> 页卡4 偏移量
        // Stays null when the tapped block is already current, so the cursor does not move, but
        // the list is still reloaded below.
        Animation animation = null;
        // Blocks map index 0 to 3 onto statuses 1 to 4; status 6 can only be reached from the
        // tabs.
        switch (v.getId()) {
            case R.id.ll_left:
                if (currIndex == 1) {
                    // TranslateAnimation takes fromX then toX; returning to block 0 ends at 0, the
                    // view's own place, where the matrix already shifts the image by offset.
                    animation = new TranslateAnimation(one, 0, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(three, 0, 0, 0);
                }
                currIndex = 0;
                MyOrder(1);
                break;
            case R.id.ll_middle:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, one, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(three, one, 0, 0);
                }
                currIndex = 1;
                MyOrder(2);
                break;
            case R.id.ll_right:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, two, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, two, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(three, two, 0, 0);
                }
                currIndex = 2;
                MyOrder(3);
                break;
            case R.id.ll_com:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, three, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, three, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, three, 0, 0);
                }
                currIndex = 3;
                MyOrder(4);
                break;
        }
        // 点击当前页卡时没有动画
        if (animation != null) {
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // Runs for 300 ms.
            animation.setDuration(300);
            ivCursor.startAnimation(animation);
        }
    }

    // 未支付
    private void showListViewModeldai() {
        adapter = new UtilCommonAdapter<EntityMall>(this, listMall, R.layout.adapter_dai) {
            @Override
            public void convert(final UtilViewHolder holder, final EntityMall model) {
                TextView tv_cancelorder = holder.getView(R.id.tv_cancel);
                tv_cancelorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CancelOrder(model.getProduct_biaoqian(), holder.getPosition());
                    }
                });
                holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                // The price gets a yuan sign and the count a "+" prefix; both come from the server
                // as strings.
                holder.setText(R.id.tv_order_price, "¥" + model.getPrice());
                // getFrom holds the order's create_time, as set in MyOrder.
                holder.setText(R.id.tv_time, model.getFrom());
                holder.setText(R.id.tv_spec_title, model.getSpec_title());
                holder.setText(R.id.tv_num, "+" + model.getSellnum());
                NetworkImageView iv_img = holder.getView(R.id.iv_img);
                // The image URL is kept in the view tag, and default_img shows until
                // ServiceApi.imageLoader delivers the picture.
                iv_img.setTag(model.getImgurl());
                iv_img.setDefaultImageResId(R.drawable.default_img);
                if (iv_img.getTag().equals(model.getImgurl()))
                    iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
            }
        };
        listviewMall.setAdapter(adapter);
    }

    // 待发货
    private void showListViewModeldaifahuo() {
        adapter = new UtilCommonAdapter<EntityMall>(this, listMall, R.layout.adapter_daifahuo) {
            @Override
            public void convert(final UtilViewHolder holder, final EntityMall model) {
                TextView tv_tixin = holder.getView(R.id.tv_tixin);
                tv_tixin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindOrder(model.getProduct_biaoqian(), holder.getPosition());
                    }
                });
                holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                holder.setText(R.id.tv_order_price, "¥" + model.getPrice());
                holder.setText(R.id.tv_time, model.getFrom());
                holder.setText(R.id.tv_spec_title, model.getSpec_title());
                holder.setText(R.id.tv_num, "+" + model.getSellnum());
                // An order_remind of 1, from the server or set by RemindOrder after success, shows
                // the already-reminded label. The listener above is attached in both cases, so a
                // reminded row still posts another reminder when tapped.
                if (model.getOrder_remind() == 1) {
                    tv_tixin.setText("已提醒");
                } else {
                    tv_tixin.setText("提醒卖家发货");
                }
                NetworkImageView iv_img = holder.getView(R.id.iv_img);
                iv_img.setTag(model.getImgurl());
                iv_img.setDefaultImageResId(R.drawable.default_img);
                if (iv_img.getTag().equals(model.getImgurl()))
                    iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
            }
        };
        listviewMall.setAdapter(adapter);
    }

    // 已完成 type=4
    private void showListViewModelcom() {
        adapter = new UtilCommonAdapter<EntityMall>(this, listMall, R.layout.adapter_com) {
            @Override
            public void convert(final UtilViewHolder holder, final EntityMall model) {
                TextView tv_tixin = holder.getView(R.id.tv_tixin);
                // Any non-zero order_judgement counts as rated. The listener is cleared because
                // this row view may be recycled from an unrated row that had one.
                if (model.getOrder_judgement() != 0) {
                    tv_tixin.setOnClickListener(null);
                    tv_tixin.setText("已评价");
                    tv_tixin.setBackgroundResource(R.drawable.corner_nei_k_gray);
                    tv_tixin.setTextColor(Color.WHITE);
                } else {
                    tv_tixin.setText("评价");
                    tv_tixin.setBackgroundResource(R.drawable.corners_0_k_red);
                    tv_tixin.setTextColor(Color.RED);
                    tv_tixin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The rating screen gets the order unid and product id as strings
                            // through UtilSP storage, not through Intent extras.
                            UtilSP.put(ActMyOrder.this, "order_unid", "" + model.getProduct_biaoqian());
                            UtilSP.put(ActMyOrder.this, "product_id", "" + model.getProduct_id());
                            Intent intent = new Intent(ActMyOrder.this, ActRate.class);
                            startActivity(intent);
                        }
                    });
                }
                holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                holder.setText(R.id.tv_order_price, "¥" + model.getPrice());
                holder.setText(R.id.tv_time, model.getFrom());
                holder.setText(R.id.tv_spec_title, model.getSpec_title());
                holder.setText(R.id.tv_num, "+" + model.getSellnum());
                NetworkImageView iv_img = holder.getView(R.id.iv_img);
                iv_img.setTag(model.getImgurl());
                iv_img.setDefaultImageResId(R.drawable.default_img);
                if (iv_img.getTag().equals(model.getImgurl()))
                    iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
            }
        };
        listviewMall.setAdapter(adapter);
    }

    // 待收货 type=3
    private void showListViewModeldaishouhuo() {
        adapter = new UtilCommonAdapter<EntityMall>(this, listMall, R.layout.adapter_daishouhuo) {
            @Override
            public void convert(final UtilViewHolder holder, final EntityMall model) {
                TextView tv_cancelorder = holder.getView(R.id.tv_cancel);
                TextView tv_confirm = holder.getView(R.id.tv_confirm);
                // Rows are recycled, so both buttons first go back to their layout defaults with
                // no listener; each deal_status branch then changes only what differs.
                resetButton(tv_cancelorder);
                resetButton(tv_confirm);
                switch (model.getDeal_status()) {
                    // Status 0: confirm posts ConfirmReceiving, and the cancel text opens
                    // ActReqBack for this order.
                    case 0:
                        tv_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfirmReceiving(model.getProduct_biaoqian(), holder.getPosition());
                            }
                        });
                        tv_cancelorder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ActMyOrder.this, ActReqBack.class);
                                intent.putExtra("order_unid", model.getProduct_biaoqian());
                                startActivity(intent);
                            }
                        });
                        break;
                    // Status 1 grays both buttons; resetButton already cleared their listeners, so
                    // neither responds.
                    case 1:
                        tv_cancelorder.setText("已申请退款");
                        tv_cancelorder.setBackgroundResource(R.drawable.corner_nei_k_gray);
                        tv_cancelorder.setTextColor(Color.WHITE);
                        tv_confirm.setBackgroundResource(R.drawable.corner_nei_k_gray);
                        tv_confirm.setTextColor(Color.WHITE);
                        break;
                    // Status 2 grays only the cancel text; confirm keeps its default look but has
                    // no listener.
                    case 2:
                        tv_cancelorder.setText("已同意退款");
                        tv_cancelorder.setBackgroundResource(R.drawable.corner_nei_k_gray);
                        tv_cancelorder.setTextColor(Color.WHITE);
                        break;
                    // Status 3 looks gray but stays clickable and opens ActReqHelp with the order
                    // unid. Any other value leaves both buttons at their defaults and without
                    // listeners.
                    case 3:
                        tv_cancelorder.setText("申请平台介入");
                        tv_cancelorder.setBackgroundResource(R.drawable.corner_nei_k_gray);
                        tv_cancelorder.setTextColor(Color.WHITE);
                        tv_cancelorder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ActMyOrder.this, ActReqHelp.class);
                                intent.putExtra("order_unid", model.getProduct_biaoqian());
                                startActivity(intent);
                            }
                        });
                        break;
                }
                holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                holder.setText(R.id.tv_order_price, "¥" + model.getPrice());
                holder.setText(R.id.tv_time, model.getFrom());
                holder.setText(R.id.tv_spec_title, model.getSpec_title());
                holder.setText(R.id.tv_num, "+" + model.getSellnum());
                NetworkImageView iv_img = holder.getView(R.id.iv_img);
                iv_img.setTag(model.getImgurl());
                iv_img.setDefaultImageResId(R.drawable.default_img);
                if (iv_img.getTag().equals(model.getImgurl()))
                    iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
            }
        };
        listviewMall.setAdapter(adapter);
    }

    // 退货中 type=6 //申请退款  //已申请退款 //同意退款 //拒绝退款
    private void showListViewModeltuihuo() {
        adapter = new UtilCommonAdapter<EntityMall>(this, listMall, R.layout.adapter_tuihuo) {
            @Override
            public void convert(final UtilViewHolder holder, final EntityMall model) {
                TextView tv_cancelorder = holder.getView(R.id.tv_cancel);
                // Restores the recycled button's defaults before the switch, as in the
                // awaiting-receipt adapter.
                resetButton(tv_cancelorder);
                switch (model.getDeal_status()) {
                    case 0:
                        tv_cancelorder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ActMyOrder.this, ActReqBack.class);
                                intent.putExtra("order_unid", model.getProduct_biaoqian());
                                startActivity(intent);
                            }
                        });
                        break;
                    case 1:
                        tv_cancelorder.setText("已申请退款");
                        tv_cancelorder.setBackgroundResource(R.drawable.corner_nei_k_gray);
                        tv_cancelorder.setTextColor(Color.WHITE);
                        break;
                    case 2:
                        tv_cancelorder.setText("已同意退款");
                        tv_cancelorder.setBackgroundResource(R.drawable.corner_nei_k_gray);
                        tv_cancelorder.setTextColor(Color.WHITE);
                        break;
                    case 3:
                        tv_cancelorder.setText("不同意退款");
                        tv_cancelorder.setBackgroundResource(R.drawable.corner_nei_k_gray);
                        tv_cancelorder.setTextColor(Color.WHITE);
                        break;
                }
                holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                holder.setText(R.id.tv_order_price, "¥" + model.getPrice());
                holder.setText(R.id.tv_time, model.getFrom());
                holder.setText(R.id.tv_spec_title, model.getSpec_title());
                holder.setText(R.id.tv_num, "+" + model.getSellnum());
                NetworkImageView iv_img = holder.getView(R.id.iv_img);

                iv_img.setTag(model.getImgurl());
                iv_img.setDefaultImageResId(R.drawable.default_img);
                if (iv_img.getTag().equals(model.getImgurl()))
                    iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
            }
        };
        listviewMall.setAdapter(adapter);
    }

    /* 提示发货 */
    private void RemindOrder(final String order_unid, final int position) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/index.php?g=App&m=IOSv4&a=RemindOrder",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                        try {
                            final JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code"); // 错误码
                            // Code 0 is success. Any other code only shows the server's info text.
                            if (code == 0) {
                                String info = jsonObject.getString("info");
                                Toast.makeText(ActMyOrder.this, info, Toast.LENGTH_SHORT).show();
                                // If the order is no longer listed, for example after a tab
                                // change, nothing is marked, but the adapter is still refreshed.
                                EntityMall order = findOrder(order_unid);
                                if (order != null) {
                                    // The refreshed row then shows the already-reminded label
                                    // through showListViewModeldaifahuo.
                                    order.setOrder_remind(1);
                                }
                                adapter.onDataChange(listMall);
                                Toast.makeText(ActMyOrder.this, "提交成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                String info = jsonObject.getString("info");
                                Toast.makeText(ActMyOrder.this, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply or a missing key is only printed; the user sees no
                            // message.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                Toast.makeText(ActMyOrder.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is left out when no user is signed in. The map returned by
                // ServiceApi.getSigAndParam is what Volley posts as form fields.
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map.put("order_unid", "" + order_unid);
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Requests go on the shared ServiceApi queue; Volley delivers their callbacks on the main
        // thread, so they may change listMall and the views directly.
        ServiceApi.queue.add(request);
    }

    /* 确认收货 */
    private void ConfirmReceiving(final String order_unid, final int position) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/index.php?g=App&m=IOSv4&a=ConfirmReceiving",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                        try {
                            final JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code"); // 错误码
                            if (code == 0) {
                                String info = jsonObject.getString("info");
                                Toast.makeText(ActMyOrder.this, info, Toast.LENGTH_SHORT).show();
                                // When the unid is no longer listed, findOrder returns null, and
                                // remove(null) leaves the list unchanged because it holds no null
                                // entries.
                                listMall.remove(findOrder(order_unid));
                                adapter.onDataChange(listMall);
                                Toast.makeText(ActMyOrder.this, "提交成功！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                Toast.makeText(ActMyOrder.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map.put("order_unid", "" + order_unid);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /* 待支付状态取消订单 */
    private void CancelOrder(final String order_unid, final int position) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/index.php?g=App&m=IOSv4&a=CancelOrder",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                        try {
                            final JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code"); // 错误码
                            if (code == 0) {
                                String info = jsonObject.getString("info");
                                Toast.makeText(ActMyOrder.this, info, Toast.LENGTH_SHORT).show();
                                // Removal goes by unid, like ConfirmReceiving, so it is correct
                                // even if rows shifted after the tap.
                                listMall.remove(findOrder(order_unid));
                                adapter.onDataChange(listMall);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                Toast.makeText(ActMyOrder.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map.put("order_unid", "" + order_unid);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /* 按订单状态加载订单列表 */
    private void MyOrder(final int order_status) {
        // Set before sending, so any reply still in flight for an earlier status fails the check
        // in onResponse.
        lastOrderStatus = order_status;
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/index.php?g=App&m=IOSv4&a=MyOrder",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (order_status != lastOrderStatus) {
                            return;
                        }
                        Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code"); // 错误码
                            if (code == 0) {
                                // The list is cleared only when a reply with code 0 arrives; a
                                // network error keeps the old rows on screen.
                                listMall.clear();
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    EntityMall mall = new EntityMall();
                                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                    // Every key is required: getInt and getString throw on a
                                    // missing key, which stops parsing at that item.
                                    mall.setProduct_id(jsonObjectModel.getInt("product_id"));
                                    mall.setImgurl(jsonObjectModel.getString("product_image"));
                                    mall.setTitle(jsonObjectModel.getString("order_title"));
                                    mall.setPrice(jsonObjectModel.getString("order_price"));
                                    mall.setType(jsonObjectModel.getInt("order_status"));
                                    mall.setSellnum(jsonObjectModel.getString("order_number"));
                                    mall.setFrom(jsonObjectModel.getString("create_time"));
                                    // The order unid goes into product_biaoqian; row clicks,
                                    // findOrder and every action request read it from there.
                                    mall.setProduct_biaoqian(jsonObjectModel.getString("order_unid"));
                                    // order_judgement is read twice: as a string into seennum and
                                    // as an int into order_judgement, which the completed-orders
                                    // adapter checks.
                                    mall.setSeennum(jsonObjectModel.getString("order_judgement"));
                                    mall.setOrder_remind(jsonObjectModel.getInt("order_remind"));
                                    mall.setDeal_status(jsonObjectModel.getInt("deal_status"));
                                    mall.setIntervene_status(jsonObjectModel.getInt("intervene_status"));
                                    mall.setOrder_judgement(jsonObjectModel.getInt("order_judgement"));
                                    mall.setSpec_title(jsonObjectModel.getString("order_spec"));
                                    listMall.add(mall);
                                }
                                // The adapter is chosen by the requested status, not by each
                                // order's own order_status kept in type. Any other status refills
                                // listMall but installs no new adapter.
                                switch (order_status) {
                                    case 1:
                                        showListViewModeldai();
                                        break;
                                    case 2:
                                        showListViewModeldaifahuo();
                                        break;
                                    case 3:
                                        showListViewModeldaishouhuo();
                                        break;
                                    case 4:
                                        showListViewModelcom();
                                        break;
                                    case 6:
                                        showListViewModeltuihuo();
                                        break;
                                }
                            } else {
                                // A non-zero code empties the list and shows it with the unpaid
                                // layout, whatever status was requested.
                                listMall.clear();
                                showListViewModeldai();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                Toast.makeText(ActMyOrder.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map.put("order_status", "" + order_status);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * The single View parameter matches the signature Android needs for an android:onClick
     * handler; it only closes the screen.
     */
    public void finish(View view) {
        finish();
    }

    /**
     * Saves the button's text, background and text colors into its tag on first use, then restores
     * them and drops its click listener, so a recycled row never keeps another order's state. The
     * tag is kept for this array; any other tag on these views would make the cast fail.
     */
    private void resetButton(TextView tv) {
        Object[] def = (Object[]) tv.getTag();
        if (def == null) {
            def = new Object[]{tv.getText(), tv.getBackground(), tv.getTextColors()};
            tv.setTag(def);
        }
        tv.setText((CharSequence) def[0]);
        tv.setBackgroundDrawable((Drawable) def[1]);
        tv.setTextColor((ColorStateList) def[2]);
        tv.setOnClickListener(null);
    }

    /** The listed order with this unid (kept in product_biaoqian), or null once it is gone from the list. */
    private EntityMall findOrder(String order_unid) {
        for (EntityMall mall : listMall) {
            // order_unid must not be null; the first entry whose unid is equal wins.
            if (order_unid.equals(mall.getProduct_biaoqian())) {
                return mall;
            }
        }
        return null;
    }
}
