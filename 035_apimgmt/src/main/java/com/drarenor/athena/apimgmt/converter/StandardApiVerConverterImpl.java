/*
 * Maps standard API versions between entity and Bo forms by copying matching scalar fields one by
 * one, with list methods that apply the single-object methods element by element.
 */
package com.drarenor.athena.apimgmt.converter;

import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.bo.StandardApiVerBo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandardApiVerConverterImpl implements StandardApiVerConverter{

    @Override
    public StandardApiVerBo toBo(StandardApiVersion po) {
        if (po == null) {
            return null;
        } else {
            StandardApiVerBo standardApiVerBo = new StandardApiVerBo();
            standardApiVerBo.setVersion(po.getVersion());
            standardApiVerBo.setId(po.getId());
            standardApiVerBo.setApiId(po.getApiId());
            standardApiVerBo.setApprovedStatusCode(po.getApprovedStatusCode());
            standardApiVerBo.setApprovedAcct(po.getApprovedAcct());
            standardApiVerBo.setApplicant(po.getApplicant());
            standardApiVerBo.setUserId(po.getUserId());
            standardApiVerBo.setIdempotency(po.getIdempotency());
            standardApiVerBo.setApprovedTime(po.getApprovedTime());
            standardApiVerBo.setVersionNum(po.getVersionNum());
            standardApiVerBo.setVersionFlag(po.getVersionFlag());
            standardApiVerBo.setUpdateHistory(po.getUpdateHistory());
            return standardApiVerBo;
        }
    }

    @Override
    public StandardApiVersion toEntity(StandardApiVerBo bo) {
        if (bo == null) {
            return null;
        } else {
            StandardApiVersion standardApiVersion = new StandardApiVersion();
            standardApiVersion.setId(bo.getId());
            standardApiVersion.setVersion(bo.getVersion());
            standardApiVersion.setApprovedStatusCode(bo.getApprovedStatusCode());
            standardApiVersion.setApprovedAcct(bo.getApprovedAcct());
            standardApiVersion.setApplicant(bo.getApplicant());
            standardApiVersion.setUserId(bo.getUserId());
            standardApiVersion.setIdempotency(bo.getIdempotency());
            standardApiVersion.setApprovedTime(bo.getApprovedTime());
            standardApiVersion.setVersionNum(bo.getVersionNum());
            standardApiVersion.setUpdateHistory(bo.getUpdateHistory());
            standardApiVersion.setVersionFlag(bo.getVersionFlag());
            standardApiVersion.setApiId(bo.getApiId());
            return standardApiVersion;
        }
    }

    @Override
    public List<StandardApiVersion> toEntityList(List<StandardApiVerBo> boList) {
        if (boList == null) {
            return null;
        } else {
            List<StandardApiVersion> list = new ArrayList<>(boList.size());
            Iterator<StandardApiVerBo> iterator = boList.iterator();

            while(iterator.hasNext()) {
                StandardApiVerBo standardApiVerBo = iterator.next();
                list.add(this.toEntity(standardApiVerBo));
            }

            return list;
        }
    }

    @Override
    public List<StandardApiVerBo> toBoList(List<StandardApiVersion> poList) {
        if (poList == null) {
            return null;
        } else {
            List<StandardApiVerBo> list = new ArrayList<>(poList.size());
            for (StandardApiVersion standardApiVersion : poList) {
                list.add(this.toBo(standardApiVersion));
            }

            return list;
        }
    }
}
