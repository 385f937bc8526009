/*
 * Mongo document persisted in the retrieve_data collection, pairing a user, tenant and activity
 * with the business keys, uploaded rows, current page data and its size, stamped with a date-time.
 * Lombok @Data generates the getters, setters, equals, hashCode and toString that Spring Data uses
 * for mapping.
 */
package com.drarenor.athena.uibot.atdm.dto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * The tenantId-then-activityId ascending index serves queries on tenantId alone or on both fields.
 * The descending dateTime index serves newest-first sorting.
 */
@Data
@Document(collection = "retrieve_data")        //資料集名稱
@CompoundIndexes(value = {
        @CompoundIndex(name = "tenant_activity_idx", def = "{'tenantId':1,'activityId':1}"),
        @CompoundIndex(name = "dateTime_idx", def = "{'dateTime':-1}")
})
public class RetrieveDataDO {
    //使用者Id
    private String userId;

    //使用者姓名
    private String userName;

    //租戶Id
    private String tenantId;

    //打卡活動Id
    private String activityId;

    // Unlike activityId, this field is in neither compound index, so filtering on it alone is not
    // index-backed.
    private String initiateActivityId;

    //打卡活動業務主鍵
    private List<String> bkList;

    //打卡上傳資料
    private List<Map<String, Object>> bkDataList;

    //當前移動後的頁面資料
    private List<Map<String, Object>> pageData;

    //頁面資料大小
    private Integer pageDataSize;

    //驗證日期時間
    private LocalDateTime dateTime;
}
