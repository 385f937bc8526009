/*
 * Carries a request for workbench settings made of a list of codes, a list of config types, one
 * page code and a query flag, any of which may be null. Callers either use the all-arguments
 * constructor or the no-argument constructor followed by setters. The equals, hashCode and
 * toString methods read every field through its getter, so a subclass that overrides a getter
 * changes all three.
 */
package com.drarenor.athena.datamap.povo;

import com.drarenor.athena.datamap.enums.WSConfigType;
import com.drarenor.athena.datamap.enums.WSPageCode;

import java.io.Serializable;
import java.util.List;

/**
 * 根據configType批量獲取工作台配置請求
 */
public class WorkbenchSettingByConfigTypeRequest implements Serializable {
    private List<String> code ;
    private List<WSConfigType> configTypes ;
    private WSPageCode pageCode ;
   
    /**
     * A boxed Boolean, so it can be null, and equals and hashCode treat null as a value distinct
     * from false.
     */
    private Boolean queryAppConfigFlag;

    /**
     * The given list references are stored as they are, so later changes the caller makes to those
     * lists show through the getters and alter equals and hashCode.
     */
    public WorkbenchSettingByConfigTypeRequest(final List<String> code, final List<WSConfigType> configTypes, final WSPageCode pageCode, final Boolean queryAppConfigFlag) {
        this.code = code;
        this.configTypes = configTypes;
        this.pageCode = pageCode;
        this.queryAppConfigFlag = queryAppConfigFlag;
    }

    public WorkbenchSettingByConfigTypeRequest() {
    }

    public List<String> getCode() {
        return this.code;
    }

    public List<WSConfigType> getConfigTypes() {
        return this.configTypes;
    }

    public WSPageCode getPageCode() {
        return this.pageCode;
    }

    public Boolean getQueryAppConfigFlag() {
        return this.queryAppConfigFlag;
    }

    public void setCode(final List<String> code) {
        this.code = code;
    }

    public void setConfigTypes(final List<WSConfigType> configTypes) {
        this.configTypes = configTypes;
    }

    public void setPageCode(final WSPageCode pageCode) {
        this.pageCode = pageCode;
    }

    public void setQueryAppConfigFlag(final Boolean queryAppConfigFlag) {
        this.queryAppConfigFlag = queryAppConfigFlag;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // The instanceof test also fails for null, so equals(null) returns false.
        if (!(o instanceof WorkbenchSettingByConfigTypeRequest)) return false;
        final WorkbenchSettingByConfigTypeRequest other = (WorkbenchSettingByConfigTypeRequest) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain instance, which
        // keeps equals symmetric when subclasses exist.
        if (!other.canEqual((Object) this)) return false;
        // Fields are compared in the order flag, code, configTypes, pageCode; a null field equals
        // only null, and the lists are compared with List.equals, element by element in order.
        final Object this$queryAppConfigFlag = this.getQueryAppConfigFlag();
        final Object other$queryAppConfigFlag = other.getQueryAppConfigFlag();
        if (this$queryAppConfigFlag == null ? other$queryAppConfigFlag != null : !this$queryAppConfigFlag.equals(other$queryAppConfigFlag))
            return false;
        final Object this$code = this.getCode();
        final Object other$code = other.getCode();
        if (this$code == null ? other$code != null : !this$code.equals(other$code)) return false;
        final Object this$configTypes = this.getConfigTypes();
        final Object other$configTypes = other.getConfigTypes();
        if (this$configTypes == null ? other$configTypes != null : !this$configTypes.equals(other$configTypes))
            return false;
        final Object this$pageCode = this.getPageCode();
        final Object other$pageCode = other.getPageCode();
        if (this$pageCode == null ? other$pageCode != null : !this$pageCode.equals(other$pageCode)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof WorkbenchSettingByConfigTypeRequest;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 + fieldHash, with 43 for a null field; with all
        // four fields null the result is 102, then 6061, then 357642, and finally 21100921.
        final int PRIME = 59;
        int result = 1;
        final Object $queryAppConfigFlag = this.getQueryAppConfigFlag();
        result = result * PRIME + ($queryAppConfigFlag == null ? 43 : $queryAppConfigFlag.hashCode());
        final Object $code = this.getCode();
        result = result * PRIME + ($code == null ? 43 : $code.hashCode());
        final Object $configTypes = this.getConfigTypes();
        result = result * PRIME + ($configTypes == null ? 43 : $configTypes.hashCode());
        final Object $pageCode = this.getPageCode();
        result = result * PRIME + ($pageCode == null ? 43 : $pageCode.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Fields are printed in declaration order, which differs from the order used by equals and
        // hashCode, and a null field prints as "null".
        return "WorkbenchSettingByConfigTypeRequest(code=" + this.getCode() + ", configTypes=" + this.getConfigTypes() + ", pageCode=" + this.getPageCode() + ", queryAppConfigFlag=" + this.getQueryAppConfigFlag() + ")";
    }
}
