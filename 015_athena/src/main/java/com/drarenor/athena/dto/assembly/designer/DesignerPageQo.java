package com.drarenor.athena.dto.assembly.designer;

import lombok.Data;

/**
 * 设计时设计器分页查询条件
 */
@Data
public class DesignerPageQo {
    //名称关键字
    private String searchContent;
}
