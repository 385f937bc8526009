/*
 * Holds one masterId naming an export file to download.
 */
package com.drarenor.athena.atdm.dto;

import lombok.Data;

@Data
public class DownloadExportFileParamDTO {
    String masterId;
}
