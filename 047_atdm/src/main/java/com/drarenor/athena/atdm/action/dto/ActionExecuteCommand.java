/*
 * Bundles a submit action, its execution context and a data map into one command object; the
 * Lombok builder and both constructors let callers build it fluently or field by field.
 */
package com.drarenor.athena.atdm.action.dto;

import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ActionExecuteCommand {

    private SubmitExecuteContext executeContext;

    private SubmitAction action;

    private Map<String, Object> data;
}
