package com.drarenor.athena.atdm.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.Set;

/**
 * Carries actionId both directly and inside actionInfo.
 */
@Getter
@Setter
public class DownloadTemplateReqDTO {
    private String fileName;
    private Set<String> requiredFields;
    private ActionInfoDTO actionInfo;
    private String actionId;
}
