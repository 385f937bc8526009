/*
 * Carries one node of a customized menu tree back to the caller: display names, node and label
 * types, work configuration, position by level, order and parent, and nested child nodes. Lombok
 * supplies accessors, a builder and both constructors. The AutoMapper annotation ties it to
 * CustomizedMenuWork, and the paired mapper copies every field except children onto that entity,
 * so the tree shape does not survive that conversion.
 */
package com.drarenor.athena.semc.vo.menu;

import com.drarenor.athena.semc.entity.menu.CustomizedMenuWork;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@AutoMapper(target = CustomizedMenuWork.class)
public class CustomizedMenuWorkResp implements Serializable {
    private static final long serialVersionUID = -6657832112681720113L;
    /**
     * 菜单主键标识
     */
    private Long id;

    /**
     * 图标
     */
    private String menuIcon;

    /**
     * 菜单名称：前端展示用
     */
    private String menuName;

    private String menuNameTw;

    /**
     * 原菜单名称
     */
    private String originalName;

    //节点类型(文件夹、工作、标签)1, 2, 3
    private Integer menuType;

    //非自定义标签C类型才传递
    private Long menuLabelId;
    /**
     * 标签类型： d标签、c标签、自定义标签
     */
    private Integer menuLabelType;

    //标签的数据类型 1:单据类,2:主数据,3:行业化数据,4:自定义类型
    private Integer preLabelDataType;
    /**
     * 工作配置
     */
    private String workConfig;
    /**
     * 菜单层级
     */
    private Integer level;
    /**
     * 菜单顺序
     */
    private Integer menuOrder;
    /**
     * 父级id
     */
    private Long parentId;

    private String parentName;

    private String appCode;

    /**
     * Child nodes of the same type, which make this a recursive tree; the mapper into
     * CustomizedMenuWork does not copy this list.
     */
    private List<CustomizedMenuWorkResp> children;
}
