/*
 * Base holder that gives script variables access to the collection context; subclasses pass that
 * context up through this constructor.
 */
package com.drarenor.athena.datacollect.context;

import lombok.Data;

/**
 * 脚本执行上下文
 * 用于在脚本变量中传递数据
 */
@Data
public class BaseScriptContext {

    private CollectContext collectContext;

    /**
     * 构造函数
     * @param collectContext 采集上下文
     */
    public BaseScriptContext(CollectContext collectContext) {
        this.collectContext = collectContext;
    }
}
