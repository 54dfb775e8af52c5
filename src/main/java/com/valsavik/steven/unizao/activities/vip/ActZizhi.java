/*
 * Edits a list of text entries shown as rows and returns them to the caller joined with commas.
 * The starting string arrives as the oldzizhi extra and is split on commas into list, which the
 * adapter displays. Each row's text watcher writes edits back into list at that row's position,
 * the add button appends an empty row, and each row's image removes its row. Saving joins list
 * into the zizhi result and closes the screen.
 */
package com.valsavik.steven.unizao.activities.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class ActZizhi extends Activity {

    private ListViewForScrollView lv_list;
    private TextView tv_addmore;
    /**
     * Created once by showListViewBanzu and refreshed through onDataChange afterwards.
     */
    private UtilCommonAdapter adapter = null;
    /**
     * The single source of the entries; rows edit it in place and saving reads it.
     */
    private List<String> list = new ArrayList<>();
    private TextView tv_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zizhi);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String zizhi = "";
                // Joins the entries with commas: ["A", "B", ""] gives "A,B,", and an empty list
                // gives an empty string.
                for (int i = 0; i < list.size(); i++) {
                    if (i == 0)
                        zizhi = list.get(0);
                    else
                        zizhi += "," + list.get(i);
                }
                intent.putExtra("zizhi", zizhi);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        tv_addmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds an empty row, which appears once onDataChange redraws the list.
                list.add("");
                adapter.onDataChange(list);
            }
        });
    }

    private void initDatas() {
        String oldzizhi = this.getIntent().getStringExtra("oldzizhi");
        // An empty string starts with one blank row so there is a field to type into.
        if (oldzizhi.equals("")) {
            list.add("");
            showListViewBanzu();
        } else {
            // String.split drops trailing empty strings, so "A,B," reopens as two rows; an entry
            // typed with a comma, such as "X,Y", also reopens as two rows.
            String[] listzizhi = oldzizhi.split(",");
            for (int i = 0; i < listzizhi.length; i++) {
                list.add(listzizhi[i]);
            }
            showListViewBanzu();
        }
    }

    private void initViews() {
        lv_list = (ListViewForScrollView) findViewById(R.id.lv_list);
        tv_addmore = (TextView) findViewById(R.id.tv_addmore);
        tv_save = (TextView) findViewById(R.id.tv_save);
    }

    private void showListViewBanzu() {
        // The first call creates and attaches the adapter; later calls only refresh it.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<String>(ActZizhi.this, list, R.layout.adapter_zizhi) {
                @Override
                public void convert(final UtilViewHolder holder, String model) {
                    final EditText et_name = holder.getView(R.id.et_name);
                    ImageView iv_img = holder.getView(R.id.iv_img);
                    // Rows are reused, so the watcher from the previous use is removed before
                    // setText; otherwise setting this row's text would overwrite the list entry of
                    // the row it showed last.
                    Object oldWatcher = et_name.getTag(R.id.et_name);
                    if (oldWatcher instanceof TextWatcher)
                        et_name.removeTextChangedListener((TextWatcher) oldWatcher);
                    et_name.setText(model);
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Writes the edit into list at the row's current position, keeping
                            // list in step with what is typed.
                            list.set(holder.getPosition(), et_name.getText().toString());
                        }
                    };
                    et_name.addTextChangedListener(watcher);
                    // Stores the watcher on the view so the next convert for this reused row can
                    // find and remove it.
                    et_name.setTag(R.id.et_name, watcher);
                    iv_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the entry at this row's position and redraws; removing the
                            // last row leaves an empty list, which saves as an empty string.
                            list.remove(holder.getPosition());
                            adapter.onDataChange(list);
                        }
                    });
                }
            };
            lv_list.setAdapter(adapter);
        } else {
            adapter.onDataChange(list);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it closes without setting a result, so the
     * caller gets a cancel and keeps its current text.
     */
    public void finish(View view){
        finish();
    }
}
