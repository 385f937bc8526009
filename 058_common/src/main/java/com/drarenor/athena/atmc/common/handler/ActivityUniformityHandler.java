/*
 * Handles task-consistency business-key events for an activity: it puts the event's user into the
 * thread's auth context, publishes an activity record as JSON to the data-center exchange, and,
 * unless the activity is closed, stores business keys for its work item. Keys are first derived by
 * running the published record through the parser; only when that yields no keys or throws before
 * any are found does it fall back to keys looked up from the TmTaskId, TmActivityId and BpmData
 * values. The context set in processEvent is cleared in process's finally block, and errors are
 * logged rather than rethrown.
 */
package com.drarenor.athena.atmc.common.handler;

import com.drarenor.athena.appcore.auth.AppAuthContext;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.bk.parser.IParser;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.event.TaskEvent;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.bk.service.BusinessKeySercvice;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityUniformityMqDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.DataUniformityMqDTO;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.event.ActivityUniformityEvent;
import com.drarenor.athena.atmc.common.event.model.ActivityUniformityModel;
import com.drarenor.athena.atmc.common.handler.base.AtmcBaseMessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

@Slf4j
public class ActivityUniformityHandler implements AtmcBaseMessageHandler<ActivityUniformityEvent> {

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private BusinessKeySercvice businessKeySercvice;

    @Autowired
    private IParser iParser;

    @Autowired
    private BkTaskActivityService bkTaskActivityService;

    private final String TASK_QUEUE = "DC_TASK_QUEUE";
    /**
     * Exchange and routing key for the data-center publish; the payload goes out as a JSON string,
     * not as a serialized object.
     */
    private final String TASK_EXCHANGE = "DC_TASK_EXCHANGE";
    private final String TASK_ROUTER_KEY = "DC_TASK_ROUTER_KEY";

    @Override
    public boolean support(EventTypeEnum eventTypeEnum) {
        // Only TASK_CONSISTENCY_BK events are dispatched to this handler.
        return EventTypeEnum.TASK_CONSISTENCY_BK.equals(eventTypeEnum);
    }

    @Override
    public void process(ActivityUniformityEvent event) {
        try {
            processEvent(event);
        } catch (Exception ex) {
            // Failures are logged and swallowed, so a bad event does not propagate to the caller
            // that dispatched it.
            log.error(ex.getMessage(), ex);
        }finally {
            // Runs even when processing fails, so the user set in processEvent never carries over
            // to the next event handled on this thread.
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(ActivityUniformityEvent event) {
        ActivityUniformityModel activityUniformityModel = event.getContent();
        AuthoredUser authoredUser = event.getAuthoredUser();
        AppAuthContext appAuthContext=new AppAuthContext();
        appAuthContext.setAuthoredUser(authoredUser);
        // Set before publishing and parsing so both steps run under the event's user.
        AppAuthContextHolder.setContext(appAuthContext);
        //组装数据
        ActivityUniformityMqDTO activityDataUniformityMqDTO = senMqToSd(activityUniformityModel);
        // Closed activities stop here and get no business keys recorded.
        if(!activityUniformityModel.getClosed()) {
            dealDataUniformity(activityUniformityModel, authoredUser, activityDataUniformityMqDTO);
        }
    }

    private ActivityUniformityMqDTO senMqToSd(ActivityUniformityModel activityUniformityMessage) {
        //组装message data、发送队列到数据中心
        DataUniformityMqDTO dataUniformityMqDTO = new DataUniformityMqDTO();
        dataUniformityMqDTO.setBusinessUnit(activityUniformityMessage.getBusinessUnit());
        dataUniformityMqDTO.setProcessVar(activityUniformityMessage.getData());
        // The activity id and sub-task id are converted with toString, so both must be non-null.
        // The type "activity" tells these records apart from the "task" records sent to the same
        // exchange by TaskUniformityHandler.
        ActivityUniformityMqDTO activityDataUniformityMqDTO = ActivityUniformityMqDTO.builder().tenantId(activityUniformityMessage.getTenantId())
                .state(activityUniformityMessage.getState())
                .activityId(activityUniformityMessage.getActivityId().toString())
                .activityTemplateId(activityUniformityMessage.getTmActivityId())
                .subTaskTemplateId(activityUniformityMessage.getTmTaskId())
                .subTaskId(activityUniformityMessage.getSubTaskId().toString())
                .type("activity")
                .messageData(dataUniformityMqDTO).build();
        rabbitTemplate.convertAndSend(TASK_EXCHANGE, TASK_ROUTER_KEY, JsonUtils.objectToString(activityDataUniformityMqDTO));
        log.info("任务消息队列：{}", JsonUtils.objectToString(activityDataUniformityMqDTO));
        return activityDataUniformityMqDTO;
    }



    /**
     * Returns the bkInfo of each parsed result, or an empty list when the fallback path was used.
     */
    private List<JSONObject> dealDataUniformity(ActivityUniformityModel activityUniformityMessage,
                                                AuthoredUser authoredUser,
                                                ActivityUniformityMqDTO activityDataUniformityMqDTO) {
        // Decides whether the fallback lookup runs. It is set before the insert, so an insert
        // failure is logged but does not trigger the fallback.
        boolean hasDataUniformityBk = false;
        List<JSONObject> bkList = new ArrayList<>();
        //bk
        try {
            //获取事件日志
            TaskEvent taskEvent = new TaskEvent(JSONObject.fromObject(activityDataUniformityMqDTO));
            List<ParserBo> parserBoList = iParser.parse(taskEvent, authoredUser);
            if (!CollectionUtils.isEmpty(parserBoList)) {
                hasDataUniformityBk = true;
                for (ParserBo parserBo : parserBoList) {
                    bkList.add(parserBo.getBkInfo());
                }
                //插入业务key数据
                businessKeySercvice.insertBkTaskActivity(parserBoList, activityUniformityMessage.getWorkitemId(),
                        activityUniformityMessage.getTenantId(), "workitem");
            }
        } catch (Exception e) {
            // Only the message is logged, without a stack trace. A parse failure leaves the flag
            // false, so the fallback below still runs.
            log.error("【获取数据一致性bk失败】：{}", e.getMessage());
        }
        //获取业务key
        if (!hasDataUniformityBk) {
            // The returned map must be non-null; either key may be absent.
            Map<String, Object> bkMap = bkTaskActivityService.getTmBusinessKeyNew(activityUniformityMessage.getTmTaskId(),
                    activityUniformityMessage.getTmActivityId(), activityUniformityMessage.getBpmData());
            List<JSONObject> bkValueList = new ArrayList<>();
            // "complex" holds a list of JSON objects. When it is absent, an empty list is passed
            // on.
            if (bkMap.containsKey("complex")) {
                bkValueList = JSONArray.fromObject(bkMap.get("complex"));
            }
            List<Object> bkObjectValueList = new ArrayList<>();
            // "simple" holds plain values. When it is absent, an empty list is passed on.
            if (bkMap.containsKey("simple")) {
                bkObjectValueList = JSONArray.fromObject(bkMap.get("simple"));
            }
            // Both lists are always passed, even when empty, with the same work item id and
            // "workitem" kind used on the parser path.
            bkTaskActivityService.insertOriBk(bkValueList, bkObjectValueList, activityUniformityMessage.getWorkitemId(),
                    activityUniformityMessage.getTenantId(), "workitem");
        }
        return bkList;
    }
}
