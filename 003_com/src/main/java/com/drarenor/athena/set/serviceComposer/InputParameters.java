/*
 * Inputs for a composer task: the service, product, URI and method of the call; scripts for before
 * the request, after the response and in general; the result variable name; and a loop list with
 * its loop variable name.
 */
package com.drarenor.athena.set.serviceComposer;

import lombok.Data;

@Data
public class InputParameters {

    private String loopList;

    private String afterResponseScript;

    private String uri;

    private String script;

    private String productName;

    private String method;

    private String resultVarName;

    private String loopVarName;

    private String beforeRequestScript;

    private String serviceName;
}
