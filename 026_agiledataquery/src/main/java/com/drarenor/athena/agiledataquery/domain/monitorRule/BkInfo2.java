/*
 * Holds business-key data for one object: its type, value, source and entity, the BkField2 key
 * fields, and a linked rule kept as both an id and an object.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import com.drarenor.athena.agiledataquery.domain.DomainEntity;
import lombok.Data;

import java.util.List;

@Data
public class BkInfo2 extends DomainEntity {

	private String objectType;
	private String objectValue;
	private String source;
	private String entity_name;
	private String bkConcat;
	private List<BkField2> bk;
	private String ruleId;
	/**
	 * Declared as Object, so any rule shape can be stored here and callers must cast it before
	 * use.
	 */
	private Object rule;
	private String task_tmp_id;
}
