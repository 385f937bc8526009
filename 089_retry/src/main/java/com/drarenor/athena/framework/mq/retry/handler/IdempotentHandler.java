/*
 * Interface that adds no members of its own, so an implementation needs only what HandlerCallBack
 * declares.
 */
package com.drarenor.athena.framework.mq.retry.handler;

public interface IdempotentHandler extends HandlerCallBack {

}
