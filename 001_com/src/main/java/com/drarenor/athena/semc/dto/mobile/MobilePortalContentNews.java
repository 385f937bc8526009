package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Flags use 1 for show and 2 for hide, so zero or null matches neither.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MobilePortalContentNews implements Serializable {

    //1 列表模式 2 卡片模式
    private Integer newsModel;
    //1 展示 2 不展示
    private Integer publishTimeFlag;
    //1 展示 2 不展示
    private Integer readNumFlag;
    //数据集合
    private String newsTypeIdStr;
    //加载方式 1 不加载 2 单类别 3 多类别  影响到newsTypeId childrenNewsTypeId
    private Integer newsTypeId;
    //newsTypeId 类别
    private Integer childrenNewsTypeId;
    //资讯显示条数
    private Integer newsCount;
    //是否展示点赞数
    private Integer newsLikeCountFlag;
}
