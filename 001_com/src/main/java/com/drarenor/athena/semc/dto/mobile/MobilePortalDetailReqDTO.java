/*
 * Carries a mobile portal detail request as an id, a scene and a portal type, all nullable wrapper
 * values.
 */
package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals, hashCode, toString, a builder and both constructors.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class MobilePortalDetailReqDTO implements Serializable
{
    private Long id;

    private Integer scene;

    private Integer portalType;
}
