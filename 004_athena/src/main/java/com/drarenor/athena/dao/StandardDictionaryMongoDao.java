/*
 * Reads and writes StandardDictionaryPO documents in MongoDB, sending every query, count, insert,
 * save and delete through the injected MongoSystemRepositoryDecorator. The four paged search
 * methods follow one pattern. An overloaded buildMatchCriteria builds the filter from team ids,
 * tenant id, audit status, the standard flag and a free-text term. The query is then sorted by
 * editTime descending and counted for the total, and only afterwards limited and skipped to fill
 * the caller's Page. The other methods turn a code list, a tenant id or a caller-supplied Criteria
 * into a Query.
 */
package com.drarenor.athena.dao;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.domain.StandardDictionaryPO;
import com.drarenor.athena.mongodb.repository.MongoSystemRepositoryDecorator;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class StandardDictionaryMongoDao {
	/**
	 * Every database call in this class goes through this decorator, which is field-injected, so
	 * it is only set once the container has finished building the bean.
	 */
	@Resource
	private MongoSystemRepositoryDecorator mongoSystemRepositoryDecorator;

	private final MongoTemplate mongoTemplate;


	@Autowired
	public StandardDictionaryMongoDao(MongoTemplate mongoTemplate) {
		this.mongoTemplate = mongoTemplate;
	}

	/**
	 * do insert
	 * @param standardDictionaryPOList
	 */
	public void insert(List<StandardDictionaryPO> standardDictionaryPOList) {
		mongoSystemRepositoryDecorator.insertAll(standardDictionaryPOList);
	}

	/**
	 * do update
	 * @param standardDictionaryPO
	 */
	public void update(StandardDictionaryPO standardDictionaryPO) {
		mongoSystemRepositoryDecorator.save(standardDictionaryPO);
	}

	/**
	 * select by codes
	 * @param codes - code list
	 */
	public List<StandardDictionaryPO> selectByCode(List<String> codes) {
		// Matches documents whose code equals any entry of the list; an empty list makes the $in
		// match nothing.
		Criteria criteria = Criteria.where("code").in(codes);
		Query query = new Query(criteria);
		return mongoSystemRepositoryDecorator.find(query, StandardDictionaryPO.class);
	}

	public List<StandardDictionaryPO> selectAll() {
		return mongoSystemRepositoryDecorator.findAll(StandardDictionaryPO.class);
	}

	public List<String> selectAllTenantId() {
		// Yields one tenant id per stored document, so a tenant with several documents appears
		// several times and nothing is de-duplicated.
		return mongoSystemRepositoryDecorator.findAll(StandardDictionaryPO.class).stream().map(StandardDictionaryPO::getTenantId).toList();
	}

	public Page<StandardDictionaryPO> queryModelDrivenInnerISV(Page<StandardDictionaryPO> page,List<String> teamIds,String auditStatus,String condition) {
		// Step 1: 構建 MongoDB 查詢
		Criteria criteria = buildMatchCriteria(teamIds, auditStatus, condition);
		Query query = new Query(criteria);
	// 排序不要省了
		query.with(Sort.by(Sort.Direction.DESC, "editTime"));
		// The count runs before limit and skip are set, so the total covers all matches and not
		// just this page.
		long count= mongoSystemRepositoryDecorator.count(query, StandardDictionaryPO.class);
		page.setTotal(count);
		query.limit(Long.valueOf(page.getSize()).intValue());
		// Page numbers are 1-based: current 3 with size 10 skips 20 documents and returns the next
		// 10.
		query.skip((page.getCurrent() - 1) * page.getSize());
		List<StandardDictionaryPO> standardDictionaryPOS = mongoSystemRepositoryDecorator.find(query, StandardDictionaryPO.class);
		page.setRecords(standardDictionaryPOS);
		return page;
	}

	private Criteria buildMatchCriteria(List<String> teamIds,String auditStatus,String condition) {
		// Requires teamId in the list and then ANDs the standard/audit rule. The text $or below is
		// added beside that $and on the same object, so a document must satisfy both.
		Criteria criteria = Criteria.where("teamId").in(teamIds);
		// standard 為 N，或 standard 為 Y 且審核狀態相符
		criteria = criteria.andOperator(new Criteria().orOperator(Criteria.where("standard").is("N"),
				Criteria.where("standard").is("Y").and("auditStatus").is(auditStatus)));
		if(!(condition==null || "".equals(condition))){
			// Pattern.quote makes the search term literal, so characters such as . or * are not
			// regex operators, and the surrounding .* turn it into a substring match.
			Criteria keyCriteria = Criteria.where("key").regex(".*" + Pattern.quote(condition) + ".*");
			Criteria descCriteria = Criteria.where("description").regex(".*" + Pattern.quote(condition) + ".*");
			Criteria valuesCriteria = Criteria.where("values").regex(".*" + Pattern.quote(condition) + ".*");
			criteria.orOperator(keyCriteria, descCriteria, valuesCriteria);
		}
		return criteria;
	}


	public Page<StandardDictionaryPO> queryModelDrivenOuterISV(Page<StandardDictionaryPO> page,String tenantId,List<String> teamIds,String auditStatus,String condition) {
		// Step 1: 構建 MongoDB 查詢
		Criteria criteria = buildMatchCriteria(tenantId,teamIds, auditStatus, condition);
		Query query = new Query(criteria);
  // 排序不要省了
		query.with(Sort.by(Sort.Direction.DESC, "editTime"));
		long count= mongoSystemRepositoryDecorator.count(query, StandardDictionaryPO.class);
		page.setTotal(count);
		query.limit(Long.valueOf(page.getSize()).intValue());
		query.skip((page.getCurrent() - 1) * page.getSize());
		List<StandardDictionaryPO> standardDictionaryPOS = mongoSystemRepositoryDecorator.find(query, StandardDictionaryPO.class);
		page.setRecords(standardDictionaryPOS);
		return page;
	}

	/**
	 * Builds an $or of two alternatives. One is this tenant's documents that are either
	 * non-standard or standard with the given audit status. The other is standard documents with
	 * that audit status whose team is in the list. This variant queries the fields tenant_id,
	 * team_id and audit_status.
	 */
	private Criteria buildMatchCriteria(String tenantId,List<String> teamIds,String auditStatus,String condition) {
		Criteria criteria = new Criteria();
		// standard 為 N，或 standard 為 Y 且審核狀態相符
		Criteria or = new Criteria().orOperator(Criteria.where("standard").is("N"),
				Criteria.where("standard").is("Y").and("audit_status").is(auditStatus));
		Criteria tenant_id = Criteria.where("tenant_id").is(tenantId).andOperator(or);

		Criteria teamIdCritea = Criteria.where("standard").is("Y").and("audit_status").is(auditStatus).and("team_id").in(teamIds);
		// 本租戶的資料，或所屬團隊已審核的標準資料
		Criteria tenantOrTeam = new Criteria();
		tenantOrTeam.orOperator(tenant_id,teamIdCritea);

		if(!(condition==null || "".equals(condition))){
			Criteria Operator = new Criteria();
			Criteria keyCriteria = Criteria.where("key").regex(".*" + Pattern.quote(condition) + ".*");
			Criteria descCriteria = Criteria.where("description").regex(".*" + Pattern.quote(condition) + ".*");
			Criteria valuesCriteria = Criteria.where("values").regex(".*" + Pattern.quote(condition) + ".*");
			Operator.orOperator(keyCriteria, descCriteria, valuesCriteria);
			// The tenant/team rule and the text filter go into one $and list, so a document must
			// pass both.
			criteria.andOperator(tenantOrTeam,Operator);
		} else {
			criteria.andOperator(tenantOrTeam);
		}

		return criteria;
	}

	public Page<StandardDictionaryPO> queryInnerISV(Page<StandardDictionaryPO> page,List<String> teamIds,String auditStatus,String condition,String standard) {
		// Step 1: 構建 MongoDB 查詢
		Criteria criteria = buildMatchCriteria(teamIds, auditStatus, condition,standard);
		Query query = new Query(criteria);
// 排序不要省了
		query.with(Sort.by(Sort.Direction.DESC, "editTime"));
		long count= mongoSystemRepositoryDecorator.count(query, StandardDictionaryPO.class);
		page.setTotal(count);
		query.limit(Long.valueOf(page.getSize()).intValue());
		query.skip((page.getCurrent() - 1) * page.getSize());
		List<StandardDictionaryPO> standardDictionaryPOS = mongoSystemRepositoryDecorator.find(query, StandardDictionaryPO.class);
		page.setRecords(standardDictionaryPOS);
		return page;
	}

	private Criteria buildMatchCriteria(List<String> teamIds,String auditStatus,String condition,String standard) {
		// Here audit status and standard are optional equality filters: a null or empty value
		// drops the filter instead of matching an empty field.
		Criteria criteria = Criteria.where("teamId").in(teamIds);
		if(!(auditStatus==null || "".equals(auditStatus))){
			criteria = criteria.and("auditStatus").is(auditStatus);
		}
		if(!(standard==null || "".equals(standard))){
			criteria = criteria.and("standard").is(standard);
		}
		if(!(condition==null || "".equals(condition))){
			Criteria keyCriteria = Criteria.where("key").regex(".*" + Pattern.quote(condition) + ".*");
			Criteria descCriteria = Criteria.where("description").regex(".*" + Pattern.quote(condition) + ".*");
			Criteria valuesCriteria = Criteria.where("values").regex(".*" + Pattern.quote(condition) + ".*");
			criteria.orOperator(keyCriteria, descCriteria, valuesCriteria);
		}
		return criteria;
	}

	public Page<StandardDictionaryPO> queryOuterISV(Page<StandardDictionaryPO> page,String tenantId,List<String> teamIds,String auditStatus,String condition,String standard) {
		// Step 1: 構建 MongoDB 查詢
		Criteria criteria = buildMatchCriteria(tenantId,teamIds, auditStatus, condition,standard);
		Query query = new Query(criteria);
		// 排序不要省了
		query.with(Sort.by(Sort.Direction.DESC, "editTime"));
		long count= mongoSystemRepositoryDecorator.count(query, StandardDictionaryPO.class);
		page.setTotal(count);
		query.limit(Long.valueOf(page.getSize()).intValue());
		query.skip((page.getCurrent() - 1) * page.getSize());
		List<StandardDictionaryPO> standardDictionaryPOS = mongoSystemRepositoryDecorator.find(query, StandardDictionaryPO.class);
		page.setRecords(standardDictionaryPOS);
		return page;
	}

	private Criteria buildMatchCriteria(String tenantId,List<String> teamIds,String auditStatus,String condition,
										String standard) {
		// Builds (team branch OR tenant branch), ANDed with an optional text filter. Example:
		// teamIds [A], standard Y and empty auditStatus give (teamId in [A] and standard Y) or
		// (tenantId equal to the argument and standard Y).
		Criteria criteria = new Criteria();
		List<Criteria> orCriteria = new ArrayList<>();
		// A null or empty teamIds leaves out the team branch entirely, rather than adding an $in
		// that could never match.
		if (teamIds != null && !teamIds.isEmpty()) {
			Criteria teamIdCriteria = Criteria.where("teamId").in(teamIds);
			if (StringUtils.isNotEmpty(standard)) {
				teamIdCriteria.and("standard").is(standard);
			}
			if (StringUtils.isNotEmpty(auditStatus)) {
				teamIdCriteria.and("auditStatus").is(auditStatus);
			}
			orCriteria.add(teamIdCriteria);
		}

		// The tenant branch is always added, so without teams the $or holds just this one
		// alternative.
		Criteria tenantIdCriteria = Criteria.where("tenantId").is(tenantId);
		if (StringUtils.isNotEmpty(auditStatus)) {
			tenantIdCriteria = tenantIdCriteria.and("auditStatus").is(auditStatus);
		}
		if (StringUtils.isNotEmpty(standard)) {
			tenantIdCriteria.and("standard").is(standard);
		}
		orCriteria.add(tenantIdCriteria);
		if(!(condition==null || "".equals(condition))){
			Criteria keyCriteria = Criteria.where("key").regex(".*" + Pattern.quote(condition) + ".*");
			Criteria descCriteria = Criteria.where("description").regex(".*" + Pattern.quote(condition) + ".*");
			Criteria valuesCriteria = Criteria.where("values").regex(".*" + Pattern.quote(condition) + ".*");
			Criteria conditionCriteria = new Criteria();
			conditionCriteria.orOperator(keyCriteria, descCriteria, valuesCriteria);
			// The text match sits in $and while the branches sit in $or on the same Criteria, so a
			// document must pass both.
			criteria.andOperator(conditionCriteria);
		}
		if (!orCriteria.isEmpty()) {
			criteria.orOperator(orCriteria);
		}
		return criteria;
	}


	/**
	 * select by condition
	 * @param tenantId - tenantId
	 */
	public List<StandardDictionaryPO> selectByTenantId(String tenantId) {
		Criteria criteria = Criteria.where("tenantId").is(tenantId);
		Query query = new Query(criteria);
		return mongoSystemRepositoryDecorator.find(query, StandardDictionaryPO.class);
	}

	/**
	 *  select one by condition
	 * @param criteria criteria
	 */
	public StandardDictionaryPO selectOneByCondition(Criteria criteria) {
		Query query = new Query(criteria);
		// No sort is set, so when several documents match, this code does not fix which one comes
		// back.
		return mongoSystemRepositoryDecorator.findOne(query, StandardDictionaryPO.class);
	}

	/**
	 *  select list by condition
	 * @param criteria criteria
	 */
	public List<StandardDictionaryPO> selectListByCondition(Criteria criteria) {
		Query query = new Query(criteria);
		return mongoSystemRepositoryDecorator.find(query, StandardDictionaryPO.class);
	}

	/**
	 * select page by condition
	 * @param page IPage
	 * @param criteria  criteria
	 */
	public IPage<StandardDictionaryPO> selectPageByCondition(IPage<StandardDictionaryPO> page, Criteria criteria) {
		Query query = new Query(criteria);
		// Spring's PageRequest is zero-based, so current 1 maps to index 0; current and size are
		// narrowed from long to int.
		org.springframework.data.domain.Page<StandardDictionaryPO> result = mongoSystemRepositoryDecorator.findWithPage(PageRequest.of((int) (page.getCurrent() - 1), (int) page.getSize()), query, StandardDictionaryPO.class);
		page.setRecords(result.getContent());
		page.setTotal(result.getTotalElements());
		return page;
	}

	/**
	 *  delete list by condition
	 * @param criteria criteria
	 */
	public void deleteListByCondition(Criteria criteria) {
		Query query = new Query(criteria);
		mongoSystemRepositoryDecorator.delete(query, StandardDictionaryPO.class);
	}


}
