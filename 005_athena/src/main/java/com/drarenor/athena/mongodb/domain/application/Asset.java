/*
 * Maps one document of the MongoDB "asset" collection; Lombok generates accessors, equals and
 * hashCode. Context values such as application, branch and version are plain keys inside
 * manageContext, so they are stored as fields of one subdocument. metadata, manageContext and
 * showFields start as empty objects, while content and lang stay null until set.
 */
package com.drarenor.athena.mongodb.domain.application;

import com.drarenor.athena.dto.action.MultiLanguageDTO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 资产（按应用、分支、版本管理的数据）
 */
@Data
@Document(collection = "asset")
public class Asset {

    @Id
    private String objectId;
    private String assetId;
    private String code;
    private String type;
    private String source;
    private String assetName;
    private Map<String, Object> metadata = new HashMap<>();
    private Map<String, List<Map<String, Object>>> content;
    private String businessData;
    private String adpTenantId;
    private Map<String, MultiLanguageDTO> lang;
    /**
     * ManageContext is a HashMap, so any extra key put on it is stored too, next to the five that
     * have typed accessors.
     */
    private ManageContext manageContext = new ManageContext();
    private ShowField showFields = new ShowField();

    private String createBy;
    private String editBy;
    private Date createDate;
    private Date editDate;

    /**
     * 管理上下文，以键值存放（查询按 manageContext.键 匹配）
     */
    public static class ManageContext extends HashMap<String, Object> {
        /**
         * Each getter casts the raw map value, so it returns null for a missing key and throws
         * ClassCastException if a non-String was stored under that key.
         */
        public String getDataId() {
            return (String) get("dataId");
        }

        public void setDataId(String dataId) {
            put("dataId", dataId);
        }

        public String getApplication() {
            return (String) get("application");
        }

        public void setApplication(String application) {
            put("application", application);
        }

        public String getBranch() {
            return (String) get("branch");
        }

        public void setBranch(String branch) {
            put("branch", branch);
        }

        public String getAdpVersion() {
            return (String) get("adpVersion");
        }

        public void setAdpVersion(String adpVersion) {
            put("adpVersion", adpVersion);
        }

        public String getAdpStatus() {
            return (String) get("adpStatus");
        }

        public void setAdpStatus(String adpStatus) {
            put("adpStatus", adpStatus);
        }
    }

    /**
     * Wrapping adpRemarkNumber in its own class stores it as a showFields subdocument.
     */
    @Data
    public static class ShowField {
        private Integer adpRemarkNumber;
    }
}
