/*
 * Bundles a submit action with its execution context, a raw HashMap result and a raw Map of data;
 * Lombok supplies accessors, a builder and both constructors.
 */
package com.drarenor.athena.atdm.action.subscriber.asa;

import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AsaEvent {
    private SubmitExecuteContext executeContext;
    private SubmitAction action;
    private HashMap result;
    private Map dataMap;
}
