package com.drarenor.athena.knowledgegraph.domain.decisionmodel;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 模型节点指向的输出目标
 */
@Data
public class Target {
    /**
     * 类型
     */
    private String type;
    /**
     * 关联节点代号
     */
    private String expression;
    /**
     * api接口服务名称
     */
    private String serviceName;
    /**
     * api接口所属产品
     */
    private String productName;
    /**
     * api接口入参
     */
    private String inputParam;
    /**
     * api接口出参
     */
    private String outputParam;
    /**
     * 字段诠释资料
     */
    private List<Map> fieldMeta;

}
