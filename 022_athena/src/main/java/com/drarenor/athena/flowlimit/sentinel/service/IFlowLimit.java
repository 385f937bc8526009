/*
 * Single-method contract that InitFlowLimit uses to set up flow limiting at startup.
 */
package com.drarenor.athena.flowlimit.sentinel.service;

public interface IFlowLimit {

    void start();
}
