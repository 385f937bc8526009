package com.drarenor.athena.executionengine.util;

import com.drarenor.athena.esp.sdk.Invoker;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;

/**
 * Calls of the other platform services.
 */
public class PlatformServiceUtils {

    /**
     * Synchronous ESP call.
     */
    public static ResponseModel callEsp(RequestModel requestModel) throws Exception {
        // Blocks until ESP answers; any failure of the call propagates to the caller.
        return Invoker.invokeRestSync(requestModel);
    }
}
