/*
 * Purges old log data in batches through Hibernate. deleteErrorByAppId keeps running a native
 * DELETE on error_log for one app id, each batch in its own committed transaction, until a batch
 * removes fewer than limit rows. deleteCompleteProject keeps selecting up to limit serial numbers
 * of completed TASKENGINE projects. For each batch it deletes rows with those serial numbers from
 * ProjectLog, ErrorMessage, TaskLog and ActivityLog, one committed transaction per table. Both
 * methods use the lazily built HibernateTemplate, stop after at most 10000 batches and turn an
 * unparsable endDate into a RuntimeException.
 */
package com.drarenor.athena.itsys.api.service.impl;

import com.drarenor.athena.itsys.api.service.IDataCleanService;
import com.drarenor.athena.itsys.enums.AppTypeEnum;
import com.drarenor.athena.itsys.model.ProjectLog;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * 数据清理相关服务
 */
public class DataCleanService implements IDataCleanService {

    private static final Logger LOG = LoggerFactory.getLogger(DataCleanService.class);

    /**
     * Injected by Spring and used only to build hibernateTemplate on first access.
     */
    @Autowired
    private SessionFactory sessionFactory;
    
    /**
     * Not injected; filled in by getHibernateTemplate, so code must read it through that getter
     * rather than the field.
     */
    private HibernateTemplate hibernateTemplate;

    /**
     * 按照AppId 和 时间删除对应的error数据, 分批删除，每批limit条
     * endDate Date的字符串格式
     * limit 每次删除的数量
     */

    @Override
    public String deleteErrorByAppId(String appId, String endDate, Integer limit) {
        try{
            // endDate must match yyyy-MM-dd; the parsed Date is midnight of that day, so with the
            // strict < comparison rows created on that day itself are kept.
            Date end = DateUtils.parseDate(endDate, "yyyy-MM-dd");
            // At most 10000 batches run, so one call removes at most 10000 × limit rows. For
            // example, limit 1000 caps a call at ten million rows; any remainder waits for the
            // next call.
            for (int i = 0; i < 10000; i++) {
                int deleteCount = getHibernateTemplate().execute(new HibernateCallback<Integer>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public Integer doInHibernate(Session pSession) throws HibernateException {
                        // 获取新建session的事务，并不受其他方法的事务影响
                        Transaction tx = pSession.beginTransaction();
                        // The transaction is committed in finally, so each batch is made durable
                        // on its own before the next batch starts.
                        try {
                            // Native SQL with ORDER BY id and LIMIT removes the oldest ids first
                            // and bounds each batch to count rows.
                            Query tQuery = pSession.createNativeQuery("delete FROM error_log where created_time < :endDate and app_id = :appId order by id limit :count");
                            tQuery.setParameter("endDate", end);
                            tQuery.setParameter("appId", appId);
                            tQuery.setParameter("count", limit);
                            return tQuery.executeUpdate();
                        } finally {
                            // 提交事务，保证数据立即被更新
                            tx.commit();
                        }
                    }
                });
                // A short batch means no matching rows remain. For example, with limit 500 and
                // 1300 matching rows, batches delete 500, 500 and then 300, and 300 < 500 ends the
                // loop on the third pass.
                if(deleteCount < limit){
                    return "delete success";
                }
            }
            // Reached only when all 10000 batches came back full, so matching rows may still
            // remain.
            LOG.info("cleanErrorByAppId 执行成功");
            return "delete success";
        }catch (ParseException exception){
            LOG.error("cleanErrorByAppId 异常",exception);
            // A bad date format is the only checked failure handled here; it is logged and
            // rethrown unchecked.
            throw new RuntimeException(exception);
        }
    }

    /**
     * 仅清理appId为TASKENGINE且状态为3的已完成project,按照id顺序分批清理endDate之前的数据，每批limit条
     */
    @Override
    public String deleteCompleteProject(final String endDate, Integer limit) {
        try{
            final Date end = DateUtils.parseDate(endDate, "yyyy-MM-dd");
            int size = 0;
            // Like the error cleanup, at most 10000 batches run per call; size accumulates the
            // distinct serial numbers processed across batches for the final log line.
            for (int i = 0; i < 10000; i++) {
                // 从project表中获取满足数据
                List<ProjectLog> projects = getHibernateTemplate().execute(new HibernateCallback<List<ProjectLog>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public List<ProjectLog> doInHibernate(Session pSession) throws HibernateException {
                        StringBuilder tHqlSB = new StringBuilder();
                        // Only processSerialNumber is selected, aliased to the same name so the
                        // bean transformer can set that property. The filter is appId equal to
                        // TASKENGINE, state 3 and creation before end.
                        tHqlSB.append("select processSerialNumber as processSerialNumber from ProjectLog where "
                                + " appId = :appId and state = :state "
                                +" and createdTime < :endDate"
                                +" order by id");

                        Query tQuery = pSession.createQuery(tHqlSB.toString());
                        // Each row becomes a ProjectLog bean with only processSerialNumber
                        // populated.
                        tQuery.setResultTransformer(Transformers.aliasToBean(ProjectLog.class));
                        tQuery.setParameter("appId", AppTypeEnum.TASKENGINE.getType());
                        tQuery.setParameter("state", 3);
                        tQuery.setParameter("endDate",end);
                        // No offset is used; progress depends on the selected ProjectLog rows
                        // being deleted before the next query.
                        tQuery.setMaxResults(limit);

                        return (List<ProjectLog>)tQuery.getResultList();
                    }
                });
                // An empty result means nothing matches any more, so the method logs the running
                // total and stops.
                if(null == projects || projects.size() == 0){
                    LOG.info("deleteCompleteProject success,deleted project size {}",size);
                    return "delete success";
                }
                // Collecting into a Set removes duplicate serial numbers; size counts distinct
                // serial numbers, not project rows.
                Set<String> serialNumbers = projects.stream().map(one->one.getProcessSerialNumber()).collect(Collectors.toSet());
                size += serialNumbers.size();
                // 按照serialNumber,分表删除数据
                getHibernateTemplate().execute(new HibernateCallback<Integer>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public Integer doInHibernate(Session pSession) throws HibernateException {
                        // 获取新建session的事务，并不受其他方法的事务影响
                        Transaction tx = pSession.beginTransaction();
                        try {
                            // ProjectLog is deleted first and committed at once, so the next batch
                            // query no longer returns these serial numbers even if a later delete
                            // fails.
                            Query tQuery = pSession.createQuery("DELETE FROM ProjectLog where processSerialNumber in (:serialNumber)");
                            tQuery.setParameter("serialNumber", serialNumbers);
                            return tQuery.executeUpdate();
                        } finally {
                            // 提交事务，保证数据立即被更新
                            tx.commit();
                        }
                    }
                });
                // ErrorMessage, TaskLog and ActivityLog are each cleared with the same
                // serial-number set, each in its own committed transaction.
                getHibernateTemplate().execute(new HibernateCallback<Integer>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public Integer doInHibernate(Session pSession) throws HibernateException {
                        // 获取新建session的事务，并不受其他方法的事务影响
                        Transaction tx = pSession.beginTransaction();
                        try {
                            Query tQuery = pSession.createQuery("DELETE FROM ErrorMessage where processSerialNumber in (:serialNumber)");
                            tQuery.setParameter("serialNumber", serialNumbers);
                            return tQuery.executeUpdate();
                        } finally {
                            // 提交事务，保证数据立即被更新
                            tx.commit();
                        }
                    }
                });
                getHibernateTemplate().execute(new HibernateCallback<Integer>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public Integer doInHibernate(Session pSession) throws HibernateException {
                        // 获取新建session的事务，并不受其他方法的事务影响
                        Transaction tx = pSession.beginTransaction();
                        try {
                            Query tQuery = pSession.createQuery("DELETE FROM TaskLog where processSerialNumber in (:serialNumber)");
                            tQuery.setParameter("serialNumber", serialNumbers);
                            return tQuery.executeUpdate();
                        } finally {
                            // 提交事务，保证数据立即被更新
                            tx.commit();
                        }
                    }
                });
                getHibernateTemplate().execute(new HibernateCallback<Integer>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public Integer doInHibernate(Session pSession) throws HibernateException {
                        // 获取新建session的事务，并不受其他方法的事务影响
                        Transaction tx = pSession.beginTransaction();
                        try {
                            Query tQuery = pSession.createQuery("DELETE FROM ActivityLog where processSerialNumber in (:serialNumber)");
                            tQuery.setParameter("serialNumber", serialNumbers);
                            return tQuery.executeUpdate();
                        } finally {
                            // 提交事务，保证数据立即被更新
                            tx.commit();
                        }
                    }
                });

                // Fewer distinct serial numbers than limit ends the run. For example, limit 200
                // with 450 matching projects gives batches of 200, 200 and 50, stopping after the
                // third.
                if(serialNumbers.size()< limit){
                    LOG.info("deleteCompleteProject success,deleted project size {}",size);
                    return "delete success";
                }

            }
            // Reached only after 10000 full batches; matching projects may remain for a later
            // call.
            return "delete success";


        }catch (ParseException exception){
            LOG.error("deleteCompleteProject 异常",exception);
            throw new RuntimeException(exception);
        }
    }

    public HibernateTemplate getHibernateTemplate() {
        // The template is created once from sessionFactory on first call and reused by every later
        // batch.
        if(null == hibernateTemplate){
            hibernateTemplate = new HibernateTemplate(sessionFactory);
        }
        return hibernateTemplate;
    }
}
