package com.drarenor.athena.knowledgegraph.service.inner;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.domain.monitorRule.MonitorRuleProductConfig;
import com.drarenor.athena.kmservice.action.execution.ProductNameResolver;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Small graph and conversion helpers of the mechanism and monitor-rule services.
 */
@Slf4j
@Service
public class KgHelpService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private ProductNameResolver productNameResolver;

    /** the same data as another type, field by field through JSON */
    public <T> T convert(Object source, Class<T> clazz) {
        // A null source gives null. Otherwise fields are matched by their JSON names, and target
        // fields with no matching name stay unset.
        return source == null ? null : JSON.parseObject(JSON.toJSONString(source), clazz);
    }

    /**
     * Runs the statement only for its effect; any rows it returns are discarded.
     */
    public void executeCyhper(String cypher, Map<String, Object> params) {
        Session session = sessionFactory.openSession();
        session.query(cypher, params);
    }

    /** saves the node entity with its relationships */
    public void executeCyhperSave(Object entity) {
        sessionFactory.openSession().save(entity);
    }

    /**
     * The product of the current tenant that the monitor rule is configured for: the first of the
     * rule's product configs whose product the tenant has; null when none matches.
     */
    public String getTenantProduct(String monitorRuleId) {
        // A rule with no product configs gives an empty list, so the loop finds nothing and null
        // is returned.
        List<MonitorRuleProductConfig> configs = mongoTemplate.find(
                Query.query(Criteria.where("monitorRuleId").is(monitorRuleId)), MonitorRuleProductConfig.class);
        // A failure in the product lookup or the loop is logged and ends in null, the same as no
        // match.
        try {
            List<String> tenantProducts = productNameResolver.getCloudProductNames(ServiceUtils.getTenantId());
            // Config order decides which product is returned when the tenant has several of them.
            for (MonitorRuleProductConfig config : configs) {
                if (tenantProducts.contains(config.getProductName())) {
                    return config.getProductName();
                }
            }
        } catch (Exception e) {
            log.error("getTenantProduct monitorRuleId:{}", monitorRuleId, e);
        }
        return null;
    }
}
