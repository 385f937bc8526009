/*
 * Fetches a tenant's product operation settings from the MDC service and returns its org-type
 * company list. The tenant id and product name go out as a JSON POST body to a URL built from the
 * configured MDC base URI. The reply is accepted only when it has an HTTP 200 status, a non-null
 * body and execution, and the execution code "000". Any other reply, and any exception during the
 * call, ends in a BusinessException whose message is localized through MessageUtils.
 */
package com.drarenor.athena.uibot.mdc;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.mdc.dto.EocProdOperationDTO;
import com.drarenor.athena.uibot.support.mdc.MdcService;
import com.drarenor.athena.uibot.support.mdc.dto.EocOrgTypeCompanyDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@Slf4j
public class MdcServiceImpl implements MdcService {

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private MessageUtils messageUtils;

    @Override
    public List<EocOrgTypeCompanyDTO> getTenantProdOperation(String tenantId, String prodName) {
        //header
        HttpHeaders headerMap = new HttpHeaders();
        // The charset suffix makes the request body go out as UTF-8, so non-ASCII tenant or
        // product names keep their characters.
        headerMap.add(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8");
        //body
        Map<String, String> paraMap = new HashMap();
        // The keys are snake_case, the same style the response DTO maps with @JsonProperty.
        paraMap.put("tenant_id", tenantId);
        paraMap.put("prod_name", prodName);

        HttpEntity httpEntity = new HttpEntity(paraMap, headerMap);

        // The path starts with a slash, so a base URI ending in "/" would yield a double slash.
        String url = envProperties.getMdcUri() + "/restful/standard/mdc/TenantProductOperationList/Get";

        try {
            ResponseEntity<EocProdOperationDTO> respEntity = restTemplate.exchange(
                    url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<EocProdOperationDTO>() {});
            // Short-circuit order matters: the body is checked for null before its execution, and
            // the execution before its code. For example, a 200 reply with code "001" still fails.
            if (HttpStatus.OK.value() != respEntity.getStatusCodeValue() || null == respEntity.getBody() ||
                    null == respEntity.getBody().getExecution() ||
                    !StringUtils.equals("000", respEntity.getBody().getExecution().getCode())) {
                log.error("从MDC获取运营配置失败：租户：{}， 产品名称：{}", tenantId, prodName);
                String errMsg = messageUtils.getMessageWithFormat("exception.mdc.get.tenant.product.operation", tenantId, JsonUtils.objectToString(respEntity.getBody()));
                throw BusinessException.create(ErrorCodeEnum.MDC_GET_TENANT_PROD_OPERATION.getErrCode(), errMsg);
            }

            // This can be null if the reply carries no org_type_company field.
            return respEntity.getBody().getOrgTypeCompanyList();
        }catch (Exception ex){
            // This also catches the BusinessException thrown above and wraps it again, using its
            // message as the detail.
            String errMsg = messageUtils.getMessageWithFormat("exception.mdc.get.tenant.product.operation", tenantId, ex.getMessage());
            throw BusinessException.create(ErrorCodeEnum.MDC_GET_TENANT_PROD_OPERATION.getErrCode(), errMsg);
        }
    }
}
