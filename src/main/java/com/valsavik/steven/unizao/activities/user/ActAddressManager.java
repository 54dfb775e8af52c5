/*
 * Shows the logged-in user's saved addresses fetched from the server, and lets the user mark one
 * as default or open ActAddAdress to add a new one. Tapping a row works in one of two ways, chosen
 * by the "from" preference. In the first, the address goes back to the caller as an activity
 * result; in the second, ActEditAddress opens with the row's fields. listuseraddress is the shared
 * state: GetAllAddress rebuilds it, SetDefaultAddress edits its flags, the adapter renders it, and
 * the click handler indexes into it by row position.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.entities.EntityUserAddress;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActAddressManager extends Activity{

	private TextView tv_addnew,tv_back;
	private ListViewForScrollView lv_address;

	/**
	 * Created on the first successful load; after that, showListViewModel only refreshes it
	 * through onDataChange.
	 */
	private UtilCommonAdapter adapter=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address_manager);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches each time the screen returns to the foreground, so addresses added or edited
		// in the screens opened from here appear.
		GetAllAddress();
	}

	private void initEvents() {
		tv_addnew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(ActAddressManager.this,ActAddAdress.class);
				startActivity(intent);
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// On first launch this call and the one in onResume both send a fetch. Each response
		// clears and refills the list, so whichever arrives last decides what is shown.
		GetAllAddress();

		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The "from" preference is read with an empty default: "submitorder" returns the
				// tapped address as a RESULT_OK intent and closes, and any other value opens the
				// edit screen.
				if(UtilSP.get(ActAddressManager.this,"from","").equals("submitorder")){
					Intent intent=new Intent();
					intent.putExtra("name",listuseraddress.get(i).getName());
					intent.putExtra("phone",listuseraddress.get(i).getPhone());
					// Province, city, district and detail are joined with no separator into a
					// single address string.
					intent.putExtra("address",listuseraddress.get(i).getProvince()+listuseraddress.get(i).getCity()+listuseraddress.get(i).getDistrict()+listuseraddress.get(i).getDetail());
					setResult(RESULT_OK,intent);
					finish();
				}else{
					Intent intent=new Intent(ActAddressManager.this,ActEditAddress.class);
					intent.putExtra("name",listuseraddress.get(i).getName());
					intent.putExtra("phone",listuseraddress.get(i).getPhone());
					intent.putExtra("province",listuseraddress.get(i).getProvince());
					intent.putExtra("city",listuseraddress.get(i).getCity());
					intent.putExtra("district",listuseraddress.get(i).getDistrict());
					intent.putExtra("detail",listuseraddress.get(i).getDetail());
					intent.putExtra("zipcode",listuseraddress.get(i).getZipCode());
					intent.putExtra("id",listuseraddress.get(i).getId());
					startActivity(intent);
				}
			}
		});
	}
	

	
	
	private void initDatas() {
		
	}
	private void initViews() {
		tv_addnew=(TextView) findViewById(R.id.tv_addnew);
		tv_back=(TextView) findViewById(R.id.tv_back);
		lv_address=(ListViewForScrollView) findViewById(R.id.lv_address);
	}


	/**
	 * Row position i in the list view indexes this list, so it must hold the same order the
	 * adapter displays.
	 */
	private List<EntityUserAddress> listuseraddress=new ArrayList<>();
	private void showListViewModel(){

		if(adapter==null){
			adapter=new UtilCommonAdapter<EntityUserAddress>(this,listuseraddress,R.layout.adapter_address) {
				@Override
				public void convert(UtilViewHolder holder, EntityUserAddress model) {

					ImageView iv_select= (ImageView) holder.getView(R.id.iv_select);
					TextView tv_moren= (TextView) holder.getView(R.id.tv_moren);
					// A flag of 0 means not default, and any other value shows the default icon
					// and red label.
					if(model.getIsDefault()==0){
						iv_select.setImageResource(R.drawable.quan);
						tv_moren.setText("设为默认");
						tv_moren.setTextColor(0xff777777);
					}else{
						iv_select.setImageResource(R.drawable.dui);
						tv_moren.setText("默认地址");
						tv_moren.setTextColor(0xffff0000);
					}

					iv_select.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Only a non-default row sends a request; tapping the icon on the
							// current default does nothing.
							if(model.getIsDefault()==0){
								// The holder's position is the index that the success handler
								// later flags as the new default.
								SetDefaultAddress(""+model.getId(),holder.getPosition());
							}
						}
					});

					holder.setText(R.id.tv_adapter_phone,model.getPhone());
					holder.setText(R.id.tv_adapter_name,model.getName());
					holder.setText(R.id.tv_adapter_addressdetail,model.getProvince()+model.getCity()+model.getDistrict()+model.getDetail());
				}
			};
			lv_address.setAdapter(adapter);
		}else{
			adapter.onDataChange(listuseraddress);
		}

	}

	private void SetDefaultAddress(final String address_id,final int positon){
		StringRequest stringRequest=new StringRequest(Request.Method.POST,"http://shop.example/index.php?g=App&m=IOSv4&a=SetDefaultAddress", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.e("tag", "onResponse() called with: s = [" + s + "]");
				try {
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if(code==0){
						// On success the flags are updated locally instead of refetched. Example:
						// with three addresses and the default at 0, choosing position 2 leaves
						// the flags at 0, 0, 1.
						for(int i=0;i<listuseraddress.size();i++){
							listuseraddress.get(i).setIsDefault(0);
						}
						listuseraddress.get(positon).setIsDefault(1);
						adapter.onDataChange(listuseraddress);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Failures are only logged, and the list keeps its previous flags.
				Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<>();
				if(FragmentUser.user!=null){
					map.put("user_id",""+ FragmentUser.user.getId());
				}
				map.put("address_id",address_id);
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(stringRequest);

	}

	private void GetAllAddress(){
		// Sends only user_id, and only when a user is logged in. On code 0 it rebuilds
		// listuseraddress from the "data" array.
		StringRequest stringRequest=new StringRequest(Request.Method.POST, "http://shop.example/index.php?g=App&m=IOSv4&a=GetAllAddress", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.e("tag", "onResponse() called with: s = [" + s + "]");
				try {
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if(code==0){

						// The list is cleared only after a code of 0 is read, so a non-zero code
						// or network error keeps the old rows on screen.
						listuseraddress.clear();
						JSONArray jsonArrayData=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArrayData.length();i++){

							EntityUserAddress entityUserAddress=new EntityUserAddress();

							JSONObject jsonObjectModel=jsonArrayData.getJSONObject(i);
							entityUserAddress.setId(jsonObjectModel.getInt("address_id"));
							entityUserAddress.setName(jsonObjectModel.getString("address_name"));
							entityUserAddress.setPhone(jsonObjectModel.getString("address_phone"));
							entityUserAddress.setProvince(jsonObjectModel.getString("address_province"));
							entityUserAddress.setCity(jsonObjectModel.getString("address_city"));
							entityUserAddress.setDistrict(jsonObjectModel.getString("address_area"));
							entityUserAddress.setDetail(jsonObjectModel.getString("address_address"));
							// The server's address_status field becomes the default flag that
							// convert and SetDefaultAddress use.
							entityUserAddress.setIsDefault(jsonObjectModel.getInt("address_status"));
							entityUserAddress.setZipCode(jsonObjectModel.getString("address_zipcode"));

							listuseraddress.add(entityUserAddress);
						}
						// Creates the adapter on the first load, and otherwise refreshes the
						// existing one with the rebuilt list.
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
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<>();
				if(FragmentUser.user!=null){
					map.put("user_id",""+ FragmentUser.user.getId());
				}
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(stringRequest);

	}
	
}
