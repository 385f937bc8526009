/*
 * Describes one deployable service endpoint, stored in the MongoDB collection "env". Each entry is
 * keyed by environment code, module, region and operation, and links to a service id. Bean
 * Validation annotations mark the required fields for callers that validate it.
 */
package com.drarenor.athena.athenadeployer.domain;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.dto.manage.MongoBaseDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Accessors(chain = true)
@Document(collection = "env")
public class Env extends MongoBaseDto {

    /**
     * objectId is the MongoDB document key. The separate id field is plain data and is not tied to
     * it.
     */
    @Id
    @Schema(description = "objectId")
    private String objectId;

    @Schema(description = "id")
    private String id;

    @Schema(description = "环境code，例如：AliTest-TEST")
    @NotEmpty(message = "env cannot be null")
    private String env;

    @Schema(description = "环境名称，例如：阿里PAAS区-沙箱环境")
    private String envName;

    @Schema(description = "模组，例如：deploy_service")
    @NotNull(message = "module cannot be null")
    private String module;

    @Schema(description = "服务地址")
    @NotNull(message = "uri cannot be null")
    private String uri;

    @Schema(description = "描述")
    private String description;

    @Schema(description = "区域，目前有：test【测试区】、prod【正式区】")
    @NotNull(message = "region cannot be null")
    private String region;

    @Schema(description = "平台地址，同uri")
    private String platformAddress;

    /**
     * As a Boolean wrapper this can be null, so readers must handle a third state besides true and
     * false.
     */
    @Schema(description = "用于判断是否同区发布")
    private Boolean currentArea;

    @Schema(description = "操作，目前有：publish【发版】、switch【切版】")
    @NotNull(message = "operate cannot be null")
    private String operate;

    /**
     * Holds arbitrary JSON with no schema checks.
     */
    @Schema(description = "第三方模组")
    private JSONObject thirdModule;

    @Schema(description = "所属服务id")
    @NotNull(message = "serviceId cannot be null")
    private String serviceId;
}
