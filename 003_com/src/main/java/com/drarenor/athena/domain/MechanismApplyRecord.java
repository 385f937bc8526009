/*
 * Lombok holder tying a tenant to a mechanism code and an ability code, with an update time.
 */
package com.drarenor.athena.domain;

import java.util.Date;
import lombok.Data;

@Data
public class MechanismApplyRecord {

    private Date updateTime;

    private String tenantId;

    private String mechanismCode;

    private String mechanismAbilityCode;
}
