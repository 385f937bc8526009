/*
 * Maps to the MongoDB collection pageUIElement; each record holds a free-form map of UI elements
 * for one page of one activity, and Lombok equality also compares superclass fields.
 */
package com.drarenor.athena.domain.core.view;

import com.drarenor.athena.domain.common.TenantObject;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 页面展示，页面控件对象
 */
@Document(collection = "pageUIElement")
@CompoundIndexes({
		// Lookups by code, activityId and pageCode use this index, and per-tenant queries use the
		// next one; both build in the background.
		@CompoundIndex(name = "key_index",def = "{'code':1, 'activityId':1,'pageCode':1}", background = true),
		@CompoundIndex(name = "key_tenantId",def = "{'tenantId':1}", background = true),
})
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class PageUIElement extends TenantObject {
	private String activityId;

	private String pageCode;

	private Map<String,Object> elements;
}
