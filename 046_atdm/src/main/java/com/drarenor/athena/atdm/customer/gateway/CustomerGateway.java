/*
 * Contract for loading a Customer domain model by customer ID.
 */
package com.drarenor.athena.atdm.customer.gateway;

import com.drarenor.athena.atdm.customer.Customer;

/**
 * <p>
 *    客户网关：获取客户领域模型
 **/
public interface CustomerGateway {
    public Customer getByById(String customerId);
}
