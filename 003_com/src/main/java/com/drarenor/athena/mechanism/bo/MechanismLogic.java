/*
 * Mutable record extending TenantObject; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.mechanism.bo;

import com.drarenor.athena.domain.common.TenantObject;
import lombok.Data;

@Data
public class MechanismLogic extends TenantObject {

    private String type;
    private String mechanismName;
    private String mechanismGroupCode;
    /**
     * Primitive, so it reads false until set.
     */
    private boolean createdByDevPlatform;
    private Object logic;

}
