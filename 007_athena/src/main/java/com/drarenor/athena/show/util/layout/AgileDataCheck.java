/*
 * Decides big-screen rendering: true only when a non-null context carries a non-empty screen code.
 */
package com.drarenor.athena.show.util.layout;

import com.drarenor.athena.show.assistant.ExecuteContext;

import org.apache.commons.lang3.StringUtils;

public final class AgileDataCheck {

    private AgileDataCheck() {
    }

    /**
     * 是否为大屏(看板)呈现：上下文带有屏幕代码
     */
    public static boolean isScreen(ExecuteContext executeContext) {
        return executeContext != null && StringUtils.isNotEmpty(executeContext.getScreenCode());
    }
}
