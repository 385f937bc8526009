/*
 * Lombok-generated mutable bean holding one action's request and response setup; it can be built
 * with the builder, the all-args constructor or the no-arg constructor and setters.
 */
package com.drarenor.athena.athenadeployer.domain.tag;

import java.util.LinkedList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskAction {

    private String actionId;

    private String actionName;

    private String type;
	
	/**
	 * Boxed Boolean, so it stays null when never set, which is distinct from false.
	 */
	private Boolean openWindow;

    private String requestCustomPath;

    private List<BuiltInData> requestBuiltInDatas;

    private String responseCustomPath;

    private List<BuiltInData> responseBuiltInDatas;

	private LinkedList<Field> request;

	private LinkedList<Field> response;

	private String tenantId;
}
