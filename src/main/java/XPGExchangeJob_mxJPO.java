import com.ds.enovia.XPG.Adaptor.ProcessingServices.XPGExchangeProcessingResult;
import com.ds.enovia.XPG.Adaptor.ProcessingServices.XPGExchangeProcessingSelector;
import com.ds.enovia.XPG.AdaptorInfra.Util.LoggerUtil;
import com.matrixone.apps.domain.Job;

import java.util.HashMap;
import java.util.Properties;

import matrix.db.Context;
import matrix.db.JPO;

import org.slf4j.Logger;

public class XPGExchangeJob_mxJPO implements Job.BackgroundJob {

	private static final String JOB_ID = "Job ID";

	private static Logger logger = LoggerUtil.getAdaptorInfraServerLogger(XPGExchangeJob_mxJPO.class);

	protected Context mContext = null;
	
	protected Job mJob = null;

	protected String mJobId = null;

	/**
	 * Constructor.
	 * 
	 * @param context : ENOVIA context
	 * @param args : standard ENOVIA JPO arguments for background job call
	 * @throws Exception
	 */
	public XPGExchangeJob_mxJPO(Context context, String[] args) throws Exception {

		logger.debug("Enter constructor() ...");
		mContext = context;
		// Retrieve the job from where method is called
		if (args != null && args.length > 0) {
			// The job is resolved only when arguments are present; with no arguments mJob and
			// mJobId stay null and a later exchangeCommon call would fail on mJob.
			HashMap programMap = (HashMap) JPO.unpackArgs(args);
			mJobId = (String) programMap.get(JOB_ID);
			logger.debug("Job Id is: [ {} ]", mJobId);
			mJob = Job.getInstance(context, mJobId);
			logger.debug("Job name is: [ {} ]", mJob.getName());
		}
	}

	public Job getJob() {
		return mJob;
	}

	public void setJob(Job mJob) {
		this.mJob = mJob;
	}

	/**
	 * Export entry point method for background job.
	 * 
	 * @param context ENOVIA context
	 * @param args JPO arguments (properties from UI)
	 * @throws Exception
	 */
	public void exchangeExport(Context context, String[] args) throws Exception {

		logger.info("Export started ...");

		logger.debug("Prepare processing properties from JPO arguments ...");
		Properties propertiesAsMap = new Properties();
		if (args == null || args.length == 0) {
			// No parameter is not allowed
			throw new Exception("Empty arguments.");
		}

		// Parity must be kept between keys and values
		if (0 != (args.length % 2)) {
			throw new Exception("Number of arguments incorrect: [" + args.length + "]");
		}

		// Fill processing properties
		for (int i = 0; i < args.length / 2; i++) {
			String key = args[2 * i];
			String value = args[2 * i + 1];
			propertiesAsMap.setProperty(key, value);
			logger.debug("Added property: Name:[ {} ] ; Value : [ {} ] ", key, value);
		}

		logger.debug("Check mandatory processing properties ...");
		checkProcessingProperty(propertiesAsMap, "ExchangeType");
		checkProcessingProperty(propertiesAsMap, "TargetSiteIds");
		checkProcessingProperty(propertiesAsMap, "FileServerPlaceHolderId");
		checkProcessingProperty(propertiesAsMap, "DataFileName");
		checkProcessingProperty(propertiesAsMap, "AttachmentsFileName");
		checkProcessingProperty(propertiesAsMap, "SourceObjectsIdentifiers");
		checkProcessingProperty(propertiesAsMap, "Info");
		// Add Job id property
		propertiesAsMap.setProperty("JobId", mJobId);
		logger.debug("Added property: Name:[JobId]; Value:[ {} ]", mJobId);

		// Perform common processing
		exchangeCommon(context, propertiesAsMap, "export");

	}

	/**
	 * Import entry point method for background job.
	 * 
	 * @param context ENOVIA context
	 * @param args JPO arguments (properties from UI)
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void exchangeImport(Context context, String[] args) throws Exception {

		logger.info("Import started ...");

		logger.debug("Prepare processing properties from JPO arguments ...");
		Properties propertiesAsMap = new Properties();
		// Unlike export, import accepts no arguments at all, but the mandatory checks below then
		// reject an empty property set.
		if (args != null && args.length != 0) {
			// Parity must be kept between keys and values
			if (0 != args.length % 2) {
				throw new Exception("Number of arguments incorrect: [" + args.length + "]");
			}

			// Fill processing properties
			for (int i = 0; i < args.length / 2; i++) {
				String key = args[2 * i];
				String value = args[2 * i + 1];
				propertiesAsMap.setProperty(key, value);
				logger.debug("Added property: Name:[" + key + "]; Value:[" + value + "]");
			}
		}

		logger.debug("Check mandatory processing properties ...");
		checkProcessingProperty(propertiesAsMap, "ExchangeType");
		checkProcessingProperty(propertiesAsMap, "SourceSiteId");
		checkProcessingProperty(propertiesAsMap, "FileServerPlaceHolderId");
		checkProcessingProperty(propertiesAsMap, "DataFileName");
		checkProcessingProperty(propertiesAsMap, "Info");
		// Add Job id property
		propertiesAsMap.setProperty("JobId", mJobId);
		logger.debug("Added property: Name:[JobId]; Value:[ {} ]", mJobId);

		// Perform common processing
		exchangeCommon(context, propertiesAsMap, "import");

	}

	/**
	 * 
	 * @param context : ENOVIA context
	 * @param properties : processing properties
	 * @param exchangeType : import/export
	 * @throws Exception
	 */
	public void exchangeCommon(Context context, Properties properties, String exchangeType) throws Exception {

		try {
			logger.info("Calling exchange processing selector ...");
			// The second argument is passed through as is; its meaning is defined by the selector,
			// not here.
			XPGExchangeProcessingSelector exchangeProcessingSelector = new XPGExchangeProcessingSelector(context, 4);
			XPGExchangeProcessingResult exchangeProcessingResult = null;
			// Any value other than exactly "export" runs the import path, so an unexpected or
			// misspelled type silently becomes an import.
			if (0 == "export".compareTo(exchangeType)) {
				exchangeProcessingResult = exchangeProcessingSelector.exchangeExport(properties);
			} else {
				exchangeProcessingResult = exchangeProcessingSelector.exchangeImport(properties);
			}

			logger.info("Exchange processing selector ended with result: [" + exchangeProcessingResult.getFriendlyName() + "]");

			logger.debug("Setting BackgroundJob attributes ...");
			if (exchangeProcessingResult.isOk()) {
				// Job status is set from the result, and the result message is stored even on
				// success, where it may be informational.
				mJob.finish(mContext, "Succeeded");
			} else {
				mJob.finish(mContext, "Failed");
			}
			mJob.setErrorMessage(exchangeProcessingResult.getMessage());
			mJob.synchronize(mContext);

		} catch (Exception e) {
			// Failures from the selector are recorded on the job and not rethrown, so the caller
			// returns normally; only the stack trace is logged, not the message.
			mJob.finish(mContext, "Failed");
			mJob.setErrorMessage(e.getMessage());
			mJob.synchronize(mContext);
			for (StackTraceElement s : e.getStackTrace()) {
				logger.error(s.toString());
			}

		}

		logger.info("Exit {}", exchangeType);
	}

	/**
	 * Check the existence of the property which key is the first parameter.
	 * 
	 * @param propertiesAsMap : properties
	 * @param key : the property key to be checked
	 * @throws Exception
	 */
	private void checkProcessingProperty(Properties propertiesAsMap, String key) throws Exception {
		// Only absence is rejected; an empty string value passes this check.
		if (null == propertiesAsMap.getProperty(key)) {
			throw new Exception("Mandatory processing property [" + key + "] is null.");
		}
	}
}
