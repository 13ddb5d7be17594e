/*
 * Lets the user import an order by typing its number. Submit trims the input and either asks for a
 * number or posts it to the upload-order URL through xUtils. The post carries the app id, channel,
 * device uuid and stored user id. The server code, or a network error, becomes a message in
 * resultView. Close only notifies the listener set by the host, which decides how to remove the
 * panel.
 */
package com.torvovex.helper.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceIdHelper;
import com.shihui.ai.R;
import com.torvovex.helper.network.http.ManualImportResponse;
import com.torvovex.helper.network.http.UpLoderParams;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.ConfigStore;

import org.xutils.x;

/**
 * Panel over the order list where an order number is typed in and imported by hand.
 */
public class ImportOrderFragment extends BaseFragment {
    /**
     * May be null, in which case the close button does nothing.
     */
    private OnImportCloseListener closeListener;
    private TextView resultView;

    public interface OnImportCloseListener {
        void onClose();
    }

    public static ImportOrderFragment newInstance() {
        return new ImportOrderFragment();
    }

    public void setOnImportCloseListener(OnImportCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_import_order, container, false);
        final EditText input = (EditText) root.findViewById(R.id.import_order_input);
        resultView = (TextView) root.findViewById(R.id.import_order_result);
        root.findViewById(R.id.import_order_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        root.findViewById(R.id.import_order_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so input made only of spaces counts as empty and is not sent.
                String orderId = input.getText().toString().trim();
                if (TextUtils.isEmpty(orderId)) {
                    resultView.setText("请输入订单号");
                } else {
                    importOrder(orderId);
                }
            }
        });
        return root;
    }

    private void importOrder(String orderId) {
        UpLoderParams params = new UpLoderParams(ApiHelper.UPLOAD_ORDER_URL);
        params.appid = ApiHelper.appId;
        params.channel = AppConfig.getChannelId();
        params.orderid = orderId;
        params.uuid = DeviceIdHelper.getInstance(getActivity()).getUuid();
        // An empty accid is sent when no user_id is stored.
        params.accid = ConfigStore.getString("user_id", "");
        x.http().post(params, new SimpleCallback<ManualImportResponse>() {
            @Override
            public void onSuccess(ManualImportResponse result) {
                if (result == null || resultView == null) {
                    return;
                }
                // Code 200 shows 导入成功 and 241 shows 该订单暂时无法导入. Any other code, for example 500,
                // shows 导入失败.
                resultView.setText(result.getCode() == 200 ? "导入成功" : result.getCode() == 241 ? "该订单暂时无法导入" : "导入失败");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // super runs SimpleCallback's own error handling before the message is set.
                super.onError(ex, isOnCallback);
                if (resultView != null) {
                    resultView.setText("网络出错，请稍后再试");
                }
            }
        });
    }
}
