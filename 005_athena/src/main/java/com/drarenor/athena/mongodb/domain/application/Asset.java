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
    private ManageContext manageContext = new ManageContext();
    private ShowField showFields = new ShowField();

    private String createBy;
    private String editBy;
    private Date createDate;
    private Date editDate;

    @Data
    public static class ManageContext {
        private String dataId;
        private String application;
        private String branch;
        private String adpVersion;
        private String adpStatus;
    }

    @Data
    public static class ShowField {
        private Integer adpRemarkNumber;
    }
}
