/*
 * Shows a red envelope history: a header with a money total and two counters, then a list of
 * entries. The list type comes from startByType or startFromShare and is resolved once in
 * onCreate, and initViews sets the background and labels to match. loadData runs on every
 * onResume, so the data is refetched each time the screen returns. The result fills the header
 * according to type, then either creates the adapter or swaps its list and resizes the ListView to
 * fit inside the ScrollView. One wait layout serves the loading, empty and error states.
 */
package com.torvovex.helper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceIdHelper;
import com.shihui.ai.R;
import com.torvovex.helper.adapter.RedPackageHisAdapter;
import com.torvovex.helper.network.http.RedPackageHisListParams;
import com.torvovex.helper.network.http.RedPackageHisListRes;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.StatusBarUtils;

import java.util.List;

import org.xutils.x;

public class RedPackageHisListActivity extends BaseActivity {

	private ListView listView;

	private TextView moneyView;
	private TextView shareCountView;
	private TextView friendCountView;

	private ImageView noDataImage;
	private TextView netErrorView;
	private TextView waitText;
	private ProgressBar progressBar;
	private RelativeLayout waitLayout;

	private ScrollView scrollView;

	private RedPackageHisAdapter adapter;

	/**
	 * Set in onCreate from the launch intent; each instance keeps its own type.
	 */
	private int currentType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_package_hislist);
		StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true,
				R.color.white);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// A positive type extra wins. Otherwise a missing isfromshare defaults to true and gives
		// 1, and false gives 2. For example, startByType(ctx, 3) gives 3 and startFromShare(ctx,
		// false) gives 2.
		if (getIntent().getIntExtra("type", 0) > 0) {
			currentType = getIntent().getIntExtra("type", 0);
		} else if (getIntent().getBooleanExtra("isfromshare", true)) {
			currentType = 1;
		} else {
			currentType = 2;
		}
		initViews();
	}

	public static void startFromShare(Activity context, boolean fromShare) {
		Intent intent = new Intent(context, RedPackageHisListActivity.class);
		intent.putExtra("isfromshare", fromShare);
		context.startActivity(intent);
	}

	public static void startByType(Activity context, int type) {
		Intent intent = new Intent(context, RedPackageHisListActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	private void initViews() {
		scrollView = ((ScrollView) findViewById(R.id.sl_bg));
		moneyView = ((TextView) findViewById(R.id.red_package_value));
		shareCountView = ((TextView) findViewById(R.id.share_count));
		friendCountView = ((TextView) findViewById(R.id.friend_count));

		RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl_info2);
		TextView info1 = (TextView) findViewById(R.id.info1);
		TextView info2 = (TextView) findViewById(R.id.info2);
		// For types other than 1 to 3, the background and labels keep their layout defaults.
		if (currentType == 1) {
			scrollView.setBackgroundResource(R.drawable.red_package_his_bg);
			info1.setText("累计分享（次）");
			info2.setText("邀请好友（个）");
		} else if (currentType == 2) {
			scrollView.setBackgroundResource(R.drawable.red_package_his_bg);
			info1.setText("有效浏览（次）");
			info2.setText("有效分享（次）");
		} else if (currentType == 3) {
			scrollView
					.setBackgroundResource(R.drawable.shihui_welfare_money_history_bg);
			info1.setText("累积领取红包数（个）");
			// Type 3 hides the second counter block, and loadData fills only shareCountView and
			// the money for it.
			rl2.setVisibility(View.GONE);
		}

		noDataImage = (ImageView) findViewById(R.id.no_data_img);
		netErrorView = (TextView) findViewById(R.id.tv_neterror);
		waitText = (TextView) findViewById(R.id.wait_textview);
		waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
		progressBar = (ProgressBar) findViewById(R.id.wait_progress_bar);

		listView = (ListView) findViewById(R.id.list_view);

		// This retry reloads without resetting the indicators, unlike the wait layout click below.
		netErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		listView.setVisibility(View.GONE);
		waitLayout.setVisibility(View.VISIBLE);
		// Puts the screen back into its loading look: progress shown, error and image hidden,
		// waiting text set, then a reload. showEmpty removes this listener, so after an empty
		// result, tapping the wait area no longer reloads.
		waitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				netErrorView.setVisibility(View.GONE);
				noDataImage.setVisibility(View.GONE);
				netErrorView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				waitText.setText(R.string.loading_wait);
				AppLog.debug("onHeaderRefreshing2");
				loadData();
			}
		});

		AppLog.debug("onHeaderRefreshing1");
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	public void loadData() {
		RedPackageHisListParams redListParams;

		redListParams = new RedPackageHisListParams(ApiHelper.RED_LISTS_URL);
		redListParams.accid = ConfigStore.getString("user_id", "");
		redListParams.appid = ApiHelper.appId;
		redListParams.type = currentType;
		redListParams.uuid = DeviceIdHelper.getInstance(GsonUtils.getAppContext()).getUuid();

		x.http().post(redListParams,
				new SimpleCallback<RedPackageHisListRes>() {

					@Override
					public void onSuccess(RedPackageHisListRes result) {
						handleResult(result);
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						AppLog.debug("RedPackageHisListParams onError " + ex);
						showError();
					}

					public void handleResult(RedPackageHisListRes result) {
						AppLog.debug("RedPackageHisListParams result "
								+ GsonUtils.getGson().toJson(result));

						// A non-200 code is shown as the empty state, not as an error.
						if (result.getCode() == 200) {

							if (result.data != null) {
								RedPackageHisListRes.RedPackageHisListModel data = result.data;

								// Fields go to different views per type. Type 2 puts share_count
								// in friendCountView and read_count in shareCountView, and type 3
								// shows read_count in shareCountView.
								if (currentType == 1) {
									moneyView.setText(data.money);

									friendCountView.setText(data.friend + "");
									shareCountView.setText(data.share_count
											+ "");
								} else if (currentType == 2) {

									moneyView.setText(data.money);

									friendCountView.setText(data.share_count
											+ "");
									shareCountView.setText(data.read_count + "");

								} else if (currentType == 3) {

									moneyView.setText(data.money);

									shareCountView.setText(data.read_count
											+ "");

								}

								List<RedPackageHisListRes.RedPackageHisModel> listTemp = result.data.list;
								// The header is already updated before an empty list switches the
								// screen to the empty state.
								if (listTemp.size() <= 0) {
									showEmpty();
									return;
								}
								// The first list result creates and attaches the adapter, and
								// later results, such as after onResume, reuse it. In both paths
								// the height is recomputed after the data is in place.
								if (adapter == null) {
									adapter = new RedPackageHisAdapter(
											RedPackageHisListActivity.this,
											listTemp);
									listView.setAdapter(adapter);
									setListViewHeight(listView);
									waitLayout.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								} else {
									adapter.setList(listTemp);
									adapter.notifyDataSetChanged();
									waitLayout.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									setListViewHeight(listView);
								}

							} else {
								showEmpty();
							}
						} else {
							showEmpty();
						}
					}

				});
	}

	// Sizes the list to the total height of its rows so it shows fully inside the scroll view
	public void setListViewHeight(ListView listView2) {
		ListAdapter listAdapter = listView2.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each row is built fresh with no recycled view and measured with 0, 0, which are
			// unspecified measure specs. This gives each row its natural height.
			View listItem = listAdapter.getView(i, null, listView2);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView2.getLayoutParams();
		// Dividers fall only between rows. For example, 3 rows of 100px with a 2px divider give
		// 300 + 2 * 2 = 304px.
		params.height = totalHeight
				+ (listView2.getDividerHeight() * (listAdapter.getCount() - 1));

		listView2.setLayoutParams(params);
	}

	/**
	 * This hides the progress bar, image and retry text, and shows the no-data message. It also
	 * drops the wait layout click listener, so the empty state does not offer a tap-to-reload.
	 */
	protected void showEmpty() {
		listView.setVisibility(View.GONE);
		waitLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		noDataImage.setVisibility(View.GONE);
		netErrorView.setVisibility(View.GONE);
		waitText.setText(R.string.no_red_package_data);
		waitLayout.setOnClickListener(null);
	}

	private void showError() {

		// The error state appears only while no adapter exists. After a list has loaded once, a
		// failed refresh leaves the old list on screen.
		if (adapter == null) {
			listView.setVisibility(View.GONE);
			// With no network, the screen shows the no_network image and a "poor network" message.
			// Any other failure shows the load-failed image and the refresh-failed string. In both
			// cases the retry text is shown.
			if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(this)) {
				waitLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				noDataImage.setImageResource(R.drawable.no_network);
				noDataImage.setVisibility(View.VISIBLE);
				netErrorView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				waitText.setText("哎呀，网不好……");
			} else {
				waitLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				noDataImage.setImageResource(R.drawable.no_loading_result);
				noDataImage.setVisibility(View.VISIBLE);
				netErrorView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				waitText.setText(R.string.ptrl_refresh_fail);
			}
		}
	}
}
