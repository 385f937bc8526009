/*
 * Stores a report monitor rule as a tenant document. buildReportMonitorRule copies the DTO into a
 * JSON object through fastjson and stamps it with the current tenant id and the category report.
 * It then inserts the object into the monitorRule collection of the knowledgegraphTenant Mongo
 * template.
 */
package com.drarenor.athena.knowledgegraph.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.kg.report.hz.model.ReportMonitorRuleDTO;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

/**
 * Makes a tenant monitor rule out of a report scene: the scene's action polled by its standard
 * polling rule.
 */
@Component
public class MonitorPartParser {

    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;

    public Object buildReportMonitorRule(ReportMonitorRuleDTO reportMonitorRuleDTO) {
        JSONObject rule = JSON.parseObject(JSON.toJSONString(reportMonitorRuleDTO));
        rule.put("tenantId", ServiceUtils.getTenantId());
        rule.put("category", "report");
        mongoTemplateUser.insert(rule, "monitorRule");
        // The caller gets back the DTO's code, not the inserted document.
        return reportMonitorRuleDTO.getCode();
    }
}
