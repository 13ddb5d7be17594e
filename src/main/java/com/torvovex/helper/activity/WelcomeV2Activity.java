/*
 * Runs a full-screen, three-page introduction pager; the last page holds a button that opens
 * MainActivity and closes this screen. All three pages are inflated up front into one list, which
 * GuidePagerAdapter attaches and detaches by position, so no page is rebuilt. The package name
 * decides whether pages get fixed background images or an animated gif plus indicator image. In
 * the gif case each later page's gif is loaded on its first selection, tracked by one flag per
 * page.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WelcomeV2Activity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_IS_FLOAT_CLICK = "isFloatClick";
    private List<View> pages;
    private ViewPager viewPager;
    private TextView goButton;
    /**
     * One flag per page records that its gif has been loaded, so returning to that page does not
     * load it again.
     */
    private boolean gifPage1Played;
    private boolean gifPage2Played;
    private boolean gifPage3Played;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Window window = getWindow();
        // FLAG_FULLSCREEN hides the status bar for the whole introduction.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        viewPager = (ViewPager) findViewById(R.id.in_viewpager);
        pages = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        // Inflating with a null parent leaves each page unattached, so the adapter can add it to
        // the pager itself.
        RelativeLayout layout1 = (RelativeLayout) inflater.inflate(R.layout.welcome_item, null);
        ImageView imgView1 = (ImageView) layout1.findViewById(R.id.welcome_image);

        ImageView img_radio1 = (ImageView) layout1.findViewById(R.id.welcome_radio);
        RelativeLayout layout2 = (RelativeLayout) inflater.inflate(R.layout.welcome_item, null);
        ImageView imgView2 = (ImageView) layout2.findViewById(R.id.welcome_image);
        ImageView img_radio2 = (ImageView) layout2.findViewById(R.id.welcome_radio);
        // The third page uses its own layout, and the go button is looked up only in this page.
        RelativeLayout layout3 = (RelativeLayout) inflater.inflate(R.layout.welcome_03_item_v2, null);
        ImageView imgView3 = (ImageView) layout3.findViewById(R.id.welcome_image);
        ImageView img_radio3 = (ImageView) layout3.findViewById(R.id.welcome_radio);
        goButton = (TextView) layout3.findViewById(R.id.go);
        goButton.setOnClickListener(this);
        pages.add(layout1);
        pages.add(layout2);
        pages.add(layout3);
        viewPager.setAdapter(new GuidePagerAdapter(pages));
        // A build whose package is exactly com.torvovex.helper gets static backgrounds and a text
        // button. Any other package name plays a gif on each page instead.
        if ("com.torvovex.helper".equals(getPackageName())) {
            layout1.setBackgroundResource(R.drawable.welcome01);
            layout2.setBackgroundResource(R.drawable.welcome02);
            layout3.setBackgroundResource(R.drawable.welcome03);
            goButton.setText("立即体验");
            goButton.setBackgroundResource(R.drawable.btn_exp_selector);
        } else {
            // Page 0 is shown first without a selection event, so its gif is loaded here directly;
            // because gifPage1Played stays false, selecting page 0 later loads it once more.
            ImageLoader.loadUrl(this, "file:///android_asset/welcome_01.gif", imgView1);
            img_radio1.setBackgroundResource(R.drawable.welcome_01_radio);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // each page's gif is loaded only the first time it is shown
                    if (i == 0 && !gifPage1Played) {
                        gifPage1Played = true;
                        ImageLoader.loadUrl(WelcomeV2Activity.this, "file:///android_asset/welcome_01.gif", imgView1);
                        img_radio1.setBackgroundResource(R.drawable.welcome_01_radio);

                    } else if (i == 1 && !gifPage2Played) {
                        gifPage2Played = true;
                        ImageLoader.loadUrl(WelcomeV2Activity.this, "file:///android_asset/welcome_02.gif", imgView2);
                        img_radio2.setBackgroundResource(R.drawable.welcome_02_radio);

                    } else if (i == 2 && !gifPage3Played) {
                        gifPage3Played = true;
                        ImageLoader.loadUrl(WelcomeV2Activity.this, "file:///android_asset/welcome_03.gif", imgView3);
                        img_radio3.setBackgroundResource(R.drawable.welcome_03_radio);

                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the go button is registered with this listener, but its id is still checked;
        // calling finish after starting MainActivity leaves this screen off the back stack.
        if (v.getId() == R.id.go) {
            MainActivity.start(this);
            finish();
        }
    }


    /**
     * Serves the prebuilt page views by index; it shares the activity's list, so that list's size
     * of three fixes the page count.
     */
    public class GuidePagerAdapter extends PagerAdapter {
        private List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view only detaches it; the instance stays in the list and is re-added
            // unchanged when the page comes back.
            container.removeView(pages.get(position));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
