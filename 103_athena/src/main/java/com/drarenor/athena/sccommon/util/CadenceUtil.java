/*
 * Registers a Cadence domain through a short-lived Thrift client built from the configured server
 * host and frontend port. An existing domain counts as success, and other Thrift failures are
 * logged instead of thrown.
 */
package com.drarenor.athena.sccommon.util;

import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.uber.cadence.DomainAlreadyExistsError;
import com.uber.cadence.RegisterDomainRequest;
import com.uber.cadence.serviceclient.ClientOptions;
import com.uber.cadence.serviceclient.IWorkflowService;
import com.uber.cadence.serviceclient.WorkflowServiceTChannel;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CadenceUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(CadenceUtil.class);
    //Construction method
    private CadenceUtil() {}

    public static void registerDomain(RegisterDomainRequest request){
        // A new client with a 5000 ms RPC timeout is opened for each call and closed after the
        // attempt.
        IWorkflowService cadenceService = new WorkflowServiceTChannel(ClientOptions.newBuilder()
                .setHost(ConfigConstant.CADENCE_SERVER_URL)
                .setPort(ConfigConstant.CADENCE_FRONTEND_PORT)
                .setRpcTimeout(5000L)
                .build());
        try{
            cadenceService.RegisterDomain(request);
            LOGGER.info("Successfully registered domain");
        }catch(DomainAlreadyExistsError e){
            // This subtype is caught before TException, so re-registration logs at info level, not
            // error.
            LOGGER.info("Domain[{}] is already registered", request.getName());
        }catch (TException e) {
            LOGGER.error("Failing registered domain", e);
        }
        cadenceService.close();
    }

}
