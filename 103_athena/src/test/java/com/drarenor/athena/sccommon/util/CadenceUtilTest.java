/*
 * Starts a TChannel server that answers Cadence's RegisterDomain on the frontend port, then calls
 * CadenceUtil.registerDomain twice with the same request. The handler records every domain name it
 * receives. It answers a repeat with DomainAlreadyExistsError and an error response code. The test
 * checks that both calls reach the server and that the second call's existing-domain answer does
 * not escape registerDomain as an exception.
 */
package com.drarenor.athena.sccommon.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarenor.athena.sccommon.ScTestApplication;
import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.uber.cadence.DomainAlreadyExistsError;
import com.uber.cadence.RegisterDomainRequest;
import com.uber.cadence.WorkflowService;
import com.uber.tchannel.api.ResponseCode;
import com.uber.tchannel.api.TChannel;
import com.uber.tchannel.api.handlers.ThriftRequestHandler;
import com.uber.tchannel.messages.ThriftRequest;
import com.uber.tchannel.messages.ThriftResponse;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = ScTestApplication.class)
class CadenceUtilTest {

    @Test
    void registerDomainRegistersOnceAndToleratesAnExistingDomain() throws Exception {
        // A copy-on-write list, because the handler runs on TChannel threads while the test thread
        // reads the list at the end.
        List<String> domains = new CopyOnWriteArrayList<>();
        // the Cadence frontend's RegisterDomain over TChannel, as the client calls it
        TChannel frontend = new TChannel.Builder("cadence-frontend").setServerHost(InetAddress.getByName("127.0.0.1"))
                .setServerPort(ConfigConstant.CADENCE_FRONTEND_PORT).build();
        frontend.makeSubChannel("cadence-frontend").register("WorkflowService::RegisterDomain",
                new ThriftRequestHandler<WorkflowService.RegisterDomain_args, WorkflowService.RegisterDomain_result>() {
                    @Override
                    public ThriftResponse<WorkflowService.RegisterDomain_result> handleImpl(ThriftRequest<WorkflowService.RegisterDomain_args> request) {
                        String name = request.getBody(WorkflowService.RegisterDomain_args.class).getRegisterRequest().getName();
                        WorkflowService.RegisterDomain_result result = new WorkflowService.RegisterDomain_result();
                        // The check runs before the add, so the first name gets OK and any repeat
                        // gets the exists error.
                        boolean exists = domains.contains(name);
                        domains.add(name);
                        if (exists) {
                            result.setDomainExistsError(new DomainAlreadyExistsError("domain " + name + " exists"));
                        }
                        return new ThriftResponse.Builder<WorkflowService.RegisterDomain_result>(request).setBody(result)
                                .setResponseCode(exists ? ResponseCode.Error : ResponseCode.OK).build();
                    }
                });
        // sync() blocks until the server is bound, so the client calls below cannot race the
        // listen.
        frontend.listen().sync();
        try {
            RegisterDomainRequest request = new RegisterDomainRequest().setName(ConfigConstant.DEFAULT_DOMAIN)
                    .setWorkflowExecutionRetentionPeriodInDays(ConfigConstant.RETENTION_PERIOD_IN_DAYS);
            CadenceUtil.registerDomain(request);
            CadenceUtil.registerDomain(request);

            // Two equal entries prove the second call was sent to the server rather than skipped.
            assertEquals(List.of("athena", "athena"), domains);
        } finally {
            frontend.shutdown();
        }
    }
}
