package com.drarenor.athena.ai.generate.tools.t100.dto;

import lombok.Data;

/**
 * 低代码应用（mongodb application 集合）
 */
@Data
public class Application {
    //应用编码
    private String code;
    //应用名称
    private String name;
    //应用描述
    private String description;
}
