package com.ellenex.util;

/**
 * Implemented by components that re-read their skin resources when the theme changes.
 */
public interface Skinnable {
	/**
	 * update skin resources
	 */
	public void updateSkin();
}
