/*
 * Names the Mongo database knowledgegraphSystem as a shared constant.
 */
package com.drarenor.athena.constant;

public class TransferDbNameConstant {
    /**
     * mongo knowledgegraphSystem库
     */
    public static final String KYSYS_DB="knowledgegraphSystem";
}
