/*
 * Lombok bean pairing a name with sid, a boxed Long that may be null.
 */
package com.drarenor.athena.agiledataquery.model.authority;

import lombok.Data;

@Data
public class SimpleUser {

    private String name;

    private Long sid;
}
