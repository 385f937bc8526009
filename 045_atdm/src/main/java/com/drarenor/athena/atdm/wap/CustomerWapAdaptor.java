package com.drarenor.athena.atdm.wap;

/**
 * 客户定制化预留方法
 */
public class CustomerWapAdaptor {

}
