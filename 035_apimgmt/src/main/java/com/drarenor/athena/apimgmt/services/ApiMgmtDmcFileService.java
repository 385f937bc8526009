/*
 * Uploads local files to the DMC file store and returns share links for them. uploadFile and
 * generateDownloadLink each sign in first with the configured username and password to get a user
 * token. One uploadFileAndGenerateDownloadLink call therefore makes four HTTP calls: login,
 * upload, login, share. The upload's data.id becomes the file id, and the share answer's data.url
 * becomes the link. The two wrapper methods put that link, the file name and the failure count
 * into a result object or a JSON response node.
 */
package com.drarenor.athena.apimgmt.services;

import com.drarenor.athena.apimgmt.constants.ApimgmtInterfaceConstant;
import com.drarenor.athena.apimgmt.infra.file.ApiMgmtFileService;
import com.drarenor.athena.apimgmt.infra.http.HttpRequest;
import com.drarenor.athena.apimgmt.infra.http.MultipartFile;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtDmcProp;
import com.drarenor.athena.apimgmt.infra.util.HttpUtil;
import com.drarenor.athena.apimgmt.vo.FileUploadResultVO;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Exported files go to the DMC file store (signed in with the configured account) and are handed out as share links.
 */
@Service
public class ApiMgmtDmcFileService implements ApiMgmtFileService {

    /**
     * A single Jackson mapper writes request bodies and parses responses for every call.
     * ObjectMapper is thread-safe once configured, so this singleton bean can share it.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private ApiMgmtDmcProp dmcProp;

    /**
     * Puts the share link of the uploaded file into the response: "detailUrl" and "failedNum" for an error
     * detail file, otherwise "fileUrl"; both with "fileName".
     */
    public void uploadFileAndGenerateDownloadLink(ObjectNode pResponseNode, String pFilePath, String pFileName, boolean pIsDetail, int pFailedNum) throws Exception {
        FileUploadResultVO tResult = uploadFileAndGenerateDownloadLinkV2(pFilePath, pFileName, pIsDetail, pFailedNum);
        pResponseNode.put("fileName", tResult.getFileName());
        // For example, pIsDetail true with 3 failures adds detailUrl and failedNum 3. With false
        // only fileUrl is added, and pFailedNum is ignored.
        if (pIsDetail) {
            pResponseNode.put("detailUrl", tResult.getUrl());
            pResponseNode.put("failedNum", pFailedNum);
        } else {
            pResponseNode.put("fileUrl", tResult.getUrl());
        }
    }

    public FileUploadResultVO uploadFileAndGenerateDownloadLinkV2(String pFilePath, String pFileName, boolean pIsDetail, int pFailedNum) throws Exception {
        FileUploadResultVO tResult = new FileUploadResultVO();
        tResult.setFileName(pFileName);
        // pFilePath must name a readable file. Otherwise the FileInputStream in uploadFile throws
        // FileNotFoundException, which propagates.
        tResult.setUrl(uploadFileAndGenerateDownloadLink(new File(pFilePath), pFileName));
        tResult.setDetail(pIsDetail);
        tResult.setFailedNum(pFailedNum);
        return tResult;
    }

    @Override
    public String uploadFile(File pFile, String pFileName) throws Exception {
        String tToken = login();
        HttpRequest tRequest = HttpRequest.ofPost(dmcProp.getUrl() + String.format(ApimgmtInterfaceConstant.DMC_UPLOAD_FILE_PATH, dmcProp.getBucket()));
        tRequest.setHeader("digi-middleware-auth-user", tToken);
        // try-with-resources closes the file stream even when the upload or the parsing throws.
        try (InputStream tIn = new FileInputStream(pFile)) {
            MultipartFile tFile = MultipartFile.builder().name("file").fileName(pFileName)
                    .contentType("application/octet-stream").inputStream(tIn).build();
            JsonNode tResponse = mapper.readTree(HttpUtil.uploadFile(tRequest, tFile, String.class));
            // path() returns a missing node rather than null. An answer without data.id therefore
            // gives an empty id instead of throwing here, and that id goes on to the share
            // request.
            return tResponse.path("data").path("id").asText();
        }
    }

    @Override
    public String generateDownloadLink(String pFileId) throws Exception {
        String tToken = login();
        HttpRequest tRequest = HttpRequest.ofPost(dmcProp.getUrl() + String.format(ApimgmtInterfaceConstant.DMC_SHARED_FILE_LINK_PATH, dmcProp.getBucket()));
        tRequest.setHeader("Content-Type", "application/json");
        tRequest.setHeader("digi-middleware-auth-user", tToken);
        Map<String, Object> tBody = new HashMap<>();
        // The share request takes a list of ids, and here only the one uploaded file is sent.
        // List.of rejects a null id with NullPointerException.
        tBody.put("fileIds", List.of(pFileId));
        tRequest.setEntity(mapper.writeValueAsString(tBody));
        JsonNode tResponse = mapper.readTree(HttpUtil.execute(tRequest, String.class));
        // As with the upload, an answer without data.url gives an empty link rather than an error.
        return tResponse.path("data").path("url").asText();
    }

    @Override
    public String uploadFileAndGenerateDownloadLink(File pFile, String pFileName) throws Exception {
        // The upload must finish first, because its file id is the input of the share request.
        return generateDownloadLink(uploadFile(pFile, pFileName));
    }

    private String login() throws Exception {
        HttpRequest tRequest = HttpRequest.ofPost(dmcProp.getUrl() + ApimgmtInterfaceConstant.DMC_LOGIN_PATH);
        tRequest.setHeader("Content-Type", "application/json");
        Map<String, Object> tBody = new HashMap<>();
        tBody.put("username", dmcProp.getUsername());
        tBody.put("password", dmcProp.getPassword());
        tRequest.setEntity(mapper.writeValueAsString(tBody));
        // The token is read from the top-level userToken field. No token is cached, so every
        // upload and share call signs in again.
        return mapper.readTree(HttpUtil.execute(tRequest, String.class)).path("userToken").asText();
    }
}
