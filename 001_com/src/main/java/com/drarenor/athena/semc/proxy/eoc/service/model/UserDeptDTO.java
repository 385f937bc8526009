/*
 * Department reference from EOC with a numeric sid and a string id.
 */
package com.drarenor.athena.semc.proxy.eoc.service.model;

import lombok.Data;

import java.io.Serializable;

@Data
public class UserDeptDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sid;

    private String id;
}
