/*
 * Fills Abstraction objects found anywhere inside an object graph with values from a stored
 * dictionary entry. dealWithAbstraction walks collections, object arrays, map values and the
 * fields returned by ServiceUtils.getFields, recursing into each value. When a visited object is
 * itself an Abstraction, innerDo runs once that object's fields have been walked. getDict then
 * finds the matching AbsEntityDict in MongoDB, and cloneAbs copies every non-null field of the
 * stored abstraction onto the live one.
 */
package com.drarenor.athena.knowledgegraph.support;

import com.drarenor.athena.kg.action.Abstraction;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.knowledgegraph.domain2.base.AbsEntityDict;
import com.drarenor.athena.knowledgegraph.domain2.base.Dimension;
import com.drarenor.athena.knowledgegraph.repoSystem.AbsEntityDictRepository;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class AbstractionHandler {

    private static final Logger log = LoggerFactory.getLogger(AbstractionHandler.class);

    @Autowired
    AbsEntityDictRepository absRepo;

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    /**
     * Recursive entry point that changes objects in place and returns nothing. A Dimension that
     * Dimension.isNull rejects ends the walk at every level, so no lookup runs.
     */
    public void dealWithAbstraction(Object obj, Dimension dimension){
        if(obj==null) return;
        if (ServiceUtils.isPrimitive(obj.getClass())) {
            return;
        }

        if(Dimension.isNull(dimension)) return;

        if(obj instanceof Collection){
            Collection collection = (Collection) obj;
            for(Object o :collection){
                dealWithAbstraction(o,dimension);
            }
        }else if(obj.getClass().isArray()){
            // An array of primitives cannot hold an Abstraction, so it ends the walk; the cast
            // below only holds for arrays of objects.
            if(obj.getClass().getComponentType().isPrimitive()) return;
            Object[] arr = (Object[])obj;
            for(Object o : arr){
                dealWithAbstraction(o,dimension);
            }
        }else if(obj instanceof Map){
            // Only map values are walked; keys are never searched for abstractions.
            Map map = (Map) obj;
            for(Object o : map.values()){
                dealWithAbstraction(o,dimension);
            }
        }else{
            List<Field> fields = ServiceUtils.getFields(obj.getClass());
            for(Field f : fields){
                // setAccessible lets non-public fields be read; an IllegalAccessException is
                // logged and the remaining fields are still visited.
                f.setAccessible(true);
                try {
                    Object o = f.get(obj);
                    dealWithAbstraction(o,dimension);
                } catch (IllegalAccessException e) {
                    log.error(e.getMessage(),e);
                }
            }
            // Checked after the fields, so nested abstractions are filled before the one that
            // holds them.
            if(obj instanceof Abstraction){
                Abstraction abs = (Abstraction)obj;
                innerDo(abs,dimension);
            }
        }
    }

    public void innerDo(Abstraction abs,Dimension dimension){
        if((null == abs.getDimension()) || (null == abs.getKey())){
            return;
        }
        // A dimension of 0 is skipped outright, so no query is sent.
        if(0 == abs.getDimension()){
            return;
        }
        // When no active entry matches, or the entry holds no abstraction, the object is left as
        // it was.
        AbsEntityDict dict = getDict(abs,dimension);
        if(null != dict && null != dict.getAbstraction()) {
            cloneAbs(abs, dict.getAbstraction());
        }
    }

    private AbsEntityDict getDict(Abstraction abs, Dimension dimension){
        AbsEntityDict result = null;
        Query query = new Query();
        // The category is the simple name of the runtime class, so a subclass queries its own
        // entries, and classes with the same simple name in different packages share entries.
        query.addCriteria(Criteria.where("category").is(abs.getClass().getSimpleName()));
        query.addCriteria(Criteria.where("key").is(abs.getKey()));
        query.addCriteria(Criteria.where("status").is(1));
        // Each bit set in the abstraction's dimension adds one filter. For example, a dimension
        // holding only the tenant and unit bits filters by tenant and unit but not by product. A
        // required value missing from the Dimension makes Assert throw IllegalArgumentException
        // before any query runs.
        if((Abstraction.tenant&abs.getDimension())>0){
            Assert.notNull(dimension.getTenant(),"租户id不能位空!");
            query.addCriteria(Criteria.where("tenant").is(dimension.getTenant()));
        }
        if((Abstraction.product&abs.getDimension())>0){
            Assert.notNull(dimension.getProduct(),"产品不能位空!");
            query.addCriteria(Criteria.where("product").is(dimension.getProduct()));
        }
        if((Abstraction.unit&abs.getDimension())>0){
            // Unit uses notEmpty, so an empty unit value fails as well as a null one.
            Assert.notEmpty(dimension.getUnit(),"运营单元不能位空!");
            query.addCriteria(Criteria.where("unit").is(dimension.getUnit()));
        }
        // findOne gives the first matching document, or null when none match.
        result = mongoTemplate.findOne(query,AbsEntityDict.class);
        return result;
    }

    /**
     * Walks the fields of abs's class and reads each one from absNew. A null in absNew never
     * overwrites a value already in abs.
     */
    private static void cloneAbs(Object abs, Object absNew){
        List<Field> fields = ServiceUtils.getFields(abs.getClass());
        for(Field f:fields){
            f.setAccessible(true);
            try {
                Object newValue = f.get(absNew);
                if(null!=newValue){
                    f.set(abs,newValue);
                }
            }catch (IllegalAccessException e){
                log.error(e.getMessage(),e);
            }
        }
    }
}
