/*
 * Serializable group descriptor holding a code, a selector string, and the count that the
 * statistic handlers write back.
 */
package com.drarenor.athena.atmc.semc.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class SemcGroupDTO implements Serializable {

    private static final long serialVersionUID = 3949625023780036914L;

    private String groupCode;

    private String groupValue; // ex. overdue, complete, all

    private long value;
}
