package com.drarenor.athena.semc.dto.mobile;

import lombok.Data;

/**
 * app分类管理表，接收入参
 */
@Data
public class MobileClassificationReqDTO {
    /**
     * true:获取所有app类型
     * false:进行分类
     */
    private Boolean isAll;
}
