/*
 * Builds the query for report_params_config from ReportAbstractQueryParamsCore. The inputs are
 * tried in a fixed order: apply code, business key list, single business key, then action. Only
 * the first non-empty one adds filters, and each of these branches includes effective = true. The
 * result is always sorted by uniqueKey and then createDate, both descending.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractQueryParamsCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBQueryParamsTemplate extends ReportMongoDBTemplate{
    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportAbstractQueryParamsCore queryParamsCore = (ReportAbstractQueryParamsCore) this.reportAbstractCore;
        // The apply code takes priority over any business keys that are also present, and no
        // status filter is applied in this branch.
        if (StringUtils.isNotEmpty(queryParamsCore.getApplyCode())){
            query.addCriteria(Criteria.where("applyCode").is(queryParamsCore.getApplyCode()));
            query.addCriteria(Criteria.where("effective").is(true));
        }else if(CollectionUtils.isNotEmpty(queryParamsCore.getBussinessKeyList())){
            query.addCriteria(Criteria.where("bussinessKey").in(queryParamsCore.getBussinessKeyList()));
            query.addCriteria(Criteria.where("effective").is(true));
            // Non-system callers see only records with status "3"; system callers see records in
            // any status.
            if(!queryParamsCore.isSys()){
                query.addCriteria(Criteria.where("status").is("3"));
            }
        }else if (StringUtils.isNotEmpty(queryParamsCore.getBussinesskey())){
            query.addCriteria(Criteria.where("bussinessKey").is(queryParamsCore.getBussinesskey()));
            query.addCriteria(Criteria.where("effective").is(true));
        }else if (StringUtils.isNotEmpty(queryParamsCore.getAction())){
            query.addCriteria(Criteria.where("effective").is(true));
            if(!queryParamsCore.isSys()){
                query.addCriteria(Criteria.where("status").is("3"));
            }
        }
        // If every input is empty, no filter is added and the whole collection comes back in this
        // order.
        query.with(Sort.by(
                Sort.Order.desc("uniqueKey"),
                Sort.Order.desc("createDate")
        ));
        return query;
    }

    @Override
    public Update getUpdate() {
        return null;
    }

    /*---------------------------抽象方法------------------------------------------------------*/
    @Override
    public ReportMongoPO getReportMongoPO() {
        return null;
    }

    @Override
    public String getCollectionName() {
        return "report_params_config";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
