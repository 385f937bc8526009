/*
 * Response shape of an information row: id, the base report fields and createTime, without the
 * complex* columns.
 */
package com.drarenor.athena.agiledataecho.dto;

import java.util.Date;
import lombok.Data;

@Data
public class EchoInformationResDTO {

    private Long id;

    private Long messageId;

    private String appCode;

    private String appName;

    private String pixBackendId;

    private String pixFrontId;

    private String description;

    private String content;

    private String extend;

    private String informationType;

    private Date createTime;
}
