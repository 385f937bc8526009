package com.drarenor.athena.atdm.atmc;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.action.gateway.AtmcService;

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
    private static final Logger logger = LoggerFactory.getLogger(AtmcServiceImpl.class);

    @Autowired
    private RemoteProperties envProperties;
    @Autowired
    private RestTemplate restTemplate;

    @Override
    public void backlogSetaction(String backlogId,String actionId) {
       // Paths here have no leading slash, so atmc.uri must end with one.
       String url = this.envProperties.getWebAtmcUri() + "api/atmc/v1/backlog/setaction";
       try {
           HttpHeaders headers = new HttpHeaders();
           Map<String,Object> param = new HashMap<>();
           param.put("backlogId",backlogId);
           param.put("actionId",actionId);
           HttpEntity httpEntity = new HttpEntity(param, headers);
           restTemplate.postForEntity(url, httpEntity, String.class);
       }catch (Exception e){
           // This message is shared with getChangeTaskDataSource, so the log text alone does not
           // tell which call failed.
           throw new BusinessException("获取标签详细信息出现异常", e);
       }
    }

    @Override
    public void emptyActivityData(String backlogId) {
        // backlogId is inserted unescaped into the path, so a slash or question mark in it changes
        // the target URL.
        String url = this.envProperties.getWebAtmcUri() + String.format("api/atmc/v1/backlog/%s/empty/activity/data",backlogId);
        try {
            HttpHeaders headers = new HttpHeaders();
            Map<String,Object> param = new HashMap<>();
            HttpEntity httpEntity = new HttpEntity(param, headers);
            // This GET sends an empty map as the body, and the response is ignored. Only thrown
            // HTTP or I/O errors count as failure.
            restTemplate.exchange(url,HttpMethod.GET, httpEntity, String.class);
        }catch (Exception e){
            throw new BusinessException("清除活动参数失败", e);
        }
    }

    @Override
    public void resetActivityData(String backlogId, Map data) {
        String url = this.envProperties.getWebAtmcUri() + String.format("api/atmc/v1/backlog/%s/reset/activity/data",backlogId);
        try {
            HttpHeaders headers = new HttpHeaders();
            HttpEntity httpEntity = new HttpEntity(data, headers);
            restTemplate.postForEntity(url, httpEntity, String.class);
        }catch (Exception e){
            throw new BusinessException("重置活动参数失败", e);
        }
    }

    /**
     * Posts to reset/activity/statedata and shares its error message with resetActivityData.
     */
    @Override
    public void setBpmActivityStateData(String backlogId, Map data) {
        String url = this.envProperties.getWebAtmcUri() + String.format("api/atmc/v1/backlog/%s/reset/activity/statedata",backlogId);
        try {
            HttpHeaders headers = new HttpHeaders();
            HttpEntity httpEntity = new HttpEntity(data, headers);
            restTemplate.postForEntity(url, httpEntity, String.class);
        }catch (Exception e){
            throw new BusinessException("重置活动参数失败", e);
        }
    }

    /**
     * Unlike the earlier methods, this call has no try block: RestTemplate errors propagate
     * unwrapped, and only a non-OK result body becomes a BusinessException.
     */
    @Override
    public void abortTask(Long originalBacklogId, String processSerialNumber, String workitemId) {
        String url = this.envProperties.getWebAtmcUri() + "api/atmc/v1/activity/abortTask";
        Map<String, Object> data = new HashMap<>();
        data.put("originalBacklogId",originalBacklogId);
        data.put("processSerialNumber",processSerialNumber);
        data.put("workitemId",workitemId);
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<Map<String, Object>> httpEntity = new HttpEntity(data, headers);
        ResponseEntity<BaseResultDTO<String>> respEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity,
                new ParameterizedTypeReference<BaseResultDTO<String>>() {
                });
        // An empty body makes getBody() return null, which throws a NullPointerException instead
        // of a BusinessException.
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
            ResponseEntity<BaseResultDTO<List<Map>>> respEntity = restTemplate.exchange(url, HttpMethod.POST,
                    httpEntity, new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
                    });
            // The result flag is not checked here, so a failed result returns whatever response it
            // carries, possibly null. A missing body throws and is wrapped below.
            return respEntity.getBody().getResponse();
        }catch (Exception e){
            throw new BusinessException("获取标签详细信息出现异常", e);
        }
    }
}
