/*
 * Lets the user build a picture list for a bid, shown as a four-column grid of thumbnails followed
 * by a plus tile. initData seeds the shared mPicturePathList from the caller's extras and appends
 * the ITEM_ADD sentinel, then the adapter renders each entry. The plus tile opens the picture
 * picker, and onActivityResult inserts its result ahead of the sentinel. Thumbnails open a
 * full-screen viewer or are removed by their delete icon, and confirming hands the list back to
 * the caller, who starts this screen through open().
 */
package com.valsavik.steven.unizao.activities.bid;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActivityImageViewUrl;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class AddPicturesActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTv;
    private TextView mConfirmTv;
    private LinearLayout mBackLl;
    private MyGridView mGridView;
    private UtilCommonAdapter mPictureAdapter;
    /**
     * Backs the grid adapter directly; real picture paths come first and the ITEM_ADD sentinel is
     * kept as the last element, so size() - 1 is the number of chosen pictures.
     */
    private List<String> mPicturePathList = new ArrayList<>();

    /**
     * Paths passed in by the caller under "addPictureList"; null when the extra is absent.
     */
    private ArrayList<String> mAddPictureListback;

    /**
     * Request code that ties the picker launched from the plus tile to the branch in
     * onActivityResult.
     */
    private final int to_imageview = 1002;
    public static final String ITEM_ADD = "add";
    /**
     * Upper bound on real pictures, read from "max_num" with a default of 1 when the caller omits
     * it.
     */
    public int PICTURE_MAX_NUM;
    private String TAG = "AddPictures";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_pictures;
    }

    @Override
    public void initView() {
        mTitleTv = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTv.setText("附加图片");
        mBackLl = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mGridView = (MyGridView) byId(R.id.gv_activity_add_pictures);

        mConfirmTv = (TextView) byId(R.id.tv_confirm);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        //接收前一页面传递过来的已选图片
        mAddPictureListback =intent.getStringArrayListExtra("addPictureList");

        Log.e(TAG, (mAddPictureListback == null ? 0 : mAddPictureListback.size()) + "=============");
        if(mAddPictureListback != null && mAddPictureListback.size()>0){
            // Existing pictures go in before the sentinel is appended below, keeping ITEM_ADD at
            // the end.
            mPicturePathList.addAll(0,mAddPictureListback);
        }

        PICTURE_MAX_NUM = intent.getIntExtra("max_num",1);
        mPicturePathList.add(ITEM_ADD);
        showPictureGridView();
    }

    @Override
    public void initEvent() {
        mBackLl.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                //返回已选的图片数据并结束此页面
                Intent intent = new Intent();
                // The cast holds because the field is created as an ArrayList; the list handed
                // back still ends with the ITEM_ADD entry.
                intent.putStringArrayListExtra("select_result", (ArrayList<String>) mPicturePathList);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;

            case R.id.ll_layout_top_bar_back:
                finish();
                break;
        }
    }

    private void showPictureGridView() {
        // The first call builds the adapter over the shared list; later calls only refresh it,
        // since the adapter reads mPicturePathList directly.
        if (mPictureAdapter == null) {
            mPictureAdapter = new UtilCommonAdapter<String>(this, mPicturePathList, R.layout.item_bid_publish_request_add_pictures_list_delete) {
                @Override
                public void convert(final UtilViewHolder holder, final String item) {
                    final ImageView iv = (ImageView) holder.getView(R.id.iv_item_picture_list_delete);
                    final ImageView iv_delete = (ImageView) holder.getView(R.id.iv_delete);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();

                    // Splits the screen width into four square tiles after 10dp on each side and
                    // three 10dp gaps; e.g. 1080px wide at 30px per 10dp gives (1080 - 60 - 90) /
                    // 4 = 232px.
                    lp.width = (int) (UtilDisplay.screenWidth - DisplayUtil.dpToPx(10) * 2 - DisplayUtil.dpToPx(10) * 3)/4;
                    lp.height = lp.width;
                    iv.setLayoutParams(lp);

                    //阅读图片时使用
                    final ArrayList<String> liststring = new ArrayList<String>();
                    // Snapshot of the list at bind time, still including the sentinel, used by the
                    // viewer click below.
                    for(int j=0; j<mPicturePathList.size(); j++){
                        liststring.add(mPicturePathList.get(j));
                    }

                    //如果是add项则显示加号
                    if (item.equals(ITEM_ADD)) {
                        Glide.with(AddPicturesActivity.this).load(R.drawable.addproject).into(iv);
                        iv_delete.setVisibility(View.GONE);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the picker only while below the limit, asking for just the
                                // remaining slots; e.g. max 9 with 3 pictures (size 4) requests up
                                // to 6, and at 9 pictures the tap does nothing.
                                if (mPicturePathList.size()-1 < PICTURE_MAX_NUM) {
                                    int mSelectNum = PICTURE_MAX_NUM-(mPicturePathList.size()-1);
                                    Intent intent = new Intent(AddPicturesActivity.this, ActivitySelectPicture.class);
                                    intent.putExtra("show_camera", true);
                                    intent.putExtra("max_select_count", mSelectNum);
                                    startActivityForResult(intent, to_imageview);
                                }
                            }
                        });
                    }
                    else {
                        Log.e(TAG, "加载图片");
                        //显示已选的图片，并提供阅读功能
                        Glide.with(AddPicturesActivity.this).load(item).into(iv);
                        iv_delete.setVisibility(View.VISIBLE);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ActivityImageViewUrl.class);
                                ArrayList<String> liststringnoadd = new ArrayList<String>(liststring);
                                // Drops the trailing sentinel so the viewer gets only picture
                                // paths; since the sentinel is last, the grid position equals the
                                // index in this list.
                                liststringnoadd.remove(liststringnoadd.size()-1);
                                intent.putStringArrayListExtra("images", liststringnoadd);
                                intent.putExtra("index", holder.getPosition());
                                startActivity(intent);
                            }
                        });
                    }

                    //删除已选的图片
                    iv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the tile's current grid position; the icon is hidden on
                            // the plus tile, so only picture entries are reachable here.
                            mPicturePathList.remove(holder.getPosition());
                            mPictureAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            mGridView.setAdapter(mPictureAdapter);
        } else {
            mPictureAdapter.notifyDataSetChanged();
        }
    }

    //选择图片后的返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == to_imageview && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            // Inserting at size() - 1 places the new paths just before the sentinel, keeping the
            // plus tile last.
            mPicturePathList.addAll(mPicturePathList.size() - 1, images);
            mPictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entry point for callers; the result arrives in the caller's onActivityResult under
     * requestCode, with the list in "select_result".
     */
    public static void open(Activity from, ArrayList<String> addPictureList, int max_num, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(from, AddPicturesActivity.class);
        intent.putExtra("addPictureList", addPictureList);
        intent.putExtra("max_num", max_num);
        from.startActivityForResult(intent, requestCode);
    }

}
