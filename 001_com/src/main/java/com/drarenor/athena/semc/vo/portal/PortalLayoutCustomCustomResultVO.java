package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

@Data
public class PortalLayoutCustomCustomResultVO {

    /**
     * Fields stay null when not filled.
     */
    private Long id;
    /**
     * 标签Id
     */
    private Long labelId;
    /**
     * 标签子项索引
     */
    private Integer labelIndex;
    /**
     * 卡片类型
     */
    private Integer labelType;
    /**
     * 是否默认值(0:否 1:是)
     */
    private Integer defaultFlag;
    /**
     * 标签子项 标签值
     */
    private String name;
    /**
     * 标签子项 多语言类型(0:内置语言 1:自定义语言)
     */
    private Integer dataType;
    /**
     * 国际化开关
     */
    private Integer isEnableTrue;
    /**
     * 中文
     */
    private String nameZh;


    /**
     * 英文
     */
    private String nameUs;

    /**
     * 图标
     */
    private String icon;


}
