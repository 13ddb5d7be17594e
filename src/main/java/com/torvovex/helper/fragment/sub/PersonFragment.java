/*
 * Shows the account stored in ConfigStore and routes taps on the profile rows. Views are looked up
 * once in onCreateView, and onResume repaints them from the stored account keys, so changes made
 * elsewhere appear when the tab returns. The broadcast receiver lives from onCreate to onDestroy
 * and only writes a new name or sex into ConfigStore, leaving the repaint to the next onResume.
 * The refresh methods are public and accept calls made before the views exist. Being signed in is
 * decided afresh each time by a non-empty user_id.
 */
package com.torvovex.helper.fragment.sub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.activity.CouponsHistoryListActivity;
import com.torvovex.helper.activity.MakeMoneySecretActivity;
import com.torvovex.helper.activity.OrderDetailNewActivity;
import com.torvovex.helper.activity.PhoneLoginActivity;
import com.torvovex.helper.activity.RecordIncomeListNewActivity;
import com.torvovex.helper.activity.SubscribeProListActivity;
import com.torvovex.helper.activity.UpdateUserNameActivity;
import com.torvovex.helper.activity.UserIconOrSexSelectActivity;
import com.torvovex.helper.activity.WalletActivity;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.ConfigStore;

/**
 * The "me" tab: the signed-in account (or a sign-in entry), the order import state and the
 * user's own screens; signed out, every tap leads to the sign-in.
 */
public class PersonFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each id here gets this fragment as its click listener. An id that the switch does not
     * handle, such as person_header, does nothing when signed in and only leads to sign-in when
     * signed out.
     */
    private static final int[] CLICKABLE = {R.id.person_header, R.id.person_icon, R.id.person_name, R.id.person_sex,
            R.id.person_import_info, R.id.person_wallet, R.id.person_income, R.id.person_history,
            R.id.person_subscribe, R.id.person_secret};
    private ImageView iconView;
    private TextView nameText;
    private TextView accountText;
    private TextView sexText;
    private TextView importText;
    private String importInfo;
    /** Keeps the name or sex that the account screens report changed. */
    private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("refresh_user_type");
            if ("name".equals(type) || "sex".equals(type)) {
                // The key becomes account_name or account_sex, the same keys onResume reads, so a
                // changed sex is shown on the next resume. Any other type is ignored.
                ConfigStore.put("account_" + type, intent.getStringExtra("refresh_user_value"));
            }
        }
    };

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
        sexText = (TextView) root.findViewById(R.id.person_sex);
        for (int id : CLICKABLE) {
            root.findViewById(id).setOnClickListener(this);
        }
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so the receiver lives as long as the fragment and pairs with the
        // unregister in onDestroy. Both calls go through getActivity, so they need the fragment to
        // be attached.
        getActivity().registerReceiver(userReceiver, new IntentFilter("com.action.REFRESH_USER_DATA"));
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(userReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // This check runs before the switch, so while user_id is empty every listed view, whatever
        // its id, opens the phone sign-in instead.
        if (TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
            startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.person_icon:
            case R.id.person_sex:
                // Icon and sex share one picker screen, and isIcon is true only for the icon tap.
                intent = new Intent(getActivity(), UserIconOrSexSelectActivity.class).putExtra("isIcon", v.getId() == R.id.person_icon);
                break;
            case R.id.person_name:
                intent = new Intent(getActivity(), UpdateUserNameActivity.class).putExtra("name", ConfigStore.getString("account_name", ""));
                break;
            case R.id.person_import_info:
                intent = new Intent(getActivity(), OrderDetailNewActivity.class).putExtra("QQkey", getString(R.string.qq_group))
                        .putExtra(OrderDetailNewActivity.TITLE_EXTRA_KEY, getString(R.string.person_orders));
                break;
            case R.id.person_wallet:
                intent = new Intent(getActivity(), WalletActivity.class);
                break;
            case R.id.person_income:
                intent = new Intent(getActivity(), RecordIncomeListNewActivity.class);
                break;
            case R.id.person_history:
                intent = new Intent(getActivity(), CouponsHistoryListActivity.class);
                break;
            case R.id.person_subscribe:
                intent = new Intent(getActivity(), SubscribeProListActivity.class);
                break;
            case R.id.person_secret:
                intent = new Intent(getActivity(), MakeMoneySecretActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the header from the stored keys on every resume, which is how the name or sex
        // written by the receiver reaches the screen.
        refreshUserInfo(ConfigStore.getString("account", ""),
                ConfigStore.getString("account_name", ""),
                ConfigStore.getString("account_iconurl", ""),
                ConfigStore.getString("account_sex", ""),
                ConfigStore.getInt("account_type", 0),
                ConfigStore.getString("account_tbuser_id", ""));
        // Re-applies the last description given, which matters when refreshImportInfo ran before
        // the views existed.
        refreshImportInfo(importInfo);
    }

    /** Shows the order import state, e.g. the share of orders imported so far. */
    public void refreshImportInfo(String desc) {
        // The description is stored first, so a call that arrives while importText is still null
        // is not lost; onResume shows it later.
        importInfo = desc;
        if (importText != null) {
            // An empty or null description shows the fixed no-new-order text instead of a blank
            // line.
            importText.setText(TextUtils.isEmpty(desc) ? getString(R.string.no_new_order_info) : desc);
        }
    }

    /** Shows the account; without a signed-in user the header offers the sign-in. */
    public void refreshUserInfo(String account, String name, String iconUrl, String sex, int type, String tbUserId) {
        // Before onCreateView has run there are no views to fill, and onResume repaints them once
        // they exist.
        if (nameText == null) {
            return;
        }
        boolean signedIn = !TextUtils.isEmpty(ConfigStore.getString("user_id", ""));
        // When signed in, an empty name falls back to the account; when signed out, the sign-in
        // prompt takes the name's place.
        nameText.setText(signedIn ? (TextUtils.isEmpty(name) ? account : name) : getString(R.string.person_login));
        // Type 1 and type 2 show fixed account-kind labels in place of the account itself, and any
        // other type shows the raw account. Signed out, the line is blank.
        accountText.setText(!signedIn ? "" : type == 1 ? getString(R.string.person_account_wx) : type == 2 ? getString(R.string.person_account_tb) : account);
        sexText.setText(!signedIn ? "" : TextUtils.isEmpty(sex) ? getString(R.string.person_sex_unset) : sex);
        if (signedIn && !TextUtils.isEmpty(iconUrl)) {
            ApiHelper.loadImageRounded(getActivity(), iconUrl, R.drawable.account_normal, iconView);
        } else {
            // The icon is reset explicitly so a previous user's picture does not stay after
            // sign-out or when the url is empty.
            iconView.setImageResource(R.drawable.account_normal);
        }
    }
}
