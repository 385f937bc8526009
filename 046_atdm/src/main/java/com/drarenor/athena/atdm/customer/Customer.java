/*
 * Describes a customer by id and name, plus its customer, company and source types.
 */
package com.drarenor.athena.atdm.customer;

import lombok.Data;

@Data
public class Customer {

    private String customerId;

    private String customerName;

    private CustomerType customerType;

    private CompanyType companyType;

    private SourceType sourceType;
}
