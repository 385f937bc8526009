package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ptm工作项抄送人model
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PtmActivitySignInformerDTO {

    /**
     * 工作项uid
     */
    private String bpmActivityUid;
    /**
     * 抄送人
     */
    private String informer;
}
