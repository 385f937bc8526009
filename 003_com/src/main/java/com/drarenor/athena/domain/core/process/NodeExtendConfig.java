package com.drarenor.athena.domain.core.process;

import lombok.Data;

/**
 * 节点扩展信息
 */
@Data
public class NodeExtendConfig {

    /**
     * 调用API的配置
     */
    private InvokeConfig invokeConfig;

    /**
     * 错误事件发出者的节点
     */
    private WakeupConfig wakeupConfig;
}
