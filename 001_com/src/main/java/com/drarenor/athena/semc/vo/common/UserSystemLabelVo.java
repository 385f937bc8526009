/*
 * Holds one system label as shown to a user: its id, type, name and sort index, plus data type,
 * icon, data category, display type and validity status. Every field is a boxed type, so any of
 * them is null when left unset by the builder or no-args constructor.
 */
package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
public class UserSystemLabelVo implements Serializable {

    private static final long serialVersionUID = 6497000399827941640L;

    /**
     * 系统标签ID
     */
    private Long labelId;

    /**
     * 系统标签类型
     */
    private Integer labelType;

    /**
     * 标签名称
     */
    private String labelName;

    /**
     * 标签排序
     */
    private Integer labelIndex;

    /**
     * 资料类型
     */
    private Integer dataType;

    /**
     * 图标
     */
    private String icon;

    /**
     * 资料分类
     */
    private Integer dataCategory;

    /**
     * 展示类型
     */
    private Integer showType;


    /**
     * 生效状态
     */
    private Integer validStatus;

}
