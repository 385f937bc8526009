/*
 * Three duration units, with ordinals DAY=0, HOUR=1 and MINUTE=2.
 */
package com.drarenor.athena.knowledgegraph.dto;

public enum DurationTypeEnum {

    DAY,
    HOUR,
    MINUTE;
}
