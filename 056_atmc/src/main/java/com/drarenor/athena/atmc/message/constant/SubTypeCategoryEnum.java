/*
 * Message subcategories; the last three are referenced by EmailTypeRemindEnum to link email
 * reminders to messages.
 */
package com.drarenor.athena.atmc.message.constant;

/**
 * SubTypeCategoryEnum
 */
public enum SubTypeCategoryEnum {
    ATHENA_REMIND,
    PROXY_REMIND,
    INTERNAL_REMIND,
    EMAIL_SEND_FAILED,
    OTHER,
    EXCEPTION_OR_OVERDUE,
    TASK_START_EMAIL_REMIND,
    TASK_CLOSED_EMAIL_REMIND,
    PROJECT_CLOSED_EMAIL_REMIND;
}
