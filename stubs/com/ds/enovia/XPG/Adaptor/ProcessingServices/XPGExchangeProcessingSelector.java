/*
 * Stand-in for the exchange processing engine. The file server's folder of FileServerPlaceHolderId lies
 * under the system temp folder. Export writes the data file (source objects, target sites and info) and
 * the attachments file there; import reads the data file back.
 */
package com.ds.enovia.XPG.Adaptor.ProcessingServices;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import matrix.db.Context;

public class XPGExchangeProcessingSelector {

	public XPGExchangeProcessingSelector(Context context, int mode) {
	}

	public XPGExchangeProcessingResult exchangeExport(Properties properties) throws IOException {
		Path folder = Files.createDirectories(fileServerFolder(properties));
		Properties data = new Properties();
		for (String key : new String[] { "SourceObjectsIdentifiers", "TargetSiteIds", "Info" }) {
			data.setProperty(key, properties.getProperty(key));
		}
		Path dataFile = folder.resolve(properties.getProperty("DataFileName"));
		try (Writer writer = Files.newBufferedWriter(dataFile)) {
			data.store(writer, "Export of job " + properties.getProperty("JobId"));
		}
		Files.write(folder.resolve(properties.getProperty("AttachmentsFileName")), new byte[0]);
		return new XPGExchangeProcessingResult(true, "Export done", "Exported " + data.getProperty("SourceObjectsIdentifiers")
				+ " for sites " + data.getProperty("TargetSiteIds") + " into " + dataFile);
	}

	public XPGExchangeProcessingResult exchangeImport(Properties properties) throws IOException {
		Path dataFile = fileServerFolder(properties).resolve(properties.getProperty("DataFileName"));
		if (!Files.isRegularFile(dataFile)) {
			return new XPGExchangeProcessingResult(false, "Import failed", "Data file not found: " + dataFile);
		}
		Properties data = new Properties();
		try (Reader reader = Files.newBufferedReader(dataFile)) {
			data.load(reader);
		}
		return new XPGExchangeProcessingResult(true, "Import done", "Imported " + data.getProperty("SourceObjectsIdentifiers")
				+ " from site " + properties.getProperty("SourceSiteId"));
	}

	private static Path fileServerFolder(Properties properties) {
		return Paths.get(System.getProperty("java.io.tmpdir"), properties.getProperty("FileServerPlaceHolderId"));
	}
}
