/*
 * Ties a proper noun of an entity type to its synonyms in simplified and traditional Chinese, per
 * tenant, with audit fields, a delete flag and per-language names. Lombok adds a builder, both
 * constructors and chainable setters.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import com.drarenor.athena.agiledataquery.domain.definition.actions.MultiLanguageDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * 
 * - mongodb
 * - collection: synonym
 *
 */
@Data
@Accessors(chain = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "synonym")
public class Synonym {

	@Id
	private String objectId;
	
	/**
	 * 租戶
	 */
	private String tenantId;
	
	/**
	 * 該同義詞所屬的專有詞
	 */
	private String properNoun;

	/**
	 * 實體類型名稱
	 */
	private String entityTypeName;
	
	/**
	 * These single strings are stored beside the zh_CN and zh_TW lists; nothing here keeps the two
	 * forms in step.
	 */
	private String zh_CN_Str;
	
	private String zh_TW_Str;
	
	/**
	 * 簡體中文同義詞
	 */
	private List<String> zh_CN;
	
	/**
	 * 繁體中文同義詞
	 */
	private List<String> zh_TW;
	
	private String description;
	
	/**
	 * createBy and editBy are declared as Object, so any value is stored as given.
	 */
	private Object createBy;
	
	private Date createDate;
	
	private Object editBy;
	
	private Date editDate;
	
	/**
	 * 刪除註記
	 */
	private Integer delFlag;

	/**
	 * Translations of the entity type name, by language.
	 */
	private Map<String, MultiLanguageDTO> lang;
	
}
