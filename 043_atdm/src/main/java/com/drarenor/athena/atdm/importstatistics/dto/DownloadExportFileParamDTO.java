/*
 * Carries one masterId; @Data still generates accessors for this package-private field.
 */
package com.drarenor.athena.atdm.importstatistics.dto;

import lombok.Data;

@Data
public class DownloadExportFileParamDTO {
    String masterId;
}
