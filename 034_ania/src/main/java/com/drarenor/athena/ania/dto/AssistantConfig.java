/*
 * Carries one assistant's configuration: display names and descriptions in plain and traditional
 * variants, icon, permissions, version, skills, input models and client types. Lombok generates
 * the accessors, equals/hashCode, toString, both constructors and a builder.
 */
package com.drarenor.athena.ania.dto;

import com.baomidou.mybatisplus.annotation.TableField;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

/**
 * The all-args constructor takes every field in declaration order, so adding, removing or
 * reordering fields changes its parameter list for every caller.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AssistantConfig {

    private String id;

    private String skillType;

    private Integer assistantSubType;

    private String assistantCode;

    private String assistantName;

    private String traditionalAssistantName;

    private String iconUrl;

    private String iconType;

    private String briefDescription;

    private String detailDescription;

    private String assistantAsaCode;

    private String traditionalBriefDescription;

    private String traditionalDetailDescription;

    private Date createTime;

    private Date updateTime;

    private Integer sort;

    // The builder does not apply these defaults; only the no-args constructor does.
    private int tenantPermission = 1;
    private int userPermission = 1;

    private String version;

    private String accid;

    private String lastAssistantMsgTimestamp;

    /**
     * MyBatis-Plus leaves fields marked exist = false out of its generated SQL, so prologue,
     * languageTemplate and knowledgeType are not read from or written to the table.
     */
    @TableField(exist = false)
    private String prologue;

    @TableField(exist = false)
    private List<LanguageTemplateBO> languageTemplate;

    private List<AssistantSkillDto> skillList;

    @TableField(exist = false)
    private String knowledgeType;

    private Boolean sourceCustom;

    private String skillId;

    private String webUrl;

    private List<String> inputModel;

    private String tenantId;

    private List<String> clientType;
}
