/*
 * Lets the user rate an order's product with one to five stars and a text, then posts the rating.
 * initDatas reads order_unid and product_id from UtilSP, where ActPayNow stores the order_unid.
 * Tapping a star sets Coefficient and redraws the stars. rate sends Coefficient with the text
 * through SubmitCommont. initViews must run before initEvents, because initEvents attaches
 * listeners to the star views it finds.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilSP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价的页面
 */
public class ActRate extends Activity implements View.OnClickListener
{


    private RatingBar ratingBar;
    private ImageView ivCoefficient1;
    private ImageView ivCoefficient2;
    private ImageView ivCoefficient3;
    private ImageView ivCoefficient4;
    private ImageView ivCoefficient5;
    /**
     * The rating sent as "level". It stays 5 until a star is tapped, so submitting right away
     * rates five.
     */
    private int Coefficient = 5;
    /**
     * Looked up in initEvents, not initViews. Its text is read only when the request builds its
     * parameters.
     */
    private EditText et_ratedetail;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.act_rate );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        initViews();
        initDatas();
        initEvents();

    }


    /**
     * 用于选择评分的条目的选中状态
     *
     * @param flag      表示是第几个条目
     */
    private void selectCoefficient( int flag ,ImageView imageView  )
    {

        // Stars 1 to flag are shown selected and the rest plain. For example, flag 3 selects stars
        // 1–3, clears 4–5 and sets Coefficient to 3. A flag outside 1–5 changes nothing.
        if ( flag == 1 )
        {
            ivCoefficient1.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient2.setImageDrawable( getResources().getDrawable( R.drawable.five_star ) );
            ivCoefficient3.setImageDrawable( getResources().getDrawable( R.drawable.five_star ) );
            ivCoefficient4.setImageDrawable( getResources().getDrawable( R.drawable.five_star ) );
            ivCoefficient5.setImageDrawable( getResources().getDrawable( R.drawable.five_star ) );
            Coefficient = flag;
        }else if ( flag == 2 )
        {
            ivCoefficient1.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient2.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient3.setImageDrawable( getResources().getDrawable( R.drawable.five_star ) );
            ivCoefficient4.setImageDrawable( getResources().getDrawable( R.drawable.five_star ) );
            ivCoefficient5.setImageDrawable( getResources().getDrawable( R.drawable.five_star ) );
            Coefficient = flag;
        }else if ( flag == 3 )
        {
            ivCoefficient1.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient2.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient3.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient4.setImageDrawable( getResources().getDrawable( R.drawable.five_star ) );
            ivCoefficient5.setImageDrawable( getResources().getDrawable( R.drawable.five_star ) );
            Coefficient = flag;
        }else if ( flag == 4 )
        {
            ivCoefficient1.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient2.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient3.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient4.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient5.setImageDrawable( getResources().getDrawable( R.drawable.five_star ) );
            Coefficient = flag;
        }else if ( flag == 5 )
        {
            ivCoefficient1.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient2.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient3.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient4.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            ivCoefficient5.setImageDrawable( getResources().getDrawable( R.drawable.five_star_selected ) );
            Coefficient = flag;
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It ignores the view.
     */
    public void finish( View view )
    {
        finish();
    }

    @Override
    public void onClick( View v )
    {

        // Each star's view id maps to its position, which becomes the rating.
        switch ( v.getId() )
        {
            case R.id.iv_activity_question_coefficient_1:
                selectCoefficient( 1, ivCoefficient1 );
                break;
            case R.id.iv_activity_question_coefficient_2:
                selectCoefficient( 2, ivCoefficient2 );
                break;
            case R.id.iv_activity_question_coefficient_3:
                selectCoefficient( 3, ivCoefficient3 );
                break;
            case R.id.iv_activity_question_coefficient_4:
                selectCoefficient( 4, ivCoefficient4 );
                break;
            case R.id.iv_activity_question_coefficient_5:
                selectCoefficient( 5, ivCoefficient5 );
                break;
        }

    }

    /**
     * Also finds the text field and the rating bar before attaching star listeners. That is why
     * initViews must have set the five star fields.
     */
    private void initEvents()
    {
        et_ratedetail = findViewById(R.id.et_ratedetail);
        ratingBar = findViewById(R.id.ratingbarId);

        ivCoefficient1.setOnClickListener( this );
        ivCoefficient2.setOnClickListener( this );
        ivCoefficient3.setOnClickListener( this );
        ivCoefficient4.setOnClickListener( this );
        ivCoefficient5.setOnClickListener( this );

    }

    private String order_unid;
    private String product_id;
    private void initDatas()
    {
        // Falls back to an empty string when the key was never stored. The value is cast to String
        // as it was saved.
        order_unid = (String)UtilSP.get( this , "order_unid" , "" );
        product_id = (String)UtilSP.get( this , "product_id" , "" );

    }

    private void initViews()
    {

        ivCoefficient1 = (ImageView) findViewById( R.id.iv_activity_question_coefficient_1 );
        ivCoefficient2 = (ImageView) findViewById( R.id.iv_activity_question_coefficient_2 );
        ivCoefficient3 = (ImageView) findViewById( R.id.iv_activity_question_coefficient_3 );
        ivCoefficient4 = (ImageView) findViewById( R.id.iv_activity_question_coefficient_4 );
        ivCoefficient5 = (ImageView) findViewById( R.id.iv_activity_question_coefficient_5 );

    }

    /**
     * Takes a View so it can serve as a click handler. It submits with the current Coefficient and
     * text.
     */
    public void rate( View view )
    {
        SubmitCommont();
    }

    // 评价
    private void SubmitCommont()
    {
        // On code 0 this stores "ifcancel" = true and closes the screen. Other codes show a
        // failure Toast and keep the screen open so the user can resubmit. Bad JSON does the same.
        StringRequest request = new StringRequest( Request.Method.POST
                , "https://mall.example/index.php?g=App&m=IOSv4&a=SubmitCommont"
                , new Response.Listener<String>()
        {
            @Override
            public void onResponse( String s )
            {

                try
                {
                    JSONObject jsonObject = new JSONObject( s );
                    // Logged only after parsing, so an unparsable body goes straight to the catch
                    // without being logged.
                    Log.e( "tag" , "onResponse() called with: s = [" + s + "]" );
                    int code = jsonObject.getInt( "code" );
                    if ( code == 0 )
                    {
                        Toast.makeText( ActRate.this , "评价成功！" , Toast.LENGTH_SHORT ).show();
                        UtilSP.put( ActRate.this , "ifcancel" , true );
                        finish();
                    }else
                    {
                        Toast.makeText( ActRate.this , "评价失败！" , Toast.LENGTH_SHORT ).show();
                    }
                } catch ( JSONException e )
                {
                    e.printStackTrace();
                    Toast.makeText( ActRate.this , "评价失败！" , Toast.LENGTH_SHORT ).show();
                }
            }
        } , new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( VolleyError volleyError )
            {
                // A network failure also leaves the screen open and "ifcancel" unchanged.
                Toast.makeText( ActRate.this , "评价失败，请检测网络重试！" , Toast.LENGTH_SHORT ).show();
            }
        } )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {

                Map<String, String> map = new HashMap<>();

                // user_id is added only when FragmentUser.user holds a user.
                if ( FragmentUser.user != null )
                    map.put( "user_id" , "" + FragmentUser.user.getId() );

                // The rating is always filed against a product, identified by product_id from
                // UtilSP.
                map.put( "post_table" , "product" );
                map.put( "post_id" , "" + product_id );
                // A null order_unid would be sent as the text "null". The UtilSP default of "" is
                // sent as an empty value.
                map.put( "order_unid" , "" + order_unid );
                map.put( "level" , "" + Coefficient );
                // The text is trimmed, and an empty text is still sent.
                map.put( "content" , et_ratedetail.getText().toString().trim() );


                // The posted body is whatever ServiceApi.getSigAndParam returns for this map.
                return ServiceApi.getSigAndParam( map );
            }
        };
        // Queued on the shared ServiceApi.queue. Each tap on rate queues a new request, and
        // nothing stops repeated taps.
        ServiceApi.queue.add( request );
    }
}
