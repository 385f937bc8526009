/*
 * Helpers for operation lists. They test whether any operation has one of several types, copy a
 * script condition and hidden flag from a TmOperation onto an OperationDTO, and sort operations by
 * sequence.
 */
package com.drarenor.athena.uibot.util;

import com.drarenor.athena.uibot.activity.domain.Condition;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class OperationsUtil {

    private OperationsUtil(){

    }

    /**
     * 判断操作列表中有没有匹配的类型
     *
     * @param operations 操作列表
     * @param types      类型
     * @return 是否存在
     */
    public static boolean isExists(List<OperationDTO> operations, List<String> types) {
        // A null or empty operations list gives false. Otherwise types must be non-null, and an
        // operation with an empty type never matches.
        if (CollectionUtils.isEmpty(operations)) {
            return false;
        }
        Optional<OperationDTO> optional = operations
                .stream()
                .filter(opr -> StringUtils.isNotEmpty(opr.getType()) && types.contains(opr.getType()))
                .findFirst();
        return optional.isPresent();
    }

    public static void setCondition(TmOperation tmOperation, OperationDTO operationDTO) {
        if (StringUtils.isNotEmpty(tmOperation.getCondition())) {
            Condition condition = new Condition();
            operationDTO.setCondition(condition);

            condition.setScript(tmOperation.getCondition());
            // The trigger defaults to init and is replaced by the operation's own trigger list
            // when that list is non-empty; with no condition script, no Condition is created.
            condition.setTrigger(Lists.newArrayList("init"));
            if (CollectionUtils.isNotEmpty(tmOperation.getTriggerList())) {
                condition.setTrigger(tmOperation.getTriggerList());
            }
        }
        // The hidden flag is copied even when there is no condition.
        operationDTO.setHidden(UiBotUtils.convert(tmOperation.getHidden()));
    }

    public static void sortBySequence(List<OperationDTO> operationDTOList) {
        if (operationDTOList != null) {
            // Sorts the given list in place by ascending sequence; a null list is ignored.
            operationDTOList.sort(Comparator.comparingInt(OperationDTO::getSequence));
        }
    }

}
