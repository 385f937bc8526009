package com.drarenor.athena.mechanism.widgets.config;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Plain config bean; equality and toString cover every field, so two triggers with the same
 * scripts and settings compare equal. Unset fields default to condition "true" and type "sync",
 * meaning always fire, synchronously.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class RuleTrigger {

    /**
     * 参数脚本
     */
    private String parameterScript;

    /**
     * 触发条件
     * 可写简单的脚本
     * 例：(api 标识_请假类型 == "调休")
     *     true
     */
    private String condition = "true";

    /**
     * 需要校验参数
     */
    private Boolean needValidateParameter;

    /**
     * 校验URL路径
     */
    private String apiUrl;

    /**
     * 需要客制化评价函数
     */
    private Boolean needCustomEvaluation;

    /**
     * 调用接口类型 assemble|extend
     */
    private String apiPrefixType;

    /**
     * 调用接口方式 get|post
     */
    private String apiMethodType;

    /**
     * 评价脚本
     */
    private String evaluationScript;

    /**
     * 同步|异步 sync|async
     */
    private String type = "sync";

    /**
     * 排程方式 set|add|remove
     */
    private String method;

    /**
     * 排程时间点 start|end
     */
    private String point;

}
