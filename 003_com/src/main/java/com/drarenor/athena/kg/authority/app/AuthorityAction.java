/*
 * Action with numeric appSid and sid values plus string id and module id.
 */
package com.drarenor.athena.kg.authority.app;

import lombok.Data;

@Data
public class AuthorityAction {

    private Long appSid;

    private Long sid;

    private String id;

    private String moduleId;
}
