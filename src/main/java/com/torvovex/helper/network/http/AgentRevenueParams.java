/*
 * Request parameters that add the user id accid to the common fields of CommonRebateParams.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class AgentRevenueParams extends CommonRebateParams {

	/**
	 * 用户id
	 */
	public String accid;

	public AgentRevenueParams(String callbackFlag) {
		super(callbackFlag);
	}

}
