/*
 * Checks XPGExchangeRequest_mxJPO against a gateway stub that is started before each test and
 * stopped after it, so every test sees only its own events. The assertions expect settings that
 * declare the target sites S1 and S2, require BOM type EBOM, and name the event XPDMExchangePart
 * for Part. Each test puts one object in the Context and sends a request for it. It then compares
 * the notices or errors, the return code and the events the gateway received.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gateway.XPGGateway;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import matrix.db.Context;
import matrix.db.JPO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class XPGExchangeRequestTest {

	private final Context context = new Context("creator", "en");

	private XPGGateway gateway;

	@Before
	public void startGateway() throws Exception {
		gateway = new XPGGateway();
		// Makes "Part" the parent of "Electrical Part" for lookForTopSupportedType.
		context.typeParents.put("Electrical Part", "Part");
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	/**
	 * For oid "1" this gives name P-1 and physicalid PID-1, which the assertions expect as
	 * "Part/PID-1" and "Part P-1 A".
	 */
	private void putObject(String oid, String type, String bomType) {
		HashMap<String, String> object = new HashMap<String, String>();
		object.put("type", type);
		object.put("name", "P-" + oid);
		object.put("revision", "A");
		object.put("physicalid", "PID-" + oid);
		object.put("attribute[BOM_Type]", bomType);
		context.objects.put(oid, object);
	}

	private int sendRequest(String oid) throws Exception {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("SELECTED_TARGET_XPDM_SITE_LIST", new String[] { "S1", "S2" });
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// A null oid leaves objectId out of paramMap, which the refusal test uses.
		if (oid != null) {
			paramMap.put("objectId", oid);
		}
		HashMap<String, Object> programMap = new HashMap<String, Object>();
		programMap.put("requestMap", requestMap);
		programMap.put("paramMap", paramMap);
		return new XPGExchangeRequest_mxJPO(context, null).sendRequest(context, JPO.packArgs(programMap));
	}

	@Test
	public void targetSitesAreTheConfiguredOnes() throws Exception {
		assertEquals(Arrays.asList("S1", "S2"), new XPGExchangeRequest_mxJPO(context, null).getDeclaredTargetXpdmSites(context, null));
	}

	@Test
	public void sendRequestForAPartSendsItsEvent() throws Exception {
		putObject("1", "Part", "EBOM");

		assertEquals(0, sendRequest("1"));
		assertEquals(Arrays.asList("The XPDM request was sent."), context.notices);
		assertEquals(1, gateway.events.size());
		Properties event = gateway.events.get(0);
		assertEquals("XPDMExchangePart", event.getProperty("EventName"));
		assertEquals("Part/PID-1", event.getProperty("SourceObjectsIdentifiers"));
		assertEquals("S1,S2", event.getProperty("TargetSiteIds"));
		assertEquals("creator", event.getProperty("User"));
		// The object part of the description is appended by getEventDescriptionFromBO, which adds
		// a space before the type, name and revision.
		assertEquals("Sent from 'Send To XPDM' on object Part P-1 A", event.getProperty("Description"));
	}

	@Test
	public void aSubtypeOfPartSendsThePartEvent() throws Exception {
		putObject("2", "Electrical Part", "EBOM");

		assertEquals(0, sendRequest("2"));
		// The event name comes from the top supported type, "Part".
		assertEquals("XPDMExchangePart", gateway.events.get(0).getProperty("EventName"));
		// The identifier keeps the object's own type, not the top supported type.
		assertEquals("Electrical Part/PID-2", gateway.events.get(0).getProperty("SourceObjectsIdentifiers"));
	}

	@Test
	public void aPartOfAnotherBomTypeIsNotSent() throws Exception {
		putObject("3", "Electrical Part", "MBOM");

		assertEquals(1, sendRequest("3"));
		// The BOM check compares MBOM with the EBOM setting, and this is the message it builds
		// when they differ.
		assertEquals(Arrays.asList("Only parts of BOM type 'EBOM' can be sent; this part's BOM type is 'MBOM'."), context.errors);
		assertTrue(gateway.events.isEmpty());
	}

	@Test
	public void aMissingObjectIdOrAnUnsupportedTypeIsRefused() throws Exception {
		// "Document" has no parent in typeParents, so the climb stops at once, and no event is
		// expected for it.
		putObject("4", "Document", "");

		assertEquals(1, sendRequest(null));
		assertEquals(1, sendRequest("4"));
		String alert = "The XPDM request could not be sent because of an error.";
		// A missing object id and an unsupported type are expected to give the same generic error.
		assertEquals(Arrays.asList(alert, alert), context.errors);
		assertTrue(gateway.events.isEmpty());
	}

	@Test
	public void aGatewayThatIsDownGetsTheNotSentAlert() throws Exception {
		putObject("5", "Part", "EBOM");
		// With the server stopped, the HTTP send fails with an IOException, which sendEvent turns
		// into an XPGServerException; a distinct alert is expected for it.
		gateway.stop();

		assertEquals(1, sendRequest("5"));
		assertEquals(Arrays.asList("The XPDM request was not sent: the XPDM gateway did not accept it."), context.errors);
	}
}
