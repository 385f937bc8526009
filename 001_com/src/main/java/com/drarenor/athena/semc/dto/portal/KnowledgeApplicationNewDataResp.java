/*
 * Response carrying two lists of string IDs, one for applications and one for knowledge bases,
 * each named as repeats.
 */
package com.drarenor.athena.semc.dto.portal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * @description	知識庫應用關係表 - 應用連動知識庫
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class KnowledgeApplicationNewDataResp implements Serializable {

	private List<String> repeatApplicationIdList;
	private List<String> repeatKnowledgeIdList;

}
