package com.drarenor.athena.atmc.email.domain;

import com.drarenor.athena.atmc.email.domain.AttachementDTO;
import lombok.Data;

import java.util.List;

/**
 * EmailSendWithTemplateParamDTO
 */
@Data
public class EmailSendWithTemplateParamDTO {
    private String templateId;
    private String contacts;
    private String data;
    private String attachments;
}
