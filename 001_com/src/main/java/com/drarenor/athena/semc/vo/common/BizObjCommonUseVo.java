/*
 * Holds one request to set or clear the common-use mark on a business object; bean validation
 * rejects a blank id, a missing flag, or a type outside 1 to 4, for example 0 or 5.
 */
package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

/**
 * Lombok supplies getters, setters, a builder and both constructors, so the fields stay private.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BizObjCommonUseVo implements Serializable {
    private static final long serialVersionUID = 4078707156561861421L;

    /**
     * 业务对象id
     */
    @NotBlank(message = "{NotNull.Folder.id}")
    private String primaryId;

    /**
     * 类型，取值 1 至 4
     */
    @NotNull(message = "{NotNull.LinkAppVO.type}")
    @Range(min = 1, max = 4, message = "{Range.LinkAppVO.type}")
    private Integer type;

    /**
     * 是否设为常用
     */
    @NotNull(message = "{NotNull.BizObjCommonUseVo.commonUseSet}" )
    private Boolean commonUseSet;
}
