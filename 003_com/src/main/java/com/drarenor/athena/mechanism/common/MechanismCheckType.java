/*
 * Six check kinds; valueOf is case-sensitive, so only these exact spellings resolve.
 */
package com.drarenor.athena.mechanism.common;


public enum MechanismCheckType {

    eq, expression, hasDuty, notEq, timeBack, timeForward;
}
