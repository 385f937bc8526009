/*
 * MongoDB document for the error_synonym collection, bundling a list of SynonymExcelVo rows with a
 * list of Synonym objects, an integer flag, a message and a date; Lombok adds accessors, chainable
 * setters and a builder.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import com.drarenor.athena.agiledataquery.synonym.domain.po.SynonymExcelVo;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
@Document(collection="error_synonym")
public class ErrorSynonym {

	@Id
	private String id;
	private List<SynonymExcelVo> synonymExcelVos;
	private Integer errorFlag;
	private List<Synonym> synonyms;
	private String msg;
	private Date date;

}
