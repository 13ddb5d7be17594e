/*
 * Request parameters that hold a phone number, with two constructors for the common fields.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class GetSmsParams extends CommonRebateParams {
	
	public String phone;
	
	public GetSmsParams(String callbackFlag) {
		super(callbackFlag);
	}
	
	/**
	 * Passes a url to CommonRebateParams together with the callback flag, instead of only the
	 * flag.
	 */
	public GetSmsParams(String url, String callbackFlag) {
		super(url, callbackFlag);
	}

}
