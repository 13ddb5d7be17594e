/*
 * Lets the user edit their nickname and send it to the server. onCreate reads the current name
 * from the "name" extra, and initViews pre-fills the edit box. A text watcher keeps the clear and
 * save buttons in step with whether the box is empty. A save click passes a non-empty name to
 * submitName, which refuses a name equal to the stored "account_name", then builds a "userEdit"
 * request keyed to the stored account type and posts it. On success the activity broadcasts the
 * new name with action "com.action.REFRESH_USER_DATA" and closes; on failure it shows a toast and
 * stays open.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.common.cliplib.network.http.SimpleCallback;
import com.shihui.ai.R;
import com.torvovex.helper.network.http.BindInfoParams;
import com.torvovex.helper.network.http.CommonRes;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.AppLog;

import org.xutils.x;

/**
 * 修改用户名
 */

public class UpdateUserNameActivity extends BaseActivity implements View.OnClickListener {

    private ImageView clearButton;
    private TextView saveButton;
    /**
     * Name taken from the "name" extra; if the caller sent none it is null, and setText then
     * leaves the edit box empty.
     */
    private String currentName;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_name);
        currentName = getIntent().getStringExtra("name");
        StatusBarUtils.setStatusBar(this, (ViewGroup)getWindow().getDecorView(), true, R.color.white);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
    }

    private void initViews() {
        clearButton = (ImageView) findViewById(R.id.delete_phone_number);
        saveButton = (TextView) findViewById(R.id.save_bt);
        nameEdit = (EditText) findViewById(R.id.name_edit_tv);

        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        nameEdit.setText(currentName);
        // Puts the cursor after the pre-filled text, so typing adds to the existing name.
        nameEdit.setSelection(nameEdit.getText().length());

        // The watcher is attached after the pre-fill, so the buttons' first look comes from the
        // layout; the watcher only takes over on the first edit.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the clear icon and makes save clickable in the accent
                // color; an empty box hides the icon, greys the button and makes it unclickable.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    saveButton.setTextColor(getResources().getColor(R.color.color_ff756a));
                    saveButton.setClickable(true);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    saveButton.setTextColor(getResources().getColor(R.color.color_AFAFAF));
                    saveButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_phone_number:
                // Clearing the text also fires the watcher, which hides this icon and disables
                // save.
                nameEdit.setText("");
                break;
            case R.id.save_bt:
                String name = nameEdit.getText().toString();
                // Save stays clickable until the first edit runs the watcher, so an empty name can
                // still reach here; this check stops it with a toast.
                if(!TextUtils.isEmpty(name)) {
                    submitName(name);
                }else {
                    Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds and posts the edit request. name is final because the callback's handleResponse puts
     * it into the refresh broadcast.
     */
    private void submitName(final String name) {
        BindInfoParams params = new BindInfoParams("http://api.example/api.php");
        // account_type defaults to 0 when unset; for 0 or any value other than 1, 2 or 3, none of
        // the name setters below runs and the request carries no name.
        int type = ConfigStore.getInt("account_type", 0);
        String accountName = ConfigStore.getString("account","");
        String sex = ConfigStore.getString("account_sex","");
        String oldName = ConfigStore.getString("account_name","");
        // Compares against the stored nickname, not the "name" extra; an unchanged name is refused
        // locally and no request is sent.
        if(oldName.equals(name)){
            Toast.makeText(getApplicationContext(), "昵称不能相同", Toast.LENGTH_LONG).show();
            return;
        }
        String iconUrl = ConfigStore.getString("account_iconurl","");

        params.setJgRegId(JPushInterface.getRegistrationID(this));
        // The account type picks which field carries the new name: setWxname for 1, setTbname for
        // 2, setName for 3.
        params.setAction("userEdit");
        // 1: 微信, 2: 淘宝, 3: 手机
        if(type == 1){
            params.setWxname(name);
        }else if(type == 2){
            params.setTbname(name);
        }else if(type == 3) {
            params.setName(name);
        }
        // accid comes from the stored "user_id", or an empty string if none is stored.
        params.setAccid(ConfigStore.getString("user_id",""));

        // The post is asynchronous: this method returns at once, and the result arrives through
        // the callback below.
        x.http().post(params, new SimpleCallback<CommonRes>() {
            @Override
            public void onSuccess(CommonRes o) {
                handleResponse(o);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Only transport failures land here; a server reply marked unsuccessful goes
                // through onSuccess and handleResponse instead.
                super.onError(throwable, b);
                Toast.makeText(getApplicationContext(), "昵称修改失败，请检查网络状态", Toast.LENGTH_LONG).show();
            }

            public void handleResponse(CommonRes result) {
                AppLog.debug("editName onsuccess result: " + GsonUtils.getGson().toJson(result));
                boolean isSuccess = result.isSuccess();
                if (isSuccess) {
                    Toast.makeText(getApplicationContext(), "昵称修改成功", Toast.LENGTH_LONG).show();
                    // Receivers of this action get the changed field as "name" and the new value,
                    // so they can update that field.
                    Intent intent = new Intent("com.action.REFRESH_USER_DATA");
                    intent.putExtra("refresh_user_type", "name");
                    intent.putExtra("refresh_user_value", name);
                    sendBroadcast(intent);
                    finish();
                }
                else{
                    // The server's message from getMsg is appended to the failure toast.
                    Toast.makeText(getApplicationContext(), "昵称修改失败，" + result.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
