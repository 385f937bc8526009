/*
 * Holds one comparison made of a left operand, an operator, a right operand and a value type for
 * each side. parseFromDO builds it from a config whose type is SINGLE, replacing any operand that
 * is a key of constantMap with its mapped value.
 */
package com.drarenor.athena.datamap.povo.monitorrule;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.kg.monitorRule.ConditionOperatorTypeEnum;
import com.drarenor.athena.kg.monitorRule.DynamicConditionTypeEnum;

import java.util.Map;

public class DynamicSingleConditionDTO extends DynamicConditionDTO {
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

    public static DynamicSingleConditionDTO parseFromDO(DynamicConditionConfigDO configDO, Map constantMap) throws DWBusinessException {
        // Only the SINGLE type is accepted; any other type raises DWBusinessException before any
        // field is set.
        if(configDO.getType() != DynamicConditionTypeEnum.SINGLE){
            throw new DWBusinessException("Cannot parse from config to Dynamic Single Condition");
        }

        DynamicSingleConditionDTO singleConditionDTO = new DynamicSingleConditionDTO();
        // The left operand is always treated as a possible constant key.
        singleConditionDTO.setLeft(getConstant(configDO.getLeft(), constantMap));
        // For IN and NOT_IN, a String right side is looked up as a constant, while any other right
        // value, such as a list, is kept unchanged.
        if(ConditionOperatorTypeEnum.IN.equals(configDO.getOp()) || ConditionOperatorTypeEnum.NOT_IN.equals(configDO.getOp())){
            if(configDO.getRight() instanceof String){
                singleConditionDTO.setRight(getConstant((String)configDO.getRight(), constantMap));
            }else{
                singleConditionDTO.setRight(configDO.getRight());
            }
        }else{
            // For every other operator the right side is first turned into text, so the number 5
            // becomes "5" and null becomes "null" before the lookup.
            singleConditionDTO.setRight(getConstant(String.valueOf(configDO.getRight()), constantMap));
        }
        singleConditionDTO.setType(configDO.getType());
        singleConditionDTO.setLeft_value_type(configDO.getLeftValueType());
        singleConditionDTO.setRight_value_type(configDO.getRightValueType());
        singleConditionDTO.setOp(configDO.getOp());
        return singleConditionDTO;
    }

    /**
     * Returns the mapped value when the key is present and otherwise the key itself; with a map of
     * {"X":"10"}, "X" gives "10" and "Y" gives "Y". A key mapped to null returns null, and a
     * mapped value that is not a String throws ClassCastException.
     */
    private static String getConstant(String key, Map constantMap){
        if(constantMap.containsKey(key)){
            return (String) constantMap.get(key);
        }
        return key;
    }
}
