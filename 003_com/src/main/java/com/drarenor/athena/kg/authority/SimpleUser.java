/*
 * User name paired with a numeric Long sid.
 */
package com.drarenor.athena.kg.authority;

import lombok.Data;

@Data
public class SimpleUser {

    private String name;

    private Long sid;
}
