/*
 * Contract for setting up flow control, triggered by calling start().
 */
package com.drarenor.athena.flowcontrol.sentinel.service;

public interface IFlowControl {
    void start();
}
