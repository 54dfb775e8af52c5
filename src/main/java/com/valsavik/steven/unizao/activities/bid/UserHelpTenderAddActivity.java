/*
 * Lets the user pick a tender category from a wheel popup, swaps in the matching form fragment,
 * and posts the form's values to the server with Volley. The static sTenderTitleBeanArrayList
 * supplies both the wheel's titles and the chosen TenderTitleBean. That bean's title picks the
 * fragment, and its id becomes the btype parameter. Pressing the add button asks the current
 * fragment for its values through OnEditContentCallBack, checks the required keys in order, shows
 * a progress dialog and calls addHelpTender. The request's listeners hide that dialog and either
 * finish the activity on code 0 or show an error toast. mCurrentTenderTitleBean and
 * mCurrentFragment are set only in the popup's OK handler, so a category must be confirmed before
 * adding.
 */
package com.valsavik.steven.unizao.activities.bid;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.bean.TenderTitleBean;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.fragments.HelpTenderProjectFragment;
import com.valsavik.steven.unizao.fragments.HelpTenderRefinanceFragment;
import com.valsavik.steven.unizao.fragments.HelpTenderTalentFragment;
import com.valsavik.steven.unizao.fragments.HelpTenderTeamFragment;
import com.valsavik.steven.unizao.interf.OnEditContentCallBack;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.CommonUtil;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.widget.wheel.OnWheelChangedListener;
import com.valsavik.steven.unizao.widget.wheel.WheelView;
import com.valsavik.steven.unizao.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHelpTenderAddActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance; this class only reads it, taking the wheel's
     * titles and the confirmed bean from it by the same index.
     */
    public static ArrayList<TenderTitleBean> sTenderTitleBeanArrayList = new ArrayList<>();
    private ImageView mBackImageView;
    private LinearLayout mCategoryLinearLayout;
    /**
     * Rebuilt on each opening in showCategoryPopupWindow; kept as a field so the cancel, OK and
     * touch handlers, and the next toggle, can dismiss it.
     */
    private PopupWindow mCategoryPopupWindow;
    private TextView mCategoryTextView;
    private TextView mAddTextView;
    /**
     * The form fragment shown in the container; its concrete type must match the title in
     * mCurrentTenderTitleBean, because the add handler casts it according to that title.
     */
    private Fragment mCurrentFragment;
    /**
     * Null until OK is pressed in the popup; both the add handler and getParams dereference it.
     */
    private TenderTitleBean mCurrentTenderTitleBean;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_help_tender_add;
    }

    @Override
    public void initView() {
        mBackImageView = (ImageView) byId(R.id.iv_activity_user_help_tender_add_back);
        mCategoryLinearLayout = (LinearLayout) byId(R.id.ll_activity_user_help_tender_add_category);
        mCategoryTextView = (TextView) byId(R.id.tv_activity_user_help_tender_add_category);
        mAddTextView = (TextView) byId(R.id.tv_activity_user_help_tender_add);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCategoryLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPopupWindow();
            }
        });
        mAddTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the confirmed title, so each cast below must agree with the
                // fragment created for the same title in the OK handler. Each branch hands the
                // fragment a callback that receives the form as a map. Validation stops at the
                // first empty value and shows one toast, so the progress dialog appears only when
                // every required key is present. A title outside these six does nothing.
                switch (mCurrentTenderTitleBean.getTitle()) {
                    case "工程招标":
                    case "材料招标":
                    case "服务招标":
                        ((HelpTenderProjectFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> map) {
                                // TextUtils.isEmpty is true for both a missing key (null) and an
                                // empty string, so either one blocks the request.
                                if (TextUtils.isEmpty(map.get("name"))) {
                                    ToastUtil.showShort("项目名称不能为空");
                                } else if (TextUtils.isEmpty(map.get("price"))) {
                                    ToastUtil.showShort("投资预算不能为空");
                                } else if (TextUtils.isEmpty(map.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(map.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(map.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    DialogUtil.showProgressDialog(mContext, "发布中");
                                    // The last argument is null because these forms have no work
                                    // type, and getParams then leaves worktype out.
                                    addHelpTender(map.get("name"), map.get("price"), map.get("address"), map.get("contact"), map.get("phone"), null);
                                }
                            }
                        });
                        break;
                    case "项目融资":
                        ((HelpTenderRefinanceFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> map) {
                                if (TextUtils.isEmpty(map.get("name"))) {
                                    ToastUtil.showShort("项目名称不能为空");
                                } else if (TextUtils.isEmpty(map.get("price"))) {
                                    ToastUtil.showShort("融资金额不能为空");
                                } else if (TextUtils.isEmpty(map.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(map.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(map.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    DialogUtil.showProgressDialog(mContext, "发布中");
                                    // As with the project forms, the financing amount travels in
                                    // the price slot and type is null.
                                    addHelpTender(map.get("name"), map.get("price"), map.get("address"), map.get("contact"), map.get("phone"), null);
                                }
                            }
                        });
                        break;
                    case "人才招聘":
                        ((HelpTenderTalentFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> map) {
                                if (TextUtils.isEmpty(map.get("name"))) {
                                    ToastUtil.showShort("企业名称不能为空");
                                } else if (TextUtils.isEmpty(map.get("post"))) {
                                    ToastUtil.showShort("职务不能为空");
                                } else if (TextUtils.isEmpty(map.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(map.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(map.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    DialogUtil.showProgressDialog(mContext, "发布中");
                                    // The post value goes in the price slot, so it is sent as
                                    // bbudget; for example a post of "X" ends up as bbudget=X.
                                    addHelpTender(map.get("name"), map.get("post"), map.get("address"), map.get("contact"), map.get("phone"), null);
                                }
                            }
                        });
                        break;
                    case "班组招募":
                        ((HelpTenderTeamFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> map) {
                                if (TextUtils.isEmpty(map.get("name"))) {
                                    ToastUtil.showShort("项目名称不能为空");
                                } else if (TextUtils.isEmpty(map.get("type"))) {
                                    ToastUtil.showShort("工种不能为空");
                                } else if (TextUtils.isEmpty(map.get("num"))) {
                                    ToastUtil.showShort("招募人数不能为空");
                                } else if (TextUtils.isEmpty(map.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(map.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(map.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    DialogUtil.showProgressDialog(mContext, "发布中");
                                    // Both num and type are sent: num sits in the price slot and
                                    // so becomes bbudget, and type becomes worktype because it was
                                    // checked non-empty above.
                                    addHelpTender(map.get("name"), map.get("num"), map.get("address"), map.get("contact"), map.get("phone"), map.get("type"));
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showCategoryPopupWindow() {
        // Acts as a toggle: an open popup is closed; otherwise a fresh view, wheel and window are
        // built, so the wheel always starts at its first item.
        if (mCategoryPopupWindow != null && mCategoryPopupWindow.isShowing()) {
            mCategoryPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_1, null);
            TextView cancel = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView ok = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView wheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_1);
            // Each opening rebuilds the wheel at its first item, so the pending selection starts
            // at entry 0 to match; this requires sTenderTitleBeanArrayList to hold at least one
            // entry, or get(0) throws.
            final TenderTitleBean[] pendingTenderTitleBean = {sTenderTitleBeanArrayList.get(0)};
            List<String> tenderTitleList = new ArrayList<>();
            for (int i = 0; i < sTenderTitleBeanArrayList.size(); i++) {
                tenderTitleList.add(sTenderTitleBeanArrayList.get(i).getTitle());
            }
            // The adapter holds only title strings, so the wheel index is the sole link back to
            // the beans.
            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, tenderTitleList));
            wheelView.setWheelBackground(R.color.colorBg);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCategoryPopupWindow.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCategoryPopupWindow.dismiss();
                    // Only on OK does the pending wheel choice become the confirmed category;
                    // cancelling keeps whatever was confirmed before.
                    mCurrentTenderTitleBean = pendingTenderTitleBean[0];
                    // The add button is made visible here, once a category has been confirmed.
                    mAddTextView.setVisibility(View.VISIBLE);
                    mCategoryTextView.setText(mCurrentTenderTitleBean.getTitle());
                    // The title is mapped to a flag, then the flag to a fragment, with the first
                    // three titles sharing the project form. For example, a title matching the
                    // fourth case gives flag 3 and a refinance form.
                    int flag = -1;
                    switch (mCurrentTenderTitleBean.getTitle()) {
                        case "工程招标":
                            flag = 0;
                            break;
                        case "材料招标":
                            flag = 1;
                            break;
                        case "服务招标":
                            flag = 2;
                            break;
                        case "项目融资":
                            flag = 3;
                            break;
                        case "人才招聘":
                            flag = 4;
                            break;
                        case "班组招募":
                            flag = 5;
                            break;
                        default:
                            break;
                    }
                    switch (flag) {
                        case 0:
                        case 1:
                        case 2:
                            // A new instance is created on every confirmation, so switching
                            // category or confirming the same one again discards anything already
                            // typed.
                            mCurrentFragment = new HelpTenderProjectFragment();
                            break;
                        case 3:
                            mCurrentFragment = new HelpTenderRefinanceFragment();
                            break;
                        case 4:
                            mCurrentFragment = new HelpTenderTalentFragment();
                            break;
                        case 5:
                            mCurrentFragment = new HelpTenderTeamFragment();
                            break;
                        default:
                            break;
                    }
                    // replace removes the fragment already in the container and adds the new one,
                    // tagged with its class's simple name.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_activity_user_help_tender_add_container, mCurrentFragment, mCurrentFragment.getClass().getSimpleName()).commit();
                }
            });
            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Runs on every scroll step, so the pending selection tracks the wheel
                    // position until OK is pressed; the wheel index is used directly as an
                    // index into sTenderTitleBeanArrayList, so both lists must keep the same
                    // order.
                    pendingTenderTitleBean[0] = sTenderTitleBeanArrayList.get(wheel.getCurrentItem());
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    // Dismisses on touches that reach the popup's root view; returning false
                    // leaves the event unconsumed.
                    if (mCategoryPopupWindow != null) {
                        if (mCategoryPopupWindow.isShowing()) {
                            mCategoryPopupWindow.dismiss();
                        }
                    }
                    return false;
                }
            });
            // Full-screen and focusable, so the area around the wheel covers the activity.
            // mBackImageView serves only as the anchor view for showAtLocation, placed at 0,0 with
            // no gravity.
            mCategoryPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mCategoryPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 发布招标
     *
     * @param name     项目名称/企业名称
     * @param price    投资预算/融资金额/职务/招募人数
     * @param address  项目地址
     * @param ccontact 联系人
     * @param cphone   联系电话
     * @param type     工种
     */
    private void addHelpTender(final String name, final String price, final String address, final String ccontact, final String cphone, final String type) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=IOSv4&a=AddBidwt", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Hides the dialog shown by the add handler before this request was sent; the
                // error listener does the same.
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A code of 0 means success. Any other code, or a body that is not JSON or has
                    // no code readable as an int, shows an error toast and leaves the form open.
                    if (jsonObject.getInt("code") == 0) {
                        Toast.makeText(UserHelpTenderAddActivity.this, "发布招标成功\n稍后客服人员会与您联系！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                // CommonUtil.isNet only chooses the message, telling a missing connection apart
                // from other failures.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is sent only when FragmentUser.user is set; otherwise the key is absent.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                // btype comes from the confirmed category's id, not from its title.
                map.put("btype", mCurrentTenderTitleBean.getId() + "");
                map.put("bproject", name);
                map.put("bbudget", price);
                map.put("baddress", address);
                map.put("bname", ccontact);
                map.put("bphone", cphone);
                // worktype is added only for a non-empty type, which in this class happens only
                // for the team form.
                if (!TextUtils.isEmpty(type)) {
                    map.put("worktype", type);
                }
                // The map goes through ServiceApi.getSigAndParam, and its result, not the raw map,
                // becomes the POST parameters.
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Queued on the shared ServiceApi.queue; the call returns at once, and the result arrives
        // in the listeners above.
        ServiceApi.queue.add(request);
    }

}
