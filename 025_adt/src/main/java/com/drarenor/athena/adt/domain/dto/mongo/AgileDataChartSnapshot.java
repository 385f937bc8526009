/*
 * Maps one chart snapshot to a document in the MongoDB collection agile_data_chart_snapshot, keyed
 * by snapshotId and chartType with free-form JSON content. Lombok generates accessors, a builder
 * and both constructors, and the constraint annotations take effect only when Bean Validation is
 * run on the object.
 */
package com.drarenor.athena.adt.domain.dto.mongo;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * ChartSnapshot
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document("agile_data_chart_snapshot")
public class AgileDataChartSnapshot implements Serializable {

    @Id
    private String id;//"id" 生成的快照信息id

    @NotBlank(message = "snapshotId不能为空")
    private String snapshotId;//"snapshotId" 快照信息id

    @NotBlank(message = "chartType不能为空")
    private String chartType;//"chartType" 图表类型

    @NotEmpty(message = "snapshotContent不能为空")
    private JSONObject snapshotContent;//"snapshotContent" 快照信息

}
