/*
 * Lombok bean carrying a backlog item's ids, display name, start and planned end times, owner and
 * tenant details; it can be built with the builder, the all-args constructor or the no-args
 * constructor and setters.
 */
package com.drarenor.athena.atmc.backlog.domain.external;

import com.drarenor.athena.appcore.domain.LanguageMark;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

/**
 * 新增积压项目外部接口 request
 *
 */
@Builder
@AllArgsConstructor
@Data
@NoArgsConstructor
public class BacklogItemExDTO {
    private Long backlogId;
    private Long workitemId;

    @LanguageMark
    private String name;
    private LocalDateTime startTime;
    private LocalDateTime planEndTime;

    private Integer  type;
    private String  tenantId;
    /**
     * Boxed like closed, so an unset flag stays null rather than false.
     */
    private Boolean isOwner;
    private String  ownerUserId;
    private String  ownerUserName;
    private String  proxyToken;
    private Boolean  closed;
}
