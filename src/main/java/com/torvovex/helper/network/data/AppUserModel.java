/*
 * Carries the wallet figures as plain public fields with no logic. Money sums and withdrawal
 * limits are floats; counts, states and binding flags are ints; and two name fields are strings.
 */
package com.torvovex.helper.network.data;

/**
 * The user's wallet: sums, withdrawal limits and binding states.
 */
public class AppUserModel {
    public float rebate_money_sum;
    public float rebate_cashed_money_sum;
    public float party_money_sum;
    public float user_cashed_money;
    public float user_get_money;
    public float min_draw_cash_money;
    public float max_draw_cash_money;
    public int pay_count;
    public int recorded_number;
    public int frozon_state;
    public int exception_state;
    public int lastpay;
    public int bindweixinis;
    public int bindsmallprogram;
    public String weixinnamber;
    public String wxname;
}
