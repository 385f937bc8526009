package com.drarenor.athena.knowledgegraph.domain.mechanism;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 通知格式
 */
@Data
public class NoticeVO {

    /**
     * 源資料格式
     */
    private List<Map<String, Object>> taskBizData;

    /**
     * 租戶
     */
    private String tenantId;

    /**
     * 動態文字通知訊息
     */
    private String message;

    /**
     * 顯示業務資料欄位
     * ps. 若沒設定，則中台通知會直接顯示訊息
     */
    private String businessFields;

    /**
     * 指定userId訊息通知（限用於未被實體化的對象）
     */
    private List<String> userIds;

    /**
     * 指定supervisor訊息通知
     * 例：
     * [assignTo][assignTo.supervisor][customer.personInCharge]
     */
    private List<String> groupFields;

}
