/*
 * Request body for information reports. EchoInformation.CopySubStrBean copies its same-named
 * fields; selectMultiple, dataTipMessage and stepAnalysis have no column there.
 */
package com.drarenor.athena.agiledataecho.dto;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class EchoInformationReqDTO {

    private Long messageId;

    private String appCode;

    private String appName;

    private String pixBackendId;

    private String pixFrontId;

    private String description;

    private String content;

    private String extend;

    private String informationType;

    private List<Map<String, Object>> selectMultiple;

    private String dataTipMessage;

    private List<Map<String, Object>> stepAnalysis;
}
