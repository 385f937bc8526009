package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.targets.Target;
import com.drarenor.athena.knowledgegraph.dto.AppendLeafDto;
import com.drarenor.athena.knowledgegraph.dto.RemoveNodeDto;
import com.drarenor.athena.knowledgegraph.dto.TargetTreeForAppDto;

/**
 * Declares target tree calls: reading the forest, mechanism targets, the target pool and one tree
 * by target code, building a tree for an app, appending leaves, removing nodes, and reading or
 * posting one Target. postBuildTree, postAppendLeaf and postRemoveNode take dedicated DTOs and
 * declare plain Exception; the others declare DWBusinessException.
 */
public interface ITargetService extends DWService {
    Object getForest() throws DWBusinessException;
    Object getMechanismTargets(String mechanismCode) throws DWBusinessException;

    Object postBuildTree(TargetTreeForAppDto targetTreeForAppDto) throws Exception;

    Object postAppendLeaf(AppendLeafDto appendLeafDto) throws Exception;

    Object getTargetPool() throws DWBusinessException;

    Object getTargetTree(String targetCode) throws DWBusinessException;

    Object postRemoveNode(RemoveNodeDto removeNodeDto) throws Exception;

    /**
     * Also declares two reflection exceptions, which callers must handle alongside
     * DWBusinessException.
     */
    Object getTarget(String code) throws DWBusinessException, NoSuchFieldException, IllegalAccessException;

    /**
     * Takes a whole Target, unlike getTarget, which takes a code.
     */
    Object postTarget(Target target) throws DWBusinessException;
}
