/*
 * Request parameters that add an item id to GetCommonParams, not to CommonRebateParams like the
 * other parameter classes.
 */
package com.torvovex.helper.network.http;

public class GoodPicsParams extends GetCommonParams {

	public String itemid;
	public GoodPicsParams(String callbackFlag) {
		super(callbackFlag);
	}

}
