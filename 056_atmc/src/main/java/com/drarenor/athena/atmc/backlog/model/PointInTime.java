/*
 * Begin or end point; the TIME conditions offer both.
 */
package com.drarenor.athena.atmc.backlog.model;

/**
 * PointInTime
 */
public enum PointInTime {
    begin, end
}
