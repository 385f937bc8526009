/*
 * Lombok-generated data holder that pairs one activity id with its access value; it can be built
 * empty or with both fields at once.
 */
package com.drarenor.athena.uibot.domain.permission;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActivityAccessible {
    /**
     * 执行的activity id
     */
    private String tmActivityId;
    /**
     * 許可權
     */
    private String access;
}
