package com.drarenor.athena.uibot.component.api;

import com.drarenor.athena.uibot.domain.BuildContext;

/**
 * 构建组件后的能力特征处理
 * <p/>通过 {@link #isComponentReadOnlyAfterInit(BuildContext)} 方法，在组件初始化后，设置组件的只读属性
 */
public interface CapableComponentService {

    /**
     * @return OOB(Out of Box): default impl then getReadOnly, and can be override if need
     */
    default boolean isComponentReadOnlyAfterInit(BuildContext ctx) {
        // A null context counts as not read-only rather than failing; otherwise the context's own
        // read-only flag decides.
        return ctx != null ? ctx.getReadOnly() : false;
    }
}
