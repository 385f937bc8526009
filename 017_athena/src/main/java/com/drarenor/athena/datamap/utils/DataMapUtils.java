/*
 * Sends outbound HTTP GET and JSON POST calls for the data map module, and also holds helpers for
 * IDs, string joining, object merging and reading table layout data from a PageView. requestString
 * copies the caller's routerKey, token, locale and security-token headers from the current servlet
 * request, falling back to DWServiceContext. It then hands off to postJson or get, both of which
 * send through one lazily built, shared static HttpClient. Spring must run init before the first
 * request so that the optional route planner is in the static field when that client is built.
 * request then maps the returned text onto DapResponse.
 */
package com.drarenor.athena.datamap.utils;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.datamap.povo.DapResponse;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 数据地图外部请求基础工具类
 */
 @Component
public class DataMapUtils {
	private final static Logger log = LoggerFactory.getLogger(DataMapUtils.class);
	/**
	 * Built on first use by getHttpClient and then reused by every request; it is never rebuilt.
	 */
	public static HttpClient httpclient = null;
	/**
	 * Shared by GET and POST: 60 seconds each to connect, to lease a pooled connection and to wait
	 * on the socket, with at most 50 redirects.
	 */
	public static RequestConfig requestConfig = RequestConfig.custom()
			.setConnectTimeout(60000)
			.setConnectionRequestTimeout(60000)
			.setSocketTimeout(60000)
			.setMaxRedirects(50).build();
	/**
	 * Optional bean; when it is absent this stays null and the client is built without a custom
	 * route planner.
	 */
	@Autowired(required = false)
	@Qualifier("dwAttemptHttpLoadbalanceRoute")
	HttpRoutePlanner initHttpRoutePlanner;

	static HttpRoutePlanner httpRoutePlanner  ;

	@PostConstruct
	public void init(){
		// Copies the injected planner into the static field so that static methods can reach it;
		// getHttpClient reads it only once, so a client built before this runs keeps no planner.
		this.httpRoutePlanner = initHttpRoutePlanner;
	}


	/**
	 * Returns an empty DapResponse when requestString yields null; otherwise the body is parsed as
	 * JSON into DapResponse.
	 */
	public static DapResponse request(String url,String httpMethod,Map<String,Object> params){
		DapResponse result = new DapResponse();
		String json = requestString(url,httpMethod,params);
		if(null != json){
			result = JSON.parseObject(json, DapResponse.class);
		}
		return result;
	}
	public static String requestString(String url,String httpMethod,Map<String,Object> params) {
		return requestString(url,httpMethod,params,null);
	}
	/**
	 * The given headers map is written into, so the caller sees the added Host, token and other
	 * entries afterwards; each value is taken from the live servlet request first, and
	 * DWServiceContext fills the gaps.
	 */
	public static String requestString(String url,String httpMethod,Map<String,Object> params,Map<String,String> headers){
		String result = null;
		if(headers==null){
			headers = new HashMap<>();
		}
		try {
			// Host is set from the URL's host; a malformed URL only prints the stack trace and the
			// method carries on without a Host entry.
			URL u = new URL(url);
			String kghost = u.getHost();
			headers.put("Host",kghost);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Needs a servlet request bound to this thread, since the request attributes are cast and
		// dereferenced directly.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String routerKey = request.getHeader("routerKey");
		String token = request.getHeader("token");
		String locale = request.getHeader("locale");
		String securityToken = request.getHeader("security-token");
		// When the servlet request has no token, routerKey and locale are also replaced by the
		// context values, even if the servlet request carried them.
		if(null == token){
			token = (String) DWServiceContext.getContext().getRequestHeader().get("token");
			routerKey = (String) DWServiceContext.getContext().getRequestHeader().get("routerKey");
			locale = (String) DWServiceContext.getContext().getRequestHeader().get("locale");
		}
		// Last fallback for the token: the context's own token, used when neither header source
		// had one.
		if(null == token){
			token = DWServiceContext.getContext().getToken();
		}
		if(null == securityToken){
			securityToken = (String)DWServiceContext.getContext().getRequestHeader().get("security-token");
		}
		if(null != routerKey){
			headers.put("routerKey",routerKey);
		}
		// The same token goes out under two header names.
		if(null != token){
			headers.put("token",token);
			headers.put("digi-middleware-auth-user",token);
		}
		if(null != locale){
			headers.put("locale",locale);
		}
		if(null != securityToken){
			headers.put("security-token",securityToken);
		}
		// Only "post", in any letter case, sends a JSON POST; any other method, e.g. "PUT" or
		// null, is sent as GET with params in the query string.
		if("post".equalsIgnoreCase(httpMethod)){
			log.info("Utils requestString beginning... 入参：{}，{}",url,params);
			result = postJson(url, headers, params);
			log.info("Utils requestString ending... 结果：{}",result);
		}else {
			result = get(url, headers, params);
		}
		return result;
	}
	public static HttpClient getHttpClient() {
		// Route planner and SSL context are fixed at creation for all later calls.
		if(null ==httpclient ){

			SSLContext sslContext = null;
			try {
				sslContext = SSLContext.getInstance("TLS");

				// default trust managers: server certificates are verified
				sslContext.init(null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Pool limits: up to 384 connections per route and 1024 overall.
			httpclient = HttpClients.custom()
					.setMaxConnPerRoute(384)
					.setMaxConnTotal(1024)
					.setSSLContext(sslContext).setRoutePlanner(httpRoutePlanner).build();

		}
		return httpclient ;
	}
	/**
	 * Returns null for a null map; each entry becomes one BasicHeader.
	 */
	private static Header[] toHeader(Map<String,String> headers) {
		if(null != headers ){
			ArrayList<Header> hs = new ArrayList<>();
			headers.forEach((k,v)->{
				hs.add((Header)new BasicHeader(k,v));
			});
			return hs.toArray(new Header[]{});
		}else{
			return null ;
		}
	}
	/**
	 * Reads the whole body as UTF-8 text and then closes the response; an IOException while
	 * reading is rethrown unchecked.
	 */
	public static String get(String url,Map<String,String> headers,Map<String,Object> params){
		String result = null;
		HttpResponse  response = get0(url,toHeader(headers),params);
		//获取响应消息实体
		HttpEntity entity = response.getEntity();
		try {
			result = EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		HttpClientUtils.closeQuietly(response);
		return result;
	}
	/**
	 * Parses the GET body as JSON into the given class.
	 */
	public static <T> T get(String url,Map<String,String> headers,Map<String,Object> params,Class<T> c){
		T result = JSON.parseObject(get(url,headers,params),c);
		return result ;
	}
	public static HttpResponse get0(String url,Header[] headers,Map<String,Object> params){
		// Builds "?k=v&...&" and drops the trailing '&'; values are URL-encoded as UTF-8, keys are
		// appended as given. Example: {a="x y", b=1} on /q gives /q?a=x+y&b=1, in the map's
		// iteration order.
		if(null != params && !params.isEmpty()){
			StringBuilder sb = new StringBuilder() ;
			sb.append("?");
			params.forEach((k,v)->{
				try {

					String sv = v.toString();
					sb.append(k).append("=").append(URLEncoder.encode(sv, "UTF-8")).append("&");
				} catch (UnsupportedEncodingException e1) {
					log.error(e1.getMessage(),e1);
				}
			});
			url+=sb.substring(0,sb.length()-1).toString();
		}
		// The caller must close the returned response; get does so after reading the body.
		HttpGet get = new HttpGet(url) ;
		get.setHeaders(headers);
		get.setConfig(requestConfig);
		HttpResponse response =  null ;
		if(log.isInfoEnabled()){
			log.info("get url="+url+",params="+params);
		}
		try {
			response =  getHttpClient().execute(get) ;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return response ;
	}




	public static String postJson(String url,Map<String,String> headers,Map<String,Object> params){
		String result = null;
		HttpPost httppost = new HttpPost(url);
		httppost.setConfig(requestConfig);
		httppost.setHeaders(toHeader(headers));
		// The whole params map is serialized with fastjson and sent as an application/json body.
		String jsonbody =  JSON.toJSONString(params) ;
		StringEntity myEntity = new StringEntity(jsonbody, ContentType.APPLICATION_JSON);
		httppost.setEntity(myEntity);
		HttpResponse response = null ;
		if(log.isInfoEnabled()){
			log.info("post to:"+url+",and request body="+jsonbody);
		}
		try {
			response =  getHttpClient().execute(httppost) ;
			//获取响应消息实体
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, "UTF-8");
		} catch ( IOException e) {
			log.error(e.getMessage(),e);
			throw new RuntimeException(e);
		} finally{
			// Closed in finally so the pooled connection is released even when reading fails.
			HttpClientUtils.closeQuietly(response);
		}
		if(log.isInfoEnabled()){
			log.info("response from :"+url+",response body="+result);
		}
		return result ;
	}
	/**
	 * A null separator means ","; a null or empty list returns null, not an empty string. Example:
	 * [1, 2, 3] with "-" gives "1-2-3".
	 */
	public static String join(List<?> list,String sep){
		if(null == sep){
			sep=",";
		}
		if(null != list && list.size()>0){
			StringBuilder sb = new StringBuilder() ;
			int len = list.size();
			int last = len-1 ;
			for(int i=0;i<len;i++){
				sb.append(list.get(i));
				if(i<last){
					// 不是最后一个，则需要分隔符
					sb.append(sep);
				}
			}
			return sb.toString() ;
		}
		return null ;
	}

	/**
	 * Fills Spring HttpHeaders with the same header set as requestString, but the token comes from
	 * ServiceUtils.getToken, set replaces existing values, and empty strings are skipped. Any
	 * exception, such as having no bound servlet request, is logged and swallowed, leaving headers
	 * filled only up to that point.
	 */
	public static void requiredHeaders(HttpHeaders headers){
		try {
			HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
			String routerKey = request.getHeader("routerKey");
			String token = ServiceUtils.getToken();
			String locale = request.getHeader("locale");
			String securityToken = request.getHeader("security-token");
			// Here a missing routerKey, not a missing token, triggers the fallback, and it
			// replaces locale too.
			if(null == routerKey){
				routerKey = (String)DWServiceContext.getContext().getRequestHeader().get("routerKey");
				locale = (String)DWServiceContext.getContext().getRequestHeader().get("locale");
			}
			if(null == securityToken ){
				securityToken = (String) DWServiceContext.getContext().getRequestHeader().get("security-token");
			}
			if(!StringUtils.isEmpty(routerKey)){
				headers.set("routerKey",routerKey);
			}

			if(!StringUtils.isEmpty(token)){
				headers.set("token",token);
				headers.set("digi-middleware-auth-user",token);
			}

			if(!StringUtils.isEmpty(locale)){
				headers.set("locale",locale);
			}

			if(!StringUtils.isEmpty(securityToken)){
				headers.set("security-token",securityToken);
			}

		} catch (Exception e) {
			log.error("requiredHeaders error",e);
		}
	}

	/**
	 * A random UUID with its dashes removed, giving 32 hex characters.
	 */
	public static String uuid() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 *
	 * @param source 源头数据
	 * @param target 新数据
	 * @param clazz 实体类的class类型
	 * @param needField 提交新数据后，需要替换（默认）、合并（非置顶转换为数组）、新增（如：ID字段需要新增占位符文字）的字段正则表达式
	 * @return 新的更新后的实体类，用于前端传递会的信息
	 */
	public static <T> T mergeObject(T source, T target, Class<T> clazz, String needField, Boolean forceReplace) {
		// Only fields declared on clazz itself are seen, not inherited ones; needField must match
		// the whole field name, as String.matches requires.
		Field[] declaredFields = clazz.getDeclaredFields();
		Arrays.stream(declaredFields)
				//根据正则表达式对属性进行过滤，只对过滤出来的属性做合并操作
				.filter(v -> v.getName().matches(needField))
				.forEach(v -> {
					try {
						v.setAccessible(true);
						// Cases: an empty target leaves the source value as is; forceReplace
						// copies the target; an empty source takes the target; otherwise the
						// target is appended after a newline unless the source text already
						// contains it. Example: source "a" and target "b" give "a\nb", and merging
						// "b" again changes nothing.
						Object strSource = v.get(source);
						Object strTarget = v.get(target);
						//如果值是目标不为空，src不为空，那么将新数据内容拼接上去
						if (!ObjectUtil.isEmpty(strTarget)) {
							//如果强制替换，则无需拼接，直接将新数据的值设置完
							if (forceReplace) {
								strSource = strTarget;
							} else if (!ObjectUtil.isEmpty(strSource)) {
								//如果src为String类型，且包含了target的ID内容，则不拼接，否则提供合并功能
								if (!String.valueOf(strSource).contains(String.valueOf(strTarget))) {
									// The concatenation yields a String, which is then written
									// back into the field.
									strSource += ("\n" + strTarget);
								}
							} else {
								strSource = strTarget;
							}
						}

						v.set(source, strSource);
					} catch (IllegalAccessException e) {
						log.error("合并对象失败", e);
						log.error("入参：source【{}】，target【{}】，clazz【{}】，needField【{}】", source, target, clazz, needField);
					}
				});
		// The same source instance is returned, changed in place.
		return source;
	}

	public static String getTableLayoutId(PageView pageView) {
		// Round-trips pages through JSON so it can be walked as JSONObject; the "task-detail" page
		// must be present.
		JSONObject pages = JSONObject.parseObject(JSON.toJSONString(pageView.getPages()));
		JSONArray dataStates = pages.getJSONObject("task-detail").getJSONArray("dataStates");
		JSONArray layouts;
		// The first data state's layout takes precedence over the page's own layout; "default" is
		// returned when neither has any entries.
		if (dataStates != null && !dataStates.isEmpty()) {
			layouts = dataStates.getJSONObject(0).getJSONArray("layout");
		} else {
			layouts = pages.getJSONObject("task-detail").getJSONArray("layout");
		}
		if (layouts == null || layouts.isEmpty()) {
			return "default";
		}
		// Returns the id of the first ATHENA_TABLE layout; when there is no such layout,
		// Optional.get throws NoSuchElementException.
		String layoutId = layouts.stream().filter(v -> {
			JSONObject layout = JSONObject.parseObject(JSON.toJSONString(v));
			//必须是表格类型
			if ("ATHENA_TABLE".equals(layout.getString("type"))) {
				return true;
			}
			return false;
		}).findFirst().map(v -> {
			JSONObject layout = JSONObject.parseObject(JSON.toJSONString(v));
			return layout.getString("id");
		}).get();

		return layoutId;
	}

	/**
	 * 获取下拉框域的id
	 * @param pageView
	 * @param fieldName 字段名
	 * @return
	 */
	public static String getSelectorLayoutId(PageView pageView , String fieldName) {
		// Despite its name it returns a column id: in the first ATHENA_TABLE layout, the first
		// columnDef whose first column has a schema equal to fieldName yields that column's id.
		// Layout lookup and the "default" result work as in getTableLayoutId.
		JSONObject pages = JSONObject.parseObject(JSON.toJSONString(pageView.getPages()));
		JSONArray dataStates = pages.getJSONObject("task-detail").getJSONArray("dataStates");
		JSONArray layouts;
		if(dataStates !=null && !dataStates.isEmpty()){
			layouts = dataStates.getJSONObject(0).getJSONArray("layout");
		}else{
			layouts = pages.getJSONObject("task-detail").getJSONArray("layout");//dataStates属性对直接没有value
		}
		if (layouts == null || layouts.isEmpty()) {
			return "default";
		}
		String layoutId = layouts.stream().filter(v ->{
			JSONObject layout = JSONObject.parseObject(JSON.toJSONString(v));
			//必须是表格类型
			if("ATHENA_TABLE".equals(layout.getString("type"))){
				return true;
			}
			return false;
		}).findFirst().map(v->{
			JSONObject layout = JSONObject.parseObject(JSON.toJSONString(v));
			JSONArray columnDefs = layout.getJSONArray("columnDefs");
			String columnDefId = columnDefs.stream().filter(t -> {
				JSONObject columnDef = JSONObject.parseObject(JSON.toJSONString(t));
				// Only the first column of each columnDef is compared, and fieldName must not be
				// null.
				JSONObject column = JSONObject.parseObject(JSON.toJSONString(columnDef.getJSONArray("columns").get(0)));
				if(fieldName.equals(column.getString("schema"))){
					return true;
				}
				return false;
			}).findFirst().map(u -> {
				JSONObject columnDef = JSONObject.parseObject(JSON.toJSONString(u));
				JSONObject column = JSONObject.parseObject(JSON.toJSONString(columnDef.getJSONArray("columns").get(0)));

				return column.getString("id");
			}).get();
			return columnDefId;
		}).get();

		return layoutId;
	}
	/**
	 * Uses the same layout lookup as getTableLayoutId, but returns the schema of the first
	 * ATHENA_TABLE layout that has columnDefs, used as the table's data key.
	 */
	public static String getTableDataKey(PageView pageView){
		JSONObject pages = JSONObject.parseObject(JSON.toJSONString(pageView.getPages()));
		JSONArray dataStates = pages.getJSONObject("task-detail").getJSONArray("dataStates");
		JSONArray layouts;
		if(dataStates !=null && !dataStates.isEmpty()){
			layouts = dataStates.getJSONObject(0).getJSONArray("layout");
		}else{
			layouts = pages.getJSONObject("task-detail").getJSONArray("layout");//dataStates属性对直接没有value
		}
		if(layouts == null || layouts.isEmpty()){
			return "default";
		}
		String tableDataKey = layouts.stream().filter(v ->{
			JSONObject layout = JSONObject.parseObject(JSON.toJSONString(v));
			//必须是表格类型
			if("ATHENA_TABLE".equals(layout.getString("type")) && !CollectionUtils.isEmpty(layout.getJSONArray("columnDefs"))){
				return true;
			}
			return false;
		}).findFirst().map(v->{
			JSONObject layout = JSONObject.parseObject(JSON.toJSONString(v));
			return layout.getString("schema");//layout的  schema对应为  dataKey
		}).get();

		return tableDataKey;
	}
}
