/*
 * Calls PTM endpoints over REST through one post helper that prefixes the configured PTM base URI,
 * sends the body as JSON and unwraps the BaseResultDTO reply. Two methods take their path from the
 * caller: execute uses the action's service URI and executeRelativeTaskWithdrawCrossBk uses the
 * given serviceUri. The withdraw query and the withdraw call use fixed paths.
 */
package com.drarenor.athena.atdm.ptm;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWithdrawCrossBkReqDTO;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWithdrawReqDTO;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWithdrawRespDTO;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWorkItemDTO;
import com.drarenor.athena.atdm.action.gateway.PtmService;
import com.drarenor.athena.atdm.datasource.domain.Action;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.util.List;

/**
 * 项目任务管理(PTM)接口
 */
@Service
public class PtmServiceImpl implements PtmService {

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 动作的服务地址为ptm的相对路径，参数为请求体
     */
    @Override
    public void execute(Action action) {
        // Any payload PTM returns is dropped; a null action or service id throws
        // NullPointerException before any request is made.
        post(action.getServiceId().getServiceUri(), action.getParas(), new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    @Override
    public List<PtmWithdrawRespDTO> queryRelativeWithdrawTask(PtmWithdrawReqDTO queryObj) {
        // Returns the tasks PTM lists for the withdraw request, or null when the reply has no
        // body.
        return post("/api/ptm/v1/task/withdraw/relative/query", queryObj, new ParameterizedTypeReference<BaseResultDTO<List<PtmWithdrawRespDTO>>>() {
        });
    }

    @Override
    public void executeRelativeTaskWithdraw(PtmWithdrawReqDTO queryObj) {
        post("/api/ptm/v1/task/withdraw/relative", queryObj, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    /**
     * 第二个参数为动作配置的服务地址
     */
    @Override
    public List<PtmWorkItemDTO> executeRelativeTaskWithdrawCrossBk(List<PtmWithdrawCrossBkReqDTO> queryObjs, String serviceUri) {
        // serviceUri is appended straight to the PTM base, e.g. "/x" gives base + "/x", so it must
        // be a path and not a full URL.
        return post(serviceUri, queryObjs, new ParameterizedTypeReference<BaseResultDTO<List<PtmWorkItemDTO>>>() {
        });
    }

    /**
     * A reply without a body gives null; otherwise the result comes from getResponseWithException,
     * with a message naming the path.
     */
    private <T> T post(String path, Object body, ParameterizedTypeReference<BaseResultDTO<T>> type) {
        BaseResultDTO<T> result = restTemplate.exchange(envProperties.getPtmUri() + path, HttpMethod.POST, new HttpEntity<>(body), type).getBody();
        return result == null ? null : result.getResponseWithException("调用ptm异常:" + path);
    }
}
