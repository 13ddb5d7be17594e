package com.torvovex.helper.activity;

import com.google.gson.Gson;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.adapter.MakeMoneySecretAdapter;
import com.torvovex.helper.network.http.MakeMoneySecretParams;
import com.torvovex.helper.network.http.MakeMoneySecretRes;
import com.torvovex.helper.utils.Logger;

import java.util.List;

import org.xutils.http.RequestParams;

public class MakeMoneySecretActivity extends BaseListActivity {

    @Override
    public String getPageTitle() {
        return "躺赚秘籍";
    }

    @Override
    public RequestParams createParams(int page) {
        MakeMoneySecretParams params = new MakeMoneySecretParams("https://api.example/index.php/api/v3/Secretbooks/getSecretBooks");
        // The page number is sent as a decimal string, so page 3 goes out as "3".
        params.page = "" + page;
        return params;
    }

    @Override
    public ListCallback createCallback() {
        return new ListCallback<MakeMoneySecretRes>() {
            @Override
            public void onSuccess(MakeMoneySecretRes res) {
                handleResponse(res);
            }

            public void handleResponse(MakeMoneySecretRes response) {
                // A null response or a null data field is ignored: no data and no empty view are
                // shown.
                if (response != null && response.data != null) {
                    Logger.log("躺赚秘籍：" + new Gson().toJson(response));
                    // Data is shown only for code 200 with a positive count. Any other code, or a
                    // count of 0, shows the empty view.
                    if (response.getCode() == 200 && response.data.count > 0) {
                        // If count is positive but the inner list is null, neither showData nor
                        // showEmpty runs.
                        if (response.data.data != null) {
                            onDataLoaded(response.data.count, response.data.data);
                        }
                    } else {
                        showEmpty();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The superclass error handling runs before this log line.
                Logger.log("躺赚秘籍：" + "onError " + ex);
            }
        };
    }

    @Override
    public BaseItemAdapter createAdapter(List list) {
        return new MakeMoneySecretAdapter(this, list);
    }
}
