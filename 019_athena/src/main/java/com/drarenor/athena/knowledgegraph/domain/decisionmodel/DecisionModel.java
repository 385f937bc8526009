/*
 * Maps one decision model onto the Spring Data MongoDB collection "decisionModel". Its own fields
 * hold on/off switches, a target, lists of factors and weights, a precondition, two kinds of
 * scheme lists, reference info and a merge-rule map. Code and version are stored in the
 * HierarchicalEntity superclass, and the accessors here only forward to it; entityBizCode returns
 * that same code. equals, hashCode and toString read all eighteen values through their getters in
 * one fixed order, inherited code and version included, so changing any of them changes equality
 * and hash.
 */
package com.drarenor.athena.knowledgegraph.domain.decisionmodel;

import com.drarenor.athena.domain.common.HierarchicalEntity;
import com.drarenor.athena.domain.generic.MergeRule;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Spring Data MongoDB stores instances in the collection named here. By the library's convention a
 * field called id maps to the document's _id.
 */
@Document(collection = "decisionModel")
@Data
public class DecisionModel extends HierarchicalEntity {
    /**
     * Null until assigned. Two models with null ids can still be equal when every other value
     * matches.
     */
    private String id;
    /**
     * enabled, banSwitch, useDecisionScheme and useAI are boxed Booleans, so each can be null as
     * well as true or false. equals treats null as its own value, so a null flag does not match
     * false.
     */
    private Boolean enabled;
    private Boolean banSwitch;
    private String name;
    private Boolean useDecisionScheme;
    private Target target;
    private List<Factor> factors;
    private List<Weight> weights;
    private Precondition precondition;
    /**
     * Holds DecisionScheme elements, a different type from the DecisionMakingScheme lists below.
     * The two are stored and compared separately.
     */
    private List<DecisionScheme> schemes;
    private List<ApiReferenceInfo> referenceInfo;
    /**
     * decisionScheme and originDecisionScheme share a type but are independent fields. Nothing in
     * this class copies one into the other, and equals checks each one on its own.
     */
    private List<DecisionMakingScheme> decisionScheme;
    private List<DecisionMakingScheme> originDecisionScheme;
    private Boolean useAI;
    private String application;
    /**
     * Keys are Strings and values are MergeRule. Map.equals matches entries by key regardless of
     * iteration order, unlike the lists above, where order counts.
     */
    private Map<String, MergeRule> _mergeRule;

    /**
     * Returns the inherited code, so entityBizCode and getCode always give the same value.
     */
    @Override
    public String entityBizCode() {
        return super.getCode();
    }

    public String getId() {
        return id;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getBanSwitch() {
        return banSwitch;
    }

    /**
     * There is no code field in this class. Reads go to HierarchicalEntity, and equals and
     * hashCode get the code through this method.
     */
    public String getCode() {
        return super.getCode();
    }

    public String getName() {
        return name;
    }

    public Boolean getUseDecisionScheme() {
        return useDecisionScheme;
    }

    public Target getTarget() {
        return target;
    }

    public List<Factor> getFactors() {
        return factors;
    }

    public List<Weight> getWeights() {
        return weights;
    }

    public Precondition getPrecondition() {
        return precondition;
    }

    public List<DecisionScheme> getSchemes() {
        return schemes;
    }

    public List<ApiReferenceInfo> getReferenceInfo() {
        return referenceInfo;
    }

    public List<DecisionMakingScheme> getDecisionScheme() {
        return decisionScheme;
    }

    public List<DecisionMakingScheme> getOriginDecisionScheme() {
        return originDecisionScheme;
    }

    public Boolean getUseAI() {
        return useAI;
    }

    public String getApplication() {
        return application;
    }

    /**
     * Version also lives in the superclass. Any change there shows up in this model's equality and
     * hash.
     */
    public String getVersion() {
        return super.getVersion();
    }

    /**
     * Returns the stored map itself, so edits made through it change this model's equals and
     * hashCode.
     */
    public Map<String, MergeRule> get_mergeRule() {
        return _mergeRule;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setBanSwitch(Boolean banSwitch) {
        this.banSwitch = banSwitch;
    }

    /**
     * Writes go to the superclass, so a code set here is what entityBizCode later returns.
     */
    public void setCode(String code) {
        super.setCode(code);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUseDecisionScheme(Boolean useDecisionScheme) {
        this.useDecisionScheme = useDecisionScheme;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public void setFactors(List<Factor> factors) {
        this.factors = factors;
    }

    public void setWeights(List<Weight> weights) {
        this.weights = weights;
    }

    public void setPrecondition(Precondition precondition) {
        this.precondition = precondition;
    }

    public void setSchemes(List<DecisionScheme> schemes) {
        this.schemes = schemes;
    }

    public void setReferenceInfo(List<ApiReferenceInfo> referenceInfo) {
        this.referenceInfo = referenceInfo;
    }

    public void setDecisionScheme(List<DecisionMakingScheme> decisionScheme) {
        this.decisionScheme = decisionScheme;
    }

    public void setOriginDecisionScheme(List<DecisionMakingScheme> originDecisionScheme) {
        this.originDecisionScheme = originDecisionScheme;
    }

    public void setUseAI(Boolean useAI) {
        this.useAI = useAI;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    /**
     * Forwards to the superclass in the same way as setCode. This class keeps no copy of its own.
     */
    public void setVersion(String version) {
        super.setVersion(version);
    }

    public void set_mergeRule(Map<String, MergeRule> _mergeRule) {
        this._mergeRule = _mergeRule;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DecisionModel)) {
            return false;
        } else {
            DecisionModel other = (DecisionModel) o;
            // This is the same two-way canEqual guard as the other value classes. A subclass that
            // refuses DecisionModel ends the comparison with false here.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // In a labeled block, a match leaves the block through break, and falling through
                // reaches return false. The outcome is the same as the plain if chains used for
                // the other fields, where a mismatch returns false directly.
                idEquals:
                {
                    // Values are read through getters, not fields. For code and version that means
                    // the superclass accessors.
                    Object this$id = this.getId();
                    Object other$id = other.getId();
                    if (this$id == null) {
                        if (other$id == null) {
                            break idEquals;
                        }
                    } else if (this$id.equals(other$id)) {
                        break idEquals;
                    }

                    return false;
                }

                enabledEquals:
                {
                    Object this$enabled = this.getEnabled();
                    Object other$enabled = other.getEnabled();
                    if (this$enabled == null) {
                        if (other$enabled == null) {
                            break enabledEquals;
                        }
                    } else if (this$enabled.equals(other$enabled)) {
                        break enabledEquals;
                    }

                    return false;
                }

                Object this$banSwitch = this.getBanSwitch();
                Object other$banSwitch = other.getBanSwitch();
                if (this$banSwitch == null) {
                    if (other$banSwitch != null) {
                        return false;
                    }
                } else if (!this$banSwitch.equals(other$banSwitch)) {
                    return false;
                }

                codeEquals:
                {
                    // The inherited code is compared here. super.equals is not called, so
                    // HierarchicalEntity state takes part in equality only through getCode and
                    // getVersion.
                    Object this$code = this.getCode();
                    Object other$code = other.getCode();
                    if (this$code == null) {
                        if (other$code == null) {
                            break codeEquals;
                        }
                    } else if (this$code.equals(other$code)) {
                        break codeEquals;
                    }

                    return false;
                }

                Object this$name = this.getName();
                Object other$name = other.getName();
                if (this$name == null) {
                    if (other$name != null) {
                        return false;
                    }
                } else if (!this$name.equals(other$name)) {
                    return false;
                }

                Object this$useDecisionScheme = this.getUseDecisionScheme();
                Object other$useDecisionScheme = other.getUseDecisionScheme();
                if (this$useDecisionScheme == null) {
                    if (other$useDecisionScheme != null) {
                        return false;
                    }
                } else if (!this$useDecisionScheme.equals(other$useDecisionScheme)) {
                    return false;
                }

                Object this$target = this.getTarget();
                Object other$target = other.getTarget();
                if (this$target == null) {
                    if (other$target != null) {
                        return false;
                    }
                } else if (!this$target.equals(other$target)) {
                    return false;
                }

                factorsEquals:
                {
                    // List.equals is order-sensitive. The same factors in another order make two
                    // models unequal, and each element is matched by Factor's own equals.
                    Object this$factors = this.getFactors();
                    Object other$factors = other.getFactors();
                    if (this$factors == null) {
                        if (other$factors == null) {
                            break factorsEquals;
                        }
                    } else if (this$factors.equals(other$factors)) {
                        break factorsEquals;
                    }

                    return false;
                }

                weightsEquals:
                {
                    Object this$weights = this.getWeights();
                    Object other$weights = other.getWeights();
                    if (this$weights == null) {
                        if (other$weights == null) {
                            break weightsEquals;
                        }
                    } else if (this$weights.equals(other$weights)) {
                        break weightsEquals;
                    }

                    return false;
                }

                // A null precondition matches only another null. A present one is compared through
                // Precondition's equals.
                Object this$precondition = this.getPrecondition();
                Object other$precondition = other.getPrecondition();
                if (this$precondition == null) {
                    if (other$precondition != null) {
                        return false;
                    }
                } else if (!this$precondition.equals(other$precondition)) {
                    return false;
                }

                Object this$schemes = this.getSchemes();
                Object other$schemes = other.getSchemes();
                if (this$schemes == null) {
                    if (other$schemes != null) {
                        return false;
                    }
                } else if (!this$schemes.equals(other$schemes)) {
                    return false;
                }

                referenceInfoEquals:
                {
                    Object this$referenceInfo = this.getReferenceInfo();
                    Object other$referenceInfo = other.getReferenceInfo();
                    if (this$referenceInfo == null) {
                        if (other$referenceInfo == null) {
                            break referenceInfoEquals;
                        }
                    } else if (this$referenceInfo.equals(other$referenceInfo)) {
                        break referenceInfoEquals;
                    }

                    return false;
                }

                decisionSchemeEquals:
                {
                    // Only the current decisionScheme is checked here. originDecisionScheme gets
                    // its own check next, so both lists must match for the models to be equal.
                    Object this$decisionScheme = this.getDecisionScheme();
                    Object other$decisionScheme = other.getDecisionScheme();
                    if (this$decisionScheme == null) {
                        if (other$decisionScheme == null) {
                            break decisionSchemeEquals;
                        }
                    } else if (this$decisionScheme.equals(other$decisionScheme)) {
                        break decisionSchemeEquals;
                    }

                    return false;
                }

                Object this$originDecisionScheme = this.getOriginDecisionScheme();
                Object other$originDecisionScheme = other.getOriginDecisionScheme();
                if (this$originDecisionScheme == null) {
                    if (other$originDecisionScheme != null) {
                        return false;
                    }
                } else if (!this$originDecisionScheme.equals(other$originDecisionScheme)) {
                    return false;
                }

                Object this$useAI = this.getUseAI();
                Object other$useAI = other.getUseAI();
                if (this$useAI == null) {
                    if (other$useAI != null) {
                        return false;
                    }
                } else if (!this$useAI.equals(other$useAI)) {
                    return false;
                }

                applicationEquals:
                {
                    Object this$application = this.getApplication();
                    Object other$application = other.getApplication();
                    if (this$application == null) {
                        if (other$application == null) {
                            break applicationEquals;
                        }
                    } else if (this$application.equals(other$application)) {
                        break applicationEquals;
                    }

                    return false;
                }

                // Read through the overridden getVersion, which forwards to HierarchicalEntity.
                // Two models that differ only in version are unequal.
                Object this$version = this.getVersion();
                Object other$version = other.getVersion();
                if (this$version == null) {
                    if (other$version != null) {
                        return false;
                    }
                } else if (!this$version.equals(other$version)) {
                    return false;
                }

                // Compared as a Map, so entry order is ignored. Each key needs an equal MergeRule
                // on both sides.
                Object this$_mergeRule = this.get_mergeRule();
                Object other$_mergeRule = other.get_mergeRule();
                if (this$_mergeRule == null) {
                    if (other$_mergeRule != null) {
                        return false;
                    }
                } else if (!this$_mergeRule.equals(other$_mergeRule)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof DecisionModel;
    }

    @Override
    public int hashCode() {
        // The value runs through eighteen steps of (value * 59 + field hash), with null counted as
        // 43, in plain int arithmetic. With every value null the steps give 102, 6061, 357642,
        // 21100921 and 1244954382. The sixth multiplication then passes Integer.MAX_VALUE and
        // wraps silently, so the final hash can be negative.
        int PRIME = 59;
        int result = 1;
        // The order of these steps fixes the hash value. Moving a line changes every hash, though
        // equality stays the same.
        Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        Object $enabled = this.getEnabled();
        result = result * PRIME + ($enabled == null ? 43 : $enabled.hashCode());
        Object $banSwitch = this.getBanSwitch();
        result = result * PRIME + ($banSwitch == null ? 43 : $banSwitch.hashCode());
        Object $code = this.getCode();
        result = result * PRIME + ($code == null ? 43 : $code.hashCode());
        Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        Object $useDecisionScheme = this.getUseDecisionScheme();
        result = result * PRIME + ($useDecisionScheme == null ? 43 : $useDecisionScheme.hashCode());
        Object $target = this.getTarget();
        result = result * PRIME + ($target == null ? 43 : $target.hashCode());
        Object $factors = this.getFactors();
        result = result * PRIME + ($factors == null ? 43 : $factors.hashCode());
        Object $weights = this.getWeights();
        result = result * PRIME + ($weights == null ? 43 : $weights.hashCode());
        Object $precondition = this.getPrecondition();
        result = result * PRIME + ($precondition == null ? 43 : $precondition.hashCode());
        Object $schemes = this.getSchemes();
        result = result * PRIME + ($schemes == null ? 43 : $schemes.hashCode());
        Object $referenceInfo = this.getReferenceInfo();
        result = result * PRIME + ($referenceInfo == null ? 43 : $referenceInfo.hashCode());
        Object $decisionScheme = this.getDecisionScheme();
        result = result * PRIME + ($decisionScheme == null ? 43 : $decisionScheme.hashCode());
        Object $originDecisionScheme = this.getOriginDecisionScheme();
        result = result * PRIME + ($originDecisionScheme == null ? 43 : $originDecisionScheme.hashCode());
        Object $useAI = this.getUseAI();
        result = result * PRIME + ($useAI == null ? 43 : $useAI.hashCode());
        Object $application = this.getApplication();
        result = result * PRIME + ($application == null ? 43 : $application.hashCode());
        // Version comes from the superclass, just as in equals, which keeps equal models hashing
        // alike.
        Object $version = this.getVersion();
        result = result * PRIME + ($version == null ? 43 : $version.hashCode());
        // Map.hashCode sums the entry hashes, so entry order does not change this step.
        Object $_mergeRule = this.get_mergeRule();
        result = result * PRIME + ($_mergeRule == null ? 43 : $_mergeRule.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists and the map print through their own toString, so the output grows with the number
        // of factors, weights and schemes. The inherited code and version appear between the
        // model's own fields.
        return "DecisionModel(id=" + this.getId() + ", enabled=" + this.getEnabled() + ", banSwitch=" + this.getBanSwitch() + ", code=" + this.getCode() + ", name=" + this.getName() + ", useDecisionScheme=" + this.getUseDecisionScheme() + ", target=" + this.getTarget() + ", factors=" + this.getFactors() + ", weights=" + this.getWeights() + ", precondition=" + this.getPrecondition() + ", schemes=" + this.getSchemes() + ", referenceInfo=" + this.getReferenceInfo() + ", decisionScheme=" + this.getDecisionScheme() + ", originDecisionScheme=" + this.getOriginDecisionScheme() + ", useAI=" + this.getUseAI() + ", application=" + this.getApplication() + ", version=" + this.getVersion() + ", _mergeRule=" + this.get_mergeRule() + ")";
    }
}
