package com.torvovex.helper;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.common.cliplib.util.ClipboardUtil;
import com.shihui.ai.R;
import com.torvovex.helper.activity.NewUserFreeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The new-user page's WeChat number is a link that copies it. */
@RunWith(RobolectricTestRunner.class)
public class NewUserFreeTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void tappingTheWechatNumberCopiesIt() throws Exception {
        NewUserFreeActivity activity = Robolectric.buildActivity(NewUserFreeActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.wechat_name);
        Spanned shown = (Spanned) text.getText();
        ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("service_wx01", shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());

        links[0].onClick(text);
        Looping.settle(200);
        assertEquals("service_wx01", ClipboardUtil.getText(activity).toString());
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
