package com.drarenor.athena.dto.assembly.designer;

import lombok.Data;

/**
 * 运行时设计器分页查询条件
 */
@Data
public class RDesignerPageQo {
    //名称关键字
    private String searchContent;
}
