/*
 * Lombok data holder; each of the four hook fields is set on its own and stays null when no script
 * is given.
 */
package com.drarenor.athena.mechanism.bo;

import lombok.Data;

/**
 * 页面挂钩：eventSource 为挂钩所在的组件 id，各 *Hook 字段为对应时机执行的脚本
 */
@Data
public class HookBO {

    private String eventSource;

    private String afterViewInitHook;

    private String valueChangesHook;

    private String gridReadyHook;

    private String beforeSubmitHook;
}
