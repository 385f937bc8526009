/*
 * Receives server-sent events from an OkHttp EventSource and passes each event's data to an
 * SSEMsgHandler. It also exposes a one-count latch that opens when the stream closes, fails or the
 * handler throws, so a caller can wait on getCountDownLatch() until the stream ends.
 */
package com.drarenor.athena.athenadeployer.http.sse;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.CountDownLatch;

import lombok.extern.slf4j.Slf4j;

import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

@Slf4j
public class SSEListener extends EventSourceListener {
    /**
     * With a count of one, whichever of close, failure or handler error comes first releases
     * waiters; later countDown calls have no effect.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(1);
    private SSEMsgHandler msgHandler;

    public SSEListener(SSEMsgHandler msgHandler) {
        this.msgHandler = msgHandler;
    }

    @Override
    public void onOpen(EventSource eventSource, Response response) {
        log.info("建立sse连接...");
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        try {
            // finish and error events are only logged here, and their data still goes to the
            // handler like any other event.
            if ("finish".equals(type)) {
                log.info("请求结束");
            }
            if("error".equals(type)){
                log.error("消息端异常 {} ",data);
            }
            msgHandler.handleMsg(data);
        } catch (Exception e) {
            log.error("消息错误[" + JSON.toJSONString(msgHandler) + "]", e);
            // Counting down before rethrowing releases any waiter even though the stream itself
            // may still be open.
            countDownLatch.countDown();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClosed(EventSource eventSource) {
        log.info("sse连接关闭");
        countDownLatch.countDown();
    }

    @Override
    public void onFailure(EventSource eventSource, Throwable t,
                          Response response) {
        log.error("使用事件源时出现异常... [异常信息]...", t);
        countDownLatch.countDown();
    }

    public CountDownLatch getCountDownLatch(){
        return countDownLatch;
    }
}
