/*
 * Lombok data holder pairing a proxied user's id with their name.
 */
package com.drarenor.athena.manager.eoc.sdk.meta.dto.response;

import lombok.Data;

/**
 * 代理的用户
 */
@Data
public class ProxyUserDTO {
    private String userId;
    private String userName;
}
