/*
 * Maps one entry of the MongoDB "application" collection, with Lombok generating the accessors,
 * constructors, builder and equality. The helper methods at the bottom create the role,
 * compiled-data and policy lists on first use before appending to them. Other helpers read stored
 * fields to answer yes/no questions about the application. The appSid and externalApp fields are
 * marked transient, so they live only on the in-memory object and are never written to the
 * collection.
 */
package com.drarenor.athena.mongodb.domain.application;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.auth.metadata.domain.AuthorityPolicy;
import com.drarenor.athena.auth.metadata.domain.ResourceRole;
import com.drarenor.athena.domain.pagedesign.TenantInfo;
import com.drarenor.athena.dto.application.FieldDescriptionDto;
import com.drarenor.athena.dto.application.ParamApi;
import com.drarenor.athena.mongodb.domain.BaseObject;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * With callSuper set to false, equals and hashCode compare only the fields declared here and
 * ignore anything inherited from BaseObject.
 */
@EqualsAndHashCode(callSuper = false)
@Document(collection = "application")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Application extends BaseObject {
    /**
     * 应用状态
     */
    public static final String APP_STATUS_CREATING = "creating";
    public static final String APP_STATUS_CREATION_FAILED = "creationFailed";
    public static final String APP_STATUS_UPDATING = "updating";
    public static final String APP_STATUS_UPDATE_FAILED = "updateFailed";
    public static final String APP_STATUS_SUCCESS = "success";

    /**
     * 主键
     */
    @Id
    private String objectId;
    /**
     * 应用code
     */
    private String code;
    /**
     * 应用name
     */
    private String name;
    /**
     * 应用描述
     */
    private String description;
    /**
     * 应用简介
     */
    private String briefDescription;
    /**
     * API列表
     */
    private List<ParamApi> paramApi;
    /**
     * 应用清单
     */
    private List<FieldDescriptionDto> manifest;
    /**
     * 应用分类
     */
    private String category;
    /**
     * 是否为迁移应用
     */
    private Boolean isMigrate;
    /**
     * 租户ID
     */
    private String tenantId;
    /**
     * 应用版本
     */
    private String version;
    /**
     * 应用token
     */
    private String appToken;
    /**
     * 编译数据列表
     */
    private List<JSONObject> compiledDataList;
    /**
     * 是否已发布
     */
    private Boolean published;
    /**
     * 应用类型
     */
    private Integer appType;
    /**
     * 应用子类型
     */
    private Integer appSubType;
    /**
     * 图标名称
     */
    private String iconName;
    /**
     * 图标背景色
     */
    private String iconBgcolor;
    /**
     * icon为图片使用的url
     */
    private String iconUrl;
    /**
     * 区分icon是图标还是图片
     */
    private String iconType;

    /**
     * 应用sid,不持久化
     */
    @Transient
    private String appSid;

    /**
     * 是否是公共应用
     */
    private Boolean commonApp;
    /**
     * 应用来源
     */
    private String source;

    private List<String> searchKeywords;

    /**
     * 功能组件
     */
    private JSONObject feature;
    /**
     * 注册的应用属于渠道/非渠道
     */
    private Integer appChannel;
    /**
     * 应用支持端类型
     */
    private List<String> clientType;
    /**
     * 权限策略列表
     */
    private List<AuthorityPolicy> authorityPolicyList;
    /**
     * 角色信息
     */
    private List<ResourceRole> roles;
    /**
     * 应用群组
     */
    private String groupCode;
    private String groupName;
    /**
     * 交易方式
     */
    private String payType;
    /**
     * 计费商品ID
     */
    private String billingGoodsId;
    /**
     * 应用归属系统
     */
    private String appSystem;

    /**
     * 最新编译版本
     */
    private String latestCompileVersion;

    /**
     * 最新版本编译内容
     */
    private String latestCompileDescription;

    /**
     * 当前已在使用的环境变量版本
     */
    private String publishEnvVersion;

    /**
     * 当前以在使用的环境变量内容
     */
    private String publishEnvVersionDescription;

    /**
     * 知识库类型
     */
    private String knowledgeType;

    /**
     * 删除状态
     */
    private String deleteStatus;

    /**
     * 删除排序用
     */
    private int deleteOrder;
    /**
     * 应用开场白
     */
    private String prologue;
    /**
     * 是否開啟編譯功能
     */
    private Boolean enableCompile;
    /**
     * 应用部署类型
     */
    private String deploymentType;

    /**
     * 多类型字段
     */
    private List<Integer> appTypes;
    /**
     * GIT仓库编号
     */
    private String gitProjectId;
    /**
     * git地址
     */
    private String gitUrl;

    /**
     * 中止标识
     */
    private Integer abandon;
    /**
     * 在售标识
     */
    private Boolean onSale;
    /**
     * 可见标识
     */
    private Boolean visible;
    /**
     * 是否授权
     */
    private Boolean auth;
    /**
     * 拓展信息
     */
    private JSONObject designer;
    @Schema(description = "是否个案应用")
    private Boolean individual;

    @Schema(description = "源标准应用code")
    private String sourceApplicationCode;

    @Schema(description = "是否项目任务定制")
    private Boolean individualAll;

    /**
     * Because of Builder.Default, objects from both the builder and the no-arg constructor start
     * with the success status, while the all-args constructor takes whatever value it is given.
     */
    @Schema(description = "应用状态|creating-创建中，creationFailed-创建失败，updating-更新中，updateFailed-更新失败，success-成功")
    @Builder.Default
    private String appStatus = APP_STATUS_SUCCESS;

    private TenantInfo belongTenantInfo;

    /**
     * Defaults to an empty list when created through the no-arg constructor. The builder leaves
     * it null.
     */
    private List<TenantInfo> useTenantInfos = new ArrayList<>();

    private String publishStatus;
    private Date publishTime;

    private Map tag;

    /**
     * Transient, so it is neither saved nor read back; it is null on every object loaded from the
     * collection.
     */
    @Transient
    private Boolean externalApp;

    private String introduction;

    private String prompt;

    /**
     * Like useTenantInfos, this has no Builder.Default, so the builder leaves it null and only the
     * no-arg constructor gives it an empty map.
     */
    private Map<String, Boolean> assetInitFlag = new HashMap<>();

    /**
     * Lazily creates the list, then appends every given role without checking for repeated users,
     * so a repeated call adds duplicates. The parameter hides the field, which is why the field is
     * reached through this.
     */
    public void addRoles(List<ResourceRole> roles) {
        if (this.roles == null) {
            this.roles = new ArrayList<>();
        }
        this.roles.addAll(roles);
    }

    /**
     * 注入租户账号角色
     */
    private void addTenantRole(List<ResourceRole> roles, int index, int i) {
        // Takes the i-th incoming role and looks for an existing role with the same userId. Both
        // this.roles and the userIds of its items must be non-null, because the stream and the
        // equals call run on them.
        ResourceRole tenantRole = roles.get(i);
        ResourceRole resourceRole = this.roles.stream().filter(item -> item.getUserId().equals(tenantRole.getUserId())).findAny().orElse(null);
        // A user who already has a role is only flagged as tenant super and is not added a second
        // time.
        if (resourceRole != null) {
            resourceRole.setIsTenantSuper(true);
        } else {
            // New roles go in at an offset of index plus i. For example, with three existing
            // roles, index 0 and i 1 gives j 1, so the role is inserted before the current second
            // entry. With index 2 and i 1, j is 3, which is past the end, so the role is appended.
            int j = index + i;
            if (j >= this.roles.size()) {
                this.roles.add(tenantRole);
            } else {
                this.roles.add(j, tenantRole);
            }
        }
    }

    public void addCompileData(JSONObject compileData) {
        // This check catches both a null list and an empty one, so an empty list is swapped for a
        // fresh one before the add.
        if (CollUtil.isEmpty(this.compiledDataList)) {
            this.compiledDataList = new ArrayList<>();
        }
        this.compiledDataList.add(compileData);
    }

    public void addAuthPolicy(AuthorityPolicy authorityPolicy) {
        if (this.authorityPolicyList == null) {
            this.authorityPolicyList = new ArrayList<>();
        }
        this.authorityPolicyList.add(authorityPolicy);
    }

    /**
     * Returns true exactly when at least one authority policy is present; a null list and an empty
     * list both give false.
     */
    public boolean hasPublishAuth() {
        if (CollUtil.isNotEmpty(this.authorityPolicyList)) {
            return true;
        }
        return false;
    }

    /**
     * Gives a primitive result for the boxed individual field, treating null as false.
     */
    public boolean isIndividual() {
        if(this.getIndividual() != null) {
            return this.getIndividual();
        }
        return false;
    }

    /**
     * 判断应用是否来自BC
     */
    public boolean appIsComeFromBc() {
        Map tag = this.getTag();
        if(tag == null) {
            return false;
        }
        // The tag map is raw, so the value can be of any type. Only a value equal to the string
        // "BC" gives true; a missing key or a value of another type gives false.
        Object sourceComponent = tag.get("sourceComponent");
        return "BC".equals(sourceComponent);
    }

    public boolean getIsAssemblyApp() {
        // The Integer is unboxed for the comparison. An appType of 10000 or more counts as an
        // assembly app, so 10000 gives true and 9999 gives false.
        return this.getAppType() >= 10000;
    }
}
