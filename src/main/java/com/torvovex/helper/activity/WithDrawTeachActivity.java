/*
 * Picks one of two fixed guide pages from the launching Intent's "type" extra, titles the toolbar
 * to match, and hosts the page in a BrowserFragment added to the container view. Back presses go
 * to the page's own history first, and the screen only closes once the page can no longer go back.
 * The customer-service button tries three routes in order: a fixed QQ key when the running package
 * name matches one value, otherwise the steward screen when AppConfig enables it, otherwise a QQ
 * group link from the "QQkey" extra with a string resource as fallback.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.cliplib.util.MultiClickListener;
import com.shihui.ai.R;
import com.torvovex.helper.fragment.BrowserFragment;
import com.torvovex.helper.utils.TipUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.Logger;

/**
 * Shows a guide page in a BrowserFragment, plus a customer-service button that opens QQ or the steward
 * screen.
 */
public class WithDrawTeachActivity extends BaseActivity

{
    /**
     * Filled from string resources in onCreate.
     */
    private String customerWechat = "";
    private String customerServiceName = "";

    private TextView customerServerView;

    private TextView toolbarTitle;

    /**
     * Set in both branches of onCreate, so onBackPressed can always forward the press to the page.
     */
    private BrowserFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_teach);

        customerWechat = getString(R.string.custom_wechat);
        customerServiceName = getResources().getString(R.string.custom_name) + "助理客服";

        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_tv);

        // Any value other than 1 selects the withdrawal guide, including a missing extra, which
        // defaults to 0.
        int withDrawTeach = getIntent().getIntExtra("type", 0);

        if (withDrawTeach == 1)
        {
            toolbarTitle.setText("订单须知");
            webFragment = BrowserFragment.newInstance("http://h5.guide.example/kefu/order.html", "订单须知");
        } else
        {
            toolbarTitle.setText("提现须知");
            webFragment = BrowserFragment.newInstance("http://h5.guide.example/kefu/tixian.html", "提现须知");
        }

        // commit schedules the add rather than running it at once, so the page attaches after
        // onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.container, webFragment).commit();

        initViews();

    }

    private void initViews()
    {

        customerServerView = (TextView) findViewById(R.id.tv_customer_server);

        // Both QQ routes report failure through their boolean result, and a tip is shown on the
        // tapped view in that case; the steward route has no failure check.
        customerServerView.setOnClickListener(new MultiClickListener()
        {
            @Override
            public void onMultiClick(View v)
            {
                if ("com.duhui.youhui".equals(getPackageName()))
                {
                    if (!openQqByKey("YyS0sLN0_0kjn-XyRtxEkNJCBM6zmiLQ"))
                    {
                            TipUtils.showTip(v, "未安装手Q或安装的版本不支持");
                    }
                } else
                {
                    if (!AppConfig.isExclusiveStewardEnabled())
                    {
                        // getStringExtra gives null when the launcher sent no "QQkey";
                        // openQqGroupLink treats null and empty the same way.
                        if (!openQqGroupLink(getIntent().getStringExtra("QQkey")))
                        {
                            TipUtils.showTip(v, "未安装手Q或安装的版本不支持");
                        }
                    } else
                    {
                        startActivity(new Intent(WithDrawTeachActivity.this, ExclusiveStewardActivity.class));
                    }
                }
            }
        });

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setTitle("");
        tb.setNavigationOnClickListener(new MultiClickListener()
        {
            @Override
            public void onMultiClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // goBack reports whether the page used the press; only if it did not does the default
        // behaviour finish the activity.
        boolean wentBack = webFragment.goBack();
        if (!wentBack)
        {
            super.onBackPressed();
        }
    }

    /**
     * 用手Q打开指定 key 的链接
     *
     * @param key 跳转手Q的key
     *
     * @return 是否成功打开手Q
     */
    public boolean openQqByKey(String key)
    {
        boolean tag = false;
        Intent intent = new Intent();
        // The key is appended as the last query value of the already encoded inner link.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + key));
        try
        {
            // startActivity throws when no installed app handles the link; the catch turns that,
            // or any other exception, into a false result.
            startActivity(intent);
            tag = true;
        } catch (Exception e)
        {
            tag = false;
        }
        return tag;
    }

    /**
     * @param k QQKey，为空时使用默认的群链接
     */
    private boolean openQqGroupLink(String k)
    {
        boolean openQq = false;


        Logger.log("wh$$$", "QQkey：" + k);
        Intent intent = new Intent();
        // TextUtils.isEmpty covers both null and "", so either one falls back to the qq_group
        // resource.
        if (TextUtils.isEmpty(k))
        {
            k = getString(R.string.qq_group);
        }
        // Unlike openQqByKey, the value is used as the whole URI rather than appended to a fixed
        // prefix.
        intent.setData(Uri.parse(k));
        try
        {
            startActivity(intent);
            openQq = true;
        } catch (Exception e)
        {
        }

        return openQq;
    }
}
