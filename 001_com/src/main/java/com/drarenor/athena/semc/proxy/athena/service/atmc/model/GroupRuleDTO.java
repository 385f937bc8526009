/*
 * Serializable type that declares no fields, only a serial version id.
 */
package com.drarenor.athena.semc.proxy.athena.service.atmc.model;

import lombok.Data;

import java.io.Serializable;

@Data
public class GroupRuleDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
