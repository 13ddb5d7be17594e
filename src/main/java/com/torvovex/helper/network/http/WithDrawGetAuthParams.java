/*
 * Request parameters that identify the user through a field named account rather than accid.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class WithDrawGetAuthParams extends CommonRebateParams {

	// 用户id
	public String account;

	public WithDrawGetAuthParams(String callbackFlag) {
		super(callbackFlag);
	}

}
