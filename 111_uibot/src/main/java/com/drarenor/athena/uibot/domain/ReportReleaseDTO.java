/*
 * Bundles a string key with three lists (operation DTOs, classify records and report info records)
 * as one mutable value object. Equality and hashing cover all four fields and treat null as equal
 * only to null, and canEqual lets a subclass refuse equality with this type.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.domain.po.ReportMongoModelCClassifyPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportInfoPO;

import java.util.List;

/**
 * 报表版本Release实体DTO
 */
public class ReportReleaseDTO {
    private String secKey;
    private List<AFCOperationDTO> afcOperationDTOList;
    private List<ReportMongoModelCClassifyPO> classifyDTOList;
    private List<ReportMongoReportInfoPO> modelDTOList;

    public String getSecKey() {
        return secKey;
    }

    public List<AFCOperationDTO> getAfcOperationDTOList() {
        return afcOperationDTOList;
    }

    public List<ReportMongoModelCClassifyPO> getClassifyDTOList() {
        return classifyDTOList;
    }

    public List<ReportMongoReportInfoPO> getModelDTOList() {
        return modelDTOList;
    }

    /**
     * The setters store the caller's list reference as it is, so later changes to that list show
     * through the getters and also change equals and hashCode.
     */
    public void setSecKey(final String secKey) {
        this.secKey = secKey;
    }

    public void setAfcOperationDTOList(final List<AFCOperationDTO> afcOperationDTOList) {
        this.afcOperationDTOList = afcOperationDTOList;
    }

    public void setClassifyDTOList(final List<ReportMongoModelCClassifyPO> classifyDTOList) {
        this.classifyDTOList = classifyDTOList;
    }

    public void setModelDTOList(final List<ReportMongoReportInfoPO> modelDTOList) {
        this.modelDTOList = modelDTOList;
    }

    /**
     * Fields are compared in declaration order and the first mismatch returns false. The canEqual
     * call on the other object keeps equality symmetric when a subclass overrides canEqual.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ReportReleaseDTO)) return false;
        final ReportReleaseDTO other = (ReportReleaseDTO) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$secKey = this.getSecKey();
        final Object other$secKey = other.getSecKey();
        if (this$secKey == null ? other$secKey != null : !this$secKey.equals(other$secKey)) return false;
        final Object this$afcOperationDTOList = this.getAfcOperationDTOList();
        final Object other$afcOperationDTOList = other.getAfcOperationDTOList();
        if (this$afcOperationDTOList == null ? other$afcOperationDTOList != null : !this$afcOperationDTOList.equals(other$afcOperationDTOList))
            return false;
        final Object this$classifyDTOList = this.getClassifyDTOList();
        final Object other$classifyDTOList = other.getClassifyDTOList();
        if (this$classifyDTOList == null ? other$classifyDTOList != null : !this$classifyDTOList.equals(other$classifyDTOList))
            return false;
        final Object this$modelDTOList = this.getModelDTOList();
        final Object other$modelDTOList = other.getModelDTOList();
        if (this$modelDTOList == null ? other$modelDTOList != null : !this$modelDTOList.equals(other$modelDTOList))
            return false;
        return true;
    }

    /**
     * A subclass that adds state can override this to return false for plain ReportReleaseDTO
     * instances, so the two never compare equal.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ReportReleaseDTO;
    }

    /**
     * Each field folds in as result * 59 plus its hash, with 43 standing in for null. With all
     * four fields null this gives 1→102→6061→357642→21100921. Overflow wraps silently, which is
     * harmless for hashing.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $secKey = this.getSecKey();
        result = result * PRIME + ($secKey == null ? 43 : $secKey.hashCode());
        final Object $afcOperationDTOList = this.getAfcOperationDTOList();
        result = result * PRIME + ($afcOperationDTOList == null ? 43 : $afcOperationDTOList.hashCode());
        final Object $classifyDTOList = this.getClassifyDTOList();
        result = result * PRIME + ($classifyDTOList == null ? 43 : $classifyDTOList.hashCode());
        final Object $modelDTOList = this.getModelDTOList();
        result = result * PRIME + ($modelDTOList == null ? 43 : $modelDTOList.hashCode());
        return result;
    }

    /**
     * The lists are printed through their own toString, so each element's toString appears inline.
     */
    @Override
    public String toString() {
        return "ReportReleaseDTO(secKey=" + this.getSecKey() + ", afcOperationDTOList=" + this.getAfcOperationDTOList() + ", classifyDTOList=" + this.getClassifyDTOList() + ", modelDTOList=" + this.getModelDTOList() + ")";
    }
}
