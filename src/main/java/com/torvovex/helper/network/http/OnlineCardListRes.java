/*
 * Reply for online cards, decoded by ClipJsonRespParser into a list of groups, each with its own
 * list of card items.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 线上名片
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class OnlineCardListRes extends CommonCodeResponse {
    public List<OnlineCardListModel> data;

    /**
     * A card group. num and card_list arrive separately, and nothing here ties num to the size of
     * card_list.
     */
    public class OnlineCardListModel {
        public int id;
        public String title;
        public String description;
        public int num;
        public List<OnlineCardListItemModel> card_list;
    }

    /**
     * One card. card_plat is an int code, while every other field, id included, is a String.
     */
    public class OnlineCardListItemModel {
        public int card_plat;
        public String card_id;
        public String card_title;
        public String card_title2;
        public String card_thumb;
        public String card_href;
    }

}
