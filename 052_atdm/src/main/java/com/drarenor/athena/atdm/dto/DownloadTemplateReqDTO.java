/*
 * Request for a template download: a file name, the required fields, action info and a separate
 * actionId string.
 */
package com.drarenor.athena.atdm.dto;

import com.drarenor.athena.atdm.importstatistics.dto.ActionInfoDTO;

import lombok.Getter;
import lombok.Setter;

import java.util.Set;

@Getter
@Setter
public class DownloadTemplateReqDTO {
    private String fileName;
    /**
     * Held as a Set, so duplicate field names collapse into one.
     */
    private Set<String> requiredFields;
    private ActionInfoDTO actionInfo;
    private String actionId;
}
