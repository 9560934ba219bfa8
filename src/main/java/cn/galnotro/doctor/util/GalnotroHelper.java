/*
 * Sends a request to the server and turns the JSON reply into a ResponseResult. buildParams first
 * builds a sorted form string: it replaces chosen fields with DES ciphertext and adds an MD5
 * signature over the sorted pairs plus the key. request sends that string as a GET query or a POST
 * form body and reads the body even on HTTP errors. It then pulls success, msg and data from the
 * root object. The requestSigle and requestList variants differ only in the Jackson type they
 * build for data, and every call blocks on network I/O.
 */
package cn.galnotro.doctor.util;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.galnotro.doctor.bean.ResponseResult;

/**
 * 服务器接口请求：参数加密、签名，返回的JSON {"success","msg","data"} 转为ResponseResult。
 * 在后台线程调用；从不返回null，网络或解析失败时为 (false, "网络连接失败", null)。
 */
public class GalnotroHelper {

	private static final String NET_ERROR = "网络连接失败";
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * One shared ObjectMapper, configured once in the static block before any request runs, so
	 * unknown fields in data are ignored instead of failing the bind.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * 请求单个对象
	 *
	 * @param type          data的类型
	 * @param path          接口相对路径，如 "doctor/login.json"
	 * @param params        请求参数
	 * @param keys          密钥（加密及签名）
	 * @param encryptFields 需要加密的参数名，可为null
	 * @param isGet         true: GET, false: POST
	 */
	public static <T> ResponseResult<T> requestSigle(Class<T> type, String path, Map<String, ?> params,
			String keys, List<?> encryptFields, boolean isGet) {
		return requestSigle(type, path, params, keys, encryptFields, null, isGet);
	}

	/**
	 * 请求单个对象，可附加请求头（headers为null时不附加）
	 */
	public static <T> ResponseResult<T> requestSigle(Class<T> type, String path, Map<String, ?> params,
			String keys, List<?> encryptFields, Map<String, String> headers, boolean isGet) {
		// String targets are flagged so that non-text data can come back as raw text instead of
		// failing to bind.
		return request(mapper.getTypeFactory().constructType(type), String.class.equals(type), path, params,
				keys, encryptFields, headers, isGet);
	}

	/**
	 * 请求列表，成功时data不为null
	 */
	public static <T> ResponseResult<List<T>> requestList(Class<T> type, String path, Map<String, ?> params,
			String keys, List<?> encryptFields, boolean isGet) {
		// Lists bind to an ArrayList of the element type, with asText false, so even string lists
		// go through Jackson.
		ResponseResult<List<T>> result = request(
				mapper.getTypeFactory().constructCollectionType(ArrayList.class, type), false, path, params,
				keys, encryptFields, null, isGet);
		// A successful reply with missing or null data becomes an empty list, so callers can
		// iterate without a null check.
		if (result.getSuccess() && result.getData() == null) {
			result.setData(new ArrayList<T>());
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static <T> ResponseResult<T> request(JavaType javaType, boolean asText, String path,
			Map<String, ?> params, String keys, List<?> encryptFields, Map<String, String> headers, boolean isGet) {
		HttpURLConnection conn = null;
		try {
			String query = buildParams(params, keys, encryptFields);
			// One leading slash is stripped because SERVER_URL already ends with one; for example,
			// /doctor/a.json is appended as doctor/a.json.
			String url = Config.SERVER_URL + (path.startsWith("/") ? path.substring(1) : path);
			if (isGet && query.length() > 0) {
				// Joins with & when the path already carries a query string.
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (isGet) {
				conn.setRequestMethod("GET");
			} else {
				// The body is encoded first because the fixed length must be its byte count, not
				// its character count; Chinese text makes the two differ.
				byte[] body = query.getBytes(CHARSET);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}

			int code = conn.getResponseCode();
			// For 4xx and 5xx codes, the error stream is read because the server may still send a
			// JSON reply there; getInputStream would throw instead.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return new ResponseResult<T>(false, NET_ERROR, null);
			}
			String text = new String(HttpHelper.readAll(in), CHARSET);
			JsonNode root = mapper.readTree(text);
			// A non-200 reply is accepted only if its root object has a success field. Anything
			// else, including a non-object root, is logged with the body and reported as a network
			// error.
			if (root == null || !root.isObject() || (code != HttpURLConnection.HTTP_OK && !root.has("success"))) {
				LogHelper.v(path + " " + code + " " + text);
				return new ResponseResult<T>(false, NET_ERROR, null);
			}

			// path gives a missing node for an absent success field, and asBoolean on it is false,
			// so an absent field means failure.
			boolean success = root.path("success").asBoolean();
			JsonNode msgNode = root.get("msg");
			// An absent or null msg becomes an empty string, so msg is never null.
			String msg = msgNode == null || msgNode.isNull() ? "" : msgNode.asText();
			JsonNode dataNode = root.get("data");
			T data = null;
			if (dataNode != null && !dataNode.isNull()) {
				// Only non-textual data for String targets takes this branch; for example, data 42
				// gives "42", and data {"a":1} gives its JSON text.
				if (asText && !dataNode.isTextual()) {
					// String类型：数字等取文本，对象取JSON文本
					data = (T) (dataNode.isValueNode() ? dataNode.asText() : dataNode.toString());
				} else {
					data = (T) mapper.readValue(dataNode, javaType);
				}
			}
			return new ResponseResult<T>(success, msg, data);
		} catch (Exception e) {
			// Any URL, I/O or JSON failure becomes the same network-error result, so the method
			// does not throw.
			LogHelper.v(path + " " + e);
			return new ResponseResult<T>(false, NET_ERROR, null);
		} finally {
			// Disconnects on every path, including the early returns above.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 参数转文本（null为""），加密字段替换为DES密文并以 _enc 列出，再加 _sign 签名，最后URL编码
	 */
	static String buildParams(Map<String, ?> params, String keys, List<?> encryptFields)
			throws UnsupportedEncodingException {
		// The TreeMap sorts names, which fixes the order for both the signature string and the
		// sent query.
		TreeMap<String, String> values = new TreeMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				// Null keys are skipped; null values become empty strings so that they still take
				// part in signing.
				if (entry.getKey() == null) {
					continue;
				}
				values.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
			}
		}
		// Caller-supplied _sign and _enc are dropped, so only the values computed here are sent.
		values.remove("_sign");
		values.remove("_enc");

		// The LinkedHashSet keeps the listed order and drops duplicates, so a field named twice is
		// encrypted once. Names that are not among the parameters are ignored.
		LinkedHashSet<String> encNames = new LinkedHashSet<String>();
		if (encryptFields != null) {
			for (Object field : encryptFields) {
				String name = String.valueOf(field);
				if (values.containsKey(name) && encNames.add(name)) {
					values.put(name, DESHelper.encryptToBase64(values.get(name), keys));
				}
			}
		}
		if (!encNames.isEmpty()) {
			StringBuilder enc = new StringBuilder();
			for (String name : encNames) {
				if (enc.length() > 0) {
					enc.append(',');
				}
				enc.append(name);
			}
			// _enc lists the encrypted names comma-separated in encryptFields order; for example,
			// fields pwd then phone give pwd,phone. It is signed like the other values.
			values.put("_enc", enc.toString());
		}

		// The signature input is each sorted name=value& pair, unencoded, followed by the key; for
		// example, {a=1, b=2} with key K signs a=1&b=2&K.
		StringBuilder sign = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			sign.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		sign.append(keys == null ? "" : keys);
		// _sign is added after hashing, so it is not part of its own input, and it takes its
		// sorted place in the query.
		values.put("_sign", md5(sign.toString()));

		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			// Names and values are URL-encoded only for transport; the signature was computed over
			// the unencoded text.
			query.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(entry.getValue(), CHARSET));
		}
		return query.toString();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(CHARSET));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// A hashing failure is rethrown unchecked and ends in request's catch as a network
			// error.
			throw new IllegalStateException(e);
		}
	}
}
