/*
 * Looks up a customer's credit entity by customer ID.
 */
package com.drarenor.athena.atdm.customer.gateway;

import com.drarenor.athena.atdm.customer.Credit;

public interface CreditGateway {
    Credit getCredit(String customerId);

}
