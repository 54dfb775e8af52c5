/*
 * Lists every image path from the device's external media store, newest first, in a grid with a
 * checkbox on each cell. images holds all paths in display order. selected holds the picked paths
 * in tap order and drives both the checkboxes and the result. In single mode a tap adds its path
 * and confirms at once; in multi mode a tap toggles the path, and the confirm button returns the
 * list.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images of the device. Extras: "max_select_count", "select_count_mode" (0 single: a tap
 * returns at once; 1 multi, the default). Returns the paths in "select_result" with RESULT_OK.
 */
public class ActivitySelectPicture extends Activity {

	private final List<String> images = new ArrayList<>();
	/**
	 * Keeps tap order; this exact list is what goes back under "select_result".
	 */
	private final ArrayList<String> selected = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_picture);
		// Falls back to a cap of 9 when the caller sends no maximum.
		final int max = getIntent().getIntExtra("max_select_count", 9);
		final boolean single = getIntent().getIntExtra("select_count_mode", 1) == 0;
		findViewById(R.id.tv_confirm).setVisibility(single ? View.GONE : View.VISIBLE);

		// Reads only the DATA column, the file path, sorted by DATE_ADDED descending so the newest
		// images come first; a null cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				images.add(cursor.getString(0));
			}
			cursor.close();
		}

		final UtilCommonAdapter<String> adapter = new UtilCommonAdapter<String>(this, images, R.layout.adapter_select_picture) {
			@Override
			public void convert(UtilViewHolder holder, String path) {
				ImageView iv_img = holder.getView(R.id.iv_img);
				Glide.with(ActivitySelectPicture.this).load(new File(path)).into(iv_img);
				CheckBox cb_select = holder.getView(R.id.cb_select);
				// Recomputed on every bind, so a recycled cell never keeps a check from another
				// image.
				cb_select.setChecked(selected.contains(path));
			}
		};
		GridView gv_images = (GridView) findViewById(R.id.gv_images);
		gv_images.setAdapter(adapter);
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (single) {
					selected.add(path);
					confirm(view);
				} else if (!selected.remove(path)) {
					if (selected.size() < max) {
						selected.add(path);
					} else {
						Toast.makeText(ActivitySelectPicture.this, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
					}
				}
				// Redraws the whole grid so the checkboxes reflect the updated selection.
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void finish(View view) {
		finish();
	}

	public void confirm(View view) {
		// Stops the multi-mode confirm button from returning an empty result.
		if (selected.isEmpty()) {
			Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
		finish();
	}
}
