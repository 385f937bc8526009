/*
 * Defines the shared shape of the MongoDB templates. Each subclass names its collection and builds
 * a query per action, an update document and an optional aggregation from a core and a data object
 * held in protected fields. Callers set the core and the data object first, then read the query,
 * the update and the collection name from the same instance.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

/**
 * 对象类型模板
 */
public abstract class ReportMongoDBTemplate {

    /**
     * The core is only stored here; whether it is required depends on the subclass, and some
     * subclasses return no update without it.
     */
    protected ReportAbstractCore reportAbstractCore;
    //Mongo数据对象
    protected ReportMongoPO reportMongoPO;

    //查询条件 由子类具体控制
    public abstract Query getQuery(String action);

    //更新操作 由子类具体控制
    public abstract Update getUpdate();

    //数据对象
    public abstract ReportMongoPO getReportMongoPO();

    //获取集合名称
    public abstract String getCollectionName();

    //获取聚合操作
    public abstract Aggregation getAggregation();

    public ReportAbstractCore getReportAbstractCore() {
        return this.reportAbstractCore;
    }

    public void setReportAbstractCore(final ReportAbstractCore reportAbstractCore) {
        this.reportAbstractCore = reportAbstractCore;
    }

    public void setReportMongoPO(final ReportMongoPO reportMongoPO) {
        this.reportMongoPO = reportMongoPO;
    }

    /**
     * Compares the core and the data object, reading the data object through the overridable
     * getter, so equality follows whatever a subclass returns from getReportMongoPO.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ReportMongoDBTemplate)) return false;
        final ReportMongoDBTemplate other = (ReportMongoDBTemplate) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass narrows
        // which types may equal it.
        if (!other.canEqual((Object) this)) return false;
        final Object this$reportAbstractCore = this.getReportAbstractCore();
        final Object other$reportAbstractCore = other.getReportAbstractCore();
        if (this$reportAbstractCore == null ? other$reportAbstractCore != null : !this$reportAbstractCore.equals(other$reportAbstractCore))
            return false;
        final Object this$reportMongoPO = this.getReportMongoPO();
        final Object other$reportMongoPO = other.getReportMongoPO();
        if (this$reportMongoPO == null ? other$reportMongoPO != null : !this$reportMongoPO.equals(other$reportMongoPO))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ReportMongoDBTemplate;
    }

    public int hashCode() {
        // 59 is the multiplier and 43 stands for a null field. With both fields null, the result
        // is (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $reportAbstractCore = this.getReportAbstractCore();
        result = result * PRIME + ($reportAbstractCore == null ? 43 : $reportAbstractCore.hashCode());
        final Object $reportMongoPO = this.getReportMongoPO();
        result = result * PRIME + ($reportMongoPO == null ? 43 : $reportMongoPO.hashCode());
        return result;
    }

    public String toString() {
        return "ReportMongoDBTemplate(reportAbstractCore=" + this.getReportAbstractCore() + ", reportMongoPO=" + this.getReportMongoPO() + ")";
    }
}
