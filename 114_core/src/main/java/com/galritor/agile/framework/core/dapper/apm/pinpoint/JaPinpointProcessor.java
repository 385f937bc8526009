package com.galritor.agile.framework.core.dapper.apm.pinpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pinpoint APM puts its transaction id into the MDC as "PtxId".
 */
public class JaPinpointProcessor {

    private JaPinpointProcessor() {
    }

    /**
     * Public so other classes can log under this class's name.
     */
    public static final Logger Logger = LoggerFactory.getLogger(JaPinpointProcessor.class);
}
