package com.drarenor.athena.atmc.ptm.model;

/**
 * PtmReminderType
 */
public enum PtmReminderType {
    IM,
    EMAIN;
}
