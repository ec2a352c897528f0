package com.ds.enovia.XPG.Event;

import com.ds.enovia.XPG.AdaptorInfra.Util.LoggerUtil;
import com.ds.enovia.XPG.AdaptorInfra.Util.XPGAdaptorInfraConfigLoader;
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Properties;

import matrix.db.BusinessObject;
import matrix.db.Context;

import org.slf4j.Logger;

/**
 * Exchange events: supported types, their event names, and sending an event to the XPDM gateway.
 */
public class XPGEventUtil {

	private static Logger logger = LoggerUtil.getAdaptorInfraServerLogger(XPGEventUtil.class);

	/**
	 * Climbs the parents of a type and returns the topmost one supported for XPDM exchange.
	 * 
	 * @param context ENOVIA context
	 * @param type business type
	 * @return the topmost supported type, or the type itself when none is supported
	 * @throws Exception
	 */
	public static String lookForTopSupportedType(Context context, String type) throws Exception {
		String topSupportedType = type;
		String currentType = type;
		// An empty answer means the type has no parent and ends the climb.
		while (currentType != null && !"".equals(currentType)) {
			if (isObjectTypeSupportedForXpdmExchange(currentType)) {
				// Higher hits overwrite earlier ones, so the topmost supported type wins.
				topSupportedType = currentType;
			}
			currentType = MqlUtil.mqlCommand(context, "print type $1 select derived dump", currentType);
		}
		logger.debug("Top supported type of {} is {}", type, topSupportedType);
		return topSupportedType;
	}

	/**
	 * @param type business type
	 * @return true when the settings name an event for the type
	 * @throws IOException when the settings can't be read
	 */
	public static boolean isObjectTypeSupportedForXpdmExchange(String type) throws IOException {
		String eventName = getEventName(type);
		// A key set to an empty value counts as unsupported.
		return eventName != null && !"".equals(eventName);
	}

	/**
	 * @param type business type
	 * @return the event name set for the type, null when none is
	 * @throws IOException when the settings can't be read
	 */
	public static String getEventName(String type) throws IOException {
		// Looked up as "<type>.EventName". In the settings file, the spaces of a type name such as
		// Electrical Part must be escaped with a backslash.
		return XPGAdaptorInfraConfigLoader.getInstance().getProperty(type + ".EventName");
	}

	/**
	 * Appends the type, name and revision of an opened business object to a description.
	 * 
	 * @param context ENOVIA context
	 * @param bo opened business object
	 * @param description the description to append to
	 */
	public static void getEventDescriptionFromBO(Context context, BusinessObject bo, StringBuilder description) {
		// Starts with a space so it can follow a prefix, giving for example "... on object Part
		// P-1 A". Needs bo already opened.
		description.append(' ').append(bo.getTypeName()).append(' ').append(bo.getName()).append(' ').append(bo.getRevision());
	}

	/**
	 * Sends an exchange event to the XPDM gateway.
	 * 
	 * @param eventName event name
	 * @param user user who sends the event
	 * @param targetSites comma separated target sites
	 * @param properties event properties
	 * @param resultMessage receives the gateway's answer
	 * @return true when the gateway accepts the event, false when it refuses it
	 * @throws XPGServerException when the gateway can't be reached
	 * @throws Exception
	 */
	public static boolean sendEvent(String eventName, String user, String targetSites, Properties properties,
			StringBuilder resultMessage) throws XPGServerException, Exception {
		Properties event = new Properties();
		// Copied so the caller's properties stay unchanged. The three fixed keys set next override
		// any same keys from it.
		event.putAll(properties);
		event.setProperty("EventName", eventName);
		event.setProperty("User", user);
		event.setProperty("TargetSiteIds", targetSites);
		StringWriter body = new StringWriter();
		// The body is in properties format. store also writes a timestamp comment line, which load
		// skips on the receiving side.
		event.store(body, null);

		String url = XPGAdaptorInfraConfigLoader.getInstance().getProperty("XPGGatewayURL");
		HttpResponse<String> response;
		try {
			response = HttpClient.newHttpClient().send(
					HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
					HttpResponse.BodyHandlers.ofString());
		} catch (IOException e) {
			throw new XPGServerException("XPDM gateway [" + url + "] not reachable: " + e, e);
		}
		logger.debug("Gateway answered [{}] {}", response.statusCode(), response.body());
		// Any status other than 200, even another 2xx, counts as a refusal and leaves
		// resultMessage untouched.
		if (response.statusCode() != 200) {
			return false;
		}
		// Appended to whatever the caller already put in resultMessage.
		resultMessage.append(response.body());
		return true;
	}
}
