/*
 * Holds one standard API record as a Lombok @Data bean: project, tenant and team IDs,
 * descriptions, remarks and tags in three languages, parent API links, request details and an
 * attached version object. Two derived methods read that version to name the first and the latest
 * applicant. For a branch's first version they treat its applicant as the first applicant and
 * report no latest one.
 */
package com.drarenor.athena.apimgmt.model.bo;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 標準API實體
 *
 */
@Data
public class StandardApiBo implements Serializable {

    /**
     * Java serialization compares this value when reading a stored object back into this class.
     */
    private static final long serialVersionUID=1L;

    /**
     * 標準API ID
     */
    private Long id;

    /**
     * 專案ID
     */
    private Long projectId;

    /**
     * 建立人Account
     */
    private String buildAcct;

    /**
     * 建立時間
     */
    private LocalDateTime buildTime;

    /**
     * 說明 英文
     */
    private String descriptionEnUs;

    /**
     * 說明 簡體
     */
    private String descriptionZhCn;

    /**
     * 說明 正體
     */
    private String descriptionZhTw;

    /**
     * 標準API類型
     */
    private String name;

    /**
     * 提供方-租戶ID
     */
    private String provider;

    /**
     * 備註 英文
     */
    private String remarkEnUs;

    /**
     * 備註 簡體
     */
    private String remarkZhCn;

    /**
     * 備註 正體
     */
    private String remarkZhTw;

    /**
     * 需求者
     */
    private String requester;

    /**
     * 標籤(英文,逗號隔開)
     */
    private String tagEnUs;

    /**
     * 標籤(簡體,逗號隔開)
     */
    private String tagZhCn;

    /**
     * 標籤(正體,逗號隔開)
     */
    private String tagZhTw;

    /**
     * 是否批次
     */
    private Boolean isBatch;

    /**
     * 作業在Body
     */
    private Boolean msgMdata;

    /**
     * 作業格式(JSON)
     */
    private String msgFormat;

    /**
     * 租戶ID
     */
    private String tenantId;

    /**
     * 產品包名稱
     */
    private String packageName;

    /**
     * API注册的租戶id（真实創建API的租戶）
     */
    private String designTenantId;

    /**
     * 團隊ID
     */
    private String teamId;

    /**
     * 團隊類型
     */
    private String teamType;

    /**
     * 父類 api name
     */
    private String parentApiName;

    /**
     * 父類 api branch
     */
    private String parentBranch;

    /**
     * 父類 api 租戶id
     */
    private String parentApiTenantId;

    /**
     * 擴充標記
     */
    private String apiExtend;

    /**
     * 首位申請人
     */
    private String firstApplicant;

    /**
     * ServiceApi 初始類型
     */
    private String apiType;

    /**
     * HTTP協議
     */
    private String protocol;

    /**
     * 請求方法
     */
    private String requestMethod;

    /**
     * 版本
     */
    private String branch;

    /**
     * API位置
     */
    private String apiPath;

    /**
     * 服務頁的說明檔ID
     */
    private Long textId;

    /**
     * 使用產品
     */
    private String useProduct;

    /**
     * 來源產品
     */
    private String sourceProduct;

    /**
     * API分類主鍵
     */
    private Integer group;

    /**
     * 1-未同步标准api
     */
    private Integer syncType;

    /**
     * 1-有分頁 0-沒分頁
     */
    private Integer paging;

    /**
     * API分类
     */
    private Long category;

    /**
     * Both obtain methods read this through getVersion, so a missing version yields null from one
     * and an empty string from the other.
     */
    private StandardApiVerBo version;

    /**
     * Returns null when no version is attached. If the version is the branch's first, its
     * applicant is the first applicant; otherwise the stored firstApplicant field is used.
     * Example: firstApplicant "A" on a later version by "B" gives "A".
     */
    public String obtainFirstApplicantName(){
        StandardApiVerBo verBo = getVersion();
        if(verBo == null){
            return null;
        }
        if(verBo.isBranchFirstVer()){
            return verBo.getApplicant();
        }
        return getFirstApplicant();
    }

    /**
     * Returns an empty string, not null, when no version is attached or the version is the
     * branch's first, where the first applicant is also the only one. Otherwise it returns the
     * version's applicant, e.g. "B" for a later version submitted by "B".
     */
    public String obtainLastApplicantName(){
        StandardApiVerBo verBo = getVersion();
        if(verBo == null){
            return "";
        }
        if(verBo.isBranchFirstVer()){
            return "";
        }
        return verBo.getApplicant();
    }

}
