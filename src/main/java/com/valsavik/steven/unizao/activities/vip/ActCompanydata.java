/*
 * Collects company and contact details for a certification step and posts them to the server as
 * two JSON strings. At start it requests the business-area options into listArea, which the area
 * dropdown reads each time it opens; the type dropdown has three fixed choices. Both dropdowns
 * share the single winListQuestion field, so tapping either anchor while one is open only closes
 * it. A picture path, a comma-joined list returned by ActZizhi and the two dropdown choices fill
 * the entities alongside the text fields. Saving runs tojson twice, once for the personal entity
 * and once for the company entity, and each pass re-reads every field and validates again. Both
 * the back key and finish(View) ask for confirmation through a full-screen popup before closing.
 */
package com.valsavik.steven.unizao.activities.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.adapters.AdapterString;
import com.valsavik.steven.unizao.entities.EntityCompany;
import com.valsavik.steven.unizao.entities.EntityDistrict;
import com.valsavik.steven.unizao.entities.EntityPersonal;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilBitmap;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.views.DialogProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActCompanydata extends Activity {

    /**
     * Preview of the picture chosen through ActivitySelectPicture.
     */
    private ImageView iv_company_area;
    /**
     * The one popup shared by the type and area dropdowns; it is set to null after a choice or a
     * touch, so the next open builds a new one.
     */
    private PopupWindow winListQuestion;
    /**
     * Request code for the picture picker, matched in onActivityResult; 999 below is the code for
     * ActZizhi, and the two must differ so each result reaches its own branch.
     */
    private int to_select_image = 1001;
    private int to_zizhi = 999;
    /**
     * Local path of the chosen picture; empty means none was chosen, and tojson then sends an
     * empty company_area.
     */
    private String imageUrl = "";
    private LinearLayout ll_company_type;
    private LinearLayout ll_company_barea;
    private LinearLayout ll_company_area;
    /**
     * Filled field by field in tojson; company_type starts at the value 3 set in initDatas and is
     * changed only by the type dropdown.
     */
    private EntityCompany entityCompany = new EntityCompany();
    private EntityPersonal entityPersonal = new EntityPersonal();
    /**
     * District options from GetUserRenzheng3_Setting, kept in the same order as the area dropdown
     * rows so a row position indexes this list.
     */
    public ArrayList<EntityDistrict> listArea = new ArrayList<>();
    /**
     * Created anew on each save and dismissed by either Volley callback of RenzhengStep3.
     */
    private DialogProcess dialogProcess = null;
    private EditText et_company_name;
    private EditText et_company_establish;
    private EditText et_company_type;
    private EditText et_company_corporation;
    private EditText et_company_licence;
    private EditText et_company_money;
    private EditText et_company_barea;
    private EditText et_company_intro;
    private EditText et_company_bank;
    private EditText et_user_address;
    private EditText et_user_fax;
    private EditText et_user_qq;
    private EditText et_user_wechat;
    private EditText et_user_email;
    private EditText et_user_bank_num;
    private EditText et_user_bank_type;
    private EditText et_user_bank_info;
    private EditText et_user_alipay_num;
    private TextView tv_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar lets the layout draw under it; ADJUST_PAN pans the window so
        // the focused field stays visible above the keyboard instead of resizing the layout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.act_companydata);
        // Views must be bound before initEvents attaches listeners to them, so this order matters.
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {
        ll_company_area.setOnClickListener(mOnclickListen);
        ll_company_barea.setOnClickListener(mOnclickListen);
        ll_company_type.setOnClickListener(mOnclickListen);
        tv_save.setOnClickListener(mOnclickListen);
        et_company_bank.setOnClickListener(mOnclickListen);
        // Starts the area request once per activity; until it answers, the area dropdown opens
        // with no rows.
        GetUserRenzheng3_Setting();
    }

    private void initDatas() {
        // 3 lies outside the type dropdown's positions 0 to 2, so tojson can tell that no type has
        // been picked yet.
        entityCompany.setCompany_type(3);

    }

    private void initViews() {
        ll_company_area = (LinearLayout) findViewById(R.id.ll_company_area);
        ll_company_type = (LinearLayout) findViewById(R.id.ll_company_type);
        ll_company_barea = (LinearLayout) findViewById(R.id.ll_company_barea);
        iv_company_area = (ImageView) findViewById(R.id.iv_company_area);
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_company_establish = (EditText) findViewById(R.id.et_company_establish);
        et_company_type = (EditText) findViewById(R.id.et_company_type);
        et_company_corporation = (EditText) findViewById(R.id.et_company_corporation);
        et_company_licence = (EditText) findViewById(R.id.et_company_licence);
        et_company_money = (EditText) findViewById(R.id.et_company_money);
        et_company_barea = (EditText) findViewById(R.id.et_company_barea);
        et_company_intro = (EditText) findViewById(R.id.et_company_intro);
        et_company_bank = (EditText) findViewById(R.id.et_company_bank);

        et_user_address = (EditText) findViewById(R.id.et_user_address);
        et_user_fax = (EditText) findViewById(R.id.et_user_fax);
        et_user_qq = (EditText) findViewById(R.id.et_user_qq);
        et_user_wechat = (EditText) findViewById(R.id.et_user_wechat);
        et_user_email = (EditText) findViewById(R.id.et_user_email);
        et_user_bank_num = (EditText) findViewById(R.id.et_user_bank_num);
        et_user_bank_type = (EditText) findViewById(R.id.et_user_bank_type);
        et_user_bank_info = (EditText) findViewById(R.id.et_user_bank_info);
        et_user_alipay_num = (EditText) findViewById(R.id.et_user_alipay_num);
        tv_save = (TextView) findViewById(R.id.tv_save);

    }

    /**
     * Copies every field into the two entities and returns the personal entity as JSON when f is
     * 0, otherwise the company entity. If a required field is empty or no type was picked, it
     * shows a toast and returns an empty string, which the caller treats as failure. Each call
     * loads and encodes the picture again.
     */
    private String tojson(int f) {
        GsonBuilder gb = new GsonBuilder();
        if (imageUrl.equals("")) {
            entityCompany.setCompany_area("");
        } else {
            // Loads the bitmap from the stored path and stores it base64-encoded in company_area,
            // so the image travels inside the company JSON.
            String imagebase64 = UtilBitmap.bmpToBase64Str(UtilMethord.getLoacalBitmap(imageUrl));
            entityCompany.setCompany_area(imagebase64);
        }
        entityPersonal.setUser_address(et_user_address.getText().toString());
        entityPersonal.setUser_fax(et_user_fax.getText().toString());
        entityPersonal.setUser_qq(et_user_qq.getText().toString());
        entityPersonal.setUser_wechat(et_user_wechat.getText().toString());
        entityPersonal.setUser_email(et_user_email.getText().toString());
        entityPersonal.setUser_bank_num(et_user_bank_num.getText().toString());
        entityPersonal.setUser_bank_type(et_user_bank_type.getText().toString());
        entityPersonal.setUser_bank_info(et_user_bank_info.getText().toString());
        entityPersonal.setUser_alipay_num(et_user_alipay_num.getText().toString());
        entityCompany.setCompany_name(et_company_name.getText().toString());
        entityCompany.setCompany_establish(et_company_establish.getText().toString());
        entityCompany.setCompany_corporation(et_company_corporation.getText().toString());
        entityCompany.setCompany_licence(et_company_licence.getText().toString());
        entityCompany.setCompany_money(et_company_money.getText().toString());
        // Takes the text shown in the area field, which after a dropdown choice is the district
        // name.
        entityCompany.setCompany_barea(et_company_barea.getText().toString());
        entityCompany.setCompany_intro(et_company_intro.getText().toString());
        entityCompany.setCompany_bank(et_company_bank.getText().toString());

        String s = "";
        // Required: name, a picked type (not 3), corporation, licence, email, business area and
        // address; every other field may stay empty.
        if (entityCompany.getCompany_name().equals("") || entityCompany.getCompany_type() == 3
                || entityCompany.getCompany_corporation().equals("") || entityCompany.getCompany_licence().equals("")
                || entityPersonal.getUser_email().equals("") || entityCompany.getCompany_barea().equals("")
                || entityPersonal.getUser_address().equals("")) {
            Toast.makeText(ActCompanydata.this, "请填写完整资料!", Toast.LENGTH_SHORT).show();
        } else {
            // Both entities are serialized on every valid call even though only one is returned.
            String s1 = gb.setPrettyPrinting().create().toJson(entityPersonal);
            String s2 = gb.setPrettyPrinting().create().toJson(entityCompany);
            // For example, tojson(0) yields the personal JSON sent as user_data and tojson(1) the
            // company JSON sent as company_data.
            s = f == 0 ? s1 : s2;
        }
        return s;
    }

    /**
     * Single click handler for all the clickable views, dispatched by view id.
     */
    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_company_area:
                    Intent intent = new Intent(ActCompanydata.this, ActivitySelectPicture.class);
                    // Asks the picker to offer the camera and allow at most one picture;
                    // onActivityResult keeps only the first path.
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 1);
                    intent.putExtra("select_count_mode", 0);
                    ActCompanydata.this.startActivityForResult(intent, to_select_image);
                    break;
                case R.id.tv_save:
                    // The first call validates; an empty result means the toast was already shown,
                    // so nothing is sent and no dialog opens.
                    String userData = tojson(0);
                    if (userData.equals("")) {
                        break;
                    }
                    dialogProcess = new DialogProcess(ActCompanydata.this);
                    dialogProcess.show();
                    // The second call builds the company JSON; since no field changed after the
                    // first call, it passes the same checks.
                    RenzhengStep3(userData, tojson(1));
                    break;
                case R.id.ll_company_type:
                    getWindowListsex(ActCompanydata.this, v, 0);
                    break;
                case R.id.ll_company_barea:
                    getWindowListpart(ActCompanydata.this, v, 0);
                    break;
                case R.id.et_company_bank:
                    Intent i2 = new Intent(ActCompanydata.this, ActZizhi.class);
                    // Hands over the current comma-joined text so ActZizhi can show one row per
                    // entry.
                    i2.putExtra("oldzizhi", et_company_bank.getText().toString());
                    startActivityForResult(i2, to_zizhi);
                    break;
            }

        }
    };

    /**
     * Toggles the area dropdown: if any dropdown is showing it only closes it, otherwise it builds
     * and shows a new one under v.
     */
    private void getWindowListpart(Context context, View v, int i) {
        if (winListQuestion != null && winListQuestion.isShowing()) {
            winListQuestion.dismiss();
            return;
        }
        initWindowListpart(context, v, i);
    }

    /**
     * Same toggle as getWindowListpart, for the company type dropdown.
     */
    private void getWindowListsex(Context context, View v, int i) {
        if (winListQuestion != null && winListQuestion.isShowing()) {
            winListQuestion.dismiss();
            return;
        }
        initWindowListsex(context, v, i);
    }

    /**
     * Builds a full-width dropdown under v with three fixed ownership types; the chosen row
     * position 0, 1 or 2 becomes company_type and its label fills et_company_type.
     */
    private void initWindowListsex(Context context, View v, int i) {
        View viewListQusetion = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_list_question, null, false);
        ListView listView = (ListView) viewListQusetion.findViewById(R.id.lv_view_list_question);
        final List<String> eqlist = new ArrayList<String>();
        eqlist.clear();
        eqlist.add("国有");
        eqlist.add("民营");
        eqlist.add("股份");
        AdapterString adapterQuestion = new AdapterString(this, eqlist);
        listView.setAdapter(adapterQuestion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("tag", "onitemclick" + position);
                // The position doubles as the type code, so the order of the three labels above
                // fixes the codes sent to the server.
                entityCompany.setCompany_type(position);
                winListQuestion.dismiss();
                // Clearing the field lets the next tap on either anchor build a fresh popup.
                winListQuestion = null;
                et_company_type.setText(eqlist.get(position));
            }
        });
        // The last argument makes the popup focusable, so it receives touches and the back key
        // before the activity does.
        winListQuestion = new PopupWindow(viewListQusetion, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(v, 0, 0);
        // A touch reaching the popup's root view closes the popup; returning false leaves the
        // event unconsumed.
        viewListQusetion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (winListQuestion != null && winListQuestion.isShowing()) {
                    winListQuestion.dismiss();
                    winListQuestion = null;
                }
                return false;
            }
        });
    }

    /**
     * Builds the area dropdown from listArea as it stands at this moment; if the area request has
     * not returned, the list has no rows.
     */
    private void initWindowListpart(Context context, View v, int i) {
        View viewListQusetion = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_list_question, null, false);
        ListView listView = (ListView) viewListQusetion.findViewById(R.id.lv_view_list_question);
        final List<String> eqlist = new ArrayList<String>();
        eqlist.clear();
        for (int q = 0; q < listArea.size(); q++) {
            eqlist.add(listArea.get(q).getName());
        }
        AdapterString adapterQuestion = new AdapterString(this, eqlist);
        listView.setAdapter(adapterQuestion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("tag", "onitemclick" + position);
                // The row position indexes listArea because eqlist was filled from it in the same
                // order; for example, row 2 stores the id of listArea.get(2) as text. tojson later
                // reassigns this field from the text of et_company_barea.
                entityCompany.setCompany_barea(listArea.get(position).getId() + "");
                winListQuestion.dismiss();
                winListQuestion = null;
                et_company_barea.setText(eqlist.get(position));
            }
        });
        winListQuestion = new PopupWindow(viewListQusetion, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(v, 0, 0);
        viewListQusetion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (winListQuestion != null && winListQuestion.isShowing()) {
                    winListQuestion.dismiss();
                    winListQuestion = null;
                }
                return false;
            }
        });
    }

    /**
     * Handles the results of the picture picker and ActZizhi; any result other than RESULT_OK
     * leaves the current picture and text unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == to_select_image && resultCode == RESULT_OK) {
            List<String> listImagePath = data.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            for (String imagePath : listImagePath) {
                sb.append(imagePath);
                sb.append("\n");
            }
            // Only the first path is kept, matching the picker limit of one; the preview shows it
            // at once and tojson encodes it on save.
            imageUrl = listImagePath.get(0);
            iv_company_area.setImageBitmap(UtilMethord.getLoacalBitmap(imageUrl));
        }
        if (requestCode == to_zizhi && resultCode == RESULT_OK) {
            String zizhi = data.getStringExtra("zizhi");
            // Replaces the field with the comma-joined list from ActZizhi, for example "A,B".
            et_company_bank.setText(zizhi);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it asks for confirmation like the back key
     * rather than closing at once.
     */
    public void finish(View v) {
        showPopSelect();
    }

    /**
     * Posts the current user's id, when one is logged in, to the Chooseback action and logs the
     * reply.
     */
    private void Chooseback() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app-host.example/index.php?g=App&m=IOSv3&a=Chooseback", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilLog.d("----->", "Chooseback", response);
                Log.e("Chooseback", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilLog.d("----->", "Chooseback", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is added only when FragmentUser.user is set; the map then goes through
                // ServiceApi.getSigAndParam.
                if (FragmentUser.user != null)
                    map.put("user_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        // The request joins the shared ServiceApi queue; Volley delivers the listeners' callbacks
        // on the main thread.
        ServiceApi.queue.add(request);

    }

    /**
     * The back key never closes the screen directly; it opens the confirmation popup.
     */
    @Override
    public void onBackPressed() {
        showPopSelect();
    }

    /**
     * Shows a full-screen confirmation popup over a dimmed background; tv_ok closes the activity
     * and tv_cancel only closes the popup.
     */
    private void showPopSelect() {

        View view = LayoutInflater.from(this).inflate(R.layout.back_select_sort_pop, null, false);
        ViewGroup.LayoutParams param = new

                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(param);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(view);
        window.setFocusable(true);

        // ARGB 0xb0000000 is black at alpha 0xb0, 176 of 255 or about 69% opaque, which dims the
        // screen behind the popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        TextView tvAddVideo = (TextView) view.findViewById(R.id.tv_ok);

        tvAddVideo.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // Finishes the activity first, then dismisses the popup so its window is removed
                // as well.
                finish();
                window.dismiss();
            }
        });
        TextView tvTakeVideo = (TextView) view.findViewById(R.id.tv_cancel);
        tvTakeVideo.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

    }

    /**
     * Sends the personal JSON s as user_data and the company JSON s1 as company_data; an empty s
     * sends nothing. On code 0 the server's info is shown, ActCompanySup opens and this screen
     * closes; on any other code only the info toast appears and the form stays open.
     */
    private void RenzhengStep3(final String s, final String s1) {

        if (!s.equals("")) {
            StringRequest request = new StringRequest(Request.Method.POST, "https://app-host.example/index.php?g=App&m=IOSv3&a=RenzhengStep3", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    UtilLog.d("----->", "RenzhengStep3", response);
                    Log.e("tagRenzhengStep3", response);
                    try {
                        // The dialog is closed before parsing, so a malformed reply still removes
                        // it.
                        dialogProcess.dismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        String info = jsonObject.getString("info");
                        Toast.makeText(ActCompanydata.this, info, Toast.LENGTH_SHORT).show();
                        int code = jsonObject.getInt("code");
                        // Code 0 is the only success; other codes keep this screen open after the
                        // info toast.
                        if (code == 0) {
                            Intent intent = new Intent(ActCompanydata.this, ActCompanySup.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    UtilLog.d("----->", "RenzhengStep3", "error");
                    // A network failure closes the dialog and asks the user to retry; the form
                    // keeps its input.
                    dialogProcess.dismiss();
                    Toast.makeText(ActCompanydata.this, "网络错误,请重试", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    if (FragmentUser.user != null) {
                        map.put("user_id", FragmentUser.user.getId() + "");
                    }
                    map.put("user_data", s + "");
                    map.put("company_data", s1 + "");
                    return ServiceApi.getSigAndParam(map);
                }
            };
            ServiceApi.queue.add(request);
        }

    }

    /**
     * Fetches the business-area options and appends each id and name from data.company_bareas to
     * listArea. A non-zero code, a missing key or a network error leaves listArea as it was, and
     * the failure is only logged. The list is not cleared first, so a second call would add every
     * entry again.
     */
    private void GetUserRenzheng3_Setting() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app-host.example/index.php?g=App&m=IOSv3&a=GetUserRenzheng3_Setting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("tagRenzhengStep3", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        JSONArray jsonArrayAre = jsonObject1.getJSONArray("company_bareas");
                        for (int k = 0; k < jsonArrayAre.length(); k++) {
                            EntityDistrict entityDistrict = new EntityDistrict();
                            JSONObject jsonObjectdistrict = jsonArrayAre.getJSONObject(k);
                            entityDistrict.setId(jsonObjectdistrict.getInt("id"));
                            entityDistrict.setName(jsonObjectdistrict.getString("name"));
                            // Entries are appended in server order, which becomes the dropdown's
                            // row order.
                            listArea.add(entityDistrict);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilLog.d("----->", "RenzhengStep3", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);

    }


}
