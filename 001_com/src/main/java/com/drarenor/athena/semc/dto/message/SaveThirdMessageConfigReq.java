/*
 * Request to create or update a third-party message source configuration. Its constraints apply
 * when a validator checks it, and @AutoMapper ties it to ThirdMessageConfig, whose mapper copies
 * each field across by name. Id may be null; nothing here requires it.
 */
package com.drarenor.athena.semc.dto.message;

import com.drarenor.athena.semc.entity.message.ThirdMessageConfig;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 * Lombok generates builder, accessors and constructors; the setters are what the mapper's getter
 * calls pair with on the entity side.
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@AutoMapper(target = ThirdMessageConfig.class)
public class SaveThirdMessageConfigReq implements Serializable {
    /**
     * Fixed serial version keeps serialized forms compatible across recompiles.
     */
    private static final long serialVersionUID = 371803316807554629L;

    /**
     * 主键id
     */
    private Long id;

    /**
     * 应用唯一ID
     */
    @NotBlank(message = "the appPrimaryId cannot be null")
    private String appPrimaryId;

    /**
     * 社区APPCODE
     */
    @NotBlank(message = "the appCode cannot be null")
    private String appCode;

    /**
     * 应用来源
     */
    @NotNull(message = "the appSource cannot be null")
    @Range(min = 1, max = 4, message = "the appSource is illegal")
    private Integer appSource;

    /**
     * 应用ID
     */
    private String applicationAppId;

    /**
     * 配置描述
     */
    @Length(max = 200, message = "the length of configDesc cannot over 200")
    private String configDesc;

    /**
     * 状态值 0-not valid   1-valid
     */
    @NotNull(message = "the validStatus cannot be null")
    @Range(min = 0, max = 1, message = "the validStatus is illegal")
    private Integer validStatus;

    /**
     * 取数类型 1-推送 2-拉取
     */
    @NotNull(message = "the dataGetType cannot be null")
    @Range(min = 1, max = 2, message = "the dataGetType is illegal")
    private Integer dataGetType;

    /**
     * 拉取周期
     */
    private Integer pullPeriod;

    /**
     * 应用接入方式
     */
    @Range(min = 0, max = 1, message = "the appAccessModel is illegal")
    private Integer appAccessModel;

    /**
     * 中台系统名称
     */
    private String middleSystemName;

    /**
     * 中台系统UID
     */
    private String middleSystemUid;

    /**
     * 中台系统域名
     */
    private String domain;
}
