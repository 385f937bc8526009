/*
 * Fills audit fields on documents just before MongoTemplate saves or inserts them. Each BaseDoc
 * argument, and each BaseDoc inside a collection argument, goes to setManagerFieldsValue. That
 * method reads the user and tenant from the current DWServiceContext profile and stamps creation
 * or update data before the original call proceeds.
 */
package com.drarenor.athena.bpm.common.aspect;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.bpm.common.domain.BaseDoc;
import com.drarenor.athena.bpm.common.util.DateUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class MongoRepositoryAspect {
    @Pointcut("execution(* org.springframework.data.mongodb.core.MongoTemplate.save(..)) " +
            "|| execution(* org.springframework.data.mongodb.core.MongoTemplate.insert(..))")
    public void insertOrSave(){}

    @Around("insertOrSave()")
    public Object beforeInsertOrSave(ProceedingJoinPoint pjp) throws Throwable{
        Object[] args = pjp.getArgs();
        for(Object arg : args){
           // Collections are scanned element by element, and other element types and non-document
           // arguments pass through untouched.
           if(arg instanceof Collection){
                Collection objects = (Collection)arg;
                for(Object obj : objects){
                    if(obj instanceof BaseDoc){
                        setManagerFieldsValue((BaseDoc)obj);
                    }
                }
           }else if(arg instanceof BaseDoc){
                setManagerFieldsValue((BaseDoc)arg);
           }
        }
        return pjp.proceed();
    }

    private void setManagerFieldsValue(BaseDoc doc){
        Object userId = getDapProfile("userId");
        // A null id marks a new document: creator and tenant are filled only when still empty,
        // while createdTime is always reset to now.
        if(Objects.isNull(doc.getId())){
            if(!Objects.isNull(userId) && Objects.isNull(doc.getCreatedBy())){
                doc.setCreatedBy(String.valueOf(userId));
            }
            Object tenantId = getDapProfile("tenantId");
            if(!Objects.isNull(tenantId) && Objects.isNull(doc.getTenantId())){
                doc.setTenantId(String.valueOf(tenantId));
            }
            doc.setCreatedTime(DateUtils.getDateTimeNow());
        }else{
            // For an existing document, updatedBy is filled only when empty, so this aspect never
            // replaces an updater that is already set; updatedTime is refreshed on every save.
            if(!Objects.isNull(userId) && Objects.isNull(doc.getUpdatedBy())) {
                doc.setUpdatedBy(String.valueOf(userId));
            }
            doc.setUpdatedTime(DateUtils.getDateTimeNow());
        }
    }

    private Object getDapProfile(String key){
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        // Without a profile every lookup returns null, and the user and tenant fields stay
        // unchanged.
        if(Objects.isNull(profile)){
            return null;
        }
        return profile.get(key);
    }

}
