package com.drarenor.athena.ai.generate.tools.t100.dto;

import lombok.Data;

/**
 * 查询式页面的设计时对象；导入只读取页面DSL，不使用其内容
 */
@Data
public class PageDesignTime {
}
