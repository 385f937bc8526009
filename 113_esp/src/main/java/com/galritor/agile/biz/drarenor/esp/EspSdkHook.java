/*
 * Holds static hooks for the ESP SDK's HTTP calls: before a request, context values are copied
 * onto the outgoing POST as headers; the response and exception hooks do nothing.
 */
package com.galritor.agile.biz.drarenor.esp;

import com.drarenor.athena.esp.sdk.model.MessageModel;
import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.meta.JaReturn2;
import com.galritor.agile.framework.meta.function.JaFunctionP;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.AbstractHttpMessage;

public class EspSdkHook {
    // Before Request
    public static final JaFunctionP<HttpPost> RequestHook = httpPost -> {
        // Each entry from the context chain's transmit() becomes a header through addHeader, which
        // appends, so same-named headers already on the request are kept.
        JaMapContextChain.getInstance().transmit().forEach(((AbstractHttpMessage) httpPost)::addHeader);
    };

    // After Response
    public static final JaFunctionP<JaReturn2<MessageModel, String>> ResponseHook = args -> {
    };

    // Exception
    public static final JaFunctionP<JaReturn2<Throwable, MessageModel>> ThrowableHook = args -> {
    };

    /**
     * Private constructor keeps the class from being instantiated.
     */
    private EspSdkHook() {}
}
