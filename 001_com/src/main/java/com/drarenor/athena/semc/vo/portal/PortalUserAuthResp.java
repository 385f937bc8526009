/*
 * Serializable portal entry that @AutoMapper maps to and from PortalInfo; Lombok supplies the
 * accessors, both constructors and a builder.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.PortalInfo;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 微服务门户 - PortalInfo CTO
 */
@AutoMapper(target = PortalInfo.class)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PortalUserAuthResp implements Serializable {
    private static final long serialVersionUID = 6497000399827941640L;

    private Long id;
    private String name;
    private Integer defaultFlag;
    /**
     * The mapper implementation does not copy this field into PortalInfo.
     */
    private Boolean isRecently;
    private String recentlyMsg;
    /**
     * Builder-made instances default this to 0 when it is not set; the all-args constructor takes
     * whatever value is passed.
     */
    @Builder.Default
    private Integer menuGeneralFlag = 0;
    private Long menuTemplateId;
}
