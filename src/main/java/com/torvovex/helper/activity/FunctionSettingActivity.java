/*
 * A single checkbox is the whole content view. It starts from the stored "xposed_first" flag,
 * false by default, and writes the flag back to ConfigStore on every change, so nothing is left to
 * save on leaving.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torvovex.helper.utils.ConfigStore;

/**
 * Settings of the coupon finder: which mode the main screen prefers when both can be used.
 */
public class FunctionSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
        CheckBox xposedFirst = new CheckBox(this);
        xposedFirst.setText("优先使用Xposed模式自动找券");
        // The state is set before the listener is attached, so loading it does not write it back.
        xposedFirst.setChecked(ConfigStore.getBoolean("xposed_first", false));
        xposedFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigStore.put("xposed_first", isChecked);
            }
        });
        setContentView(xposedFirst);
    }
}
