/*
 * Declares file upload, template download and lookup of a file id by tenant and full name.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWFile;
import com.drarenor.app.service.DWService;

/**
 * 文件访问服务
 */
public interface IFileService extends DWService {
    Object postUpload(DWFile file, String module, String label) throws Exception;

    /**
     * This overload adds isPublic as a String rather than a Boolean.
     */
    Object postUpload(DWFile file, String module, String label, String isPublic) throws Exception;

    /**
     * Returns void, so no file content comes back through the return value.
     */
    void getDownloadTemplate(String templateName) throws Exception;

    /**
     * 按租户id和文件全名访问
     *
     * @param tenantId
     * @param fullName
     * @return
     * @throws Exception
     */
    Object getFileId(String tenantId, String fullName) throws Exception;

}
