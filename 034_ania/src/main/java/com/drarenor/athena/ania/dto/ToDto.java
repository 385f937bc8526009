/*
 * Holds a recipient's user id and tenant id as plain Lombok data.
 */
package com.drarenor.athena.ania.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ToDto {

    private String userId;

    private String tenantId;
}
