/*
 * Carries calendar query filters (time window, completion flag, search text, user ids and tenant),
 * with Lombok getters, setters, constructors and a builder.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.po.migration;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CalendarQueryParamDTO {
    private String startTime;
    private String endTime;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean completed;
    private String searchKey;
    private String nowTime;
    private List<String> userIdList;
    private String tenantId;
}
