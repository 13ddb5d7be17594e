/*
 * Shows a product's sharing page in two modes: a text mode that presents a title, price summary
 * and code message built from the CouponModel passed in the intent, and a picture mode that pages
 * through posters made from the product's images. Switching to picture mode first fetches the
 * image list over HTTP. The pager adapter then loads each image, lays it out with the title,
 * prices, discount tag and a QR code of the coupon's h5 link, and renders that layout to a bitmap
 * cached by position. The save and share buttons act on whichever mode is active, using either the
 * text or the cached bitmap at the pager's current position.
 */
package com.torvovex.helper.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.service.ClipboardService;
import com.common.cliplib.util.AppUtils;
import com.common.cliplib.util.ClipboardUtil;
import com.common.cliplib.util.FontUtils;
import com.common.cliplib.util.MultiClickListener;
import com.common.cliplib.util.CouponUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.shihui.ai.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.GoodPicsParams;
import com.torvovex.helper.network.http.GoodsPicsResponse;
import com.torvovex.helper.utils.BitmapUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.DensityUtils;
import com.torvovex.helper.utils.BitmapShareHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.Logger;
import com.torvovex.helper.view.InfiniteVP.PageTransformer;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Expects the intent extra "CouponModel"; the click listeners and the pager adapter read its
 * fields after bindData has stored it.
 */
public class ShareGoodsActivity extends PermissionActivity {

    private Context context;
    private TextView tipsText;
    private TextView textBtn;
    private TextView picBtn;
    private TextView goodsTitle;
    private TextView goodsContent;
    private TextView goodsMsg;
    private ViewPager picPager;
    private TextView saveBtn;
    private TextView weixinCircleBtn;
    private TextView weixinFriendsBtn;
    private TextView qqFriendsBtn;
    private TextView friendZoneBtn;
    private LinearLayout textMainLayout;

    private Handler handler;
    private BitmapShareHelper sharer;

    /**
     * Starts in text mode; each tab click sets it, and both the share listener and the image-list
     * callback branch on it.
     */
    private boolean textMode = true;
    private ProgressBar progressBar;
    private LayoutInflater inflater;

    private CouponModel coupon;
    private List<String> picUrls;
    private PicPagerAdapter picAdapter;
    /**
     * Index of the page the pager last reported as primary, written by
     * PicPagerAdapter.setPrimaryItem and read when saving or sharing a picture.
     */
    private int currentPos;

    /**
     * Rendered posters keyed by pager position; an entry is written once its image load succeeds
     * and is reused when that page is instantiated again, so pages scrolled back into view are not
     * requested a second time.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_goods);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
        // Set before any listener can run, as the toasts and copyText go through it.
        context = this;
        // initViews runs before bindData because bindData writes text into the views it looks up.
        initViews();
        bindData();
        // Handler, sharer and inflater are created last; they are only used from clicks and image
        // callbacks, which arrive after onCreate has returned.
        handler = new Handler();
        sharer = new BitmapShareHelper(this);
        inflater = LayoutInflater.from(this);
    }

    private void initViews() {
        textMainLayout = (LinearLayout) findViewById(R.id.share_text_main_lay);
        tipsText = (TextView) findViewById(R.id.share_goods_sum_tips);
        textBtn = (TextView) findViewById(R.id.share_text_btn);
        picBtn = (TextView) findViewById(R.id.share_pic_btn);

        goodsTitle = (TextView) findViewById(R.id.share_goods_title);
        goodsContent = (TextView) findViewById(R.id.share_goods_content);
        goodsMsg = (TextView) findViewById(R.id.share_goods_msg);
        picPager = (ViewPager) findViewById(R.id.share_pic_main_vp);

        saveBtn = (TextView) findViewById(R.id.share_save);
        weixinCircleBtn = (TextView) findViewById(R.id.share_weixin_circle);
        weixinFriendsBtn = (TextView) findViewById(R.id.share_weixin_friends);
        qqFriendsBtn = (TextView) findViewById(R.id.share_qq_friends);
        friendZoneBtn = (TextView) findViewById(R.id.share_friend_zone);
        progressBar = (ProgressBar) findViewById(R.id.wait_progress_bar);

        textBtn.setOnClickListener(textClickListener);
        picBtn.setOnClickListener(textClickListener);
        saveBtn.setOnClickListener(shareClickListener);
        weixinCircleBtn.setOnClickListener(shareClickListener);
        weixinFriendsBtn.setOnClickListener(shareClickListener);
        qqFriendsBtn.setOnClickListener(shareClickListener);
        friendZoneBtn.setOnClickListener(shareClickListener);

        // Keeps up to three pages on each side of the current one attached, so nearby posters stay
        // instantiated while swiping.
        picPager.setOffscreenPageLimit(3);
        // A margin of minus 16dp, converted to pixels, pulls neighbouring pages towards each other
        // so their edges overlap the current page.
        picPager.setPageMargin(-DensityUtils.dip2px(this, 16.0F));
        picPager.setPageTransformer(true, new PageTransformer());
        // Forwards touches on the surrounding content area to the pager, so a swipe that starts
        // outside the pager's own bounds still moves its pages; the pager's return value decides
        // whether the event is consumed.
        findViewById(R.id.share_content_parent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return picPager.dispatchTouchEvent(event);
            }
        });

    }

    private void bindData() {
        // May be null; in that case the labels keep the text the layout gave them.
        coupon = getIntent().getParcelableExtra("CouponModel");
        Logger.log("ShareGoodsActivity", String.valueOf(coupon));
        if (coupon != null) {
            //---------  赚钱
            float count = AppUtils.toFloat(coupon.getCommission());
            // Only the first element of the split commission is shown in the earnings tip.
            float[] floats = CouponUtils.splitAmount(count);
            tipsText.setText(String.format(getString(R.string.share_goods_earn_tips),
                    CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(floats[0]))));

            //-----------标题
            String title = coupon.getTitle();
            String oldPrice = CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(coupon.getOldprice()));
            // The placeholders stay when the coupon amount is zero; then neither the coupon value
            // nor the price after coupon is shown, only the old price.
            String couponPrice = "----";
            String price = "----";
            if (coupon.getCouponcount() != 0) {
                couponPrice = "\u00a5" + CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(coupon.getCouponcount()));
                price = "\u00a5" + CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(coupon.getPrice()));
            }
            String couponMsg = coupon.getCode();
            // The trailing newline also ends up just before the first dash line when the three
            // labels are joined for sharing.
            goodsTitle.setText(title + "\n");
            goodsContent.setText(String.format(getString(R.string.share_goods_content),
                    oldPrice, price, couponPrice));
            goodsMsg.setText(String.format(getString(R.string.share_goods_msg), couponMsg));
        }
    }

    /**
     * Handles the two tab buttons: each one swaps the visible area, the save button's label, and
     * the colour and underline drawable of both tabs.
     */
    private MultiClickListener textClickListener = new MultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            switch (v.getId()) {
                case R.id.share_text_btn:
                    textMode = true;
                    textMainLayout.setVisibility(View.VISIBLE);
                    // Only the pager is hidden here; a spinner shown by a running picture request
                    // stays visible in text mode until that request ends.
                    picPager.setVisibility(View.GONE);
                    saveBtn.setText("复制文案");
                    textBtn.setTextColor(getResources().getColor(R.color.color_FF5548));
                    textBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.share_goods_guide_red_driver));
                    picBtn.setTextColor(getResources().getColor(R.color.color_888888));
                    picBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.share_goods_guide_white_driver));
                    break;
                case R.id.share_pic_btn:
                    textMode = false;
                    textMainLayout.setVisibility(View.GONE);
                    saveBtn.setText("保存图片");
                    picBtn.setTextColor(getResources().getColor(R.color.color_FF5548));
                    picBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.share_goods_guide_red_driver));
                    textBtn.setTextColor(getResources().getColor(R.color.color_888888));
                    textBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.share_goods_guide_white_driver));
                    // The adapter is created only after a successful load. Until then every switch
                    // to picture mode shows the spinner and requests again, and onError hides the
                    // spinner after a failure.
                    if (picAdapter == null) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadPics();
                    } else {
                        picPager.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };


    /**
     * Builds the share text on every click from the current label texts plus the coupon's h5 link,
     * then picks a target: the save button copies text or saves the current poster, and the other
     * buttons map to a share platform.
     */
    private MultiClickListener shareClickListener = new MultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            SHARE_MEDIA mPlatform = null;
            // For example, title "A\n", content "B", message "C" and link "L" give "A\n", a dash
            // line, "B", a dash line, then "C\nL".
            CharSequence sharText = goodsTitle.getText() + "------------------------------"
                    + goodsContent.getText() + "------------------------------" + goodsMsg.getText()
                    + "\n" + coupon.h5;
            switch (v.getId()) {
                case R.id.share_weixin_friends:
                    mPlatform = SHARE_MEDIA.WEIXIN;
                    break;
                case R.id.share_weixin_circle:
                    mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case R.id.share_qq_friends:
                    // In text mode QQ gets no platform, so the branch at the end sends the text
                    // with an explicit intent instead of through the share helper.
                    if (!textMode) {
                        mPlatform = SHARE_MEDIA.QQ;
                    }
                    break;
                case R.id.share_friend_zone:
                    mPlatform = SHARE_MEDIA.QZONE;
                    break;
                case R.id.share_save:
                    if (textMode) {
                        copyText(sharText);
                        Toast.makeText(context.getApplicationContext(),
                                "复制文案成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // If the poster for the current page has not finished loading, nothing is
                        // saved and no toast appears.
                        Bitmap bitmap = bitmapCache.get(currentPos);
                        if (bitmap != null) {
                            if (BitmapUtils.saveToGallery(v.getContext(), bitmap)) {
                                Toast.makeText(context.getApplicationContext(),
                                        "图片保存成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context.getApplicationContext(),
                                        "保存图片失败，请重试！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
            }
            // Text mode shares the built string; picture mode shares the cached poster of the
            // current page and does nothing if that poster is not cached yet.
            if (mPlatform != null) {
                if (textMode) {
                    if (sharText == null) {
                        sharer.share(mPlatform, (String) null);
                    } else {
                        sharer.share(mPlatform, sharText.toString());
                    }
                } else {
                    Bitmap bitmap = bitmapCache.get(currentPos);
                    if (bitmap != null) {
                        sharer.share(mPlatform, bitmap);
                    }
                }
            } else {
                // Reached with mPlatform null either from the save button, already handled above,
                // or from QQ in text mode, which is the case sent here.
                if (v.getId() == R.id.share_qq_friends) {
                    shareToQq(context, sharText == null ? "" : sharText.toString());
                }
            }
        }
    };

    private void loadPics() {

        // Requests the picture list for the coupon's item id; the adapter is created only from
        // this callback, so picture mode has pages only after the request has returned a list.
        GoodPicsParams params = new GoodPicsParams("https://shop.example/index.php/api/v3/TbkApi/getTbkDetails");
        params.itemid = coupon.itemid;
        org.xutils.x.http().get(params, new SimpleCallback<GoodsPicsResponse>() {
            @Override
            public void onSuccess(GoodsPicsResponse result) {
                // The spinner is hidden for any non-null result, and the pager shown unless text
                // mode is active. The adapter is only set when the item carries a picture list, so
                // an empty response leaves a visible but empty pager.
                if (result != null) {
                    if (!textMode) {
                        picPager.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                    if (result.item != null && result.item.string != null) {
                        picUrls = result.item.string;
                        picAdapter = new PicPagerAdapter(picUrls);
                        picPager.setAdapter(picAdapter);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context.getApplicationContext(),
                        "加载图片失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Pager adapter whose pages are image views; each page's content is a poster bitmap composed
     * in a separately inflated layout and cached in the activity's bitmapCache.
     */
    final class PicPagerAdapter extends PagerAdapter {

        /**
         * Built once per adapter from the coupon's h5 link and shared by every poster.
         */
        private BitmapDrawable qrDrawable;

        private List<String> picUrls;

        /**
         * Views removed by destroyItem and handed out again by instantiateItem; it holds at most
         * one view, since destroyItem clears it before adding.
         */
        private LinkedList<View> recycledViews = new LinkedList<>();

        public PicPagerAdapter(List<String> picUrls) {
            this.picUrls = picUrls;
            this.qrDrawable = new BitmapDrawable(createQrCode(coupon.h5));
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return picUrls == null ? 0 : picUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, because instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView;
            PicHolder holder;
            // Reuses a removed page view when one is waiting, otherwise inflates a new one and
            // stores a PicHolder as its tag.
            if (recycledViews.size() == 0) {
                convertView = inflater.inflate(R.layout.item_good_pics_main, container, false);
                holder = new PicHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_main_img);
                convertView.setTag(holder);
            } else {
                convertView = recycledViews.removeFirst();
                holder = (PicHolder) convertView.getTag();
            }
            // Tags the image view with the position it now shows; a reused view gets the new
            // position, which the load callback compares against.
            holder.imageView.setTag(position);
            Bitmap bitmap = bitmapCache.get(position);
            if (bitmap == null) {
                // The async callback writes into the holder captured now, only if its view still
                // shows this position when the image arrives.
                final PicHolder finalHolder = holder;
                org.xutils.x.image().loadDrawable(AppConfig.buildImageUrl(picUrls.get(position),
                        "400x400", "400", ""), null, new SimpleCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        // The poster comes from a second layout that is never attached to the
                        // window; it exists only to be rendered to a bitmap.
                        View itemView = inflater.inflate(R.layout.item_good_pics, null, false);
                        ImageView mImageView = itemView.findViewById(R.id.item_img);
                        mImageView.setBackgroundDrawable(result);

                        TextView titleTv = itemView.findViewById(R.id.item_title);
                        ImageView codeImg = itemView.findViewById(R.id.item_goods_qr);
                        TextView priceView = itemView.findViewById(R.id.item_good_price);
                        TextView oldPriceView = itemView.findViewById(R.id.item_good_old_price);
                        // Setting the flags replaces the paint's flags with strike-through plus
                        // anti-aliasing, so the old price is drawn crossed out.
                        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        TextView couponView = itemView.findViewById(R.id.item_coupon_price);
                        TextView discountTagView = itemView.findViewById(R.id.item_discount_tag);
                        TextView discountNumView = itemView.findViewById(R.id.item_discount_num);
                        titleTv.setText(coupon.getTitle());
                        if (qrDrawable != null) {
                            codeImg.setBackgroundDrawable(qrDrawable);
                        }
                        oldPriceView.setText("\u00a5" + CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(coupon.getOldprice())));

                        priceView.setTypeface(FontUtils.getTypeface(context,"fonts/AvenirLTStd-Heavy.otf"));
                        // The price here is formatted from String.valueOf of the raw value, not
                        // through formatFloat2String as in bindData.
                        priceView.setText(CouponUtils.formatPrice(String.valueOf(coupon.getPrice())));

                        // The coupon label shows only for a non-zero coupon amount, the same rule
                        // bindData uses for its placeholders.
                        if (coupon.getCouponcount() != 0) {
                            couponView.setVisibility(View.VISIBLE);
                            couponView.setText(String.format(context.getString(R.string.coupon_price_new), coupon.getCouponcount()));
                        } else {
                            couponView.setVisibility(View.GONE);
                        }

                        if (coupon.label == 2) {
                            discountTagView.setVisibility(View.VISIBLE);
                        } else {
                            discountTagView.setVisibility(View.GONE);
                        }

                        // The positive check keeps the division below from running on a zero or
                        // negative old price.
                        if (coupon.getOldprice() > 0) {
                            // Ten times one minus the ratio of coupon amount to old price, shown
                            // only at 5 or below; an old price of 100 with a coupon of 60 gives
                            // 4.0 and is shown, while a coupon of 20 gives 8.0 and the label is
                            // hidden.
                            float discount = (1 - coupon.getCouponcount() / coupon.getOldprice()) * 10;
                            if (discount <= 5) {
                                String discountStr = String.format(context.getString(R.string.discount_), discount);
                                discountNumView.setVisibility(View.VISIBLE);
                                discountNumView.setText(discountStr);
                            } else {
                                discountNumView.setVisibility(View.GONE);
                            }
                        } else {
                            discountNumView.setVisibility(View.GONE);
                        }


                        // The unrounded poster is what gets cached, so saving and sharing use
                        // square corners while only the copy on screen is rounded.
                        Bitmap bmp = BitmapUtils.fromView(itemView);
                        bitmapCache.put(position, bmp);
                        // The cache is filled even when the view has moved on to another page, so
                        // this position finds its poster ready the next time it is instantiated.
                        if (!Integer.valueOf(position).equals(finalHolder.imageView.getTag())) {
                            return;
                        }
                        // The corner radius is 4dp converted to pixels for the image view's
                        // context.
                        finalHolder.imageView.setBackgroundDrawable(new BitmapDrawable(
                                BitmapUtils.toRoundCorner(bmp, DensityUtils.dip2px(finalHolder.imageView.getContext(), 4.0F))
                        ));
                    }
                });

            } else {
                // A cached poster is shown at once with no new request.
                holder.imageView.setBackgroundDrawable(new BitmapDrawable(
                        BitmapUtils.toRoundCorner(bitmap, DensityUtils.dip2px(holder.imageView.getContext(), 4.0F))
                ));
            }

            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Any view already waiting is dropped before the removed one is added, so only the
                // latest removed view is kept for reuse.
                if (recycledViews.size() > 0) {
                    recycledViews.clear();
                }
                container.removeView((View) object);
                // Exceptions from removing or storing the view are caught and ignored.
                recycledViews.add((View) object);
            } catch (Exception e) {

            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the page the pager treats as current, which the save and share buttons read.
            currentPos = position;
        }
    }

    /**
     * Stored as the page view's tag so a reused view's image view is found without another lookup.
     */
    private class PicHolder {
        ImageView imageView;
    }

    // 生成二维码
    private Bitmap createQrCode(String url) {
        // Stays null, and is returned as such, for an empty or null URL and when encoding throws
        // WriterException.
        Bitmap bitmap = null;
        try {
            if (TextUtils.isEmpty(url))
                return null;
            // The output is a square of 300 by 300 pixels.
            int QR_WIDTH = 300;
            int QR_HEIGHT = 300;
            //配置参数
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            // Declares UTF-8 so non-ASCII characters in the URL are encoded in that charset.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // Writes the matrix row by row into the flat array at index y * 300 + x, so the module
            // at x = 5, y = 2 lands at 605; set modules become opaque black and the rest opaque
            // white.
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride of QR_WIDTH matches the row layout the loop used to fill the array.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void copyText(CharSequence text) {
        // Clears ClipboardService.needChange before copying and sets it back 100 ms later on the
        // main handler, so the clipboard change made by this copy happens while the flag is false.
        ClipboardService.needChange = false;
        ClipboardUtil.copy(context, text);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipboardService.needChange = true;
            }
        }, 100);
    }

    /**
     * 分享Qq
     */
    public static void shareToQq(Context context, String msg) {
        // Sends plain text straight to a fixed activity in the package checked here, with a
        // subject and the message as extras; if that package is not installed, only a long toast
        // is shown.
        if (AppUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            // NEW_TASK lets the intent start from any Context passed to this static method, not
            // only from an activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setComponent(new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity"));
            context.startActivity(shareIntent);
        } else {
            Toast.makeText(context, "尚未安装手机QQ", Toast.LENGTH_LONG).show();
        }
    }

}
