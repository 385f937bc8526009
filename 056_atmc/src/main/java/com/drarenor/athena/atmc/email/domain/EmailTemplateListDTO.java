/*
 * Carries a list of email template DTOs with a separate Long total, with Lombok-generated builder
 * and accessors.
 */
package com.drarenor.athena.atmc.email.domain;

import lombok.Builder;
import lombok.Data;

import java.util.List;

/**
 * 模板列表信息
 */
@Builder
@Data
public class EmailTemplateListDTO {
    private List<EmailTemplateDTO> templateList;
    private Long                   total;
}
