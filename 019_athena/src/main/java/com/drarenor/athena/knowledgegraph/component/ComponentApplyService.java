/*
 * Contract for handlers that check whether they accept a component, then apply it or undo it using
 * a shared context.
 */
package com.drarenor.athena.knowledgegraph.component;

import com.drarenor.athena.domain.component.bo.ComponentBO;

public  interface ComponentApplyService
{
	boolean accept(ComponentBO componentBO) ;

	void apply(ComponentBO componentBO, ComponentApplyContext applyContext)throws Exception;
	void unApply(ComponentBO componentBO, ComponentApplyContext applyContext)throws Exception;

}
