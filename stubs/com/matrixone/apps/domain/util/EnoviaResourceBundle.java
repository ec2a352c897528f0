/*
 * Stand-in for the PLM server's texts: a key of a suite is read from the emx<suite>StringResource bundle.
 */
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle {

	public static String getProperty(Context context, String suite, String key, String language) {
		return ResourceBundle.getBundle("emx" + suite + "StringResource", Locale.forLanguageTag(language)).getString(key);
	}
}
