package com.ds.enovia.xpg.utils;

import com.ds.enovia.XPG.AdaptorInfra.Util.XPGAdaptorInfraConfigLoader;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.HashMap;

import matrix.db.Context;

/**
 * Checks run before an XPDM request is sent.
 */
public class xpgMiscUtilities {

	/**
	 * Lets a part through when the BOM_Type setting is blank or equals the part's BOM_Type attribute.
	 * 
	 * @param context ENOVIA context
	 * @param oid object id of the part
	 * @return "resultCheckCode" (Boolean) and, when the check fails, "resultCheckMessage"
	 * @throws Exception
	 */
	public static HashMap<String, Object> checkBeforeSendingXPDMRequest(Context context, String oid) throws Exception {
		HashMap<String, Object> result = new HashMap<String, Object>();
		String expectedBomType = XPGAdaptorInfraConfigLoader.getInstance().getProperty("BOM_Type");
		// Unset and blank settings both mean no check. Spaces around the setting are ignored.
		expectedBomType = expectedBomType == null ? "" : expectedBomType.trim();
		if ("".equals(expectedBomType)) {
			// Returns before any MQL call, so the object is not read at all.
			result.put("resultCheckCode", Boolean.TRUE);
			return result;
		}
		String bomType = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", oid, "attribute[BOM_Type]");
		// Exact, case-sensitive match against the untrimmed attribute. With the setting EBOM, EBOM
		// passes while MBOM or ebom is refused.
		boolean passed = expectedBomType.equals(bomType);
		result.put("resultCheckCode", passed);
		if (!passed) {
			result.put("resultCheckMessage",
					"Only parts of BOM type '" + expectedBomType + "' can be sent; this part's BOM type is '" + bomType + "'.");
		}
		return result;
	}
}
