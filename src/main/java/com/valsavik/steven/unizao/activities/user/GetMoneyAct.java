/*
 * Runs a withdrawal form: the user picks a payout type, fills in the amount, account, name, bank
 * and phone, requests an SMS code and submits, and both requests go out as Volley POSTs on
 * ServiceApi.queue. initData fills the three picker labels and builds the 60-second resend timer.
 * initEvent wires the clicks and an amount filter, and the picker callback sets getmoneytype,
 * which Withdraw later sends. Form fields are read only when Volley calls getParams, so each
 * request carries whatever the views hold at send time. A server code of 0 from the withdrawal
 * request closes the screen.
 */
package com.valsavik.steven.unizao.activities.user;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.widget.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMoneyAct extends BaseActivity {
    
    private LinearLayout mBackLl;
    private TextView mTitleTv;

    private TextView tv_layout_top_bar_operate;
    private TextView tv_withdraw_type;
    private EditText et_withdraw_amount,
            et_withdraw_account, et_account_bank, et_withdraw_name;
    private TextView tv_comfirm, tv_sendcode, tv_typename;
    private EditText etPhone, etYzm;
    /**
     * Created in initData and cancelled in onDestroy, so its ticks stop writing to tv_sendcode
     * once the activity is gone.
     */
    private CountDownTimer timer;

    private LinearLayout ll_openlocation;
    /**
     * Built anew each time the type picker opens; kept only so that a second tap can dismiss the
     * one that is showing.
     */
    private OptionsPickerView<String> mProvinceSelectDialog;
    /**
     * Picker labels filled in initData; their indices 0, 1 and 2 drive getmoneytype and the form
     * layout in the picker callback.
     */
    private ArrayList<String> mProvinceStringlist = new ArrayList<>();

    /**
     * Sent as withdraw_type and set to picker index plus 2 (0→2, 1→3, 2→4); it starts at 3, the
     * value index 1 gives, until a choice is made.
     */
    private int getmoneytype = 3;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_get_money;
    }

    @Override
    public void initView() {
        mBackLl = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTv = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTv.setText("提现");

        tv_layout_top_bar_operate = (TextView) byId(R.id.tv_layout_top_bar_operate);

        tv_withdraw_type = (TextView) byId(R.id.tv_withdraw_type);
        et_withdraw_amount = (EditText) byId(R.id.et_withdraw_amount);
        et_withdraw_account = (EditText) byId(R.id.et_withdraw_account);

        et_account_bank = (EditText) byId(R.id.et_account_bank);
        et_withdraw_name = (EditText) byId(R.id.et_withdraw_name);

        tv_comfirm = (TextView) byId(R.id.tv_comfirm);
        tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etYzm = (EditText) findViewById(R.id.etYzm);
        tv_typename = (TextView) findViewById(R.id.tv_typename);
        ll_openlocation = (LinearLayout) findViewById(R.id.ll_openlocation);
    }

    @Override
    public void initData() {
        mProvinceStringlist.add("支付宝");
        mProvinceStringlist.add("银行卡");
        mProvinceStringlist.add("对公账号");
        // Counts down 60 s in 1 s ticks. Each tick blocks clicks and shows the whole seconds left,
        // so 42,300 ms left shows 42. onFinish makes the button clickable again and restores its
        // text.
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tv_sendcode.setClickable(false);
                tv_sendcode.setText(millisUntilFinished / 1000 + "秒");
            }

            public void onFinish() {
                tv_sendcode.setClickable(true);
                tv_sendcode.setText("发送验证码");
            }
        };
        // Reads the static FragmentUser.user directly, so that user must be set before this screen
        // opens.
        etPhone.setText("" + FragmentUser.user.getPhone());
    }

    @Override
    public void initEvent() {
        tv_layout_top_bar_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, MoneyRecordAct.class);
                startActivity(it);
            }
        });

        tv_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field except the bank one must be non-empty. These are exact empty-string
                // tests, so a field holding only spaces counts as filled.
                boolean isIntegrity = !et_withdraw_amount.getText().toString()
                        .equals("");
                isIntegrity &= !etPhone.getText().toString().equals("");
                isIntegrity &= !etYzm.getText().toString().equals("");
                isIntegrity &= !et_withdraw_account.getText().toString()
                        .equals("");
                isIntegrity &= !et_withdraw_name.getText().toString().equals("");
                if (isIntegrity) {
                    // Amounts under 10 are refused and 10 itself is allowed; the text filter has
                    // already turned a lone "." into "0.", which parses as 0.0.
                    if (Double.valueOf(et_withdraw_amount.getText().toString()
                            .trim()) < 10) {
                        ToastUtil.showShort("提现金额要大于10元");
                    } else {
                        Withdraw();
                    }
                } else {
                    ToastUtil.showShort("请补全信息");
                }
            }

        });

        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_withdraw_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProvinceSelectDialog();
            }
        });

        tv_sendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone must be non-empty and pass UtilMethord.isMobile; a number that fails
                // the format check is cleared from the field.
                if (etPhone.getText().length() <= 0) {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (!UtilMethord.isMobile(etPhone.getText().toString()
                            .trim())) {
                        Toast.makeText(mContext, "手机号格式错误，请重新输入",
                                Toast.LENGTH_SHORT).show();
                        etPhone.setText("");
                    } else {
                        // The countdown starts as soon as the code request is queued, without
                        // waiting for its reply.
                        GetCode();
                        timer.start();
                    }

                }
            }
        });

        // Keeps the amount in money form. setSelection moves the cursor to the end, and each
        // setText inside onTextChanged fires this watcher again on the corrected text.
        et_withdraw_amount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // More than two digits after the point are cut: "12.345" has length 6 and the
                    // point at 2, 6-1-2=3 > 2, so the text becomes subSequence(0,5) = "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        et_withdraw_amount.setText(s);
                        et_withdraw_amount.setSelection(s.length());
                    }
                }
                // A text that is only "." becomes "0.", with the cursor placed after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_withdraw_amount.setText(s);
                    et_withdraw_amount.setSelection(2);
                }

                // A leading zero may only be followed by a point: "05" is cut back to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_withdraw_amount.setText(s.subSequence(0, 1));
                        et_withdraw_amount.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 提现
     */
    private void Withdraw() {
        // The dialog is hidden on both the response path and the error path.
        DialogUtil.showProgressDialog(this, "loading");
        final String url = "https://api.example/index.php?g=App&m=IOSv4&a=Withdraw";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        Log.e("tag_Withdraw", response);
                        JSONObject res;
                        try {
                            res = new JSONObject(response);
                            int code = res.getInt("code");
                            String info = res.getString("info");
                            // Code 0 shows the server's info and closes the form. Any other code
                            // shows info and keeps the form open. An unparsable body shows a
                            // generic failure toast.
                            if (code == 0) {
                               ToastUtil.showShort(info);
                                finish();
                            } else {
                                ToastUtil.showShort(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showShort("提现失败，请重试");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.hideProgressDialog();
                        Log.e("tag_Withdraw", error.toString());
                        ToastUtil.showShort("提现失败，请重试");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map.put("withdraw_amount", et_withdraw_amount.getText()
                        .toString());
                map.put("withdraw_type", "" + getmoneytype);
                map.put("withdraw_account", et_withdraw_account.getText()
                        .toString());
                map.put("withdraw_name", et_withdraw_name.getText().toString());
                map.put("account_bank", et_account_bank.getText().toString());
                map.put("code", etYzm.getText().toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Enqueued on the shared queue; Volley delivers the callbacks on the main thread, so they
        // can update views directly.
        ServiceApi.queue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so that onTick and onFinish cannot write to the button after
        // destroy.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Posts the phone number to request a withdrawal code. Codes 0, 1 and 2 each show a toast, any
     * other code or a malformed body shows nothing, and a network error shows the send-failed
     * toast.
     */
    private void GetCode() {

        final String url = "https://api.example/index.php?g=App&m=IOSv4&a=GetWithDrawCode";
        StringRequest requestSendCode = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Toast.makeText(mContext, "验证码发送成功！", Toast.LENGTH_SHORT)
                                        .show();
                            } else if (code == 1) {
                                Toast.makeText(mContext, "验证码发送失败，请重新发送！",
                                        Toast.LENGTH_SHORT).show();
                            } else if (code == 2) {
                                Toast.makeText(mContext, "该手机已经注册过！",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mContext, "验证码发送失败，请重新发送！",
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map.put("phone", etPhone.getText().toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(requestSendCode);
    }


    /**
     * Works as a toggle: a tap while the picker is showing closes it. Otherwise a new picker is
     * built from mProvinceStringlist, with index 0 preselected, and shown.
     */
    private void showProvinceSelectDialog() {
        if (mProvinceSelectDialog != null
                && mProvinceSelectDialog.isShowing()) {
            mProvinceSelectDialog.dismiss();
        } else {
            mProvinceSelectDialog = new OptionsPickerView<>(this);
            mProvinceSelectDialog.setPicker(mProvinceStringlist);
            mProvinceSelectDialog.setCyclic(false);
            mProvinceSelectDialog.setSelectOptions(0); // 设置默认选中项
            mProvinceSelectDialog
                    .setOnoptionsSelectListener(new OptionsPickerView
                            .OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2,
                                                    int options3) {
                            tv_withdraw_type.setText(mProvinceStringlist
                                    .get(options1).toString());
                            // Index 2's label is used as is, while the other indices get 账号
                            // appended; the ll_openlocation row is hidden only for index 0.
                            if (options1 == 2) {
                                tv_typename.setText(mProvinceStringlist.get(
                                        options1).toString());
                            } else {
                                tv_typename.setText(mProvinceStringlist.get(
                                        options1).toString() + "账号");
                            }
                            if (options1 == 0) {
                                ll_openlocation.setVisibility(View.GONE);
                            } else {
                                ll_openlocation.setVisibility(View.VISIBLE);
                            }

                            // For example, choosing index 1 sends withdraw_type 3 on the next
                            // submit.
                            getmoneytype = options1 + 2;
                        }
                    });
            mProvinceSelectDialog.show();
        }
    }
}
