/*
 * Runs the exchange end to end on the in-memory stubs and prints each result. It first fills a
 * Context with two parts, "Electrical Part" being a child of "Part", and starts the gateway stub,
 * which must be listening before any request is sent. It sends one request per part through
 * XPGExchangeRequest_mxJPO and prints the last notice or error. It then runs an export job and an
 * import job with properties built from the first event the gateway kept. runJob reads each job's
 * status and message back from the same Context.objects map the objects were put in.
 */
import gateway.XPGGateway;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * Plays the PLM server's part: lists the target sites, sends a part and a subtype of Part to XPDM, then
 * runs the export job of the first event the gateway received and the import job of the file it wrote.
 */
public class XPGExchangeExample {

	public static void main(String[] args) throws Exception {
		XPGGateway gateway = new XPGGateway();
		Context context = new Context("creator", "en");
		// Lets lookForTopSupportedType climb from "Electrical Part" to "Part"; "Part" has no
		// entry, so the MqlUtil stub returns "" for it and the climb stops there.
		context.typeParents.put("Electrical Part", "Part");
		// Keys are selectables read by "print bus ... select ... dump", for example
		// attribute[BOM_Type], which checkBeforeSendingXPDMRequest compares with the BOM_Type
		// setting.
		context.objects.put("1001", object("type", "Part", "name", "P-100", "revision", "A",
				"physicalid", "8d1c6c2e4f7a4b0c", "attribute[BOM_Type]", "EBOM"));
		context.objects.put("1002", object("type", "Electrical Part", "name", "EP-200", "revision", "B",
				"physicalid", "3f9a0b7d1e2c4d5a", "attribute[BOM_Type]", "EBOM"));
		context.objects.put("job-export", object("name", "XPDM export"));
		context.objects.put("job-import", object("name", "XPDM import"));

		// The second constructor argument is passed as null.
		XPGExchangeRequest_mxJPO request = new XPGExchangeRequest_mxJPO(context, null);
		System.out.println("Target sites: " + request.getDeclaredTargetXpdmSites(context, null));
		for (String oid : new String[] { "1001", "1002" }) {
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("SELECTED_TARGET_XPDM_SITE_LIST", new String[] { "S1", "S2" });
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("objectId", oid);
			HashMap<String, Object> programMap = new HashMap<String, Object>();
			programMap.put("requestMap", requestMap);
			programMap.put("paramMap", paramMap);
			// packArgs serializes the whole map into one Base64 string, so every value put in it,
			// including the String[] of sites, must be serializable.
			int rc = request.sendRequest(context, JPO.packArgs(programMap));
			// A return code of 0 shows the last notice and any other code shows the last error;
			// get(size() - 1) throws when the chosen list is empty.
			List<String> alerts = rc == 0 ? context.notices : context.errors;
			System.out.println("Send request for " + oid + ": " + rc + ", " + alerts.get(alerts.size() - 1));
		}

		// Index 0 holds the event for "1001" when that send reached the gateway; get throws if no
		// event arrived.
		Properties event = gateway.events.get(0);
		System.out.println("Gateway received: " + event);
		gateway.stop();
		// Properties go as alternating name/value pairs; the selector stub resolves
		// FileServerPlaceHolderId to a folder under the system temp folder.
		runJob(context, "job-export", "exchangeExport", "ExchangeType", event.getProperty("EventName"), "TargetSiteIds",
				event.getProperty("TargetSiteIds"), "SourceObjectsIdentifiers", event.getProperty("SourceObjectsIdentifiers"),
				"Info", event.getProperty("Description"), "FileServerPlaceHolderId", "xpg-fileserver", "DataFileName",
				"exchange.properties", "AttachmentsFileName", "attachments.zip");
		// Uses the same DataFileName as the export, so the import reads the file the export wrote,
		// with S1 as source site.
		runJob(context, "job-import", "exchangeImport", "ExchangeType", event.getProperty("EventName"), "SourceSiteId", "S1",
				"Info", event.getProperty("Description"), "FileServerPlaceHolderId", "xpg-fileserver", "DataFileName",
				"exchange.properties");
	}

	/**
	 * Any method name other than "exchangeExport" runs the import.
	 */
	private static void runJob(Context context, String jobId, String method, String... properties) throws Exception {
		HashMap<String, String> programMap = new HashMap<String, String>();
		programMap.put("Job ID", jobId);
		XPGExchangeJob_mxJPO job = new XPGExchangeJob_mxJPO(context, JPO.packArgs(programMap));
		if ("exchangeExport".equals(method)) {
			job.exchangeExport(context, properties);
		} else {
			job.exchangeImport(context, properties);
		}
		Map<String, String> jobObject = context.objects.get(jobId);
		System.out.println(method + " job: " + jobObject.get("status") + ", " + jobObject.get("message"));
	}

	/**
	 * Pairs alternate selectable and value, so ("type", "Part", "name", "P-100") gives {type=Part,
	 * name=P-100}; an odd count throws at index i + 1.
	 */
	private static HashMap<String, String> object(String... selectablesAndValues) {
		HashMap<String, String> object = new HashMap<String, String>();
		for (int i = 0; i < selectablesAndValues.length; i += 2) {
			object.put(selectablesAndValues[i], selectablesAndValues[i + 1]);
		}
		return object;
	}
}
