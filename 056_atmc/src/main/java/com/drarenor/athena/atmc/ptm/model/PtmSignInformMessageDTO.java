/*
 * PTM sign-inform message whose data holds one activity. The activity has its own id, task and
 * backlog ids, a creation time, and the informers as a map from a key to a list of strings.
 */
package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqMessageDTO;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * PtmSignInformMessageDTO
 */
@Data
public class PtmSignInformMessageDTO extends PtmMqMessageDTO {
    private MqData data;

    @Data
    public static class MqData {
        private Activity activity;
    }

    @Data
    public static class Activity {
        private Long id;
        private Long taskId;
        private Long backlogId;
        private LocalDateTime createTime;
        private Map<String, List<String>> informer;
    }
}
