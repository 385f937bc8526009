/*
 * Bridges an upstream event stream to a message handler and tells a waiting caller when the stream
 * ends. Every event is handed to the handler. On close or failure, the server-side emitter keyed
 * by the request's messageId is completed and the latch is released.
 */
package com.drarenor.athena.ania.knowledge.client.sse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.knowledge.context.SseContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import okio.Buffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class SSEListener extends EventSourceListener {

    private static final Logger log = LoggerFactory.getLogger(SSEListener.class);

    /**
     * Has a count of one, so only the first countDown releases waiters and later calls have no
     * effect.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(1);
    private SSEMsgHandler msgHandler;
    public SSEListener(SSEMsgHandler msgHandler) {
        this.msgHandler = msgHandler;
    }

    @Override
    public void onOpen(final EventSource eventSource, final Response response) {
        log.info("建立sse连接...");
    }


    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        try {
            // "finish" and "error" events are only logged here, and they still reach the handler
            // like any other event.
            if("finish".equals(type)) {
                log.info("请求结束");
            }
            if("error".equals(type)) {
                log.error("消息端异常 {} ", data);
            }
            this.msgHandler.handleMsg(data, type);
        }catch(Exception e) {
            log.error("消息错误id:{},data:{},type:{}", id, data, type, e);
            // Released before rethrowing so that a caller blocked on the latch is not left waiting
            // after a handler failure.
            countDownLatch.countDown();
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onClosed(final EventSource eventSource) {
        log.info("sse连接关闭");
        clostSseServerEmitter(eventSource);
        countDownLatch.countDown();
    }

    @Override
    public void onFailure(final EventSource eventSource, final Throwable t, final Response response) {
        log.error("使用事件源时出现异常... [异常信息]...:{},返回信息：{}", JSONObject.toJSONString(t), JSONObject.toJSONString(response));
        clostSseServerEmitter(eventSource);
        countDownLatch.countDown();
    }

    /**
     * Callers await this latch to block until the stream closes, fails or a handler throws.
     */
    public CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }


    // Completes the server-side emitter registered under the request's messageId
    private void clostSseServerEmitter(EventSource eventSource) {
        // The listener holds no id of its own, so it reads the request body back to find the
        // messageId. This requires a JSON body that contains that key.
        RequestBody requestBody = eventSource.request().body();
        Buffer buffer = new Buffer();
        try {
            requestBody.writeTo(buffer);
            String requestStr = buffer.readString(StandardCharsets.UTF_8);
            JSONObject jsonObject = JSON.parseObject(requestStr);
            String uniId = jsonObject.getString("messageId");
            SseEmitter sseEmitter = SseContext.getSseEmitter(uniId);
            // The emitter may already be gone from the context, in which case nothing is
            // completed.
            if (sseEmitter != null) {
                sseEmitter.complete();
            }
        }catch(IOException e) {
            throw new RuntimeException(e);
        } finally {
            buffer.close();
        }
    }

}
