/*
 * Publishes activity template data for the given primary keys, and does nothing when the key list
 * is null or empty. A publish mode other than "new" rewrites Mongo data directly in the deploy
 * environment: rows for the keys are deleted from the rel and template collections, then the rel
 * collection and the caller's collection are refilled from compiled files. The "new" mode writes
 * nothing locally and instead gathers both collections' data into one request sent through the
 * remote deploy API.
 */
package com.drarenor.athena.athena_deployer_service.util;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.publish.BaseCustomPublishService;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring bean whose work is done by the inherited Mongo delete, insert and collect helpers and the
 * kmApiHelper.
 */
@Component
public class TemplatePublishUtil extends BaseCustomPublishService {

	/**
	 *
	 * @param compileVersion    待部署版本号
	 * @param application       待部署应用
	 * @param deployVersion     部署的admin环境
	 */
	public void printTemplatePublish(CustomPublishParam customPublishParam, String compileVersion,
				String application, String deployVersion, List<Object> pkValueList,
				CollectionDomain collectionDomain, String path) {
		// 没有更新不处理
		if(CollectionUtils.isEmpty(pkValueList)){
			return;
		}
		// TODO: 更新与新增的区别
		if(!"new".equals(customPublishParam.getPublishMode())){
			// Both descriptors key on activityId, so the same pkValueList selects matching records
			// in either collection.
			CollectionDomain activityTemplateRelDomain = new CollectionDomain()
					.setDatabaseName("knowledgegraphSystem")
					.setCollection("activityTemplateRel")
					.setPrimaryKey("activityId");
			CollectionDomain activityTemplateDomain = new CollectionDomain()
					.setDatabaseName("knowledgegraphSystem")
					.setCollection("activityTemplate")
					.setPrimaryKey("activityId");

			// 根据主键删除
			super.deleteMongoData(activityTemplateRelDomain,deployVersion ,pkValueList);
			// Both deletes finish before any insert, so the inserts go into collections already
			// cleared of these keys.
			super.deleteMongoData(activityTemplateDomain,deployVersion ,pkValueList);

			// 插入rel集合
			super.insertMongoDataWithCompileFile(activityTemplateRelDomain, application,
					path,compileVersion, deployVersion, pkValueList);

			// 插入传入的集合
			super.insertMongoDataWithCompileFile(collectionDomain, application, path,
					compileVersion, deployVersion, pkValueList);
		}else{
			// 定制化发布
			DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);

			// 模板关系信息
			CollectionDomain collectionDomainRel = new CollectionDomain()
					.setDatabaseName("knowledgegraphSystem")
					.setCollection("activityTemplateRel")
					.setPrimaryKey("activityId");

			// Only collects data for the keys from path and compileVersion; this branch never
			// deletes or inserts Mongo records itself.
			List<JSONObject> relateTemplateMongoData = super.collectMongoData(collectionDomainRel,
					path, compileVersion, pkValueList);
			// The same key list and descriptor travel with the data, so the request knows which
			// collection and keys each batch belongs to.
			deployAppReqDto.setSinglePublishMongoData(relateTemplateMongoData, pkValueList, collectionDomainRel);
			// 模板信息
			CollectionDomain collectionDomainTemplate = new CollectionDomain()
					.setDatabaseName("knowledgegraphSystem")
					.setCollection("activityTemplate")
					.setPrimaryKey("activityId");

			List<JSONObject> templateMongoData = super.collectMongoData(collectionDomainTemplate,
					path, compileVersion, pkValueList);
			deployAppReqDto.setSinglePublishMongoData(templateMongoData, pkValueList, collectionDomainTemplate);
			// 定制化一次性发布模板关系与模板
			if(!deployAppReqDto.appDataIsEmpty()){
				// One call carries both collections under the current user's tenant id; it is
				// skipped when the request holds no app data.
				super.kmApiHelper.deployApp(deployAppReqDto,
						customPublishParam.getCurrentUser().getTenantId());
			}
		}
	}
}
