/*
 * Builds the order-confirmation screen for either a whole cart or a single product, then submits
 * the order and opens the payment screen. The launching Intent's "type" extra picks the mode in
 * initDatas and sets the static ifcar flag. That flag then decides which submit request
 * rightNowBuy sends. The item list is shown with a UtilCommonAdapter, the total is summed into
 * tv_totalprice, and the default address is fetched to fill the name, phone and address views.
 * Both submit requests read the address from those views, so they must be filled first, either by
 * GetDefaultAddress or by an address picked through onActivityResult.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActAddressManager;
import com.valsavik.steven.unizao.entities.EntityCar;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.ListViewForScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActSubmitOrder extends Activity {
    private ListViewForScrollView lv_goodlist;
    private TextView tv_totalprice;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address;
    /**
     * Holds the items to order: the deserialized cart list in cart mode, or exactly one item in
     * single-product mode.
     */
    List<EntityMall> entityMallList=new ArrayList<EntityMall>();
    /**
     * Rebuilt from entityMallList on each cart submit and serialized to JSON as the shopcar_ids
     * parameter.
     */
    List<EntityCar> carList=new ArrayList<EntityCar>();
    private UtilCommonAdapter adapter=null;
    /**
     * Only set here at construction and then added to in initEvents, so it holds the sum for the
     * items loaded at start.
     */
    private Double totalprice=0.00;
    private int product_id;
    /**
     * Sent as product_number and spec_id by SubmitOrderOne; convert overwrites both from the bound
     * item, so the defaults stand only until the list row is drawn.
     */
    private int product_num=1;
    private int spec_id=0;
        /**
         * Static, so it is shared by every instance of this screen; the quantity buttons and
         * rightNowBuy read it to tell cart mode from single-product mode.
         */
        public static boolean ifcar=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before initEvents writes the total and before address results
        // arrive, and the list must be loaded before initEvents sums it; that is why the three
        // init calls run in this order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_order);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {
        // Sums price times quantity over every item. For example, 3.50 x 2 plus 1.00 x 1 gives
        // 8.0, which formats as "8.00".
        showListViewModel();
        for(int i=0;i<entityMallList.size();i++)
        {
            EntityMall em=new EntityMall();
            em=entityMallList.get(i);
            totalprice=totalprice+Double.valueOf(em.getPrice())*em.getShopcar_number();
        }

        // The ".00" pattern prints no leading zero, so 0.5 becomes ".50". The first check turns an
        // all-zero total into "0", and the second check adds the zero back, giving "0.50".
        DecimalFormat decimalFormat=new DecimalFormat(".00");
        String p=decimalFormat.format(totalprice);
        if(p.equals(".00"))
        {
            p="0";
        }
        if(p.split("\\.")[0].equals(""))
        {
            p=0+p;
        }
        tv_totalprice.setText(p);

        // Runs after the total is set, and fills the address views asynchronously once the
        // response arrives.
        GetDefaultAddress();

    }
    /**
     * Adds a positive or negative delta to the total shown on screen, parsing the current TextView
     * text rather than the totalprice field. For example, "0.50" plus 2.0 gives 2.5, which formats
     * as "2.50", and "1.00" minus 1.0 gives ".00", which becomes "0".
     */
    private void settotalprice(double price)
    {
        DecimalFormat decimalFormat=new DecimalFormat(".00");
        String p=decimalFormat.format(Double.valueOf(tv_totalprice.getText().toString())+price);
        if(p.equals(".00"))
        {
            p="0";
        }
        if(p.split("\\.")[0].equals(""))
        {
            p=0+p;
        }

        tv_totalprice.setText(p);

    }
    private void initDatas() {
        Intent intent=getIntent();
        // In cart mode the list comes from the "cardata" extra. In the other mode the item is read
        // from the base64 string stored under "mallspf" in preferences, and product_id is parsed
        // from a string extra.
        if(intent.getStringExtra("type").equals("car"))
        {
            entityMallList= (List<EntityMall>)intent.getSerializableExtra("cardata");
            ifcar=true;
        }
        else
        {
            ifcar=false;
            product_id=Integer.valueOf(intent.getStringExtra("product_id"));
            EntityMall em=new EntityMall();
            String userBase=(String)UtilSP.get(getApplicationContext(),"mallspf","");
            em= (EntityMall) UtilMethord.base64Str2Object(userBase);
            Log.e("tag",em.getImgurl());
            // Clearing first keeps the single-product list at exactly one entry, which rightNowBuy
            // reads as index 0.
            entityMallList.clear();
            entityMallList.add(em);
        }

    }

    private void initViews() {
        lv_goodlist= (ListViewForScrollView)findViewById(R.id.lv_goodlist);
        tv_totalprice=(TextView)findViewById(R.id.tv_totalprice);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_phone=(TextView)findViewById(R.id.tv_phone);
        tv_address=(TextView)findViewById(R.id.tv_address);


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only accepts results for request code 1001, which SelectAddress uses. The returned
        // values overwrite any default address, and the submit requests read them from these
        // views.
        if(requestCode==1001&&resultCode==RESULT_OK)
        {
            tv_name.setText(data.getStringExtra("name"));
            tv_phone.setText(data.getStringExtra("phone"));
            tv_address.setText(data.getStringExtra("address"));
        }
    }
    public void finish(View view)
    {
        finish();
    }
    public void SelectAddress(View view)
    {
        Intent intent = new Intent(ActSubmitOrder.this, ActAddressManager.class);
        // Stores the "from" marker in preferences before the address manager starts.
        UtilSP.put(ActSubmitOrder.this,"from","submitorder");
        startActivityForResult(intent,1001);
    }
    /**
     * Posts the cart order with the JSON id list and the address text. The address text is read
     * from the views when Volley asks for the parameters, not when this method is called.
     */
    private void SubmitOrder2(final String shopcarIds)
    {
        StringRequest stringRequest=new StringRequest(StringRequest.Method.POST, "https://mall.example/index.php?g=App&m=IOSv4&a=SubmitOrder2", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag",s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    // Code 0 passes the whole raw response string to ActPayNow under "s" and
                    // closes this screen. Any other code shows the server's "info" message, and
                    // unparsable JSON is only logged.
                    if(jsonObject.getInt("code")==0)
                    {
                        JSONObject jsonData=jsonObject.getJSONObject("data");
                        Intent intent=new Intent(ActSubmitOrder.this, ActPayNow.class);
                        intent.putExtra("s",s);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        String info = jsonObject.getString("info");
                        Toast.makeText(ActSubmitOrder.this,info,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActSubmitOrder.this,"网络错误，订单未提交",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<String, String>();
                // user_id is left out entirely when no user is set in FragmentUser.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("shopcar_ids",shopcarIds);
                map.put("address_name",tv_name.getText().toString());
                map.put("address_phone",tv_phone.getText().toString());
                map.put("address_address",tv_address.getText().toString());

                // The finished map goes through ServiceApi.getSigAndParam, and its return value is
                // what gets sent as the request parameters.
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
    /**
     * Posts a single-product order. It sends product_id, and also spec_id and product_num as last
     * set by convert or the quantity buttons, along with the given remark and the address text.
     */
    private void SubmitOrderOne(final String remark)
    {
        StringRequest stringRequest=new StringRequest(StringRequest.Method.POST, "https://mall.example/index.php?g=App&m=IOSv4&a=SubmitOrder", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag",s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    if(jsonObject.getInt("code")==0)
                    {
                        JSONObject jsonData=jsonObject.getJSONObject("data");
                        Intent intent=new Intent(ActSubmitOrder.this, ActPayNow.class);
                        intent.putExtra("s",s);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        String info = jsonObject.getString("info");
                        Toast.makeText(ActSubmitOrder.this,info,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActSubmitOrder.this,"网络错误，订单未提交",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("product_id", product_id+"");
                map.put("spec_id", spec_id+"");
                map.put("product_number", product_num+"");
                map.put("product_remark", remark);
                map.put("address_name", tv_name.getText().toString());
                map.put("address_phone", tv_phone.getText().toString());
                map.put("address_address", tv_address.getText().toString());


                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }


    /**
     * Fetches the user's default address and fills the three address views. A non-zero code, a
     * network error or a JSON error leaves the views as they were.
     */
    private void GetDefaultAddress()
    {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "http://mall.example/index.php?g=App&m=IOSv4&a=GetDefaultAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag",s);
                        try
                        {
                            JSONObject jsonObject=new JSONObject(s);
                            if(jsonObject.getInt("code")==0)
                            {


                                JSONObject jsonObjectData=jsonObject.getJSONObject("data");
                                tv_name.setText(jsonObjectData.getString("address_name"));
                                tv_phone.setText(jsonObjectData.getString("address_phone"));
                                // Province, city, area and street are joined with no separator
                                // into a single line.
                                tv_address.setText(jsonObjectData.getString("address_province")+
                                        jsonObjectData.getString("address_city")+
                                        jsonObjectData.getString("address_area")+
                                        jsonObjectData.getString("address_address"));

                            }
                        }catch (JSONException e)
                        {e.printStackTrace();}

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<String, String>();
                if(FragmentUser.user!=null)
                {
                    map.put("user_id",FragmentUser.user.getId()+"");
                }


                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
    private void showListViewModel() {
        // The adapter is built once. Later calls only pass the current list to onDataChange, so
        // the list view keeps the same adapter.
        if(adapter==null){
            adapter=new UtilCommonAdapter<EntityMall>(this,entityMallList, R.layout.adapter_ordergood) {

                @Override
                public void convert(UtilViewHolder holder, final EntityMall model) {
                    final ImageView iv_caradd=(ImageView)holder.getView(R.id.iv_caradd);
                    ImageView iv_carsub=(ImageView)holder.getView(R.id.iv_carsub);
                    final EditText et_remark=(EditText)holder.getView(R.id.et_remark);
                    // Copies each edit into the item's remark, which rightNowBuy later reads into
                    // EntityCar entries or the single-product remark.
                    et_remark.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            model.setRemark(et_remark.getText().toString());
                        }
                    });

                    final TextView tv_buynum=(TextView)holder.getView(R.id.tv_buynum);
                    ImageView iv_quan=(ImageView)holder.getView(R.id.iv_quan);
                    // Runs each time a row is bound. With one item in single-product mode, these
                    // fields carry that item's quantity and spec into SubmitOrderOne.
                    product_num=model.getShopcar_number();
                    spec_id=model.getSpec_id();
                    tv_buynum.setText(model.getShopcar_number()+"");
                    tv_buynum.setBackgroundColor(getResources().getColor(R.color.white));
                    iv_caradd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Quantity changes apply only in single-product mode. Each step
                            // updates the label, the model and product_num, then moves the total
                            // by one unit price.
                            if(!ActSubmitOrder.ifcar) {
                                tv_buynum.setText(Integer.valueOf(tv_buynum.getText().toString())+1+"");
                                model.setShopcar_number(Integer.valueOf(tv_buynum.getText().toString()));
                                product_num=Integer.valueOf(tv_buynum.getText().toString());
                                settotalprice(Double.valueOf(model.getPrice()));
                            }
                            }
                    });
                    iv_carsub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stops at a quantity of 1, so the count never drops below one. For
                            // example, going from 2 to 1 subtracts one unit price from the total.
                            if(model.getShopcar_number()!=1 && !ActSubmitOrder.ifcar)
                            {

                                tv_buynum.setText(Integer.valueOf(tv_buynum.getText().toString())-1+"");
                                model.setShopcar_number(Integer.valueOf(tv_buynum.getText().toString()));
                                product_num=Integer.valueOf(tv_buynum.getText().toString());
                                settotalprice(-Double.valueOf(model.getPrice()));
                            }
                        }
                    });
                    // Both quantity buttons are hidden in every row.
                    iv_caradd.setVisibility(View.INVISIBLE);
                    iv_carsub.setVisibility(View.INVISIBLE);
                    holder.setText(R.id.tv_adapter_mall_title,model.getTitle());
                    holder.setText(R.id.tv_order_price,model.getPrice());
                    holder.setText(R.id.tv_adapter_spec_title,model.getSpec_title());

                    NetworkImageView iv_img=(NetworkImageView)holder.getView(R.id.iv_img);
                    // The URL is stored as the view's tag and checked before loading, so the image
                    // request uses the URL of the model currently bound.
                    iv_img.setTag(model.getImgurl());
                    iv_img.setDefaultImageResId(R.drawable.default_img);
                    if (iv_img.getTag().equals(model.getImgurl()))
                        iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);

                }
            };
            lv_goodlist.setAdapter(adapter);
        }
        else {
            adapter.onDataChange(entityMallList);
        }
    }
    public void rightNowBuy(View view)
    {

        // Cart mode turns each item into an EntityCar holding its cart id as a string and its
        // remark. Gson then serializes that list as pretty-printed JSON.
        if(ifcar) {

            // rebuild the list so a repeated submit does not send items twice
            carList.clear();
            for (int i = 0; i < entityMallList.size(); i++) {
                EntityMall em = entityMallList.get(i);
                EntityCar ec = new EntityCar();
                ec.setShopcar_id(em.getCarid()+"");
                ec.setRemark(em.getRemark());
                carList.add(ec);
            }

            GsonBuilder gb = new GsonBuilder();
            String shopcarIds = gb.setPrettyPrinting().create().toJson(carList);
            Log.e("tagjson",shopcarIds);
            SubmitOrder2(shopcarIds);
        }else
        {
            Log.e("tag","submitone");
            // Single-product mode sends the remark of the only item in the list.
            SubmitOrderOne(entityMallList.get(0).getRemark());
        }
    }
}
