/*
 * Carries the full details of one API in a single serializable object: each name, description, tag
 * and remark comes in three language variants (ZhCn, ZhTw, EnUs), and lookup IDs sit beside their
 * localized display names. The nested ApiParamVO describes one parameter and is used for both the
 * input and output parameter lists. Lombok @Data generates the accessors, equals, hashCode and
 * toString for both classes.
 */
package com.drarenor.athena.apimgmt.vo;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * API明细VO（包含参数）
 */
@Data
public class ApiDetailVO implements Serializable {
    /**
     * Java serialization checks this fixed version number, so changing it makes instances
     * serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    // ===== 基本信息 =====
    private Long id;                    // API ID
    private String name;                // API名称
    private String descriptionZhCn;     // 描述-简体
    private String descriptionZhTw;     // 描述-繁体
    private String descriptionEnUs;     // 描述-英文
    private String branch;
    private String apiPath;             // API路径
    private String tagZhCn;             // 标签-简体
    private String tagZhTw;             // 标签-繁体
    private String tagEnUs;             // 标签-英文
    private String remarkZhCn;
    private String remarkZhTw;
    private String remarkEnUs;
    private String requester;
    private String provider;
    /**
     * Each ID field here, and in the paging, category, group and status groups below, is followed
     * by its three language-suffixed name fields, which carry that ID's display name.
     */
    private Integer syncTypeId;
    private String syncTypeNameZhCn;
    private String syncTypeNameZhTw;
    private String syncTypeNameEnUs;
    private Integer pagingId;
    private String pagingNameZhCn;
    private String pagingNameZhTw;
    private String pagingNameEnUs;
    private String msgFormat;
    /**
     * A Boolean wrapper can be null as well as true or false, and Lombok names its accessors
     * getIsBatch and setIsBatch rather than isBatch.
     */
    private Boolean isBatch;
    private Long categoryId;
    private String categoryNameZhCn;
    private String categoryNameZhTw;
    private String categoryNameEnUs;
    private Integer groupId;            // API群组ID
    private String groupNameZhCn;       // API群组名称-简体
    private String groupNameZhTw;       // API群组名称-繁体
    private String groupNameEnUs;       // API群组名称-英文
    private String version;             // 版本号
    private Long versionId;             // 版本ID
    private Integer statusId;           // 状态ID
    private String statusNameZhCn;      // 状态显示名称-简体
    private String statusNameZhTw;      // 状态显示名称-繁体
    private String statusNameEnUs;      // 状态显示名称-英文
    /**
     * LocalDateTime holds no time zone or offset, as does buildTime below.
     */
    private LocalDateTime approvedTime;
    private String applicant;
    private String userId;
    private String apiType;
    private String protocol;
    private String requestMethod;
    private String tenantId;
    private String designTenantId;
    private String teamId;
    private String teamType;
    private String packageName;
    private String firstApplicant;
    private String buildAcct;
    private LocalDateTime buildTime;
    private String useProduct;
    private String sourceProduct;

    // ===== 相关项目版本名称 =====
    private List<String> projectVersionNames;

    // ===== API输入参数列表 =====
    private List<ApiParamVO> inputParams;

    // ===== API输出参数列表 =====
    private List<ApiParamVO> outputParams;

    /**
     * API参数VO
     */
    @Data
    public static class ApiParamVO implements Serializable {
        /**
         * The nested class declares its own serialVersionUID because it is serialized as a
         * separate class.
         */
        private static final long serialVersionUID = 1L;

        private Long id;                    // 参数ID
        private String dataName;            // 字段名称
        private String dataType;            // 数据类型
        /**
         * As a Boolean wrapper, required may be null, so null must be handled separately from
         * false.
         */
        private Boolean required;           // 是否必填
        private String descriptionZhCn;     // 描述-简体
        private String descriptionZhTw;     // 描述-繁体
        private String descriptionEnUs;     // 描述-英文
    }
}
