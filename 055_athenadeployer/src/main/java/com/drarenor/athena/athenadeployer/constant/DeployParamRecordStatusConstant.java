/*
 * Two record status strings, both capitalised: "Active" and "Delete".
 */
package com.drarenor.athena.athenadeployer.constant;

public class DeployParamRecordStatusConstant {

    public static final String DELETE = "Delete";

    public static final String ACTIVE = "Active";
}
