/*
 * Collects a company's verification material: nine categories of photos, plus an editable list of
 * team members. Each photo category has its own toggle icon, collapsible container, picker link,
 * upload button, grid, adapter, path list, expand flag and pair of request codes, and a single
 * click listener routes them all by view id. Photos come back from ActivitySelectPicture in
 * onActivityResult and are uploaded one category at a time as a JSON array of Base64 JPEGs. Save
 * posts the Gson-serialized team list only after an upload of the zj category has returned code 0.
 * A reply of 0 to that post closes the activity.
 */
package com.valsavik.steven.unizao.activities.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.adapters.AdapterImageGridvip;
import com.valsavik.steven.unizao.adapters.AdapterString;
import com.valsavik.steven.unizao.entities.EntityTuandui;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.UtilBitmap;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.ListViewForScrollView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业认证
 */
public class ActCompanySup extends Activity implements AdapterImageGridvip.MyClickListener {
	/**
	 * Holds the education picker popup while it is open and is reset to null whenever it is
	 * dismissed, so a null value means no picker is showing.
	 */
	private PopupWindow winListQuestion;
	private TextView tv_save,tv_back;
	/**
	 * Each category repeats the same view roles: iv toggles the section, ll is the section body it
	 * hides or shows, gv is the photo grid, tv opens the picker and sa sends that category's
	 * photos.
	 */
	private ImageView iv_company_zj_photo,iv_company_zz_photo,iv_company_ry_photo,iv_company_sq_photo,iv_company_cw_photo,iv_company_pp_photo,iv_company_yj_photo,iv_company_photo,iv_company_fw_photo;
	private LinearLayout ll_company_zj_photo,ll_company_zz_photo,ll_company_ry_photo,ll_company_sq_photo,ll_company_cw_photo,ll_company_pp_photo,ll_company_yj_photo,ll_company_photo,ll_company_fw_photo;
	private MyGridView gv_company_zj_photo,gv_company_zz_photo,gv_company_ry_photo,gv_company_sq_photo,gv_company_cw_photo,gv_company_pp_photo,gv_company_yj_photo,gv_company_photo,gv_company_fw_photo;
	private TextView tv_company_zj_photo,tv_company_zz_photo,tv_company_ry_photo,tv_company_sq_photo,tv_company_cw_photo,tv_company_pp_photo,tv_company_yj_photo,tv_company_photo,tv_company_fw_photo;
	private TextView sa_company_zj_photo,sa_company_zz_photo,sa_company_ry_photo,sa_company_sq_photo,sa_company_cw_photo,sa_company_pp_photo,sa_company_yj_photo,sa_company_photo,sa_company_fw_photo;
	private TextView tv_addmore;
	/**
	 * One grid adapter per category, each built with its own delete listener so a removal touches
	 * only that category's path list.
	 */
	private AdapterImageGridvip adapter;
	private AdapterImageGridvip adaptercw;
	private AdapterImageGridvip adapterzz;
	private AdapterImageGridvip adapterry;
	private AdapterImageGridvip adaptersq;
	private AdapterImageGridvip adapterpp;
	private AdapterImageGridvip adapteryj;
	private AdapterImageGridvip adaptercp;
	private AdapterImageGridvip adapterfw;

	/**
	 * Expand flags for each section: true means the next tap on the iv icon hides the ll body, and
	 * false means it shows it. zj and zz start true and the rest start false.
	 */
	private boolean iffw = false;
	private boolean ifzj=true, ifzz=true,ifry=false,ifsq=false,ifcw=false,ifpp=false,ifyj=false,ifcp=false;
	private ListViewForScrollView lv_list;
	/**
	 * Scratch list that listimagetojson clears and refills on every call. It holds only the Base64
	 * strings of the category currently being uploaded.
	 */
	private ArrayList<String> listImage64 = new ArrayList<String>();
	/**
	 * Local image paths per category. onActivityResult replaces them wholesale with the picker's
	 * list, and the delete listeners remove entries by index.
	 */
	private ArrayList<String> listImageUrl = new ArrayList<String>();
	private ArrayList<String> listImageUrlzz = new ArrayList<String>();
	private ArrayList<String> listImageUrlry = new ArrayList<String>();
	private ArrayList<String> listImageUrlsq = new ArrayList<String>();
	private ArrayList<String> listImageUrlcw = new ArrayList<String>();
	private ArrayList<String> listImageUrlpp = new ArrayList<String>();
	private ArrayList<String> listImageUrlyj = new ArrayList<String>();
	private ArrayList<String> listImageUrlcp = new ArrayList<String>();
	private ArrayList<String> listImageUrlfw = new ArrayList<String>();

	/**
	 * Request codes sent to the picker, one per category. The thousands digit picks the category
	 * and the last digit 1 marks a picker result read from the select_result extra.
	 */
	private final int to_camera = 1001;
	private final int to_camerazz=2001;
	private final int to_camerary=3001;
	private final int to_camerasq=4001;
	private final int to_cameracw=5001;
	private final int to_camerapp=6001;
	private final int to_camerayj=7001;
	private final int to_cameracp=8001;
	private final int to_camerafw=9001;

	private String cameraUrl;

	/**
	 * Partner codes ending in 2, which onActivityResult handles by reading the images extra
	 * instead of select_result.
	 */
	private final int to_imageview = 1002;
	private final int to_imageviewzz=2002;
	private final int to_imageviewry=3002;
	private final int to_imageviewsq=4002;
	private final int to_imageviewcw=5002;
	private final int to_imageviewpp=6002;
	private final int to_imageviewyj=7002;
	private final int to_imageviewcp=8002;
	private final int to_imageviewfw=9002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Draws the layout under a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//键盘弹出时平移窗口，不调整布局大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.act_company_sup);

		// Order matters: initViews must find the views and build the adapters before initEvents
		// attaches listeners to them and fills lv_list with the first team row.
		initViews();
		initDatas();
		initEvents();

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are used, so a cancelled picker leaves the current list and grid
		// untouched.
		if (requestCode == to_camera && resultCode == Activity.RESULT_OK) {
			// The field is reassigned rather than appended to, so a new selection replaces the
			// category's earlier photos. Later uploads and deletes then work on this returned
			// list.
			listImageUrl = data.getStringArrayListExtra("select_result");
			adapter.setData(listImageUrl);
			// The upload button for a category becomes visible once that category has a returned
			// selection.
			sa_company_zj_photo.setVisibility(View.VISIBLE);
		} else if (requestCode == to_imageview && resultCode == Activity.RESULT_OK) {
			listImageUrl = data.getStringArrayListExtra("images");
			adapter.setData(listImageUrl);
			sa_company_zj_photo.setVisibility(View.VISIBLE);
		}
		// Each category is a separate if chain, but only the one whose request code matches can
		// run, since request codes are unique.
		if (requestCode == to_camerazz && resultCode == Activity.RESULT_OK) {
			listImageUrlzz = data.getStringArrayListExtra("select_result");
			adapterzz.setData(listImageUrlzz);
			sa_company_zz_photo.setVisibility(View.VISIBLE);
		} else if (requestCode == to_imageviewzz && resultCode == Activity.RESULT_OK) {
			listImageUrlzz = data.getStringArrayListExtra("images");
			adapterzz.setData(listImageUrlzz);
			sa_company_zz_photo.setVisibility(View.VISIBLE);
		}
		if (requestCode == to_camerary && resultCode == Activity.RESULT_OK) {
			listImageUrlry = data.getStringArrayListExtra("select_result");
			adapterry.setData(listImageUrlry);
			sa_company_ry_photo.setVisibility(View.VISIBLE);
		} else if (requestCode == to_imageviewry && resultCode == Activity.RESULT_OK) {
			listImageUrlry = data.getStringArrayListExtra("images");
			adapterry.setData(listImageUrlry);
			sa_company_ry_photo.setVisibility(View.VISIBLE);
		}
		if (requestCode == to_camerasq && resultCode == Activity.RESULT_OK) {
			listImageUrlsq = data.getStringArrayListExtra("select_result");
			adaptersq.setData(listImageUrlsq);
			sa_company_sq_photo.setVisibility(View.VISIBLE);
		} else if (requestCode == to_imageviewsq && resultCode == Activity.RESULT_OK) {
			listImageUrlsq = data.getStringArrayListExtra("images");
			adaptersq.setData(listImageUrlsq);
			sa_company_sq_photo.setVisibility(View.VISIBLE);
		}
		if (requestCode == to_cameracw && resultCode == Activity.RESULT_OK) {
			listImageUrlcw = data.getStringArrayListExtra("select_result");
			adaptercw.setData(listImageUrlcw);
			sa_company_cw_photo.setVisibility(View.VISIBLE);
		} else if (requestCode == to_imageviewcw && resultCode == Activity.RESULT_OK) {
			listImageUrlcw = data.getStringArrayListExtra("images");
			adaptercw.setData(listImageUrlcw);
			sa_company_cw_photo.setVisibility(View.VISIBLE);
		}
		if (requestCode == to_camerapp && resultCode == Activity.RESULT_OK) {
			listImageUrlpp = data.getStringArrayListExtra("select_result");
			adapterpp.setData(listImageUrlpp);
			sa_company_pp_photo.setVisibility(View.VISIBLE);
		} else if (requestCode == to_imageviewpp && resultCode == Activity.RESULT_OK) {
			listImageUrlpp = data.getStringArrayListExtra("images");
			adapterpp.setData(listImageUrlpp);
			sa_company_pp_photo.setVisibility(View.VISIBLE);
		}
		if (requestCode == to_camerayj && resultCode == Activity.RESULT_OK) {
			listImageUrlyj = data.getStringArrayListExtra("select_result");
			adapteryj.setData(listImageUrlyj);
			sa_company_yj_photo.setVisibility(View.VISIBLE);
		} else if (requestCode == to_imageviewyj && resultCode == Activity.RESULT_OK) {
			listImageUrlyj = data.getStringArrayListExtra("images");
			adapteryj.setData(listImageUrlyj);
			sa_company_yj_photo.setVisibility(View.VISIBLE);
		}
		if (requestCode == to_cameracp && resultCode == Activity.RESULT_OK) {
			listImageUrlcp = data.getStringArrayListExtra("select_result");
			adaptercp.setData(listImageUrlcp);
			sa_company_photo.setVisibility(View.VISIBLE);
		} else if (requestCode == to_imageviewcp && resultCode == Activity.RESULT_OK) {
			listImageUrlcp = data.getStringArrayListExtra("images");
			adaptercp.setData(listImageUrlcp);
			sa_company_photo.setVisibility(View.VISIBLE);
		}
		if (requestCode == to_camerafw && resultCode == Activity.RESULT_OK) {
			listImageUrlfw = data.getStringArrayListExtra("select_result");
			adapterfw.setData(listImageUrlfw);
			sa_company_fw_photo.setVisibility(View.VISIBLE);
		} else if (requestCode == to_imageviewfw && resultCode == Activity.RESULT_OK) {
			listImageUrlfw = data.getStringArrayListExtra("images");
			adapterfw.setData(listImageUrlfw);
			sa_company_fw_photo.setVisibility(View.VISIBLE);
		}
	}

	private void initEvents() {
		// Icons, picker links, upload buttons, add-member, back and save all share mOnclickListen,
		// which tells them apart by view id.
		iv_company_zj_photo.setOnClickListener(mOnclickListen);
		iv_company_zz_photo.setOnClickListener(mOnclickListen);
		iv_company_ry_photo.setOnClickListener(mOnclickListen);
		iv_company_sq_photo.setOnClickListener(mOnclickListen);
		iv_company_cw_photo.setOnClickListener(mOnclickListen);
		iv_company_pp_photo.setOnClickListener(mOnclickListen);
		iv_company_yj_photo.setOnClickListener(mOnclickListen);
		iv_company_photo.setOnClickListener(mOnclickListen);
		iv_company_fw_photo.setOnClickListener(mOnclickListen);
		sa_company_zj_photo.setOnClickListener(mOnclickListen);
		sa_company_zz_photo.setOnClickListener(mOnclickListen);
		sa_company_ry_photo.setOnClickListener(mOnclickListen);
		sa_company_sq_photo.setOnClickListener(mOnclickListen);
		sa_company_cw_photo.setOnClickListener(mOnclickListen);
		sa_company_pp_photo.setOnClickListener(mOnclickListen);
		sa_company_yj_photo.setOnClickListener(mOnclickListen);
		sa_company_photo.setOnClickListener(mOnclickListen);
		sa_company_fw_photo.setOnClickListener(mOnclickListen);

		tv_company_zj_photo.setOnClickListener(mOnclickListen);
		tv_company_zz_photo.setOnClickListener(mOnclickListen);
		tv_company_ry_photo.setOnClickListener(mOnclickListen);
		tv_company_sq_photo.setOnClickListener(mOnclickListen);
		tv_company_cw_photo.setOnClickListener(mOnclickListen);
		tv_company_pp_photo.setOnClickListener(mOnclickListen);
		tv_company_yj_photo.setOnClickListener(mOnclickListen);
		tv_company_photo.setOnClickListener(mOnclickListen);
		tv_company_fw_photo.setOnClickListener(mOnclickListen);
		tv_addmore.setOnClickListener(mOnclickListen);
		tv_back.setOnClickListener(mOnclickListen);
		tv_save.setOnClickListener(mOnclickListen);

		//初始化班组数据
		EntityTuandui tuandui=new EntityTuandui();
		// Starts the team list with one empty member, so the form always shows at least one row to
		// fill in.
		listbanzu.add(tuandui);
		showListViewBanzu();
	}
	/**
	 * Sets the same values the field initializers already give, so zj and zz begin in the expanded
	 * state.
	 */
	private void initDatas(){
		ifzj=true;
		ifzz=true;
	}
	/**
	 * Finds every view and gives each grid its adapter, sized to a third of the screen width minus
	 * 60 pixels.
	 */
	private void initViews() {
		tv_save=(TextView)findViewById(R.id.tv_save);
		tv_back=(TextView)findViewById(R.id.tv_back);
		tv_addmore=(TextView)findViewById(R.id.tv_addmore);
		iv_company_zj_photo=(ImageView)findViewById(R.id.iv_company_zj_photo);
		iv_company_zz_photo=(ImageView)findViewById(R.id.iv_company_zz_photo);
		iv_company_ry_photo=(ImageView)findViewById(R.id.iv_company_ry_photo);
		iv_company_sq_photo=(ImageView)findViewById(R.id.iv_company_sq_photo);
		iv_company_cw_photo=(ImageView)findViewById(R.id.iv_company_cw_photo);
		iv_company_pp_photo=(ImageView)findViewById(R.id.iv_company_pp_photo);
		iv_company_yj_photo=(ImageView)findViewById(R.id.iv_company_yj_photo);
		iv_company_photo=(ImageView)findViewById(R.id.iv_company_photo);
		iv_company_fw_photo=(ImageView)findViewById(R.id.iv_company_fw_photo);
		ll_company_zj_photo=(LinearLayout)findViewById(R.id.ll_company_zj_photo);
		ll_company_zz_photo=(LinearLayout)findViewById(R.id.ll_company_zz_photo);
		ll_company_ry_photo=(LinearLayout)findViewById(R.id.ll_company_ry_photo);
		ll_company_sq_photo=(LinearLayout)findViewById(R.id.ll_company_sq_photo);
		ll_company_cw_photo=(LinearLayout)findViewById(R.id.ll_company_cw_photo);
		ll_company_pp_photo=(LinearLayout)findViewById(R.id.ll_company_pp_photo);
		ll_company_yj_photo=(LinearLayout)findViewById(R.id.ll_company_yj_photo);
		ll_company_photo=(LinearLayout)findViewById(R.id.ll_company_photo);
		ll_company_fw_photo=(LinearLayout)findViewById(R.id.ll_company_fw_photo);

		tv_company_zj_photo=(TextView)findViewById(R.id.tv_company_zj_photo);
		tv_company_zz_photo=(TextView)findViewById(R.id.tv_company_zz_photo);
		tv_company_ry_photo=(TextView)findViewById(R.id.tv_company_ry_photo);
		tv_company_sq_photo=(TextView)findViewById(R.id.tv_company_sq_photo);
		tv_company_cw_photo=(TextView)findViewById(R.id.tv_company_cw_photo);
		tv_company_pp_photo=(TextView)findViewById(R.id.tv_company_pp_photo);
		tv_company_yj_photo=(TextView)findViewById(R.id.tv_company_yj_photo);
		tv_company_photo=(TextView)findViewById(R.id.tv_company_photo);
		tv_company_fw_photo=(TextView)findViewById(R.id.tv_company_fw_photo);

		sa_company_zj_photo=(TextView)findViewById(R.id.sa_company_zj_photo);
		sa_company_zz_photo=(TextView)findViewById(R.id.sa_company_zz_photo);
		sa_company_ry_photo=(TextView)findViewById(R.id.sa_company_ry_photo);
		sa_company_sq_photo=(TextView)findViewById(R.id.sa_company_sq_photo);
		sa_company_cw_photo=(TextView)findViewById(R.id.sa_company_cw_photo);
		sa_company_pp_photo=(TextView)findViewById(R.id.sa_company_pp_photo);
		sa_company_yj_photo=(TextView)findViewById(R.id.sa_company_yj_photo);
		sa_company_photo=(TextView)findViewById(R.id.sa_company_photo);
		sa_company_fw_photo=(TextView)findViewById(R.id.sa_company_fw_photo);

		gv_company_zj_photo=(MyGridView)findViewById(R.id.gv_company_zj_photo);
		gv_company_zz_photo=(MyGridView)findViewById(R.id.gv_company_zz_photo);
		gv_company_ry_photo=(MyGridView)findViewById(R.id.gv_company_ry_photo);
		gv_company_sq_photo=(MyGridView)findViewById(R.id.gv_company_sq_photo);
		gv_company_cw_photo=(MyGridView)findViewById(R.id.gv_company_cw_photo);
		gv_company_pp_photo=(MyGridView)findViewById(R.id.gv_company_pp_photo);
		gv_company_yj_photo=(MyGridView)findViewById(R.id.gv_company_yj_photo);
		gv_company_photo=(MyGridView)findViewById(R.id.gv_company_photo);
		gv_company_fw_photo=(MyGridView)findViewById(R.id.gv_company_fw_photo);

		getResources().getDrawable(R.drawable.camera);
		// Each adapter starts with the category's empty path list and reports delete taps to its
		// own listener field.
		adapter = new AdapterImageGridvip(this, myClickListener);
		adapter.setData(listImageUrl);
		// For example, with UtilDisplay.screenWidth at 1080 the item size and column width are
		// 1080 / 3 - 60 = 300.
		adapter.setItemSize(UtilDisplay.screenWidth / 3 - 60);

		gv_company_zj_photo.setColumnWidth(UtilDisplay.screenWidth / 3 - 60);
		gv_company_zj_photo.setAdapter(adapter);

		adapterzz = new AdapterImageGridvip(this, myClickListenerzz);
		adapterzz.setData(listImageUrlzz);
		adapterzz.setItemSize(UtilDisplay.screenWidth / 3 - 60);

		gv_company_zz_photo.setColumnWidth(UtilDisplay.screenWidth / 3 - 60);
		gv_company_zz_photo.setAdapter(adapterzz);

		adapterry = new AdapterImageGridvip(this, myClickListenerry);
		adapterry.setData(listImageUrlry);
		adapterry.setItemSize(UtilDisplay.screenWidth / 3 - 60);

		gv_company_ry_photo.setColumnWidth(UtilDisplay.screenWidth / 3 - 60);
		gv_company_ry_photo.setAdapter(adapterry);

		adaptersq = new AdapterImageGridvip(this, myClickListenersq);
		adaptersq.setData(listImageUrlsq);
		adaptersq.setItemSize(UtilDisplay.screenWidth / 3 - 60);

		gv_company_sq_photo.setColumnWidth(UtilDisplay.screenWidth / 3 - 60);
		gv_company_sq_photo.setAdapter(adaptersq);

		adaptercw = new AdapterImageGridvip(this, myClickListenercw);
		adaptercw.setData(listImageUrlcw);
		adaptercw.setItemSize(UtilDisplay.screenWidth / 3 - 60);

		gv_company_cw_photo.setColumnWidth(UtilDisplay.screenWidth / 3 - 60);
		gv_company_cw_photo.setAdapter(adaptercw);

		adapterpp = new AdapterImageGridvip(this, myClickListenerpp);
		adapterpp.setData(listImageUrlpp);
		adapterpp.setItemSize(UtilDisplay.screenWidth / 3 - 60);

		gv_company_pp_photo.setColumnWidth(UtilDisplay.screenWidth / 3 - 60);
		gv_company_pp_photo.setAdapter(adapterpp);

		adapteryj = new AdapterImageGridvip(this, myClickListeneryj);
		adapteryj.setData(listImageUrlyj);
		adapteryj.setItemSize(UtilDisplay.screenWidth / 3 - 60);

		gv_company_yj_photo.setColumnWidth(UtilDisplay.screenWidth / 3 - 60);
		gv_company_yj_photo.setAdapter(adapteryj);

		adaptercp = new AdapterImageGridvip(this, myClickListenercp);
		adaptercp.setData(listImageUrlcp);
		adaptercp.setItemSize(UtilDisplay.screenWidth / 3 - 60);

		gv_company_photo.setColumnWidth(UtilDisplay.screenWidth / 3 - 60);
		gv_company_photo.setAdapter(adaptercp);

		adapterfw = new AdapterImageGridvip(this, myClickListenerfw);
		adapterfw.setData(listImageUrlfw);
		adapterfw.setItemSize(UtilDisplay.screenWidth / 3 - 60);

		gv_company_fw_photo.setColumnWidth(UtilDisplay.screenWidth / 3 - 60);
		gv_company_fw_photo.setAdapter(adapterfw);
		// lv_list must be found here, before initEvents calls showListViewBanzu, which sets its
		// adapter.
		lv_list=(ListViewForScrollView)findViewById(R.id.lv_list);
	}

	//学历选择弹窗：已显示则关闭，否则打开
	private void getWindowListpart(Context context,View view,int position) {
		// Acts as a toggle: a second tap on a row's education field closes the open picker instead
		// of stacking a new one.
		if (winListQuestion !=null && winListQuestion.isShowing()){
			winListQuestion.dismiss();
			winListQuestion=null;
		}else{
			initWindowListsex(context,view,position);
		}
	}

	/**
	 * Builds the education picker for the team row at position and drops it down under the tapped
	 * view.
	 */
	private void initWindowListsex(Context context,View v,final int position) {
		LayoutInflater mLayoutInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View viewListQusetion = mLayoutInflater.inflate(
				R.layout.view_list_question, null, false);
		ListView listView=(ListView)viewListQusetion.findViewById(R.id.lv_view_list_question);
		// The label order must match the codes 1 to 4 that convert switches on, because a click
		// stores index + 1.
		List<String> eqlist=new ArrayList<String>();
		eqlist.clear();
		eqlist.add("高中");
		eqlist.add("大专");
		eqlist.add("本科");
		eqlist.add("硕士及以上");
		//初始化传入数组
		AdapterString adapterQuestion=new AdapterString(ActCompanySup.this,eqlist);
		listView.setAdapter(adapterQuestion);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Log.e("tag", "onitemclick" + index);
				//这里学历从1开始定义
				listbanzu.get(position).setEdu(index+1);
				// Refreshing re-runs convert, which turns the stored code back into a label. For
				// example, clicking the third label (index 2) stores 3, and the row then shows
				// that same label.
				adapterbanzu.onDataChange(listbanzu);
				winListQuestion.dismiss();
				winListQuestion=null;
			}
		});
		// The fourth argument makes the popup focusable, so it takes input while shown.
		winListQuestion=new PopupWindow(viewListQusetion, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
		winListQuestion.showAsDropDown(v, 0, 0);
		// Any touch on the popup's content view closes it. Returning false leaves the event
		// unconsumed.
		viewListQusetion.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (winListQuestion != null && winListQuestion.isShowing()) {
					winListQuestion.dismiss();
					winListQuestion=null;
				}
				return false;
			}
		});
	}

//返回按钮
	public void finish(View view){
		// Routes to the same leave-confirmation popup as the back key instead of closing at once.
		showPopSelect();
	}
	/**
	 * Created lazily by the first showListViewBanzu call. The education picker and the add-member
	 * button refresh it through onDataChange.
	 */
	private UtilCommonAdapter adapterbanzu=null;
	/**
	 * Team members shown in lv_list. The row watchers write field edits back here, and tojson
	 * serializes this list on save.
	 */
	private List<EntityTuandui> listbanzu=new ArrayList<>();
	//显示团队成员列表
	private void showListViewBanzu(){
		// The first call builds the adapter and attaches it. Later calls only push the current
		// list to it.
		if (adapterbanzu==null){
			adapterbanzu=new UtilCommonAdapter<EntityTuandui>(this,listbanzu,R.layout.adapter_tuandui) {
				@Override
				public void convert(final UtilViewHolder holder, final EntityTuandui model) {
					// Binds one team row. Every listener looks up its entry through
					// holder.getPosition() at the moment it fires, not through model, so edits
					// land on the row's current index.
					final EditText et_name=holder.getView(R.id.et_name);
					final EditText et_title=holder.getView(R.id.et_title);
					final EditText et_edu=holder.getView(R.id.et_edu);
					final EditText et_office=holder.getView(R.id.et_office);
					final EditText et_exper=holder.getView(R.id.et_exper);
					LinearLayout ll_edu=holder.getView(R.id.ll_edu);
					// The education field and its surrounding layout both open the picker for this
					// row.
					et_edu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getWindowListpart(ActCompanySup.this, v, holder.getPosition());
						}
					});
					ll_edu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getWindowListpart(ActCompanySup.this, v, holder.getPosition());
						}
					});
					// Codes 1 to 4 set the matching label. Any other value leaves the field's text
					// as it is.
					switch (model.getEdu()){
						case 1:et_edu.setText("高中");
							break;
						case 2:et_edu.setText("大专");
							break;
						case 3:et_edu.setText("本科");
							break;
						case 4:et_edu.setText("硕士及以上");
							break;
						default:
							break;
					}
					// Only afterTextChanged does work. Each keystroke copies the field's full
					// current text into the member entry, so listbanzu always holds what is on
					// screen.
					et_exper.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							listbanzu.get(holder.getPosition()).setExper(et_exper.getText().toString());
						}
					});
					et_office.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							listbanzu.get(holder.getPosition()).setOffice(et_office.getText().toString());
						}
					});
					et_title.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							listbanzu.get(holder.getPosition()).setTitle(et_title.getText().toString());
						}
					});
					et_name.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							listbanzu.get(holder.getPosition()).setName(et_name.getText().toString());
						}
					});
				}
			};
			// Attaches the adapter once. Later refreshes go through onDataChange in the else
			// branch.
			lv_list.setAdapter(adapterbanzu);
		}else{
			// Pushes the current list to the existing adapter, for example after tv_addmore
			// appends a member.
			adapterbanzu.onDataChange(listbanzu);
		}
	}

	/**
	 * Handles every click for the form. Ids not listed in the switch are ignored.
	 */
	private View.OnClickListener mOnclickListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.tv_save:
					// Save is gated on havezjphoto, which only a code-0 reply to a zj upload sets.
					// Until then it shows a toast asking for that upload.
					if (havezjphoto){
						RenzhengStep4(tojson());
					}else{
						Toast.makeText(ActCompanySup.this,"请上传营业执照！",Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.iv_company_zj_photo:
					// Hides or shows the section body, flips the flag and swaps the icon to match.
					// The same pattern repeats for each category.
					if (ifzj) {
						ll_company_zj_photo.setVisibility(View.GONE);
						ifzj = false;
						iv_company_zj_photo.setImageResource(R.drawable.member_plus2x);
					} else {
						ll_company_zj_photo.setVisibility(View.VISIBLE);
						ifzj = true;
						iv_company_zj_photo.setImageResource(R.drawable.member_subtract2x);
					}
					break;
				case R.id.tv_company_zj_photo:
					// Opens the picker with the camera enabled and at most 3 images. The result
					// comes back under this category's request code.
					Intent intent = new Intent(ActCompanySup.this, ActivitySelectPicture.class);
					intent.putExtra("show_camera", true);
					intent.putExtra("max_select_count", 3);
					intent.putExtra("select_count_mode", 1);
					startActivityForResult(intent, to_camera);
					break;
				case R.id.sa_company_zj_photo:
					// Converts the zj paths to a Base64 JSON array and uploads it under the
					// keyword company_zj_photo. Each sa button does the same with its own list and
					// keyword.
					UploadRenzhengStep4_images("company_zj_photo", listimagetojson(listImageUrl));
					break;
				case R.id.iv_company_zz_photo:
					if (ifzz) {
						ll_company_zz_photo.setVisibility(View.GONE);
						ifzz = false;
						iv_company_zz_photo.setImageResource(R.drawable.member_plus2x);
					} else {
						ll_company_zz_photo.setVisibility(View.VISIBLE);
						ifzz = true;
						iv_company_zz_photo.setImageResource(R.drawable.member_subtract2x);
					}
					break;
				case R.id.tv_company_zz_photo:
					Intent intentzz = new Intent(ActCompanySup.this, ActivitySelectPicture.class);
					intentzz.putExtra("show_camera", true);
					intentzz.putExtra("max_select_count", 3);
					intentzz.putExtra("select_count_mode", 1);
					startActivityForResult(intentzz, to_camerazz);
					break;
				case R.id.sa_company_zz_photo:
					UploadRenzhengStep4_images("company_zz_photo", listimagetojson(listImageUrlzz));
					break;
				case R.id.iv_company_ry_photo:
					if (ifry) {
						ll_company_ry_photo.setVisibility(View.GONE);
						ifry = false;
						iv_company_ry_photo.setImageResource(R.drawable.member_plus2x);
					} else {
						ll_company_ry_photo.setVisibility(View.VISIBLE);
						ifry = true;
						iv_company_ry_photo.setImageResource(R.drawable.member_subtract2x);
					}
					break;
				case R.id.tv_company_ry_photo:
					Intent intentry = new Intent(ActCompanySup.this, ActivitySelectPicture.class);
					intentry.putExtra("show_camera", true);
					intentry.putExtra("max_select_count", 3);
					intentry.putExtra("select_count_mode", 1);
					startActivityForResult(intentry, to_camerary);
					break;
				case R.id.sa_company_ry_photo:
					UploadRenzhengStep4_images("company_ry_photo", listimagetojson(listImageUrlry));
					break;
				case R.id.iv_company_sq_photo:
					if (ifsq) {
						ll_company_sq_photo.setVisibility(View.GONE);
						ifsq = false;
						iv_company_sq_photo.setImageResource(R.drawable.member_plus2x);
					} else {
						ll_company_sq_photo.setVisibility(View.VISIBLE);
						ifsq = true;
						iv_company_sq_photo.setImageResource(R.drawable.member_subtract2x);
					}
					break;
				case R.id.tv_company_sq_photo:
					Intent intentsq = new Intent(ActCompanySup.this, ActivitySelectPicture.class);
					intentsq.putExtra("show_camera", true);
					intentsq.putExtra("max_select_count", 3);
					intentsq.putExtra("select_count_mode", 1);
					startActivityForResult(intentsq, to_camerasq);
					break;
				case R.id.sa_company_sq_photo:
					UploadRenzhengStep4_images("company_sq_photo", listimagetojson(listImageUrlsq));
					break;
				case R.id.iv_company_cw_photo:
					if (ifcw) {
						ll_company_cw_photo.setVisibility(View.GONE);
						ifcw = false;
						iv_company_cw_photo.setImageResource(R.drawable.member_plus2x);
					} else {
						ll_company_cw_photo.setVisibility(View.VISIBLE);
						ifcw = true;
						iv_company_cw_photo.setImageResource(R.drawable.member_subtract2x);
					}
					break;
				case R.id.tv_company_cw_photo:
					Intent intentcw = new Intent(ActCompanySup.this, ActivitySelectPicture.class);
					intentcw.putExtra("show_camera", true);
					intentcw.putExtra("max_select_count", 3);
					intentcw.putExtra("select_count_mode", 1);
					startActivityForResult(intentcw, to_cameracw);
					break;
				case R.id.sa_company_cw_photo:
					UploadRenzhengStep4_images("company_cw_photo", listimagetojson(listImageUrlcw));
					break;
				case R.id.iv_company_pp_photo:
					if (ifpp) {
						ll_company_pp_photo.setVisibility(View.GONE);
						ifpp = false;
						iv_company_pp_photo.setImageResource(R.drawable.member_plus2x);
					} else {
						ll_company_pp_photo.setVisibility(View.VISIBLE);
						ifpp = true;
						iv_company_pp_photo.setImageResource(R.drawable.member_subtract2x);
					}
					break;
				case R.id.tv_company_pp_photo:
					Intent intentpp = new Intent(ActCompanySup.this, ActivitySelectPicture.class);
					intentpp.putExtra("show_camera", true);
					intentpp.putExtra("max_select_count", 3);
					intentpp.putExtra("select_count_mode", 1);
					startActivityForResult(intentpp, to_camerapp);
					break;
				case R.id.sa_company_pp_photo:
					UploadRenzhengStep4_images("company_pp_photo", listimagetojson(listImageUrlpp));
					break;
				case R.id.iv_company_yj_photo:
					if (ifyj) {
						ll_company_yj_photo.setVisibility(View.GONE);
						ifyj = false;
						iv_company_yj_photo.setImageResource(R.drawable.member_plus2x);
					} else {
						ll_company_yj_photo.setVisibility(View.VISIBLE);
						ifyj = true;
						iv_company_yj_photo.setImageResource(R.drawable.member_subtract2x);
					}
					break;
				case R.id.tv_company_yj_photo:
					Intent intentyj = new Intent(ActCompanySup.this, ActivitySelectPicture.class);
					intentyj.putExtra("show_camera", true);
					intentyj.putExtra("max_select_count", 3);
					intentyj.putExtra("select_count_mode", 1);
					startActivityForResult(intentyj, to_camerayj);
					break;
				case R.id.sa_company_yj_photo:
					UploadRenzhengStep4_images("company_yj_photo", listimagetojson(listImageUrlyj));
					break;
				case R.id.iv_company_photo:
					if (ifcp) {
						ll_company_photo.setVisibility(View.GONE);
						ifcp = false;
						iv_company_photo.setImageResource(R.drawable.member_plus2x);
					} else {
						ll_company_photo.setVisibility(View.VISIBLE);
						ifcp = true;
						iv_company_photo.setImageResource(R.drawable.member_subtract2x);
					}
					break;
				case R.id.tv_company_photo:
					Intent intentcp = new Intent(ActCompanySup.this, ActivitySelectPicture.class);
					intentcp.putExtra("show_camera", true);
					intentcp.putExtra("max_select_count", 3);
					intentcp.putExtra("select_count_mode", 1);
					startActivityForResult(intentcp, to_cameracp);
					break;
				case R.id.sa_company_photo:
					UploadRenzhengStep4_images("company_photo", listimagetojson(listImageUrlcp));
					break;
				case R.id.iv_company_fw_photo:
					if (iffw) {
						ll_company_fw_photo.setVisibility(View.GONE);
						iffw = false;
						iv_company_fw_photo.setImageResource(R.drawable.member_plus2x);
					} else {
						ll_company_fw_photo.setVisibility(View.VISIBLE);
						iffw = true;
						iv_company_fw_photo.setImageResource(R.drawable.member_subtract2x);
					}
					break;
				case R.id.tv_company_fw_photo:
					Intent intentfw = new Intent(ActCompanySup.this, ActivitySelectPicture.class);
					intentfw.putExtra("show_camera", true);
					intentfw.putExtra("max_select_count", 3);
					intentfw.putExtra("select_count_mode", 1);
					startActivityForResult(intentfw, to_camerafw);
					break;
				case R.id.sa_company_fw_photo:
					UploadRenzhengStep4_images("company_fw_photo", listimagetojson(listImageUrlfw));
					break;
				case R.id.tv_addmore:
					// Appends an empty member and refreshes the list, so lv_list gains one blank
					// row.
					EntityTuandui banzu = new EntityTuandui();
					listbanzu.add(banzu);
					adapterbanzu.onDataChange(listbanzu);
					break;
			}
		}
	};
	/**
	 * Set only by a code-0 reply to a company_zj_photo upload and never cleared, so one such reply
	 * unlocks save for the rest of the activity's life.
	 */
	private boolean havezjphoto=false;
	/**
	 * Serializes the whole team list with Gson pretty printing, so the JSON sent on save mirrors
	 * each EntityTuandui's fields.
	 */
	private String tojson(){
		GsonBuilder gb = new GsonBuilder();
		Gson g = gb.setPrettyPrinting().create();
		String json = g.toJson(listbanzu);
		return json;
	}
	//提交团队信息完成企业认证
	private void RenzhengStep4(final String team_data){
		// Posts the team JSON as user_taddress. The reply is expected to carry an integer code and
		// a text info field.
		StringRequest request=new StringRequest(Request.Method.POST, "https://api.example/index.php?g=App&m=IOSv3&a=RenzhengStep4", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("RenzhengStep4", response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					// If either key is missing or the body is not JSON, the JSONException is only
					// printed and no toast appears.
					int code=jsonObject.getInt("code");
					String info=jsonObject.getString("info");
					Toast.makeText(ActCompanySup.this,info,Toast.LENGTH_SHORT).show();
					// Code 0 closes the activity. Any other code shows the info toast and keeps
					// the form open for another try.
					if (code==0){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.d("----->", "RenzhengStep4", "error");
				// Network or server errors only show a retry toast. The form stays as it was.
				Toast.makeText(ActCompanySup.this,"提交失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				// user_id is sent only when FragmentUser.user is set. Otherwise the map goes out
				// without it.
				if(FragmentUser.user!=null){
					map.put("user_id",FragmentUser.user.getId()+"");
				}
				map.put("user_taddress",team_data);
				// The map is passed through ServiceApi.getSigAndParam, and whatever that returns
				// becomes the POST body.
				return ServiceApi.getSigAndParam(map);
			}
		};
		// Enqueued on the shared Volley queue, which delivers the listener callbacks on the main
		// thread.
		ServiceApi.queue.add(request);
	}
	//上传企业认证资料
	private void UploadRenzhengStep4_images(final String keyword,final String images_data){
		// Uploads one category's images. keyword names the category, and images_data is the JSON
		// array built by listimagetojson.
		StringRequest request=new StringRequest(Request.Method.POST, "https://api.example/index.php?g=App&m=IOSv3&a=UploadRenzhengStep4_images", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("Uploadimages", response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					int code=jsonObject.getInt("code");
					String info=jsonObject.getString("info");
					// Both branches show the server's info text. Only code 0 can change state, and
					// only for the zj keyword.
					if (code==0){
						Toast.makeText(ActCompanySup.this,info,Toast.LENGTH_SHORT).show();
						// This flag is the only shown effect of a successful upload, and it is the
						// condition the save button checks.
						if (keyword.equals("company_zj_photo")){
							havezjphoto=true;
						}
					}else{
						Toast.makeText(ActCompanySup.this,info,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Upload failures are only logged, so the user sees no message when the network
				// request fails.
				UtilLog.d("----->", "UploadRenzhengStep4_images", "error");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				if(FragmentUser.user!=null){
					map.put("user_id",FragmentUser.user.getId()+"");
				}
				// Keyword and images go as form fields beside the optional user_id before signing.
				map.put("keyword",keyword);
				map.put("images_data",images_data);
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	@Override
	public void onBackPressed() {
		showPopSelect();
	}
	/**
	 * Inflates a full-screen confirmation popup. The ok view finishes the activity and the cancel
	 * view only closes the popup.
	 */
	private void showPopSelect() {
		View view = LayoutInflater.from(ActCompanySup.this).inflate(R.layout.back_select_sort_pop, null, false);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);

		// Focusable so it receives the touches on its buttons while shown over the form.
		final PopupWindow window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(view);
		window.setFocusable(true);
		// ARGB colour with alpha 0xb0 over black, giving a dark translucent backdrop behind the
		// popup's content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		TextView tvAddVideo = (TextView) view.findViewById(R.id.tv_ok);
		tvAddVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// finish() is called first, and the popup is then dismissed so the window is not
				// left attached to the activity.
				finish();
				window.dismiss();
			}
		});

		TextView tvTakeVideo = (TextView) view.findViewById(R.id.tv_cancel);
		tvTakeVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes the popup only, leaving the form and its data in place.
				window.dismiss();
			}
		});
	}
	//将图片列表转成Base64字符串的JSON数组
	private String listimagetojson(ArrayList<String> listImageUrl){
		// Turns a list of local image paths into a JSON array of Base64 JPEG strings, reusing the
		// listImage64 field as its buffer.
		int imgNum;
		// Clearing first keeps a previous category's images out of this upload.
		listImage64.clear();
		imgNum= listImageUrl.size();
		Log.e("tag641", "" + imgNum);
		for (int i = 0; i < imgNum; i++) {
			listImage64.add(imageUrlToBase64(listImageUrl.get(i)));
		}
		Log.e("tag64", "" + listImage64.size());
		GsonBuilder gb = new GsonBuilder();
		Gson g = gb.setPrettyPrinting().create();
		// For example, two paths give a pretty-printed array of two Base64 strings, and an empty
		// list gives [].
		String json = g.toJson(listImage64);
		return json;
	}
	/**
	 * 将本地图片文件转换成Base64编码字符串
	 */
	private String imageUrlToBase64(String imageUrl) {
		//将路径变成bitmap进行传送
		Bitmap bitmap = UtilBitmap.getBitmapAfterScale(imageUrl);
		// Loads the path through UtilBitmap.getBitmapAfterScale, then re-encodes the bitmap for
		// sending.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100 keeps the most detail, at the cost of a larger payload.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] buffer = baos.toByteArray();
		// Base64.DEFAULT wraps its output with line breaks, and those stay inside each JSON
		// string.
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}
	/**
	 * 全部用post
	 */
	private void Chooseback(){
		// Posts only the optional user_id, logs the reply and reads its code without acting on it.
		StringRequest request=new StringRequest(Request.Method.POST, "https://api.example/index.php?g=App&m=IOSv3&a=Chooseback", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UtilLog.d("----->", "Chooseback", response);
				Log.e("Chooseback", response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					// The value is discarded. The call only makes a missing code show up as a
					// printed JSONException.
					jsonObject.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.d("----->", "Chooseback", "error");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				if(FragmentUser.user!=null){
					map.put("user_id",FragmentUser.user.getId()+"");
				}
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}
	/**
	 * itemphotodelete的监听
	 */
	private AdapterImageGridvip.MyClickListener myClickListener = new AdapterImageGridvip.MyClickListener() {
		@Override
		public void clickListener(View v) {
			// The adapter stores the item index in the delete view's tag. For example, tag 1
			// removes the second path of the zj list, and the grid then redraws.
			int position = Integer.valueOf(v.getTag() + "");
			listImageUrl.remove(position);
			adapter.notifyDataSetChanged();
		}
	};
	private AdapterImageGridvip.MyClickListener myClickListenerzz = new AdapterImageGridvip.MyClickListener() {
		@Override
		public void clickListener(View v) {
			// Same removal for the zz list. Each listener below repeats it for its own list and
			// adapter.
			int position = Integer.valueOf(v.getTag() + "");
			listImageUrlzz.remove(position);
			adapterzz.notifyDataSetChanged();
		}
	};
	private AdapterImageGridvip.MyClickListener myClickListenerry = new AdapterImageGridvip.MyClickListener() {
		@Override
		public void clickListener(View v) {
			int position = Integer.valueOf(v.getTag() + "");
			listImageUrlry .remove(position);
			adapterry.notifyDataSetChanged();
		}
	};
	private AdapterImageGridvip.MyClickListener myClickListenersq = new AdapterImageGridvip.MyClickListener() {
		@Override
		public void clickListener(View v) {
			int position = Integer.valueOf(v.getTag() + "");
			listImageUrlsq.remove(position);
			adaptersq.notifyDataSetChanged();
		}
	};
	private AdapterImageGridvip.MyClickListener myClickListenercw = new AdapterImageGridvip.MyClickListener() {
		@Override
		public void clickListener(View v) {
			int position = Integer.valueOf(v.getTag() + "");
			listImageUrlcw.remove(position);
			adaptercw.notifyDataSetChanged();
		}
	};
	private AdapterImageGridvip.MyClickListener myClickListenerpp = new AdapterImageGridvip.MyClickListener() {
		@Override
		public void clickListener(View v) {
			int position = Integer.valueOf(v.getTag() + "");
			listImageUrlpp.remove(position);
			adapterpp.notifyDataSetChanged();
		}
	};
	private AdapterImageGridvip.MyClickListener myClickListeneryj = new AdapterImageGridvip.MyClickListener() {
		@Override
		public void clickListener(View v) {
			int position = Integer.valueOf(v.getTag() + "");
			listImageUrlyj.remove(position);
			adapteryj.notifyDataSetChanged();
		}
	};
	private AdapterImageGridvip.MyClickListener myClickListenercp = new AdapterImageGridvip.MyClickListener() {
		@Override
		public void clickListener(View v) {
			int position = Integer.valueOf(v.getTag() + "");
			listImageUrlcp.remove(position);
			adaptercp.notifyDataSetChanged();
		}
	};
	private AdapterImageGridvip.MyClickListener myClickListenerfw = new AdapterImageGridvip.MyClickListener() {
		@Override
		public void clickListener(View v) {
			int position = Integer.valueOf(v.getTag() + "");
			listImageUrlfw.remove(position);
			adapterfw.notifyDataSetChanged();
		}
	};

	/**
	 * Satisfies the MyClickListener interface the activity declares. Per-category deletes go
	 * through the listener fields instead, so this body does nothing.
	 */
	@Override
	public void clickListener(View v) {

	}
}
