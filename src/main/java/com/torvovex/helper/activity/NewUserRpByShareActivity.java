/*
 * Dialog-themed activity that shows a new-user red-packet amount passed in the intent, with an
 * optional text title and bottom text. The go button normally opens ActRedPackageActivity and
 * closes. When a buttomStr extra is present and no user_id is stored, it instead shows a
 * full-screen popup that leads to PhoneLoginActivity. Both static starters add
 * FLAG_ACTIVITY_NEW_TASK, and finish closes with a fade.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.cliplib.util.FontUtils;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.utils.ConfigStore;

public class NewUserRpByShareActivity extends BaseActivity {

    /**
     * No title extra is set, so the image header is shown instead of text.
     */
    public static void startWithPrice(Context context, String price) {
        Intent intent = new Intent(context, NewUserRpByShareActivity.class);
        intent.putExtra("price", price);
        // NEW_TASK lets callers pass a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void startWithPriceAndTitle(Context context, String price,String title) {
        Intent intent = new Intent(context, NewUserRpByShareActivity.class);
        intent.putExtra("price", price);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    TextView titleView;
    ImageView titleImage;
    TextView bottomTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the dialog window do not close it.
        setFinishOnTouchOutside(false);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.ManualGuideTheme);
        setContentView(R.layout.activity_newuser_rp_byshare);

        TextView redPrice = (TextView) findViewById(R.id.red_price);
        Typeface panton = FontUtils.getTypeface(this, "fonts/WeChatNum.ttf");
        redPrice.setTypeface(panton);
        // The amount is shown exactly as given. A missing extra gives null, which TextView shows
        // as empty text.
        redPrice.setText(getIntent().getStringExtra("price"));
        findViewById(R.id.go_to_welfware).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    String id = ConfigStore.getString("user_id","");
                    // The popup path needs both a non-empty buttomStr extra and an empty stored
                    // user_id. startWithPrice and startWithPriceAndTitle never set buttomStr, so
                    // activities started through them always take the else branch.
                    if(!TextUtils.isEmpty(getIntent().getStringExtra("buttomStr")) && TextUtils.isEmpty(id)){
                        showPopup();
                    } else{
                        Intent intent = new Intent(NewUserRpByShareActivity.this, ActRedPackageActivity.class);
                        startActivity(intent);
                        // Finishing after the start means that pressing back skips this dialog.
                        finish();
                    }
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MobclickAgent.onEvent(this, "newredbag_view");

        titleImage = (ImageView) findViewById(R.id.title_img);
        titleView = (TextView) findViewById(R.id.title_tv);
        bottomTextView = (TextView) findViewById(R.id.buttom_text);

        // A non-empty title extra replaces the header image with text. Otherwise the image is
        // shown and the text view hidden.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            titleImage.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getIntent().getStringExtra("title"));
        } else {
            titleImage.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
        // Without buttomStr, the bottom text from the layout stays.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("buttomStr"))){
            bottomTextView.setText(getIntent().getStringExtra("buttomStr"));
        }



    }

    /**
     * Kept in a field so the popup's buttons can dismiss and clear it. Each showPopup call
     * replaces it.
     */
    PopupWindow popupWindow;
    //显示引导popupwindow
    public void showPopup() {

        //加载弹出框的布局
        View view = LayoutInflater.from(this).inflate(R.layout.inmediatec_login, null,false);


        popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));

        // Shown at the centre of the decor view at full-window size, covering this dialog.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        view.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed but this activity stays open, so the user returns to it
                // after login.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                Intent intent = new Intent(NewUserRpByShareActivity.this, PhoneLoginActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The fade applies to every close path: cancel, the go button and any other call to
        // finish.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//淡入淡出效果
    }
}
