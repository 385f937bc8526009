/*
 * Resolves mechanism variable values for a tenant and returns them in three response shapes. Every
 * lookup goes through variableValue. It finds the variable definition for the tenant's version
 * through DataPickService, then takes the tenant's saved value from the tenant database, or the
 * definition's default if none is saved. A variable with no definition has no value.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.MechanismTenantVariable;
import com.drarenor.athena.knowledgegraph.domain.VariableDefinition;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Mechanism variables of a tenant, served at /restful/service/knowledgegraph/mechanism/... (also Mechanism/...)
 */
@Service
public class MechanismService implements DWService {

    @Autowired
    DataPickService dataPickService;

    @Autowired
    KgInnerService kgInnerService;

    /**
     * Tenant database, holding the values each tenant has saved.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;

    /**
     * 租户的变量值，按变量名返回
     */
    public Map<String, Object> getVariable(String variableName, String tenantId) throws DWBusinessException {
        Map<String, Object> result = new HashMap<>();
        // A single-entry map keyed by the requested name; the value is null for an undefined
        // variable.
        result.put(variableName, variableValue(variableName, tenantId));
        return result;
    }

    /**
     * map.variableVoList 中各变量(variableId, category)的值(result)，租户取自当前用户
     */
    public List<Map<String, Object>> postVariableList(Map<String, Object> map) throws DWBusinessException {
        // The tenant comes from the current request, not from the input map.
        String tenantId = AthenaUtils.getTenantId();
        List<Map<String, Object>> result = new ArrayList<>();
        // A missing variableVoList makes the loop throw. Each entry is copied, so the input maps
        // stay unchanged and only the copies get a result key.
        for (Map<String, Object> vo : (List<Map<String, Object>>) map.get("variableVoList")) {
            Map<String, Object> item = new HashMap<>(vo);
            // variableId selects the variable, and every other field of the entry, such as
            // category, is carried over unchanged.
            item.put("result", variableValue((String) vo.get("variableId"), tenantId));
            result.add(item);
        }
        return result;
    }

    /**
     * 执行引擎取的变量(variableIds)：各变量 {status, value}，status 1 为取到值
     */
    public Map<String, Object> postQuerySmartDataVariable(List<String> variableIds, String tenantId) throws DWBusinessException {
        Map<String, Object> result = new HashMap<>();
        for (String variableId : variableIds) {
            Object value = variableValue(variableId, tenantId);
            Map<String, Object> variable = new HashMap<>();
            // status is a string: "1" when a value was found, "0" when it is null. An undefined
            // variable gives status "0" with value null, and so does a saved value that is null.
            variable.put("status", value == null ? "0" : "1");
            variable.put("value", value);
            // Duplicate ids collapse into one entry, since each result is keyed by id.
            result.put(variableId, variable);
        }
        return result;
    }

    /**
     * 租户保存的值优先，否则取变量定义的默认值；没有定义的变量没有值
     */
    private Object variableValue(String code, String tenantId) throws DWBusinessException {
        // Uses the tenant's version, so a definition stored only for another version is not found.
        Criteria criteria = Criteria.where("code").is(code).and("version").is(kgInnerService.getTenantVersion(tenantId));
        VariableDefinition variable = dataPickService.findOneByCondition(criteria, tenantId, VariableDefinition.class, "variableDefinition");
        // An undefined variable has no value, even if the tenant has saved one.
        if (variable == null) {
            return null;
        }
        // Matches the tenant's saved entry by variable code and tenant.
        MechanismTenantVariable tenantVariable = mongoTemplateUser.findOne(Query.query(Criteria.where("variableId").is(code).and("tenantId").is(tenantId)), MechanismTenantVariable.class);
        // A saved entry wins even if its value is null. The default is used only when there is no
        // saved entry.
        return tenantVariable == null ? variable.getDefaultValue() : tenantVariable.getValue();
    }
}
