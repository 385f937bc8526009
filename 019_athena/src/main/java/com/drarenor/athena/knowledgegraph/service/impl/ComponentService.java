/*
 * Lists an application's component codes per component type for a tenant, and asks for an
 * application's component list to be rebuilt for the current tenant, both through
 * ComponentInitManager. The query echoes its inputs in the response alongside the codes.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.domain.component.bo.ComponentBO;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.knowledgegraph.component.ComponentInitManager;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The components of an application (projects, tasks, basic-data entries, reports ...), served at
 * /restful/service/knowledgegraph/Component/... for the app expire/renew/clean handling of atmc and the publishes of
 * deployer-service.
 */
@Service
public class ComponentService implements DWService {

    @Autowired
    ComponentInitManager componentInitManager;

    /**
     * 应用在租户版本下各类组件(component 为 ComponentTypeEnum 的名称)的代码，按类型(首字母小写)返回
     */
    @AllowAnonymous
    public Map<String, Object> postQueryComponent(String tenantId, String eventType, String appCode, List<String> component) throws DWBusinessException {
        // Only appCode is required. tenantId, eventType and component may be null.
        if (StringUtils.isEmpty(appCode)) {
            throw new DWBusinessException("appCode is required");
        }
        // The response first echoes the request fields, then gets one entry per requested type.
        Map<String, Object> result = new HashMap<>();
        result.put("tenantId", tenantId);
        result.put("eventType", eventType);
        result.put("appCode", appCode);
        result.put("component", component);
        // A null component list returns only the echoed fields. Each listed type triggers its own
        // lookup.
        for (String type : component == null ? Collections.<String>emptyList() : component) {
            // valueOf throws IllegalArgumentException for a name that is not exactly an enum
            // constant, which fails the whole call.
            List<ComponentBO> components = componentInitManager.getComponentList(Collections.singletonList(appCode), null, tenantId, ComponentTypeEnum.valueOf(type));
            // The key is the type name with its first letter lowercased, so a name such as Xyz
            // becomes xyz. A repeated type name overwrites the same key.
            result.put(StringUtils.uncapitalize(type), components.stream().map(ComponentBO::getCode).collect(Collectors.toList()));
        }
        return result;
    }

    /**
     * 更新应用在当前租户下的范式功能组件清单
     */
    public Object postUpdateApplicationComponentList(String appCode, String version) throws DWBusinessException {
        // Both values must be non-empty before the rebuild runs.
        if (StringUtils.isEmpty(appCode) || StringUtils.isEmpty(version)) {
            throw new DWBusinessException("appCode and version are required");
        }
        // The tenant comes from the request context, not from a parameter.
        componentInitManager.updateApplicationComponentList(appCode, version, AthenaUtils.getTenantId());
        // Returns the app code as the acknowledgement.
        return appCode;
    }
}
