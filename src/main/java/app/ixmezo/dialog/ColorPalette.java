/*
 * Holds the fixed list of swatch colors that ColorDialog shows, built fresh for each instance, in
 * the order they appear in the grid.
 */
package app.ixmezo.dialog;

import java.util.ArrayList;

public class ColorPalette {
	/**
	 * getColors returns this same list object, so a caller that edits it changes this palette's
	 * contents.
	 */
	private ArrayList<String> colors;
	
	public ArrayList<String> getColors(){
		return colors;
	}
	
	/**
	 * Each entry is a '#' followed by eight hex digits, the alpha-first form that Color.parseColor
	 * reads, and every one starts with ff, so all swatches are fully opaque. The hex letters are
	 * in mixed case but parse the same way. There are 20 entries before the blank line and 50
	 * after it, 70 in total, and their order is the grid order.
	 */
	public ColorPalette(){
		colors = new ArrayList<String>();
		
		colors.add("#ff9ac1d2");
		colors.add("#ff0ea9be");
		colors.add("#ff1e4b83");
		colors.add("#ff7ac6af");
		colors.add("#ff914f4f");
		colors.add("#ffe1e3e3");
		colors.add("#ffcfb099");
		colors.add("#ffea3556");
		colors.add("#ffec8e56");
		colors.add("#ffd9818b");
		colors.add("#fff4a9aa");
		colors.add("#ff74c9d2");
		colors.add("#ffb3d240");
		colors.add("#fff8e183");
		colors.add("#ffb0afd7");
		colors.add("#ff5e3e61");
		colors.add("#ffc13d54");
		colors.add("#fff3d1d0");
		colors.add("#ff3c5043");
		colors.add("#ffc7d2be");
		
		colors.add("#ff6D5B97");
		colors.add("#ff844981");
		colors.add("#ffE18BB8");
		colors.add("#ffCA3C74");
		colors.add("#ff9E363F");
		colors.add("#ffBAB6C5");
		colors.add("#ffA1B9BD");
		colors.add("#ffCBBB80");
		colors.add("#ff345A99");
		colors.add("#ff3D88A7");
		colors.add("#ffC79C69");
		colors.add("#ffBAC2D7");
		colors.add("#ffD3A29B");
		colors.add("#ffE3BDA8");
		colors.add("#ffD8C2AA");
		colors.add("#ffFCB239");
		colors.add("#ffF37A29");
		colors.add("#ffE96A63");
		colors.add("#ffF39863");
		colors.add("#ffF2EBE1");
		colors.add("#ffEDE992");
		colors.add("#ffCDC2D3");
		colors.add("#ffF8B2A8");
		colors.add("#ffBED390");
		colors.add("#fff2f2f2");
		colors.add("#ff104b83");
		colors.add("#ffc683b1");
		colors.add("#ff00ab99");
		colors.add("#ffe8613f");
		colors.add("#ffe37190");
		colors.add("#ff63c6c0");
		colors.add("#ffFFCB3D");
		colors.add("#ffF5B200");
		colors.add("#ff1abc9c");
		colors.add("#ff00FFDA");
		colors.add("#ffDAFF00");
		colors.add("#ffFF80A2");
		colors.add("#ffFF0081");
		colors.add("#ff7C00E7");
		colors.add("#ffFFE4E1");
		colors.add("#ff3E4E55");
		colors.add("#ffB967FF");
		colors.add("#ff01CDFE");
		colors.add("#ffA8CA2E");
		colors.add("#ff3399FF");
		colors.add("#ffffffff");
		colors.add("#ffcccccc");
		colors.add("#ff888888");
		colors.add("#ff444444");
		colors.add("#ff000000");
	}
}
