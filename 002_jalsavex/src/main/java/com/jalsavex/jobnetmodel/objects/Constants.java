/*
 * Shared message bundle base name and a number format that zero-pads to four digits, so 7 prints
 * as 0007.
 */
package com.jalsavex.jobnetmodel.objects;

import java.text.DecimalFormat;

public class Constants {
	public static final String strBundleBaseName = "com_jalsavex_jobnet_model_messages";
	public static final DecimalFormat msgFormat = new DecimalFormat("0000");
}
