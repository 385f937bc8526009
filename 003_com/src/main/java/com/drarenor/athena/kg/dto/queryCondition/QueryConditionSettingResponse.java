/*
 * Carries a query-condition setting as a Neo4j OGM node. The designer flag is an ordinary field.
 * Layout, operations and rules are marked transient, so they live only in memory and are not
 * written to the graph. Each of those three is a list of string-keyed maps whose contents this
 * class never inspects. equals, hashCode and toString read every field through its getter.
 * Equality and hashing cover just the four fields declared here, not state inherited from
 * CodedEntity.
 */
package com.drarenor.athena.kg.dto.queryCondition;

import com.drarenor.athena.kg.domain.CodedEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.neo4j.ogm.annotation.NodeEntity;
import org.neo4j.ogm.annotation.Transient;

@NodeEntity
public class QueryConditionSettingResponse extends CodedEntity {

	/**
	 * Starts as true on every new instance. Because it is a Boolean object it can still be set to
	 * null, and equals treats null as different from false.
	 */
	private Boolean isDesigner = true;

	@Transient
	private List<Map<String, Object>> layout;

	@Transient
	private List<Map<String, Object>> operations;

	@Transient
	private List<Map<String, Object>> rules = new ArrayList<>();

	public Boolean getIsDesigner() {
		return isDesigner;
	}

	public List<Map<String, Object>> getLayout() {
		return layout;
	}

	public List<Map<String, Object>> getOperations() {
		return operations;
	}

	/**
	 * Returns the stored list itself rather than a copy, so adding to it changes this object and
	 * its hashCode.
	 */
	public List<Map<String, Object>> getRules() {
		return rules;
	}

	public void setIsDesigner(Boolean isDesigner) {
		this.isDesigner = isDesigner;
	}

	public void setLayout(List<Map<String, Object>> layout) {
		this.layout = layout;
	}

	public void setOperations(List<Map<String, Object>> operations) {
		this.operations = operations;
	}

	public void setRules(List<Map<String, Object>> rules) {
		this.rules = rules;
	}

	public QueryConditionSettingResponse() {
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof QueryConditionSettingResponse)) return false;
		final QueryConditionSettingResponse other = (QueryConditionSettingResponse) o;
		if (!other.canEqual((Object) this)) return false;
		final Object this$isDesigner = this.getIsDesigner();
		final Object other$isDesigner = other.getIsDesigner();
		if (this$isDesigner == null ? other$isDesigner != null : !this$isDesigner.equals(other$isDesigner)) return false;
		final Object this$layout = this.getLayout();
		final Object other$layout = other.getLayout();
		if (this$layout == null ? other$layout != null : !this$layout.equals(other$layout)) return false;
		final Object this$operations = this.getOperations();
		final Object other$operations = other.getOperations();
		if (this$operations == null ? other$operations != null : !this$operations.equals(other$operations))
			return false;
		final Object this$rules = this.getRules();
		final Object other$rules = other.getRules();
		if (this$rules == null ? other$rules != null : !this$rules.equals(other$rules)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof QueryConditionSettingResponse;
	}

	/**
	 * Folds each field into result as result * 59 + hash, using 43 for null. For a fresh instance:
	 * 1*59 + 1231 (Boolean.TRUE) = 1290, then 76153 and 4493070 for the two null lists, then *59 +
	 * 1 for the empty rules list = 265091131.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $isDesigner = this.getIsDesigner();
		result = result * PRIME + ($isDesigner == null ? 43 : $isDesigner.hashCode());
		final Object $layout = this.getLayout();
		result = result * PRIME + ($layout == null ? 43 : $layout.hashCode());
		final Object $operations = this.getOperations();
		result = result * PRIME + ($operations == null ? 43 : $operations.hashCode());
		final Object $rules = this.getRules();
		result = result * PRIME + ($rules == null ? 43 : $rules.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "QueryConditionSettingResponse(isDesigner=" + this.getIsDesigner() + ", layout=" + this.getLayout() + ", operations=" + this.getOperations() + ", rules=" + this.getRules() + ")";
	}
}
