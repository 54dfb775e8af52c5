/*
 * Full-screen pager for viewing, and optionally deleting, a list of images whose URLs arrive in
 * the launching intent's "images" extra. initDatas builds one zoomable PhotoView page per URL,
 * loaded with Glide, and opens at the "index" extra. deleteImage removes a URL and its page at the
 * same position, so the two lists stay aligned. Every close goes through the overridden finish,
 * which returns the remaining URLs as the "images" result with RESULT_OK.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.adapters.AdapterPageImageView;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.views.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ActivityImageViewUrl extends Activity{
	private TextView tvIndex, tvDelete;
	private ViewPagerFixed viewPager;
	/**
	 * Holds one page view per entry in listImageUrl, in the same order.
	 */
	private List<View> listImageView = new ArrayList<View>();
	private ArrayList<String> listImageUrl;
	/**
	 * Zero-based position of the page shown; the counter displays index + 1.
	 */
	private int index;
	private AdapterPageImageView adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Back presses and the finish(View) button both end here, so the caller always gets the
	 * current list, including any deletions.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("images", listImageUrl);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	private void initViews() {
		tvIndex = (TextView) findViewById(R.id.tv_activity_imageview_index);
		viewPager = (ViewPagerFixed) findViewById(R.id.vp_activity_imageview);
		tvDelete = (TextView) findViewById(R.id.tv_activity_imageview_delete);
	}

	private void initDatas() {
		Intent intent = getIntent();
		// The delete control is hidden unless the caller passes showDelete set to true.
		boolean showDelete = intent.getBooleanExtra("showDelete", false);
		intent.getStringExtra("flag");
		if (!showDelete) {
			tvDelete.setVisibility(View.GONE);
		} 
		listImageUrl = intent.getStringArrayListExtra("images");
		index = intent.getIntExtra("index", 0);
		// For example index 2 with five URLs shows "3 / 5".
		tvIndex.setText((index+1) + " / " + listImageUrl.size());
		for (int i = 0; i < listImageUrl.size(); i++) {
			// Each PhotoView is wrapped in a match-parent LinearLayout, and that wrapper is the
			// page given to the adapter.
			LinearLayout layout = new LinearLayout(this);
			ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			PhotoView imageView = new PhotoView(this);
			Glide.with(this).load(listImageUrl.get(i)).into(imageView);
			layout.addView(imageView, ltp);
			listImageView.add(layout);
		}
		adapter = new AdapterPageImageView(listImageView);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
	}

	private void initEvents() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The index and counter are updated while scrolling, from the position the pager
				// reports, not in onPageSelected.
				index = position;
				tvIndex.setText((index+1) + " / " + listImageUrl.size());
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	public void finish(View v) {
		finish();
	}
	
	/**
	 * Does nothing on an empty list. Otherwise it removes the URL and page at index and, if the
	 * last page was removed, steps index back. For example, with three images at index 2, size
	 * becomes 2, so index becomes 1 and the counter reads "2 / 2". The adapter is rebuilt because
	 * its page list changed.
	 */
	public void deleteImage(View v){
		if (listImageUrl.isEmpty()) {
			return;
		}
		listImageUrl.remove(index);
		listImageView.remove(index);
		if (index == listImageUrl.size()) {
			index--;
		}
		adapter = new AdapterPageImageView(listImageView);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
		tvIndex.setText((index+1) + " / " + listImageUrl.size());
	}

	/**
	 * Builds a full-size, fit-center NetworkImageView that loads the URL through the shared
	 * ServiceApi image loader.
	 */
	private NetworkImageView getImageView(String imageUrl){
		NetworkImageView iv = new NetworkImageView(this);
		iv.setImageUrl(imageUrl, ServiceApi.imageLoader);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return iv;
	}
}
