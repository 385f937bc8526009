/*
 * Carries one task action as delivered by the knowledge-graph service: its identity, how and where
 * it is invoked, its parameters and nested follow-up actions. Besides plain get/set pairs it has
 * value equality. The methods equals, hashCode and toString each walk the same twenty fields in
 * the same order, so instances that are equal always hash alike. Because checkCompleteAction and
 * attachActions hold further TmActionDTO instances, all three methods recurse through the whole
 * action tree, which must therefore be finite and free of cycles.
 */
package com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response;

import java.util.List;
import java.util.Map;

/**
 * 任务-动作
 */
public class TmActionDTO {

    /**
     * Primitive int, so an instance built without a value reads 0 rather than null; it is compared
     * and hashed as a raw number.
     */
    private int sequence;

    /**
     * Typed as Object, so it may hold a string or any structured value; equality and hashing then
     * rely on that value's own equals and hashCode.
     */
    private Object title;

    private String actionId;

    private String type;

    private String serviceName;

    private String url;

    private String productUid;

    private String productName;

    /**
     * Boxed Boolean, so null stands apart from false here, unlike the primitive dispatchBPM flag,
     * which defaults to false.
     */
    private Boolean needProxyToken;

    private String flatData;

    /**
     * Ordered list whose element order matters, since List equals and hashCode follow that order.
     */
    private List<TmActionParameterDTO> actionParams;

    /**
     * Uses the same parameter DTO type as each entry of actionParams.
     */
    private TmActionParameterDTO actionResponse;

    /**
     * Free-form map of extra values; a map's hash is the sum of its entry hashes, so insertion
     * order does not affect this action's hash.
     */
    private Map<String, Object> extendParas;

    private boolean dispatchBPM;

    /**
     * A nested action of this same type; equals, hashCode and toString recurse into it, so a chain
     * that loops back to an ancestor would recurse without end.
     */
    private TmActionDTO checkCompleteAction;

    private Object returnText;

    /**
     * Each attached action is itself compared, hashed and printed in full, so the cost grows with
     * the size of the whole nested tree.
     */
    private List<TmActionDTO> attachActions;

    private String actionScript;

    private List<Map<String, String>> addShowFileds;

    /**
     * Each processor's own equals and hashCode take part in comparing and hashing actions.
     */
    private List<TmDataProcessDTO> dataProcessors;

    public int getSequence() {
        return this.sequence;
    }

    public Object getTitle() {
        return this.title;
    }

    public String getActionId() {
        return this.actionId;
    }

    public String getType() {
        return this.type;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getUrl() {
        return this.url;
    }

    public String getProductUid() {
        return this.productUid;
    }

    public String getProductName() {
        return this.productName;
    }

    public Boolean getNeedProxyToken() {
        return this.needProxyToken;
    }

    public String getFlatData() {
        return this.flatData;
    }

    /**
     * Getters return the stored collections themselves, so a caller who changes the returned list
     * or map changes this instance and its hash code.
     */
    public List<TmActionParameterDTO> getActionParams() {
        return this.actionParams;
    }

    public TmActionParameterDTO getActionResponse() {
        return this.actionResponse;
    }

    public Map<String, Object> getExtendParas() {
        return this.extendParas;
    }

    public boolean isDispatchBPM() {
        return this.dispatchBPM;
    }

    public TmActionDTO getCheckCompleteAction() {
        return this.checkCompleteAction;
    }

    public Object getReturnText() {
        return this.returnText;
    }

    public List<TmActionDTO> getAttachActions() {
        return this.attachActions;
    }

    public String getActionScript() {
        return this.actionScript;
    }

    public List<Map<String, String>> getAddShowFileds() {
        return this.addShowFileds;
    }

    public List<TmDataProcessDTO> getDataProcessors() {
        return this.dataProcessors;
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public void setTitle(final Object title) {
        this.title = title;
    }

    public void setActionId(final String actionId) {
        this.actionId = actionId;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setServiceName(final String serviceName) {
        this.serviceName = serviceName;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setProductUid(final String productUid) {
        this.productUid = productUid;
    }

    public void setProductName(final String productName) {
        this.productName = productName;
    }

    public void setNeedProxyToken(final Boolean needProxyToken) {
        this.needProxyToken = needProxyToken;
    }

    public void setFlatData(final String flatData) {
        this.flatData = flatData;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show up here.
     */
    public void setActionParams(final List<TmActionParameterDTO> actionParams) {
        this.actionParams = actionParams;
    }

    public void setActionResponse(final TmActionParameterDTO actionResponse) {
        this.actionResponse = actionResponse;
    }

    public void setExtendParas(final Map<String, Object> extendParas) {
        this.extendParas = extendParas;
    }

    public void setDispatchBPM(final boolean dispatchBPM) {
        this.dispatchBPM = dispatchBPM;
    }

    public void setCheckCompleteAction(final TmActionDTO checkCompleteAction) {
        this.checkCompleteAction = checkCompleteAction;
    }

    public void setReturnText(final Object returnText) {
        this.returnText = returnText;
    }

    public void setAttachActions(final List<TmActionDTO> attachActions) {
        this.attachActions = attachActions;
    }

    public void setActionScript(final String actionScript) {
        this.actionScript = actionScript;
    }

    public void setAddShowFileds(final List<Map<String, String>> addShowFileds) {
        this.addShowFileds = addShowFileds;
    }

    public void setDataProcessors(final List<TmDataProcessDTO> dataProcessors) {
        this.dataProcessors = dataProcessors;
    }

    /**
     * Checks reference identity first, then type and canEqual, then each field in turn, stopping
     * at the first mismatch.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TmActionDTO)) return false;
        final TmActionDTO other = (TmActionDTO) o;
        // Asks the other object whether it accepts this one, so a subclass that narrows canEqual
        // is unequal to a plain TmActionDTO from both sides.
        if (!other.canEqual((Object) this)) return false;
        // Compared first as the cheapest check; a differing sequence alone makes two actions
        // unequal.
        if (this.getSequence() != other.getSequence()) return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        // Null-safe pattern used for each object field: two nulls are equal, null against non-null
        // is unequal, and otherwise the field's own equals decides.
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        final Object this$actionId = this.getActionId();
        final Object other$actionId = other.getActionId();
        if (this$actionId == null ? other$actionId != null : !this$actionId.equals(other$actionId)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$serviceName = this.getServiceName();
        final Object other$serviceName = other.getServiceName();
        if (this$serviceName == null ? other$serviceName != null : !this$serviceName.equals(other$serviceName))
            return false;
        final Object this$url = this.getUrl();
        final Object other$url = other.getUrl();
        if (this$url == null ? other$url != null : !this$url.equals(other$url)) return false;
        final Object this$productUid = this.getProductUid();
        final Object other$productUid = other.getProductUid();
        if (this$productUid == null ? other$productUid != null : !this$productUid.equals(other$productUid))
            return false;
        final Object this$productName = this.getProductName();
        final Object other$productName = other.getProductName();
        if (this$productName == null ? other$productName != null : !this$productName.equals(other$productName))
            return false;
        final Object this$needProxyToken = this.getNeedProxyToken();
        final Object other$needProxyToken = other.getNeedProxyToken();
        if (this$needProxyToken == null ? other$needProxyToken != null : !this$needProxyToken.equals(other$needProxyToken))
            return false;
        final Object this$flatData = this.getFlatData();
        final Object other$flatData = other.getFlatData();
        if (this$flatData == null ? other$flatData != null : !this$flatData.equals(other$flatData)) return false;
        final Object this$actionParams = this.getActionParams();
        final Object other$actionParams = other.getActionParams();
        // List equality goes element by element in order, so the same parameters in a different
        // order make the actions unequal.
        if (this$actionParams == null ? other$actionParams != null : !this$actionParams.equals(other$actionParams))
            return false;
        final Object this$actionResponse = this.getActionResponse();
        final Object other$actionResponse = other.getActionResponse();
        if (this$actionResponse == null ? other$actionResponse != null : !this$actionResponse.equals(other$actionResponse))
            return false;
        final Object this$extendParas = this.getExtendParas();
        final Object other$extendParas = other.getExtendParas();
        // Map equality ignores entry order and compares key and value pairs.
        if (this$extendParas == null ? other$extendParas != null : !this$extendParas.equals(other$extendParas))
            return false;
        if (this.isDispatchBPM() != other.isDispatchBPM()) return false;
        final Object this$checkCompleteAction = this.getCheckCompleteAction();
        final Object other$checkCompleteAction = other.getCheckCompleteAction();
        if (this$checkCompleteAction == null ? other$checkCompleteAction != null : !this$checkCompleteAction.equals(other$checkCompleteAction))
            return false;
        final Object this$returnText = this.getReturnText();
        final Object other$returnText = other.getReturnText();
        if (this$returnText == null ? other$returnText != null : !this$returnText.equals(other$returnText))
            return false;
        final Object this$attachActions = this.getAttachActions();
        final Object other$attachActions = other.getAttachActions();
        if (this$attachActions == null ? other$attachActions != null : !this$attachActions.equals(other$attachActions))
            return false;
        final Object this$actionScript = this.getActionScript();
        final Object other$actionScript = other.getActionScript();
        if (this$actionScript == null ? other$actionScript != null : !this$actionScript.equals(other$actionScript))
            return false;
        final Object this$addShowFileds = this.getAddShowFileds();
        final Object other$addShowFileds = other.getAddShowFileds();
        if (this$addShowFileds == null ? other$addShowFileds != null : !this$addShowFileds.equals(other$addShowFileds))
            return false;
        final Object this$dataProcessors = this.getDataProcessors();
        final Object other$dataProcessors = other.getDataProcessors();
        if (this$dataProcessors == null ? other$dataProcessors != null : !this$dataProcessors.equals(other$dataProcessors))
            return false;
        return true;
    }

    /**
     * Returns true for this class and any subclass; equals calls it on the other object to keep
     * equality symmetric when a subclass overrides it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof TmActionDTO;
    }

    @Override
    public int hashCode() {
        // Starts at 1, and for each field multiplies by 59 and adds that field's hash, wrapping
        // silently on int overflow. With sequence 0 and a null title, the first two steps give
        // 1*59+0 = 59, then 59*59+43 = 3524.
        final int PRIME = 59;
        int result = 1;
        // The int sequence is added as is and needs no null case.
        result = result * PRIME + this.getSequence();
        final Object $title = this.getTitle();
        // A null field contributes the fixed 43 instead of a hash.
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        final Object $actionId = this.getActionId();
        result = result * PRIME + ($actionId == null ? 43 : $actionId.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $serviceName = this.getServiceName();
        result = result * PRIME + ($serviceName == null ? 43 : $serviceName.hashCode());
        final Object $url = this.getUrl();
        result = result * PRIME + ($url == null ? 43 : $url.hashCode());
        final Object $productUid = this.getProductUid();
        result = result * PRIME + ($productUid == null ? 43 : $productUid.hashCode());
        final Object $productName = this.getProductName();
        result = result * PRIME + ($productName == null ? 43 : $productName.hashCode());
        final Object $needProxyToken = this.getNeedProxyToken();
        result = result * PRIME + ($needProxyToken == null ? 43 : $needProxyToken.hashCode());
        final Object $flatData = this.getFlatData();
        result = result * PRIME + ($flatData == null ? 43 : $flatData.hashCode());
        final Object $actionParams = this.getActionParams();
        result = result * PRIME + ($actionParams == null ? 43 : $actionParams.hashCode());
        final Object $actionResponse = this.getActionResponse();
        result = result * PRIME + ($actionResponse == null ? 43 : $actionResponse.hashCode());
        final Object $extendParas = this.getExtendParas();
        result = result * PRIME + ($extendParas == null ? 43 : $extendParas.hashCode());
        // The boolean adds 79 when true and 97 when false, which keeps the two states apart in the
        // hash.
        result = result * PRIME + (this.isDispatchBPM() ? 79 : 97);
        final Object $checkCompleteAction = this.getCheckCompleteAction();
        result = result * PRIME + ($checkCompleteAction == null ? 43 : $checkCompleteAction.hashCode());
        final Object $returnText = this.getReturnText();
        result = result * PRIME + ($returnText == null ? 43 : $returnText.hashCode());
        final Object $attachActions = this.getAttachActions();
        result = result * PRIME + ($attachActions == null ? 43 : $attachActions.hashCode());
        final Object $actionScript = this.getActionScript();
        result = result * PRIME + ($actionScript == null ? 43 : $actionScript.hashCode());
        final Object $addShowFileds = this.getAddShowFileds();
        result = result * PRIME + ($addShowFileds == null ? 43 : $addShowFileds.hashCode());
        final Object $dataProcessors = this.getDataProcessors();
        // Last field folded in; the field order here matches equals, and reordering these steps
        // would change hash values but not their agreement with equals.
        result = result * PRIME + ($dataProcessors == null ? 43 : $dataProcessors.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order through string concatenation, so null fields
        // appear as null, and nested actions and lists are expanded through their own toString.
        return "TmActionDTO(sequence=" + this.getSequence() + ", title=" + this.getTitle() + ", actionId=" + this.getActionId() + ", type=" + this.getType() + ", serviceName=" + this.getServiceName() + ", url=" + this.getUrl() + ", productUid=" + this.getProductUid() + ", productName=" + this.getProductName() + ", needProxyToken=" + this.getNeedProxyToken() + ", flatData=" + this.getFlatData() + ", actionParams=" + this.getActionParams() + ", actionResponse=" + this.getActionResponse() + ", extendParas=" + this.getExtendParas() + ", dispatchBPM=" + this.isDispatchBPM() + ", checkCompleteAction=" + this.getCheckCompleteAction() + ", returnText=" + this.getReturnText() + ", attachActions=" + this.getAttachActions() + ", actionScript=" + this.getActionScript() + ", addShowFileds=" + this.getAddShowFileds() + ", dataProcessors=" + this.getDataProcessors() + ")";
    }
}
