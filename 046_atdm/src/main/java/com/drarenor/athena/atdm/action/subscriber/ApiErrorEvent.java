/*
 * Holds one submit action, its execution context and two raw HashMaps (result and data); Lombok
 * generates accessors, equality, a builder and both constructors.
 */
package com.drarenor.athena.atdm.action.subscriber;

import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApiErrorEvent {

    private SubmitExecuteContext executeContext;
    private SubmitAction action;
    private HashMap result;
    private HashMap dataMap;

}
