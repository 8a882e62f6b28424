/*
 * Holds game mode ids and their names, a mode alias table, popup message strings, and RGBA colour
 * palettes for three themes. The palettes are grouped so that each COLOR_n table holds one slot's
 * colour for every theme.
 */
package com.briveren.jewelsseasons;

public class Const {
	// Scoreloop
	public static final byte GAME_MODE_QUICK = 0;
	public static final byte GAME_MODE_CLASSIC = 1;
	public static final byte GAME_MODE_TIMED = 2;
	public static final byte GAME_MODE_KEEPER = 3;
	public static final byte GAME_MODE_INFINITE = 4;
	/**
	 * Names are indexed by the mode constants. For example, GAME_MODE_TIMED (2) gives "TIMED".
	 */
	public static final String[] GAME_MODE_NAME = {"QUICK", "CLASSIC",
		"TIMED", "KEEPER", "INFINITE"};
	/**
	 * Has four entries, indexed by mode ids 0 to 3. For example, quick (0) maps to 3 and classic
	 * (1) maps to 0.
	 */
	public static final int[] SCORELOOP_MODE_ALIAS = {3, 0, 1, 2};
	
	/**
	 * Popup message strings, one array per theme.
	 */
	public static final String[] STRING_POPUP_MESSAGES_HW = {"CREEPY!", "BOO!", "EEK!"};
	public static final String[] STRING_POPUP_MESSAGES_XM = {"HO HO HO!", "SANTA!", "HE IS COMMING!"};
	
	/**
	 * Each colour is red, green, blue and alpha in the range 0 to 1, with alpha fixed at 1.
	 */
	public static final float[] HW_COLOR_1 = 
		{0.0f, 0.5137255f, 0.89411765f, 1.0f};
	public static final float[] HW_COLOR_2 = 
		{0.2784314f, 0.94509804f, 0.4f, 1.0f};
	public static final float[] HW_COLOR_3 = 
		{0.9411765f, 0.17254902f, 0.17254902f, 1.0f};
	public static final float[] HW_COLOR_4 = 
		{0.8980392f, 0.0f, 0.84313726f, 1.0f};
	public static final float[] HW_COLOR_5 = 
		{1.0f, 0.68235296f, 0.003921569f, 1.0f};
	public static final float[] HW_COLOR_6 = 
		{0.65882355f, 0.76862746f, 0.8039216f, 1.0f};
	
	public static final float[] XM_COLOR_1 =
		{0.6039216f, 0.7176471f, 1.0f, 1.0f};
	public static final float[] XM_COLOR_2 =
		{0.8745098f, 0.011764706f, 0.011764706f, 1.0f};
	public static final float[] XM_COLOR_3 =
		{0.89411765f, 0.627451f, 0.21176471f, 1.0f};
	public static final float[] XM_COLOR_4 =
		{0.0f, 0.90588236f, 0.27058825f, 1.0f};
	public static final float[] XM_COLOR_5 = 
		{0.9882353f, 1.0f, 0.0f, 1.0f};
	public static final float[] XM_COLOR_6 = 
		{0.011764706f, 0.7372549f, 0.09803922f, 1.0f};
	
	public static final float[] VD_COLOR_1 = 
		{1.0f, 0.11764706f, 0.11764706f, 1.0f};
	public static final float[] VD_COLOR_2 = 
		{0.24705882f, 0.72156864f, 1.0f, 1.0f};
	public static final float[] VD_COLOR_3 = 
		{0.5137255f, 0.85490197f, 0.32156864f, 1.0f};
	public static final float[] VD_COLOR_4 = 
		{1.0f, 0.29411766f, 0.7254902f, 1.0f};
	public static final float[] VD_COLOR_5 = 
		{1.0f, 0.8235294f, 0.3019608f, 1.0f};
	public static final float[] VD_COLOR_6 = 
		{0.69411767f, 0.16470589f, 1.0f, 1.0f};
	
	/**
	 * Entries are ordered HW, XM, VD, so COLOR_n[1] selects the XM variant of slot n.
	 */
	public static final float[][] COLOR_1 =
		{HW_COLOR_1, XM_COLOR_1, VD_COLOR_1};
	public static final float[][] COLOR_2 =
		{HW_COLOR_2, XM_COLOR_2, VD_COLOR_2};
	public static final float[][] COLOR_3 =
		{HW_COLOR_3, XM_COLOR_3, VD_COLOR_3};
	public static final float[][] COLOR_4 =
		{HW_COLOR_4, XM_COLOR_4, VD_COLOR_4};
	public static final float[][] COLOR_5 =
		{HW_COLOR_5, XM_COLOR_5, VD_COLOR_5};
	public static final float[][] COLOR_6 =
		{HW_COLOR_6, XM_COLOR_6, VD_COLOR_6};
}
