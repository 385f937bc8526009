/*
 * Records one action taken on a backlog item: who acted, in which tenant, and which action and
 * type. Lombok supplies most accessors, but the hand-written date getters return formatted text
 * while the setters still take LocalDateTime.
 */
package com.drarenor.athena.uibot.support.atmc.domain;

import lombok.Data;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * <p>
 * 待办任务过程日志记录
 * </p>
 *
 */
@Data
@Accessors(prefix = "")
public class TaskExecuteLog  {

    private Long id;

    private Long backlogId;

    private String operatorUserId;

    private String operatorUserName;

    private String operatorTenantId;

    private String actionId;

    private Short actionType;

    private LocalDateTime createDate;

    private LocalDateTime modifyDate;

    public void setCreateDate(LocalDateTime createDate) {
        this.createDate = createDate;
    }
    public String getCreateDate(){
        return localDateTimeToString(createDate);
    }

    public void setModifyDate(LocalDateTime modifyDate) {
        this.modifyDate = modifyDate;
    }
    public String getModifyDate(){
        return localDateTimeToString(modifyDate);
    }
    /**
     * A null time gives null rather than failing. Any other time is cut to whole seconds, so
     * 14:05:09.5 comes back as 14:05:09 after the date.
     */
    private String localDateTimeToString(LocalDateTime time){
        if (time == null) {
            return null;
        }
        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String localTime = df.format(time);
        return localTime;
    }
}
