/*
 * Calls the uibot service for page definitions, unfinished task data, report model info, submit
 * actions and statement configs. Each public method builds a relative path, sometimes with path
 * segments from its arguments, and passes it with an optional body to exchange. exchange prefixes
 * the uibot base URI, sends the request, and unwraps the BaseResultDTO payload or returns null for
 * an empty body.
 */
package com.drarenor.athena.atdm.uibot;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWorkItemDTO;
import com.drarenor.athena.atdm.action.dto.uibot.UiBotTaskWithdrawReqDTO;
import com.drarenor.athena.atdm.action.gateway.UiBotService;
import com.drarenor.athena.atdm.datasource.domain.StatementConfig;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * uibot程序的页面定义接口
 */
@Service
public class UiBotServiceImpl implements UiBotService {

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public Map queryTerminateDataPageDefine(String projectDefCode, String taskDefCode, Long backlogId, List bpmInstaceIds) {
        Map<String, Object> body = new HashMap<>();
        // The bpm instance ids travel in the body under the corrected key bpmInstanceIds, while
        // the path carries the three codes.
        body.put("bpmInstanceIds", bpmInstaceIds);
        // String.format writes a null argument as the text null, so a missing backlogId still
        // gives a syntactically valid path.
        return exchange(HttpMethod.POST, String.format("api/ai/v1/bot/terminateData/page/define/%s/%s/%s", projectDefCode, taskDefCode, backlogId),
                body, new ParameterizedTypeReference<BaseResultDTO<Map>>() {
                });
    }

    @Override
    public List<Map> queryDataUniformityPageDefine(String backlogId, String taskDefCode, String projectDefCode) {
        // Arguments are received as backlog, task, project but placed in the path as project,
        // task, backlog.
        return exchange(HttpMethod.GET, String.format("api/ai/v1/bot/dataUniformity/pageDefine/%s/%s/%s", projectDefCode, taskDefCode, backlogId),
                null, new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
                });
    }

    @Override
    public List<Map<String, Object>> getUnfinishedData(String backlogId, String taskDefCode, String projectDefCode) {
        // Path order is project, task, backlog again, unlike the parameter order.
        return exchange(HttpMethod.GET, String.format("api/ai/v1/data/query/unfinished/task/data/%s/%s/%s", projectDefCode, taskDefCode, backlogId),
                null, new ParameterizedTypeReference<BaseResultDTO<List<Map<String, Object>>>>() {
                });
    }

    @Override
    public Map<String, Object> getAFCData() {
        // The path has no argument and there is no body; only the response type differs from the
        // other calls.
        return exchange(HttpMethod.GET, "api/v1/ai/report/queryModelInfo", null, new ParameterizedTypeReference<BaseResultDTO<Map<String, Object>>>() {
        });
    }

    @Override
    public Map<Long, List<Map>> queryTaskWithdrawPageDefine(List<UiBotTaskWithdrawReqDTO> viewRequestInfos) {
        // The reply maps a Long key to a list of page definitions; Jackson converts the JSON
        // object's string keys to Long.
        return exchange(HttpMethod.POST, "api/ai/v1/bot/taskWithdraw/page/define", viewRequestInfos,
                new ParameterizedTypeReference<BaseResultDTO<Map<Long, List<Map>>>>() {
                });
    }

    @Override
    public Map<Long, List<Map>> queryTaskCrossBkWithdrawPageDefine(List<PtmWorkItemDTO> viewRequestInfos) {
        return exchange(HttpMethod.POST, "api/ai/v1/bot/taskWithdraw/crossBk/page/define", viewRequestInfos,
                new ParameterizedTypeReference<BaseResultDTO<Map<Long, List<Map>>>>() {
                });
    }

    @Override
    public List<SubmitAction> getTaskPageSubmitActions(String projectDefCode, String taskDefCode, Map<String, Object> taskData) {
        // The task data map is posted as the body to decide which submit actions the page offers.
        return exchange(HttpMethod.POST, String.format("api/ai/v1/bot/task/submitactions/%s/%s", projectDefCode, taskDefCode), taskData,
                new ParameterizedTypeReference<BaseResultDTO<List<SubmitAction>>>() {
                });
    }

    @Override
    public StatementConfig getStatementConfig(String statementCode) {
        // statementCode is appended without encoding, so it must be safe as a path segment.
        return exchange(HttpMethod.GET, "api/ai/v1/bot/statement/config/" + statementCode, null,
                new ParameterizedTypeReference<BaseResultDTO<StatementConfig>>() {
                });
    }

    /**
     * Shared helper: the method and body come from the caller, and a null body sends an entity
     * with no content.
     */
    private <T> T exchange(HttpMethod method, String path, Object body, ParameterizedTypeReference<BaseResultDTO<T>> type) {
        String url = envProperties.getUibotUri() + path;
        BaseResultDTO<T> result = restTemplate.exchange(url, method, new HttpEntity<>(body), type).getBody();
        // The error message carries only the relative path, not the base URI.
        return result == null ? null : result.getResponseWithException("调用uibot异常:" + path);
    }
}
