/*
 * Shows the invite-friends reward page, where the share button and share image both start a share
 * of a link carrying the stored user id. Without a stored id the user is sent to phone login with
 * request code 69, and the share continues in onActivityResult once an id exists. After any share
 * result the page requests a new-user red packet, reports the share to the server, and logs which
 * platform was used. Each resume refreshes the friends' red packet and the packet history list,
 * which decides whether the red marker is shown.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceIdHelper;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.torvovex.helper.network.http.RedPackageHisListParams;
import com.torvovex.helper.network.http.RedPackageHisListRes;
import com.torvovex.helper.network.http.ShareCountParams;
import com.torvovex.helper.network.http.ShareCountResponse;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.ShareManager;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppLog;

import java.util.List;

import org.xutils.x;

/** 分享福利界面 **/
public class ShareWelfareActivity extends BaseActivity implements View.OnClickListener {

  private Button shareButton;
  private ImageView redTag;
  private ShareManager shareHelper;
  /**
   * Set on every click and read later by shareWelfare, so after a login detour the label comes
   * from the click that opened login.
   */
  private boolean isImgShare = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    shareHelper = new ShareManager(this);
    String mid = ConfigStore.getString("user_id", "");
    if (!TextUtils.isEmpty(mid)) {
      // The key includes the user id, so the entered flag is recorded per account.
      ConfigStore.put("have_enter_welfware" + mid, true);
    }
    StatusBarUtils.setStatusBar(this, (ViewGroup)getWindow().getDecorView(), true, R.color.white);
    setContentView(R.layout.activity_share_welfare);
    Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle("");
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ShareWelfareActivity.this.finish();
      }
    });
    initViews();
  }

  private void initViews() {
    shareButton = (Button)findViewById(R.id.welfare_share);
    findViewById(R.id.welfare_to_history).setOnClickListener(ShareWelfareActivity.this);
    redTag = (ImageView)findViewById(R.id.welfare_have_red_tag);
    redTag.setVisibility(View.GONE);
    shareButton.setOnClickListener(this);
    findViewById(R.id.img_share).setOnClickListener(this);
  }

  @Override public void onResume() {
    super.onResume();
    ApiHelper.fetchFriendsRedPacket();
    loadRedPackageHistory();
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    // The img_share view reports the "button" label, and welfare_share reports "sharewidget".
    isImgShare = id == R.id.img_share;
    if (id == R.id.welfare_share || id == R.id.img_share) {
      String mid = ConfigStore.getString("user_id", "");
      if (TextUtils.isEmpty(mid)) {
        startActivityForResult(new Intent(this, PhoneLoginActivity.class), 69);
      } else {
        shareWelfare(mid);
      }
    } else if (id == (R.id.welfare_to_history)) {
      MobclickAgent.onEvent(this, "invitefriend_history");
      RedPackageHisListActivity.startFromShare(this, true);
    }
  }

  private void shareWelfare(String mid) {
    if (isImgShare) {
      MobclickAgent.onEvent(this, "invitefriend_share", "button");
    } else {
      MobclickAgent.onEvent(this, "invitefriend_share", "sharewidget");
    }
    // The share link carries the user id as accid.
    String url = AppConfig.getShareBaseUrl() + "?accid=" + mid ;
    shareHelper.setShareMode(1);
    shareHelper.setShareInfo(url, "快来领钱！我已经领了10元红包啦！", "最低1元，最高20元！无门槛提现，快来抢抢抢！", null);
    shareHelper.setResultCallback(new ShareManager.ShareResultCallback() {
      // The same steps run whether isSuccess is true or false; only WEIXIN_CIRCLE is labelled
      // "moment", and every other platform is labelled "friend".
      @Override public void onShareResult(boolean isSuccess, SHARE_MEDIA platform) {
        ApiHelper.fetchNewUserRedPacket(ShareWelfareActivity.this);
        reportShareCount();
        if (SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
          MobclickAgent.onEvent(ShareWelfareActivity.this, "invitefriend_sharedone", "moment");
        } else {
          MobclickAgent.onEvent(ShareWelfareActivity.this, "invitefriend_sharedone", "friend");
        }
      }
    });
    shareHelper.share("welfare");
  }

  private void reportShareCount() {
    ShareCountParams request = new ShareCountParams(ApiHelper.SHARE_COUNT_NEW_URL);
    request.appid = ApiHelper.appId;
    request.channel = AppConfig.getChannel();
    request.uuid = DeviceIdHelper.getInstance(GsonUtils.getContext()).getUuid();
    // Uses a null default, so the request has no accid value when no user id is stored.
    request.accid = ConfigStore.getString("user_id", null);
    request.type = 1;
    request.type_name = 703;
    x.http().post(request, new SimpleCallback<ShareCountResponse>() {
      @Override public void onSuccess(ShareCountResponse result) {
        if (result != null) {
          int count = 0;
          if (result.data != null) {
            count = result.data.share_count;
          }
          AppLog.debug("share", "code : " + result.getCode() + " share_count : " + count + " msg : " + result.getMsg());
          // The share count is only logged; the cash red envelope request fires only when the
          // server answers with code 200.
          if (result.getCode() == 200) {
            ApiHelper.requestEventRedEnvelope(9, 3000, 703, 0,"分享成功\n获得1个现金红包",
                "邀请好友下载并登录APP\n您再获得1个大额红包", "分享成功，获得1个现金红包", 1);
          }
        }
      }

      @Override public void onError(Throwable ex, boolean isOnCallback) {
        AppLog.debug("share", "share get code error : " + Log.getStackTraceString(ex));
      }
    });
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The stored id is checked whatever resultCode is, so login counts as successful if it saved a
    // user id.
    if (requestCode == 69) {
      String mid = ConfigStore.getString("user_id", "");
      if (!TextUtils.isEmpty(mid)) {
        shareWelfare(mid);
      }
    }
  }

  public void loadRedPackageHistory() {
    RedPackageHisListParams request = new RedPackageHisListParams(ApiHelper.RED_LISTS_URL);
    request.accid = ConfigStore.getString("user_id", "");
    request.appid = ApiHelper.appId;
    request.type = 1;
    request.uuid = DeviceIdHelper.getInstance(GsonUtils.getContext()).getUuid();
    x.http().post(request, new SimpleCallback<RedPackageHisListRes>() {
      @Override public void onSuccess(RedPackageHisListRes result) {
        if (result != null && result.getCode() == 200 && result.data != null && result.data.list != null) {
          List<RedPackageHisListRes.RedPackageHisModel> mData = result.data.list;
          // An empty list returns without touching redTag, so it keeps the state set by an earlier
          // load.
          if (mData.size() == 0) return;
          RedPackageHisListRes.RedPackageHisListModel data = result.data;
          boolean hasUnReadData = false;
          for (RedPackageHisListRes.RedPackageHisModel model : mData) {
            // A status of 0 marks an unread packet; one such entry is enough to show the marker.
            if (model.status == 0) {
              hasUnReadData = true;
              break;
            }
          }
          if (hasUnReadData) {
            redTag.setVisibility(View.VISIBLE);
          } else {
            redTag.setVisibility(View.GONE);
          }
        }
      }

      @Override public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
      }
    });
  }
}
