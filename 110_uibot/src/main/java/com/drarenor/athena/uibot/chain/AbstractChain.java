/*
 * Base of a handler chain: each handler turns a request of type T into an R and keeps a link to
 * the next handler.
 */
package com.drarenor.athena.uibot.chain;

/**
 * 职责链模式的抽象处理者
 */
public abstract class AbstractChain<T,R> {

    // 下一个处理节点
    protected AbstractChain<T,R> successor;

    /**
     * Returns the successor rather than this, so a.setSuccessor(b).setSuccessor(c) links a to b
     * and b to c.
     */
    public AbstractChain<T,R> setSuccessor(AbstractChain<T,R> successor) {
        this.successor = successor;
        return successor;
    }

    /**
     * 处理请求
     */
    public abstract R processRequest(T request);

}
