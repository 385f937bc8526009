/*
 * Exposes the file service to static code: Spring creates this bean and calls setService with the
 * ApiMgmtDmcFileService bean, and the static field then serves every static call. Each static
 * method passes its arguments straight through and returns or throws whatever the service does.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.drarenor.athena.apimgmt.services.ApiMgmtDmcFileService;
import com.drarenor.athena.apimgmt.vo.FileUploadResultVO;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DmcFileServiceUtil extends GenericServiceUtil<ApiMgmtDmcFileService> {

    private static ApiMgmtDmcFileService service;

    @Override
    @Autowired
    public void setService(ApiMgmtDmcFileService pService) {
        service = pService;
    }

    /**
     * Writes its result into the given response node rather than returning one; the V2 method
     * below returns a FileUploadResultVO instead.
     */
    public static void uploadFileAndGenerateDownloadLink(ObjectNode pResponseNode, String pFilePath, String pFileName, boolean pIsDetail, int pFailedNum) throws Exception {
        service.uploadFileAndGenerateDownloadLink(pResponseNode, pFilePath, pFileName, pIsDetail, pFailedNum);
    }

    public static FileUploadResultVO uploadFileAndGenerateDownloadLinkV2(String pFilePath, String pFileName, boolean pIsDetail, int pFailedNum) throws Exception {
        return service.uploadFileAndGenerateDownloadLinkV2(pFilePath, pFileName, pIsDetail, pFailedNum);
    }

    public static String uploadFile(File pFile, String pFileName) throws Exception {
        return service.uploadFile(pFile, pFileName);
    }

}
