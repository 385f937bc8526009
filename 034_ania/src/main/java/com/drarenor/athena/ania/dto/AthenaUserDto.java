/*
 * Data holder for a user's id and name, the tenant's id and name, and a token.
 */
package com.drarenor.athena.ania.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AthenaUserDto {

    private String userId;

    private String userName;

    private String tenantId;

    private String tenantName;

    private String token;
}
