/*
 * Reply of the boutique-good lookup, parsed by Gson through ClipJsonRespParser, with code and msg
 * inherited and the good in data. The fields are private and have only getters, so only Gson's
 * reflection fills them.
 */
package com.common.cliplib.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * The boutique good for a title: the same good elsewhere, its cheapest platform or an activity.
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class GetBoutiqueGoodRes extends CommonCodeResponse {
    /**
     * Stays null when the JSON body has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Field names must match the JSON keys, because the plain Gson instance maps by field name.
     * Renaming one, such as active_name next to the activity_ fields, stops it from being filled.
     */
    public static class DataBean {
        private String id;
        private String name;
        private String img;
        private String price;
        private String url;
        private String platform;
        private String other_name;
        private String benefit_text;
        private String active_name;
        private String activity_logo;
        private String activity_img;
        private String activity_url;
        private String activity_href;
        private String activity_label;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getPrice() {
            return price;
        }

        public String getUrl() {
            return url;
        }

        public String getPlatform() {
            return platform;
        }

        public String getOther_name() {
            return other_name;
        }

        public String getBenefit_text() {
            return benefit_text;
        }

        public String getActive_name() {
            return active_name;
        }

        public String getActivity_logo() {
            return activity_logo;
        }

        public String getActivity_img() {
            return activity_img;
        }

        public String getActivity_url() {
            return activity_url;
        }

        public String getActivity_href() {
            return activity_href;
        }

        public String getActivity_label() {
            return activity_label;
        }
    }
}
