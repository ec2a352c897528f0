/*
 * Stand-in for the PLM server's background job: a job is an object of the context's in-memory database;
 * synchronize writes its status and message into that object.
 */
package com.matrixone.apps.domain;

import java.util.Map;

import matrix.db.Context;

public class Job {

	public interface BackgroundJob {
	}

	private final Map<String, String> object;

	private String status;

	private String errorMessage;

	private Job(Map<String, String> object) {
		this.object = object;
	}

	public static Job getInstance(Context context, String id) throws Exception {
		Map<String, String> object = context.objects.get(id);
		if (object == null) {
			throw new Exception("Job [" + id + "] does not exist.");
		}
		return new Job(object);
	}

	public String getName() {
		return object.get("name");
	}

	public void finish(Context context, String status) {
		this.status = status;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void synchronize(Context context) {
		object.put("status", status);
		object.put("message", errorMessage);
	}
}
