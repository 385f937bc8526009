/*
 * Groups three separate helpers. getTenantProductOperationList posts the tenant and product to the
 * MDC operation-list endpoint and maps each org_type_company entry to a TenantProductOperationDTO;
 * any failure gives a possibly empty list instead of an exception. buildDmc creates a DMC client
 * from configuration. doReadSync hands back the rows an Excel listener has already collected.
 */
package com.drarenor.athena.semc.proxy.mdc.impl;

import com.alibaba.excel.event.SyncReadListener;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.proxy.mdc.MdcService;
import com.drarenor.athena.semc.proxy.mdc.model.TenantProductOperationDTO;
import com.drarenor.dap.middleware.dmc.DMC;
import com.drarenor.dap.middleware.dmc.DMCBuilder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import lombok.RequiredArgsConstructor;

/**
 * MDC (esp.mdcDomain): the company mapping of a tenant's product; also the DMC client and the
 * synchronous Excel reading shared by the imports.
 */
@Service
@RequiredArgsConstructor
public class MdcServiceImpl implements MdcService {

    private static final Logger log = LoggerFactory.getLogger(MdcServiceImpl.class);

    private static final String OPERATION_LIST = "/restful/standard/mdc/TenantProductOperationList/Get";

    private final EnvProperties envProperties;

    private final RestTemplate restTemplate;

    /**
     * Pairs of EOC company id and the product's own company id (org_type_company).
     */
    @Override
    public List<TenantProductOperationDTO> getTenantProductOperationList(String tenantId, String productCode) {
        List<TenantProductOperationDTO> result = new ArrayList<>();
        JSONObject body = new JSONObject();
        body.put("tenant_id", tenantId);
        body.put("prod_name", productCode);
        try {
            JSONObject resp = restTemplate.postForObject(envProperties.getMdcDomain() + OPERATION_LIST, body, JSONObject.class);
            // The company array is looked up under data when the response has that key, and on the
            // top-level object otherwise.
            JSONObject data = resp == null ? null : (resp.containsKey("data") ? resp.getJSONObject("data") : resp);
            JSONArray companies = data == null ? null : data.getJSONArray("org_type_company");
            // A missing response or array gives an empty list rather than null.
            if (companies == null) {
                return result;
            }
            for (int i = 0; i < companies.size(); i++) {
                JSONObject company = companies.getJSONObject(i);
                TenantProductOperationDTO dto = new TenantProductOperationDTO();
                dto.setEocCompanyId(company.getString("eoc_company_id"));
                dto.setOmCompanyId(company.getString("om_company_id"));
                result.add(dto);
            }
        } catch (Exception e) {
            log.error("query tenant product operation list error, tenantId:{}, product:{}", tenantId, productCode, e);
        }
        return result;
    }

    @Override
    public DMC buildDmc() {
        // A new client is built on every call from the configured DMC URI and the SEMC app id.
        return DMCBuilder.create().build(envProperties.getDmcUri(), "entrance", "<DMC_PASSWORD>", envProperties.getSemcAppId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> doReadSync(SyncReadListener listener) {
        // The double cast through List<?> lets the listener's rows come back as any element type;
        // a wrong type only surfaces where the caller reads an element.
        return (List<T>) (List<?>) listener.getList();
    }
}
