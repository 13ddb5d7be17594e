/*
 * Uses one SQLite database with two tables. red_packet holds only the four-number key of each
 * opened packet, and its UNIQUE ON CONFLICT REPLACE clause collapses duplicate keys into one row.
 * live_coupon holds chat messages as JSON text under an autoincrement id, paged newest first. The
 * single helper is created lazily on the xUtils application context. toInfo and toModel convert
 * messages through one shared Gson.
 */
package com.torvovex.helper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.torvovex.helper.network.data.LiveCouponModel;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of opened red packets and of saved live coupon chat messages.
 */
public class RedPacketDao extends SQLiteOpenHelper {
    private static final String T_RED = "red_packet";
    private static final String T_MSG = "live_coupon";
    private static final Gson GSON = new Gson();
    private static RedPacketDao instance;

    private RedPacketDao(Context context) {
        super(context, "red_packet.db", null, 1);
    }

    /**
     * synchronized, so concurrent first calls still create only one helper.
     */
    public static synchronized RedPacketDao getInstance() {
        if (instance == null) {
            instance = new RedPacketDao(x.app());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The uniqueness covers all four columns together. A packet differing in any one of them
        // is a separate row.
        db.execSQL("CREATE TABLE " + T_RED + " (type INTEGER, page INTEGER, num INTEGER, type_name INTEGER,"
                + " UNIQUE (type, page, num, type_name) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE " + T_MSG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, create_time INTEGER,"
                + " msgtype INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The order here must match the placeholders in find's where clause: type, page, num,
     * type_name.
     */
    private static String[] keyArgs(RedPacketInfo info) {
        return new String[]{String.valueOf(info.type), String.valueOf(info.page), String.valueOf(info.num),
                String.valueOf(info.typeName)};
    }

    /**
     * Returns the stored packet with all four keys of info, or null.
     */
    public RedPacketInfo find(RedPacketInfo info) {
        Cursor c = getReadableDatabase().query(T_RED, null, "type=? AND page=? AND num=? AND type_name=?",
                keyArgs(info), null, null, null);
        try {
            // Returns the argument itself when a row matches, because the table stores nothing
            // beyond these four keys.
            return c.moveToFirst() ? info : null;
        } finally {
            c.close();
        }
    }

    public void replace(RedPacketInfo info) {
        ContentValues v = new ContentValues();
        v.put("type", info.type);
        v.put("page", info.page);
        v.put("num", info.num);
        v.put("type_name", info.typeName);
        // With the UNIQUE REPLACE rule, storing the same key twice leaves exactly one row.
        getWritableDatabase().replace(T_RED, null, v);
    }

    public void clearAll() {
        getWritableDatabase().delete(T_RED, null, null);
    }

    public long count() {
        // Counts chat messages in live_coupon, not red packets.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), T_MSG);
    }

    /**
     * Reads limit messages from offset, newest first.
     */
    public List<LiveCouponInfo> query(int offset, int limit) {
        List<LiveCouponInfo> list = new ArrayList<>();
        // SQLite reads "offset,limit" as LIMIT offset, count. For example, offset 20 and limit 10
        // returns the 21st to 30th newest messages.
        Cursor c = getReadableDatabase().query(T_MSG, null, null, null, null, null, "_id DESC",
                offset + "," + limit);
        try {
            while (c.moveToNext()) {
                LiveCouponInfo info = new LiveCouponInfo();
                info.id = c.getLong(c.getColumnIndex("_id"));
                info.createTime = c.getLong(c.getColumnIndex("create_time"));
                info.msgtype = c.getInt(c.getColumnIndex("msgtype"));
                info.data = c.getString(c.getColumnIndex("data"));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void insert(LiveCouponInfo info) {
        ContentValues v = new ContentValues();
        v.put("create_time", info.createTime);
        v.put("msgtype", info.msgtype);
        v.put("data", info.data);
        // insert returns the new row id, or -1 if the insert fails. That value is written back
        // into info.id.
        info.id = getWritableDatabase().insert(T_MSG, null, v);
    }

    public static LiveCouponInfo toInfo(LiveCouponModel model) {
        LiveCouponInfo info = new LiveCouponInfo();
        info.createTime = model.getCreateTime();
        info.msgtype = model.getMsgtype();
        // data holds the whole model as JSON; createTime and msgtype are also copied to their own
        // columns. toModel parses data back.
        info.data = GSON.toJson(model);
        return info;
    }

    public static LiveCouponModel toModel(LiveCouponInfo info) {
        return GSON.fromJson(info.data, LiveCouponModel.class);
    }
}
