/*
 * Declares the gateway for a data row's attachments: listing them, and uploading or deleting them
 * in DMC and the database.
 */
package com.drarenor.athena.atdm.datasource.process.gateway;

import com.drarenor.athena.atdm.action.dto.DmcAccount;
import com.drarenor.athena.atdm.datasource.process.domain.AttachmentEntity;

import java.util.List;
import java.util.Map;

public interface AttachmentService {

    List<AttachmentEntity> queryRowDataAttachmentList(String tenantId, String applicationId, String rowDataId, List<String> fileFieldCodes, List<String> backlistFieldCodes);

    /**
     * 上傳檔案到DMC與DB
     * @param deleteAttachments 需要删除的附件信息
     * @param attachments 需上傳的附件信息
     * @param jdbcTransaction 是否开启事务
     */
    void uploadOrDeleteAttachment(List attachments, List deleteAttachments, Boolean jdbcTransaction);

    /**
     * The lists are raw, so element types go unchecked; DMC accounts are passed in a map with
     * string keys.
     */
    void deleteAttachment(List deleteAttachments , Map<String, DmcAccount> DmcAccountMap);
}
