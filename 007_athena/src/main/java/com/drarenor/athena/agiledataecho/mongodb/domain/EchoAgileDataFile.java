/*
 * PPT record in agile_echo_data_file; pptInfo holds the generated slides as a list of maps beside
 * the inherited question data.
 */
package com.drarenor.athena.agiledataecho.mongodb.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * PPT文件：问句分析结果与生成的PPT
 */
@Data
@Document("agile_echo_data_file")
public class EchoAgileDataFile extends EchoAgileDataRecord {
    private String appCode;

    private Integer messageStatus;

    private String messageTopic;

    private List<Map<String, Object>> pptInfo;
}
