/*
 * Holds a numeric message identifier and a download type as text.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

@Data
public class AutoDataDownLoadReq {

    private Long messageId;

    private String downLoadType;

}
