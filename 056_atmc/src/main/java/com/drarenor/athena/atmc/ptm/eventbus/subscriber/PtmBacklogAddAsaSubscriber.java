/*
 * Handles backlog events from a Guava event bus, acting only on ADD operations that
 * AsaService.isAsa accepts, and runs each one with the event's user placed in
 * AppAuthContextHolder. The backlog type and the card's answerType then choose one of two paths:
 * ask PtmService to create a cross-tenant backlog for the performer found by email or phone, or
 * build a SubmitActionDTO and pass it to AtdmService.executeTask. The submit data copies backlog
 * and user fields plus the BPM card data. It then splits the UIBOT action metadata sub-fields into
 * input (canEdit not true) and output (canEdit true) lists, leaving out hidden field names.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.asa.service.AsaService;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.common.service.bpm.BpmActivityService;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmEmailBacklogRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PtmBacklogAddAsaSubscriber {
    private static final Logger log = LoggerFactory.getLogger(PtmBacklogAddAsaSubscriber.class);

    @Autowired
    private PtmService ptmService;

    @Autowired
    private UserService userService;

    @Autowired
    private BpmActivityService bpmActivityService;

    @Autowired
    private AtdmService atdmService;

    @Autowired
    private AsaService asaService;

    private final static String CATEGORY = "ESP";
    /**
     * Keys in the task card's BPM data map: the action metadata to split, and the list of field
     * names kept out of both metadata lists.
     */
    private final static String UIBOT_ACTION_METADATA = "UIBOT_ACTION_METADATA";
    private final static String UIBOT_HIDDEN_FIELDS = "UIBOT_HIDDEN_FIELDS";
    private final static String SUB_FIELDS = "subFields";
    /**
     * Keys under which the split metadata is written into the submit data map.
     */
    private final static String INPUT_METADATA = "input_metadata";
    private final static String OUTPUT_METADATA = "output_metadata";
    /**
     * Card data key for the answer type; processEvent falls back to outer when the key is absent
     * or its value is null.
     */
    private final static String ANSWER_TYPE = "answerType";
    private final static String ANSWER_TYPE_OUTER = "outer";
    private final static String ANSWER_TYPE_INNER = "inner";

    /**
     * 创建多元交互任务卡 事件订阅
     * @param event
     */
    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmBacklogEvent event) {
        // The context is cleared both before processing and in finally, so the user set in
        // processEvent is used by this event alone on the handling thread; exceptions are logged
        // and not rethrown to the bus.
        try {
            AppAuthContextHolder.clearContext();
            processEvent(event);
        }  catch (Exception ex) {
            log.error("任务卡新增发送line消息 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(PtmBacklogEvent event) {
        log.info("娜娜需处理的任务卡event：{}", JsonUtils.objectToString(event));
        //只处理新增
        if (!PtmMqOperation.ADD.equals(event.getOperation())) {
            // Operations other than ADD are ignored.
            return;
        }
        PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();

        //校验是否要娜娜处理
        boolean asa = asaService.isAsa(backlog);

        if (!asa) {
            log.info("无需娜娜处理");
            return;
        }
        // The user is put into the auth context only after the isAsa check, so only the calls from
        // here on run with it set.
        AuthoredUser authoredUser = event.getAuthoredUser();
        //初始化用户信息
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        //获取任务卡信息
        PtmTaskCardDataDTO ptmTaskCardDataDTO = asaService.getTaskCardData(backlog);

        // Any non-null answerType value is used through toString, so a value other than outer or
        // inner matches neither branch unless the backlog type is 2.
        String answerType = ANSWER_TYPE_OUTER;
        if(ptmTaskCardDataDTO.getData().containsKey(ANSWER_TYPE) &&
                null != ptmTaskCardDataDTO.getData().get(ANSWER_TYPE)){
            answerType = ptmTaskCardDataDTO.getData().get(ANSWER_TYPE).toString();
        }
        // Routing example: type 0 with outer creates a cross-tenant backlog; type 0 with inner
        // submits; type 2 submits with either answer type, and outer also adds the proxy token;
        // type 1 with outer does nothing.
        if ((0 == backlog.getType()) && ANSWER_TYPE_OUTER.equals(answerType)) {
            // 创建跨租户任务卡
            createTargetBacklog(authoredUser, backlog);
        } else if (2 == backlog.getType() || ANSWER_TYPE_INNER.equals(answerType)) {
            SubmitActionDTO submitActionDTO = initStartAction(backlog, authoredUser, answerType, ptmTaskCardDataDTO);
            atdmService.executeTask(submitActionDTO);
            log.info("");
        }
    }


    /**
     * 创建跨租户任务卡
     * @param backlog
     */
    private void createTargetBacklog(AuthoredUser user, PtmBacklogMessageDTO.Backlog backlog) {
        // The performer needs an email or a phone to be matched in another tenant; without either,
        // the error is logged and no backlog is created.
        UserDTO userDTO = userService.query(backlog.getPerformerId());
        if (null == userDTO || (StringUtils.isEmpty(userDTO.getEmail()) && StringUtils.isEmpty(userDTO.getPhone()))) {
            log.error("line卡发起后创建个人租户任务卡失败，任务卡id：{}，原因：没有查到任务执行人{}邮箱或手机", backlog.getBacklogId(), backlog.getPerformerId());
            return;
        }
        WorkitemAppendixType workitemAppendixType = WorkitemAppendixType.Normal;
        PtmProjectRecordBO ptmProjectRecord = ptmService.getProjectRecord(backlog.getProjectId());
        JSONObject emailMessage = new JSONObject();
        emailMessage.put("contacts",userDTO.getEmail());
        emailMessage.put("contactPhone",userDTO.getPhone());
        // The contacts are classified for the user's tenant and the project's definition code; any
        // result other than Normal stops creation.
        workitemAppendixType = bpmActivityService.getContactsType(user.getTenantId(), emailMessage,ptmProjectRecord.getProjectDefCode());
        if(workitemAppendixType!=WorkitemAppendixType.Normal){
            log.error("不符合创建跨租户任务卡的条件，任务卡id：{}, 原因：{}",backlog.getBacklogId(),workitemAppendixType);
            return;
        }
        // Defaults are an empty target tenant and the original performer id and name, overwritten
        // only when the target lookup returns a non-empty map.
        String backlogToTenantId = "";
        String emailPerformerId = backlog.getPerformerId();
        String emailUserName = backlog.getPerformerName();
        String email = (String)emailMessage.get("contacts");
        String phone = (String) emailMessage.get("contactPhone");
        Map<String,String> tenantAuthUserMap = bpmActivityService.getTargetTenantAndUser(user,email,phone);
        //调用创建待办的参数
        if(tenantAuthUserMap!=null&&tenantAuthUserMap.size()>0){
            backlogToTenantId = tenantAuthUserMap.get("workItemToTenantId");
            emailPerformerId = tenantAuthUserMap.get("commonTenantUserId");
        }
        // The name is looked up again only when the mapped performer differs, ignoring case; if
        // that lookup returns null, the original performer name is kept.
        if(!StringUtils.equalsIgnoreCase(emailPerformerId,backlog.getPerformerId())){
            UserDTO emailUserDTO = userService.query(emailPerformerId);
            if(emailUserDTO !=null){
                emailUserName = emailUserDTO.getName();
            }
        }
        PtmEmailBacklogRequestDTO emailRequest = PtmEmailBacklogRequestDTO.builder()
                .workItemId(backlog.getWorkItemId())
                .performerId(emailPerformerId)
                .performerName(emailUserName)
                .tenantId(backlogToTenantId)
                .build();
        LogDto logDto = new LogDto("PTM待办创建后，创建多元交互-创建外部厂商个人租户待办开始，原始待办Id："+backlog.getBacklogId(), user.getTenantId()+";"+backlog.getBacklogId());
        log.info(logDto.toString());
        ptmService.addCrossTenantBacklog(emailRequest);
    }

    /**
     * 初始化任务卡提交数据
     * @param backlog
     * @param authoredUser
     * @param answerType
     * @param ptmTaskCardDataDTO
     * @return
     */
    private SubmitActionDTO initStartAction(PtmBacklogMessageDTO.Backlog backlog, AuthoredUser authoredUser, String answerType, PtmTaskCardDataDTO ptmTaskCardDataDTO){
        //获取任务卡片详情
        PtmProjectCardDetailDTO projectCardDetail = asaService.getProjectCardData(ptmTaskCardDataDTO.getProjectCardId());

        // The action comes from AsaService with the start operation and the project card detail,
        // and the payload comes from getSubmitData.
        SubmitActionDTO actionDTO = new SubmitActionDTO();
        actionDTO.setAction(asaService.getSubmitAction(authoredUser, "start", backlog, ptmTaskCardDataDTO, projectCardDetail));
        actionDTO.setData(getSubmitData(authoredUser,backlog,ptmTaskCardDataDTO,answerType));

        return actionDTO;
    }

    /**
     * 根据backlog、bpm中的数据，组装提交的数据
     * @param user
     * @param backlog
     * @param ptmTaskCardDataDTO
     * @param answerType
     * @return
     */
    private Map<String,Object> getSubmitData(AuthoredUser user, PtmBacklogMessageDTO.Backlog backlog, PtmTaskCardDataDTO ptmTaskCardDataDTO, String answerType){
        Map bpmData = ptmTaskCardDataDTO.getData();

        // The whole BPM data map goes in as input_data, and accuracy is copied from it, or null
        // when absent.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("intent_type", "collect");
        dataMap.put("business_id", backlog.getBacklogId());
        dataMap.put("business_name", backlog.getTaskName());
        dataMap.put("tenant_id",user.getTenantId());
        dataMap.put("tenant_name",user.getTenantName());
        dataMap.put("performer_id", backlog.getPerformerId());
        dataMap.put("performer_name", backlog.getPerformerName());
        dataMap.put("input_data", bpmData);
        dataMap.put("accuracy", bpmData.get("accuracy"));

        //处理提出者数据
        if (bpmData.containsKey("promoter") && null != bpmData.get("promoter")){
            // The promoter value is written to JSON and read back, giving a Map whatever its
            // original type; its userId and userName become promoter_id and promoter_name.
            Map promoterMap = JsonUtils.jsonToObject(JsonUtils.objectToString(bpmData.get("promoter")), Map.class);
            dataMap.put("promoter_id", promoterMap.get("userId"));
            dataMap.put("promoter_name", promoterMap.get("userName"));
        }

        // Only outer answers carry the caller's token and the backlog's own tenant as
        // target_tenant_id.
        if(ANSWER_TYPE_OUTER.equals(answerType)){
            dataMap.put("proxy_token", user.getToken());
            dataMap.put("target_tenant_id", backlog.getTenantId());
        }

        // Metadata splitting writes input_metadata and output_metadata into this same map.
        getMetadata(bpmData.get(UIBOT_ACTION_METADATA), dataMap, bpmData.get(UIBOT_HIDDEN_FIELDS));
        return dataMap;
    }

    /**
     * 整理bpm的数据，单独拆出数组、对象的数据
     * @param actionMetadata
     * @param dataMap
     */
    private void getMetadata(Object actionMetadata, Map<String,Object> dataMap, Object hiddenFields) {
        // Metadata is read as a single JSON object; for list-shaped metadata,
        // convertActionMetadata takes the first element.
        Map metadataMap = convertActionMetadata(actionMetadata);

        List<Map> subFields = getSubFields(metadataMap);
        List<String> hiddenFieldList = getHiddenFields(hiddenFields);
        // The array flag is read through toString; Boolean.valueOf gives true only for "true"
        // ignoring case, so any other value takes the map branch.
        if(BooleanUtils.isTrue(Boolean.valueOf(metadataMap.get("array").toString()))){
            getMetadataFromArray(metadataMap, subFields, dataMap,hiddenFieldList);
        }else{
            getMetadataFromMap(subFields, dataMap,hiddenFieldList);
        }
    }

    /**
     * bpm返回值为数组时，分别拆出input、output中的数据
     * @param metadataMap
     * @param subFields
     * @param dataMap
     */
    private void getMetadataFromArray(Map metadataMap, List<Map> subFields, Map<String, Object> dataMap, List<String> hiddenFieldList) {
        // Each side starts from its own JSON round-trip copy of the metadata, so setting subFields
        // on the input copy leaves the output copy and metadataMap untouched; each result is
        // wrapped in a one-element list.
        Map inputMap = JsonUtils.jsonToObject(JsonUtils.objectToString(metadataMap), Map.class);
        List inputSubFields = getInputSubFields(subFields,hiddenFieldList);
        inputMap.put(SUB_FIELDS, inputSubFields);
        dataMap.put(INPUT_METADATA,Arrays.asList(inputMap));

        Map outputMap = JsonUtils.jsonToObject(JsonUtils.objectToString(metadataMap), Map.class);
        List outputSubFields = getOutputSubFields(subFields, hiddenFieldList);
        outputMap.put(SUB_FIELDS, outputSubFields);
        dataMap.put(OUTPUT_METADATA,Arrays.asList(outputMap));
    }

    /**
     * 当bpm返回值为Map时，分别取出input、output中的数据
     * @param subFields
     * @param dataMap
     */
    private void getMetadataFromMap(List<Map> subFields, Map<String, Object> dataMap,List<String> hiddenFieldList) {
        // The sub-fields are copied separately for each side because the forEach below replaces
        // nested subFields on these maps in place.
        List<Map> copyInputSubFields = (List<Map>) JsonUtils.jsonToObject(JsonUtils.objectToString(subFields), List.class);
        List<Map> firstInputFields = getInputSubFields(copyInputSubFields,hiddenFieldList);
        //根据canEdit获取到输入的子字段，将每一个子字段中再深一级的字段取出来
        firstInputFields.forEach(subField->{
            // Nested input fields are replaced only when filtering leaves some. Example: if a
            // first-level input field's two nested fields are both editable, its original
            // subFields stay as they are, whereas the output side always replaces them, possibly
            // with an empty list.
            List<Map> subFieldList = getInputSubFields(getSubFields(subField),hiddenFieldList);
            if(CollectionUtils.isNotEmpty(subFieldList)){
                subField.put(SUB_FIELDS, getInputSubFields(getSubFields(subField),hiddenFieldList));
            }
        });
        dataMap.put(INPUT_METADATA,firstInputFields);

        List<Map> copyOutputSubFields = (List<Map>) JsonUtils.jsonToObject(JsonUtils.objectToString(subFields), List.class);
        List<Map> firstOutputFields = getOutputSubFields(copyOutputSubFields, hiddenFieldList);
        //根据canEdit获取到输出的子字段，将每一个子字段中再深一级的字段取出来
        firstOutputFields.forEach(subField-> subField.put(SUB_FIELDS, getOutputSubFields(getSubFields(subField),hiddenFieldList)));
        dataMap.put(OUTPUT_METADATA,firstOutputFields);
    }

    /**
     * True only for List instances; a JSONArray also passes, because it implements List.
     */
    private Boolean isMetadataArray(Object actionMetadata){
        return actionMetadata instanceof List;
    }

    private Map convertActionMetadata(Object actionMetadata){
        Map metadataMap;
        // For list-shaped metadata only the first element is used; anything else is converted
        // directly with JSONObject.fromObject.
        if(isMetadataArray(actionMetadata)){
            //action返回值为数组时，取第一个元素
            metadataMap = JSONObject.fromObject(JSONArray.fromObject(actionMetadata).get(0));
        }else{
            metadataMap = JSONObject.fromObject(actionMetadata);
        }
        return metadataMap;
    }

    /**
     * 把subFields从map中取出来
     * @param dataMap
     * @return
     */
    private List<Map> getSubFields(Map dataMap){
        // Returns the subFields value as a JSONArray when the key is present and non-null; a null
        // map or a missing or null key gives a new empty list.
        if(null!=dataMap&&dataMap.containsKey(SUB_FIELDS)&&null!=dataMap.get(SUB_FIELDS)){
            return JSONArray.fromObject(dataMap.get(SUB_FIELDS));
        }else{
            return new ArrayList<>();
        }
    }

    /**
     * 获取输入的子字段
     * @param subFields
     * @return
     */
    private List<Map> getInputSubFields(List<Map> subFields,List<String> hiddenFields){
        // Input fields are those whose canEdit text is not "true" ignoring case, so values such as
        // "false", "no" or "0" all count as input.
        if(CollectionUtils.isEmpty(subFields)){
            return new ArrayList<>();
        }
        // A field whose name is in the hidden list is dropped, whatever its canEdit value.
        return subFields.stream()
                .filter(subField-> BooleanUtils.isFalse(Boolean.valueOf(subField.get("canEdit").toString())))
                .filter(subField->!hiddenFields.contains(subField.get("name")))
                .collect(Collectors.toList());
    }

    /**
     * 获取输出的子字段
     * @param subFields
     * @return
     */
    private List<Map> getOutputSubFields(List<Map> subFields,List<String> hiddenFields){
        // Output fields are only those whose canEdit text is "true" ignoring case; with the input
        // filter, each field falls on exactly one side unless it is hidden.
        if(CollectionUtils.isEmpty(subFields)){
            return new ArrayList<>();
        }
        return subFields.stream()
                .filter(subField-> BooleanUtils.isTrue(Boolean.valueOf(subField.get("canEdit").toString())))
                .filter(subField->!hiddenFields.contains(subField.get("name")))
                .collect(Collectors.toList());
    }

    private List<String> getHiddenFields(Object hiddenFields){
        // A null value gives an empty list, so the name checks in both filters keep every field.
        if(null==hiddenFields){
            return new ArrayList<>();
        }
        // Other values are written to JSON and read back as a list of field names.
        return (List<String>) JsonUtils.jsonToObject(JsonUtils.objectToString(hiddenFields), List.class);
    }

}
