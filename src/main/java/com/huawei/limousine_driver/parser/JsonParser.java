/*
 * Deserializes JSON strings with one Jackson ObjectMapper shared by every instance, set up to skip
 * unknown properties and accept raw control characters inside strings. Some methods read the whole
 * string. Others first unwrap the "data" field, or "fuelDeclareList" when "data" is absent,
 * through getDataJsonString, and parserPage also reads the nested "content" array. Each public
 * method catches any exception, prints it and returns null instead of throwing.
 */
package com.huawei.limousine_driver.parser;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonParser<T> {
	/**
	 * Configured once in the static block below; all parser instances and type parameters use this
	 * same mapper.
	 */
	protected static ObjectMapper objectMapper = new ObjectMapper();
	static {
		// Fields in the JSON that the target class lacks are ignored instead of failing the whole
		// read.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objectMapper.configure(com.fasterxml.jackson.core.JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
	}

	public T parser(String content, Class<T> valueType) {
		T obj = null;
		try {
			obj = objectMapper.readValue(content, valueType);
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	public Result parserResult(String content) {
		Result obj = null;
		try {
			obj = objectMapper.readValue(content, Result.class);
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Reads the page fields from the unwrapped object as a raw Page, then reads its "content"
	 * array again as T[] and puts that in place of the untyped content. If either read fails, the
	 * result is null.
	 */
	public Page<T> parserPage(String content, Class<T[]> valueType) {
		Page<T> obj = null;
		try {
			obj = objectMapper.readValue(getDataJsonString(content), Page.class);
			T[] voArray = objectMapper.readValue(getContentJsonString(content), valueType);
			// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add to
			// or remove from the page content.
			obj.setContent(Arrays.asList(voArray));
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	public List<T> parserList(String content, Class<T[]> valueType) {
		List<T> obj = null;
		try {
			T[] voArray = objectMapper.readValue(getDataJsonString(content), valueType);
			// Copied into an ArrayList so that the returned list can be resized.
			obj = new ArrayList<T>(Arrays.asList(voArray));
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public List<T> parserListWithoutResult(String content, Class<T[]> valueType) {
		List<T> obj = null;
		try {
			T[] voArray = objectMapper.readValue(content, valueType);
			obj = new ArrayList<T>(Arrays.asList(voArray));
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public T parserEntity(String content, Class<T> valueType) {
		T obj = null;
		try {
			obj = objectMapper.readValue(getDataJsonString(content), valueType);
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Unlike parserEntity, the whole string is read as the entity with no "data" unwrapping.
	 */
	public T parserEntityEx(String content, Class<T> valueType) {
		T obj = null;
		try {
			obj = objectMapper.readValue(content, valueType);
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	

	/**
	 * path never returns null; an absent key yields a missing node, and that is what triggers the
	 * fallback. For {"code":"0","data":[1,2]} the result is "[1,2]".
	 */
	private String getDataJsonString(String content) throws JsonParseException, JsonMappingException, IOException {
		JsonNode jsonNode = objectMapper.readValue(content, JsonNode.class);
		JsonNode node = jsonNode.path("data");
		if(node.isMissingNode()) {
			node = jsonNode.path("fuelDeclareList");
		}
		return node.toString();
	}

	private String getContentJsonString(String content) throws JsonParseException, JsonMappingException, IOException {
		JsonNode jsonNode = objectMapper.readValue(content, JsonNode.class);
		JsonNode node = jsonNode.path("data").path("content");
		// The fallback depends only on whether "data" is present. A "data" object without
		// "content" does not fall back to fuelDeclareList.content.
		if(jsonNode.path("data").isMissingNode()) {
			node = jsonNode.path("fuelDeclareList").path("content");
		}
		
		return node.toString();
	}
}
