/*
 * Plain, non-persisted record of a terminated activity, built through Lombok's builder or
 * constructors.
 */
package com.drarenor.athena.uibot.atdm.dto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TerminateDataDO {
    //使用者Id
    private String userId;

    //使用者姓名
    private String userName;

    //租戶Id
    private String tenantId;

    //打卡活動Id
    private String activityId;

    //打卡活動代號
    private String activityCode;

    //打卡活動業務主鍵
    private List<Map> bkList;

    //當前移動後的頁面資料
    private List<Map<String, Object>> pageData;

    //頁面資料大小
    private Integer pageDataSize;

    //驗證日期時間
    private LocalDateTime terminateTime;
}
