/*
 * Holds one key, value and type triple, built through the Lombok builder since no constructor is
 * written here; equality and hashCode compare all three fields.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.baomidou.mybatisplus.annotation.IEnum;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class ActionVariable {

    private String variableKey;

    private Object variableValue;

    private String variableType;

    /**
     * getValue returns the stored string, which MyBatis-Plus writes in place of the constant name
     * for IEnum types.
     */
    public enum VariableType implements IEnum<String> {
        JSON("JSON");

        String type;

        VariableType(String type) {
            this.type = type;
        }

        @Override
        public String getValue() {
            return type;
        }
    }
}
