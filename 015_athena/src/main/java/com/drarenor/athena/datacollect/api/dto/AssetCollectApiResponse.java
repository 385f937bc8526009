/*
 * Models the response of an asset collection API: a status code and a list of items, each pairing
 * an operation with one asset's data. obtainOp decides which operation applies to an item from the
 * item's own op and the caller's op, and getKey builds an identifier for an asset from its type
 * and code.
 */
package com.drarenor.athena.datacollect.api.dto;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.mongodb.domain.application.Asset;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * 資產收集API回應包裝
 * <p>
 * 這個類別是用來包裝從資料收集API獲取的資產資料的回應結構。
 * 它包含回應狀態碼和資產資料清單。
 * </p>
 */
@Data
@Slf4j
public class AssetCollectApiResponse {
    /**
     * 回應狀態碼，0表示成功，其他數值表示錯誤
     */
    private Integer code;

    /**
     * 資產資料列表，支援陣列結構
     * <p>
     * 包含此次收集到的所有資產資料。每個元素都包含一筆完整的資產資訊。
     * </p>
     */
    private List<AssetDataItem> data;

    /**
     * 回應狀態碼是否為成功(0)
     */
    public boolean success() {
        // code is unboxed here, so the response must carry a code; any value other than 0 counts
        // as failure.
        return code == 0;
    }

    /**
     * 資產資料項目
     * <p>
     * 包含單一資產的完整資訊。
     * </p>
     */
    @Data
    public static class AssetDataItem {
        /**
         * 操作類型
         */
        private String op;

        /**
         * 資產資料
         */
        private AssetData data;


        /**
         * 取得實際使用的操作類型：優先使用項目自身的op，
         * 為空時使用請求的op，兩者皆為空時預設為upsert
         */
        public String obtainOp(String requestOp) {
            String op = getOp();
            // When both ops are set and differ, the item's op is kept and a warning is logged with
            // the asset's type and code, so getData() must be non-null on this path.
            if (StrUtil.isNotBlank(op) && StrUtil.isNotBlank(requestOp) && !op.equals(requestOp)) {
                log.warn("\u64cd\u4f5c\u7c7b\u578b\u4e0d\u4e00\u81f4: item.op={}, context.op={}, \u5c06\u4f7f\u7528item.op; assetType={} ,assetCode:{}"
                        , op, requestOp, this.getData().getType(), this.getData().getCode());
            }
            // Only a null op, or a value Hutool treats as undefined, falls back to requestOp; an
            // empty item op stays empty here and is caught by the next check, so item "" with
            // requestOp "delete" yields "upsert".
            if(StrUtil.isNullOrUndefined(op)){
                op =requestOp;
            }
            // Example: item op null and requestOp null gives "upsert"; item op null and requestOp
            // "delete" gives "delete".
            if(StrUtil.isBlank(op)){
                op = "upsert";
                log.warn("\u64cd\u4f5c\u7c7b\u578b\u4e3a\u7a7a!: type:{},code:{}",this.getData().getType(),this.getData().getCode());
            }

            return op;
        }
    }

    /**
     * 資產資料
     * <p>
     * 包含資產的基本資訊和業務資料。
     * </p>
     */
    @Data
    public static class AssetData {
        /**
         * 資產編碼
         */
        private String code;

        /**
         * 資產類型
         */
        private String type;

        /**
         * 資產名稱
         */
        private String assetName;

        /**
         * 資產描述
         */
        private String assetDesc;

        /**
         * 資產管理上下文
         */
        private Asset.ManageContext manageContext;

        /**
         * 企業標識符
         */
        private String adpTenantId;

        /**
         * 業務數據JSON字串
         * <p>
         * 包含資產的具體業務屬性，以JSON字串形式儲存。
         * </p>
         */
        private String businessData;

        /**
         * 編輯日期
         * <p>
         * 用於記錄資產最後一次編輯的時間戳。
         * 這是一個LocalDateTime格式的日期時間欄位。
         * </p>
         */
        private LocalDateTime editDate;

        /**
         * 多語言資料
         * <p>
         * 存儲資產在不同語言環境下的本地化資訊，如名稱、描述等。
         * 以語言代碼為鍵，對應各語言的資產資訊。
         * </p>
         */
        private Map<String, MultiLanguageDTO> lang;

        /**
         * 建立資產識別鍵
         *
         * @return 包含資產類型和編碼的識別鍵
         */
        public String getKey() {
            // Type and code are joined with one space, e.g. type "server" and code "A01" give
            // "server A01"; a null part appears as "null".
            return this.getType() + " " + this.getCode();
        }

    }
}
