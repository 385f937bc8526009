/*
 * Bundles the four downloadTemplate arguments; Lombok @Data generates its accessors, equals,
 * hashCode and toString.
 */
package com.drarenor.athena.atdm.abt.model;

import com.drarenor.athena.atdm.importstatistics.dto.DownloadTemplateDTO;
import lombok.Data;

@Data
public class DownloadTemplateParamDTO {
    String actionId;
    String token;
    String locale;
    DownloadTemplateDTO downloadTemplateDTO;
}
