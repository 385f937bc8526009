package com.drarenor.athena.semc.service.eai.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.eai.EAIService;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.DigiSrvcode;
import com.drarenor.athena.semc.common.enums.ApplicationTypeEnum;
import com.drarenor.athena.semc.dto.message.ReceiveThirdMessageReq;
import com.drarenor.athena.semc.dto.news.ThirdNewsAnnouncementReq;
import com.drarenor.athena.semc.dto.portal.JobSyncReq;
import com.drarenor.athena.semc.dto.portal.TodoFieldDto;
import com.drarenor.athena.semc.dto.portal.TodoListDto;
import com.drarenor.athena.semc.dto.portal.TodoReceiveDto;
import com.drarenor.athena.semc.entity.bench.SyncJobInfo;
import com.drarenor.athena.semc.entity.bench.ThirdJobConfig;
import com.drarenor.athena.semc.entity.message.ThirdMessageConfig;
import com.drarenor.athena.semc.entity.message.ThirdMessageInfo;
import com.drarenor.athena.semc.entity.portal.SyncToDoRecord;
import com.drarenor.athena.semc.entity.portal.ThirdTodoConfig;
import com.drarenor.athena.semc.entity.portal.TodoList;
import com.drarenor.athena.semc.entity.portal.TodoRead;
import com.drarenor.athena.semc.mapper.bench.ThirdJobConfigMapper;
import com.drarenor.athena.semc.mapper.portal.SyncToDoRecordMapper;
import com.drarenor.athena.semc.mapper.portal.ThirdTodoConfigMapper;
import com.drarenor.athena.semc.service.bench.SyncJobInfoService;
import com.drarenor.athena.semc.service.cache.RedisLock;
import com.drarenor.athena.semc.service.eai.EaiService;
import com.drarenor.athena.semc.service.message.ThirdSystemMessageService;
import com.drarenor.athena.semc.service.news.ThirdNewsAnnouncementService;
import com.drarenor.athena.semc.service.portal.TodoListService;
import com.drarenor.athena.semc.service.portal.TodoReadService;
import com.drarenor.athena.semc.service.portal.impl.TodoNoticeMq;
import com.drarenor.athena.semc.util.DateUtils;
import com.drarenor.athena.semc.vo.portal.NoticeVO;
import com.google.common.collect.Maps;

import io.vavr.Tuple3;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean; each public method carries an EAIService id equal to the push or notice
 * name it handles, and all of them share the injected services and mappers below.
 */
@Service
@Slf4j
public class EAIServiceImpl implements EaiService {

    @Resource
    private ThirdSystemMessageService thirdSystemMessageService;
    @Resource
    private SyncJobInfoService syncJobInfoService;
    @Resource
    private TodoListService todoListService;
    @Resource
    private TodoReadService todoReadService;
    @Resource
    private TodoNoticeMq todoNoticeMq;
    @Autowired
    private SyncToDoRecordMapper syncToDoRecordMapper;
    @Autowired
    private ThirdNewsAnnouncementService thirdNewsAnnouncementService;
    @Autowired
    private ThirdTodoConfigMapper thirdTodoConfigMapper;
    /**
     * Looked up by appId to decide whether an application may push jobs.
     */
    @Autowired
    private ThirdJobConfigMapper thirdJobConfigMapper;

    @Override
    @EAIService(id = "third.news.push")
    public DWEAIResult receiveThirdNews(JSONObject jsonObject) throws Exception {
        log.info("invoke esp semc service third.news.push, param:{}", jsonObject);
        Map<String, Object> parameterResult = Maps.newHashMap();
        // The whole body is inside this try, so validation errors, service errors and null-pointer
        // failures from missing keys all come out as one Exception carrying the third.news.push
        // prefix.
        try {
            JSONObject std_data = jsonObject.getJSONObject("std_data");
            JSONObject parameter = std_data.getJSONObject("parameter");
            String appCode = parameter.getString("appCode");
            String appId = parameter.getString("appId");
            // The tuple holds an error text, a tenant id and the application type; a non-blank
            // error or a blank tenant id rejects the call.
            Tuple3<String, String, ApplicationTypeEnum> tuple3 = thirdNewsAnnouncementService.checkAppCode(appId, appCode);
            String error = tuple3._1;
            String tenantId = tuple3._2;
            if (StringUtils.isNotBlank(error) || StringUtils.isBlank(tenantId)) {
                // When the tenant id is blank but the error text is also blank, the exception
                // message is that null or blank text, so the caller sees only the prefix.
                throw new Exception(error);
            }
            JSONArray jsonArray = parameter.getJSONArray("thirdNewsAnnouncementReqs");
            // Serialising the array and parsing it again turns the loose JSON into typed requests;
            // a missing array fails here with a null pointer, which the catch wraps.
            List<ThirdNewsAnnouncementReq> newsInfoList = JSONArray.parseArray(jsonArray.toJSONString(), ThirdNewsAnnouncementReq.class);
            String errorMsg = thirdNewsAnnouncementService.checkNewsIsValid(newsInfoList);
            if (org.springframework.util.StringUtils.hasText(errorMsg)) {
                throw new Exception(errorMsg);
            }
            // The tenant id and application type from the app check go along, so the saved news is
            // tied to the tenant that the app code resolved to.
            thirdNewsAnnouncementService.saveNewsList(newsInfoList, appId, appCode, tenantId, tuple3._3);
        } catch (Exception e) {
            log.error("invoke esp semc service third.news.push error. param:{}", jsonObject, e);
            // The full stack trace is only logged; the caller gets the original message text
            // without the cause.
            throw new Exception("invoke esp semc service third.news.push error, msg:" + e.getMessage());
        }
        parameterResult.put("response", true);
        return new DWEAIResult(DigiSrvcode.SUCCESS.getCode(), "0", "", parameterResult);
    }

    @Override
    @EAIService(id = "third.message.push")
    public DWEAIResult receiveThirdMessage(JSONObject jsonObject) throws Exception {
        log.info("invoke esp semc service third.message.push, param:{}", jsonObject);
        Map<String, Object> parameterResult = Maps.newHashMap();
        try {
            JSONObject std_data = jsonObject.getJSONObject("std_data");
            JSONObject parameter = std_data.getJSONObject("parameter");
            // This service reads snake_case keys (app_code, app_id), while the news handler reads
            // camelCase ones.
            String appCode = parameter.getString("app_code");
            String appId = parameter.getString("app_id");
            List<ThirdMessageConfig> thirdMessageConfigList = thirdSystemMessageService.queryConfigByAppCode(appCode, appId);
            if (CollectionUtils.isEmpty(thirdMessageConfigList)) {
                throw new Exception("当前应用不在配置中，无权推送消息");
            }
            // One enabled configuration row is enough; rows with any other status are ignored.
            List<ThirdMessageConfig> filteredList = thirdMessageConfigList.stream().filter(x -> Constants.VALID_STATUS_ENABLE.equals(x.getValidStatus())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(filteredList)) {
                throw new Exception("当前应用未启用，无权推送消息");
            }
            JSONArray jsonArray = parameter.getJSONArray("message_list");
            List<ThirdMessageInfo> messageInfoList =  JSONArray.parseArray(jsonArray.toJSONString(), ThirdMessageInfo.class);
            // Every message is checked before anything is saved, so one invalid entry rejects the
            // whole batch.
            for (ThirdMessageInfo info : messageInfoList) {
                if (StringUtils.isEmpty(info.getMessageId())) {
                    throw new Exception("消息id不能为空");
                }
                if (StringUtils.isEmpty(info.getMessagePublishTime())) {
                    throw new Exception("消息发布时间不能为空");
                }
                if (!DateUtils.validateDate(info.getMessagePublishTime(), "yyyy-MM-dd HH:mm:ss")) {
                    throw new Exception("消息发布时间格式不正确");
                }
                // A message needs a title or a content, not both; only when both are empty is it
                // rejected.
                if (StringUtils.isEmpty(info.getMessageTitle()) && StringUtils.isEmpty(info.getMessageContent())) {
                    throw new Exception("消息标题和消息内容不能同时为空");
                }
            }
            ReceiveThirdMessageReq receiveThirdMessageReq = new ReceiveThirdMessageReq();
            receiveThirdMessageReq.setAppCode(appCode);
            receiveThirdMessageReq.setAppId(appId);
            receiveThirdMessageReq.setMessageList(messageInfoList);
            thirdSystemMessageService.receiveMessage(receiveThirdMessageReq);
        } catch (Exception e) {
            log.error("invoke esp semc service third.message.push error. param:{}", jsonObject, e);
            throw new Exception("invoke esp semc service third.message.push error, msg:" + e.getMessage());
        }
        parameterResult.put("response", true);
        return new DWEAIResult(DigiSrvcode.SUCCESS.getCode(), "0", "", parameterResult);
    }

    // 作业中心同步
    // third.job.push
    @Override
    @EAIService(id = "third.job.push")
    public DWEAIResult receiveThirdJob(JSONObject jsonObject) throws Exception {
        log.info("third.job.push  param:{}", JSON.toJSONString(jsonObject));
        Map<String, Object> parameterResult = Maps.newHashMap();
        JobSyncReq req = new JobSyncReq();
        JSONObject std_data = jsonObject.getJSONObject("std_data");
        JSONObject parameter = std_data.getJSONObject("parameter");
        String appId = parameter.getString("appId");
        // syncType is passed on as given and may be null, but a missing syncModel is replaced with
        // 0 below.
        Integer syncType = parameter.getInteger("syncType");
        Integer syncModel = parameter.getInteger("syncModel");
        JSONArray jsonArrayJob = parameter.getJSONArray("jobList");
        req.setAppId(appId);
        req.setSyncType(syncType);
        if(null == syncModel){
            syncModel = 0;
        }
        // These configuration checks run outside any try, so their exceptions reach the caller
        // without the third.job.push prefix.
        ThirdJobConfig thirdJobConfig = thirdJobConfigMapper.getJobConfigBy("",appId);
        if(null == thirdJobConfig){
            throw new Exception("当前应用不在配置中，无权推送作业");
        }
        if(Constants.VALID_STATUS_UNUSABLE.equals(thirdJobConfig.getValidStatus())){
            throw new Exception("当前应用未启用，无权推送作业");
        }
        req.setSyncModel(syncModel);
        try{
            // Parse errors, including a missing jobList array, return a FAILURE result instead of
            // throwing, unlike the later save step.
            List<SyncJobInfo> jobList = JSONArray.parseArray(jsonArrayJob.toJSONString(), SyncJobInfo.class);
            if(CollectionUtils.isEmpty(jobList)){
                return new DWEAIResult(DigiSrvcode.FAILURE.getCode(), "0", "作业信息为空", parameterResult);
            }else{
                 req.setJobList(jobList);
            }
        }catch (Exception e){
            log.error("third.job.push  parseObject error",e);
            return new DWEAIResult(DigiSrvcode.FAILURE.getCode(), "0", "入参解析异常，请检查入参是否正确", parameterResult);
        }
        try{
            if(StringUtils.isEmpty(req.getAppId())){
                return new DWEAIResult(DigiSrvcode.FAILURE.getCode(), "0", "AppId为空", parameterResult);
            }
            // Account ids must be all present or all absent: one job with an accountId forces
            // every job to have one.
            boolean accountFlag = req.getJobList().stream().anyMatch(x-> StringUtils.isNotBlank(x.getAccountId()));
            if(accountFlag){
                boolean flag = req.getJobList().stream().anyMatch(x-> StringUtils.isBlank(x.getAccountId()));
                if(flag){
                    return new DWEAIResult(DigiSrvcode.FAILURE.getCode(), "0", "missing accountId", parameterResult);
                }
                // 进行拼接
                List<String> jobCodeList = Lists.newArrayList();
                for (SyncJobInfo syncJobInfo : req.getJobList()) {
                    // For example, jobs (accountId A, jobCode J1) and (A, J2) become A-J1 and
                    // A-J2; a second (A, J1) produces a duplicate A-J1 and the call returns "exist
                    // repeated accountId and jobCode".
                    String jobCode = syncJobInfo.getAccountId() + "-" + syncJobInfo.getJobCode();
                    if (jobCodeList.contains(jobCode)) {
                        return new DWEAIResult(DigiSrvcode.FAILURE.getCode(), "0", "exist repeated accountId and jobCode", parameterResult);
                    }
                    // The job code is rewritten in place, so the saved jobs carry the
                    // account-prefixed codes, not the raw ones.
                    syncJobInfo.setJobCode(jobCode);
                    jobCodeList.add(jobCode);
                }
            }
            // Only exceptions from the appId check onward are wrapped with the third.job.push
            // prefix; earlier steps returned or threw on their own.
            syncJobInfoService.jobSyncSave(req);
        }catch (Exception e){
            log.error("third.job.push  jobSyncSave error",e);
            throw new Exception("third.job.push error, msg:" + e.getMessage());
        }
        parameterResult.put("response", true);
        return new DWEAIResult(DigiSrvcode.SUCCESS.getCode(), "0", "", parameterResult);
    }

    // 待办接收同步
    // third.todo.push

    @Override
    @EAIService(id = "third.todo.push")
    public DWEAIResult receiveThirdToDo(JSONObject jsonObject) throws Exception {
        log.info("third.todo.push  param:{}", JSON.toJSONString(jsonObject));
        Map<String, Object> parameterResult = Maps.newHashMap();
        TodoReceiveDto receiveDto = new TodoReceiveDto();
        JSONObject std_data = jsonObject.getJSONObject("std_data");
        JSONObject parameter = std_data.getJSONObject("parameter");
        String appCode = parameter.getString("app_code");
        // app_id_code is copied into the request only; the configuration lookup below uses
        // app_code.
        String appIdCode = parameter.getString("app_id_code");
        receiveDto.setAppCode(appCode);
        receiveDto.setAppIdCode(appIdCode);
        JSONArray jsonArrayToDoList = parameter.getJSONArray("to_do_list");
        JSONArray jsonArrayToDoField = parameter.getJSONArray("display_field_list");
        ThirdTodoConfig thirdTodoConfig = thirdTodoConfigMapper.getToDoConfigBy("",appCode);
        if(null == thirdTodoConfig){
            throw new Exception("当前应用不在配置中，无权推送待办");
        }
        if(Constants.VALID_STATUS_UNUSABLE.equals(thirdTodoConfig.getValidStatus())){
            throw new Exception("当前应用未启用，无权推送待办");
        }
        try{
            if(StringUtils.isEmpty(receiveDto.getAppCode())){
                return new DWEAIResult(DigiSrvcode.FAILURE.getCode(), "0", "AppCode为空", parameterResult);
            }else{
                // A missing to_do_list or display_field_list array raises a null pointer inside
                // the try, so it surfaces as a thrown exception rather than a FAILURE result.
                List<TodoListDto> toDoList = JSONArray.parseArray(jsonArrayToDoList.toJSONString(), TodoListDto.class);
                if(CollectionUtils.isEmpty(toDoList)){
                    return new DWEAIResult(DigiSrvcode.FAILURE.getCode(), "0", "待办列表为空", parameterResult);
                }else{
                    List<TodoFieldDto> toDoFieldList = JSONArray.parseArray(jsonArrayToDoField.toJSONString(), TodoFieldDto.class);
                    if(CollectionUtils.isEmpty(toDoFieldList)){
                        return new DWEAIResult(DigiSrvcode.FAILURE.getCode(), "0", "待办显示字段列表为空", parameterResult);
                    }else{
                        receiveDto.setDisplayFieldList(toDoFieldList);
                        receiveDto.setToDoList(toDoList);
                    }
                }
            }
            todoListService.toDoReceive(receiveDto);
        }catch (Exception e){
            log.error("third.todo.push   error",e);
            throw new Exception("third.todo.push error, msg:" + e.getMessage());
        }
        parameterResult.put("response", true);
        return new DWEAIResult(DigiSrvcode.SUCCESS.getCode(), "0", "", parameterResult);
    }

    // 待办通知同步
    // third.todo.notice

    @Override
    @EAIService(id = "third.todo.notice")
    public DWEAIResult noticeThirdToDo(JSONObject jsonObject) {
        log.info("third.todo.notice  param:{}", JSON.toJSONString(jsonObject));
        Map<String, Object> map = Maps.newHashMap();
        NoticeVO noticeVO = new NoticeVO();
        JSONObject stdData = jsonObject.getJSONObject("std_data");
        JSONObject parameter = stdData.getJSONObject("parameter");
        noticeVO.setBizId(parameter.getString("biz_id"));
        noticeVO.setAppName(parameter.getString("app_name"));
        noticeVO.setAppId(parameter.getString("app_id"));
        // The audit record is built before validation with syncStatus 0; the catch block below
        // sets it to 1 and stores the error message as respJson.
        SyncToDoRecord toDoRecord = new SyncToDoRecord();
        toDoRecord.setAppId(parameter.getString("app_id"));
        toDoRecord.setDataModel(0);
        toDoRecord.setReqJson(JSON.toJSONString(jsonObject));
        toDoRecord.setSyncType(0);
        toDoRecord.setSyncStatus(0);
        toDoRecord.setToDoId(parameter.getString("biz_id"));
        // Returning here skips both the lock and the audit record, so rejected notices leave no
        // SyncToDoRecord.
        if(StringUtils.isEmpty(noticeVO.getBizId())){
            return new DWEAIResult(DigiSrvcode.FAILURE.getCode(), "0", "bizId为空", map);
        }else if(StringUtils.isEmpty(noticeVO.getAppId())){
            return new DWEAIResult(DigiSrvcode.FAILURE.getCode(), "0", "appId为空", map);
        }
        // The lock key uses only bizId, so notices for the same business id are handled one at a
        // time even if they come from different apps.
        RedisLock redisLock = new RedisLock("thirdTodoNotice:" + noticeVO.getBizId());
        try {
            // A notice that cannot get the lock returns SUCCESS without deleting, publishing or
            // recording anything, so concurrent duplicates count as handled.
            if(!redisLock.lock()){
                return new DWEAIResult(DigiSrvcode.SUCCESS.getCode(), "0", "", map);
            }
        } catch (InterruptedException e) {
            return new DWEAIResult(DigiSrvcode.SUCCESS.getCode(), "0", "", map);
        }
        try{
            List<TodoList> todoListDb = todoNoticeMq.selectToDoBy(noticeVO.getAppId(), noticeVO.getBizId());
            // 删除该业务对应的待办及已读记录
            LambdaUpdateWrapper<TodoList> updateTodoListWrapper = new LambdaUpdateWrapper<>();
            updateTodoListWrapper.eq(TodoList::getAppId,noticeVO.getAppId());
            updateTodoListWrapper.eq(TodoList::getToDoId,noticeVO.getBizId());
            todoListService.remove(updateTodoListWrapper);
            LambdaUpdateWrapper<TodoRead> updateTodoReadWrapper = new LambdaUpdateWrapper<>();
            updateTodoReadWrapper.eq(TodoRead::getAppId,noticeVO.getAppId());
            updateTodoReadWrapper.eq(TodoRead::getToDoId,noticeVO.getBizId());
            todoReadService.remove(updateTodoReadWrapper);
            // Publishing comes last; if an earlier delete throws, the notice is not sent and the
            // failure is only recorded.
            todoNoticeMq.sendMessageToMqtt(noticeVO, todoListDb);
        }catch (Exception e){
            toDoRecord.setSyncStatus(1);
            toDoRecord.setRespJson(e.getMessage());
            log.error("third.todo.notice   error",e);
        }finally {
            // Unlocking in finally releases the key whether the work succeeded or failed, so a
            // failed notice does not block later ones for this bizId.
            redisLock.unlock();
        }

        // The record is written after the lock is released, for successful and failed runs alike,
        // and the caller receives SUCCESS either way.
        syncToDoRecordMapper.addRecord(toDoRecord);
        return new DWEAIResult(DigiSrvcode.SUCCESS.getCode(), "0", "", map);
    }
}
