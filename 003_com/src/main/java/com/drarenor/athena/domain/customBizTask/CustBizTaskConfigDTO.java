/*
 * Maps to the MongoDB collection customBizTaskConfig; a project either lists biz tasks directly
 * or, with custom group skip on, per-group entries. Lombok @Data adds accessors, equality and
 * toString.
 */
package com.drarenor.athena.domain.customBizTask;

import com.drarenor.athena.domain.core.dtdflow.CustBizTask;

import java.util.List;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "customBizTaskConfig")
@Data
public class CustBizTaskConfigDTO {
    private String code;
    private String projectCode;
    /**
     * Defaults to FALSE rather than null, though the setter can still store null.
     */
    private Boolean customGroupSkip = Boolean.FALSE;//是否开启自定义分组跳接
    private List<CustBizTask> bizTasks;//开启自定义分组跳接，不需要配置项目的bizTasks
    private List<CustConfigGroupSkip> groupSkipConfig;//每个分组配置项
    private String tenantId;
    private String version;
}
