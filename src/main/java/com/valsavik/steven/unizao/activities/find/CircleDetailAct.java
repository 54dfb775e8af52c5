/*
 * Shows one circle post with its author, text, images and comment thread, and lets the viewer
 * comment, reply to a commenter or follow the author. BaseActivity supplies the lifecycle:
 * initView binds widgets, initData reads the intent and calls GetDynamicDetail, and initEvent
 * wires the clicks. GetDynamicDetail fills the header, rebuilds listbit and hands it to
 * showListViewComments. Sending a comment posts through AddDynamic_Comment, which reloads the
 * detail on success. The fields shared across these steps are user_id (the author), mId (the post)
 * and mTo_user_id (the reply target).
 */
package com.valsavik.steven.unizao.activities.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.bid.BidPersonalAct;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActivityImageViewUrl;
import com.valsavik.steven.unizao.adapters.AdapterImageGridString;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.entities.EntityComment;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailAct extends BaseActivity {

    private ListViewForScrollView listviewBit;
    private UtilCommonAdapter<EntityComment> adapter;
    /**
     * Backing list for the comment adapter, rebuilt by each detail load; list item clicks index
     * into it by position, so it must match what the adapter shows.
     */
    private List<EntityComment> listbit = new ArrayList<>();
    private LinearLayout ll_list,ll_back;
    private ImageView iv_item_image,iv_royal;
    private TextView tv_send,tv_guest,tv_comment,tv_name,tv_content,tv_time,tv_place,tv_title,tv_post;
    private MyGridView gv_item;
    private EditText et_comment;
    /**
     * Target of the next comment: 0 means a comment on the post itself, and a commenter's user id
     * means a reply. A comment row click sets it, a click on ll_list resets it, and a successful
     * send leaves it as it is.
     */
    private int  mTo_user_id = 0;
    /**
     * mId is the post id from the intent. user_id is the author id from the detail response: it is
     * "" until that arrives, and "0" means no profile to open. Model holds the device model string
     * that String_length checks.
     */
    private String  mId,user_id = "",Model = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_circle_detail;
    }

    @Override
    public void initView() {
        ll_back = (LinearLayout) byId(R.id.ll_layout_top_bar_back);

        tv_title = (TextView) byId(R.id.tv_layout_top_bar_title);
        // The top bar title is fixed; the hint text of et_comment is what changes between comment
        // and reply mode.
        tv_title.setText("评论");
        tv_name = (TextView) byId(R.id.tv_name);
        tv_content = (TextView) byId(R.id.tv_content);
        tv_time = (TextView) byId(R.id.tv_time);
        tv_guest = (TextView) byId(R.id.tv_guest);
        tv_comment = (TextView) byId(R.id.tv_comment);

        // The guest and comment counters in the shared header layout are hidden on this screen.
        tv_guest.setVisibility(View.GONE);
        tv_comment.setVisibility(View.GONE);
        iv_item_image = (ImageView) byId(R.id.iv_item_image);
        gv_item = (MyGridView) byId(R.id.gv_item_friendcircle);
        tv_send = (TextView) byId(R.id.tv_send);
        et_comment = (EditText) byId(R.id.et_comment);
        listviewBit = (ListViewForScrollView) byId(R.id.lv_fragment_friendcircle);
        ll_list = (LinearLayout) byId(R.id.ll_list);
        tv_post = (TextView) byId(R.id.tv_post);
        tv_place = (TextView) byId(R.id.tv_place);
        iv_royal = (ImageView) byId(R.id.iv_royal);
    }

    /**
     * 关闭键盘事件
     */
    public static void closeKeyboard(Activity activity) {

        // Static helper for use from callbacks. It hides the soft keyboard from the window of the
        // currently focused view, and only when the input method reports itself active.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    @Override
    public void initData() {
        Log.e("tag_phone", android.os.Build.MODEL);
        // The model string is kept for the per-device width scaling in String_length.
        Model = android.os.Build.MODEL;
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        String post = intent.getStringExtra("post");
        // A "post" extra equal to "1" pre-labels the follow button as followed. The detail load
        // later changes only its visibility, not this text.
        if (post!=null&&post.equals("1")){
            tv_post.setText("已关注");
        }
        // Loads the post as soon as the id is known. Every header field and the comment list come
        // from this response.
        GetDynamicDetail();


    }

    @Override
    public void initEvent() {
        iv_item_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens the author's profile only after the author id is known and
                // isn't "0".
                if (user_id != null&&!user_id.equals("0")) {
                    startActivity(new Intent(mActivity, BidPersonalAct.class).putExtra("user_id", user_id));
                }
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FragmentUser.user is the logged-in user held statically. Without it, sending
                // redirects to login instead of posting.
                if (FragmentUser.user != null) {
                    // Whitespace-only input counts as empty, matching the trim applied when the
                    // content parameter is built.
                    if (et_comment.getText().toString().trim().equals("")) {
                        ToastUtil.showShort("请填写评论！");
                    } else {
                        AddDynamic_Comment();
                    }
                } else {
                    Intent intent = new Intent(CircleDetailAct.this, ActLogin.class);
                    startActivity(intent);
                }
            }
        });
        listviewBit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a comment switches to reply mode: the hint names the commenter and the
                // commenter's user id becomes the reply target.
                et_comment.setHint("回复 " + listbit.get(position).getUser_nicename());
                mTo_user_id = listbit.get(position).getId();
            }
        });
        ll_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside a comment row returns to commenting on the post itself.
                et_comment.setHint("评论 ");
                mTo_user_id = 0;
            }
        });
        tv_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow needs a logged-in user because the request sends that user's id.
                // Otherwise the login screen opens.
                if (FragmentUser.user!=null){
                    Focus();
                }else {
                    Intent intent = new Intent(mContext, ActLogin.class);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Sends a follow request for the post author (post_table "user", post_id user_id). The
     * server's reply decides the button label, so repeated taps can switch it back and forth.
     */
    private void Focus(){
        StringRequest request = new StringRequest(Request.Method.POST, "http://app-server.example/index.php?g=App&m=IOSv4&a=Focus", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("tag_focus","onResponse() called with: s = [" + s + "]");
                    int code = jsonObject.getInt("code");
                    if (code==0){
                        String info = jsonObject.getString("info");
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                        // The label follows the exact success message returned in info. Any other
                        // message with code 0 resets the button to the unfollowed label.
                        if (info.equals("关注成功")){
                            tv_post.setText("已关注");
                        }else {
                            tv_post.setText("关注");
                        }

                    }else {
                        Toast.makeText(mContext, "提交失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "提交失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mContext, "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map.put("post_table","user");
                // user_id is only set by a successful detail load; before that it is the empty
                // string.
                map.put("post_id",user_id);

                // The parameter map is passed through ServiceApi.getSigAndParam, and its result is
                // what gets sent as the form parameters.
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }


    /**
     * Creates the adapter once over listbit. Later loads only call onDataChange with the same
     * list, so the ListView keeps its adapter.
     */
    private void showListViewComments() {


        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityComment>(mContext, listbit, R.layout.item_circle_comment) {
                @Override
                public void convert(UtilViewHolder holder,  final EntityComment model) {
                    holder.setText(R.id.tv_adapter_comment_nicename, model.getUser_nicename());
                    // This plain text is replaced below by a version padded with spaces, so the
                    // comment starts after the names drawn over its first line.
                    holder.setText(R.id.tv_adapter_comment_comment, "：" + model.getContent());
                    TextView tv_adapter_comment_back = holder.getView(R.id.tv_adapter_comment_back);
                    TextView tv_adapter_comment_nicename2 = holder.getView(R.id.tv_adapter_comment_nicename2);
                    TextView tv_adapter_comment_nicename = holder.getView(R.id.tv_adapter_comment_nicename);
                    tv_adapter_comment_nicename.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, BidPersonalAct.class);
                            // getId holds the commenter's user id (set from user.user_id when
                            // parsing), so this opens the commenter's profile.
                            intent.putExtra("user_id",""+model.getId());
                            startActivity(intent);
                        }
                    });
                    tv_adapter_comment_nicename2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, BidPersonalAct.class);
                            // getTo_user_id holds the id of the user being replied to.
                            intent.putExtra("user_id",""+model.getTo_user_id());
                            startActivity(intent);
                        }
                    });
                    // Reply rows show "commenter, connector text, target" before the colon; the
                    // padding width adds up all three label widths.
                    if (model.isNextcomment()) {
                        tv_adapter_comment_back.setVisibility(View.VISIBLE);
                        tv_adapter_comment_nicename2.setVisibility(View.VISIBLE);
                        tv_adapter_comment_nicename2.setText(model.getTo_user_name());
                        // Worked example: a connector of two CJK characters is 8.3 → 8, nickname
                        // "ab" is 4.7 → 4 and target "cd" is 4, so 16 spaces are prepended before
                        // "：".
                        int width = String_length(tv_adapter_comment_back.getText().toString()) + String_length(model.getUser_nicename())
                                + String_length(model.getTo_user_name());
                        String content = "：" + model.getContent();
                        for (int i = 0;i<width;i++){
                            content = " "+ content;
                        }
                        holder.setText(R.id.tv_adapter_comment_comment,  content);

                    } else {
                        tv_adapter_comment_back.setVisibility(View.GONE);
                        tv_adapter_comment_nicename2.setVisibility(View.GONE);
                        // For a plain comment only the nickname width is padded; for example, a
                        // three-letter nickname gives 7.05 → 7 spaces.
                        int width = String_length(model.getUser_nicename());
                        String content = "：" + model.getContent();
                        for (int i = 0;i<width;i++){
                            content = " "+ content;
                        }
                        holder.setText(R.id.tv_adapter_comment_comment, content);
                    }

                }


            };
            listviewBit.setAdapter(adapter);
        } else {
            adapter.onDataChange(listbit);
        }


    }

    /**
     * 测量评论字数获取宽，用于 重置空格，达到换行。
     */

    private int String_length(String value) {
        // Estimates how many spaces cover a string's rendered width by giving each character a
        // fixed weight. The weights are tuned numbers, not measured from the font.
        Double valueLength = 0.0;
        // The regex covers the common CJK Unified Ideographs range, so each single character
        // matches at most one of the two patterns below.
        String chinese = "[\u4e00-\u9fa5]";

        for (int i = 0; i < value.length(); i++) {
            // 获取一个字符
            String temp = value.substring(i, i + 1);
            // 判断是否为中文字符
            if (temp.matches(chinese)) {
                // CJK characters and the full-width comma (U+FF0C) get the larger weight 4.15. All
                // other characters, Latin letters and spaces included, get 2.35.
                valueLength += 4.15;
            } else if (temp.matches("\\uff0c")) {
                valueLength += 4.15;
            } else {
                valueLength += 2.35;
            }
        }
        // The two listed model strings get 3% more width, for example 8.3 → 8.549, which still
        // truncates to 8.
        if (Model.equals("Mi Note 2")||Model.equals("MI NOTE LTE")){
            valueLength = 1.03*valueLength;
        }
        // The value is truncated, not rounded, so 9.4 and 9.9 both give 9 spaces.
        return new Double(valueLength).intValue();
    }


    /**
     * Loads the post by mId and the logged-in user's id, then fills every view. A non-zero code
     * leaves the screen unchanged, and a missing key in a successful response ends in the
     * load-failed toast.
     */
    private void GetDynamicDetail() {
        // The progress dialog is hidden in both the success and error listeners, so it can't stay
        // on screen after the request ends.
        DialogUtil.showProgressDialog(mContext,"加载中...");
        StringRequest request = new StringRequest(Request.Method.POST, "http://app-server.example/index.php?g=App&m=IOSv4&a=GetDynamicDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                Log.e("tag_GetDynamicDetail", response);
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        JSONObject jsonObject = res.getJSONObject("data");
                        // Kept as a string because the avatar click, the follow request and the
                        // self-check below all compare or send it as text.
                        user_id = jsonObject.getString("user_id");
                        tv_name.setText(jsonObject.getString("user_name"));
                        String address = jsonObject.getString("address");
                        int vip = jsonObject.getInt("is_vip");
                        // Any non-zero is_vip shows the badge.
                        if (vip==0){
                            iv_royal.setVisibility(View.GONE);
                        }else {
                            iv_royal.setVisibility(View.VISIBLE);
                        }
                        // An empty address hides the place label rather than showing a blank line.
                        if (address.equals("")){
                            tv_place.setVisibility(View.GONE);
                        }else {
                            tv_place.setVisibility(View.VISIBLE);
                            tv_place.setText(address);
                        }

                        Glide.with(mContext).load(jsonObject.getString("user_img")).placeholder(R.mipmap.ic_launcher).into(iv_item_image);
                        // The full post text is shown here, so the line limit is lifted.
                        tv_content.setMaxLines(999);
                        tv_content.setText(jsonObject.getString("content"));
                        tv_time.setText(jsonObject.getString("create_time"));
                        JSONArray jsonArray = jsonObject.getJSONArray("images");
                        // Image links are collected in response order; the tapped position is
                        // passed as the index into this same list.
                        final ArrayList<String> liststring = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            liststring.add(jsonObject1.getString("link"));
                        }
                        AdapterImageGridString adapterGrid = new AdapterImageGridString(mContext);
                        adapterGrid.setData(liststring);
                        // Each thumbnail is about a fifth of the screen width; for a width of 1080
                        // that is 1080 / 5.5 ≈ 196.4 → 196 px.
                        adapterGrid.setItemSize((int) (UtilDisplay.screenWidth / 5.5));
                        gv_item.setAdapter(adapterGrid);
                        gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(mContext, ActivityImageViewUrl.class);
                                intent.putStringArrayListExtra("images", liststring);
                                intent.putExtra("index", position);
                                startActivity(intent);
                            }
                        });
                        // Clearing first keeps a reload, such as the one after posting a comment,
                        // from appending duplicates.
                        listbit.clear();
                        JSONArray jaComments = jsonObject.getJSONArray("comments");
                        for (int i = 0; i < jaComments.length(); i++) {
                            EntityComment comment = new EntityComment();
                            JSONObject jsonObjectModel = jaComments.getJSONObject(i);
                            JSONObject user = jsonObjectModel.getJSONObject("user");
                            // Every comment needs both a user and a to_user object. A missing one
                            // aborts the whole load through the JSONException handler.
                            JSONObject to_user = jsonObjectModel.getJSONObject("to_user");
                            comment.setTo_user_name(to_user.getString("user_name"));
                            comment.setTo_user_id(to_user.getString("user_id"));
                            comment.setUser_nicename(user.getString("user_name"));
                            comment.setId(user.getInt("user_id"));
                            // A comment counts as a reply only when the target name is non-empty
                            // and differs from the commenter's name. For example, target "" is
                            // plain, target "Li" from "Wang" is a reply, and target "Wang" from
                            // "Wang" is plain.
                            if (!comment.getTo_user_name().equals("")){
                                comment.setNextcomment(true);
                                if (comment.getTo_user_name().equals(comment.getUser_nicename())){
                                    comment.setNextcomment(false);
                                }
                            }
                            comment.setContent(jsonObjectModel.getString("content"));
                            comment.setCreate_time(jsonObjectModel.getString("create_time"));
                            listbit.add(comment);
                        }

                        // The follow button is hidden for guests, for the viewer's own post and
                        // for author id "0". It is shown in every other case.
                        if (FragmentUser.user!=null){
                            if((""+FragmentUser.user.getId()).equals(user_id)){
                                tv_post.setVisibility(View.GONE);
                            }else if (user_id.equals("0")){
                                tv_post.setVisibility(View.GONE);
                            }else {
                                tv_post.setVisibility(View.VISIBLE);
                            }
                        }else {
                            tv_post.setVisibility(View.GONE);
                        }

                        // Runs last so the adapter sees the fully rebuilt list.
                        showListViewComments();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("加载失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                Log.e("tag_GetDynamicDetail", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user!=null){
                    map.put("user_id",""+FragmentUser.user.getId());
                }
                map.put("dynamic_id", mId + "");
                Log.e("tag_GetDynamicDetail", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Posts the trimmed input as a comment on mId, or as a reply when mTo_user_id is non-zero. The
     * parameters are read when Volley builds the request, so the text field must still hold the
     * comment at that time.
     */
    private void AddDynamic_Comment() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app-server.example/index.php?g=App&m=IOSv4&a=AddDynamic_Comment", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("tag_AddDynamic_Comment", response);
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    // Only code 0 is acted on. Other codes and JSON errors leave the input text in
                    // place and show nothing.
                    if (code == 0) {
                        String info = res.getString("info");
                        ToastUtil.showShort(info);

                        // The input is cleared after success, so a retry following a failure
                        // doesn't need retyping.
                        et_comment.setText("");
                        // Re-fetching the whole post is how the new comment appears; no local
                        // insert is made into listbit.
                        GetDynamicDetail();
                        closeKeyboard(CircleDetailAct.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Delegates unchanged to Object.clone.
            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the user gets no toast and the typed text is
                // kept.
                Log.e("tag_AddDynamic_Comment", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user!=null){
                    map.put("user_id",""+FragmentUser.user.getId());
                }
                map.put("dynamic_id", "" + mId);
                // 0 sends a comment on the post; any other value is the user id chosen by tapping
                // a comment row.
                map.put("to_user_id", "" + mTo_user_id);
                map.put("content", et_comment.getText().toString().trim());
                Log.e("tag_AddDynamic_Comment", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

}
