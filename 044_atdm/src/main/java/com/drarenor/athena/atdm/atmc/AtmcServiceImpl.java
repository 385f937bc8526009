/*
 * Calls the atmc service over HTTP for backlog, activity, data-source, config, email and notice
 * operations, each method turning its arguments into a URL path or a JSON-ready map and sending it
 * with the shared RestTemplate. Every URL is the atmc address from RemoteProperties followed by a
 * path with no leading slash, so that address needs a trailing slash. Most methods go through the
 * private post and get helpers, which unwrap the BaseResultDTO envelope and throw
 * BusinessException when it is missing or not OK; the methods near the top call RestTemplate
 * directly and handle results and failures each in their own way.
 */
package com.drarenor.athena.atdm.atmc;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.action.dto.ActivityData;
import com.drarenor.athena.atdm.action.dto.ApiErrorInlfoDTO;
import com.drarenor.athena.atdm.action.dto.CacheDto;
import com.drarenor.athena.atdm.action.dto.ManualTaskConsistencyResp;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.datasource.domain.Action;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AtmcServiceImpl implements AtmcService {
    /**
     * Used only by operationConfig, to record the failures it swallows.
     */
    private static final Logger logger = LoggerFactory.getLogger(AtmcServiceImpl.class);

    @Autowired
    private RemoteProperties envProperties;
    @Autowired
    private RestTemplate restTemplate;

    @Override
    public void backlogSetaction(String backlogId,String actionId) {
       // The response is read as a String and discarded, so only a thrown exception reports
       // failure, and every such exception is rewrapped as BusinessException.
       String url = this.envProperties.getWebAtmcUri() + "api/atmc/v1/backlog/setaction";
       try {
           HttpHeaders headers = new HttpHeaders();
           Map<String,Object> param = new HashMap<>();
           param.put("backlogId",backlogId);
           param.put("actionId",actionId);
           HttpEntity httpEntity = new HttpEntity(param, headers);
           restTemplate.postForEntity(url, httpEntity, String.class);
       }catch (Exception e){
           throw new BusinessException("获取标签详细信息出现异常", e);
       }
    }

    @Override
    public void emptyActivityData(Map params) {
        // backlogId is read from the map and formatted into the path with %s, so a missing key
        // produces the literal segment null; the whole map is then passed as the entity of a GET.
        Object backlogId = params.get("backlogId");
        String url = this.envProperties.getWebAtmcUri() + String.format("api/atmc/v1/backlog/%s/empty/activity/data",backlogId);
        try {
            HttpHeaders headers = new HttpHeaders();
            HttpEntity httpEntity = new HttpEntity(params, headers);
            restTemplate.exchange(url,HttpMethod.GET, httpEntity, String.class);
        }catch (Exception e){
            throw new BusinessException("清除活动参数失败", e);
        }
    }

    @Override
    public void resetActivityData(Map data) {
        // Builds the path the same way as emptyActivityData, but posts the map and ignores the
        // String response.
        Object backlogId = data.get("backlogId");
        String url = this.envProperties.getWebAtmcUri() + String.format("api/atmc/v1/backlog/%s/reset/activity/data",backlogId);
        try {
            HttpHeaders headers = new HttpHeaders();
            HttpEntity httpEntity = new HttpEntity(data, headers);
            restTemplate.postForEntity(url, httpEntity, String.class);
        }catch (Exception e){
            throw new BusinessException("重置活动参数失败", e);
        }
    }

    @Override
    public void setBpmActivityStateData(String backlogId, Map data) {
        // Here backlogId comes from the argument rather than the map, and data is posted as the
        // body.
        String url = this.envProperties.getWebAtmcUri() + String.format("api/atmc/v1/backlog/%s/reset/activity/statedata",backlogId);
        try {
            HttpHeaders headers = new HttpHeaders();
            HttpEntity httpEntity = new HttpEntity(data, headers);
            restTemplate.postForEntity(url, httpEntity, String.class);
        }catch (Exception e){
            throw new BusinessException("重置活动参数失败", e);
        }
    }

    @Override
    public void abortTask(Long originalBacklogId, String processSerialNumber, String workitemId) {
        String url = this.envProperties.getWebAtmcUri() + "api/atmc/v1/activity/abortTask";
        Map<String, Object> data = new HashMap<>();
        data.put("originalBacklogId",originalBacklogId);
        data.put("processSerialNumber",processSerialNumber);
        data.put("workitemId",workitemId);
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<Map<String, Object>> httpEntity = new HttpEntity(data, headers);
        // No try block: transport errors propagate as RestTemplate throws them, a null body causes
        // a NullPointerException, and only a not-OK envelope becomes a BusinessException carrying
        // the remote error message.
        ResponseEntity<BaseResultDTO<String>> respEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity,
                new ParameterizedTypeReference<BaseResultDTO<String>>() {
                });
        if (!respEntity.getBody().isOK()) {
            throw new BusinessException("撤回任务异常:"+respEntity.getBody().getErrorMessage());
        }
    }

    @Override
    public void closeBpmActivityByBacklog(Long backlogId) {
        String url = this.envProperties.getWebAtmcUri() + "api/atmc/v1/activity/closeBpmActivityByBacklog";
        Map<String, Object> data = new HashMap<>();
        data.put("backlogId",backlogId);
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<Map<String, Object>> httpEntity = new HttpEntity(data, headers);
        // Handles the response exactly as abortTask does.
        ResponseEntity<BaseResultDTO<String>> respEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity,
                new ParameterizedTypeReference<BaseResultDTO<String>>() {
                });
        if (!respEntity.getBody().isOK()) {
            throw new BusinessException("关闭任务异常:"+respEntity.getBody().getErrorMessage());
        }

    }

    @Override
    public void updateBacklogApprovalState(Map<String, Object> data) {
        String url = this.envProperties.getWebAtmcUri() + "api/atmc/v1/backlog/updateApprovalState";
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<Map<String, Object>> httpEntity = new HttpEntity(data, headers);
        // The caller's map is posted unchanged; response handling matches abortTask.
        ResponseEntity<BaseResultDTO<String>> respEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity,
                new ParameterizedTypeReference<BaseResultDTO<String>>() {
                });
        if (!respEntity.getBody().isOK()) {
            throw new BusinessException("更新任务签核状态异常:"+respEntity.getBody().getErrorMessage());
        }
    }

    @Override
    public List<Map> getChangeTaskDataSource(Map data) {
        String url = this.envProperties.getWebAtmcUri() + "api/atmc/v1/datasource/changetask";
        try {
            HttpHeaders headers = new HttpHeaders();
            HttpEntity httpEntity = new HttpEntity(data, headers);
            // The envelope's OK flag is not checked here: the response list is returned as it is,
            // possibly null, and only thrown exceptions become BusinessException.
            ResponseEntity<BaseResultDTO<List<Map>>> respEntity = restTemplate.exchange(url, HttpMethod.POST,
                    httpEntity, new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
                    });
            return respEntity.getBody().getResponse();
        }catch (Exception e){
            throw new BusinessException("获取标签详细信息出现异常", e);
        }
    }
    @Override
    public void setBpmActivityTraceData(String backlogId, String topActivityId, String traceId, Map bpmFormPanelBlock) {
        Map<String, Object> data = new HashMap<>();
        data.put("topActivityId", topActivityId);
        data.put("traceId", traceId);
        data.put("bpmFormPanelBlock", bpmFormPanelBlock);
        // backlogId goes into the path and the other three values into the body; the helper's
        // unwrapped response is discarded.
        post(String.format("api/atmc/v1/backlog/%s/reset/activity/tracedata", backlogId), data, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    @Override
    public List<Map> getOverdueTaskDataSource(Map queryObj) {
        // The overdue-task methods are thin wrappers: the caller's map is posted as it is and the
        // envelope's response list is returned.
        return post("api/atmc/v1/datasource/overduetask", queryObj, new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
        });
    }

    @Override
    public List<Map> saveOverdueTaskDataSource(Map queryObj) {
        return post("api/atmc/v1/datasource/overduetask/save", queryObj, new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
        });
    }

    @Override
    public List<Map> getOverdueTaskListDataSource(Map queryObj) {
        return post("api/atmc/v1/datasource/overduetask/list", queryObj, new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
        });
    }

    @Override
    public void sendEmailToHandleApiExecuteError(String contentNodeId, Object errorInfoList) {
        Map<String, Object> data = new HashMap<>();
        data.put("contentNodeId", contentNodeId);
        data.put("errorInfoList", errorInfoList);
        post("api/atmc/v1/email/apiExecuteError", data, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    @Override
    public List<Map> getConfig(List<String> key) {
        // The list itself is the request body, so it is sent as a JSON array of keys rather than
        // as an object.
        return post("api/atmc/v1/config/list", key, new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
        });
    }

    @Override
    public void closeApiExecuteErrorWorkItem(String functionNames) {
        Map<String, Object> data = new HashMap<>();
        data.put("functionNames", functionNames);
        post("api/atmc/v1/backlog/closeApiExecuteErrorWorkItem", data, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    @Override
    public BaseResultDTO manualTaskStateChanged(List<Map<String, Object>> params) {
        String url = this.envProperties.getWebAtmcUri() + "api/atmc/v1/backlog/manualTaskStateChanged";
        // Unlike the helper-based calls, the raw envelope is returned without an OK check, so
        // callers must inspect it themselves; it may be null if the response had no body.
        ResponseEntity<BaseResultDTO<Object>> respEntity = restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(params, new HttpHeaders()),
                new ParameterizedTypeReference<BaseResultDTO<Object>>() {
                });
        return respEntity.getBody();
    }

    @Override
    public List<Map> queryCardListByBk(String backlogId, Long tenantId, List<Map> bkInfos, boolean includeAll) {
        Map<String, Object> data = new HashMap<>();
        data.put("backlogId", backlogId);
        data.put("tenantId", tenantId);
        data.put("bkInfos", bkInfos);
        data.put("includeAll", includeAll);
        List<Map> cards = post("api/atmc/v1/backlog/list/card/bybk", data, new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
        });
        // A null response list is replaced by an empty list, but a not-OK envelope still throws
        // from post before reaching here.
        return cards == null ? new ArrayList<>() : cards;
    }

    @Override
    public List<Map> queryBacklogListByGroupId(String groupId) {
        // groupId is concatenated into the path, so a null value becomes the segment null.
        return get("api/atmc/v1/backlog/list/query/by/" + groupId, new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
        });
    }

    @Override
    public List<Object> executeDataSourceDataQuery(ExecuteContext executeContext, Action action, Map<String, Object> extParams) {
        Map<String, Object> data = new HashMap<>();
        data.put("executeContext", executeContext);
        data.put("action", action);
        data.put("extParams", extParams);
        // The context, action and extra parameters are posted as one object, and the result rows
        // come back as a list of plain objects.
        return post("api/atmc/v1/datasource/query", data, new ParameterizedTypeReference<BaseResultDTO<List<Object>>>() {
        });
    }

    @Override
    public Map getPtmData(Long backlogId) {
        return get("api/atmc/v1/backlog/ptmData/" + backlogId, new ParameterizedTypeReference<BaseResultDTO<Map>>() {
        });
    }

    @Override
    public Map getBpmWorkItemById(Long backlogId) {
        // The id travels as a query parameter already written into the path string.
        return get("api/atmc/v1/backlog/getBpmWorkItemById?id=" + backlogId, new ParameterizedTypeReference<BaseResultDTO<Map>>() {
        });
    }

    @Override
    public void closeDataUniformityBacklog(Long backlogId, String backlogDefId, String backlogDesc) {
        Map<String, Object> data = new HashMap<>();
        data.put("backlogId", backlogId);
        data.put("backlogDefId", backlogDefId);
        data.put("backlogDesc", backlogDesc);
        post("api/atmc/v1/backlog/closeDataUniformityBacklog", data, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    @Override
    public void insertExecuteLog(Map execuLog) {
        // The caller's log map is posted unchanged and the response discarded, so only an
        // exception reports failure.
        post("api/atmc/v1/executeLog/insert", execuLog, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    @Override
    public Map<String, String> queryActivityNameById(List<String> activityId, List<String> originActivityId) {
        Map<String, Object> data = new HashMap<>();
        data.put("activityId", activityId);
        data.put("originActivityId", originActivityId);
        // Both id lists are sent together in one body, and the response is deserialized into a
        // string-to-string map.
        return post("api/atmc/v1/backlog/queryNameById", data, new ParameterizedTypeReference<BaseResultDTO<Map<String, String>>>() {
        });
    }

    @Override
    public void sendApiErrorInfoMq(ApiErrorInlfoDTO entity) {
        // The DTO is serialized directly as the body; as with the other void wrappers, a not-OK
        // envelope throws.
        post("api/atmc/v1/apiError/send", entity, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    @Override
    public Boolean operationConfig(String refKey, Integer operation, String item) {
        Map<String, Object> data = new HashMap<>();
        data.put("refKey", refKey);
        data.put("operation", operation);
        data.put("item", item);
        try {
            // The only method here that swallows failures: it returns true only when the response
            // is exactly Boolean.TRUE, so a null response gives false, and any exception,
            // including a not-OK envelope from post, is logged at warn and gives false.
            Boolean result = post("api/atmc/v1/config/operation", data, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
            });
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            logger.warn("operationConfig {} {} failed: {}", refKey, item, e.getMessage());
            return false;
        }
    }

    @Override
    public ActivityData getTaskData(String backlogId, ExecuteContext executeContext) {
        Map<String, Object> data = new HashMap<>();
        data.put("backlogId", backlogId);
        // Only backlogId is sent; the endpoint path comes from UrlPathConstants.
        return post(UrlPathConstants.ATMC_TASK_DATA_URL, data, new ParameterizedTypeReference<BaseResultDTO<ActivityData>>() {
        });
    }

    @Override
    public Map getTaskData(String backlogId, Boolean includeAll) {
        Map<String, Object> data = new HashMap<>();
        data.put("backlogId", backlogId);
        data.put("includeAll", includeAll);
        // This overload also posts includeAll and receives the detail as a plain map.
        return post(UrlPathConstants.ATMC_BACKLOG_DETAIL, data, new ParameterizedTypeReference<BaseResultDTO<Map>>() {
        });
    }

    @Override
    public void signNotice(Integer noticeType, Long backlogId, List<Map<String, Object>> users) {
        Map<String, Object> data = new HashMap<>();
        data.put("noticeType", noticeType);
        data.put("backlogId", backlogId);
        data.put("users", users);
        post("api/atmc/v1/backlog/signNotice", data, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    @Override
    public ManualTaskConsistencyResp checkConsistency(Long backlogId, Long workItemId) {
        Map<String, Object> data = new HashMap<>();
        data.put("backlogId", backlogId);
        data.put("workItemId", workItemId);
        // Returns the envelope's response deserialized as ManualTaskConsistencyResp; it is null if
        // the service sends an OK envelope without a response.
        return post("api/atmc/v1/backlog/checkManualTaskConsistency", data, new ParameterizedTypeReference<BaseResultDTO<ManualTaskConsistencyResp>>() {
        });
    }

    @Override
    public CacheDto setBICache(SubmitAction submitAction, Map<String, Object> paras) {
        Map<String, Object> data = new HashMap<>();
        data.put("action", submitAction);
        data.put("paras", paras);
        // The submit action and its parameters travel under the keys action and paras, and the
        // result is deserialized as CacheDto.
        return post("api/atmc/v1/bi/cache", data, new ParameterizedTypeReference<BaseResultDTO<CacheDto>>() {
        });
    }

    /**
     * Shared POST: a null body or a not-OK envelope throws BusinessException naming the path and
     * the remote error message, which is left empty when there is no body; RestTemplate exceptions
     * pass through unwrapped. On success it returns the envelope's response, which can itself be
     * null.
     */
    private <T> T post(String path, Object body, ParameterizedTypeReference<BaseResultDTO<T>> type) {
        String url = this.envProperties.getWebAtmcUri() + path;
        ResponseEntity<BaseResultDTO<T>> respEntity = restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(body, new HttpHeaders()), type);
        if (respEntity.getBody() == null || !respEntity.getBody().isOK()) {
            throw new BusinessException("调用atmc异常:" + path + " " + (respEntity.getBody() == null ? "" : respEntity.getBody().getErrorMessage()));
        }
        return respEntity.getBody().getResponse();
    }

    private <T> T get(String path, ParameterizedTypeReference<BaseResultDTO<T>> type) {
        String url = this.envProperties.getWebAtmcUri() + path;
        // Sends only empty headers and no body, then applies the same envelope checks as post.
        ResponseEntity<BaseResultDTO<T>> respEntity = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(new HttpHeaders()), type);
        if (respEntity.getBody() == null || !respEntity.getBody().isOK()) {
            throw new BusinessException("调用atmc异常:" + path + " " + (respEntity.getBody() == null ? "" : respEntity.getBody().getErrorMessage()));
        }
        return respEntity.getBody().getResponse();
    }
}
