/*
 * Application identified by code, name and namespace strings.
 */
package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class AppEntity2 {

    private String code;

    private String name;

    private String namespace;
}
