package com.drarenor.athena.ai.generate.tools.t100.dto;

import lombok.Data;

/**
 * 低代码页面设计（mongodb lcdp_pageDesign 集合）
 */
@Data
public class LcdpPageDesign {
    //页面设计编码
    private String code;
    //页面名称
    private String name;
    //页面对应的dsl编码
    private String dslCode;
    //所属应用编码
    private String adpApplication;
}
