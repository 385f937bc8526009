/*
 * Carries an application's descriptive, icon, tenant, grouping, authorization, compile and publish
 * data between layers as one mutable bean. Lombok's @Data generates the getters, setters, equals,
 * hashCode and toString for every field, so callers fill and read it through those accessors. The
 * Spring Data @Transient mark on appSid tells Spring Data mapping to skip that field when it maps
 * the object. useTenantInfos starts as an empty ArrayList, so a freshly built instance returns an
 * empty list rather than null until a setter replaces it. The one hand-written method,
 * isIndividual, gives a primitive boolean view of the nullable individual flag.
 */
package com.drarenor.athena.dto.application;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.auth.metadata.domain.AuthorityPolicy;
import com.drarenor.athena.auth.metadata.domain.ResourceRole;
import com.drarenor.athena.domain.pagedesign.TenantInfo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Transient;

/**
 * @功能: 应用信息传输对象
 * 该类用于在不同组件或层之间传输应用程序相关信息，包括应用的基本信息、配置信息以及发布相关信息
 */
@Data
public class ApplicationInfoDto {
    // 应用编码，用于唯一标识应用
    private String code;

    // 应用名称，用于展示给用户
    private String name;

    // 应用描述，提供应用功能的详细说明
    private String description;

    // 应用简要描述，提供应用功能的简短概述
    private String briefDescription;

    // 应用分类，用于对应用进行分类管理
    private String category;

    // 是否迁移的标识
    private Boolean isMigrate;

    // 租户ID，标识应用所属的租户
    private String tenantId;

    // 应用版本，标识应用的当前版本
    private String version;

    // 应用令牌
    private String appToken;

    // 编译产生的数据
    private List<JSONObject> compiledDataList;

    // 是否发布
    private Boolean published;

    // 应用类型
    private Integer appType;

    // 应用子类型
    private Integer appSubType;

    // 应用图标名称
    private String iconName;

    // 应用图标背景颜色
    private String iconBgcolor;

    // 应用图标的URL地址，用于展示应用的自定义图标
    private String iconUrl;

    // 应用图标的类型，用于设置和管理应用的图标
    private String iconType;

    // 应用唯一标识符
    @Transient
    private String appSid;

    // 是否为通用应用
    private Boolean commonApp;

    // 应用来源
    private String source;

    // 应用搜索关键字,用于应用的搜索
    private List<String> searchKeywords;

    // 应用特性，包含一些自定义配置和功能
    private JSONObject feature;

    // 应用渠道，标识应用的发布渠道
    private Integer appChannel;

    // 客户端类型，标识适用的客户端类型
    private List<String> clientType;

    // 授权策略列表，定义应用的授权策略
    private List<AuthorityPolicy> authorityPolicyList;

    // 角色列表
    private List<ResourceRole> roles;

    // 应用组编码，用于应用的分组管理
    private String groupCode;

    // 应用组名称，用于展示应用所属的组名称
    private String groupName;

    // 支付类型，标识应用的支付方式
    private String payType;

    // 计费商品 ID，标识应用的计费商品
    private String billingGoodsId;

    // 应用系统标识，标识应用所属的系统
    private String appSystem;

    // 最新编译版本，标识应用的最新编译版本
    private String latestCompileVersion;

    // 最新编译版本响应的描述
    private String latestCompileDescription;

    // 发布环境版本，标识应用发布环境的版本
    private String publishEnvVersion;

    // 发布环境版本对应的描述
    private String publishEnvVersionDescription;

    // 知识类型，标识应用所属的知识类型
    private String knowledgeType;

    // 删除状态，标识应用是否已删除的状态
    private String deleteStatus;

    // 删除排序,彻底删除时排序使用
    private int deleteOrder;

    // 应用的prologue
    private String prologue;

    // 是否可以编译
    private Boolean enableCompile;

    // 部署类型
    private String deploymentType;

    // 应用类型
    private List<Integer> appTypes;

    // git项目Id
    private String gitProjectId;

    // git地址
    private String gitUrl;

    // 是否被废弃应用
    private Integer abandon;

    // 是否是可售卖应用
    private Boolean onSale;

    //是否可见状态
    private Boolean visible;

    //是否个性化应用
    private Boolean individual;

    //源应用code
    private String sourceApplicationCode;

    //false:表示项目下个性化应用，true:表示所有个性化应用
    private Boolean individualAll;
    //应用所属租户信息
    private TenantInfo belongTenantInfo;
    //应用可用的租户信息
    private List<TenantInfo> useTenantInfos = new ArrayList<>();

    /**
     * 判断当前应用是否为个性化应用
     * @return 如果是个性化应用，则返回true；否则返回false
     */
    public boolean isIndividual() {
        // 检查是否设置了个性化标志
        if (getIndividual() != null) {
            // Unboxing the Boolean here cannot throw, because the null case was ruled out just
            // above. So a null flag yields false, Boolean.TRUE yields true and Boolean.FALSE
            // yields false. This lets callers treat an unset flag the same as an application that
            // is not individual.
            return getIndividual();
        }
        // 未设置时返回false
        return false;
    }

}
