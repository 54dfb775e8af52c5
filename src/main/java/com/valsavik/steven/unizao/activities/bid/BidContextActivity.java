/*
 * Shows a titled text field that either displays content read-only or lets the user edit it and
 * save. initData reads the title, edit flag, hint, content and length limit from the extras set by
 * open(), then sizes and fills the field. initEvent attaches the click handlers and a watcher that
 * recomputes a styled "(length/limit)" counter on each change. Saving returns the trimmed text as
 * "content" with RESULT_OK, and leaving edit mode through the back button asks for confirmation
 * first.
 */
package com.valsavik.steven.unizao.activities.bid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.ToastUtil;

public class BidContextActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTv;
    private TextView mConfirmTv;

    private LinearLayout mBackLl;

    private String mTitle;
    /**
     * Controls the save button's visibility, whether the field accepts input, and whether backing
     * out asks for confirmation.
     */
    private boolean mIsEdit;
    private EditText mContentEditText;
    private String mHint;
    private String mContent;
    /**
     * Character limit shown in the counter, 20 when the caller passes no "max_num".
     */
    private int mMaxNum;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bid_context;
    }

    @Override
    public void initView() {
        mTitleTv = (TextView) byId(R.id.tv_layout_top_bar_title);

        mBackLl = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mContentEditText = (EditText) byId(R.id.et_activity_bit_context);
        mConfirmTv = (TextView) byId(R.id.tv_confirm);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mIsEdit = intent.getBooleanExtra("is_edit", false);
        mHint = intent.getStringExtra("hint");
        mContent = intent.getStringExtra("content");
        mMaxNum = intent.getIntExtra("max_num", 20);

        mTitleTv.setText(mTitle);
        if (mIsEdit) {
            mConfirmTv.setVisibility(View.VISIBLE);
        } else {
            mConfirmTv.setVisibility(View.GONE);
        }
        // Gives one minimum line per 20 characters of limit, rounded up; e.g. 50 gives 50 / 20 + 1
        // = 3 lines, and 40 gives 2 lines.
        mContentEditText.setMinLines((mMaxNum % 20 == 0) ? mMaxNum / 20 : mMaxNum / 20 + 1);
        mContentEditText.setHint(mHint);
        mContentEditText.setText(mContent);
        mContentEditText.setEnabled(mIsEdit);
        // Places the cursor after the prefilled text; this reads mContent.length(), so the caller
        // has to supply a non-null content.
        mContentEditText.setSelection(mContent.length());



        String contentLength = String.valueOf(mContent.length()); //将content 的长度转化为string 类型
        String maxLength = String.valueOf(mMaxNum); //同上
        String numText = ("(" + contentLength + "/" + maxLength + ")");  //拼接string

        //将content length及max length 的样式进行编辑
        SpannableString num = new SpannableString(numText);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity,R.color.colorRed));
        // Colours only the current length digits: the span runs from index 1, just past "(", for
        // as many characters as the length has; e.g. "(12/20)" covers indexes 1 to 2.
        num.setSpan(foregroundColorSpan, 1, contentLength.length()+1 , Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    }

    @Override
    public void initEvent() {
        mBackLl.setOnClickListener(BidContextActivity.this);
        mConfirmTv.setOnClickListener(BidContextActivity.this);


        //输入计数器
        mContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();  //动态更新输入字长

                //将content 的长度转化为string 类型
                String contentLength = String.valueOf(length);
                //同上
                String maxLength = String.valueOf(mMaxNum);
                //拼接string
                String numText = ("(" + contentLength + "/" + maxLength + ")");

                //将content length及max length 的样式进行编辑
                SpannableString num = new SpannableString(numText);
                // Past the limit the whole counter is struck through instead of coloured; e.g. 21
                // characters with limit 20 gives a struck "(21/20)".
                if (length > mMaxNum) {
                    //超出字数上限的提示加删除线
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    num.setSpan(strikethroughSpan, 0, num.length(), Spannable.SPAN_MARK_MARK);
                } else {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity,R.color.colorRed));
                    num.setSpan(foregroundColorSpan, 1, contentLength.length()+1 , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击保存的点击事件
            case R.id.tv_confirm:
                String content = mContentEditText.getText().toString().trim();
                // Saving needs text that is non-empty after trimming and differs from the original
                // content; each failing case shows a toast and keeps the page open. The length
                // limit is not checked here.
                if(content.equals(mContent)){
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showShort("内容不能为空");
                    } else {
                        ToastUtil.showShort("内容重复");
                    }
                } else {
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showShort("内容不能为空");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("content", content);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                }

                break;

            case R.id.ll_layout_top_bar_back:
                exitWithEdit();
                break;
        }
    }

    private void exitWithEdit() {
        if (mIsEdit) {
            // The positive button closes without returning a result; the negative handler does
            // nothing, leaving the user on the page.
            DialogUtil.showPNDialog(mActivity, "尚未保存，确认退出？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            finish();
        }
    }

    /**
     * Entry point for callers; the saved text comes back to the caller's onActivityResult under
     * requestCode, in the "content" extra.
     */
    public static void open(Activity from, String title, boolean isEdit, String hint, String content, int max_num,int requestCode) {
        Intent intent = new Intent();
        intent.setClass(from, BidContextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("is_edit", isEdit);
        intent.putExtra("hint", hint);
        intent.putExtra("content", content);
        intent.putExtra("max_num", max_num);
        from.startActivityForResult(intent, requestCode);
    }
}
