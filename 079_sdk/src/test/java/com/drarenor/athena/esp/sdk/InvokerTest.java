/*
 * Calls Invoker.invokeRestSync end to end against a local server on port 9999, after setting the
 * SDK's four base URLs. A reachable first URL lets the service's error answer come back in the
 * body. When nothing listens at the first URL, the call throws an InvocationException with code
 * 311.
 */
package com.drarenor.athena.esp.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.drarenor.athena.esp.sdk.exception.InvocationException;
import com.drarenor.athena.esp.sdk.init.EspSdkInitialize;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import org.junit.jupiter.api.Test;

/** ESP calls through the SDK facade, against the ESP/MDC stand-in of stubs/platform on 9999. */
class InvokerTest {

    /**
     * Builds an item.get request for tenant espTenant aimed at product E10 with uid e10-uid. The
     * first test's expected message repeats these values.
     */
    private static RequestModel itemGet() {
        RequestModel request = new RequestModel();
        request.setHostProd("Athena");
        request.setHostVer("1.0");
        request.setHostId("athena-host");
        request.setHostAcct("athena");
        request.setTenantId("espTenant");
        request.setServiceProd("E10");
        request.setServiceProdUid("e10-uid");
        request.setServiceName("item.get");
        request.setBodyJsonString("{\"std_data\":{\"parameter\":{\"item_no\":\"I01\"}}}");
        return request;
    }

    @Test
    void invokesEspAndReturnsItsAnswer() throws Exception {
        String platform = "http://localhost:9999";
        // All four base URLs point at the same local server.
        EspSdkInitialize.initConfig(platform, platform, platform, platform);

        ResponseModel response = Invoker.invokeRestSync(itemGet());

        // Code -1 arrives inside the response body rather than as an exception, so the call itself
        // completes.
        assertThat(response.getBodyJsonString())
                .contains("\"code\":\"-1\"")
                .contains("no product system E10 (uid e10-uid) of tenant espTenant is connected to carry out item.get");
    }

    @Test
    void unreachableEspIsInvocationError311() {
        // Only the first base URL changes, to port 1 where nothing listens, so the connection
        // fails while the other three stay reachable.
        EspSdkInitialize.initConfig("http://localhost:1", "http://localhost:9999", "http://localhost:9999", "http://localhost:9999");

        assertThatThrownBy(() -> Invoker.invokeRestSync(itemGet()))
                .isInstanceOfSatisfying(InvocationException.class, e -> assertThat(e.getErrorCode()).isEqualTo("311"));
    }
}
