package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * A user's red packet history of one type with its totals.
 */
@HttpResponse(parser = JsonRespParser.class)
public class RedPackageHisListRes extends CommonCodeResponse {
    public RedPackageHisListModel data;

    public static class RedPackageHisListModel {
        public String money;
        public int friend;
        public int share_count;
        public int read_count;
        public List<RedPackageHisModel> list;
    }

    /**
     * status 0 means not yet claimed.
     */
    public static class RedPackageHisModel {
        public String code;
        public int type_name;
        public String cash;
        public int status;
        public String ctime;
    }
}
