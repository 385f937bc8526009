/*
 * Implements ConvertObjectMapper as a Spring component that copies each deploy-message persistence
 * object into a new view object, field by field. deployPoToVo walks the input list in order and
 * hands each element to the protected per-object method, so the result keeps the input's size and
 * order.
 */
package com.drarenor.athena.knowledgegraph.utils;

import com.drarenor.athena.knowledgegraph.po.DeployMessagePO;
import com.drarenor.athena.knowledgegraph.vo.DeployMessageVO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ConvertObjectMapperImpl implements ConvertObjectMapper {

    @Override
    public List<DeployMessageVO> deployPoToVo(List<DeployMessagePO> todo) {
        // A null list returns null, not an empty list, so callers must check before they iterate.
        if ( todo == null ) {
            return null;
        }

        // The list is presized to the input size. A null element becomes a null entry rather than
        // being skipped, because the per-object method returns null for it.
        List<DeployMessageVO> list = new ArrayList<DeployMessageVO>( todo.size() );
        for ( DeployMessagePO deployMessagePO : todo ) {
            list.add( deployMessagePOToDeployMessageVO( deployMessagePO ) );
        }

        return list;
    }

    protected DeployMessageVO deployMessagePOToDeployMessageVO(DeployMessagePO deployMessagePO) {
        if ( deployMessagePO == null ) {
            return null;
        }

        DeployMessageVO deployMessageVO = new DeployMessageVO();

        // Exactly these eleven properties are carried over, each through the getter and setter of
        // the same name.
        deployMessageVO.setMongoId( deployMessagePO.getMongoId() );
        deployMessageVO.setStatus( deployMessagePO.getStatus() );
        deployMessageVO.setTenantId( deployMessagePO.getTenantId() );
        deployMessageVO.setTitle( deployMessagePO.getTitle() );
        deployMessageVO.setCode( deployMessagePO.getCode() );
        deployMessageVO.setName( deployMessagePO.getName() );
        deployMessageVO.setDeployNote( deployMessagePO.getDeployNote() );
        deployMessageVO.setSequence( deployMessagePO.getSequence() );
        deployMessageVO.setUpdateTime( deployMessagePO.getUpdateTime() );
        deployMessageVO.setInfoLevel( deployMessagePO.getInfoLevel() );
        deployMessageVO.setDetails( deployMessagePO.getDetails() );

        return deployMessageVO;
    }
}
