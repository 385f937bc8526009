/*
 * Lombok data bean carrying a list of task codes.
 */
package com.drarenor.athena.domain.core.dtdflow;

import java.util.List;

import lombok.Data;

@Data
public class Asserts {

    private List<String> taskCodes;
}
