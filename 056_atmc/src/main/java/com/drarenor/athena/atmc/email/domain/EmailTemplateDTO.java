/*
 * Holds one email template's data and is built through the Lombok builder. The app name, email
 * name and description fields carry @LanguageMark. The tenant id must not be blank wherever bean
 * validation runs on this object.
 */
package com.drarenor.athena.atmc.email.domain;

import com.drarenor.athena.appcore.domain.LanguageMark;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmailRelation;

import java.time.LocalDateTime;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class EmailTemplateDTO {

    private Long emailId;

    @NotBlank
    private String tenantId;

    @LanguageMark
    private String appName;

    private List<ActivityEmailRelation> activityList;

    @LanguageMark
    private String emailName;

    @LanguageMark
    private String description;

    private String type;

    private Integer state;

    private String uptateBy;

    private LocalDateTime updateTime;

    private String previewId;

}
