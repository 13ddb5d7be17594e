package com.torvovex.helper.fragment.sub;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.activity.PhoneLoginActivity;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.ConfigStore;

/**
 * The "me" tab: the signed-in account (or a sign-in entry) and the order import state.
 */
public class PersonFragment extends BaseFragment {
    private ImageView iconView;
    private TextView nameText;
    private TextView accountText;
    private TextView importText;
    private String importInfo;

    public static PersonFragment newInstance() {
        return new PersonFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_person, container, false);
        iconView = (ImageView) root.findViewById(R.id.person_icon);
        nameText = (TextView) root.findViewById(R.id.person_name);
        accountText = (TextView) root.findViewById(R.id.person_account);
        importText = (TextView) root.findViewById(R.id.person_import_info);
        root.findViewById(R.id.person_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                    startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo(ConfigStore.getString("account", ""),
                ConfigStore.getString("account_name", ""),
                ConfigStore.getString("account_iconurl", ""),
                ConfigStore.getString("account_sex", ""),
                ConfigStore.getInt("account_type", 0),
                ConfigStore.getString("account_tbuser_id", ""));
        refreshImportInfo(importInfo);
    }

    /** Shows the order import state, e.g. the share of orders imported so far. */
    public void refreshImportInfo(String desc) {
        importInfo = desc;
        if (importText != null) {
            importText.setText(TextUtils.isEmpty(desc) ? getString(R.string.no_new_order_info) : desc);
        }
    }

    /** Shows the account; without a signed-in user the header offers the sign-in. */
    public void refreshUserInfo(String account, String name, String iconUrl, String sex, int type, String tbUserId) {
        if (nameText == null) {
            return;
        }
        boolean signedIn = !TextUtils.isEmpty(ConfigStore.getString("user_id", ""));
        nameText.setText(signedIn ? (TextUtils.isEmpty(name) ? account : name) : getString(R.string.person_login));
        accountText.setText(signedIn ? getString(type == 2 ? R.string.person_account_tb : R.string.person_account_wx) : "");
        if (signedIn && !TextUtils.isEmpty(iconUrl)) {
            ApiHelper.loadImageRounded(getActivity(), iconUrl, R.drawable.account_normal, iconView);
        } else {
            iconView.setImageResource(R.drawable.account_normal);
        }
    }
}
