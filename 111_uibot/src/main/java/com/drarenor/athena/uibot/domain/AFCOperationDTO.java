/*
 * Carries one report operation request; each core's cover method copies the fields it needs from
 * it into a new core.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.experimental.SuperBuilder;
import lombok.Data;
import lombok.NoArgsConstructor;
import java.util.List;
import java.util.Map;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class AFCOperationDTO {
    private String action;
    private AuthoredUser authoredUser;
    private Object bussinessKey;
    private List<String> bussinessKeyList;
    private String category;
    private List<String> delRelease;
    private List<String> delValue;
    private String excelId;
    private String id;
    /**
     * Lombok gives this Boolean the getter getIsSyn. The isSyn() method belongs to the primitive
     * syn field below, and that is what the cores read.
     */
    private Boolean isSyn;
    private String modular;
    private String nodeCode;
    private List<String> nodeIdList;
    private String oper;
    private Map<String, Object> operValueMap;
    private String reportCode;
    private Long reportId;
    private List<Long> reportIds;
    private boolean syn;
    /**
     * Untyped. The save-model-params core treats it as true only when it is Boolean.TRUE.
     */
    private Object update;
}
