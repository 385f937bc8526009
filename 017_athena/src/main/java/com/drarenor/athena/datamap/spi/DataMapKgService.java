package com.drarenor.athena.datamap.spi;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.knowledgegraph.mechanism.partparsers.AdvancedAssignDefinitionParser;
import com.drarenor.athena.mechanism.pre.MechanismCapacity;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.assign.AdvancedUserDefinitionWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Mechanism lookups of the knowledge graph used by datamap.
 */
@Service
public class DataMapKgService {

    @Autowired
    @Qualifier("kgTenant")
    MongoTemplate mongoTemplateTenant;

    @Autowired
    @Lazy
    AdvancedAssignDefinitionParser advancedAssignDefinitionParser;

    /**
     * 租户的机制变量值，以变量编码为键
     */
    public Object getVariable(String variableCode, String tenantId) {
        Map<String, Object> result = new HashMap<>();
        Map variable = mongoTemplateTenant.findOne(Query.query(Criteria.where("variableId").is(variableCode).and("tenantId").is(tenantId)),
                Map.class, "mechanismVariable");
        if (variable != null) {
            result.put(variableCode, variable.get("variableValue"));
        }
        return result;
    }

    public List<ActivityWidget> generatePreActivities(AdvancedUserDefinitionWidget widget, String pluginId) throws DWBusinessException {
        MechanismCapacity capacity = new MechanismCapacity();
        capacity.setCode(pluginId);
        return advancedAssignDefinitionParser.generatePreActivities(widget, capacity);
    }
}
