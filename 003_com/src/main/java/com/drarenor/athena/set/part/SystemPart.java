/*
 * Describes a system step: connection and target table, service and product names, parameters, an
 * SQL script and its returned fields, all public fields with Lombok accessors.
 */
package com.drarenor.athena.set.part;

import com.drarenor.athena.kg.monitorRule.StandardPollingRule;
import lombok.Data;

import java.util.List;

@Data
public class SystemPart extends Part{
    public String connectionObject;
    /**
     * Because of the snake_case name, Lombok generates getStandard_polling_rule and
     * setStandard_polling_rule.
     */
    public StandardPollingRule standard_polling_rule;
    public String targetDataBase;
    public String targetTable ;
    public String serviceName;
    public List<Processor> params;
    public String sqlScript;
    public List<ReturnField> returnFields;
    public String actionId;
    public String productName;
}
