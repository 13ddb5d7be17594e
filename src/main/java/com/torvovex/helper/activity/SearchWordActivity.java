/*
 * Shows a search screen with a text box, saved history tags and server-supplied hot keyword tags,
 * and opens a coupon result list for the submitted term. A term can be submitted by the keyboard
 * search action, the search_cancel view, or a tap on a history or hot tag; every route ends in
 * search(). search() records the term, hides the search panel, and swaps a CouponListFragment into
 * the container, built from the intent extras read in onCreate. History is kept as one
 * underscore-joined string under "search_history_data", loaded once at create and rewritten after
 * each search. While the panel is hidden, back and the back image bring it back instead of
 * leaving, so callers should launch through start() to supply the extras.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.cliplib.network.http.SimpleCallback;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.fragment.sub.CouponListFragment;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.network.http.BuyArticleLogResponse;
import com.torvovex.helper.network.http.EncryptCommonParams;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.view.TagContainerLayout;
import com.torvovex.helper.view.TagViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

/** 搜索界面 **/
public class SearchWordActivity extends BaseActivity implements View.OnClickListener {
  private EditText etSearch;
  // 清除全部输入号
  private ImageView ivDelete;
  // 搜索
  private TextView tvCancel;
  /**
   * Picks the result request in search(): true builds model 3 with act, false builds model 2 with
   * searchCat and dstate.
   */
  private boolean isEleven;
  private TagContainerLayout historyTags;
  private TagContainerLayout hotTags;
  private ImageView imgDel;
  private TextView tvHistory;
  private TextView tvHot;
  private List<String> historyList = new ArrayList<String>();
  private RelativeLayout rlSearchWord;
  private ImageView imgBack;
  private InputMethodManager inputMethodManager;
  private ImageView searchIcon;
  /**
   * Stays false until the first onPause, so the first onResume leaves the keyboard that
   * SOFT_INPUT_STATE_VISIBLE opened, and only later resumes hide it.
   */
  private boolean pausedBefore;
  /**
   * Defaults to -10 when the extra is absent; search() applies any value except 0, so the default
   * -10 is also sent as the category.
   */
  private int searchCat;
  private int dstate;
  private String act;
  private boolean isCardView;
  /**
   * Hot header and tags appear only when the request succeeds and data holds at least one entry; a
   * failed result, empty data or a network error hides both.
   */
  private Callback.CommonCallback<BuyArticleLogResponse> searchLogCallback = new SimpleCallback <BuyArticleLogResponse>(){

    @Override
    public void onSuccess(BuyArticleLogResponse result) {
      if(result.isSuccess()){
        if(result.data != null  && result.data.size() > 0){
          tvHot.setVisibility(View.VISIBLE);
          hotTags.setVisibility(View.VISIBLE);
          hotTags.setTags(result.data);
        }else{
          tvHot.setVisibility(View.GONE);
          hotTags.setVisibility(View.GONE);
        }
      }else{
        tvHot.setVisibility(View.GONE);
        hotTags.setVisibility(View.GONE);
      }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
      tvHot.setVisibility(View.GONE);
      hotTags.setVisibility(View.GONE);
      super.onError(ex, isOnCallback);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_searchword);
    isEleven = getIntent().getBooleanExtra("isEleven", false);
    searchCat = getIntent().getIntExtra("searchCat",-10);
    dstate = getIntent().getIntExtra("dstate",1);
    act = getIntent().getStringExtra("act");
    isCardView = getIntent().getBooleanExtra("iscardview", true);
    StatusBarUtils.setStatusBar(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
    etSearch = (EditText) findViewById(R.id.search_et);
    ivDelete = (ImageView) findViewById(R.id.search_delete_iv);
    tvCancel = (TextView) findViewById(R.id.search_cancel);
    ivDelete.setOnClickListener(this);
    tvCancel.setOnClickListener(this);
    historyTags = (TagContainerLayout) findViewById(R.id.tag_history);
    hotTags = (TagContainerLayout) findViewById(R.id.tag_hot);
    imgDel = (ImageView) findViewById(R.id.img_del);
    tvHistory = (TextView) findViewById(R.id.tv_history);
    tvHot = (TextView) findViewById(R.id.tv_hot);
    rlSearchWord = (RelativeLayout) findViewById(R.id.rl_search_word);
    imgBack = (ImageView) findViewById(R.id.img_back);
    imgBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A visible panel means the user is on the search page, so the activity closes; otherwise
        // a result list is showing and the panel is restored over it, the same rule as
        // onBackPressed.
        if (rlSearchWord.isShown()) {
          SearchWordActivity.this.finish();
        } else {
          rlSearchWord.setVisibility(View.VISIBLE);
          tvCancel.setVisibility(View.VISIBLE);
        }
      }
    });

    historyTags.setTheme(-1);
    historyTags.setTagBackgroundResource(R.drawable.search_bg);
    hotTags.setTheme(-1);
    hotTags.setTagBackgroundResource(R.drawable.search_bg);
    hotTags.setFirstProminent(true);
    searchIcon = (ImageView) findViewById(R.id.search_icon);
    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    // 搜索
    etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME actions can arrive with a null event, so the hardware Enter check must test event
        // first.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          // 先隐藏键盘
          inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
          String str = etSearch.getText().toString();
          search(str);
          return true;
        }
        return false;
      }
    });
    // 点击搜索框
    etSearch.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // search() sets the box non-focusable after a submission, so a tap has to restore
        // focusability before the user can edit the term again.
        etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        etSearch.requestFocus();
        if (etSearch.getText().length() > 0) {
          ivDelete.setVisibility(View.VISIBLE);
        } else {
          ivDelete.setVisibility(View.GONE);
        }
        // Flag 2 is InputMethodManager.SHOW_FORCED, asking for the keyboard even when the field
        // was not focused through normal input.
        inputMethodManager.showSoftInput(etSearch, 2);// 开启软键盘
        rlSearchWord.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
      }
    });
    etSearch.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Shows either the clear button or the search icon, never both, depending on whether the
        // box is empty.
        if (etSearch.getText().toString() == null || etSearch.getText().toString().equals("")) {
          ivDelete.setVisibility(View.GONE);
          searchIcon.setVisibility(View.VISIBLE);
        } else {
          ivDelete.setVisibility(View.VISIBLE);
          searchIcon.setVisibility(View.GONE);
        }
      }
    });
    pausedBefore = false;
    loadHistory(ConfigStore.getString("search_history_data", ""));
    historyTags.setOnTagClickListener(new TagViewHelper.TagClickListener() {

      @Override
      public void onTagClick(int position, String text) {
        search(text);
      }

      @Override
      public void onTagLongClick(int position, String text) {

      }

      @Override
      public void onTagCrossClick(int position) {

      }
    });
    hotTags.setOnTagClickListener(new TagViewHelper.TagClickListener() {

      @Override
      public void onTagClick(int position, String text) {
        search(text);
        // Only hot-tag taps report the "hot_search" event; history taps report just the generic
        // "search" event inside search().
        MobclickAgent.onEvent(SearchWordActivity.this, "hot_search", text);
      }

      @Override
      public void onTagLongClick(int position, String text) {

      }

      @Override
      public void onTagCrossClick(int position) {

      }
    });
    historyTags.setMaxLines(3);
    hotTags.setMaxLines(3);
    historyTags.setTags(historyList);
    imgDel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Clears storage, the in-memory list and the shown tags together, then hides the whole
        // history section.
        ConfigStore.put("search_history_data", "");
        historyList.clear();
        historyTags.removeAllTags();
        AppLog.debug("wh%%%", "tagHistory:" + historyTags.getTags().size());
        setHistoryVisibility(View.GONE);
      }
    });
    loadHotKeywords();
  }

  private void loadHotKeywords() {
    EncryptCommonParams request = new EncryptCommonParams("http://api.coupons.example/api.php");
    request.setAction("searchKeywords");
    // The response is handled by searchLogCallback, which toggles the hot section.
    x.http().post(request, searchLogCallback);
  }


  /**
   * The extra keys here must match those read in onCreate; "iscardview" is lower-case in both
   * places.
   */
  public static void start(Context context, boolean isEleven, int searchCat, String act, int dstate,boolean isCardView) {
    Intent intent = new Intent(context, SearchWordActivity.class);
    intent.putExtra("isEleven", isEleven);
    intent.putExtra("searchCat",searchCat);
    intent.putExtra("act",act);
    intent.putExtra("dstate",dstate);
    intent.putExtra("iscardview",isCardView);
    context.startActivity(intent);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.search_delete_iv: // 清除
        clearInput();
        break;
      // The search_cancel view acts as the submit button and sends the current box text.
      case R.id.search_cancel: // 搜索
        search(etSearch.getText().toString());
        break;
    }
  }

  /** 点击关闭 **/
  private void closeSearch() {
    inputMethodManager.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(),
        0);
    finish();
  }

  /**清除输入字段**/
  private void clearInput() {
    etSearch.setText("");
  }

  /** 进入搜索 **/
  private void search(String content) {
    // 隐藏键盘
    inputMethodManager.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);
    // 输入框为空
    if (TextUtils.isEmpty(content)) {
      // An empty term only shows a toast; history, panel and result list stay unchanged.
      Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();

    } else {// 显示关键词
      MobclickAgent.onEvent(SearchWordActivity.this,"search", content);
      // Copies the term into the box so a tapped tag looks like a typed query.
      etSearch.setText(content);
      etSearch.setFocusable(false);
      // The term goes in at index 0 before saveHistory removes duplicates keeping the first copy,
      // so a repeated term moves to the front. Example: tags [b, a], search "a" gives [a, b, a],
      // then [a, b], stored as "a_b".
      historyTags.addTag(content, 0);
      saveHistory(content);
      setHistoryVisibility(View.VISIBLE);
      ivDelete.setVisibility(View.INVISIBLE);
      rlSearchWord.setVisibility(View.GONE);
      tvCancel.setVisibility(View.GONE);
      if (isEleven) {
        CouponListModel request = new CouponListModel(3);
        if (!TextUtils.isEmpty(act)){
          request.setAct(act);
        }
        CouponListFragment listFragment = CouponListFragment.newInstance(content, request, isCardView);
        // Each search replaces the previous result fragment in the container instead of stacking a
        // new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, listFragment).commit();
      } else {
        CouponListModel request = new CouponListModel(2);
        // Category 0 is skipped, leaving the request's category unset.
        if (searchCat != 0) {
          request.setCat(searchCat);
        }
        request.setDstate(dstate);
        CouponListFragment listFragment = CouponListFragment.newInstance(content, request, isCardView);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, listFragment).commit();
      }
    }
  }

  @Override
  public void onBackPressed() {
    if (rlSearchWord.isShown()) {
      super.onBackPressed();
    } else {
      rlSearchWord.setVisibility(View.VISIBLE);
      tvCancel.setVisibility(View.VISIBLE);
    }
  }

  /** 放进历史记录 **/
  private void saveHistory(String mSearchContent) {
    List<String> listTemp = historyTags.getTags();
    List<String> tempList=new ArrayList<String>();
    for (String s:listTemp) {
      if(!tempList.contains(s)){
        tempList.add(s);
      }
    }
    // Walks the list backwards and prepends each entry, so the stored string keeps list order
    // joined by "_". A term containing "_" is split into several tags on the next load.
    int size = tempList.size() - 1;
    String str = "";
    for (int i = size; i >= 0; i--) {
      if (str.equals("")) {
        str = tempList.get(i);
      } else {
        str = tempList.get(i) + "_" + str;
      }
    }
    ConfigStore.put("search_history_data", str);
    historyTags.removeAllTags();
    historyTags.setTags(tempList);
  }

  private void loadHistory(String str) {
    // An empty stored string adds nothing, and the history section keeps its layout visibility.
    if (str.length() > 0) {
      String[] strs = str.split("_");
      for (int i = 0; i < strs.length; i++) {
        historyList.add(strs[i]);
      }
      historyTags.setTag(historyList);
      setHistoryVisibility(View.VISIBLE);
    }
  }

  private void setHistoryVisibility(int visibility) {
    historyTags.setVisibility(visibility);
    tvHistory.setVisibility(visibility);
    imgDel.setVisibility(visibility);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (pausedBefore) {
      // Hides the keyboard 100 ms after a resume that follows a pause, so it does not reappear
      // when the user returns from the results.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);
          }
        }
      }, 100);
    }
  }

  @Override
  protected void onPause() {
    // Hides the keyboard while the window is still active, before the superclass pause runs.
    inputMethodManager.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);
    super.onPause();
    pausedBefore = true;
  }

  @Override
  protected void onDestroy() {
    if (inputMethodManager != null) {
      inputMethodManager = null;
    }
    super.onDestroy();
  }
}
