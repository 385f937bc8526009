/*
 * Module initialisation hook that only logs that the ITSYS module has loaded.
 */
package com.drarenor.athena.itsys.api.service.impl;

import com.drarenor.athena.itsys.api.service.IOnLoadService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OnLoadService implements IOnLoadService {
	private Log log = LogFactory.getLog(this.getClass());

	public OnLoadService() {
		super();
	}

	@Override
	public void onLoad() {
		// No other setup happens here; only the log line.
		log.info("Module ITSYS load");
	}
}
