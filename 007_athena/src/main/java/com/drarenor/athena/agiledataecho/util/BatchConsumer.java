package com.drarenor.athena.agiledataecho.util;

import java.util.List;

/**
 * Callback for one batch; the type bound means a batch is always passed as a whole list, not item
 * by item.
 */
public interface BatchConsumer<T extends List<?>> {
    /**
     * 接收并处理一批数据
     * @param items 一批数据
     */
    void accept(T items);
}
