/*
 * Input for a templated email: template id, contact list, a data map for the template and
 * attachments.
 */
package com.drarenor.athena.atmc.email.domain;

import com.drarenor.athena.atmc.email.domain.AttachementDTO;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * EmailSendWithTemplateParamDTO
 */
@Data
public class EmailSendWithTemplateParamDTO {
    private String templateId;
    private List<String> contacts;
    private Map<String, Object> data;
    private List<AttachementDTO> attachments;
}
