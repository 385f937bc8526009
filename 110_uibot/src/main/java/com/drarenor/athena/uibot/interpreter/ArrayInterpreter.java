/*
 * Builds the UI component for an array-typed metadata field. createComponent stores the tag groups
 * on the field and the API metadata on the build context. When the page uses hasNext paging, it
 * then writes a default ascending sort order into the page definition. If the page settings hold
 * group-order settings for the field's name, a grid is wrapped in a group-order component;
 * otherwise a plain grid comes straight from the grid factory. Both injected factories receive the
 * same build context after these changes.
 */
package com.drarenor.athena.uibot.interpreter;

import com.drarenor.athena.uibot.component.GridComponentImpl;
import com.drarenor.athena.uibot.component.GroupOrderComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.component.domain.GroupOrderComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.util.UiBotUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("arrayInterpreter")
public class ArrayInterpreter {

    @Autowired
    GroupOrderComponentImpl groupOrderComponentFactory;
    @Autowired
    public GridComponentImpl gridComponentFactory;

    /**
     * Changes both metadataField and buildContext, so the caller's objects still hold the tag
     * groups and API metadata after the call returns.
     */
    public AbstractComponent createComponent(MetadataField metadataField, List<GroupMetadataField> tagGroupList,
                                                  BuildContext buildContext, ApiMetadata apiMetadata) {
        metadataField.setGroupMetadataFields(tagGroupList);
        buildContext.setApiMetadata(apiMetadata);
        //按照排序字段列表指定字段的排序规则
        bindSortInfo(buildContext, tagGroupList);
        AbstractComponent abstractComponent;
        if (GroupOrderComponentImpl.isContainGroupOrderSettings(
                buildContext.getPageDefine().getSettings(), metadataField.getName())) {
            //属性中设置分组排序的
            abstractComponent=groupListComponent(metadataField,tagGroupList,buildContext,apiMetadata);

        } else {
            abstractComponent= (GridComponent) gridComponentFactory.createComponent(metadataField,null,buildContext);
        }
        return abstractComponent;

    }



    /**
     * 可分组动态渲染列表
     * @param buildContext
     */
    private AbstractComponent groupListComponent(MetadataField headMetadataField,List<GroupMetadataField> tagGroupList,BuildContext buildContext,
                                                 ApiMetadata apiMetadata) {

        // Both components are built from the same header field and context; the grid becomes the
        // only entry of the group-order component's detail model.
        GroupOrderComponent groupOrderComponent = (GroupOrderComponent) groupOrderComponentFactory.createComponent(headMetadataField,null, buildContext);
        List<Object> detail=new ArrayList<>();
        GridComponent gridDetail = (GridComponent) gridComponentFactory.createComponent(headMetadataField,null, buildContext);
        // Checkbox state is decided only on the "project-detail" page: it comes from
        // UiBotUtils.hasSubmitTypeBatch on the page's submit actions, and both components get the
        // same value. On other pages the factories' own settings stay.
        if (buildContext.getPageDefine()!=null&&buildContext.getExecuteContext()!=null&&
                "project-detail".equals(buildContext.getExecuteContext().getPageCode())){
            boolean b=UiBotUtils.hasSubmitTypeBatch(buildContext.getPageDefine().getSubmitActions());
            gridDetail.setCheckbox(b);
            groupOrderComponent.setCheckbox(b);
        }
        detail.add(gridDetail);
        groupOrderComponent.setDetailModel(detail);
        //设置页面信息  如果需要指定页码的,需要设置进页面信息
        groupOrderComponent.setSetting(gridDetail.getSetting());
        return groupOrderComponent;
    }

    private void bindSortInfo(BuildContext buildContext,List<GroupMetadataField> tagGroupList){
        // Runs only when useHasNext is Boolean.TRUE; a null or false value leaves any existing
        // sortInfo untouched.
        if(buildContext.getPageDefine()!=null&&buildContext.getPageDefine().getUseHasNext()!=null&&buildContext.getPageDefine().getUseHasNext()){
            AtomicInteger order = new AtomicInteger();

            // The grid factory picks the sort groups. Every field in them with canSort true gets
            // an entry, in group order and then field order.
            List<GroupMetadataField> sortList = gridComponentFactory.getSortFields(tagGroupList);
            List<JSONObject> sortInfoList = sortList.stream().map(item -> {
                return item.getMetadataFields();
            }).flatMap(item -> item.stream()).filter(item -> {
                return (item.getCanSort() != null && item.getCanSort().booleanValue());
            }).map(item -> {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("schema", item.getName());
                jsonObject.put("orderType", "asc");
                // getAndIncrement starts at 0, so orders are 1-based: three sortable fields yield
                // orders 1, 2 and 3, each with orderType asc.
                jsonObject.put("order", order.getAndIncrement() + 1);
                return jsonObject;
            }).collect(Collectors.toList());
            // With no sortable field the page's sortInfo is not overwritten.
            if (sortInfoList.size() > 0) {
                JSONArray sortInfo = JSONArray.fromObject(sortInfoList);
                buildContext.getPageDefine().setSortInfo(sortInfo);
            }
        }

    }

}
