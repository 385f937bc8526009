/*
 * For PROJECT_CONSISTENCY_BK events, builds a "task" record from the model and publishes it as
 * JSON to the same exchange and routing key used for activity records. It then parses that record
 * into business keys stored against the task id. The user is passed to the parser explicitly, and
 * this handler neither sets nor clears the auth context. There is no fallback lookup: any parse or
 * insert failure becomes a TASK_UNIFORMITY business exception, which process logs. Because
 * publishing comes first, such a failure does not undo the message already sent.
 */
package com.drarenor.athena.atmc.common.handler;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.bk.parser.IParser;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.event.TaskEvent;
import com.drarenor.athena.atmc.common.bk.service.BusinessKeySercvice;
import com.drarenor.athena.atmc.common.domain.eventbus.DataUniformityMqDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskUniformityMqDTO;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.event.TaskUniformityEvent;
import com.drarenor.athena.atmc.common.event.model.TaskUniformityModel;
import com.drarenor.athena.atmc.common.handler.base.AtmcBaseMessageHandler;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public class TaskUniformityHandler implements AtmcBaseMessageHandler<TaskUniformityEvent> {
    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private BusinessKeySercvice businessKeySercvice;

    @Autowired
    private IParser iParser;

    private final String TASK_QUEUE = "DC_TASK_QUEUE";
    private final String TASK_EXCHANGE = "DC_TASK_EXCHANGE";
    /**
     * Same exchange and routing key as ActivityUniformityHandler, so task and activity records
     * share one channel and differ only by type.
     */
    private final String TASK_ROUTER_KEY = "DC_TASK_ROUTER_KEY";

    @Override
    public boolean support(EventTypeEnum eventTypeEnum) {
        // Only PROJECT_CONSISTENCY_BK events are dispatched here.
        return EventTypeEnum.PROJECT_CONSISTENCY_BK.equals(eventTypeEnum);
    }

    @Override
    public void process(TaskUniformityEvent event) {
        try {
            processEvent(event);
        } catch (Exception ex) {
            // Catches the TASK_UNIFORMITY exception thrown below as well as publish failures, so
            // nothing propagates past this handler.
            log.error(ex.getMessage(), ex);
        }
    }


    private void processEvent(TaskUniformityEvent event) {
        TaskUniformityModel taskUniformityModel = event.getContent();
        AuthoredUser authoredUser = event.getAuthoredUser();
        TaskUniformityMqDTO taskDataUniformityMqDTO = new TaskUniformityMqDTO();
        taskDataUniformityMqDTO.setTenantId(taskUniformityModel.getTenantId());
        taskDataUniformityMqDTO.setState(taskUniformityModel.getState());
        taskDataUniformityMqDTO.setSubTaskTemplateId(taskUniformityModel.getTmTaskId());
        // The task id is converted with toString, so it must be non-null before anything is
        // published.
        taskDataUniformityMqDTO.setSubTaskId(taskUniformityModel.getId().toString());
        // The "task" type separates these records from the "activity" records on the same
        // exchange.
        taskDataUniformityMqDTO.setType("task");
        // Source ids are carried only on task records; the activity record has no such field.
        taskDataUniformityMqDTO.setSourceIds(taskUniformityModel.getSourceIds());
        //组装message data、发送队列到数据中心
        DataUniformityMqDTO dataUniformityMqDTO = new DataUniformityMqDTO();
        dataUniformityMqDTO.setBusinessUnit(taskUniformityModel.getBusinessUnit());
        dataUniformityMqDTO.setProcessVar(taskUniformityModel.getData());
        taskDataUniformityMqDTO.setMessageData(dataUniformityMqDTO);
        // Sent before parsing, so the data center receives the record even if key extraction later
        // fails.
        rabbitTemplate.convertAndSend(TASK_EXCHANGE, TASK_ROUTER_KEY, JsonUtils.objectToString(taskDataUniformityMqDTO));
        log.info("项目消息队列：{}", JsonUtils.objectToString(taskDataUniformityMqDTO));
        // Unlike the activity handler, any failure in this block is turned into an exception
        // instead of being logged and followed by a fallback.
        try {
            //获取事件日志
            TaskEvent taskEvent = new TaskEvent(JSONObject.fromObject(taskDataUniformityMqDTO));
            List<ParserBo> parserBoList = iParser.parse(taskEvent, authoredUser);
            List<JSONObject> bkList = new ArrayList<>();
            // With a null or empty parse result nothing is stored, and no error is raised.
            if (CollectionUtils.isNotEmpty(parserBoList)) {
                for (ParserBo parserBo : parserBoList) {
                    bkList.add(parserBo.getBkInfo());
                }
                //插入业务key数据
                businessKeySercvice.insertBkTaskActivity(parserBoList, taskUniformityModel.getId(), taskUniformityModel.getTenantId(), "task");
            }
        } catch (Exception e) {
            // The caught exception is replaced, not wrapped, so its message and stack never reach
            // the log in process.
            throw ErrorCodeEnum.TASK_UNIFORMITY.getBusinessException();
        }
    }
}
