/*
 * Sync-type dictionary row in standard_api_sync_type; StandardApi.syncType holds its id.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.TableName;

@TableName("standard_api_sync_type")
public class StandardApiSyncType extends StandardApiDictionary {

    private static final long serialVersionUID = 1L;
}
