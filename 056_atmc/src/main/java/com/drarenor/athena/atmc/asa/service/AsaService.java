/*
 * Decides whether a PTM backlog belongs to the ASA flow, builds the SubmitAction that starts an
 * ASA intent or changes its state, and forwards backlog and project messages to the ASA REST
 * client. getTaskCardData and getProjectCardData fetch from PtmService and throw BusinessException
 * instead of returning null. Their results can therefore be passed straight into getSubmitAction,
 * which reads them without null checks. The service id and execute context come from two private
 * helpers that use the user's tenant id and the backlog's ids. No mutable state is held; the two
 * injected services are the only collaborators.
 */
package com.drarenor.athena.atmc.asa.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;
import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import com.drarenor.athena.atmc.application.dto.response.action.SubmitExecuteContext;
import com.drarenor.athena.atmc.http.restful.asa.AsaRService;
import com.drarenor.athena.atmc.http.restful.asa.model.AsaBacklogDTO;
import com.drarenor.athena.atmc.http.restful.asa.model.AsaProjectDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AsaService {
    private static final Logger log = LoggerFactory.getLogger(AsaService.class);

    //产品名
    private static final String PRODUCT_NAME = "ASA";

    //分类
    private static final String CATEGORY = "ESP";

    //启动数据流 actionId
    private static final String ACTION_ID_START = "asa.intent.process";

    //状态变更数据流 actionId
    private static final String ACTION_ID_CHANGE = "asa.intent.state.change";

    @Autowired
    private PtmService ptmService;

    @Autowired
    private AsaRService asaRService;

    /**
     * 根据sourceType和channel判断是否是asa流程
     */
    public Boolean isAsa(PtmBacklogMessageDTO.Backlog backlog) {
        // A null backlog counts as not ASA instead of failing.
        if (backlog == null) {
            return false;
        }
        String sourceType = backlog.getSourceType();
        List<String> channel = backlog.getChannel();
        log.info("isNaNa:sourceType:{},channel:{}",sourceType,channel);
        // Both conditions must hold: sourceType exactly "ask" and a channel list containing "asa".
        // For example, sourceType "ask" with channel ["asa"] gives true, while sourceType "asa"
        // gives false here but true in isSourceASA.
        return  StringUtils.isNotBlank(sourceType)
                && CollectionUtils.isNotEmpty(channel)
                && "ask".equals(sourceType)
                && channel.contains("asa");
    }


    public Boolean isSourceASA(PtmBacklogMessageDTO.Backlog backlog) {
        if (backlog == null) {
            return false;
        }
        String sourceType = backlog.getSourceType();
        // Unlike isAsa, only the source type counts and the channel is ignored; the comparison is
        // case-sensitive.
        return StringUtils.isNotBlank(sourceType) && "asa".equals(sourceType);
    }


    /**
     * 装配SubmitAction
     */
    public SubmitAction getSubmitAction(AuthoredUser authoredUser, String type, PtmBacklogMessageDTO.Backlog backlog, PtmTaskCardDataDTO ptmTaskCardDataDTO, PtmProjectCardDetailDTO projectCardDetail) {
        // Only the exact string "start" selects the start title and action; any other value,
        // including null, selects the state-change flow.
        String title = "start".equals(type)?"业务发起":"业务终止";
        String actionId = "start".equals(type)?ACTION_ID_START:ACTION_ID_CHANGE;
        SubmitAction submitAction = new SubmitAction();
        submitAction.setTitle(title);
        // Id and actionId both get the "esp_" prefix, e.g. "esp_asa.intent.process", while the
        // service id map keeps the bare action id.
        submitAction.setId("esp_" + actionId);
        submitAction.setActionId("esp_" + actionId);
        submitAction.setCategory(CATEGORY);
        submitAction.setServiceId(getServiceId(authoredUser, actionId));
        submitAction.setExecuteContext(getExecuteContext(authoredUser, backlog, ptmTaskCardDataDTO, projectCardDetail));
        return submitAction;
    }

    /**
     * A raw map of four entries naming the target service: the caller's tenant, the fixed product
     * name, a fixed host account and the unprefixed action name.
     */
    private Map getServiceId(AuthoredUser authoredUser, String actionId) {
        Map serviceIdMap = new HashMap<>();
        serviceIdMap.put("tenant_id", authoredUser.getTenantId());
        serviceIdMap.put("prod", PRODUCT_NAME);
        serviceIdMap.put("hostAcct", "athena");
        serviceIdMap.put("name", actionId);
        return serviceIdMap;
    }

    private SubmitExecuteContext getExecuteContext(AuthoredUser authoredUser, PtmBacklogMessageDTO.Backlog backlog, PtmTaskCardDataDTO ptmTaskCardDataDTO, PtmProjectCardDetailDTO projectCardDetail) {
        // The backlog id ends up in two places: in this PTM map and on the context itself.
        Map<String, Object> ptmData = new HashMap<>();
        ptmData.put("ptmBacklogId", backlog.getBacklogId());
        ptmData.put("ptmWorkItemId", backlog.getWorkItemId());
        SubmitExecuteContext executeContext = new SubmitExecuteContext();
        executeContext.setBacklogId(backlog.getBacklogId());
        // Task card data and project card detail must be non-null here; getTaskCardData and
        // getProjectCardData ensure this by throwing when nothing is found.
        executeContext.setBpmData(ptmTaskCardDataDTO.getData());
        executeContext.setTmProjectId(projectCardDetail.getProjectDefCode());
        executeContext.setTmActivityId(backlog.getTaskDefCode());
        executeContext.setTenantId(authoredUser.getTenantId());
        executeContext.setDataFrom("PTM");
        executeContext.setAuthoredUser(authoredUser);
        executeContext.setPtmData(ptmData);
        return executeContext;
    }


    /**
     * 获取ActivityWorkItem流程变量
     */
    public PtmTaskCardDataDTO getTaskCardData(PtmBacklogMessageDTO.Backlog backlog) {
        // Only the first returned record is used. An empty list, or a first record whose data is
        // null, aborts with BusinessException, so callers never get null.
        List<PtmTaskCardDataDTO> taskCardDataDTOS = ptmService.getTaskDataByBacklogId(backlog.getBacklogId(), "data");
        if (CollectionUtils.isEmpty(taskCardDataDTOS) || null == taskCardDataDTOS.get(0).getData()) {
            log.error("未查询到流程变量。backlogId：{}", backlog.getBacklogId());
            throw BusinessException.create("未查询到流程变量。backlogId：" + backlog.getBacklogId());
        }
        return taskCardDataDTOS.get(0);
    }

    /**
     * 获取项目卡片数据
     */
    public PtmProjectCardDetailDTO getProjectCardData(Long projectCardId) {
        PtmProjectCardDetailDTO projectCardDetail = ptmService.getProjectCardDetail(projectCardId);
        if (null == projectCardDetail) {
            log.error("未查询到项目卡信息。projectCardId：{}", projectCardId);
            throw BusinessException.create("未查询到项目卡信息。projectCardId：" + projectCardId);
        }
        return projectCardDetail;
    }

    /**
     * 将待办消息及其操作类型转发给ASA
     */
    public void ptmMqMessageReceiveAsa(PtmBacklogMessageDTO.Backlog backlog, PtmMqOperation ptmMqOperation) {
        AsaBacklogDTO asaBacklogDTO = new AsaBacklogDTO();
        // Same-named properties are copied from the backlog first. The operation value is set
        // afterwards, so it replaces whatever the copy left in that field.
        BeanUtils.copyProperties(backlog, asaBacklogDTO);
        asaBacklogDTO.setPtmMqOperation(ptmMqOperation.getValue());
        asaRService.ptmMqMessageReceiveAsa(asaBacklogDTO);
    }

    public void ptmMqProjectMessageReceiveAsa(PtmProjectDTO projectDTO, AuthoredUser user) {
        AsaProjectDTO asaProjectDTO = new AsaProjectDTO();
        // Same-named properties are copied into the ASA project DTO before it is handed, together
        // with the user, to the REST client.
        BeanUtils.copyProperties(projectDTO,asaProjectDTO);
        asaRService.ptmMqProjectMessageReceiveAsa(asaProjectDTO,user);
    }

}
