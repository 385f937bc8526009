/*
 * Pairs an execution descriptor with a free-form parameter map under std_data. The hand-written
 * accessors take the place of Lombok's, which still adds equals, hashCode and toString.
 */
package com.drarenor.athena.dtdapp.pojo.esp;

import lombok.Data;

import java.util.Map;

@Data
public class StdData {
    private EspExecution execution;
    private Map<String, Object> parameter;

    public EspExecution getExecution() {
        return execution;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setExecution(EspExecution execution) {
        this.execution = execution;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
