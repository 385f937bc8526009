package com.drarenor.athena.mechanism.common;


/**
 * Three plan kinds whose constant names are their own lower-camel spellings.
 */
public enum MechanismPlanType {

    autoProcessPlan, limitTaskActionPlan, reminderPlan;
}
