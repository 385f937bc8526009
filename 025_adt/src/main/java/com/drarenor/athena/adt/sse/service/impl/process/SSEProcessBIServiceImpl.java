/*
 * Opens a server-sent-event request to ChatBI: the message map is posted as JSON to url, and
 * OkHttp's EventSource reads the stream and passes each callback to the given SSEScrumListener.
 * process returns as soon as the request is started, and events arrive later on OkHttp threads, so
 * all further work belongs to the listener.
 */
package com.drarenor.athena.adt.sse.service.impl.process;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.app.config.OkHttpUtil;
import com.drarenor.athena.adt.sse.dto.SSEBaseEvent;
import com.drarenor.athena.adt.sse.listener.SSEScrumListener;
import com.drarenor.athena.adt.sse.service.SSEProcessService;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.sse.EventSources;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Registered as "0_sseProcess", the default skill: opens the ChatBI stream at the given url with the
 * schema request as JSON body; the listener handles the events.
 */
@Service(value = "0_sseProcess")
public class SSEProcessBIServiceImpl implements SSEProcessService {

    private static final Logger log = LoggerFactory.getLogger(SSEProcessBIServiceImpl.class);

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public void process(SSEScrumListener scrumListener, AthenaMessageEvent event, String url, Map<String, Object> message, SSEBaseEvent sseBaseEvent) {
        // Makes sure the list exists, so later code can add stream data without a null check.
        if (sseBaseEvent.getScrumEventDatas() == null) {
            sseBaseEvent.setScrumEventDatas(new ArrayList<>());
        }
        Request.Builder request = new Request.Builder()
                .url(url)
                .header("Accept", "text/event-stream")
                .post(RequestBody.create(JsonUtils.objectToString(message), JSON));
        // Token and tenant headers are added only when the event has a user; otherwise the request
        // is sent without them.
        if (event.getUser() != null) {
            request.header("token", event.getUser().getToken());
            request.header("Routerkey", event.getUser().getTenantId());
        }
        // The locale header follows the event's language and is omitted when it is null.
        if (event.getLang() != null) {
            request.header("locale", event.getLang());
        }
        log.info("open ChatBI stream {} for message {}", url, event.getGenerateSerialNo());
        // Uses the shared client from OkHttpUtil; the EventSource is not stored here, but the
        // listener receives it in each callback and can cancel it there.
        EventSources.createFactory(OkHttpUtil.getInstance()).newEventSource(request.build(), scrumListener);
    }
}
