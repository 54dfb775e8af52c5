/*
 * Shows an order that was just submitted, lets the user pick a payment method and then starts the
 * payment. The submit response arrives as JSON in the Intent extra "s"; initDatas fills the text
 * views from it and keeps order_unid, which every request here posts. Tapping pay with WeChat
 * selected calls GetRepayId, which turns the server reply into a PayReq for the IWXAPI. With
 * Alipay selected it calls GetSign, which stores the signed order string in orderInfo and calls
 * payV2. payV2 runs the blocking PayTask on a worker thread and posts the result to mHandler,
 * which shows the outcome on the main thread and closes the screen on success.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.entities.PayResult;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交下单之后的支付
 */
public class ActPayNow extends Activity
{
	private TextView tv_order_unid, tv_order_price, tv_order_name, tv_order_phone,
			tv_order_address, tv_order_remark, tv_paynow;
	private LinearLayout ll_weixin, ll_zfb, ll_jd;
	private ImageView iv_quanzfb, iv_quanwx, iv_quanjd;
	/**
	 * Starts at 0, so tapping pay before choosing a method does nothing. Only 1 and 2 start a
	 * request; 3 only changes the icons.
	 */
	private int selected;							// 1.微信 2.支付宝 3.京东

	private String order_unid;

	/**
	 * Filled by the GetSign response just before payV2 reads it on the worker thread.
	 */
	private String orderInfo;
	private String prepayid;
	/**
	 * Created and registered in initEvents. GetRepayId's response needs it, so initEvents must run
	 * before any pay tap.
	 */
	private IWXAPI api;


	/**
	 * Points to the most recently created screen. It is set in onCreate and cleared in
	 * onDestroy while it still points to that screen.
	 */
	public static ActPayNow instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_submit);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


		instance = this;

		// initViews must come first, because initDatas writes into the text views it looks up.
		initViews();
		initDatas();
		initEvents();

	}


	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		if ( instance == this )
		{
			instance = null;
		}
		super.onDestroy();
	}

	public void cancel(View view)
	{
		CancelOrder( order_unid );
	}
	/**
	 * The app is registered under the same id that GetRepayId later puts into each PayReq.
	 */
	private void initEvents()
	{
		// 注册到微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		//将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

		ll_jd.setOnClickListener( mOnclickListen );
		ll_zfb.setOnClickListener( mOnclickListen );
		ll_weixin.setOnClickListener( mOnclickListen );
		tv_paynow.setOnClickListener( mOnclickListen );

	}

	private void initDatas()
	{
		String s = getIntent().getStringExtra( "s" );



		try
		{
			JSONObject jsonObject = new JSONObject( s );
			int code = jsonObject.getInt( "code" );

			// With any other code the fields stay blank and order_unid stays null.
			if ( code == 0 )
			{
				JSONObject jsonObjectData = jsonObject.getJSONObject( "data" );
				order_unid = jsonObjectData.getString( "order_unid" );

				tv_order_unid.setText( order_unid );
				tv_order_price.setText( jsonObjectData.getString( "order_price" ) );
				tv_order_name.setText( jsonObjectData.getString( "order_name" ) );
				tv_order_phone.setText( jsonObjectData.getString( "order_phone" ) );
				tv_order_address.setText( jsonObjectData.getString( "order_address" ) );

			}
		} catch ( JSONException e )
		{
			e.printStackTrace();
		}


		// Stored even when null. ActRate reads this key back as the order it rates.
		UtilSP.put( this , "order_unid",order_unid);
	}

	private void initViews()
	{
		tv_order_unid = findViewById(R.id.tv_order_unid);
		tv_order_price = findViewById(R.id.tv_order_price);
		tv_order_name = findViewById(R.id.tv_order_name);
		tv_order_phone = findViewById(R.id.tv_order_phone);
		tv_order_address = findViewById(R.id.tv_order_address);
		tv_order_remark = findViewById(R.id.tv_order_remark);
		tv_paynow = findViewById(R.id.tv_paynow);
		ll_weixin = findViewById(R.id.ll_weixin);
		ll_zfb = findViewById(R.id.ll_zfb);
		ll_jd = findViewById(R.id.ll_jd);

		iv_quanjd = findViewById(R.id.iv_quanjd);
		iv_quanwx = findViewById(R.id.iv_quanwx);
		iv_quanzfb = findViewById(R.id.iv_quanzfb);

	}


	/**
	 * 取消购买
	 *
	 * @param order_unid		订单编号
	 */
	private void CancelOrder(final String order_unid)
	{
		// On code 0 this shows the server's "info" text and closes the screen. Other codes, bad
		// JSON and network errors are only logged, so the screen stays open.
		StringRequest request = new StringRequest(Request.Method.POST
				, "https://mall.example/index.php?g=App&m=IOSv4&a=CancelOrder"
				, new Response.Listener<String>()
		{
			@Override
			public void onResponse( String s )
			{
				Log.e( "tag", "GetProductList onResponse() called with: s = [" + s + "]" );
				try
				{
					JSONObject jsonObject = new JSONObject( s );
					int code = jsonObject.getInt( "code" );
					if ( code == 0 )
					{
						String info = jsonObject.getString( "info" );
						Toast.makeText( ActPayNow.this , info , Toast.LENGTH_SHORT ).show();
						finish();
					}
				} catch ( JSONException e )
				{
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse( VolleyError volleyError )
			{
				Log.d( "tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]" );
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map = new HashMap<>();
				if ( FragmentUser.user != null )
				{
					// user_id is sent only when FragmentUser.user holds a user. Otherwise the
					// request goes without it.
					map.put( "user_id", "" + FragmentUser.user.getId() );
				}
				// If order_unid is null, this concatenation sends the text "null".
				map.put( "order_unid", "" + order_unid);
				// The posted body is whatever ServiceApi.getSigAndParam returns for this map.
				return ServiceApi.getSigAndParam( map );
			}
		};
		// Volley runs the request on the shared ServiceApi.queue and calls the listeners on the
		// main thread, so they may touch views and finish().
		ServiceApi.queue.add( request );
	}

	public void finish(View view) { finish(); }

	/**
	 * Asks the server for WeChat prepay fields for order_unid and forwards them unchanged in a
	 * PayReq. If any key is missing, getString throws, the catch only logs it, and no request or
	 * Toast follows.
	 */
	private void GetRepayId()
	{
		StringRequest request = new StringRequest(Request.Method.POST
				, "https://mall.example/index.php?g=App&m=IOSv4&a=GetRepayId"
				, new Response.Listener<String>()
		{
			@Override
			public void onResponse( String s )
			{
				Log.e( "tag", s );
				try
				{
					JSONObject jsonObject = new JSONObject( s );
					int code = jsonObject.getInt( "code" );
					if ( code == 0 )
					{
						JSONObject jsonObjectData = jsonObject.getJSONObject( "data" );
						prepayid = jsonObjectData.getString( "prepayid" );
						PayReq request = new PayReq();
						request.appId = "YOUR_WECHAT_APP_ID";
						request.partnerId = jsonObjectData.getString( "partnerid" );
						request.prepayId = prepayid;
						request.nonceStr = jsonObjectData.getString( "noncestr" );
						request.timeStamp = jsonObjectData.getString( "timestamp" );
						request.packageValue = jsonObjectData.getString( "package" );
						request.sign = jsonObjectData.getString( "sign" );
						// Hands the request to WeChat. The payment result is not handled in this
						// class.
						api.sendReq( request );
						Log.e( "tag" , "wx" );
					}
				} catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse( VolleyError volleyError )
			{
				Toast.makeText( ActPayNow.this , "支付失败" , Toast.LENGTH_SHORT ).show();
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map = new HashMap<>();
				if ( FragmentUser.user != null )
				{
					map.put( "user_id", "" + FragmentUser.user.getId() );
				}
				map.put( "order_unid", order_unid );
				return ServiceApi.getSigAndParam( map );
			}
		};
		ServiceApi.queue.add( request );
	}
	/**
	 * Fetches the signed Alipay order string for order_unid. Here "data" is read as a plain
	 * string, not as an object.
	 */
	private void GetSign()
	{
		StringRequest request = new StringRequest(Request.Method.POST
				, "https://mall.example/index.php?g=App&m=IOSv4&a=GetSign"
				, new Response.Listener<String>()
		{
			@Override
			public void onResponse( String s )
			{
				Log.e( "tag", s );

				try
				{
					JSONObject jsonObject = new JSONObject( s );
					int code = jsonObject.getInt( "code" );

					if ( code == 0 )
					{
						// Set before payV2 is called, so the worker thread sees the value from
						// this response.
						orderInfo  = jsonObject.getString( "data" );
						payV2();
					}
				} catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse( VolleyError volleyError )
			{
				Toast.makeText( ActPayNow.this , "支付失败" , Toast.LENGTH_SHORT ).show();
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws
					AuthFailureError
			{
				Map<String, String> map = new HashMap<>();
				if ( FragmentUser.user != null )
				{
					map.put( "user_id", "" + FragmentUser.user.getId() );
				}
				map.put( "order_unid", order_unid );

				return ServiceApi.getSigAndParam( map );
			}
		};
		ServiceApi.queue.add( request );
	}




	//定义选择支付方式的点击事件
	private View.OnClickListener mOnclickListen = new View.OnClickListener()
	{
		 // Tapping a method row sets selected and shows the "dui" icon only on that row. The pay
		 // button then chooses the request by selected.
		 public void onClick(View v) {
			 switch (v.getId())
			 {
				 case R.id.ll_jd:
					 selected = 3;
					 iv_quanjd.setImageResource(R.drawable.dui);
					 iv_quanwx.setImageResource(R.drawable.quan);
					 iv_quanzfb.setImageResource(R.drawable.quan);
					 break;
				 case R.id.ll_zfb:
					 selected = 2;
					 iv_quanzfb.setImageResource(R.drawable.dui);
					 iv_quanjd.setImageResource(R.drawable.quan);
					 iv_quanwx.setImageResource(R.drawable.quan);
					 break;
				 case R.id.ll_weixin:
					 selected = 1;
					 iv_quanzfb.setImageResource(R.drawable.quan);
					 iv_quanjd.setImageResource(R.drawable.quan);
					 iv_quanwx.setImageResource(R.drawable.dui);
					 break;
				 case R.id.tv_paynow:
					 switch (selected)
					 {
						 case 1:
							 GetRepayId();
							 break;
						 case 2:
							 GetSign();
							 break;
					 }
					 break;
			 }


		 }
	 };








	/**
	 * 支付宝支付
	 */
	public void payV2() {
		// PayTask.payV2 waits until the Alipay flow ends, so it runs off the main thread. Its
		// result map goes back through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask( ActPayNow.this );
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());

				// Only SDK_PAY_FLAG messages are sent, each with the result map as obj.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 支付宝支付
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. That lets handleMessage show a Toast and call finish().
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// This cast holds because payV2 is the only sender and always puts a
					// Map<String, String> in obj.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						Toast.makeText(ActPayNow.this, "支付成功", Toast.LENGTH_SHORT).show();

						// ActOrderDetail opens only when ActSubmitOrder.ifcar is false. In both
						// cases this screen closes.
						if ( !ActSubmitOrder.ifcar )
						{
							Intent intent = new Intent( ActPayNow.this , ActOrderDetail.class );
							startActivity( intent );
						}

						finish();

					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						Toast.makeText(ActPayNow.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				default:
					break;
			}
		};
	};
}
