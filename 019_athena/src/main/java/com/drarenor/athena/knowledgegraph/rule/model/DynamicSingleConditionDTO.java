/*
 * Holds one comparison parsed from a tenant condition config: the left operand, the operator, the
 * right operand and each side's value type. Operand text that matches a key in the constant map is
 * replaced by that key's value.
 */
package com.drarenor.athena.knowledgegraph.rule.model;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.monitorRule.tenant.ConditionOperatorTypeEnum;
import com.drarenor.athena.domain.monitorRule.tenant.ConditionValueTypeEnum;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicConditionConfigDO;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicConditionTypeEnum;

import java.util.Map;

public class DynamicSingleConditionDTO extends DynamicConditionDTO{

    private String left;

    private ConditionValueTypeEnum left_value_type;

    private Object right;

    private ConditionValueTypeEnum right_value_type;

    private ConditionOperatorTypeEnum op;

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public Object getRight() {
        return right;
    }

    public void setRight(Object right) {
        this.right = right;
    }

    public ConditionOperatorTypeEnum getOp() {
        return op;
    }

    public void setOp(ConditionOperatorTypeEnum op) {
        this.op = op;
    }

    public ConditionValueTypeEnum getLeft_value_type() {
        return left_value_type;
    }

    public void setLeft_value_type(ConditionValueTypeEnum left_value_type) {
        this.left_value_type = left_value_type;
    }

    public ConditionValueTypeEnum getRight_value_type() {
        return right_value_type;
    }

    public void setRight_value_type(ConditionValueTypeEnum right_value_type) {
        this.right_value_type = right_value_type;
    }

    public static DynamicSingleConditionDTO parseFromDO(DynamicConditionConfigDO configDO, Map constantMap)
            throws DWBusinessException {
        // Only SINGLE configs are accepted. OR_GROUP and AND_GROUP configs throw here.
        if (configDO.getType() != DynamicConditionTypeEnum.SINGLE) {
            throw new DWBusinessException("Cannot parse from config to Dynamic Single Condition");
        }
        DynamicSingleConditionDTO singleConditionDTO = new DynamicSingleConditionDTO();
        // The left side is always treated as text, so it always goes through the constant lookup.
        singleConditionDTO.setLeft(getConstant(configDO.getLeft(), constantMap));
        // For IN and NOT_IN, a right side that is not a String keeps its original object
        // unchanged. Only a String right side is looked up as a constant.
        if (ConditionOperatorTypeEnum.IN.equals(configDO.getOp()) || ConditionOperatorTypeEnum.NOT_IN.equals(configDO.getOp())) {
            if (configDO.getRight() instanceof String) {
                singleConditionDTO.setRight(getConstant((String) configDO.getRight(), constantMap));
            } else {
                singleConditionDTO.setRight(configDO.getRight());
            }
        }else{
            // For every other operator the right side becomes text first. For example, the number
            // 5 becomes "5" before the lookup. A null becomes the text "null".
            singleConditionDTO.setRight(getConstant(String.valueOf(configDO.getRight()), constantMap));
        }
        singleConditionDTO.setType(configDO.getType());
        singleConditionDTO.setLeft_value_type(configDO.getLeftValueType());
        singleConditionDTO.setRight_value_type(configDO.getRightValueType());
        singleConditionDTO.setOp(configDO.getOp());
        return singleConditionDTO;
    }


    /**
     * Returns the mapped value when the key is present, otherwise the key itself. For example,
     * with {"$max": "100"}, "$max" gives "100" and "qty" stays "qty". A non-String value in the
     * map fails the cast with ClassCastException. A null map fails with NullPointerException.
     */
    private static String getConstant(String key, Map constantMap){
        if(constantMap.containsKey(key)){
            return (String) constantMap.get(key);
        }
        return key;
    }
}
