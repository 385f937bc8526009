/*
 * Reads and writes a forest of indicator nodes kept in Neo4j. Reads go through the repository:
 * root nodes are loaded and each tree is flattened depth-first into parent/child relation records.
 * Writes take such records, validate them, merge them by indicator id into the stored forest, link
 * children to parents, and save the resulting root list through each configured session factory.
 * Deletion clears every IndicatorNode from each configured factory. Both factories are optional,
 * so writes and deletes skip any that is absent.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.domain.IndicatorNode;
import com.drarenor.athena.knowledgegraph.domain.targets.SystemIndicatorForestDto;
import com.drarenor.athena.knowledgegraph.domain.targets.SystemIndicatorTreeNodeRelation;
import com.drarenor.athena.knowledgegraph.service.ISystemTargetService;
import com.drarenor.athena.repository.neo4j.IndicatorRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Valid;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.neo4j.ogm.session.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Lang
@Service
public class SystemTargetService implements ISystemTargetService {

	private static final Logger log = LoggerFactory.getLogger(SystemTargetService.class);

	@Autowired
	IndicatorRepository indicatorRepository;

	/**
	 * Injected only if a bean with this qualifier exists, otherwise it stays null; the same holds
	 * for the second factory.
	 */
	@Autowired(required = false)
	@Qualifier("sessionFactoryForDomain1")
	SessionFactory sessionFactory1;

	@Autowired(required = false)
	@Qualifier("sessionFactoryForDomain2")
	SessionFactory sessionFactory2;


	@Override
	public Object deleteIndicatorForest() throws DWBusinessException {
		if (null != sessionFactory1) {
			// Each call opens a new session and removes every IndicatorNode entity in that domain.
			sessionFactory1.openSession().deleteAll(IndicatorNode.class);
		}
		if (null != sessionFactory2) {
			sessionFactory2.openSession().deleteAll(IndicatorNode.class);
		}
		return null;
	}

	@Override
	public Object getIndicatorForest() throws DWBusinessException {
		List<IndicatorNode> roots = indicatorRepository.findRootIndicatorNodes();
		// With no roots this returns an empty List, not a SystemIndicatorForestDto, so callers can
		// receive either type.
		if (CollectionUtils.isEmpty(roots)) return Collections.EMPTY_LIST;
		List<String> rootIndicatorIds = roots.stream().map(IndicatorNode::getIndicatorId).collect(Collectors.toList());
		// The roots are fetched again by their ids, and these reloaded nodes are what the
		// traversal walks.
		List<IndicatorNode> indicatorNodes = indicatorRepository.findAllByIndicatorIdIn(rootIndicatorIds);
		// flatten every tree into parent/child relations, skipping duplicates
		List<SystemIndicatorTreeNodeRelation> indicatorRelations = new ArrayList<>();
		indicatorNodes.forEach(item-> {
			// A root's relation carries a null parentId.
			SystemIndicatorTreeNodeRelation nodeRelation = buildRelationByNodes(null, item);
			// List.contains compares with equals, so a relation equal to one already collected is
			// dropped, and each check scans the whole list.
			if (!indicatorRelations.contains(nodeRelation)) indicatorRelations.add(nodeRelation);
			if (!CollectionUtils.isEmpty(item.getConsistsOf())) {
				traverseRecursively(item, indicatorRelations);
			}
		});

		SystemIndicatorForestDto systemIndicatorForestDto = new SystemIndicatorForestDto();
		systemIndicatorForestDto.setIndicatorRelations(indicatorRelations);
		return systemIndicatorForestDto;
	}

	private List<IndicatorNode> findForest() {
		List<IndicatorNode> roots = indicatorRepository.findRootIndicatorNodes();
		if (CollectionUtils.isEmpty(roots)) return Collections.EMPTY_LIST;
		List<String> rootIndicatorIds = roots.stream().map(IndicatorNode::getIndicatorId).collect(Collectors.toList());
		List<IndicatorNode> indicatorNodes = indicatorRepository.findAllByIndicatorIdIn(rootIndicatorIds);
		return indicatorNodes;
	}

	/**
	 * Appends each child's relation before walking that child's subtree. For example, if A
	 * consists of B and B consists of C, the relations are added as A(parent null), B(parent A),
	 * C(parent B).
	 */
	private void traverseRecursively(IndicatorNode parent, List<SystemIndicatorTreeNodeRelation> indicatorRelations) {
		if (!CollectionUtils.isEmpty(parent.getConsistsOf())) {
			parent.getConsistsOf().forEach(item -> {
				SystemIndicatorTreeNodeRelation nodeRelation = buildRelationByNodes(parent, item);
				if (!indicatorRelations.contains(nodeRelation)) indicatorRelations.add(nodeRelation);
				traverseRecursively(item, indicatorRelations);
			});
		}
	}

	private SystemIndicatorTreeNodeRelation buildRelationByNodes(IndicatorNode parent, IndicatorNode child) {
		SystemIndicatorTreeNodeRelation nodeRelation = new SystemIndicatorTreeNodeRelation();
		// The relation object is created before this check, but nothing is returned for a null
		// child.
		if (null == child) throw new IllegalArgumentException("child cannot be null");
		nodeRelation.setIndicatorId(child.getIndicatorId());
		nodeRelation.setGroup(child.getGroup());
		nodeRelation.setFeatureSelection(child.getFeatureSelection());
		nodeRelation.setName(child.getName());
		nodeRelation.setTendency(child.getTendency());
		nodeRelation.setUnit(child.getUnit());
		// The parentId is null only for the call made with no parent, which is the root case.
		nodeRelation.setParentId(null == parent ? null : parent.getIndicatorId());
		return nodeRelation;
	}


	@Override
	public Object postIndicatorForest(@Valid SystemIndicatorForestDto systemIndicatorForest) throws DWBusinessException {

		// A new validator factory is built on every call. Each violation becomes property path +
		// message + ";", and all of them are thrown together as one DWBusinessException.
		ValidatorFactory validatorFactory = Validation.buildDefaultValidatorFactory();
		Validator validator = validatorFactory.getValidator();
		Set<ConstraintViolation<SystemIndicatorForestDto>> violations = validator.validate(systemIndicatorForest);
		List<String> errorMessages = new LinkedList<>();
		for (ConstraintViolation<SystemIndicatorForestDto> violation : violations) {
			errorMessages.add(violation.getPropertyPath() + violation.getMessage() + ";");
		}
		if (!CollectionUtils.isEmpty(errorMessages)) {
			throw new DWBusinessException(errorMessages.toString());
		}

		List<SystemIndicatorTreeNodeRelation> indicatorRelations = systemIndicatorForest.getIndicatorRelations();
		// Reloading the stored forest lets the incoming relations update existing nodes instead of
		// creating copies with the same id.
		List<IndicatorNode> forestInNeo4j = findForest();
		List<IndicatorNode> forest =  buildForestByRelations(forestInNeo4j, indicatorRelations);
		// persist the merged forest into every configured domain
		if (!CollectionUtils.isEmpty(forest)) {
			// Each node in the merged list is saved once per present factory, each time through a
			// fresh session.
			forest.forEach(indicatorNode -> {
				if (null != sessionFactory1) sessionFactory1.openSession().save(indicatorNode);
				if (null != sessionFactory2) sessionFactory2.openSession().save(indicatorNode);
			});
		}
		return null;
	}

	private List<IndicatorNode> buildForestByRelations(List<IndicatorNode> forestInNeo4j, List<SystemIndicatorTreeNodeRelation> indicatorRelations) {
		Map<String, IndicatorNode> indicatorMap = buildMapByForest(forestInNeo4j);
		if (!CollectionUtils.isEmpty(indicatorRelations)) {
			// create missing nodes, update the attributes of existing ones
			indicatorRelations.forEach(item -> {
				// Ids not yet in the map get a new node. Known ids have their attributes
				// overwritten by the incoming values, including nulls.
				if (!indicatorMap.keySet().contains(item.getIndicatorId())) {
					IndicatorNode indicatorNode = new IndicatorNode();
					indicatorNode.setIndicatorId(item.getIndicatorId());
					indicatorNode.setName(item.getName());
					indicatorNode.setGroup(item.getGroup());
					indicatorNode.setTendency(item.getTendency());
					indicatorNode.setUnit(item.getUnit());
					indicatorNode.setFeatureSelection(item.getFeatureSelection());
					indicatorMap.put(item.getIndicatorId(), indicatorNode);
				} else {
					IndicatorNode indicatorNode = indicatorMap.get(item.getIndicatorId());
					indicatorNode.setName(item.getName());
					indicatorNode.setGroup(item.getGroup());
					indicatorNode.setTendency(item.getTendency());
					indicatorNode.setUnit(item.getUnit());
					indicatorNode.setFeatureSelection(item.getFeatureSelection());
				}
			});

			// link children to their parents; relations without a parent become roots
			List<IndicatorNode> rootIndicatorNodes = new LinkedList<>();
			// The result starts with every stored root, so roots that the request does not mention
			// are still returned and saved.
			rootIndicatorNodes.addAll(forestInNeo4j);
			indicatorRelations.forEach(item-> {
				// A parent id that is not in the map leaves the child unlinked and out of the root
				// list.
				if (!StringUtils.isEmpty(item.getParentId())) {
					if (indicatorMap.keySet().contains(item.getParentId())) {
						indicatorMap.get(item.getParentId()).addRelation(indicatorMap.get(item.getIndicatorId()));
					}
				} else {
					// A stored root sent again with an empty parentId is added a second time, so
					// it appears twice in the list.
					rootIndicatorNodes.add(indicatorMap.get(item.getIndicatorId()));
				}
			});

			return rootIndicatorNodes;
		}
			// With no relations the merged list is empty, so postIndicatorForest saves nothing
			// even when a stored forest exists.
			return Collections.EMPTY_LIST;
	}

	/**
	 * Indexes every node reachable from the given roots by indicator id. A later node with the
	 * same id replaces the earlier one.
	 */
	private Map<String, IndicatorNode> buildMapByForest(List<IndicatorNode> forestInNeo4j) {
		Map<String, IndicatorNode> indicatorNodeMap = new HashMap<>();
		if (CollectionUtils.isEmpty(forestInNeo4j)) return indicatorNodeMap;
		forestInNeo4j.forEach(item-> {
			indicatorNodeMap.put(item.getIndicatorId(), item);
			if (!CollectionUtils.isEmpty(item.getConsistsOf())) {
				traverseAndPutMap(item, indicatorNodeMap);
			}
		});
		return indicatorNodeMap;
	}

	private void traverseAndPutMap(IndicatorNode parent, Map<String, IndicatorNode> indicatorNodeMap) {
		// Walks the tree depth-first. Only non-empty child lists are descended into.
		parent.getConsistsOf().forEach(child-> {
			indicatorNodeMap.put(child.getIndicatorId(), child);
			if (!CollectionUtils.isEmpty(child.getConsistsOf())) {
				traverseAndPutMap(child, indicatorNodeMap);
			}
		});
	}

}
