/*
 * Deployment task stored under a Spring Data id. It holds application, deploy number, env, type,
 * status, order, tenants, publish parameters and audit fields. Publish parameters can be kept as a
 * plain object or as compressed text, and decompressGetPublishParam reads whichever is present.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.dto.application.ApplicationInfoDto;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;

/**
 * 发版任务
 */
@Data
@Accessors(chain = true)
public class DeployTask {
    @Id
    private String id;
    private String application;
    private String deployNo;
    private String env;
    private String envServiceId;
    private String type;
    private String status;
    private Integer order;
    private String compileDataCode;
    private List<TenantUser> tenantUsers;
    private ApplicationInfoDto applicationInfoDto;
    private Object publishParam;
    private String compressPublishParam;
    private Date createDate;
    private String createBy;
    private Date editDate;
    private String editBy;

    /**
     * Serialises param to JSON with fastjson, gzips it as UTF-8 and Base64-encodes the bytes into
     * compressPublishParam; publishParam itself is left unchanged.
     */
    public void compressSetPublishParam(Object param) {
        this.compressPublishParam = Base64.encode(ZipUtil.gzip(JSON.toJSONString(param), StandardCharsets.UTF_8.name()));
    }

    public <T> T decompressGetPublishParam(TypeReference<T> typeReference) {
        // Without compressed text, falls back to publishParam and round-trips it through JSON to
        // convert it to the requested type. Returns null if neither is set.
        if (compressPublishParam == null) {
            return publishParam == null ? null : JSON.parseObject(JSON.toJSONString(publishParam), typeReference);
        }
        // Reverses compressSetPublishParam: Base64 decode, gunzip as UTF-8, then parse. When
        // compressed text exists it wins over publishParam.
        String json = ZipUtil.unGzip(Base64.decode(compressPublishParam), StandardCharsets.UTF_8.name());
        return JSON.parseObject(json, typeReference);
    }
}
