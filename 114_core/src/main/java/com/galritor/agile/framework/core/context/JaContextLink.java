package com.galritor.agile.framework.core.context;

import com.galritor.agile.framework.core.meta.JaOrder;

/**
 * One link of a context chain: S is what comes in, T what goes out, C the context entity.
 */
public interface JaContextLink<S, T, C> extends JaOrder {

    /**
     * 继承上下文
     */
    void inherit(S source, C target);

    /**
     * 传递上下文
     */
    void transmit(C source, T target);

    /**
     * 清理上下文
     */
    void remove();
}
