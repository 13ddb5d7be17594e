/*
 * Response for order details: data holds count, order_num, an order_money total and the item list
 * of OrderDetailModel records.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class OrderDetailListResponse extends CommonCodeResponse {

    public DataBean data;

    /**
     * Non-static inner class, like OrderDetailModel inside it, so each instance is tied to an
     * enclosing instance.
     */
    public class DataBean {
        public int count;
        public int order_num;
        public double order_money;
        public String phone_number;
        public List<OrderDetailModel> item;

        public class OrderDetailModel {
            /**
             * The money and three time fields are strings, so sorting or summing them needs
             * parsing first.
             */
            public String money;
            public int appid;
            public String orderid;
            public String type;
            public String utime;
            public String mtime;
            public String ctime;
        }
    }
}
