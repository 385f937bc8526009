/*
 * Request body for saving the systems under one label in a single call: entries to add, update and
 * delete arrive in three separate lists, and each entry carries an id, a system name, and a
 * middle-system name and uid.
 */
package com.drarenor.athena.semc.dto.portal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SaveSystemReq implements Serializable {

    private Long labelId;
    private String tabFlag;
    private List<SystemReq> addSystemList; // 新增清單
    private List<SystemReq> updateSystemList; // 修改清單
    private List<SystemReq> delSystemList; // 刪除清單

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class SystemReq {
        private Long id;
        private String systemName;
        private String middleSystemName;
        private String middleSystemUid;
    }

}
