/*
 * Pairs a data description with its data state and a list of feature sets, which starts empty
 * rather than null.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.core.DataDescription;
import com.drarenor.athena.domain.core.DataState;
import com.drarenor.athena.domain.definition.features.DataFeatureSet;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Lombok generates accessors, equals, hashCode and toString over all three fields.
 */
@Data
public class DataStateVO {
	private DataDescription dataDesc;
	private DataState dataState;
	//具有审计能力功能的数据项
	private List<DataFeatureSet> dataFeatures = new ArrayList<>();
}
