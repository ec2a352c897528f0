package com.ds.enovia.XPG.AdaptorInfra.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loggers of the adaptor infrastructure.
 */
public class LoggerUtil {

	/**
	 * @param clazz class that logs
	 * @return the server logger of the class
	 */
	public static Logger getAdaptorInfraServerLogger(Class<?> clazz) {
		// One SLF4J logger per class, named after the class.
		return LoggerFactory.getLogger(clazz);
	}
}
