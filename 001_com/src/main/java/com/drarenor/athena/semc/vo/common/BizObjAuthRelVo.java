/*
 * Describes one grant that links a business object, identified by id, type and subtype, to an
 * authorization target identified by id, type and name.
 */
package com.drarenor.athena.semc.vo.common;

import com.drarenor.athena.semc.entity.common.BizObjAuthRel;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * AutoMapper generates the mapping of this class to BizObjAuthRel, where bizObjId is held as text.
 * Validation requires the type codes, the target id and a non-blank name, while bizObjId and
 * bizObjSubType may be null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Builder
@AutoMapper(target = BizObjAuthRel.class)
public class BizObjAuthRelVo implements Serializable {

    /**
     * 业务对象id
     */
    private Long bizObjId;

    /**
     * 业务对象类型编码
     */
    @NotNull(message = "{NotNull.BizObjAuthRelVo.bizObjType}")
    private Integer bizObjType;

    /**
     * 业务对象子类型编码
     */
    private Integer bizObjSubType;

    /**
     * 授权对象id
     */
    @NotNull(message = "{NotNull.BizObjAuthRelVo.authId}")
    private Long authId;

    /**
     * 授权对象类型标识
     */
    @NotNull(message = "{NotNull.BizObjAuthRelVo.authType}")
    private Integer authType;
    /**
     * 授权对象名称
     */
    @NotBlank(message = "{NotBlank.BizObjAuthRelVo.authName}")
    private String authName;

}
