/*
 * Bundles refreshed snapshot data with the previous and current snapshot ids and an optional hint
 * message; Lombok's @Data generates accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.show.domain.filter;

import com.drarenor.athena.show.domain.queryDefine.SnapDataDTO;
import lombok.Data;

import java.util.List;

@Data
public class FilterDataDTO {
    //將目前資料更新的內容並提供查詢回傳
    private  SnapDataDTO snapDataDTO;

    //上一個snapshot資訊
    private String orgSnapshotId;
    //目前的snapshot資訊
    private String snapshotId;

    //若需要進行提示相關資訊
    private String message;


    private List<String> transIds;

    private String showType;

}
