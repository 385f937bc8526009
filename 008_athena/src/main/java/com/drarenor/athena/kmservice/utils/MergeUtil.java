/*
 * Collapses tenant-scoped entities that share a business code into one entity by ranking the
 * candidates and overlaying their non-null values in order. excludeSameCode groups by
 * entityBizCode, then picks mergeEntity or mergeEntityV2 from a context flag. Both sort candidates
 * into system, plugin, tenant and operation-unit slots, then pass an ordered sequence to
 * mergeEntity0. There the first non-null candidate becomes the base and each later one is merged
 * onto it by mergeObject, so later candidates override earlier ones. The MergePolicy passed
 * through the recursion holds shared mutable state (parsed objects, current path, excludes), while
 * the other helpers do simpler reflective overlays, map conversion, string concatenation and keyed
 * de-duplication.
 */
package com.drarenor.athena.kmservice.utils;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONPath;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.common.HierarchicalEntity;
import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.kmservice.support.MergePolicy;
import com.drarenor.athena.kmservice.support.MergePolicyBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class MergeUtil {

  private static final Logger log = LoggerFactory.getLogger(MergeUtil.class);

  /**
   * A null or empty input is returned as the same reference. Grouping uses a HashMap, so the
   * result is not in input order, and any group whose merge yields null is dropped.
   */
  public static <T extends TenantObject> List<T> excludeSameCode(List<T> ts0, Class<T> c, Map<String, Object> eocInfo) throws DWBusinessException {
    List<T> ts = new ArrayList<>();
    if (CollectionUtils.isEmpty(ts0)) {
      return ts0;
    }
    Map<String, List<T>> codeListMap = new HashMap<>();
    ts0.forEach(t -> codeListMap.computeIfAbsent(t.entityBizCode(), k -> new ArrayList<>()).add(t));

    // The flag is read once, so every code group in one call goes through the same merge variant.
    boolean tenantOperationUnitV2 = IAMUtils.isTenantOperationUnitV2FromContext();
    codeListMap.forEach((k, v) -> {
      T t = tenantOperationUnitV2
          ? mergeEntityV2(v, c, eocInfo)
          : mergeEntity(v, c, eocInfo);
      if (null != t) {
        ts.add(t);
      }
    });
    return ts;
  }

  /**
   * 只选取第一个 相同编码 的对象
   *
   * @param ts
   * @param <T>
   * @return
   */
  public static <T extends TenantObject> T chooseOneWithSameCode(List<T> ts) {
    if (CollectionUtils.isEmpty(ts)) {
      return null;
    }
    for (T t : ts) {
      // A SYSTEM or empty tenant id always overwrites the level with 1000, and other elements
      // without a level get 200. With levels {null→200, SYSTEM→1000, 50}, the sort puts the
      // element with 50 first and returns it. Both the list order and the elements are mutated.
      if ("SYSTEM".equals(t.getTenantId()) || StringUtils.isEmpty(t.getTenantId())) {
        t.setSourceLevel(1000);
      }
      if (null == t.getSourceLevel()) {
        t.setSourceLevel(200);
      }
    }
    ts.sort(Comparator.comparing(HierarchicalEntity::getSourceLevel));
    return ts.get(0);
  }


  /**
   * 1、先查询 根据SourceLevel sourceLevel最小的
   * 2、如果没有 根据 eoc中的operation_units 依次查询
   * 3、所有都没有 根据 tenantPlugin中priority最大的
   * 4、所有都没有 根据 tenant中priority最大的
   *
   * @param sameCodeList list with same code
   * @return 合并结果
   */
  public static <T extends TenantObject> T mergeEntity(List<T> sameCodeList, Class<T> c, Map<String, Object> eocInfo) {
    T result = null;
    T system = null;
    //租户级别插件
    T tenantPlugin = null;
    //租户级别
    T tenant = null;
    //operationUnit1
    T company = null;
    //operationUnit2
    T site = null;
    // The loop fills each slot in place: system keeps the lowest level (ties keep the earlier
    // one), while the plugin, tenant, company and site slots each keep the last match.
    for (T t : sameCodeList) {
      // Forcing SYSTEM rows to 1000 sends them into the system slot even without a stored level,
      // where any row with a lower level beats them.
      if ("SYSTEM".equals(t.getTenantId())) {
        t.setSourceLevel(1000);
      }
      if (null != t.getSourceLevel()) {
        if (null == system) {
          system = t;
        } else {
          if (t.getSourceLevel() < system.getSourceLevel()) {
            system = t;
          }
        }
      } else {
        // Rows with no level and no eocInfo are tenant-wide; a plugin id separates plugin rows
        // from plain tenant rows. The priority increment writes back onto the caller's object.
        if (CollectionUtils.isEmpty(t.getEocInfo())) {
          if (null != t.getPluginId()) {
            tenantPlugin = t;
            if (null == tenantPlugin.getPriority()) {
              tenantPlugin.setPriority(0);
            }
            tenantPlugin.setPriority(tenantPlugin.getPriority() + 1);
          } else {
            tenant = t;
            if (null == tenant.getPriority()) {
              tenant.setPriority(0);
            }
            tenant.setPriority(tenant.getPriority() + 1);
          }
        } else {
          // Operation-unit rows count only when the caller supplied eocInfo. A company match needs
          // equal, non-empty company ids and no site on the row; a site match also needs the row's
          // site id to equal the caller's.
          if (!CollectionUtils.isEmpty(eocInfo)) {
            String eoc_company_id = MapUtils.getString(eocInfo, "eoc_company_id");
            String eoc_site_id = MapUtils.getString(eocInfo, "eoc_site_id");
            String eoc_company_id2 = MapUtils.getString(t.getEocInfo(), "eoc_company_id");
            String eoc_site_id2 = MapUtils.getString(t.getEocInfo(), "eoc_site_id");
            if (StringUtils.isNotEmpty(eoc_company_id) && eoc_company_id.equals(eoc_company_id2)) {
              if (StringUtils.isEmpty(eoc_site_id2)) {
                company = t;
              } else if (eoc_site_id2.equals(eoc_site_id)) {
                site = t;
              }
            }
          }
        }
      }
    }
    MergePolicy mergePolicy = MergePolicyBuilder.getPolicy(c.getName());
    // The argument order sets precedence. For example, with only tenant and site present, tenant
    // becomes the base and the site's non-null values overwrite it.
    result = mergeEntity0(mergePolicy, system, tenantPlugin, tenant, company, site);
    return result;
  }

  /**
   * 1、先查询 根据SourceLevel sourceLevel最小的
   * 2、如果没有 根据 eoc中的operation_units（本次operator中传入EOC排序后顺序）合并 低优先级的到高优先级的 顺序
   * 3、所有都没有 根据 tenantPlugin中priority最大的
   * 4、所有都没有 根据 tenant中priority最大的
   *
   * @param sameCodeList list with same code
   * @return 合并结果
   */
  public static <T extends TenantObject> T mergeEntityV2(List<T> sameCodeList, Class<T> c, Map<String, Object> eocInfo) {
    T result = null;
    T system = null;
    //租户级别
    T tenant = null;
    //租户级别插件
    T tenantPlugin = null;

    Iterator<T> iterator = sameCodeList.iterator();
    // Candidates with an operation_unit_v2.eoc_mapping_id are collected from the whole input
    // before classification, so this list is independent of the slot logic below.
    List<T> eocList = sameCodeList.stream().filter(t -> JSONPath.eval(t.getEocInfo(), "$.operation_unit_v2.eoc_mapping_id") != null).collect(Collectors.toList());
    while (iterator.hasNext()) {
      T t = iterator.next();
      if ("SYSTEM".equals(t.getTenantId())) {
        t.setSourceLevel(1000);
      }
      if (null != t.getSourceLevel()) {
        if (null == system) {
          system = t;
        } else {
          if (t.getSourceLevel() < system.getSourceLevel()) {
            system = t;
          }
        }
      } else {
        // Unlike mergeEntity, rows carrying eocInfo are not matched against company or site here;
        // they take part only through the eoc list.
        if (CollectionUtils.isEmpty(t.getEocInfo())) {
          if (null != t.getPluginId()) {
            tenantPlugin = t;
            if (null == tenantPlugin.getPriority()) {
              tenantPlugin.setPriority(0);
            }
            tenantPlugin.setPriority(tenantPlugin.getPriority() + 1);
          } else {
            tenant = t;
            if (null == tenant.getPriority()) {
              tenant.setPriority(0);
            }
            tenant.setPriority(tenant.getPriority() + 1);
          }
        }
      }
    }

    // 按eoc中operationPath的顺序排序
    String operationPath = MapUtils.getString(eocInfo, "operationPath");
    // Each colon-separated id gets its index. With "a:b:c", rows mapped to a sort first and rows
    // mapped to c sort last, so c's values are merged last and win.
    if (StringUtils.isNotEmpty(operationPath)) {
      String[] order = operationPath.split(":");
      Map<String, Integer> orderMap = new HashMap<>();
      for (int i = 0; i < order.length; i++) {
        orderMap.put(order[i], i);
      }
      eocList.sort(Comparator.comparingInt((T item) -> {
        Object eval = JSONPath.eval(item.getEocInfo(), "$.operation_unit_v2.eoc_mapping_id");
        return orderMap.get(String.valueOf(eval));
      }));

    }

    // Inserting at index 0 in reverse order gives the final sequence system, tenantPlugin, tenant,
    // then the sorted eoc rows, which makes system the base when it is present.
    if (tenant != null) {
      eocList.add(0, tenant);
    }
    if (tenantPlugin != null) {
      eocList.add(0, tenantPlugin);
    }
    if (system != null) {
      eocList.add(0, system);
    }
    MergePolicy mergePolicy = MergePolicyBuilder.getPolicy(c.getName());
    result = mergeEntity0(mergePolicy, eocList);
    return result;
  }

  /**
   * 顺序处理合并 如果映射为map或者Object类型 递归调用方法处理 合并 直到非上述基本类型
   *
   * @param sources
   * @param <T>
   * @return
   */
  private static <T extends TenantObject> T mergeEntity0(MergePolicy mergePolicy, T... sources) {
    T t = null;
    // Null sources are effectively skipped: a null before the base leaves t null, and mergeObject
    // ignores a null source after it. An empty or all-null input returns null.
    for (T source : sources) {
      if (null == t) {
        t = source;
      } else {
        mergeObject(source, t, mergePolicy);
      }
    }
    return t;
  }

  /**
   * Same ordered fold as the varargs form, used when the sequence is built as a list.
   */
  private static <T extends TenantObject> T mergeEntity0(MergePolicy mergePolicy, List<T> sources) {
    T t = null;
    for (T source : sources) {
      if (null == t) {
        t = source;
      } else {
        mergeObject(source, t, mergePolicy);
      }
    }
    return t;
  }

  /**
   * 合并对象中非空属性
   *
   * @param source        源对象
   * @param to            要合并到的对象
   * @param excludeFields 要排除的属性
   */
  public static void mergeObjectSimple(Object source, Object to, Set excludeFields) {
    if (null == source || null == to) {
      return;
    }
    // 判断是否为Map或者Object类型
    if (!isMapOrObject(source)) {
      return;
    }
    Set<String> excludes = excludeFields;
    if (null == excludes) {
      excludes = new HashSet<>();
    }
    // When source is a Map, the target must also be a Map, because it is cast without a check.
    // Each non-null, non-excluded entry overwrites the target's entry.
    if (source instanceof Map) {
      Map sourcemap = (Map) source;
      Map tomap = (Map) to;
      for (Object k : sourcemap.keySet()) {
        Object v = sourcemap.get(k);
        if (null == v) {
          continue;
        }
        if (excludes.contains(k)) {
          continue;
        }
        if ("lang".equals(k) && k instanceof Map && null != tomap.get(k)) {
          tomap.putAll((Map) v);
          continue;
        }
        tomap.put(k, v);
      }
      return;
    }
    // Per field, null source values are skipped, a null target field takes the source value,
    // non-empty maps are shallow-merged into the target's map, and other values overwrite. A
    // failure on one field is logged and the loop continues.
    List<Field> fieldList = ServiceUtils.getFields(source.getClass());
    for (Field f : fieldList) {
      try {
        f.setAccessible(true);
        Object value = f.get(source);
        if (null == value) {
          continue;
        }
        if (excludes.contains(f.getName())) {
          continue;
        }
        Object value2 = f.get(to);
        if (value2 == null) {
          f.set(to, value);
          continue;
        }
        if (value instanceof Map) {
          Map mv = (Map) value;
          Map mv2 = (Map) value2;
          if (!mv.isEmpty()) {
            // For an Activity config, the source entries replace the target's, including approve.
            // The old target approve entries are then copied back over the source approve map:
            // with source approve {a:1,b:1} and target approve {b:2}, the target ends with
            // {a:1,b:2}. This also mutates the source's approve map.
            if (source instanceof Activity && "config".equals(f.getName())) {
              // ref-----activity-----approve  特殊处理
              Map approve = (Map) mv.get("approve");
              Map approve2 = (Map) mv2.get("approve");
              mv2.putAll(mv);
              if (null != approve && null != approve2) {
                approve.putAll(approve2);
              }
              continue;
            }
            mv2.putAll(mv);
            f.set(to, mv2);
          }
        } else {
          f.set(to, value);
        }
      } catch (Exception e) {
        log.error(e.toString());
      }
    }
  }

  /**
   * 合并对象中非空属性
   *
   * @param source 源对象
   * @param to     要合并到的对象
   */
  public static void mergeObject(Object source, Object to, MergePolicy policy) {
    if (null == source || null == to) {
      return;
    }
    // 判断是否为Map或者Object类型
    if (!isMapOrObject(source)) {
      return;
    }
    // 防止递归导致出现malform
    if (policy.getParsed().contains(source)) {
      return;
    }
    policy.getParsed().add(source);
    // The incoming path is kept so that each child path is built from it and the policy can be
    // reset to it after recursion.
    String parent = policy.getPath();
    if (source instanceof Map) {
      Map sourcemap = (Map) source;
      // A bean target is edited as a map copy from beanToMap and written back through
      // fillBeanWithMap after the loop. Without that write-back, changes to the copy would be
      // lost.
      Map tomap = to instanceof Map ? (Map) to : BeanUtil.beanToMap(to);
      sourcemap.forEach((k, v) -> {
        String path1 = parent + "." + k;
        if (null == v) {
          return;
        }
        if (policy.getExcludes().contains(k)) {
          return;
        }
        Object v2 = tomap.get(k);
        // Recursion happens only for a nested map or object whose child path the policy matches
        // and whose target counterpart exists. Any other value replaces the target entry whole.
        if (isMapOrObject(v) && policy.pathMatch(path1) && v2 != null) {
          // The policy path is set to the child path before recursing and restored to the parent
          // path afterward, so later siblings and sources read the parent path.
          policy.setPath(path1);
          mergeObject(v, v2, policy);
          policy.setPath(parent);
        } else {
          tomap.put(k, v);
        }

      });
      if (!(to instanceof Map)) {
        BeanUtil.fillBeanWithMap(tomap, to, true);
      }
      return;
    }
    // Excluded names are checked before the value is read, so the policy excludes apply to bean
    // fields the same way they apply to map keys.
    List<Field> fieldList = ServiceUtils.getFields(source.getClass());
    for (Field f : fieldList) {
      try {
        f.setAccessible(true);
        String name = f.getName();
        if (policy.getExcludes().contains(name)) {
          continue;
        }
        Object value = f.get(source);
        if (null == value) {
          continue;
        }
        Object value2 = f.get(to);
        if (value2 == null) {
          f.set(to, value);
          continue;
        }
        String path = parent + "." + f.getName();
        // Matched paths recurse. Unmatched non-empty maps are shallow-merged, non-empty
        // collections replace the target, and empty maps or collections leave the target
        // unchanged. All other non-null values overwrite.
        if (isMapOrObject(value) && policy.pathMatch(path)) {
          policy.setPath(path);
          mergeObject(value, value2, policy);
          policy.setPath(parent);
        } else if (value instanceof Map) {
          Map mv = (Map) value;
          if (!mv.isEmpty()) {
            Map mv2 = (Map) value2;
            mv2.putAll(mv);
            f.set(to, mv2);
          }
        } else if (value instanceof Collection<?>) {
          Collection<?> cv = (Collection) value;
          if (cv.size() > 0) {
            f.set(to, value);
          }
        } else {
          f.set(to, value);
        }
      } catch (Exception e) {
        log.error(e.toString());
      }
    }
  }


  /**
   * 参数对象是map或者object：true，否则：false
   *
   * @param v
   * @return
   */
  public static boolean isMapOrObject(Object v) {
    if (v == null) {
      return false;
    }
    // Collections, arrays and whatever ServiceUtils.isPrimitive accepts count as leaves;
    // everything else, including beans and maps, is treated as mergeable.
    if (v instanceof Collection || v.getClass().isArray() || ServiceUtils.isPrimitive(v.getClass())) {
      return false;
    }
    return true;
  }



  /**
   * 合并对象，source中非空属性覆盖到to中.
   *
   * @param source
   * @param to
   */
  public static void mergeObject(Object source, Object to) {
    // source must be non-null because its class is read first. This overload has no excludes, no
    // recursion and no cycle check; non-null values simply overwrite, except that empty maps and
    // collections are ignored.
    List<Field> fieldList = ServiceUtils.getFields(source.getClass());
    for (Field f : fieldList) {
      try {
        f.setAccessible(true);
        Object value = f.get(source);
        if (null == value) {
          continue;
        }
        if (value instanceof Map) {
          Map mv = (Map) value;
          if (!mv.isEmpty()) {
            Object value2 = f.get(to);
            // When the target's map is null, the source map reference itself is assigned, so both
            // objects then share one map.
            Map mv2 = (Map) value2;
            if (mv2 != null) {
              mv2.putAll(mv);
              f.set(to, mv2);
            } else {
              f.set(to, value);
            }
          }
        } else if (value instanceof Collection<?>) {
          Collection<?> cv = (Collection) value;
          if (cv.size() > 0) {
            f.set(to, value);
          }
        } else {
          f.set(to, value);
        }
      } catch (Exception e) {
        log.error(e.toString());
      }
    }
  }

  /**
   * 合并对象中非空属性重点是拿到的是map不能通过反射拿字段
   *
   * @param init           初始化map(包含着协同合并的元字段)
   * @param obj            要合并的对象
   * @param excludeFields  要排除的属性
   * @return 合并后的map
   */
  public static Map<String, Object> mergeObjectToMap(Map<String, Object> init, Object obj,List<String> excludeFields) {
    // The same init instance is filled and returned. A null obj returns init unchanged.
    if (obj == null) {
      return init;
    }
    if (null == excludeFields) excludeFields = new ArrayList<>();
    if (obj instanceof Map) {
      Map mapObj = (Map) obj;
      // Excluded keys are removed from the caller's map itself before copying, so obj is mutated.
      excludeFields.forEach(f -> mapObj.remove(f));
      init.putAll(mapObj);
    } else {
      // For a bean, only non-null field values are copied, keyed by field name, and they overwrite
      // existing entries in init.
      List<Field> fieldList = ServiceUtils.getFields(obj.getClass());
      for (Field f : fieldList) {
        if (excludeFields.contains(f.getName())) continue;
        try {
          f.setAccessible(true);
          Object value1 = f.get(obj);
          if (null != value1) {
            init.put(f.getName(), value1);
          }
        } catch (Exception e) {
          log.error(e.toString());
        }
      }
    }
    return init;
  }

  /**
   * source追加target中匹配字段的值后返回source
   *
   * @param source        源数据
   * @param target        目标数据
   * @param clazz         类对象
   * @param needField     需要匹配的字段 【正则表达】
   * @param forceReplace  强制替换为target
   * @param <T>           类型参数
   * @return              合并后的source
   */
  public static <T> T mergeObject(T source, T target, Class<T> clazz, String needField, Boolean forceReplace) {
    // Only fields declared directly on clazz, and not on its superclasses, are candidates, and a
    // field is chosen when its whole name matches the needField regex.
    Field[] declaredFields = clazz.getDeclaredFields();
    Arrays.stream(declaredFields)
        .filter(v -> v.getName().matches(needField))
        .forEach(v -> {
          try {
            v.setAccessible(true);
            Object strSource = v.get(source);
            Object strTarget = v.get(target);
            // An empty target value leaves the source value as it is. Otherwise forceReplace takes
            // the target. Without it, the values are joined with a newline unless the source text
            // already contains the target text: "a" and "b" give "a\nb", and merging "a" again
            // changes nothing.
            if (!ObjectUtil.isEmpty(strTarget)) {
              if (forceReplace) {
                strSource = strTarget;
              } else {
                if (!ObjectUtil.isEmpty(strSource)) {
                  if (!String.valueOf(strSource).contains(String.valueOf(strTarget))) {
                    strSource = strSource + "\n" + strTarget;
                  }
                } else {
                  strSource = strTarget;
                }
              }
            }
            v.set(source, strSource);
          } catch (IllegalAccessException e) {
            log.error("合并对象失败", e);
            log.error("入参：source【{}】，target【{}】，clazz【{}】，needField【{}】", source, target, clazz, needField);
          }
        });
    return source;
  }


  /**
   * 根据Key对象属性和源级别属性,去重,优先级高的属性保留
   *
   * @param ts                 源集合数据
   * @param uniqueKeyFunc      唯一key对象属性
   * @param sourceLevelFunc    源级别属性
   * @return                   去重后的集合
   */
  public static <T> List<T> excludeWithSameCode(List<T> ts, Function<T, String> uniqueKeyFunc, Function<T, Integer> sourceLevelFunc) throws DWBusinessException {
    // A LinkedHashMap keeps the first-seen order of keys. On a duplicate key, the smaller level
    // wins, a null level counts as 1000 and a tie keeps the earlier element. For key X with levels
    // 300 then null, the element with 300 is kept.
    List<T> list = ts.stream().collect(Collectors.toMap(uniqueKeyFunc, t -> t,
        (t1, t2) -> Optional.ofNullable(sourceLevelFunc.apply(t1)).orElse(1000) <= Optional.ofNullable(sourceLevelFunc.apply(t2)).orElse(1000) ? t1 : t2
        , LinkedHashMap::new)).values().stream().collect(Collectors.toList());
    return new ArrayList<>(list);
  }

}
