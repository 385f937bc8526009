/*
 * Log document in agile_echo_metric_check_log holding, for a messageId, the tab list of a metric
 * check result and when it was created.
 */
package com.drarenor.athena.agiledataecho.mongodb.domain;

import com.drarenor.athena.agiledataecho.dto.mongodb.metric.MetricCheckResDTO;
import java.util.Date;
import java.util.List;
import lombok.Data;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document("agile_echo_metric_check_log")
@Data
public class MetricCheckMongoData {

    @Id
    private String id;

    private Long messageId;

    private List<MetricCheckResDTO.Tabs> tabs;

    private Date createTime;
}
