/*
 * Routes each incoming event to the one handler registered for its event type. The constructor
 * asks every supplied handler, through support, which enum values it accepts and stores those
 * pairs in a static enum map. messageHandler then looks up the event's type and calls process on
 * the matching handler. It throws a business exception when no handler matches.
 */
package com.drarenor.athena.atmc.common.handler.delegate;

import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.event.model.EventBaseModel;
import com.drarenor.athena.atmc.common.handler.base.AtmcBaseMessageHandler;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;

/**
 * @desc 消息处理分配器
 */
@Slf4j
public class DelegatingMessageHandlerService {

    /**
     * Static, so every instance reads and writes the same map. When two handlers support one type,
     * the one later in the list wins because put replaces the earlier entry.
     */
    private static final EnumMap<EventTypeEnum, AtmcBaseMessageHandler> MESSAGE_HANDLER_SERVICE = new EnumMap<>(EventTypeEnum.class);

    public DelegatingMessageHandlerService(List<AtmcBaseMessageHandler> messageHandlers){
        if (CollectionUtils.isNotEmpty(messageHandlers)) {
            resolveServices(messageHandlers);
        }
    }

    /**
     * @desc 事件基本信息
     * @param eventBaseModel 事件
     */
    public void messageHandler(EventBaseModel eventBaseModel) {
        AtmcBaseMessageHandler atmcBaseMessageHandler = getMessageHandler(eventBaseModel.getEventType());
        if (Objects.isNull(atmcBaseMessageHandler)) {
            // A null event type also ends here, because getMessageHandler returns null for it
            // instead of querying the map.
            throw ErrorCodeEnum.ATMC_SYSTEM_UNSUPPORTED_MSG_HANDLER_TYPE.getBusinessExceptionWithArgs(eventBaseModel.getEventType());
        }
        atmcBaseMessageHandler.process(eventBaseModel);
    }

    private AtmcBaseMessageHandler getMessageHandler(EventTypeEnum eventTypeEnum) {
        if (Objects.isNull(eventTypeEnum)) {
            return null;
        }
        return MESSAGE_HANDLER_SERVICE.get(eventTypeEnum);
    }

    private void resolveServices(List<AtmcBaseMessageHandler> messageHandlers) {
        EventTypeEnum[] eventTypeEnums = EventTypeEnum.values();
        messageHandlers.forEach(service ->
                Arrays.stream(eventTypeEnums)
                        .filter(service::support)
                        .forEach(msgType -> {
                            AtmcBaseMessageHandler previousValue = MESSAGE_HANDLER_SERVICE.put(msgType, service);
                        }));
        if (log.isInfoEnabled()) {
            log.info("当前处理消息类型有 {}", MESSAGE_HANDLER_SERVICE.keySet());
        }
    }
}
