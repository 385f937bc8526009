/*
 * Describes an API by name and type, with its action parameters.
 */
package com.drarenor.athena.atdm.importstatistics.application;

import lombok.Data;

import java.util.List;

@Data
public class ApiParamDescription {

    private String api;

    private String type;

    private List<ApiActionParam> actionParams;
}
