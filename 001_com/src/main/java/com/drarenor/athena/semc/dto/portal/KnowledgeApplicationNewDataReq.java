/*
 * Request data for one link between a knowledge base and an application. It names the knowledge
 * base, the application and its form record, and says whether the link is enabled. It also carries
 * the tenant and user names. It inherits BaseEntity's fields, and Lombok generates accessors and
 * both constructors.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.base.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * @description	知識庫應用關係表 - 應用連動知識庫
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class KnowledgeApplicationNewDataReq extends BaseEntity<KnowledgeApplicationNewDataReq> implements Serializable {

	/**
	 * 知識庫ID,KNOWLEDGE_ID:SKILL_ID
	 */
	private String knowledgeId;
	/**
	 * 應用ID,APPLICATION_ID:SOLUTION_ID
	 */
	private String applicationId;
	/**
	 * 應用表單資料ID
	 */
	private String appPrimaryId;
	/**
	 * 是否啟用0:不啟用;1:啟用,IS_ENABLE:IS_PUBLISH
	 */
	private Integer isEnable;
	/**
	 * 租戶ID
	 */
	private String tenantId;
	/**
	 * Lombok's all-args constructor takes only the fields declared here, in declaration order, so
	 * id comes after tenantId.
	 */
	private Long id;
	/**
	 * 修改人
	 */
	private String modifyUserName;
	/**
	 * 創建人
	 */
	private String createUserName;
	/**
	 * 应用来源
	 */
	private Integer  applicationSource;
	/**
	 * 应用类型
	 */
	private Integer  applicationType;

}
