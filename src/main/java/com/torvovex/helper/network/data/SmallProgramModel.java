/*
 * Serializable record with an id, text fields for name, images, money, sharing money, description,
 * status and player, and five boolean flags about finishing tasks and sharing.
 */
package com.torvovex.helper.network.data;

import java.io.Serializable;

public class SmallProgramModel implements Serializable {
    public int id;
    public String name;
    public String image;
    public String pic;
    public String money;
    public String sharing_money;
    public String desc;
    public String status;
    public String player;

    public boolean finishing_all_tasks;
    public boolean sharing_with_friends;
    public boolean sharing_with_friends_money;

    public boolean sharing_group;
    public boolean sharing_group_money;
}
