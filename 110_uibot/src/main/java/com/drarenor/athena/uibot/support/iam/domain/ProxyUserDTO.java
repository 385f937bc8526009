/*
 * Carries a single user id, with Lombok-generated accessors.
 */
package com.drarenor.athena.uibot.support.iam.domain;

import lombok.Data;

@Data
public class ProxyUserDTO {
    private String userId;
}
