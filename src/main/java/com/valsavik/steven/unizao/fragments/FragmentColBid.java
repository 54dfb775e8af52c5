/*
 * Shows the signed-in user's collected bids in a list and opens a detail screen when one is
 * tapped. onCreateView inflates the layout once and triggers GetMyBidCollection, which posts to
 * the server through the shared Volley queue, rebuilds listbit from the JSON reply and binds it
 * with showListViewModel. onResume repeats that fetch once an adapter exists, so coming back to
 * the screen reloads the list. A tap first posts CheckFreeTimes for that bid and, only if the
 * reply parses, picks the activity to start from the bid's uid and the getBids_type field.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.bid.ActBidDetail;
import com.valsavik.steven.unizao.activities.bid.ActFinancingBid;
import com.valsavik.steven.unizao.activities.bid.ActMaterialBit;
import com.valsavik.steven.unizao.activities.bid.ActPersonBid;
import com.valsavik.steven.unizao.activities.bid.ActServiceBid;
import com.valsavik.steven.unizao.activities.bid.BidPersonalAct;
import com.valsavik.steven.unizao.activities.bid.PersonalBidDetailAct;
import com.valsavik.steven.unizao.entities.EntityBid;
import com.valsavik.steven.unizao.entities.EntityMall;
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

public class FragmentColBid extends Fragment {
    private View rootView;
    private ListView lv_fragment_col;
    /**
     * listbit is shared by the response handler, the adapter and both click paths, which read it
     * by list position, so its order must match the rows shown.
     */
    private List<EntityBid> listbit = new ArrayList<>();
    private List<EntityMall> listMall = new ArrayList<>();
    /**
     * adapter stays null until the first successful reply has been bound, and onResume uses that
     * null as the sign that no list has been shown yet.
     */
    private UtilCommonAdapter adapter = null;
    /**
     * getBids_type starts at 199 and nothing in this class reassigns it, so the switch in
     * showDetails takes the 199 case.
     */
    private int getBids_type = 199;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls reuse the cached
        // view, list and listeners, so initDatas runs once per fragment instance.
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

    @Override
    public void onResume() {
        super.onResume();
        Log.e("tag_onresume","colbid");
        // adapter is still null until the first reply is bound, so the first resume normally
        // leaves fetching to initDatas, while later resumes reload the list from the server.
        if(adapter != null)
        {
            GetMyBidCollection();
        }
    }

    private void initViews()
    {
        lv_fragment_col = (ListView)rootView.findViewById(R.id.lv_fragment_col);
    }
    private void initDatas()
    {
        GetMyBidCollection();
    }
    private void initEvents()
    {
        lv_fragment_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The int id becomes a String by concatenation (id 42 gives "42"), and position is
                // passed along so the reply handler can read the same row again.
                showDetails(listbit.get(position).getId()+"",position);
            }
        });
    }
    private void GetMyBidCollection()
    {
        // The POST body comes from getParams below, and Volley delivers the listeners on the main
        // thread, so listbit and the list view are changed only there.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=IOSv4&a=GetMyBidCollection", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetMyBidCollection", "GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Any code other than 0 leaves listbit and the displayed list as they were.
                    if (jsonObject.getInt("code") == 0) {
                        // The value of info is discarded, but getString throws if the key is
                        // missing, which sends the whole reply to the catch below.
                        jsonObject.getString("info");
                        // listbit is cleared before parsing, so a reply that fails partway leaves
                        // it holding only the entries read so far, and showListViewModel is not
                        // called for that reply.
                        listbit.clear();
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            EntityBid bit = new EntityBid();
                            JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                            // Every key here is required: getInt and getString throw on a missing
                            // or mistyped key, which ends the loop for all remaining items instead
                            // of skipping one.
                            bit.setId(jsonObjectModel.getInt("id"));
                            bit.setBids_type(jsonObjectModel.getString("bids_type"));
                            bit.setBid_name(jsonObjectModel.getString("bid_name"));
                            bit.setBid_project_name(jsonObjectModel.getString("bid_project_name"));
                            bit.setBid_project_type(jsonObjectModel.getString("bid_project_type"));
                            bit.setBid_project_budget(jsonObjectModel.getString("bid_project_budget"));
                            bit.setBid_bm_sdate(jsonObjectModel.getString("bid_bm_sdate"));
                            bit.setBid_bm_edate(jsonObjectModel.getString("bid_bm_edate"));
                            bit.setCreate_time(jsonObjectModel.getString("create_time"));
                            bit.setBid_sponsor(jsonObjectModel.getString("bid_sponsor"));
                            // uid is read as an int; showDetails later uses it to choose which
                            // detail screen to open.
                            bit.setUid(jsonObjectModel.getInt("uid"));
                            bit.setBid_introduce(jsonObjectModel.getString("simple_introduction"));
                            listbit.add(bit);
                        }
                        // A new adapter is built over listbit after every successful reply and
                        // replaces the previous one.
                        showListViewModel();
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
                // user_id is sent only when FragmentUser.user is set, and the id is turned into
                // text by concatenation.
                if (FragmentUser.user != null) map.put("user_id", FragmentUser.user.getId() + "");
                Log.e("tag_GetMyBidCollection",map.toString());
                // The map returned by ServiceApi.getSigAndParam, not the one built here, is what
                // Volley posts as form fields.
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Queuing returns at once, and the list changes later in onResponse.
        ServiceApi.queue.add(stringRequest);
    }
    private void showListViewModel()
    {
        adapter = new UtilCommonAdapter<EntityBid>(getActivity(), listbit, R.layout.adapter_bidone) {
            @Override
            public void convert(UtilViewHolder holder, EntityBid model) {
                // The title joins bid_name, bid_project_type and a fixed suffix with no separator;
                // for example, name "X" and type "Y" give "XY" followed by the suffix.
                holder.setText(R.id.tv_bid_title, model.getBid_name()+model.getBid_project_type() +"招标公告");
                holder.setText(R.id.tv_bid_text, model.getBid_introduce());
                holder.setText(R.id.tv_bid_time, model.getCreate_time());
                holder.setText(R.id.tv_bid_sponsor, model.getBid_sponsor());
                // The deadline is a fixed label followed by bid_bm_edate exactly as the server
                // sent it.
                holder.setText(R.id.tv_time, "报名截止："+model.getBid_bm_edate());
                LinearLayout view = holder.getView(R.id.ll_bidone);
                LinearLayout ll_from = holder.getView(R.id.ll_from);
                // Tapping the ll_from area opens BidPersonalAct with no extras, whichever row was
                // tapped.
                ll_from.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), BidPersonalAct.class);
                        startActivity(intent);
                    }
                });
                TextView tv_bid_contract = holder.getView(R.id.tv_bid_contract);
                TextView price = holder.getView(R.id.tv_order_price);
                TextView tv_bid_quick = holder.getView(R.id.tv_bid_quick);
                ImageView iv_renzhendun = holder.getView(R.id.iv_renzhendun);
                ImageView iv_renzhenqi = holder.getView(R.id.iv_renzhenqi);
            }
        };
        lv_fragment_col.setAdapter(adapter);
    }

    /**
     * bid_id and position are final so the anonymous request classes below can read them.
     */
    private void showDetails(final String bid_id,final int position)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=IOSv4&a=CheckFreeTimes", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_CheckFreeTimes", "GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    // The reply only has to be valid JSON and none of its fields are read, so text
                    // that fails to parse goes to the catch and no screen opens.
                    JSONObject jsonObject = new JSONObject(s);
                    // A uid above 0 and a uid of -1 both open PersonalBidDetailAct, while a uid of
                    // 0 or any other negative value falls through to the switch. For example, uid
                    // 7 opens PersonalBidDetailAct, and uid 0 with getBids_type 199 opens
                    // ActBidDetail.
                    if(listbit.get(position).getUid()>0)
                    {
                        Intent intent = new Intent(getActivity(), PersonalBidDetailAct.class);
                        // Every branch passes the same two String extras, bid_id and bids_type,
                        // taken from the row at position.
                        intent.putExtra("bid_id",listbit.get(position).getId()+"");
                        intent.putExtra("bids_type",listbit.get(position).getBids_type()+"");
                        Log.e("tag","bids_type:"+listbit.get(position).getBids_type());
                        startActivity(intent);
                    }
                    else if(listbit.get(position).getUid() == -1)
                    {
                        Intent intent = new Intent(getActivity(), PersonalBidDetailAct.class);
                        intent.putExtra("bid_id",listbit.get(position).getId()+"");
                        intent.putExtra("bids_type",listbit.get(position).getBids_type()+"");
                        Log.e("tag","bids_type:"+listbit.get(position).getBids_type());
                        startActivity(intent);
                    }
                    else {
                        // Codes 0, 199 and 204 open ActBidDetail; 200, 201, 202 and 203 open
                        // ActMaterialBit, ActServiceBid, ActFinancingBid and ActPersonBid
                        // respectively; any other value opens nothing.
                        switch (getBids_type)
                        {
                            case 200:
                                Intent intent1 = new Intent(getActivity(), ActMaterialBit.class);
                                intent1.putExtra("bid_id",listbit.get(position).getId()+"");
                                intent1.putExtra("bids_type",listbit.get(position).getBids_type()+"");
                                Log.e("tag","bids_type:"+listbit.get(position).getBids_type());
                                startActivity(intent1);
                                break;
                            case 201:
                                Intent intent2 = new Intent(getActivity(), ActServiceBid.class);
                                intent2.putExtra("bid_id",listbit.get(position).getId()+"");
                                intent2.putExtra("bids_type",listbit.get(position).getBids_type()+"");
                                Log.e("tag","bids_type:"+listbit.get(position).getBids_type());
                                startActivity(intent2);
                                break;
                            case 203:
                                Intent intent3 = new Intent(getActivity(), ActPersonBid.class);
                                intent3.putExtra("bid_id",listbit.get(position).getId()+"");
                                intent3.putExtra("bids_type",listbit.get(position).getBids_type()+"");
                                Log.e("tag","bids_type:"+listbit.get(position).getBids_type());
                                startActivity(intent3);
                                break;
                            case 202:
                                Intent intent4 = new Intent(getActivity(), ActFinancingBid.class);
                                intent4.putExtra("bid_id",listbit.get(position).getId()+"");
                                intent4.putExtra("bids_type",listbit.get(position).getBids_type()+"");
                                Log.e("tag","bids_type:"+listbit.get(position).getBids_type());
                                startActivity(intent4);
                                break;
                            case 0:
                            case 199:
                                Intent intent = new Intent(getActivity(), ActBidDetail.class);
                                intent.putExtra("bid_id",listbit.get(position).getId()+"");
                                intent.putExtra("bids_type",listbit.get(position).getBids_type()+"");
                                Log.e("tag","bids_type:"+listbit.get(position).getBids_type());
                                startActivity(intent);
                                break;
                            case 204:
                                Intent intent5 = new Intent(getActivity(), ActBidDetail.class);
                                intent5.putExtra("bid_id",listbit.get(position).getId()+"");
                                intent5.putExtra("bids_type",listbit.get(position).getBids_type()+"");
                                Log.e("tag","bids_type:"+listbit.get(position).getBids_type());
                                startActivity(intent5);
                                break;
                        }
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
                if (FragmentUser.user != null) map.put("user_id", FragmentUser.user.getId() + "");
                // bid_id is sent on every request, while user_id is sent only when a user is set.
                map.put("bid_id",bid_id);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
