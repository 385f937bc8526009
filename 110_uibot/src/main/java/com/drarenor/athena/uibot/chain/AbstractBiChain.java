/*
 * Base of a chain of handlers that take two inputs; setSuccessor returns its argument so links can
 * be set fluently.
 */
package com.drarenor.athena.uibot.chain;

public abstract class AbstractBiChain<T, U, R> {

    // 下一个处理节点
    protected AbstractBiChain<T, U, R> successor;

    public AbstractBiChain<T, U, R> setSuccessor(AbstractBiChain<T, U, R> successor) {
        this.successor = successor;
        return successor;
    }

    public abstract R processRequest(T request, U other);

}
