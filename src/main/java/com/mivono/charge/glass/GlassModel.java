/*
 * Holds one process-wide list of image strings; the getter returns the live list itself.
 */
package com.mivono.charge.glass;

import java.util.ArrayList;

public class GlassModel {
	private static ArrayList<String> glasslist = new ArrayList<String>();

	public static ArrayList<String> getGlasslist() {
		return glasslist;
	}

	public static void setGlasslist(ArrayList<String> glasslist) {
		GlassModel.glasslist = glasslist;
	}

}
