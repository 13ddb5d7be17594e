/*
 * Shows a fixed congratulation that a payment red packet was earned. Both clickable views just
 * close the screen with a fade, and the back key is ignored so those views are the only way out.
 */
package com.torvovex.helper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovex.helper.utils.StatusBarUtils;
import com.shihui.ai.R;

public class ZhiKoulingTipsActivity extends Activity implements View.OnClickListener{

    private ImageView giveUpView;
    private Button welfareButton;

    private boolean pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.color_ff6969);
        setContentView(R.layout.activity_zhikouling_tips);

        welfareButton = (Button) findViewById(R.id.have_welfare_get_welfare);
        giveUpView = (ImageView) findViewById(R.id.have_welfare_give_up);

        welfareButton.setOnClickListener(this);
        giveUpView.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.have_welfare_text);
        // The message text is fixed here, not taken from the intent or the layout.
        tv.setText("恭喜您\n获得一个支付红包");
    }

    @Override
    public void onClick(View v) {
        // Both the welfare button and the give-up image end here, so which one was tapped is not
        // distinguished.
        finish();
    }

    @Override
    public void onBackPressed() {
        // dont response
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
