/*
 * Plain data holder that UIPickerView's constructor fills from the script's options and then hands
 * to WheelMainDialog. Every field is public, and nothing here checks that col, type and the arrays
 * agree.
 */
package com.welmerex.gaea.client.html.view.uipickerview;

import java.util.ArrayList;

/**
 * What a wheel picker shows: its columns (col, 1 to 3), its kind ("normal" independent columns
 * from mArrayC, "union" columns that follow the one before: mArrayParentC, then
 * mArrayChildC.get(parent), then mArrayChildTwoC.get(parent).get(child)), the start values of
 * the columns and its colours ("#rrggbb").
 */
public class Config {
	public int col = 1;
	public String type = "normal";
	public ArrayList<String[]> mArrayC = new ArrayList<String[]>();
	public ArrayList<String> mArrayParentC = new ArrayList<String>();
	/**
	 * One names array per parent, at that parent's index in mArrayParentC.
	 */
	public ArrayList<String[]> mArrayChildC = new ArrayList<String[]>();
	/**
	 * For each parent, one texts array per child, in the child's order.
	 */
	public ArrayList<ArrayList<String[]>> mArrayChildTwoC = new ArrayList<ArrayList<String[]>>();
	/**
	 * "" stands for no start value given.
	 */
	public String initfirst = "";
	public String initSecond = "";
	public String initThird = "";
	public String overlayBgColor = "#000000";
	public float overlayOpacity = 0.3f;
	public String titleBgColor = "#f5f5f5";
	public String titleColor = "#1565c0";
	public String valueColor = "#212121";
	public String WeelBgColor = "#ffffff";
}
