/*
 * Talks to a DMC file service over HTTP: refreshToken logs in with configured credentials and
 * stores the returned user token in the shared DMCTokenBean, and every other call sends that token
 * with the app token as the two auth headers. uploadFile2Dmc is the usual entry for uploads: it
 * logs in first when no token is held, builds the FileInfo, guesses a content type and hands off
 * to upload, which returns the new file id. When an upload is rejected with 401, the token is
 * refreshed but the upload is not retried; the caller gets an exception and must repeat the call.
 * Share and unshare calls work on ids returned by uploads.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.FileInfo;
import com.drarenor.athena.config.DMCConfig;
import com.drarenor.athena.athenadeployer.domain.dmc.DMCTokenBean;
import com.drarenor.athena.athenadeployer.domain.dmc.MidWareResponse;
import com.drarenor.athena.athenadeployer.service.DmcService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
public class DmcServiceImpl implements DmcService {

    /**
     * Every DMC call in this class goes through this specifically named RestTemplate bean.
     */
    @Autowired
    @Qualifier("dmcRestTemplate")
    RestTemplate dmcRestTemplate;

    @Autowired
    private DMCConfig dmcConfig;

    /**
     * Holds the current DMC user token; within this class only refreshToken writes it, and the
     * other methods read it for the user auth header.
     */
    @Autowired
    private DMCTokenBean dmcTokenBean;

    @Override
    public void refreshToken() {
        String appToken = dmcConfig.getAppToken();
        String dmcUrl = dmcConfig.getUrl();
        String url = dmcUrl + "/api/dmc/v1/auth/login";
        HttpHeaders header = new HttpHeaders();
        header.setContentType(MediaType.APPLICATION_JSON);
        header.set("digi-middleware-auth-app", appToken);
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("username", dmcConfig.getUserName());
        // The configured password value is sent unchanged as the pwdhash field.
        reqMap.put("pwdhash", dmcConfig.getPassword());
        HttpEntity<Map<String, String>> httpEntity = new HttpEntity<>(reqMap, header);
        ResponseEntity<Map> resMap = dmcRestTemplate.postForEntity(url, httpEntity, Map.class);
        log.info("/api/dmc/v1/auth/login response status:" + resMap.getStatusCode());
        String token = (String) resMap.getBody().get("userToken");
        // isEmpty treats both a missing key (null) and an empty string as a failed login.
        if(StringUtils.isEmpty(token)){
            throw new BusinessException("Failed to obtain token");
        }
        dmcTokenBean.setToken(token);
    }

    @Override
    public String upload(File file, String contentType, FileInfo fileInfo) {
        String appToken = dmcConfig.getAppToken();
        String dmcUrl = dmcConfig.getUrl();
        MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<>();
        HttpHeaders header = new HttpHeaders();
        header.setContentType(MediaType.MULTIPART_FORM_DATA);
        header.add("digi-middleware-auth-user", dmcTokenBean.getToken());
        header.add("digi-middleware-auth-app", appToken);

        HttpHeaders fileHeader = new HttpHeaders();
        // This runs before the try block, so a malformed content type throws directly instead of
        // being wrapped in a BusinessException.
        fileHeader.setContentType(MediaType.parseMediaType(contentType));
        // Sets the part's form-data name to "file" and its filename to the local file's name.
        fileHeader.setContentDispositionFormData("file", file.getName());
        HttpHeaders fileInfoHeader = new HttpHeaders();
        fileInfoHeader.setContentType(MediaType.APPLICATION_JSON);
        try {
            // The whole file is read into memory; a read failure is caught below and reported as
            // an upload failure.
            HttpEntity<ByteArrayResource> fileEntity = new HttpEntity<>(new ByteArrayResource(FileUtil.readBytes(file)), fileHeader);
            HttpEntity<FileInfo> fileInfoEntity = new HttpEntity<>(fileInfo, fileInfoHeader);
            multiValueMap.add("file", fileEntity);
            multiValueMap.add("fileInfo", fileInfoEntity);
            String url = dmcUrl + "/api/dmc/v2/file/" + dmcConfig.getBucket() + "/upload";
            HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<>(multiValueMap, header);
            log.info("调用DMC的url是: {}",url);
            // Only the header names are logged, so the token values stay out of the log.
            log.info("调用DMC的header是: {}",JSONObject.toJSONString(header.keySet()));
            ResponseEntity<MidWareResponse> postForEntity = dmcRestTemplate.postForEntity(url, httpEntity, MidWareResponse.class);
            MidWareResponse<Map> midWareResponse = postForEntity.getBody();
            // The BusinessException thrown here is itself caught by the catch below and rethrown
            // with the generic upload-failure prefix, so the caller sees
            // "调用DMC上传文件api失败，错误信息：Failed to call the upload API".
            if (!midWareResponse.getSuccess()){
                log.error("调用上传api失败,返回数据:"+midWareResponse);
                throw new BusinessException("Failed to call the upload API");
            }
            return (String)midWareResponse.getData().get("id");
        } catch (Exception e) {
            // Every 4xx client error takes this branch and gets the token-expired message. Only a
            // 401 actually refreshes the token before the exception is thrown.
            if (e instanceof HttpClientErrorException httpClientErrorException){
                int statusCode = httpClientErrorException.getStatusCode().value();
                if (statusCode==401){
                    this.refreshToken();
                }
                log.error("dmc用户token失效，错误信息："+e.getMessage(),e);
                throw new BusinessException("dmc用户token失效！用户token现已更新，请重新编译");
            }
            log.error("调用DMC上传文件api失败，错误信息："+e.getMessage(),e);
            throw new BusinessException("调用DMC上传文件api失败，错误信息："+e.getMessage(),e);
        }
    }

    @Override
    public InputStream download(String fileId) {
        String dmcUrl = dmcConfig.getUrl();
        String appToken = dmcConfig.getAppToken();
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", dmcTokenBean.getToken());
        headers.add("digi-middleware-auth-app", appToken);
        String url = dmcUrl + "/api/dmc/v2/file/" + dmcConfig.getBucket() + "/download/" + fileId;
        log.info(String.format("download url:%s,header:%s",url,JSONObject.toJSONString(headers.keySet())));
        ResponseEntity<byte[]> restRes = dmcRestTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), byte[].class);
        return new ByteArrayInputStream(restRes.getBody());
    }

    @Override
    public Map<String, Object> shareFile(String fileId) {
        String token = dmcTokenBean.getToken();
        String appToken = dmcConfig.getAppToken();
        String url = dmcConfig.getUrl() + "/api/dmc/v2/file/" + dmcConfig.getBucket() + "/share";
        HttpHeaders header = new HttpHeaders();
        header.setContentType(MediaType.APPLICATION_JSON);
        header.add("digi-middleware-auth-user", token);
        header.add("digi-middleware-auth-app", appToken);

        JSONObject body = new JSONObject();
        body.put("fileId",fileId);
        ResponseEntity<MidWareResponse> exchange = dmcRestTemplate.postForEntity(url,
                new HttpEntity<>(body, header), MidWareResponse.class);
        MidWareResponse<Map<String,Object>> midWareResponse = exchange.getBody();
        if (Objects.equals(Boolean.TRUE, midWareResponse.getSuccess())){
            return midWareResponse.getData();
        }
        log.error("shareFile.is error msg:{}",midWareResponse.getMessage());
        throw new BusinessException(midWareResponse.getMessage());
    }

    @Override
    public void closeShareFile(String compiledDataShareKeyId) {
        String token = dmcTokenBean.getToken();
        String appToken = dmcConfig.getAppToken();
        String url = dmcConfig.getUrl() + "/api/dmc/v2/file/" + dmcConfig.getBucket() + "/share/delete";
        HttpHeaders header = new HttpHeaders();
        header.setContentType(MediaType.APPLICATION_JSON);
        header.add("digi-middleware-auth-user", token);
        header.add("digi-middleware-auth-app", appToken);

        JSONObject body = new JSONObject();
        body.put("shareIds",new String[]{compiledDataShareKeyId});
        ResponseEntity<MidWareResponse> exchange = dmcRestTemplate.postForEntity(url,
                new HttpEntity<>(body, header), MidWareResponse.class);
        MidWareResponse<Map<String,Object>> midWareResponse = exchange.getBody();
        if (Objects.equals(Boolean.FALSE, midWareResponse.getSuccess())){
            log.error("shareFile.is error msg:{}",midWareResponse.getMessage());
            throw new BusinessException(midWareResponse.getMessage());
        }
    }

    @Override
    public String uploadFile2Dmc(File file,Date expireDate) {
        String token = dmcTokenBean.getToken();
        if (StrUtil.isBlank(token)){
            refreshToken();
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.setDisplayName(file.getName());
        fileInfo.setDirectoryId("0");
        // A new formatter is created on every call because SimpleDateFormat keeps internal state.
        // A null expireDate fails here, before anything is uploaded.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fileInfo.setExpireDate(formatter.format(expireDate));

        // 获取文件的内容类型
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        // guessContentTypeFromName works only from the file extension: "a.png" gives image/png,
        // while an unknown or missing extension gives null, which falls back to
        // multipart/form-data.
        String fileId= upload(file, StringUtils.isEmpty(contentType)?"multipart/form-data":contentType, fileInfo);
        return fileId;
    }
}
