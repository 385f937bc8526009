/*
 * MongoDB document for the entityType collection, keyed by objectId, holding a tenant, a name, a
 * String-keyed map of MultiLanguageDTO and audit fields; Lombok generates accessors, setters that
 * return this for chaining, a builder and both constructors.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import com.drarenor.athena.agiledataquery.domain.definition.actions.MultiLanguageDTO;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.format.annotation.DateTimeFormat;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
@Document(collection="entityType")
public class EntityType implements Serializable {

	@Id
	private String objectId;
	private String tenantId;
	private String entityTypeName;
	private Integer perNum;
	private Map<String, MultiLanguageDTO> lang;
	private Object createBy; 
	@DateTimeFormat
	private Date createDate;
	private Object editBy;
	private Date editDate;
	private Boolean deleteFlag;
	
}
