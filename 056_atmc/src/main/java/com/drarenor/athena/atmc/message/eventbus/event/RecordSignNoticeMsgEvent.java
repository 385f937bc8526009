/*
 * Data holder for recording the node handlers of a countersign backlog: the acting user, the sign
 * notice entries, the BPM activity work item and the backlog. Lombok provides its accessors,
 * builder and constructors, and unlike the performer event it does not extend EventBase.
 */
package com.drarenor.athena.atmc.message.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.domain.SignNotice;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 待辦任務-訊息記錄-記錄待辦任務-會簽類型-節點處理人記錄
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RecordSignNoticeMsgEvent {

    private AuthoredUser authoredUser;

    private List<SignNotice> signNoticeInfo;

    private BpmActivityWorkitem bpmActivityWorkItem;

    private Backlog backlog;
}
