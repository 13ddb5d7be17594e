/*
 * Permission checklist with four rows: overlay, notifications, battery protection and
 * accessibility. Each row's button shows either an enabled state or an "open" state.
 * refreshPermissionStatus reads each state into a field and restyles its button. It runs in
 * onCreate and again in every onResume, so returning from a settings screen updates the list.
 * Tapping a row opens the matching settings page; for protection, it stores protect_open and looks
 * up device-specific pages.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotia.coupon.lib.utils.AccessibilityUtils;
import com.shihui.ai.R;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppInitializer;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.DeviceCompat;
import com.torvovex.helper.utils.NotificationPermission;
import com.torvovex.helper.utils.NotifyManager;
import com.torvovex.helper.utils.ProtectSettingPage;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.TipPopupUtils;

import java.util.List;

public class OpenPermissionActivity extends BaseActivity implements View.OnClickListener  {

    private TextView floatOpenButton ;
    private TextView notifyOpenButton;
    private TextView protectOpenButton;
    private TextView accessOpenButton;

    private boolean floatOpened;
    private boolean notifyOpened;
    private boolean protectOpened;
    private boolean accessOpened;

    /**
     * Refers to the activity itself and is used by the delayed Runnable and the helper calls.
     */
    private Context context = this;
    /**
     * Created while the activity is constructed on the main thread, so posted checks run on the UI
     * thread.
     */
    private Handler  handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_permission);

        StatusBarUtils.setColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bindViews();
        // false skips the delay for the first check.
        refreshPermissionStatus(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes after every return to the page, using the delayed path where DeviceCompat asks
        // for it.
        refreshPermissionStatus(true);
    }

    private void bindViews() {
        floatOpenButton = (TextView) findViewById(R.id.permiss_float_open_btn);
        floatOpenButton.setOnClickListener(this);

        notifyOpenButton = (TextView) findViewById(R.id.permiss_notify_open_btn);
        notifyOpenButton.setOnClickListener(this);


        protectOpenButton = (TextView) findViewById(R.id.permiss_protect_open_btn);
        protectOpenButton.setOnClickListener(this);

        accessOpenButton = (TextView) findViewById(R.id.permiss_access_open_btn);
        accessOpenButton.setOnClickListener(this);
    }

    private void refreshPermissionStatus(boolean delay) {

        // When DeviceCompat.needsDelayedCheck is true, only the overlay row is re-read 500 ms
        // later. The other three rows update at once.
        if(DeviceCompat.needsDelayedCheck() && delay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    floatOpened = ApiHelper.hasOverlayPermission(context);
                    // A stored float_open_fail of true shows the row as enabled even when the
                    // permission check returns false.
                    updateButtonState(floatOpenButton, floatOpened || ConfigStore.getBoolean("float_open_fail", false));
                }
            },500);
        } else{
            floatOpened = ApiHelper.hasOverlayPermission(context);
            updateButtonState(floatOpenButton, floatOpened || ConfigStore.getBoolean("float_open_fail", false));
        }
        // notify_open defaults to true, so unless it is stored as false, each refresh posts the
        // notification again through NotifyManager.
        if (ConfigStore.getBoolean("notify_open", true)) {//默认开启通知
            NotifyManager.getInstance(context).showNotification();
        }
        notifyOpened = NotificationPermission.isNotificationEnabled(context.getApplicationContext());
        updateButtonState(notifyOpenButton, notifyOpened);

        accessOpened = AccessibilityUtils.isAccessibilityServiceEnabled(this);
        updateButtonState(accessOpenButton, accessOpened);
        // Protection has no system check here. The row shows the stored value, and tapping the
        // button stores true, so from the next refresh on it reads as enabled.
        protectOpened = ConfigStore.getBoolean("protect_open", false);
        updateButtonState(protectOpenButton, protectOpened);
    }

    /**
     * Enabled rows get grey text and the already-used background; other rows get white text on the
     * open background. Text, color and background are all set each time, so a row can change in
     * either direction.
     */
    private void updateButtonState(TextView button, boolean opened) {
        if (opened) {
            button.setText("已启用");
            button.setTextColor(Color.parseColor("#B8B8B8"));
            button.setBackgroundResource(R.drawable.already_use);
        } else {
            button.setText("开启");
            button.setTextColor(context.getResources().getColor(R.color.white));
            button.setBackgroundResource(R.drawable.open_permission_bt_bg);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id ==R.id.permiss_float_open_btn) {
            // On a false return, the state is re-read at once without waiting for onResume.
            boolean result = ApiHelper.openOverlaySettings(view);
            if(!result){
                refreshPermissionStatus(false);
            }

        } else if (id ==R.id.permiss_notify_open_btn) {
           ApiHelper.openNotificationSettings(this,view);
        } else if (id ==R.id.permiss_protect_open_btn) {//弹出省电管理界面

            // Stored before the pages are looked up, so the row shows as enabled even when no page
            // is found.
            ConfigStore.put("protect_open", true);

            List<ProtectSettingPage> modelList = ProtectSettingPage.findPages(context, context.getString(R.string.app_name) + " 的正常找券");
            // A null or empty list means no page was found for this device, so a tip asks the user
            // to open the setting by hand.
            if(modelList == null || modelList.size() == 0){
                TipPopupUtils.show(view, R.string.pls_go_setting_open_permission);
            }
        } else if (id ==R.id.permiss_access_open_btn) {
            //弹出 无障碍 界面
            AccessibilityUtils.goToAccessibilitySetting(this);

            String hint2 = "";
            // On some devices the toast gets an extra phrase pointing to the accessibility
            // section. Either way, it names the app's accessibility service.
            if (AppInitializer.needsAccessibilityHint()) {
                hint2 = "在「无障碍」中";
            }
            Toast.makeText(getApplicationContext(), "请" + hint2 + "打开 「" + context.getString(R.string.app_name) + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();

        }
    }
}
