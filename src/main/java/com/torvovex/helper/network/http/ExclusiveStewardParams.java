/*
 * Request parameters that add one free-form string field, param, to the common fields of
 * CommonRebateParams.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class ExclusiveStewardParams extends CommonRebateParams {
	
	public String param;
	
	public ExclusiveStewardParams(String callbackFlag) {
		super(callbackFlag);
	}

}
