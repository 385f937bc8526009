/*
 * Handles the two follow-up actions of an API-execution-error task, both under the
 * ATMC_API_EXECUTE_ERROR: key. Notifying the maintainer always sends an email built from the BPM
 * data. Marking the task solved reads a remote config flag to choose a path: either close the work
 * item and then POST the stored re-execute request, or send a solved email. Missing email data,
 * missing re-execute data and unknown action ids all surface as BusinessException.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class ApiExecuteErrorActionExecutor implements ActionExecutor {

    private static final Logger log = LoggerFactory.getLogger(ApiExecuteErrorActionExecutor.class);
    private static final String SUPPORT_KEY = "ATMC_API_EXECUTE_ERROR:";

    @Resource
    private AtmcService atmcService;

    @Resource
    private RestTemplate restTemplate;

    @Resource
    private MessageUtils messageUtils;

    @Override
    public String supportKey() {
        return SUPPORT_KEY;
    }

    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> data) {
        // Dispatch is by exact actionId, and both known branches return ExecuteResult.ok() only if
        // their notification did not throw.
        if ("atmc.api.execute.error.notify.maintainer".equals(action.getActionId())) {
            notifyMaintainer(executeContext, action);
            return ExecuteResult.ok();
        } else if ("atmc.api.execute.error.solved".equals(action.getActionId())) {
            notifySolved(executeContext, action);
            return ExecuteResult.ok();
        } else {
            // Any other actionId is rejected, with the offending id appended to the localized
            // message.
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0037.getErrCode(), messageUtils.getMessage("exception.unsupport.actionId") + action.getActionId());
        }
    }
    
    private void notifySolved(SubmitExecuteContext executeContext, SubmitAction action) {
        // The flag is fetched on every call, so a config change takes effect on the next solved
        // action without a restart.
        if(isNotifySolvedByReExecute()){
            notifySolvedByReExecute(executeContext, action);
        }else{
            notifySolvedBySendingEmail(executeContext, action);
        }
    }

    private void notifySolvedByReExecute(SubmitExecuteContext executeContext,SubmitAction action){
        // The work item is closed first, so an exception from reExecute reaches the caller after
        // the close request has already been made.
        closeWorkItem(executeContext, action);
        reExecute(executeContext, action);
    }

    private void reExecute(SubmitExecuteContext executeContext, SubmitAction action) {
        // Reads bpmData.reExecute. A null bpmData or an absent key falls back to an empty map,
        // which the next check turns into the NUM_500_0038 error.
        Map<String, Object> reExecuteApi = Optional.ofNullable(executeContext.getBpmData())
                .map(bpmData -> (Map<String, Object>)bpmData.get("reExecute"))
                .orElse(new HashMap<>());
        if (MapUtils.isEmpty(reExecuteApi)) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0038.getErrCode(), messageUtils.getMessage("exception.lack.restart.interface.info"));
        }
        // An absent url becomes the text "null" through String.valueOf instead of failing at this
        // point.
        String url = String.valueOf(reExecuteApi.get("url"));
        Map<String, String> headerMap = (Map<String, String>) reExecuteApi.get("headers");
        HttpHeaders headers = new HttpHeaders();
        if (MapUtils.isNotEmpty(headerMap)) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                headers.add(entry.getKey(), entry.getValue());
            }
        }
        // The stored request object is sent as the body unchanged, with only the configured
        // headers added; the method is always POST.
        HttpEntity httpEntity = new HttpEntity(reExecuteApi.get("request"), headers);
        try {
            ResponseEntity<BaseResultDTO> respEntity = this.restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO>() {});
            BaseResultDTO respResult = respEntity.getBody();
            // The response body is checked through BaseResultDTO, so a failed business result also
            // ends in the catch block below.
            respResult.getResponseWithException("");
        } catch (Exception ex) {
            // Logs the serialized request body before rethrowing, so the failing payload can be
            // traced; the exception itself is passed on unchanged.
            log.error("body: {}, error: ", JsonUtils.objectToString(reExecuteApi.get("request")), ex);
            throw ex;
        }
    }

    private void closeWorkItem(SubmitExecuteContext executeContext, SubmitAction action){
        atmcService.closeApiExecuteErrorWorkItem(executeContext.getProcessSerialNumber());
    }

    private void notifySolvedBySendingEmail(SubmitExecuteContext executeContext, SubmitAction action) {
        Object emailData = getEmailDataWithException(executeContext);
        atmcService.sendEmailToHandleApiExecuteError("notifySolved", emailData);
    }
    
    /**
     * Only the first returned config entry is consulted. Its value is compared to "true" ignoring
     * case, so "TRUE" selects re-execution, while an empty list, a null entry or any other value
     * selects email.
     */
    private boolean isNotifySolvedByReExecute() {
        List<Map> configs = atmcService.getConfig(Collections.singletonList("notifySolvedByReExecute"));
        if(!CollectionUtils.isEmpty(configs)&&null!=configs.get(0)){
            return StringUtils.equalsIgnoreCase("true", String.valueOf(configs.get(0).get("value")));
        }
        return false;
    }

    private void notifyMaintainer(SubmitExecuteContext executeContext, SubmitAction action) {
        Object emailData = getEmailDataWithException(executeContext);
        atmcService.sendEmailToHandleApiExecuteError("notifyMaintainer", emailData);
    }

    /**
     * Follows bpmData.data.emailData. A null at any level, including an emailData key mapped to
     * null, leaves the Optional empty and raises NUM_500_0039.
     */
    private Object getEmailDataWithException(SubmitExecuteContext executeContext) {
        Optional<Object> emailData = Optional.ofNullable(executeContext.getBpmData())
                .map(bpmData -> bpmData.get("data"))
                .map(data -> ((Map<String, Object>) data).get("emailData"));
        if (emailData.isPresent()) {
            return emailData.get();
        }
        throw BusinessException.create(ErrorCodeEnum.NUM_500_0039.getErrCode(), messageUtils.getMessage("exception.lack.email.param"));
    }
}
