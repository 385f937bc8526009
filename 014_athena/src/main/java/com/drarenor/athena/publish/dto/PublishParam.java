/*
 * Parameter object for publishing that carries only an application value.
 */
package com.drarenor.athena.publish.dto;

import lombok.Data;

@Data
public class PublishParam {

    private String application;
}
