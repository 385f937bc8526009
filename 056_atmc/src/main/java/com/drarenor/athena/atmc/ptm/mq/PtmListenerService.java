/*
 * Routes a parsed PTM message to a handler by its type, reparsing the raw JSON into the
 * type-specific DTO each handler expects. projectCard and project go to PtmMqProjectService, and
 * workItem, backlog and signInform go to PtmMqTaskService. dataConsistency goes to
 * PtmMqDataConsistencyService after a backlog existence check, while task is accepted and ignored.
 * Any exception rolls back the whole method's transaction and propagates to PtmListener, which
 * counts it toward the retry limit.
 */
package com.drarenor.athena.atmc.ptm.mq;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.ptm.model.PtmDataConsistencyMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmProjectCardMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmProjectMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmSignInformMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmWorkItemMessageDTO;
import com.drarenor.athena.atmc.ptm.service.PtmMqDataConsistencyService;
import com.drarenor.athena.atmc.ptm.service.PtmMqProjectService;
import com.drarenor.athena.atmc.ptm.service.PtmMqTaskService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class PtmListenerService {

    private static final Logger log = LoggerFactory.getLogger(PtmListenerService.class);

    @Autowired
    private PtmMqProjectService ptmMqProjectService;

    @Autowired
    private PtmMqTaskService taskService;

    @Autowired
    private PtmMqDataConsistencyService ptmMqDataConsistencyService;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private CommonPtmTransformService commonPtmTransformService;

    /**
     * rollbackFor = Exception rolls back on checked exceptions too, not only runtime ones, so a
     * failed message leaves no partial writes behind before it is retried.
     */
    @Transactional(rollbackFor = Exception.class)
    public void processMsg(String data, AuthoredUser user, PtmMqMessageDTO mqMessageDTO){
        // 记录消息类型（用于日志追踪）
        LogDto logDto = new LogDto("开始处理ptm推送的消息,消息type:" + mqMessageDTO.getType(),
                user.getTenantId() + ";" + mqMessageDTO.getType().getValue());
        // The log key joins tenant id and type value, for example "T1;projectCard", so entries can
        // be traced per tenant and type.
        log.info(logDto.toString());

        log.info("接收ptm消息_处理消息_入参:data={}", JSON.toJSONString(data));

        // projectCard同步
        if (PtmMqType.projectCard.equals(mqMessageDTO.getType())) {
            // The listener parsed the payload only generically for type and user; each branch
            // parses the same JSON again into its full DTO.
            PtmProjectCardMessageDTO projectCardMessageDTO = JsonUtils.jsonToObject(data, PtmProjectCardMessageDTO.class);
            ptmMqProjectService.processProjectCardMessage(projectCardMessageDTO,user);
        }
        // project同步
        else if(PtmMqType.project.equals(mqMessageDTO.getType())) {
            PtmProjectMessageDTO projectMessageDTO = JsonUtils.jsonToObject(data, PtmProjectMessageDTO.class);
            ptmMqProjectService.processProjectMessage(projectMessageDTO,user);
        }
        // task消息不做处理
        else if(PtmMqType.task.equals(mqMessageDTO.getType())) {

        }
        // workItem消息
        else if(PtmMqType.workItem.equals(mqMessageDTO.getType())) {
            PtmWorkItemMessageDTO workItemMessageDTO = JsonUtils.jsonToObject(data, PtmWorkItemMessageDTO.class);
            taskService.processWorkItemMessage(workItemMessageDTO,user);
        }
        // backlog消息
        else if(PtmMqType.backlog.equals(mqMessageDTO.getType())){
            PtmBacklogMessageDTO backlogMessageDTO = JsonUtils.jsonToObject(data, PtmBacklogMessageDTO.class);
            taskService.processBacklogMessage(backlogMessageDTO,user);
        }
        // 数据一致性消息
        else if(PtmMqType.dataConsistency.equals(mqMessageDTO.getType())){
            PtmDataConsistencyMessageDTO dataConsistencyMessageDTO = JsonUtils.jsonToObject(data, PtmDataConsistencyMessageDTO.class);

            PtmDataConsistencyMessageDTO.WorkItem workItem = dataConsistencyMessageDTO.getData().getWorkItem();
            // The backlog check applies only when the consistency payload carries a workItem;
            // otherwise it goes straight to the service.
            if (workItem != null) {
                if (commonPtmTransformService.getBacklogForCard(workItem.getBacklogId()) == null) {
                    // This throws before any consistency processing, so the listener requeues the
                    // message and it can succeed on a later delivery once the backlog exists,
                    // within the retry limit.
                    throw ErrorCodeEnum.PTM_BACKLOG_IS_NULL.getBusinessException();
                }

            }

            ptmMqDataConsistencyService.processDataConsistencyMessage(dataConsistencyMessageDTO, user);
        }
        else if(PtmMqType.signInform.equals(mqMessageDTO.getType())){
            // Sign-inform messages go to the same task service as work items and backlogs.
            PtmSignInformMessageDTO signInformMessageDTO = JsonUtils.jsonToObject(data, PtmSignInformMessageDTO.class);
            taskService.processSignInformMessage(signInformMessageDTO,user);
        }

        // This line is reached only when the chosen handler did not throw; a type matching no
        // branch also ends here with nothing processed.
        log.info("接收ptm消息_处理消息_结束");
    }
}
