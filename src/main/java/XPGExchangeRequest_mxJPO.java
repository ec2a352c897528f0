/*
 * Backs the XPDM export/import request menu. getDeclaredTargetXpdmSites turns the configured
 * xPDMSiteIDs property into the list of sites offered in the export dialog. sendRequest takes the
 * chosen sites and the current object from the packed JPO arguments and validates them. It then
 * builds the event properties, runs a per-type pre-send check found through reflection if one is
 * mapped, and sends the event. It ends by showing a localized alert through an MQL error or notice
 * and returning 1 on failure or 0 on success. The check-class map is a static field filled once,
 * lazily, by a synchronized initializer.
 */
import com.ds.enovia.XPG.AdaptorInfra.Util.LoggerUtil;
import com.ds.enovia.XPG.AdaptorInfra.Util.XPGAdaptorInfraConfigLoader;
import com.ds.enovia.XPG.Event.XPGEventUtil;
import com.ds.enovia.XPG.Event.XPGServerException;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MqlUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

import org.slf4j.Logger;

/**
 * JPO for export/import request menu management.
 */
public class XPGExchangeRequest_mxJPO {

	private static Logger logger = LoggerUtil.getAdaptorInfraServerLogger(XPGExchangeRequest_mxJPO.class);

	/**
	 * Name of the static method looked up by reflection on a check class; it must accept (Context,
	 * String) and return a HashMap.
	 */
	private static final String METHOD_CHECK_BEFORE_SENDING_XPDM_REQUEST = "checkBeforeSendingXPDMRequest";
	private static final String XPGADAPTORINFRA_SUITE = "XPGAdaptorInfra";

	/**
	 * Maps a top supported type name to the fully qualified class holding its pre-send check;
	 * stays null until the initializer below first runs.
	 */
	private static HashMap<String, String> sCheckBeforeSendingXpdmRequestClassNames = null;

	/**
	 * Constructor.
	 * 
	 * @param context ENOVIA context
	 * @param args ENOVIA JPO arguments
	 * @throws Exception
	 */
	public XPGExchangeRequest_mxJPO(Context context, String[] args) throws Exception {
	}

	/**
	 * Retrieves the sites to be displayed in the selection box of the export
	 * dialog.
	 * 
	 * @param context ENOVIA context
	 * @param args ENOVIA JPO arguments
	 * @return a list of strings containing the sites to be displayed
	 * @throws Exception
	 */
	public StringList getDeclaredTargetXpdmSites(Context context, String[] args) throws Exception {

		logger.debug("Entering getDeclaredTargetXpdmSites() ...");
		// Create the list containing sites to display
		XPGAdaptorInfraConfigLoader configLoader = XPGAdaptorInfraConfigLoader.getInstance();
		String siteNamesFromProperty = configLoader.getProperty("xPDMSiteIDs");

		// Logging the value
		logger.debug("Target Xpdm Sites from property = " + siteNamesFromProperty);

		// Splits on commas without trimming, so "S1, S2" yields "S1" and " S2", and an empty
		// property yields one empty entry.
		String[] siteNamesFromPropertyAsArray = siteNamesFromProperty.split(",");
		StringList siteNamesAsList = new StringList();
		for (int i = 0; i < siteNamesFromPropertyAsArray.length; i++) {
			siteNamesAsList.addElement(siteNamesFromPropertyAsArray[i]);
		}
		logger.debug("Target Xpdm Sites from list:" + siteNamesAsList);

		logger.debug("Exiting getDeclaredTargetXpdmSites() ...");
		return siteNamesAsList;
	}

	/**
	 * JPO method to generate export request.
	 * 
	 * @param context ENOVIA context
	 * @param args : ENOVIA JPO arguments
	 * @return 0 on success, 1 on error
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public int sendRequest(Context context, String[] args) throws Exception {

		logger.debug("Entering sendRequest() ...");

		// rc is set to 1 only in the catch; printStackTrace is cleared before expected validation
		// failures so that only their message is logged, not the stack.
		int rc = 0;
		boolean printStackTrace = true;
		// language used to format error messages
		String language = context.getSession().getLanguage();
		// alert starts as the generic exception text and is replaced on specific outcomes;
		// whatever it holds after the try/catch is the message shown to the user.
		String alert = EnoviaResourceBundle.getProperty(context, XPGADAPTORINFRA_SUITE, "XPGAdaptorInfra.Alert.Exception",
				language);

		BusinessObject bo = null;
		try {
			// requestMap carries the dialog selections such as the target sites, while paramMap
			// carries the id of the object the command was run on.
			HashMap jpoArgs = (HashMap) JPO.unpackArgs(args);
			HashMap requestMap = (HashMap) jpoArgs.get("requestMap");
			if (requestMap == null) {
				printStackTrace = false;
				throw new Exception("Mandatory 'requestMap' map not found in JPO args.");
			}

			HashMap paramMap = (HashMap) jpoArgs.get("paramMap");
			if (paramMap == null) {
				printStackTrace = false;
				throw new Exception("Mandatory 'paramMap' map not found in JPO args.");
			}

			String oid = (String) paramMap.get("objectId");
			if (oid == null) {
				printStackTrace = false;
				throw new Exception("Mandatory 'objectId' property not found in map 'paramMap'.");
			}

			logger.debug("Object Id of the current object : " + oid);

			String[] destinationSites = (String[]) requestMap.get("SELECTED_TARGET_XPDM_SITE_LIST");
			if (destinationSites == null) {
				printStackTrace = false;
				throw new Exception("Mandatory 'SELECTED_TARGET_XPDM_SITE_LIST' property not found in map 'requestMap'.");
			}

			// Joins the selected sites with commas, e.g. {"S1","S2"} becomes "S1,S2"; this string
			// is the destination list passed to sendEvent.
			StringBuilder sitesBuilder = new StringBuilder();
			for (int i = 0; i < destinationSites.length; i++) {
				if (0 != i) {
					sitesBuilder.append(",");
				}
				sitesBuilder.append(destinationSites[i]);
			}
			logger.debug("Request will be sent to : " + sitesBuilder.toString());

			bo = new BusinessObject(oid);
			bo.open(context);
			// Get object type of the business object
			String type = bo.getTypeName();
			if (type == null || "".equals(type)) {
				printStackTrace = false;
				throw new Exception("Cannot obtain business type of object with oid: " + oid);
			}
			logger.debug("Business type name: " + type);

			logger.debug("Looking for top supported type for Xpdm exchange  ...");
			// The top supported type, not the object's own type, drives the support test, the
			// event name and the check-map lookup that follow.
			String topSupportedType = XPGEventUtil.lookForTopSupportedType(context, type);

			logger.debug("Get event name checking first if top supported type is really supported ...");
			boolean isTypeSupported = XPGEventUtil.isObjectTypeSupportedForXpdmExchange(topSupportedType);
			// Unlike the other validation failures, this one leaves printStackTrace true, so its
			// stack trace is logged.
			if (!isTypeSupported) {
				// Not supported
				throw new Exception("Object type not supported for XPDM exchange. Business type is: " + type);
			}
			String eventName = XPGEventUtil.getEventName(topSupportedType);

			if (eventName == null || "".equals(eventName)) {
				printStackTrace = false;
				throw new Exception("Cannot set XPDM exchange name for object with oid: " + oid);
			}

			// The dump keyword makes MQL print only the selected value, so the result is the bare
			// physical id.
			String physicalId = MqlUtil.mqlCommand(context, "print bus $1 select physicalid dump", new String[] { oid });
			if (physicalId == null || "".equals(physicalId)) {
				printStackTrace = false;
				throw new Exception("Cannot obtain physical id of object with oid: " + oid);
			}

			logger.debug("Physical id: " + physicalId);

			Properties eventProperties = new Properties();
			// Add the object physical id to the properties
			StringBuilder stringBuilder = new StringBuilder();
			// Builds the identifier in the form type/physicalid, e.g. "Part/" followed by the id.
			stringBuilder.append(type);
			stringBuilder.append('/');
			stringBuilder.append(physicalId);

			eventProperties.setProperty("SourceObjectsIdentifiers", stringBuilder.toString());

			// Fill description for the request
			stringBuilder = new StringBuilder();
			XPGEventUtil.getEventDescriptionFromBO(context, bo, stringBuilder);
			// The object is closed here on the success path, and in the catch below after an exception.
			bo.close(context);
			eventProperties.setProperty("Description",
					"Sent from 'Send To XPDM' on object" + stringBuilder.toString());

			logger.debug("Looking if we have a check to do before sending XPDM request ...");
			// The map is filled lazily once per class load, under the class lock.
			initCheckBeforeSendingXpdmRequestClassNames();
			// Only "Part" is mapped, so objects whose top supported type is anything else skip the
			// pre-send check entirely.
			String checkJpo = sCheckBeforeSendingXpdmRequestClassNames.get(topSupportedType);
			if (null == checkJpo) {
				logger.debug("No check to do before sending XPDM request: no class name found for type  {}", type);
			} else {
				logger.debug("Found class name for checking. Name of class is: {}", checkJpo);

				logger.debug("Loading class ...");
				Class<?> checkClass = Class.forName(checkJpo);
				if (null == checkClass) {
					throw new Exception("Class [" + checkJpo + "] not found.");
				}
				Class<?>[] parameterType = new Class[2];
				parameterType[0] = Context.class;
				parameterType[1] = String.class;
				logger.debug("Loading method  {}", METHOD_CHECK_BEFORE_SENDING_XPDM_REQUEST);
				Method method = checkClass.getMethod(METHOD_CHECK_BEFORE_SENDING_XPDM_REQUEST, parameterType);
				if (null == method) {
					throw new Exception("Method [" + METHOD_CHECK_BEFORE_SENDING_XPDM_REQUEST + "] not found in class:[" + checkJpo + "]");
				}

				logger.debug("Calling method ...");
				// The null receiver means the check method must be static; its map must hold a
				// Boolean under "resultCheckCode" and may hold a "resultCheckMessage" string.
				HashMap returnMap = (HashMap) method.invoke(null, context, oid);
				if (null == returnMap) {
					throw new Exception("Returned Map from checking before sending XPDM request is null");
				}

				Boolean resultCheckCodeAsBoolean = (Boolean) returnMap.get("resultCheckCode");
				if (null == resultCheckCodeAsBoolean) {
					throw new Exception("Returned Code from checking before sending XPDM request is null");
				}

				logger.debug("Testing result ...");
				// On a failed check the alert becomes the check's own message, or the localized
				// default when that message is missing or empty, so the user sees that text rather
				// than the exception message thrown next.
				if (!resultCheckCodeAsBoolean) {
					String resultCheckMessage = (String) returnMap.get("resultCheckMessage");
					// Add the message to the returned exception
					if (null == resultCheckMessage || "".equals(resultCheckMessage)) {
						logger.debug("Returned Message from checking before sending XPDM request is null or blank. Use default one.");
						alert = EnoviaResourceBundle.getProperty(context, XPGADAPTORINFRA_SUITE,
								"XPGAdaptorInfra.Alert.CheckBeforeSendingXPDMRequestFailed", language);
					} else {
						alert = resultCheckMessage;
					}
					throw new Exception("Check before sending XPDM request failed.");
				}
				logger.debug("Check before sending XPDM request succeeded.");
			}

			logger.debug("Sending request ...");

			StringBuilder resultMessage = new StringBuilder();
			boolean isSuccess = false;
			try {
				// A server exception is logged and treated the same as an unsuccessful send,
				// producing the generic "not sent" alert.
				isSuccess = XPGEventUtil.sendEvent(eventName, context.getUser(), sitesBuilder.toString(), eventProperties, resultMessage);
			} catch (XPGServerException e) {
				logger.error("Error : " + e.getMessage());
			}
			// A false return and a caught server exception end the same way: the localized "not
			// sent" text becomes both the exception message and the user alert.
			if (!isSuccess) {
				printStackTrace = false;
				alert = EnoviaResourceBundle.getProperty(context, XPGADAPTORINFRA_SUITE, "XPGAdaptorInfra.Alert.RequestNotSent", language);
				throw new Exception(alert);
			}

			// OK !
			alert = EnoviaResourceBundle.getProperty(context, XPGADAPTORINFRA_SUITE, "XPGAdaptorInfra.Alert.RequestSent", language);
			logger.debug(alert);
		} catch (Exception e) {
			logger.error("Error : " + e.getMessage());
			rc = 1;
			if (printStackTrace) {
				for (StackTraceElement s : e.getStackTrace()) {
					logger.error(s.toString());
				}
			}
			// Closes the object only if the exception happened between open and the close on the
			// success path.
			if (bo != null && bo.isOpen()) {
				bo.close(context);
			}
		}

		// Shows the alert to the user as an error when rc is 1, otherwise as an informational
		// notice; the alert is passed as the $1 argument, not spliced into the command.
		if (0 != rc) {
			MqlUtil.mqlCommand(context, "error $1", new String[] { alert });
		} else {
			MqlUtil.mqlCommand(context, "notice $1", new String[] { alert });
		}

		logger.debug("Exiting sendRequest() ...");

		return rc;
	}

	/**
	 * Synchronized and idempotent: the first caller creates and fills the map, and every later
	 * call returns at the null check, so concurrent first uses cannot build it twice.
	 */
	private static synchronized void initCheckBeforeSendingXpdmRequestClassNames() {
		logger.debug("Entering initCheckBeforeSendingXpdmRequestClassNames() ...");
		if (null != sCheckBeforeSendingXpdmRequestClassNames) {
			return;
		}
		sCheckBeforeSendingXpdmRequestClassNames = new HashMap<String, String>();
		sCheckBeforeSendingXpdmRequestClassNames.put("Part", "com.ds.enovia.xpg.utils.xpgMiscUtilities");
		logger.debug("Exiting initCheckBeforeSendingXpdmRequestClassNames() ...");

	}
}
