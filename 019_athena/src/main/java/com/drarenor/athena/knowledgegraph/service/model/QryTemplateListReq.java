/*
 * Lombok data holder with four string fields, a list of locale strings and a list of integer
 * statuses.
 */
package com.drarenor.athena.knowledgegraph.service.model;

import lombok.Data;

import java.util.List;

@Data
public class QryTemplateListReq {
    private String application;

    private String pattern;

    private String client;

    private String name;

    private List<String> localeList;

    private List<Integer> statusList;

}
