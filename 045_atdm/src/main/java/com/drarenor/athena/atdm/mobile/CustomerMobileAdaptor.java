package com.drarenor.athena.atdm.mobile;

/**
 * 客户定制化预留方法
 */
public class CustomerMobileAdaptor {

}
