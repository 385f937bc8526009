/*
 * Client for atdm task submission, cache reset and merge-task retry; each call targets atdmUri
 * plus a path constant. Each submission unwraps the BaseResultDTO body: a missing body gives null,
 * otherwise getResponseWithException is called with the path and a colon as its message. The three
 * merge submissions share submitTaskList and differ only in path.
 */
package com.drarenor.athena.atmc.http.restful.atdm.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.constant.AtdmApiConstant;
import com.drarenor.athena.atmc.http.domain.action.MergeSubmitActionDTO;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AtdmServiceImpl {

    @Value("${atdm.uri:}")
    private String atdmUri;

    @Autowired
    private RestTemplate restTemplate;

    public void clearCache(Long tenantSid) {
        // tenantSid fills the URI template placeholder of CACHE_RESET; the response body is read
        // as a String and discarded.
        restTemplate.getForObject(atdmUri + AtdmApiConstant.CACHE_RESET, String.class, tenantSid);
    }

    public Map submitTask(SubmitActionDTO submitActionVO) {
        // The DTO is posted as it is, so action, data and additionalInfo form the JSON body.
        BaseResultDTO<Map> body = restTemplate.exchange(atdmUri + AtdmApiConstant.ACTION_SUBMIT_TASK, HttpMethod.POST, new HttpEntity<>(submitActionVO),
                new ParameterizedTypeReference<BaseResultDTO<Map>>() {
                }).getBody();
        return body == null ? null : body.getResponseWithException(AtdmApiConstant.ACTION_SUBMIT_TASK + ":");
    }

    /**
     * 合并待办的提交：每个待办一个 action，atdm 逐个提交并在 extendResult 中带回其 backlogId；atdm 拒绝时抛出其错误
     */
    public List<Map> submitMergeTask(List<SubmitActionDTO> taskDetails) {
        return submitTaskList(AtdmApiConstant.ACTION_SUBMIT_MERGE_TASK, taskDetails);
    }

    /**
     * 合并待办的退回(task-return)提交，atdm 拒绝时抛出其错误
     */
    public List<Map> submitReturnTask(List<SubmitActionDTO> submitActionDTOList) {
        return submitTaskList(AtdmApiConstant.ACTION_SUBMIT_RETURN_MERGE_TASK, submitActionDTOList);
    }

    /**
     * 合并待办的跨BK撤回提交，atdm 拒绝时抛出其错误
     */
    public List<Map> submitMergeTaskCrossBk(List<SubmitActionDTO> taskDetails) {
        return submitTaskList(AtdmApiConstant.ACTION_SUBMIT_MERGE_TASK_CROSS_BK, taskDetails);
    }

    private List<Map> submitTaskList(String path, List<SubmitActionDTO> taskDetails) {
        // Sends the whole list in one request and returns the list atdm sends back.
        BaseResultDTO<List<Map>> body = restTemplate.exchange(atdmUri + path, HttpMethod.POST, new HttpEntity<>(taskDetails),
                new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
                }).getBody();
        return body == null ? null : body.getResponseWithException(path + ":");
    }

    /**
     * atdm 重试合并提交时取 submitActionList（每个任务的 action）
     */
    public List<Map> mergeTaskRetry(MergeSubmitActionDTO mergeSubmitActionDTO) {
        // Each action is wrapped in a one-entry map, so actions a1 and a2 become
        // {"submitActionList":[{"action":a1},{"action":a2}]}. actionMerge and its list must be
        // non-null, or the stream call throws.
        List<Map<String, Object>> submitActionList = mergeSubmitActionDTO.getActionMerge().getActionList().stream()
                .map(action -> Collections.<String, Object>singletonMap("action", action)).collect(Collectors.toList());
        BaseResultDTO<List<Map>> body = restTemplate.exchange(atdmUri + AtdmApiConstant.ACTION_SUBMIT_MERGE_TASK_RETRY, HttpMethod.POST,
                new HttpEntity<>(Collections.singletonMap("submitActionList", submitActionList)), new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
                }).getBody();
        // Unwraps the body the same way as the other submissions, with the retry path in the
        // message.
        return body == null ? null : body.getResponseWithException(AtdmApiConstant.ACTION_SUBMIT_MERGE_TASK_RETRY + ":");
    }

}
