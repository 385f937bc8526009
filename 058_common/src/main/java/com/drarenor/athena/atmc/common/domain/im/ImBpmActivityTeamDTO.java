/*
 * Lombok data holder that pairs a BPM activity (id, name, planned end time) with its performers,
 * related users, tenant, business key and main-task owner. The nested Performer holds id-name
 * pairs. Builder, all-args and no-arg constructors are generated.
 */
package com.drarenor.athena.atmc.common.domain.im;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@EqualsAndHashCode
public class ImBpmActivityTeamDTO {

    private Long bpmActivityId;
    private String tmActivityName;
    private LocalDateTime bpmActivityPlanEndTime;
    private List<Performer> performerList;
    List<String> relatedUserList;
    private int isExternal;
    private String plan;
    private String tenantSid;
    private String tenantName;
    private String imBusinessKey;
    private Long mainTaskId;
    private String mainTaskPersonInCharge;
    private String mainTaskPersonInChargeName;


    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Performer{
        private String performerId;
        private String performerName;
    }

}
