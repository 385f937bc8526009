/*
 * Checks that the request hook copies the trace id from the context chain into a header on an
 * outgoing POST.
 */
package com.galritor.agile.biz.drarenor.esp;

import static org.assertj.core.api.Assertions.assertThat;

import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import java.util.Map;
import org.apache.http.client.methods.HttpPost;
import org.junit.jupiter.api.Test;

class EspSdkHookTest {

    @Test
    void requestHookCopiesContextChainHeaders() {
        JaMapContextChain.getInstance().inherit(Map.of(JaMDC.TraceId, "trace-esp-1"));
        HttpPost post = new HttpPost("http://localhost:9999/CROSS/RESTful");
        // The chain is removed in finally so its trace id does not leak into later tests on this
        // thread.
        try {
            EspSdkHook.RequestHook.apply(post);
        } finally {
            JaMapContextChain.getInstance().remove();
        }

        // The header name is the same JaMDC key that was put into the chain.
        assertThat(post.getFirstHeader(JaMDC.TraceId).getValue()).isEqualTo("trace-esp-1");
    }
}
