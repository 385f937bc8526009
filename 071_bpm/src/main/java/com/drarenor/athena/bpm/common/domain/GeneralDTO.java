package com.drarenor.athena.bpm.common.domain;

import java.io.Serializable;

/**
 * All Entity commonality
 */
public class GeneralDTO implements Serializable {
    /**
     *  flag of not deleted
     */
    public static final String FLAG_NOT_DELETED = "0";
    /**
     *  flag of deleted
     */
    public static final String FLAG_DELETED = "1";
    /**
     *  field name of deleteFlag
     */
    public static final String F_DELETED_FLAG = "deleted";
    /**
     *  field name of id
     */
    public static final String F_ID = "id";
    /**
     *  field name of tenantId
     */
    public static final String F_TENANT_ID = "tenantId";
    /**
     *  field name of creator
     */
    public static final String F_CREATED_BY = "createdBy";
    /**
     *  field name of createTime
     */
    public static final String F_CREATED_TIME = "createdTime";
    /**
     *  field name of updater
     */
    public static final String F_UPDATED_BY = "updatedBy";
    /**
     *  field name of updateTime
     */
    public static final String F_UPDATED_TIME = "updatedTime";
    /**
     *  field name of version
     */
    public static final String F_VERSION = "version";


	/**
	 * Changing this makes objects serialized before the change incompatible.
	 */
	private static final long serialVersionUID = 1L;

}
