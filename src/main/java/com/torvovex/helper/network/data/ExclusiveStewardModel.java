/*
 * Holds two string fields, qrcode and weixin, carried as the data payload of ExclusiveStewardRes.
 */
package com.torvovex.helper.network.data;

public class ExclusiveStewardModel {
	public String qrcode;
	public String weixin;
}
