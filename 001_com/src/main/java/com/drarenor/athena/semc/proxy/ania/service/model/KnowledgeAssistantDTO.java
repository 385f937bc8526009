/*
 * Assistant code and name, filled from each element of the ania response array.
 */
package com.drarenor.athena.semc.proxy.ania.service.model;

import lombok.Data;

import java.io.Serializable;

@Data
public class KnowledgeAssistantDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String assistantCode;

    private String name;
}
