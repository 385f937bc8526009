/*
 * Report record in agile_echo_auto_data_report. Dates, limitDay and status are kept as unparsed
 * strings. Separate URL, create and expire fields track the PDF and the Word file.
 */
package com.drarenor.athena.agiledataecho.mongodb.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 分析师(autoData)报告：分析内容与 PDF/Word 下载地址
 */
@Data
@Document("agile_echo_auto_data_report")
public class EchoAutoDataReport extends EchoAgileDataRecord {
    private String fileName;

    private String status;

    private String pdfUrl;

    private String pdfCreateDate;

    private String pdfExpireDate;

    private String wordUrl;

    private String wordCreateDate;

    private String wordExpireDate;

    private String limitDay;

    private String showDmcId;

    private String autoDataAnalyzeText;

    private List<Map<String, Object>> autoDataAnalyzeList;
}
