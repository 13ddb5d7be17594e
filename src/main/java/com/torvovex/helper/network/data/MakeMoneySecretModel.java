/*
 * Holds one page of list results: the MakeMoneySecretItem entries in data plus an int count,
 * delivered inside MakeMoneySecretRes.
 */
package com.torvovex.helper.network.data;

import java.util.List;

public class MakeMoneySecretModel {
	
	public List<MakeMoneySecretItem> data;
	public int count;
	
	/**
	 * Non-static inner class, so each instance is tied to an enclosing MakeMoneySecretModel.
	 */
	public class MakeMoneySecretItem {
		public int id;
		public String name;
		public String link;
		public String thumb;
		public String sort;
		public String status;
		public String create_time;
	}
}
