/*
 * Carries one authorization target row as a serializable Lombok bean: its id, type code, names in
 * two scripts, a validity flag, a function-permission flag, a directory-link flag and an app name.
 */
package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Because isRelated is marked Builder.Default, objects made through the builder start with false
 * there rather than null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Builder
public class BizObjAuthRelBatchSystemVo implements Serializable {


    private static final long serialVersionUID = 6497000399827941640L;
    /**
     * 授权处理的 对象id
     */
    private Long labelId;

    /**
     * 授权处理的 对象类型标识
     */
    private Integer labelType;

    /**
     * 授权处理的 对象名称
     */
    private String labelName;

    /**
     * 授权处理的 对象名称 繁体
     */
    private String labelNameTw;

    /**
     * 是否有效
     */
    private Integer validStatus;

    /**
     * 是否有功能权限
     */
    private Integer isEnableTrue;

    /**
     * 是否存在目录给对应的权限
     */
    @Builder.Default
    private Boolean isRelated = false;


    /**
     * app name
     */
    private String appName;


}
