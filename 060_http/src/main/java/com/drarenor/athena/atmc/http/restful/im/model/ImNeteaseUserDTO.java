/*
 * Pairs a user id with its IM account id (accid).
 */
package com.drarenor.athena.atmc.http.restful.im.model;

import lombok.Data;

/**
 * ImNeteaseUserDTO
 */
@Data
public class ImNeteaseUserDTO {
    private String userId;
    private String accid;
}
