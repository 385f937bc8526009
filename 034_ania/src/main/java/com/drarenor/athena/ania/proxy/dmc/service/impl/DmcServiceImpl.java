/*
 * Gives ania file upload and share links in DMC through DmcClient, and fetches a DMC user token by
 * posting credentials to DMC's login endpoint. Uploads read the multipart bytes and extension and
 * return the id that DMC assigns, and cover goes through the same upload path. Share links come
 * from the DMC client, while their expiry date is computed here and returned alongside the URL as
 * a pair.
 */
package com.drarenor.athena.ania.proxy.dmc.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.configuration.DmcClient;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.proxy.dmc.service.DmcService;
import com.drarenor.dap.middleware.dmc.model.FileInfo;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

/**
 * Files in the DMC bucket of ania through the DMC client; the sign-in token from DMC's login.
 */
@Service
public class DmcServiceImpl implements DmcService {

    /**
     * Appended to EnvProperties.getDmcUri() to form the login URL.
     */
    private static final String LOGIN = "/api/dmc/v1/auth/login";

    /** share links stay valid for a day unless an expiry is given */
    private static final long SHARE_DAYS = 1;

    @Autowired
    private DmcClient dmcClient;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Defaults to entrance when ania.dmc.username is not set.
     */
    @Value("${ania.dmc.username:entrance}")
    private String username;

    @Value("${ania.dmc.password:}")
    private String password;

    @Override
    public String getDmcToken() {
        // A login body of exactly two keys, serialized by the RestTemplate's message converters.
        Map<String, Object> body = new HashMap<>(2);
        body.put("username", username);
        body.put("password", password);
        JSONObject result = restTemplate.postForObject(envProperties.getDmcUri() + LOGIN, body, JSONObject.class);
        // A null body yields null, and a body without userToken also yields null from getString.
        return result == null ? null : result.getString("userToken");
    }

    @Override
    public String upload(MultipartFile file, String fileName, String directoryId) throws IOException {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileName(fileName);
        fileInfo.setDirectoryId(directoryId);
        // The extension comes from the client's original file name, not from fileName: report.pdf
        // gives pdf, and a name without a dot gives an empty extension.
        fileInfo.setExtension(FilenameUtils.getExtension(file.getOriginalFilename()));
        // Reads the whole file into memory and returns the id of the file that DMC stored.
        return dmcClient.getInstance().upload(file.getBytes(), fileInfo).getId();
    }

    /**
     * DMC keeps a file under its id; the new content is stored as a new file and its id returned.
     */
    @Override
    public String cover(MultipartFile file, String fileId) throws IOException {
        // Stored under the upload's original name, with no directory id.
        return upload(file, file.getOriginalFilename(), null);
    }

    @Override
    public Pair<String, Date> shareFile(String fileId) {
        return shareFile(fileId, null);
    }

    @Override
    public Pair<String, Date> shareFile(String fileId, Date expireDate) {
        ShareInfo shareInfo = dmcClient.getInstance().share(fileId);
        // The expiry is computed here rather than read from DMC: with none given it is now plus
        // one day, which is 86,400,000 ms.
        Date expire = expireDate != null ? expireDate : new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(SHARE_DAYS));
        return Pair.of(shareInfo.getUrl(), expire);
    }
}
