/*
 * Holds two transient lists of string-keyed maps on a Neo4j OGM node, so neither list is stored in
 * the graph. equals, hashCode and toString use only these two lists, not inherited CodedEntity
 * state.
 */
package com.drarenor.athena.kg.dto.queryCondition;

import com.drarenor.athena.kg.domain.CodedEntity;

import java.util.List;
import java.util.Map;

import org.neo4j.ogm.annotation.NodeEntity;
import org.neo4j.ogm.annotation.Transient;

@NodeEntity
public class ReportConditionSetting extends CodedEntity {

	/**
	 * Neither list has an initializer, so both read as null until a setter runs.
	 */
	@Transient
	private List<Map<String, Object>> hiddenData;

	@Transient
	private List<Map<String, Object>> sortData;

	public List<Map<String, Object>> getHiddenData() {
		return hiddenData;
	}

	public List<Map<String, Object>> getSortData() {
		return sortData;
	}

	public void setHiddenData(List<Map<String, Object>> hiddenData) {
		this.hiddenData = hiddenData;
	}

	public void setSortData(List<Map<String, Object>> sortData) {
		this.sortData = sortData;
	}

	public ReportConditionSetting() {
	}

	/**
	 * canEqual is asked of the other object, so a subclass that overrides it can refuse equality
	 * in both directions and keep equals symmetric.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof ReportConditionSetting)) return false;
		final ReportConditionSetting other = (ReportConditionSetting) o;
		if (!other.canEqual((Object) this)) return false;
		final Object this$hiddenData = this.getHiddenData();
		final Object other$hiddenData = other.getHiddenData();
		if (this$hiddenData == null ? other$hiddenData != null : !this$hiddenData.equals(other$hiddenData))
			return false;
		final Object this$sortData = this.getSortData();
		final Object other$sortData = other.getSortData();
		if (this$sortData == null ? other$sortData != null : !this$sortData.equals(other$sortData)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof ReportConditionSetting;
	}

	/**
	 * With both lists null the result is (1*59 + 43)*59 + 43 = 102*59 + 43 = 6061. An empty list
	 * contributes 1 instead of 43.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $hiddenData = this.getHiddenData();
		result = result * PRIME + ($hiddenData == null ? 43 : $hiddenData.hashCode());
		final Object $sortData = this.getSortData();
		result = result * PRIME + ($sortData == null ? 43 : $sortData.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "ReportConditionSetting(hiddenData=" + this.getHiddenData() + ", sortData=" + this.getSortData() + ")";
	}
}
