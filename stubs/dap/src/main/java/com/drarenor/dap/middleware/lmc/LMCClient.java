// A stand-in for the platform's DAP framework: the LMC client; writes each event log as JSON to the program's log (logger "LMC").
package com.drarenor.dap.middleware.lmc;

import com.drarenor.dap.middleware.lmc.http.comm.ServiceClient;
import com.drarenor.dap.middleware.lmc.request.SaveEventLog;
import com.drarenor.dap.middleware.lmc.util.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LMCClient {

    private static final Logger LOG = LoggerFactory.getLogger("LMC");

    private final String endpoint;
    private final String appName;

    public LMCClient(String endpoint, String appName, ServiceClient serviceClient) {
        this.endpoint = endpoint;
        this.appName = appName;
    }

    public void saveEventLog(SaveEventLog eventLog, String userToken) {
        LOG.info("[{}] event log for {}: {}", appName, endpoint, JsonUtils.toJson(eventLog));
    }
}
