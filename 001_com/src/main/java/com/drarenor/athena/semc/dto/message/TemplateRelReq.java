/*
 * Serializable request naming a template (by id, channel flag, event id, language and email type)
 * plus up to 1000 contacts, checked by Bean Validation; Lombok generates accessors,
 * equals/hashCode and both constructors.
 */
package com.drarenor.athena.semc.dto.message;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TemplateRelReq implements Serializable {

    private static final long serialVersionUID = 3913014576542020870L;

    private Long templateId;

    @NotBlank(message = "the channelFlag can not be null")
    private String channelFlag;

    @NotBlank(message = "the eventId can not be null")
    private String eventId;

    private String language;

    /**
     * A null emailType passes this check; only a non-null value outside 1 to 3 is rejected.
     */
    @Range(min = 1, max = 3, message = "the emailType is illegal")
    private Integer emailType;

    /**
     * 传进来的为人员的userCode,微信则为第三方系统绑定的外部系统域账号
     */
    @Size(max = 1000,message = "the number of person can not over 1000")
    private List<String> contactList;

    /**
     * user_etl_verify主键
     */
    private Long id;

    private String tenantId;
}
