/*
 * Carries a list of data rows together with a client code, an execution context and a data-source
 * processor as one transfer object.
 */
package com.drarenor.athena.atdm.datasource.dto;

import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class DataAddTaskInfoDTO {

    private String clientCode;

    private ExecuteContext executeContext;

    private DataSourceProcessor dataSourceProcessor;

    private List<Map<String, Object>> data;
}
