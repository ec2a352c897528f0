/*
 * Checks the export and import of XPGExchangeJob_mxJPO against the selector stub, using a JUnit
 * TemporaryFolder as the file server. By default, TemporaryFolder creates its root under
 * java.io.tmpdir, the same folder the selector stub resolves FileServerPlaceHolderId under.
 * Passing the root's name therefore makes the stub read and write inside the temporary folder,
 * which is deleted after each test. Each test reads the job's outcome from the status and message
 * entries of its object in the Context.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import matrix.db.Context;
import matrix.db.JPO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XPGExchangeJobTest {

	@Rule
	public TemporaryFolder fileServer = new TemporaryFolder();

	/**
	 * JUnit builds a new instance for each test, so each test starts with an empty in-memory
	 * database.
	 */
	private final Context context = new Context("creator", "en");

	private XPGExchangeJob_mxJPO newJob(String jobId) throws Exception {
		// Puts an empty object under the job id before the job is built; the assertions later read
		// status and message from this same map.
		context.objects.put(jobId, new HashMap<String, String>());
		HashMap<String, String> programMap = new HashMap<String, String>();
		programMap.put("Job ID", jobId);
		return new XPGExchangeJob_mxJPO(context, JPO.packArgs(programMap));
	}

	/**
	 * Seven name/value pairs, fourteen elements, with the Info pair last.
	 */
	private String[] exportArgs() {
		return new String[] { "ExchangeType", "XPDMExchangePart", "TargetSiteIds", "S1,S2", "FileServerPlaceHolderId",
				fileServer.getRoot().getName(), "DataFileName", "data.properties", "AttachmentsFileName", "attachments.zip",
				"SourceObjectsIdentifiers", "Part/PID-1", "Info", "Sent from 'Send To XPDM'" };
	}

	private String[] importArgs(String dataFileName) {
		return new String[] { "ExchangeType", "XPDMExchangePart", "SourceSiteId", "S1", "FileServerPlaceHolderId",
				fileServer.getRoot().getName(), "DataFileName", dataFileName, "Info", "Sent from 'Send To XPDM'" };
	}

	@Test
	public void exportWritesTheDataFileAndSucceeds() throws Exception {
		newJob("export").exchangeExport(context, exportArgs());

		assertEquals("Succeeded", context.objects.get("export").get("status"));
		Properties data = new Properties();
		// Reads the file from the temporary root, which is where the stub wrote it.
		try (Reader reader = new FileReader(new File(fileServer.getRoot(), "data.properties"))) {
			data.load(reader);
		}
		assertEquals("Part/PID-1", data.getProperty("SourceObjectsIdentifiers"));
		assertEquals("S1,S2", data.getProperty("TargetSiteIds"));
		assertTrue(new File(fileServer.getRoot(), "attachments.zip").isFile());
	}

	@Test
	public void importOfTheExportedFileSucceeds() throws Exception {
		newJob("export").exchangeExport(context, exportArgs());
		// The import names the data file the export wrote just before, so the order of these two
		// calls matters.
		newJob("import").exchangeImport(context, importArgs("data.properties"));

		assertEquals("Succeeded", context.objects.get("import").get("status"));
		// The expected text joins the SourceObjectsIdentifiers from the data file with the
		// import's SourceSiteId S1.
		assertEquals("Imported Part/PID-1 from site S1", context.objects.get("import").get("message"));
	}

	@Test
	public void importOfAMissingFileFailsWithTheReason() throws Exception {
		newJob("import").exchangeImport(context, importArgs("missing.properties"));

		assertEquals("Failed", context.objects.get("import").get("status"));
		// Only the start of the message is compared, because the rest is the file's absolute path
		// under the temporary folder.
		assertTrue(context.objects.get("import").get("message").startsWith("Data file not found: "));
	}

	@Test
	public void wrongArgumentsAreRejected() throws Exception {
		XPGExchangeJob_mxJPO job = newJob("export");
		// Three elements cannot form name/value pairs; the message is expected to report that
		// count.
		Exception odd = assertThrows(Exception.class, () -> job.exchangeExport(context, new String[] { "ExchangeType", "x", "Info" }));
		assertEquals("Number of arguments incorrect: [3]", odd.getMessage());

		// Truncating to twelve elements drops the final Info pair.
		String[] withoutInfo = Arrays.copyOf(exportArgs(), 12);
		Exception missing = assertThrows(Exception.class, () -> job.exchangeExport(context, withoutInfo));
		assertEquals("Mandatory processing property [Info] is null.", missing.getMessage());
		// Stays null because nothing was written into the empty object newJob created.
		assertNull(context.objects.get("export").get("status"));
	}
}
