/*
 * Implements CreditGateway with a getCredit that returns null for any customer id.
 */
package com.drarenor.athena.atdm.customer;

import com.drarenor.athena.atdm.customer.gateway.CreditGateway;

public class CreditGatewayImpl implements CreditGateway {
    public Credit getCredit(String customerId) {
        return null;
    }
}
