/*
 * Holds one named parameter on top of BaseEntity: five descriptive strings, a configType string
 * and a reference to a Rule. equals and hashCode compare and mix exactly these seven fields in
 * declaration order and ignore anything inherited from BaseEntity. toString prints all seven.
 * Because rule is included, each of these three methods also calls the matching method on the
 * referenced Rule. Their results and cost therefore depend on how Rule implements them.
 */
package com.drarenor.athena.kg.monitorRule;

import com.drarenor.athena.domain.common.BaseEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has only the implicit no-argument constructor, so every field, including rule, starts null.
 */
public class DynamicParam extends BaseEntity {

    private static final Logger log = LoggerFactory.getLogger(DynamicParam.class);

    /**
     * 数据源名称
     */
    private String source_name;
    /**
     * 参数名称
     */
    private String param_name;
    /**
     * 参数值
     */
    private String param_value;
    /**
     * 参数类型
     */
    private String param_type;
    /**
     * 参数对象
     */
    private String param_target;

    /**
     * 关联的规则
     */
    private Rule rule;

    /**
     * config_type
     */
    private String configType;

    public String getSource_name() {
        return source_name;
    }

    public String getParam_name() {
        return param_name;
    }

    public String getParam_value() {
        return param_value;
    }

    public String getParam_type() {
        return param_type;
    }

    public String getParam_target() {
        return param_target;
    }

    /**
     * Returns the same Rule instance that was set, not a copy.
     */
    public Rule getRule() {
        return rule;
    }

    public String getConfigType() {
        return configType;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public void setParam_name(String param_name) {
        this.param_name = param_name;
    }

    public void setParam_value(String param_value) {
        this.param_value = param_value;
    }

    public void setParam_type(String param_type) {
        this.param_type = param_type;
    }

    public void setParam_target(String param_target) {
        this.param_target = param_target;
    }

    /**
     * Only stores the reference; nothing here sets a link back from the Rule to this parameter.
     */
    public void setRule(Rule rule) {
        this.rule = rule;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    /**
     * Checks the five parameter strings first, then rule, then configType, returning false at the
     * first mismatch. Rule.equals therefore runs only when the five strings already match.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DynamicParam)) return false;
        final DynamicParam other = (DynamicParam) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$source_name = this.getSource_name();
        final Object other$source_name = other.getSource_name();
        if (this$source_name == null ? other$source_name != null : !this$source_name.equals(other$source_name))
            return false;
        final Object this$param_name = this.getParam_name();
        final Object other$param_name = other.getParam_name();
        if (this$param_name == null ? other$param_name != null : !this$param_name.equals(other$param_name))
            return false;
        final Object this$param_value = this.getParam_value();
        final Object other$param_value = other.getParam_value();
        if (this$param_value == null ? other$param_value != null : !this$param_value.equals(other$param_value))
            return false;
        final Object this$param_type = this.getParam_type();
        final Object other$param_type = other.getParam_type();
        if (this$param_type == null ? other$param_type != null : !this$param_type.equals(other$param_type))
            return false;
        final Object this$param_target = this.getParam_target();
        final Object other$param_target = other.getParam_target();
        if (this$param_target == null ? other$param_target != null : !this$param_target.equals(other$param_target))
            return false;
        final Object this$rule = this.getRule();
        final Object other$rule = other.getRule();
        if (this$rule == null ? other$rule != null : !this$rule.equals(other$rule)) return false;
        final Object this$configType = this.getConfigType();
        final Object other$configType = other.getConfigType();
        if (this$configType == null ? other$configType != null : !this$configType.equals(other$configType))
            return false;
        return true;
    }

    /**
     * Lets a subclass that overrides this method reject plain DynamicParam instances, which keeps
     * equals symmetric in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DynamicParam;
    }

    /**
     * Starts at 1, and for each field computes result * 59 plus its hash, or 43 when null. With
     * source_name "x" (hash 120) and param_name null, the first steps give 1*59 + 120 = 179 and
     * 179*59 + 43 = 10604.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $source_name = this.getSource_name();
        result = result * PRIME + ($source_name == null ? 43 : $source_name.hashCode());
        final Object $param_name = this.getParam_name();
        result = result * PRIME + ($param_name == null ? 43 : $param_name.hashCode());
        final Object $param_value = this.getParam_value();
        result = result * PRIME + ($param_value == null ? 43 : $param_value.hashCode());
        final Object $param_type = this.getParam_type();
        result = result * PRIME + ($param_type == null ? 43 : $param_type.hashCode());
        final Object $param_target = this.getParam_target();
        result = result * PRIME + ($param_target == null ? 43 : $param_target.hashCode());
        final Object $rule = this.getRule();
        result = result * PRIME + ($rule == null ? 43 : $rule.hashCode());
        final Object $configType = this.getConfigType();
        result = result * PRIME + ($configType == null ? 43 : $configType.hashCode());
        return result;
    }

    /**
     * Calls rule's toString inside this one, so the output embeds the full Rule text, or null when
     * no rule is set.
     */
    @Override
    public String toString() {
        return "DynamicParam(source_name=" + this.getSource_name() + ", param_name=" + this.getParam_name() + ", param_value=" + this.getParam_value() + ", param_type=" + this.getParam_type() + ", param_target=" + this.getParam_target() + ", rule=" + this.getRule() + ", configType=" + this.getConfigType() + ")";
    }
}
