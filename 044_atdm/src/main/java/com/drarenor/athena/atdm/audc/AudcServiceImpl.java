/*
 * Wraps three AUDC endpoints: a GET for a tenant's configuration, a POST for the user's field
 * order with an optional locale header, and a POST that reports user-track records along with the
 * user's token. The first two unwrap a BaseResultDTO and return null when the reply has no body.
 * reportUserTrack reads the reply as a String and neither inspects nor returns it.
 */
package com.drarenor.athena.atdm.audc;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.action.dto.TenantConfigDTO;
import com.drarenor.athena.atdm.action.dto.audc.UserTrackExtendDTO;
import com.drarenor.athena.atdm.action.dto.uibot.UserDefinedCenterMetadataResult;
import com.drarenor.athena.atdm.action.gateway.AudcService;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.util.List;
import java.util.Map;

/**
 * 用户自定义中心(AUDC)接口
 */
@Service
public class AudcServiceImpl implements AudcService {

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public TenantConfigDTO getTenantConfig(String tenantId, String productCode) {
        // tenantId t1 and productCode p1 give
        // .../api/audc/v1/tenant/config?tenantId=t1&productCode=p1 after the AUDC base URI.
        String url = envProperties.getAudcUri() + "/api/audc/v1/tenant/config?tenantId=" + tenantId + "&productCode=" + productCode;
        BaseResultDTO<TenantConfigDTO> result = restTemplate.exchange(url, HttpMethod.GET, HttpEntity.EMPTY,
                new ParameterizedTypeReference<BaseResultDTO<TenantConfigDTO>>() {
                }).getBody();
        // A reply without a body yields null; otherwise the payload comes from
        // getResponseWithException with the tenant-config message.
        return result == null ? null : result.getResponseWithException("获取租户配置异常");
    }

    @Override
    public List<UserDefinedCenterMetadataResult> getFieldsSeqByUser(Map<String, Object> paras, ExecuteContext context) {
        HttpHeaders headers = new HttpHeaders();
        // The locale header is added only when both the context and its locale are present; paras
        // becomes the JSON body.
        if (context != null && context.getLocale() != null) {
            headers.add("locale", context.getLocale());
        }
        BaseResultDTO<List<UserDefinedCenterMetadataResult>> result = restTemplate.exchange(envProperties.getAudcUri() + "/api/audc/v1/fields/seq",
                HttpMethod.POST, new HttpEntity<>(paras, headers), new ParameterizedTypeReference<BaseResultDTO<List<UserDefinedCenterMetadataResult>>>() {
                }).getBody();
        return result == null ? null : result.getResponseWithException("获取用户字段顺序异常");
    }

    @Override
    public void reportUserTrack(AuthoredUser user, List<UserTrackExtendDTO> data) {
        HttpHeaders headers = new HttpHeaders();
        // A null user sends the records without a token header instead of failing on getToken.
        if (user != null) {
            headers.add("token", user.getToken());
        }
        // The response is read as a String and dropped, so its content has no effect on the
        // caller.
        restTemplate.exchange(envProperties.getAudcUri() + "/api/audc/v1/user/track", HttpMethod.POST, new HttpEntity<>(data, headers), String.class);
    }
}
