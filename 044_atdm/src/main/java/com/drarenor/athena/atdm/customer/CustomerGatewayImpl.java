/*
 * Spring component implementing CustomerGateway whose getByById returns null for every customer id
 * given.
 */
package com.drarenor.athena.atdm.customer;

import com.drarenor.athena.atdm.customer.gateway.CustomerGateway;

import org.springframework.stereotype.Component;

@Component
public class CustomerGatewayImpl implements CustomerGateway {
    public Customer getByById(String customerId) {
        return null;
    }
}
