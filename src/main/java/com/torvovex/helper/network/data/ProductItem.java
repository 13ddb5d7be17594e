/*
 * Public-field record for a product, with prices as float and counts as int; TbkSearchResponse
 * carries one in its product field.
 */
package com.torvovex.helper.network.data;

public class ProductItem {
	public int id;
	public String name;
	public String img;
	public int standards_count;
	public int product_type;
	public float price;
	public float discount;
	public float min_price;
	public String url;
	public int shop_count;
}
