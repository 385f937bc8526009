/*
 * Lists the kinds of workflow-engine calls, each bound to the hyphenated string that getName
 * returns.
 */
package com.drarenor.athena.atdm.activity.service;

/**
 * bpm/任务引擎服务调用类型
 */
public enum BpmServiceInvokeType {
    TaskWithdraw("task-withdraw"),
    TaskWithdrawCrossBk("task-withdraw-cross-bk"),
    TerminateData("terminate-data");

    private final String name;

    BpmServiceInvokeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
