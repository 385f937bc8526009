/*
 * Converts a TaskPageDefineDTO into a new TaskPageDefine domain object by copying each property
 * through the matching setter. Scalar and single-object properties are passed across as the same
 * references. List, map and JSON container properties are copied into fresh containers first, so
 * adding or removing entries on one side later does not change the other. The elements inside
 * those containers are still shared. A null container on the DTO is skipped, so its setter is
 * never called.
 */
package com.drarenor.athena.uibot.dto;

import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.domain.TmScoreWords;
import com.drarenor.athena.uibot.activity.domain.TmWordCapability;
import com.drarenor.athena.uibot.activity.domain.gridsetting.GridSetting;
import com.drarenor.athena.uibot.domain.DataTag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component, so the converter can be injected wherever a
 * TaskPageDefineConvertor is required. It holds no fields and therefore no state is shared between
 * calls.
 */
@Component
public class TaskPageDefineConvertorImpl implements TaskPageDefineConvertor {

    /**
     * Builds the domain object in one pass with no dependence on call order. The DTO is only read,
     * never modified. Each container copy is shallow: a DTO list holding two SubmitAction objects
     * yields a new ArrayList holding those same two objects.
     */
    @Override
    public TaskPageDefine to(TaskPageDefineDTO taskPageDefineDTO) {
        // A null DTO maps to a null result rather than an empty TaskPageDefine, so callers must
        // null-check the return value.
        if ( taskPageDefineDTO == null ) {
            return null;
        }

        TaskPageDefine taskPageDefine = new TaskPageDefine();

        taskPageDefine.setTitle( taskPageDefineDTO.getTitle() );
        taskPageDefine.setSubTitle( taskPageDefineDTO.getSubTitle() );
        taskPageDefine.setDescription( taskPageDefineDTO.getDescription() );
        taskPageDefine.setSubDescription( taskPageDefineDTO.getSubDescription() );
        taskPageDefine.setIcon( taskPageDefineDTO.getIcon() );
        taskPageDefine.setDefaultShow( taskPageDefineDTO.isDefaultShow() );
        taskPageDefine.setDataStateCode( taskPageDefineDTO.getDataStateCode() );
        taskPageDefine.setDataSourceSet( taskPageDefineDTO.getDataSourceSet() );
        // The LinkedHashMap copy keeps the source map's iteration order. A parameter map iterated
        // as "a" then "b" is still iterated as "a" then "b" on the domain object.
        Map<String, Object> map = taskPageDefineDTO.getParameter();
        if ( map != null ) {
            taskPageDefine.setParameter( new LinkedHashMap<String, Object>( map ) );
        }
        // These two values are assigned directly, so the DTO and the domain object point to the
        // same object rather than to a copy.
        taskPageDefine.setUseHasNext( taskPageDefineDTO.getUseHasNext() );
        taskPageDefine.setPageInfo( taskPageDefineDTO.getPageInfo() );
        
        // JSONArray has no copy constructor in use here, so a new empty array is filled with
        // addAll instead. Removing an entry from the DTO's array afterwards leaves the copy
        // unchanged.
        JSONArray sortInfo = taskPageDefineDTO.getSortInfo();
        if (sortInfo != null) {
            JSONArray sortInfoCopy = new JSONArray();
            sortInfoCopy.addAll(sortInfo);
            taskPageDefine.setSortInfo(sortInfoCopy);
        }
        
        // The raw Map elements are reused, not cloned. Replacing the DTO's list leaves this copy
        // intact, but editing one of the maps inside it is visible through both objects.
        List<Map> searchInfo = taskPageDefineDTO.getSearchInfo();
        if ( searchInfo != null ) {
            taskPageDefine.setSearchInfo( new ArrayList<Map>( searchInfo ) );
        }
        // The same copy-by-putAll approach as sortInfo, applied to a JSONObject. Only the
        // top-level keys are copied into the new object, and nested values are shared.
        JSONObject userSetting = taskPageDefineDTO.getUserSetting();
        if (userSetting != null) {
            JSONObject userSettingCopy = new JSONObject();
            userSettingCopy.putAll(userSetting);
            taskPageDefine.setUserSetting(userSettingCopy);
        }

        // When the DTO's dataTags list is null, setDataTags is not called, so the target keeps
        // whatever value it was constructed with instead of being set to null.
        List<DataTag> dataTags = taskPageDefineDTO.getDataTags();
        if ( dataTags != null ) {
            taskPageDefine.setDataTags( new ArrayList<DataTag>( dataTags ) );
        }
        taskPageDefine.setQueryTagSuffix( taskPageDefineDTO.getQueryTagSuffix() );
        taskPageDefine.setSubmitType( taskPageDefineDTO.getSubmitType() );
        taskPageDefine.setMultipleSelectMerge( taskPageDefineDTO.getMultipleSelectMerge() );
        List<SubmitAction> submitActions = taskPageDefineDTO.getSubmitActions();
        if ( submitActions != null ) {
            taskPageDefine.setSubmitActions( new ArrayList<SubmitAction>( submitActions ) );
        }
        taskPageDefine.setShowSubmitActions( taskPageDefineDTO.getShowSubmitActions() );
        List<OperationDTO> operations = taskPageDefineDTO.getOperations();
        if ( operations != null ) {
            taskPageDefine.setOperations( new ArrayList<>(operations) );
        }
        // settings is copied into a fresh JSONObject in the same way as userSetting, so top-level
        // keys added to either object later do not appear in the other.
        JSONObject settings = taskPageDefineDTO.getSettings();
        if (settings != null) {
            JSONObject settingsCopy = new JSONObject();
            settingsCopy.putAll(settings);
            taskPageDefine.setSettings(settingsCopy);
        }
        Map<String, Object> extendedFields = taskPageDefineDTO.getExtendedFields();
        if ( extendedFields != null ) {
            taskPageDefine.setExtendedFields( new LinkedHashMap<String, Object>( extendedFields ) );
        }
        // The tree and grid configuration objects are shared by reference. A change made to them
        // through the domain object is therefore visible through the DTO as well.
        taskPageDefine.setStatusFlag( taskPageDefineDTO.getStatusFlag() );
        taskPageDefine.setTreeConfigDTO( taskPageDefineDTO.getTreeConfigDTO() );
        taskPageDefine.setGridConfigDTO( taskPageDefineDTO.getGridConfigDTO() );
        List<TmWordCapability> wordCapability = taskPageDefineDTO.getWordCapability();
        if ( wordCapability != null ) {
            taskPageDefine.setWordCapability( new ArrayList<TmWordCapability>( wordCapability ) );
        }
        // The map is keyed by String to TmQueryAction. The copy keeps the source's key order, but
        // the TmQueryAction values themselves are the same instances.
        Map<String, TmQueryAction> dataSources = taskPageDefineDTO.getDataSources();
        if ( dataSources != null ) {
            taskPageDefine.setDataSources( new LinkedHashMap<String, TmQueryAction>( dataSources ) );
        }
        taskPageDefine.setPrimaryField( taskPageDefineDTO.getPrimaryField() );
        List<Object> layoutObj = taskPageDefineDTO.getLayoutObj();
        if ( layoutObj != null ) {
            taskPageDefine.setLayoutObj( new ArrayList<Object>( layoutObj ) );
        }
        List<Map<String, Object>> rules = taskPageDefineDTO.getRules();
        if ( rules != null ) {
            taskPageDefine.setRules( new ArrayList<Map<String, Object>>( rules ) );
        }
        List<String> showDataProperties = taskPageDefineDTO.getShowDataProperties();
        if ( showDataProperties != null ) {
            taskPageDefine.setShowDataProperties( new ArrayList<String>( showDataProperties ) );
        }
        List<TmScoreWords> showMetadatas = taskPageDefineDTO.getShowMetadatas();
        if ( showMetadatas != null ) {
            taskPageDefine.setShowMetadatas( new ArrayList<TmScoreWords>( showMetadatas ) );
        }
        // These flags and the filter info are assigned as returned by the getters. A null value on
        // the DTO becomes a null value on the target, unlike the skipped containers above.
        taskPageDefine.setEnableVirtualScrolling( taskPageDefineDTO.getEnableVirtualScrolling() );
        taskPageDefine.setEnableSelectAll( taskPageDefineDTO.getEnableSelectAll() );
        taskPageDefine.setFilterInfo( taskPageDefineDTO.getFilterInfo() );
        taskPageDefine.setEnableBackEndPaging( taskPageDefineDTO.getEnableBackEndPaging() );
        taskPageDefine.setEnableFilter( taskPageDefineDTO.getEnableFilter() );
        List<GridSetting> gridSettings = taskPageDefineDTO.getGridSettings();
        if ( gridSettings != null ) {
            taskPageDefine.setGridSettings( new ArrayList<GridSetting>( gridSettings ) );
        }
        // mechnismConfig is copied into a new LinkedHashMap, using the property name exactly as
        // the DTO and domain types spell it.
        Map<String, Object> mechnismConfig = taskPageDefineDTO.getMechnismConfig();
        if ( mechnismConfig != null ) {
            taskPageDefine.setMechnismConfig( new LinkedHashMap<String, Object>( mechnismConfig ) );
        }
        // version and executeContext are set as-is. Only the String lists between and after them
        // receive new ArrayList copies.
        taskPageDefine.setVersion( taskPageDefineDTO.getVersion() );
        List<String> prePerformer = taskPageDefineDTO.getPrePerformer();
        if ( prePerformer != null ) {
            taskPageDefine.setPrePerformer( new ArrayList<String>( prePerformer ) );
        }
        taskPageDefine.setExecuteContext( taskPageDefineDTO.getExecuteContext() );
        List<String> subjectMatterTargets = taskPageDefineDTO.getSubjectMatterTargets();
        if ( subjectMatterTargets != null ) {
            taskPageDefine.setSubjectMatterTargets( new ArrayList<String>( subjectMatterTargets ) );
        }
        List<String> subjectMatter = taskPageDefineDTO.getSubjectMatter();
        if ( subjectMatter != null ) {
            taskPageDefine.setSubjectMatter( new ArrayList<String>( subjectMatter ) );
        }
        List<String> subjectMatterProperties = taskPageDefineDTO.getSubjectMatterProperties();
        if ( subjectMatterProperties != null ) {
            taskPageDefine.setSubjectMatterProperties( new ArrayList<String>( subjectMatterProperties ) );
        }
        List<String> roleAttention = taskPageDefineDTO.getRoleAttention();
        if ( roleAttention != null ) {
            taskPageDefine.setRoleAttention( new ArrayList<String>( roleAttention ) );
        }
        List<String> dataKeyProperties = taskPageDefineDTO.getDataKeyProperties();
        if ( dataKeyProperties != null ) {
            taskPageDefine.setDataKeyProperties( new ArrayList<String>( dataKeyProperties ) );
        }
        List<String> subjectExpect = taskPageDefineDTO.getSubjectExpect();
        if ( subjectExpect != null ) {
            taskPageDefine.setSubjectExpect( new ArrayList<String>( subjectExpect ) );
        }
        List<String> subjectShortfall = taskPageDefineDTO.getSubjectShortfall();
        if ( subjectShortfall != null ) {
            taskPageDefine.setSubjectShortfall( new ArrayList<String>( subjectShortfall ) );
        }
        taskPageDefine.setQueryTitle( taskPageDefineDTO.getQueryTitle() );
        taskPageDefine.setRowSize( taskPageDefineDTO.getRowSize() );
        taskPageDefine.setRowSizeType( taskPageDefineDTO.getRowSizeType() );
        taskPageDefine.setType( taskPageDefineDTO.getType() );
        taskPageDefine.setStartApproveActivityName( taskPageDefineDTO.getStartApproveActivityName() );
        // startApproveActivityName is a single value assigned directly, while startApproveActivity
        // is a list that is copied into a new ArrayList.
        List<String> startApproveActivity = taskPageDefineDTO.getStartApproveActivity();
        if ( startApproveActivity != null ) {
            taskPageDefine.setStartApproveActivity( new ArrayList<String>( startApproveActivity ) );
        }
        taskPageDefine.setFinished( taskPageDefineDTO.getFinished() );
        taskPageDefine.setFinishedActionId( taskPageDefineDTO.getFinishedActionId() );
        taskPageDefine.setFinishedTitle( taskPageDefineDTO.getFinishedTitle() );
        // domain is the final list copy. It follows the same rule as the others: a null list means
        // setDomain is never invoked.
        List<String> domain = taskPageDefineDTO.getDomain();
        if ( domain != null ) {
            taskPageDefine.setDomain( new ArrayList<String>( domain ) );
        }

        // The returned object is newly allocated on every call, so callers may modify its
        // containers without affecting the DTO.
        return taskPageDefine;
    }

}
