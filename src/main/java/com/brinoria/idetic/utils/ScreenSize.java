package com.brinoria.idetic.utils;

/**
 * The size category of the screen.
 */
public enum ScreenSize {
	/**
	 * Constants are declared from smallest to largest, so their ordinal() values increase with
	 * screen size.
	 */
	Small,
	Medium,
	Large,
	XLarge
}
