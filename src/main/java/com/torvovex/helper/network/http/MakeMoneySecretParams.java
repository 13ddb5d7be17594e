/*
 * Request parameters carrying a page value, held as a String rather than a number.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class MakeMoneySecretParams extends CommonRebateParams {

	public String page;

	public MakeMoneySecretParams(String callbackFlag) {
		super(callbackFlag);
	}

}
