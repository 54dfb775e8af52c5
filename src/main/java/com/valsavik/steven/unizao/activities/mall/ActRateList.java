/*
 * Shows the comments for one product in a pull-to-refresh list, loaded page by page from a POST
 * endpoint. The product id comes from the launching Intent. Pulling the header reloads page 1 and
 * replaces the list, and pulling the footer requests the next page and appends it. The mode flag
 * and page counter set by the pull listeners are read later by the asynchronous response and by
 * the request parameters, so they must be set before each request is queued.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.entities.EntityComment;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.CircleNetworkImage;
import com.valsavik.steven.unizao.views.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActRateList extends Activity
{

    private MyPullLayout mMyPullLayout;

    /**
     * Load mode: 0 is refresh, where the next successful response clears commentList first, and 1
     * is load more, where results are appended and a failed request steps mPage back.
     */
    private int mPullStatue;

    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is told through
     * onDataChange, so the same list instance stays bound.
     */
    private List<EntityComment> commentList = new ArrayList<>();
    /**
     * Created on the first successful response and reused after that.
     */
    private UtilCommonAdapter adapter = null;
    private String product_id = "";
    /**
     * Page number sent to the server, starting at 1; refresh resets it to 1 and each footer pull
     * adds one, so two footer pulls after opening request pages 2 and 3.
     */
    private int mPage;
    private ListView listviewcomment;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.act_rate_list);
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents()
    {
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener()
        {
            @Override
            public void onHeaderRefresh(MyPullLayout source)
            {
                Log.e("tag", "refresh");
                // Resetting the mode and page before the call makes the response clear the list
                // and start again from page 1.
                mPullStatue = 0;
                mPage = 1;
                GetCommonts();

            }
        });

        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener()
        {
            @Override
            public void onFooterLoad(MyPullLayout source)
            {
                Log.e("tag", "loadmore");
                mPullStatue = 1;
                // The page is advanced before the request so that getParams sends the new value;
                // onErrorResponse undoes this if the request fails.
                mPage++;
                Log.e("tag", "loadmore1");
                GetCommonts();
                Log.e("tag", "loadmore2");

            }
        });
    }

    private void initDatas()
    {
        Intent intent = getIntent();
        product_id = intent.getStringExtra("product_id");
        Log.e("tagratelist", product_id);
        // The first load behaves like a refresh, with mode 0 and page 1.
        mPullStatue = 0;
        mPage = 1;
        GetCommonts();
    }

    private void initViews()
    {
        listviewcomment = (ListView) findViewById(R.id.lv_ratelist);
        mMyPullLayout = (MyPullLayout) findViewById(R.id.mpl_ratelist);
    }

    private void showListViewComments()
    {
        // The first successful response builds the adapter and binds it to the list view; later
        // responses only notify it that commentList changed.
        if (adapter == null)
        {
            adapter = new UtilCommonAdapter<EntityComment>(ActRateList.this, commentList, R.layout.adapter_comment)
            {
                @Override
                public void convert(UtilViewHolder holder, EntityComment model)
                {
                    // An empty comment body is shown as a fixed placeholder text instead of a
                    // blank row.
                    if (model.getContent().equals(""))
                    {
                        holder.setText(R.id.tv_adapter_comment_content, "好评！");
                    } else
                        holder.setText(R.id.tv_adapter_comment_content, model.getContent());

                    holder.setText(R.id.tv_adapter_comment_create_time, model.getCreate_time());
                    holder.setText(R.id.tv_adapter_comment_nicename, model.getUser_nicename());

                    CircleNetworkImage image = (CircleNetworkImage) holder.getView(R.id.ivc_adapter_comment_head);
                    image.setTag(model.getUser_img());
                    // A default image is set before the URL is loaded through the shared
                    // ImageLoader, so the avatar has a placeholder while loading.
                    image.setDefaultImageResId(R.drawable.default_img);
                    if (image.getTag().equals(model.getUser_img()))
                        image.setImageUrl(model.getUser_img(),
                                ServiceApi.imageLoader);
                }
            };
            listviewcomment.setAdapter(adapter);
        } else
        {
            adapter.onDataChange(commentList);
        }
    }

    private void GetCommonts()
    {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://shop.example/index.php?g=App&m=IOSv4&a=GetCommonts",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String s)
                    {
                        Log.e("tag", "onResponse() called with: " + "s = [" + s + "]");
                        try
                        {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only code 0 counts as success; any other code ends the pull
                            // indicators and leaves both the list and mPage unchanged.
                            if (jsonObject.getInt("code") == 0)
                            {
                                // In refresh mode the old rows are dropped before parsing; in
                                // load-more mode the new page goes after them.
                                if (mPullStatue == 0)
                                {
                                    commentList.clear();
                                }
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                // Each array element becomes one EntityComment; a missing or
                                // wrongly typed field throws JSONException, which stops parsing
                                // and skips the adapter update, though comments already added stay
                                // in commentList.
                                for (int i = 0; i < jsonArrayData.length(); i++)
                                {
                                    EntityComment comment = new EntityComment();
                                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                    comment.setId(jsonObjectModel.getInt("id"));
                                    comment.setUser_img(jsonObjectModel.getString("user_img"));
                                    comment.setUser_id(jsonObjectModel.getInt("user_id"));
                                    comment.setUser_nicename(jsonObjectModel.getString("user_nicename"));
                                    comment.setContent(jsonObjectModel.getString("content"));
                                    comment.setCreate_time(jsonObjectModel.getString("create_time"));
                                    commentList.add(comment);
                                }
                                showListViewComments();
                                // Both finish calls are made whichever pull started the request,
                                // so neither indicator is left running.
                                mMyPullLayout.onHeaderRefreshFinish();
                                mMyPullLayout.onFooterLoadFinish();
                            } else
                            {
                                mMyPullLayout.onHeaderRefreshFinish();
                                mMyPullLayout.onFooterLoadFinish();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            mMyPullLayout.onHeaderRefreshFinish();
                            mMyPullLayout.onFooterLoadFinish();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        Log.e("tag", "onErrorResponse() called with: " + "volleyError = [" + volleyError + "]");
                        // Only a failed load-more steps the page back, so the next footer pull
                        // asks for the same page again; a failed refresh leaves mPage at 1.
                        if (mPullStatue == 1)
                        {
                            mPage--;
                        }
                        mMyPullLayout.onHeaderRefreshFinish();
                        mMyPullLayout.onFooterLoadFinish();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley calls getParams when it builds the request body, so the product_id and
                // mPage current at that moment are sent.
                Map<String, String> map = new HashMap<>();
                map.put("post_table", "product");
                map.put("post_id", product_id + "");
                map.put("page", mPage + "");
                // The parameters pass through ServiceApi.getSigAndParam, and the map it returns is
                // what gets posted.
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Public handler taking a View, the form Android requires for an onClick attribute in a
     * layout; it closes this activity.
     */
    public void finish(View view)
    {
        this.finish();
    }
}
