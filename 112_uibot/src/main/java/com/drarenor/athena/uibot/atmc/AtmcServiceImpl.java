/*
 * Fetches task, project, execution-log, config and data-uniformity records from the ATMC HTTP
 * service through the injected RestTemplate. Each method joins the base URI from EnvProperties
 * with a path from UrlPathConstants or a literal path. It then sends a GET or POST and reads the
 * reply as a BaseResultDTO, whose payload is handed back through getResponseWithException. Methods
 * that take an ExecuteContext forward its locale as a request header, and those carrying isHistory
 * fill it into a URI template. Apart from checkUserInCalendarTeam, every call logs the failed URL
 * or request body and rethrows the same exception.
 */
package com.drarenor.athena.uibot.atmc;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.aspect.MockData;
import com.drarenor.athena.uibot.aspect.Preview;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskExecuteLog;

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
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class AtmcServiceImpl implements AtmcService {

    private static final Logger log = LoggerFactory.getLogger(AtmcServiceImpl.class);

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Name of the header that carries the caller's locale. Only the methods given an
     * ExecuteContext send it.
     */
    private static final String ATMC_LOCAL = "locale";

    @Autowired
    private MessageUtils messageUtils;

    /**
     * 获取项目数据
     *
     * @param taskId
     * @param pageContext
     * @return
     */
    @Override
    @MockData(type = "activity")
    public ActivityData getProjectData(String taskId, ExecuteContext pageContext) {
        //url
        String url = envProperties.getAtmcUri() + UrlPathConstants.ATMC_PROJECT_DATA_URL + "/" + taskId + "/" + pageContext.getTmActivityId();
        HttpHeaders headers = new HttpHeaders();
        headers.add(ATMC_LOCAL, pageContext.getLocale());

        // The GET has no body. The entity exists only to carry the locale header, since exchange
        // takes headers through an HttpEntity.
        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);
        try {
            // The anonymous ParameterizedTypeReference subclass keeps the full generic type, so
            // the converter builds an ActivityData inside BaseResultDTO instead of leaving the
            // payload as plain maps.
            ResponseEntity<BaseResultDTO<ActivityData>> activityDataResultResponse = restTemplate.exchange(url, HttpMethod.GET, requestEntity, new ParameterizedTypeReference<BaseResultDTO<ActivityData>>() {
            });
            return activityDataResultResponse.getBody().getResponseWithException("");
        } catch (Exception ex) {
            // The URL is logged together with the stack trace, and the same exception is rethrown
            // so callers still see the failure.
            log.error("url: {}, error: ", url, ex);
            throw ex;
        }
    }

    /**
     * Reads a backlog's editable task data. The request differs from getMainTaskData only in its
     * path constant.
     */
    @Override
    @Preview(value = "ActivityData")
    @MockData(type = "activity")
    public ActivityData getTaskData(String backlogId, ExecuteContext pageContext) {
        //url
        String url = envProperties.getAtmcUri() + UrlPathConstants.ATMC_TASK_DATA_URL + "/" + backlogId + "?isHistory={isHistory}";

        // The {isHistory} in the URL is a URI template variable that exchange expands from this
        // map. For example, backlogId 42 with isHistory true yields
        // .../backlog/action/edit/42?isHistory=true.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("isHistory", pageContext.getIsHistory());
        HttpHeaders headers = new HttpHeaders();
        headers.add(ATMC_LOCAL, pageContext.getLocale());

        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);
        try {
            ResponseEntity<BaseResultDTO<ActivityData>> activityDataResultResponse = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    new ParameterizedTypeReference<BaseResultDTO<ActivityData>>() {
                    }, paramMap);
            return activityDataResultResponse.getBody().getResponseWithException("");
        } catch (Exception ex) {
            log.error("url: {}, error: ", url, ex);
            throw ex;
        }

    }

    /**
     * 获取执行日志
     *
     * @param backlogId
     * @param pageContext
     * @return
     */
    @Override
    public List<TaskExecuteLog> getTaskExecuteLog(String backlogId, ExecuteContext pageContext) {
        //url
        String url = envProperties.getAtmcUri() + UrlPathConstants.ATMC_EXECUTE_LOG_URL + "/" + backlogId;
        HttpHeaders headers = new HttpHeaders();
        headers.add(ATMC_LOCAL, pageContext.getLocale());

        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);
        try {
            // The payload is a list, so the type reference nests List<TaskExecuteLog> to keep the
            // element type during conversion.
            ResponseEntity<BaseResultDTO<List<TaskExecuteLog>>> taskExecuteLogResponse = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    new ParameterizedTypeReference<BaseResultDTO<List<TaskExecuteLog>>>() {
                    });
            return taskExecuteLogResponse.getBody().getResponseWithException("");
        } catch (Exception ex) {
            log.error("url: {}, error: ", url, ex);
            throw ex;
        }
    }

    /**
     * Asks for several config entries in one request. Unlike the task lookups, it sends no locale
     * header.
     */
    @Override
    public List<Map<String, Object>> getConfig(List<String> configName) {
        String url = envProperties.getAtmcUri() + "/api/atmc/v1/config/query";
        HttpHeaders headers = new HttpHeaders();
        HttpEntity httpEntity = new HttpEntity(null, headers);
        // Each name becomes its own repeated query parameter, so names [a, b] give
        // .../config/query?name=a&name=b.
        String finalUrl = UriComponentsBuilder.fromHttpUrl(url)
                .queryParam("name", configName.toArray(new String[]{}))
                .toUriString();
        try {
            ResponseEntity<BaseResultDTO<List<Map<String, Object>>>> respEntity = restTemplate.exchange(finalUrl, HttpMethod.GET, httpEntity,
                    new ParameterizedTypeReference<BaseResultDTO<List<Map<String, Object>>>>() {
                    });
            return respEntity.getBody().getResponseWithException("");
        } catch (Exception ex) {
            // Logs finalUrl rather than url so that the requested names appear in the log.
            log.error("url: {}, error: ", finalUrl, ex);
            throw ex;
        }
    }

    /**
     * Uses the same request shape as getTaskData, including the isHistory template and the locale
     * header, but against the main-task edit path.
     */
    @Override
    public ActivityData getMainTaskData(String backlogId, ExecuteContext pageContext) {
        //url
        String url = envProperties.getAtmcUri() + UrlPathConstants.ATMC_MAIN_TASK_DATA_URL + "/" + backlogId + "?isHistory={isHistory}";

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("isHistory", pageContext.getIsHistory());
        HttpHeaders headers = new HttpHeaders();
        headers.add(ATMC_LOCAL, pageContext.getLocale());

        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);
        try {
            ResponseEntity<BaseResultDTO<ActivityData>> activityDataResultResponse = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    new ParameterizedTypeReference<BaseResultDTO<ActivityData>>() {
                    }, paramMap);
            return activityDataResultResponse.getBody().getResponseWithException("");
        } catch (Exception ex) {
            log.error("url: {}, error: ", url, ex);
            throw ex;
        }
    }

    /**
     * Posts {teamId: ...} as the body and returns the whole BaseResultDTO without unwrapping it,
     * so the caller must inspect the result itself. There is no try/catch here, so HTTP errors
     * reach the caller without being logged by this class.
     */
    @Override
    public BaseResultDTO checkUserInCalendarTeam(Long teamId) {
        String url = envProperties.getAtmcUri() + "/api/atmc/v1/calendar/team/checkInTeam";
        Map<String, Object> body = new HashMap<>();
        body.put("teamId", teamId);
        HttpHeaders headers = new HttpHeaders();
        HttpEntity reqEntity = new HttpEntity(body, headers);
        ResponseEntity<BaseResultDTO> respEntity = restTemplate.exchange(url, HttpMethod.POST, reqEntity,
                new ParameterizedTypeReference<BaseResultDTO>() {
                });
        return respEntity.getBody();
    }

    /**
     * Looks up a single Long for a backlog id. The id goes after a slash in the path, and no
     * locale header is sent.
     */
    public Long queryDataUniformifyTask(Long backlogId) {
        String url = envProperties.getAtmcUri() + UrlPathConstants.ATMC_GET_DATAUNIFORMIFY_TASK_URL + "/" + backlogId;
        HttpHeaders headers = new HttpHeaders();
        HttpEntity httpEntity = new HttpEntity(null, headers);
        try {
            ResponseEntity<BaseResultDTO<Long>> response = restTemplate.exchange(url, HttpMethod.GET, httpEntity,
                    new ParameterizedTypeReference<BaseResultDTO<Long>>() {
                    });
            return response.getBody().getResponseWithException("");
        } catch (Exception ex) {
            log.error("url: {}, error: ", url, ex);
            throw ex;
        }
    }

    /**
     * Sends all ids in one POST body as {backlogIds: [...]} and returns the payload as a list of
     * raw maps.
     */
    public List<Map> queryDataUniformifyTaskSubmitData(List<Long> backlogIds) {
        String url = envProperties.getAtmcUri() + UrlPathConstants.ATMC_GET_DATAUNIFORMIFY_TASK__SUBMIT_DATA_URL;
        Map<String, Object> body = new HashMap<>();
        body.put("backlogIds", backlogIds);
        HttpHeaders headers = new HttpHeaders();
        HttpEntity httpEntity = new HttpEntity(body, headers);
        try {
            ResponseEntity<BaseResultDTO<List<Map>>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity,
                    new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
                    });
            return response.getBody().getResponseWithException("");
        } catch (Exception ex) {
            // Logs the JSON body instead of the URL, because the ids travel in the body.
            log.error("body: {}, error: ", JsonUtils.objectToString(body), ex);
            throw ex;
        }
    }
}
