/*
 * Four constants tagging event-flow queue messages; each name() is the exact constant spelling,
 * such as flowProject.
 */
package com.drarenor.athena.atmc.constant;

/**
 * EventFlowMqTypeEnum
 */
public enum EventFlowMqTypeEnum {
    flowProjectCard,
    flowProject,
    flowWorkItem,
    flowBacklog
}
