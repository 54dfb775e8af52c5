/*
 * Shows the signed-in user's collected products in a list and opens a product detail screen when
 * one is tapped. onCreateView inflates and wires the view once, and initDatas starts
 * CollectProductList, which posts to the server through the shared Volley queue, rebuilds listMall
 * from the reply's data.products array and binds it with showListViewGoods. This class does not
 * override onResume, so the list loads only when the view is first created.
 */
package com.valsavik.steven.unizao.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.mall.ActGoodDetail;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.entities.EntityStory;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentColGood extends Fragment {
    private View rootView;
    private List<EntityStory> storyList = new ArrayList<>();
    private ListView lv_fragment_col;
    /**
     * listMall backs both the adapter and the click handler, which reads it by row position.
     */
    private List<EntityMall> listMall = new ArrayList<>();
    private UtilCommonAdapter adapter = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once per fragment instance; later calls reuse the cached view, so
        // the product fetch is not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_col_story, container, false);
            initViews();
            initDatas();
            initEvents();
        }
        //缓存rootView,需要先从原父布局中移除，否则会报异常
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    private void initViews()
    {
        lv_fragment_col = (ListView)rootView.findViewById(R.id.lv_fragment_col);
    }
    private void initDatas()
    {
        CollectProductList();
    }
    private void initEvents()
    {
        lv_fragment_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ActGoodDetail.class);
                // The extra "product_id" carries the id of the entity at the tapped row i.
                intent.putExtra("product_id", listMall.get(i).getProduct_id());
                startActivity(intent);
            }
        });
    }
    private void showListViewGoods()
    {
        // A new adapter is created after every successful reply and replaces the previous one.
        adapter = new UtilCommonAdapter<EntityMall>(getActivity(), listMall, R.layout.adapter_colgoodmodel) {
            @Override
            public void convert(UtilViewHolder holder, EntityMall model) {
                holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                // The price gets a currency sign in front; for example, price "12.50" shows as
                // "￥12.50".
                holder.setText(R.id.tv_order_price, "￥" + model.getPrice());
                holder.setText(R.id.tv_seennum, model.getSeennum());
                // The sold count is shown after a fixed label prefix.
                holder.setText(R.id.tv_sellnum, "已售" + model.getSellnum());
                holder.setText(R.id.tv_from, model.getFrom());
                holder.setText(R.id.tv_type, model.getProduct_biaoqian());
                NetworkImageView networkImageView = (NetworkImageView)holder.getView(R.id.iv_img);
                networkImageView.setTag(model.getImgurl());
                // The default drawable shows until ServiceApi.imageLoader fills the view from the
                // entity's image URL.
                networkImageView.setDefaultImageResId(R.drawable.default_img);
                if(networkImageView.getTag().equals(model.getImgurl())) {
                    networkImageView.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
                }
            }
        };
        lv_fragment_col.setAdapter(adapter);
    }
    private void CollectProductList()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=IOSv4&a=CollectProductList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Any code other than 0 leaves listMall and the displayed list unchanged.
                    if(jsonObject.getInt("code") == 0)
                    {
                        listMall.clear();
                        // Here data is an object holding a products array, not a bare array.
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        JSONArray jsonArrayStory = jsonObjectData.getJSONArray("products");
                        for (int i = 0; i < jsonArrayStory.length(); i++) {
                            // Parsing is per item, and add runs last, so an item with a missing or
                            // mistyped key is logged and left out while the rest still load; if
                            // item 2 of 5 lacks product_price, the list shows 4.
                            try {
                                EntityMall mall = new EntityMall();
                                JSONObject jsonObjectModel = jsonArrayStory.getJSONObject(i);
                                mall.setProduct_id(jsonObjectModel.getInt("product_id"));
                                mall.setImgurl(jsonObjectModel.getString("product_image"));
                                mall.setTitle(jsonObjectModel.getString("product_title"));
                                mall.setProduct_brand(jsonObjectModel.getString("product_brand"));
                                mall.setPrice(jsonObjectModel.getString("product_price"));
                                // The origin joins province and city with one space, so "P" and
                                // "C" give "P C".
                                mall.setFrom(jsonObjectModel.getString("product_province")+" "+jsonObjectModel.getString("product_city"));
                                mall.setProduct_biaoqian(jsonObjectModel.getString("product_biaoqian"));
                                listMall.add(mall);
                            } catch (JSONException e) {
                                Log.e("tag", "CollectProductList skipped product at index " + i, e);
                            }
                        }
                        // The list is rebuilt even when no item parsed, which leaves it empty.
                        showListViewGoods();
                    }
                } catch (JSONException e) {
                    // A failure outside the item loop, such as non-JSON text or a missing data or
                    // products key, skips binding entirely.
                    Log.e("tag", "CollectProductList parse failed", e);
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
                // user_id is added only when a user is set, and the map is then passed through
                // ServiceApi.getSigAndParam before Volley posts it.
                if (FragmentUser.user != null) map.put("user_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
