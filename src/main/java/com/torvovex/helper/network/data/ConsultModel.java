/*
 * Plain holder for a record with id, name, times, status and a flag, plus two nested lists: items
 * carrying a link and start and end times as longs, and text entries of money strings with a user
 * name.
 */
package com.torvovex.helper.network.data;

import java.util.List;

public class ConsultModel {
    public int id;
    public String name;
    public String create_time;
    public String update_time;
    public String status;
    public boolean bool;

    public List<ConsultItemModel> item;
    public List<ConsultTextItemModel> text;

    public static class ConsultItemModel {
        public int id;
        public int consult_id;
        public String name;
        public String create_time;
        public String type;
        public String sort;
        public long start_time;
        public long end_time;
        public String status;
        public String link;
    }

    public static class ConsultTextItemModel {
        public String money;
        public String username;
        public String height_money;
    }
}
