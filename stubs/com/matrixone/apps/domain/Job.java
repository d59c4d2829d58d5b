// Stand-in for the ENOVIA framework's Job: there is no job queue here, so createAndSubmit runs the job's method at once.
package com.matrixone.apps.domain;

import matrix.db.Context;
import matrix.db.JPO;

public class Job {

	private final String program;
	private final String method;
	private final String[] args;

	public Job(String program, String method, String[] args, boolean notify) {
		this.program = program;
		this.method = method;
		this.args = args;
	}

	/**
	 * These settings are dropped here, unlike the framework's Job, which stores them.
	 */
	public void setTitle(String title) {
	}

	public void setDescription(String description) {
	}

	public void setAllowreexecute(String allow) {
	}

	public void setActionOnCompletion(String action) {
	}

	public void setNotifyOwner(String notify) {
	}

	public void setProgressPercent(int percent) {
	}

	public void createAndSubmit(Context context) throws Exception {
		JPO.invoke(context, program, new String[0], method, args);
	}

	public void setStartDate(Context context) {
	}
}
