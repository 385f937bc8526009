/*
 * Maps a MongoDB document in the "assetDefinition" collection that describes a shareable asset:
 * its identity, type, source, status, naming, tags, audit fields, sharing rules (reference and
 * copy flags, copyable items, open range, usage counters), permissions and per-language data.
 * Lombok @Data generates the getters, setters, equals, hashCode and toString. Field initializers
 * give a new instance empty collections, zero counters, referencing and copying disabled, and
 * visibility limited to the current tenant.
 */
package com.drarenor.athena.mongodb.domain.application;

import com.drarenor.athena.domain.pagedesign.TenantInfo;
import com.drarenor.athena.dto.action.MultiLanguageDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "assetDefinition")
public class AssetDefinition {

    /**
     * Values stored in status. Because the field's initializer is 0, which equals REMOVED_STATUS,
     * a newly built instance counts as removed until status is set to AVAILABLE_STATUS.
     */
    public static final Integer AVAILABLE_STATUS = 1;

    public static final Integer REMOVED_STATUS = 0;


    /*
     * 资产的可查看范围
     */

    public static final String ALL_RANGE = "all";

    /**
     * These are the values for openRange, whose initializer is CUR_TENANT_RANGE.
     */
    public static final String TENANT_RANGE = "tenant";

    public static final String CUR_TENANT_RANGE = "curTenant";

    /*
     * 列表资产来源
     * SD:服务目录
     * CB:组件库
     * BC:业务对象
     */

    public static final String SD_SOURCE = "SD";

    public static final String CB_SOURCE = "CB";

    public static final String BC_SOURCE = "BC";

    /**
     * 数据库ID
     */
    @Id
    private String objectId;

    /*
     * 应用ID
     */
    private String assetId;

    /*
     * 应用编号
     */
    private String code;

    /*
     * 应用类型 DTD,WORKBENCH
     */
    private String type;

    /*
     * 数据来源 SD:服务目录 CB:组件库 BC:业务对象
     */
    private String source;

    /*
     * 应用状态 0:删除 1:正常
     */
    private Integer status = 0;

    /*
     * 应用名称
     */
    private String assetName;

    /*
     * 应用描述
     */

    private String assetDesc;

    /*
     * 组件相关配置项
     */
    private Map<String, Object> metadata = new HashMap<>();

    /*
     * 标签
     */
    private List<String> tags = new ArrayList<>();

    /*
     * 创建人
     */
    private String createBy;

    /*
     * 编辑人
     */
    private String editBy;

    /*
     * 创建时间
     */
    private Date createDate;

    /*
     * 编辑时间
     */
    private Date editDate;

    /**
     * 租户adp_tenant_id 即id
     */
    private String adpTenantId;


    /**
     * 能否被引用
     */
    private Boolean canReference = false;


    /**
     * 能否被复制
     */
    private Boolean canCopy = false;

    /**
     * 可复制部分
     */
    private List<String> copyableItems = new ArrayList<>();

    /**
     * 发布人
     */
    private String publisher;

    /**
     * 发布人名称
     */
    private String publisherName;

    /**
     * 可引用范围，默认租户可引用即仅本租户可引用
     */
    private String openRange = CUR_TENANT_RANGE;

    /**
     * 复制次数
     */
    private Integer copiedCount = 0;

    /**
     * 引用次数
     */
    private Integer referencedCount = 0;

    /**
     * 业务数据
     */
    private String businessData;

    /**
     * 多语言
     */
    private Map<String, MultiLanguageDTO> lang;

    /**
     * 资产权限信息
     */
    private AssetPermission permission = new AssetPermission();

    /**
     * Uses the context type nested in Asset and starts with an empty instance, so a fresh object
     * returns a non-null context.
     */
    private Asset.ManageContext manageContext = new Asset.ManageContext();

    @Deprecated
    private List<TenantInfo> tenantInfos = new ArrayList<>();


    /**
     * 挂载application
     */
    @Deprecated
    private String application;

    /**
     * Each constant's code equals its own name, so DTD.getCode() returns "DTD" and
     * WORKBENCH.getCode() returns "WORKBENCH", the same values as name().
     */
    public enum AssetTypeEnum {
        DTD("DTD"),
        WORKBENCH("WORKBENCH");
        private String code;

        private AssetTypeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

}
