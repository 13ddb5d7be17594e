/*
 * Drives a chat-style list of speech cards. Each SpeechCardModel's type picks one of seven row
 * layouts: sent text, received text, question tags, error retry, goods cards, empty and loading. A
 * goods card row shows one three-card page of its list in a HorizontalListView. A child adapter
 * for that list is picked by the first card's type, and item clicks open the product detail
 * screen. Tag taps and retries go to the OnCardClickListener, and the more button goes to the
 * OnMoreClickListener. Loading rows animate dots through per-position runnables.
 * notifyDataSetChanged and setList stop them. The needScrollToBottom flag, raised on each data
 * change, makes the last row slide in once.
 */
package com.torvovex.helper.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.cliplib.network.data.MainInfoStreamModel;
import com.shihui.ai.R;
import com.torvovex.helper.activity.SingleProductDetailActivity;
import com.torvovex.helper.network.data.GuideQuestionModel;
import com.torvovex.helper.network.data.SpeechCardModel;
import com.torvovex.helper.network.http.SpeechCardListRes;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.view.HorizontalListView;
import com.torvovex.helper.view.TagContainerLayout;
import com.torvovex.helper.view.TagViewHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;

public class SpeechCardAdapter extends BaseItemAdapter<SpeechCardModel> {

    /**
     * getItemViewType returns the card's type field unchanged, so these constants are the values
     * that field must carry. They must stay within 0 to 6 to fit getViewTypeCount.
     */
    public static final int TYPE_MSG_TO_TEXT = 0;
    public static final int TYPE_MSG_FROM_TEXT = 1;
    public static final int TYPE_TAG_CARD = 2;
    public static final int TYPE_ERROR_RETRY = 3;
    public static final int TYPE_GOODS_CARD = 4;
    public static final int TYPE_EMPTY = 5;
    public static final int TYPE_LOADING = 6;

    /**
     * Raised by the constructor, addItems and setList. getView consumes it when binding the last
     * row.
     */
    private boolean needScrollToBottom = false;

    private static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("0");
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("0.00");

    /**
     * Cleared by the first retry tap, so further taps do nothing until notifyDataSetChanged sets
     * it back to true.
     */
    private boolean retryEnabled = true;

    private Handler mainHandler;
    private ListView listView;

    private OnCardClickListener cardClickListener;
    private OnMoreClickListener moreClickListener;

    /**
     * Keyed by adapter position rather than by view. A loading row therefore keeps its runnable
     * and dot count when the ListView hands it a different recycled view.
     */
    private Map<Integer, LoadingDotsRunnable> loadingRunnables;

    public SpeechCardAdapter(Context context, List<SpeechCardModel> list, ListView lv) {
        super(context);
        listView = lv;
        this.dataList = list;
        needScrollToBottom = true;
        mainHandler = new Handler(Looper.getMainLooper());
        loadingRunnables = new HashMap<>();
    }

    @Override
    public void addItems(List<SpeechCardModel> list) {
        super.addItems(list);
        needScrollToBottom = true;
    }

    public void setNeedScrollToBottom(boolean needScrollToBottom) {
        this.needScrollToBottom = needScrollToBottom;
    }

    /**
     * Positions in the new list refer to different cards, so old runnables are stopped and their
     * keys dropped before any row is bound again.
     */
    @Override
    public void setList(List<SpeechCardModel> list) {
        super.setList(list);
        needScrollToBottom = true;
        stopLoadingRunnables();
        loadingRunnables.clear();
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // One layout per TYPE_ constant, 0 to 6. The ListView keeps a separate recycle pool for
        // each type, so a recycled view always matches the branch that binds it.
        return 7;
    }

    /**
     * For animation, slide the new view in from the bottom of screen up to its place */
    public void slideInView(View view) {
        // The view starts one list height below its place and animates translationY up to 0. The
        // duration expression reduces to 1000 ms for any nonzero height, e.g. (1000 / 800) * 800 =
        // 1000. viewRawY is only logged.
        int measureHeight = listView.getMeasuredHeight();
        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        int viewRawY = viewLocation[1];
        AppLog.debug("viewRawY : " + viewRawY);

        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                "translationY", measureHeight, 0f);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setDuration((long) ((1000.0 / measureHeight) * measureHeight));
        animator.start();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final SpeechCardModel card = dataList.get(position);
        int type = getItemViewType(position);

        if (type == TYPE_MSG_TO_TEXT) {
            TextToHolder holder;
            // Each branch inflates its layout only when no view is recycled. Otherwise it takes
            // the holder it stored in the tag earlier.
            if (view == null) {
                holder = new TextToHolder();
                view = getInflater().inflate(R.layout.layout_speech_msgto_text_item, null);
                holder.container = (LinearLayout) view.findViewById(R.id.msg_to_lay);
                holder.content = (TextView) view.findViewById(R.id.msg_to_content);

                view.setTag(holder);
            } else {
                holder = (TextToHolder) view.getTag();
            }

            // The text rows show the card's jsonObject field as the message body.
            holder.content.setText(card.jsonObject);

        } else if (type == TYPE_MSG_FROM_TEXT) {
            TextFromHolder holder;
            if (view == null) {
                holder = new TextFromHolder();
                view = getInflater().inflate(R.layout.layout_speech_msgfrom_text_item, null);
                holder.container = (LinearLayout) view.findViewById(R.id.msg_from_text_lay);
                holder.content = (TextView) view.findViewById(R.id.msg_from_content);
                view.setTag(holder);
            } else {
                holder = (TextFromHolder) view.getTag();
            }

            holder.content.setText(card.jsonObject);

        } else if (type == TYPE_LOADING) {
            LoadingHolder holder;
            if (view == null) {
                holder = new LoadingHolder();
                view = getInflater().inflate(R.layout.layout_speech_loading_item, null);
                holder.container = (LinearLayout) view.findViewById(R.id.loading_lay);
                holder.text = (TextView) view.findViewById(R.id.loading_content);
                view.setTag(holder);
            } else {
                holder = (LoadingHolder) view.getTag();
            }

            // A recycled loading view may still be running the runnable of the position it showed
            // before. Removing it stops two runnables from writing into one TextView.
            if (holder.runnable != null) {
                holder.text.removeCallbacks(holder.runnable);
            }
            // Reusing this position's stored runnable keeps its dotCount, so the dots carry on
            // instead of restarting. The runnable is first taken off its old TextView and then
            // pointed at this one.
            LoadingDotsRunnable runnable = loadingRunnables.get(position);
            if (runnable == null) {
                runnable = new LoadingDotsRunnable(holder.text);
                loadingRunnables.put(position, runnable);
            } else {
                runnable.textView.removeCallbacks(runnable);
                runnable.textView = holder.text;
            }
            holder.runnable = runnable;
            // The first update runs on a later pass of the main thread. After that, run reposts
            // itself every second.
            holder.text.post(runnable);
        } else if (type == TYPE_TAG_CARD) {

            TagCardHolder holder;
            if (view == null) {
                holder = new TagCardHolder();
                view = getInflater().inflate(R.layout.layout_speech_msgfrom_card_item, null);
                holder.tagLayout = (TagContainerLayout) view.findViewById(R.id.tag_question);
                holder.content = (TextView) view.findViewById(R.id.msg_from_content);
                view.setTag(holder);
            } else {
                holder = (TagCardHolder) view.getTag();
            }

            holder.content.setText(card.jsonObject);
            holder.tagLayout.setTheme(-1);
            holder.tagLayout.setTagBackgroundResource(R.drawable.question_choice_selector);
            // The listener is replaced on every bind, so it always captures the card now shown.
            // Tags are added in tagCardList order below, so the tag index maps straight into that
            // list. The row type, TYPE_TAG_CARD, is passed as the id.
            holder.tagLayout.setOnTagClickListener(new TagViewHelper.TagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    if (SpeechCardAdapter.this.cardClickListener != null) {
                        cardClickListener.onClick(card.tagCardList.get(position), type);
                    }
                }

                @Override
                public void onTagLongClick(int position, String text) {

                }

                @Override
                public void onTagDelete(int position) {

                }
            });
            holder.tagLayout.setMaxLines(10);
            // Cleared first so a recycled layout does not keep the tags of the card it showed
            // before.
            holder.tagLayout.removeAllTags();
            for (int i = 0; i < card.tagCardList.size(); i++) {
                GuideQuestionModel model = card.tagCardList.get(i);
                holder.tagLayout.addTag(model.name);

                // Category and brand tags get the alternate background and white text. Every other
                // tag keeps the layout-wide background set above.
                if (model.type.equals("category") || model.type.equals("brand")) {

                    holder.tagLayout.getTagView(i).setBackgroundResource
                            (R.drawable.question_choice1_selector);
                    holder.tagLayout.getTagView(i).setTagTextColor(
                            context.getResources().getColor(R.color.white));
                }
            }

        } else if (type == TYPE_ERROR_RETRY) {

            ErrorHolder holder = new ErrorHolder();

            if (view == null) {
                view = getInflater().inflate(R.layout.item_error_retry_speech, null);
                holder.errorText = (TextView) view.findViewById(R.id.sc_error_text);
                holder.errorIcon = (ImageView) view.findViewById(R.id.sc_error_icon);
                holder.container = (LinearLayout) view.findViewById(R.id.line_error);
                view.setTag(holder);
            } else {
                holder = (ErrorHolder) view.getTag();
            }

            // The retry row uses the same bubble background as received messages.
            holder.container.setBackgroundResource(R.drawable.chatfrom_bg);

            // Stops an icon still spinning from an earlier retry on this recycled view.
            holder.errorIcon.clearAnimation();

            final ErrorHolder finalHolder = holder;
            holder.errorText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the first tap acts: it clears retryEnabled and starts the spinning
                    // icon, and later taps are ignored until the adapter is notified of new data.
                    if (cardClickListener != null
                            && retryEnabled) {

                        retryEnabled = false;

                        Animation anim = AnimationUtils.loadAnimation(context,
                                R.anim.anim_sc_error_loading);
                        anim.setInterpolator(new LinearInterpolator());

                        finalHolder.errorIcon.startAnimation(anim);

                        // Rebuilds a question from the failed card's question, error type, text,
                        // id and question type so the listener can send it again. The row type,
                        // TYPE_ERROR_RETRY, goes out as the id.
                        GuideQuestionModel errorRetryQuestion = new GuideQuestionModel();
                        errorRetryQuestion.name = card.question;
                        errorRetryQuestion.errorType = card.errorType;
                        errorRetryQuestion.titile = card.jsonObject;
                        errorRetryQuestion.id = card.question_id;
                        errorRetryQuestion.type = card.question_type;

                        cardClickListener.onClick(errorRetryQuestion, type);
                    }
                }
            });
        } else if (type == TYPE_GOODS_CARD) {
            GoodsCardHolder holder;
            if (view == null) {
                holder = new GoodsCardHolder();
                view = getInflater().inflate(R.layout.layout_speech_goods_card, null);
                holder.container = (LinearLayout) view.findViewById(R.id.msg_from_coupon_list_lay);
                holder.list = (HorizontalListView) view.findViewById(R.id.msg_from_coupon_hl);
                holder.moreText = (TextView) view.findViewById(R.id.msg_from_coupon_list_more_btn);
                holder.moreContainer = (LinearLayout) view.findViewById(R.id
                        .msg_coupon_list_more_lay);
                view.setTag(holder);
            } else {
                holder = (GoodsCardHolder) view.getTag();
            }
            // cardList pairs the page to show (first) with every goods card of that answer
            // (second).
            final Pair<Integer, List<SpeechCardListRes.SpeechCardModel>> pair = card.cardList;
            final List<SpeechCardListRes.SpeechCardModel> tmp = pair.second;
            // Three cards per page; page 5 takes all remaining cards.
            List<SpeechCardListRes.SpeechCardModel> dataList;
            // Page 1 shows at most the first three cards, e.g. five cards give indexes 0 to 2.
            if (pair.first == 1) {
                if (tmp.size() > 3) {
                    dataList = tmp.subList(0, 3);
                } else {
                    dataList = tmp;
                }
            } else {
                int page = pair.first;
                int endindex;
                // Page 5 starts at index 12 and runs to the end, e.g. 17 cards give indexes 12 to
                // 16.
                if (pair.first == 5) {
                    endindex =  tmp.size();
                    dataList = tmp.subList((page - 1) * 3, endindex);
                } else {
                    // Pages 2 to 4 show up to three cards, e.g. page 3 shows indexes 6 to 8.
                    endindex = Math.min((page -1) * 3 + 3, tmp.size());
                    dataList = tmp.subList((page - 1) * 3, endindex);
                }
            }
            if (dataList != null && dataList.size() > 0) {
                LinearLayout.LayoutParams layoutParams
                        = (LinearLayout.LayoutParams) holder.list.getLayoutParams();
                // Only the first card's type is checked, and it decides both the list height and
                // the child adapter. Activity pages are 160 dp high and all others 238 dp.
                if (dataList.get(0).type.equals("activity")) {
                    layoutParams.height = DensityUtil.dip2px(160);
                } else {
                    layoutParams.height = DensityUtil.dip2px(238);
                }
                holder.list.setLayoutParams(layoutParams);

                // "simple" maps to GoodsCardAdapter, "price_radio" to BoutiqueCardAdapter and
                // "activity" to BrandCardAdapter. For any other type the list keeps whatever
                // adapter it already had.
                if (dataList.get(0).type.equals("simple")) {
                    GoodsCardAdapter cardAdapter = new GoodsCardAdapter(context, dataList);
                    holder.list.setAdapter(cardAdapter);
                } else if (dataList.get(0).type.equals("price_radio")) {
                    BoutiqueCardAdapter cardAdapter = new BoutiqueCardAdapter(context, dataList);
                    holder.list.setAdapter(cardAdapter);
                } else if (dataList.get(0).type.equals("activity")) {
                    BrandCardAdapter cardAdapter = new BrandCardAdapter(context, dataList);
                    holder.list.setAdapter(cardAdapter);
                }

                // Clicks are resolved against this page's sublist, so the click position lines up
                // with the child adapter's positions.
                final List<SpeechCardListRes.SpeechCardModel> finalList = dataList;
                holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Opens the product detail screen, passing the tapped card converted to a
                        // MainInfoStreamModel as an extra.
                        SpeechCardListRes.SpeechCardModel model = finalList.get(position);
                        Intent intent = new Intent(context, SingleProductDetailActivity.class);
                        intent.putExtra("MainInfoStreamModel",toMainInfoStreamModel(model));
                        context.startActivity(intent);
                    }
                });
                // The more button shows only while cards remain past the current page, e.g. page 2
                // of 7 cards shows it (7 > 6), while page 2 of 6 cards hides it. isHideMore hides
                // it in every case.
                if (card.isHideMore || tmp.size() <= pair.first * 3) {
                    holder.moreContainer.setVisibility(View.GONE);
                } else {
                    holder.moreContainer.setVisibility(View.VISIBLE);
                }

                holder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SpeechCardAdapter.this.moreClickListener != null) {
                            // Hands back index 0 with the current page number and the full card
                            // list, not the page's sublist. Which page comes next is left to the
                            // listener.
                            moreClickListener.onMoreClick(0,
                                new Pair<>(pair.first, tmp));
                        }
                    }
                });

            }

        } else if (type == TYPE_EMPTY) {
            // Empty rows have nothing to bind. The holder only marks the view as already inflated.
            if (view == null) {
                EmptyViewHolder holder = new EmptyViewHolder();
                view = getInflater().inflate(R.layout.layout_sc_speech_empty_view, null);
                view.setTag(holder);
            } else {
                EmptyViewHolder holder = (EmptyViewHolder) view.getTag();
            }

        }

        // Only the last row slides in, and only once per data change, because the flag is cleared
        // right after.
        if (needScrollToBottom && position == dataList.size() - 1) {
            slideInView(view);
            needScrollToBottom = false;
        }

        return view;
    }

    public void setMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * Copies the fields the detail screen reads from a goods card. A null card gives a null
     * result, and the id becomes a string by concatenation.
     */
    private MainInfoStreamModel toMainInfoStreamModel(SpeechCardListRes.SpeechCardModel model) {
        MainInfoStreamModel streamModel = null;
        if (model != null) {
            streamModel = new MainInfoStreamModel();
            streamModel.pic = model.pic;
            streamModel.id = model.id+"";
            streamModel.type = model.type;
            streamModel.platform = model.platform;

            streamModel.title = model.title;
            streamModel.price = model.price;
            streamModel.addtime = model.addtime;
            streamModel.end_time = model.end_time;
            streamModel.start_time = model.start_time;
            streamModel.zhekou = model.zhekou;
            streamModel.last_price = model.last_price;
            streamModel.subtitle = model.subtitle;
            streamModel.href = model.href;

            streamModel.plat = model.plat;
            streamModel.text = model.text;
            streamModel.h5 = model.h5;
        }
        return streamModel;
    }


    public void setCardClickListener(OnCardClickListener listener) {
        this.cardClickListener = listener;
    }

    /**
     * Turns retry back on and stops every loading runnable before the rows are bound again. Any
     * loading row that getView binds afterwards posts its runnable anew.
     */
    @Override
    public void notifyDataSetChanged() {
        retryEnabled = true;
        stopLoadingRunnables();
        super.notifyDataSetChanged();
    }

    /**
     * Only removes pending callbacks and leaves the map as it is, so the same runnables and dot
     * counts are reused on the next bind.
     */
    private void stopLoadingRunnables() {
        for (LoadingDotsRunnable dots : loadingRunnables.values()) {
            if (dots.textView != null) {
                dots.textView.removeCallbacks(dots);
            }
        }
    }

    public static class TextToHolder {
        TextView content;
        ImageView icon;
        LinearLayout container;
    }

    public static class TextFromHolder {
        TextView content;
        ImageView icon;
        LinearLayout container;
    }

    public static class ErrorHolder {
        TextView errorText;
        ImageView errorIcon;
        LinearLayout container;
    }

    public static class TagCardHolder {
        TextView content;
        TagContainerLayout tagLayout;
    }

    public static class GoodsCardHolder {
        TextView moreText;
        LinearLayout moreContainer;
        HorizontalListView list;
        LinearLayout container;
    }

    /**
     * runnable records which runnable this view is driving, so the next bind of the view can
     * cancel it first.
     */
    public static class LoadingHolder {
        LinearLayout container;
        TextView text;
        LoadingDotsRunnable runnable;
        ImageView icon;
    }

    public static class EmptyViewHolder {
        // Nothing to hold.
    }

    /**
     * id receives the row type that raised the click, either TYPE_TAG_CARD or TYPE_ERROR_RETRY.
     */
    public interface OnCardClickListener {
        void onClick(GuideQuestionModel card, int id);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int index, Pair<Integer, List<SpeechCardListRes.SpeechCardModel>> cardList);
    }

    /**
     * An inner class rather than a static one, because loadingText reads the adapter's context.
     */
    class LoadingDotsRunnable implements Runnable {

        private TextView textView;
        private String loadingText = "正在帮主人找相关「" + context.getString(R.string
                .function_name_refresh) +"」";
        private int dotCount = 1;

        public LoadingDotsRunnable(TextView tv) {
            textView = tv;
        }

        @Override
        public void run() {
            if (textView != null) {
                // dotCount starts at 1, so the text cycles through two, three and one dots, e.g.
                // counts 1, 2 and 3 give "..", "..." and ".".
                int mod = dotCount % 3;
                if (mod == 0) {
                    textView.setText(loadingText + ".");
                } else if (mod == 1) {
                    textView.setText(loadingText + "..");
                } else if (mod == 2) {
                    textView.setText(loadingText + "...");
                }
                dotCount++;
                // Reposts itself every 1000 ms until its callbacks are removed. A null textView
                // ends the loop.
                textView.postDelayed(this, 1000);
            }
        }
    }
}
