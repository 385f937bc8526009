/*
 * Stores snapshot JSON as files in DMC's Athena bucket and reads them back. Upload, share and
 * download go through the DMC client library, while batch deletion is a direct REST call.
 * getAgileData first looks up the snapshot's DMC file id through SnapShotDataMapper, then
 * downloads the file. The other readers take a DMC id or path directly. Downloaded bytes are
 * decoded as UTF-8 and parsed with fastjson.
 */
package com.drarenor.athena.adt.domain.dmc.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.adt.agileReport.dao.SnapShotDataMapper;
import com.drarenor.athena.adt.domain.dmc.DmcService;
import com.drarenor.athena.adt.domain.dto.UploadAttachmentResp;
import com.drarenor.athena.adt.domain.dto.UploadParamDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.po.SnapData;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.dap.middleware.dmc.DMC;
import com.drarenor.dap.middleware.dmc.DMCBuilder;
import com.drarenor.dap.middleware.dmc.model.FileInfo;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * 快照文件存于 DMC(bucket Athena), 内容为快照 JSON
 */
@Slf4j
@Service
public class DmcServiceImpl implements DmcService {

    private static final String BUCKET = "Athena";

    @Value("${dmc.url:}")
    private String dmcUrl;

    @Value("${dmc.username:}")
    private String dmcUserName;

    @Value("${dmc.password:}")
    private String dmcPassword;

    @Autowired
    private SnapShotDataMapper snapShotDataMapper;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Builds a DMC client from the three dmc.* properties and the fixed bucket on every call,
     * rather than keeping one in a field.
     */
    private DMC dmc() {
        return DMCBuilder.create().build(dmcUrl, dmcUserName, dmcPassword, BUCKET);
    }

    @Override
    public UploadAttachmentResp uploadAgileData(UploadParamDTO uploadParamDTO, AuthoredUser authoredUser) {
        byte[] bytes;
        try {
            // A stream takes priority over fileJson and is closed after being read fully. Without
            // a stream, String.valueOf turns a null fileJson into the text "null".
            if (Objects.nonNull(uploadParamDTO.getInputStream())) {
                try (InputStream in = uploadParamDTO.getInputStream()) {
                    bytes = in.readAllBytes();
                }
            } else {
                bytes = String.valueOf(uploadParamDTO.getFileJson()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("read upload content failed", e);
        }
        FileInfo fileInfo = new FileInfo();
        // downloadName wins over fileName when set, and the extension is always json.
        fileInfo.setFileName(uploadParamDTO.getDownloadName() != null ? uploadParamDTO.getDownloadName() : uploadParamDTO.getFileName());
        fileInfo.setExtension("json");
        FileInfo stored = dmc().upload(bytes, fileInfo);
        // The share call uses the id DMC assigned on upload. The response takes its id and name
        // from the stored file and its url from the share.
        ShareInfo shareInfo = dmc().share(stored.getId());
        UploadAttachmentResp resp = new UploadAttachmentResp();
        resp.setId(stored.getId());
        resp.setFileName(stored.getFileName());
        resp.setUrl(shareInfo.getUrl());
        return resp;
    }

    @Override
    public SnapShotDTO getAgileData(String snapshotId) {
        // limit 1 keeps MyBatis-Plus selectOne from throwing when several rows share a snapshotId;
        // which row is returned is up to the database.
        SnapData snapData = snapShotDataMapper.selectOne(new QueryWrapper<SnapData>().eq("snapshotId", snapshotId).last("limit 1"));
        // Returns null when no row exists or the row has no DMC id, so no download is attempted.
        if (Objects.isNull(snapData) || Objects.isNull(snapData.getDmcId())) {
            return null;
        }
        return JSON.parseObject(new String(dmc().download(snapData.getDmcId()), StandardCharsets.UTF_8), SnapShotDTO.class);
    }

    @Override
    public Map<String, Object> getDmcAgileData(String path) {
        return JSON.parseObject(new String(dmc().download(path), StandardCharsets.UTF_8));
    }

    @Override
    public Map<String, Object> deleteAgileData(String path) {
        // A single-path delete sends no token header.
        return delete(java.util.Collections.singletonList(path), null);
    }

    /**
     * 按 DMC 文件 id 批量失效; 第三个参数为执行删除的 token
     */
    @Override
    public void deleteBatchAgileData(Collection<String> orgSnapshotIds, Collection<String> transIdIds, String token) {
        // Each non-empty collection goes out as its own batch request with the same token; null or
        // empty collections are skipped.
        if (CollectionUtils.isNotEmpty(orgSnapshotIds)) {
            delete(orgSnapshotIds, token);
        }
        if (CollectionUtils.isNotEmpty(transIdIds)) {
            delete(transIdIds, token);
        }
    }

    private Map<String, Object> delete(Collection<String> fileIds, String token) {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.set("digi-middleware-auth-user", token);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("fileIds", fileIds);
        // Exceptions from this exchange are not caught here and propagate to the caller.
        Map<?, ?> res = restTemplate.exchange(dmcUrl + "/api/dmc/v2/file/" + BUCKET + "/delete/batch", HttpMethod.POST,
                new HttpEntity<>(body, headers), Map.class).getBody();
        log.info("dmc delete {} : {}", fileIds, res);
        // A null body becomes an empty map; otherwise the body is copied into a new HashMap.
        return res == null ? new HashMap<>() : new HashMap<>((Map<String, Object>) res);
    }

    @Override
    public SnapShotDTO getAgileDataByToken(String uuid, String conversionId) {
        // Treats uuid as a DMC id and downloads it directly, with no database lookup.
        return JSON.parseObject(new String(dmc().download(uuid), StandardCharsets.UTF_8), SnapShotDTO.class);
    }
}
