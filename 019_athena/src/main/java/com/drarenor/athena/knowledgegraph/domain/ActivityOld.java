/*
 * Neo4j OGM node entity holding an activity's settings, mostly as plain strings, with Lombok @Data
 * generating accessors, equals and hashCode. Languages persist as linked nodes, approves and
 * messages are transient, and activities order by numeric sequence.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.kg.activity.ActivityApprove;
import com.drarenor.athena.kg.activity.Language;
import com.drarenor.athena.kg.activity.Message;
import com.drarenor.athena.kg.domain.CodedEntity;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.neo4j.ogm.annotation.NodeEntity;
import org.neo4j.ogm.annotation.Relationship;
import org.neo4j.ogm.annotation.Transient;

@NodeEntity
@Data
public class ActivityOld  extends CodedEntity implements Comparable<ActivityOld> {
	
	private String name;
	private Integer emergency;
	/**
	 * Defaults to "1" so compareTo can parse it; a null or non-numeric sequence makes
	 * Integer.parseInt throw.
	 */
	private String sequence = "1";
	private String executeType;
	private String category;
	private String pattern;
	private Boolean milestone;
	private String expectedDuration;
	private Boolean showFlow;
	private Boolean dispatchWF;
	private Boolean multipleSelect;
	private String getDataAction;
	private String relationQueries;
	private String submitActions;
	private String summaryFields;
	private String filters;
	private String operations;
	private String checkItems;
	private String reason;
	private String groupFields;
	private String getTaskData;
	private String title;
	private String subTitle;
	private String description;
	private String subDescription;
	private String getFormulaAction;
	private String countItems;
	/**
	 * Stored as separate nodes reached by outgoing TRANSLATION edges rather than as node
	 * properties.
	 */
	@Relationship(type = "TRANSLATION", direction = Relationship.OUTGOING)
	private List<Language> languages;
	private List<String> factors;
	
	private Integer approveType;
	
	private Integer groupDispatchType;
	private List<String> startApproveActivity;
	private String startApproveActivityName;//執行關卡名稱
	/**
	 * Transient fields are neither saved nor loaded by OGM, so their contents exist only in
	 * memory.
	 */
	@Transient
	private List<ActivityApprove> approves;
	private String decisionRule;
	@Transient
	private List<Message> messages;
	
	private Map<String, Object> bindForm;
	
	private List<Object> fieldConfig;

	@Override
	public int compareTo(ActivityOld o) {
		// Compares numerically: sequences "2" and "10" give 2 - 10 = -8, so "2" sorts first,
		// unlike string order.
		return Integer.parseInt(this.getSequence()) - Integer.parseInt(o.getSequence());
	}

}
