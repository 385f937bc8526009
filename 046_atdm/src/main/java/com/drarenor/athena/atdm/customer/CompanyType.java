/*
 * Classification levels for a company, from potential up to VIP.
 */
package com.drarenor.athena.atdm.customer;

public enum CompanyType {
    POTENTIAL,
    INTENTIONAL,
    IMPORTANT,
    VIP
}
