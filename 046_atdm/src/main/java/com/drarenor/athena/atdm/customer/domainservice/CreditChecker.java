package com.drarenor.athena.atdm.customer.domainservice;

/**
 * <p>
 *    客户信用度领域服务检查
 *
 **/
public class CreditChecker {
}
