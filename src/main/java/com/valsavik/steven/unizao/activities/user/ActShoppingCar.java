/*
 * Shows the signed-in user's shopping cart, fetched from the mall API, as a list, and keeps a
 * running total of the selected rows. CheckShopCar rebuilds entityMallList from the server and
 * then calls showListViewModel and setprice. Row taps, the select-all toggle and quantity edits
 * all change the selected flags or quantities of the same shared entities, then call setprice
 * again. Deleting and buying both read the selected flags. Delete posts the joined cart ids, and
 * buy hands the selected entities to ActSubmitOrder. Every network result arrives in a Volley
 * callback, and only a response with code 0 changes the list.
 */
package com.valsavik.steven.unizao.activities.user;

import android.content.Intent;
import android.util.Log;
import android.view.View;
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
import com.valsavik.steven.unizao.activities.mall.ActSubmitOrder;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.ListViewForScrollView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActShoppingCar extends BaseActivity {
    private ListViewForScrollView lv_goodlist;
    private TextView tv_totalprice;
    private LinearLayout ll_delete;
    private ImageView iv_quanxuan;
    /**
     * Backs the list adapter and is refilled in place by CheckShopCar, so the adapter and every
     * handler share the same entity objects.
     */
    List<EntityMall> entityMallList = new ArrayList<>();
    /**
     * Rebuilt on each rightNowBuy call from the entities whose selected flag is set.
     */
    List<EntityMall> selectedMallList = new ArrayList<>();
    /**
     * Created lazily on the first showListViewModel call; later calls only hand it the refreshed
     * list.
     */
    private UtilCommonAdapter adapter = null;
    /**
     * Tracks the select-all state; CheckShopCar resets it to false after each reload.
     */
    private boolean ifquanxuan = false;
    private double total = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.act_shopping_car;
    }

    @Override
    public void initView() {
        lv_goodlist = (ListViewForScrollView) findViewById(R.id.lv_goodlist);
        tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        iv_quanxuan = (ImageView) findViewById(R.id.iv_quanxuan);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a pipe-joined list of the selected cart ids, for example ids 5 and 9 give
                // "5|9"; the empty check keeps a separator from being added before the first id.
                String ids = "";
                for (int i = 0; i < entityMallList.size(); i++) {
                    EntityMall mall = new EntityMall();
                    mall = entityMallList.get(i);
                    if (mall.isSelected()) {
                        if (ids.equals("")) {
                            ids = ids + mall.getCarid();
                        } else {
                            ids = ids + "|" + mall.getCarid();
                        }
                    }
                }
                Log.e("tag", ids);
                RemoveShopCar(ids);

            }
        });
        // Loads the cart from the server once the event handlers are wired.
        CheckShopCar();
    }


    /**
     * Collects the selected entities and opens the order screen with them in "cardata" and the
     * type "car". With nothing selected it only shows a short toast.
     */
    public void rightNowBuy(View view) {
        selectedMallList.clear();
        for (int i = 0; i < entityMallList.size(); i++) {
            if (entityMallList.get(i).isSelected()) {
                EntityMall em = entityMallList.get(i);
                selectedMallList.add(em);
            }
        }
        if (selectedMallList.size() != 0) {
            Intent intent = new Intent(this, ActSubmitOrder.class);
            intent.putExtra("type", "car");
            intent.putExtra("cardata", (Serializable) selectedMallList);
            startActivity(intent);
        } else {
            Log.e("tag", "nolist");
            Toast.makeText(getApplicationContext(), "您没有选择任何商品", Toast.LENGTH_SHORT).show();
        }
    }

    public void quanxuan(View view) {
        // The icon is chosen from the state before the toggle, so turning select-all on shows the
        // tick drawable and turning it off shows the empty one.
        if (ifquanxuan) {
            iv_quanxuan.setImageResource(R.drawable.quan);
        } else {
            iv_quanxuan.setImageResource(R.drawable.dui);
        }
        // Gives every item the new state (!ifquanxuan). The flag itself is flipped only after this
        // loop and the list refresh, so this order must stay as it is.
        for (int i = 0; i < entityMallList.size(); i++) {
            EntityMall mall = new EntityMall();
            mall = entityMallList.get(i);
            mall.setSelected(!ifquanxuan);
        }
        total = 0;
        showListViewModel();
        ifquanxuan = !ifquanxuan;
        setprice();
    }

    /**
     * Sums price times quantity over the selected items into a local variable, not the field, and
     * shows it with two decimals. The price string and the quantity are both converted to float
     * before multiplying, for example "19.90" with quantity 2 gives about 39.8, shown as "￥39.80".
     */
    private void setprice() {
        double total = 0;
        for (int i = 0; i < entityMallList.size(); i++) {
            EntityMall mall = new EntityMall();
            mall = entityMallList.get(i);
            if (mall.isSelected()) {
                Log.e("tag", total + "," + i);
                Log.e("tag", mall.getPrice());
                Log.e("tag", Float.valueOf(mall.getPrice()) + "");
                total = total + (Float.valueOf(mall.getPrice()) * Float.valueOf(mall.getShopcar_number()));
            }
        }
        // The ".00" pattern has no minimum integer digits, so 0.5 formats as ".50" and 0 as ".00".
        // The two checks below turn these into "0.50" and "0".
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        String price = decimalFormat.format(total);
        if (price.equals(".00")) {
            price = "0";
        }
        if (price.split("\\.")[0].equals("")) {
            price = "0" + price;
        }
        tv_totalprice.setText("￥" + price);
    }

    public void finish(View view) {
        finish();
    }

    private void initEvents() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        total = 0;
        // Shows a zero total right away, before the reload below replaces it with the computed
        // sum.
        tv_totalprice.setText("￥" + total);
        CheckShopCar();

    }


    private void showListViewModel() {
        // On the first call the adapter is built and attached; after that the same adapter is only
        // given the list again to redraw.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityMall>(this, entityMallList, R.layout.adapter_shoppingcar) {
                @Override
                public void convert(UtilViewHolder holder, final EntityMall model) {
                    final ImageView iv_caradd = (ImageView) holder.getView(R.id.iv_caradd);
                    final ImageView iv_carsub = (ImageView) holder.getView(R.id.iv_carsub);
                    final ImageView iv_quan = (ImageView) holder.getView(R.id.iv_quan);
                    // The tick or empty icon is drawn from the model's flag each time a row is
                    // bound, so recycled rows always match their entity.
                    if (model.isSelected()) {
                        iv_quan.setImageResource(R.drawable.dui);
                        model.setSelected(true);
                    } else {
                        iv_quan.setImageResource(R.drawable.quan);

                        model.setSelected(false);
                    }
                    // Toggles only this row's entity and icon, then recomputes the total from all
                    // selected entities.
                    iv_quan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (model.isSelected()) {
                                model.setSelected(false);
                                iv_quan.setImageResource(R.drawable.quan);
                            } else {
                                model.setSelected(true);
                                iv_quan.setImageResource(R.drawable.dui);
                            }
                            setprice();
                        }
                    });


                    // Asks the server for quantity + 1. The local quantity changes only in
                    // EditShopCar's success callback, which matches by cart id; the position is
                    // passed but not used by it.
                    iv_caradd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            EditShopCar(model.getCarid(), model.getShopcar_number() + 1, holder.getPosition());

                        }
                    });
                    iv_carsub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The decrease button does nothing at quantity 1, so this button can
                            // never request fewer than one item.
                            if (model.getShopcar_number() == 1) {
                                return;
                            }
                            EditShopCar(model.getCarid(), model.getShopcar_number() - 1, holder.getPosition());

                        }
                    });

                    holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                    holder.setText(R.id.tv_order_price, model.getPrice());
                    holder.setText(R.id.tv_buynum, model.getShopcar_number() + "");
                    holder.setText(R.id.tv_adapter_spec_title, model.getSpec_title());
                    // The cover image loads through the shared ServiceApi image loader, with
                    // default_img shown until it arrives.
                    NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
                    iv_img.setTag(model.getImgurl());
                    iv_img.setDefaultImageResId(R.drawable.default_img);
                    if (iv_img.getTag().equals(model.getImgurl())) {
                        iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
                    }
                }
            };
            lv_goodlist.setAdapter(adapter);
        } else {
            adapter.onDataChange(entityMallList);
        }
    }

    /**
     * Posts the pipe-joined cart ids for removal. On code 0 it reloads the whole cart through
     * CheckShopCar and shows the server's "info" text. Other codes, JSON errors and network errors
     * are only logged.
     */
    private void RemoveShopCar(final String shopcar_ids) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall-api.example/index.php?g=App&m=IOSv4&a=RemoveShopCar",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "onResponse() called with: s = [" + s + "]");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 0) {
                                final String m = jsonObject.getString("info");
                                CheckShopCar();
                                Toast.makeText(ActShoppingCar.this, m, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("shopcar_ids", shopcar_ids);
                map = ServiceApi.getSigAndParam(map);
                return map;
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Sends the new quantity for one cart row. The local entity is updated only after the server
     * answers with code 0, so a rejected or failed edit leaves the displayed quantity and total
     * unchanged.
     */
    private void EditShopCar(final int shopcar_id, final int product_number, final int position) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall-api.example/index.php?g=App&m=IOSv4&a=EditShopCar",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "onResponse() called with: s = [" + s + "]");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 0) {
                                jsonObject.getString("info");
                                // Matches the entity by cart id, then redraws the list and
                                // recomputes the total so the price reflects the new quantity.
                                for (EntityMall mall : entityMallList) {
                                    if (mall.getCarid() == shopcar_id) {
                                        mall.setShopcar_number(product_number);
                                    }
                                }
                                adapter.onDataChange(entityMallList);
                                setprice();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("shopcar_id", shopcar_id + "");
                map.put("product_number", product_number + "");
                map = ServiceApi.getSigAndParam(map);
                return map;
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Fetches the whole cart and replaces entityMallList with one new entity per element of
     * "data". Each reload therefore drops earlier selections, and the select-all flag and icon are
     * reset to off.
     */
    private void CheckShopCar() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall-api.example/index.php?g=App&m=IOSv4&a=CheckShopCar",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "onResponse() called with: s = [" + s + "]");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 0) {
                                entityMallList.clear();
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArrayData.length(); i++) {

                                    EntityMall mall = new EntityMall();
                                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                    // A missing or mistyped field throws JSONException, so the
                                    // loop stops. The list is left holding only the rows parsed so
                                    // far, and the list is not redrawn.
                                    mall.setCarid(jsonObjectModel.getInt("shopcar_id"));
                                    mall.setShopcar_number(jsonObjectModel.getInt("shopcar_number"));
                                    mall.setProduct_id(jsonObjectModel.getInt("product_id"));
                                    mall.setProduct_brand(jsonObjectModel.getString("product_brand"));
                                    mall.setTitle(jsonObjectModel.getString("product_title"));
                                    mall.setPrice(jsonObjectModel.getString("product_price"));
                                    mall.setKucun(jsonObjectModel.getInt("product_number"));
                                    mall.setShangxiajiastatus(jsonObjectModel.getInt("product_status"));
                                    mall.setSpec_id(jsonObjectModel.getInt("spec_id"));
                                    mall.setImgurl(jsonObjectModel.getString("product_image"));
                                    mall.setSpec_title(jsonObjectModel.getString("product_spec"));
                                    entityMallList.add(mall);
                                }
                                showListViewModel();
                                ifquanxuan = false;
                                iv_quanxuan.setImageResource(R.drawable.quan);
                                setprice();
                            } else {
                                // For any non-zero code the cart is emptied on screen. setprice
                                // then sums nothing, so ".00" becomes "0" and the total reads
                                // "￥0".
                                entityMallList.clear();
                                total = 0;
                                showListViewModel();
                                setprice();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map = ServiceApi.getSigAndParam(map);
                return map;
            }
        };
        ServiceApi.queue.add(request);
    }
}
