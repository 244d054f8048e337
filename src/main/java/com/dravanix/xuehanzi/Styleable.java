/*
 * Groups attribute-id arrays with constants that give each attribute's position in its array, so
 * CoverFlow_actionDistance = 5 selects the sixth id of CoverFlow.
 */
package com.dravanix.xuehanzi;

public final class Styleable {
	/**
	 * The constants below name each of the six positions 0 to 5 exactly once.
	 */
	public static final int[] CoverFlow = { 0x7f010000, 0x7f010001, 0x7f010002,
			0x7f010003, 0x7f010004, 0x7f010005, };
	public static final int CoverFlow_actionDistance = 5;
	public static final int CoverFlow_maxRotation = 3;
	public static final int CoverFlow_scaleDownGravity = 4;
	public static final int CoverFlow_unselectedAlpha = 0;
	public static final int CoverFlow_unselectedSaturation = 1;
	public static final int CoverFlow_unselectedScale = 2;
	/**
	 * Gallery has a single id, so its only index is 0.
	 */
	public static final int[] Gallery = { 0x0101014c, };
	public static final int Gallery_android_galleryItemBackground = 0;
	/**
	 * Seven ids, and the seven index constants below cover positions 0 to 6 once each.
	 */
	public static final int[] LRNavigationView = { 0x7f010006, 0x7f010007,
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, };
	public static final int LRNavigationView_left_drawable = 2;
	public static final int LRNavigationView_left_width = 0;
	public static final int LRNavigationView_list_scale = 6;
	public static final int LRNavigationView_list_width = 5;
	public static final int LRNavigationView_navigation_size = 4;
	public static final int LRNavigationView_right_drawable = 3;
	public static final int LRNavigationView_right_width = 1;
}
