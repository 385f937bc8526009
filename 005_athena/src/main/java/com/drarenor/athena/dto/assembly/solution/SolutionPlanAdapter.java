package com.drarenor.athena.dto.assembly.solution;

/**
 * Adapter that exposes the legacy {@code bussinessSetupPageIndex} property name
 * on top of the {@code frontBizSetupPageIdx} property.
 *
 * <p><b>Usage Example:</b></p>
 * <pre>
 * SolutionPlanAdapter adapter = (SolutionPlanAdapter) plan;
 * Integer index = adapter.getBussinessSetupPageIndex();
 * adapter.setBussinessSetupPageIndex(2);
 * </pre>
 */
public interface SolutionPlanAdapter {

    /**
     * Get busi setup page index.
     *
     * @return busi setup page index
     */
    Integer getFrontBizSetupPageIdx();

    /**
     * Setter for the same property the legacy setter writes; implementing classes supply it, and
     * both names share one stored value.
     */
    void setFrontBizSetupPageIdx(Integer frontBizSetupPageIdx);

    /**
     * Legacy name kept as a pure alias; it returns whatever the implementing getter returns,
     * including null.
     */
    default Integer getBussinessSetupPageIndex() {
        return getFrontBizSetupPageIdx();
    }

    /**
     * Writes straight through to the new property, so null clears it as well.
     */
    default void setBussinessSetupPageIndex(Integer bussinessSetupPageIndex) {
        setFrontBizSetupPageIdx(bussinessSetupPageIndex);
    }
}
