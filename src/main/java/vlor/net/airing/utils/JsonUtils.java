/*
 * Converts between JSON text and Java objects through a shared Jackson ObjectMapper that the
 * static block configures once. Every method catches exceptions, prints them and returns null, so
 * callers must treat null as failure. fromJsonList builds its own mapper and uses
 * parameterizedTypeOf to describe an ArrayList of the element class at runtime. This is needed
 * because the type variable T alone is erased.
 */
package vlor.net.airing.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
	public static boolean enabled = true;
	public static ObjectMapper mapper;

	static {
		mapper = new ObjectMapper();
		// When reading, field names without quotes are accepted, and JSON properties with no
		// matching field are ignored instead of failing the read.
		mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * 将对象转换为Json字符串
	 * @param obj 需要转换的对象
	 * @return 转换后的Json字符串
	 */
	public static String toJson(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}

	/**
	 * 将Json字符串转换为Java对象
	 * @param json json字符串
	 * @param objClass 需要转换的对象类型
	 */
	public static <T> T fromJson(String json, Class<T> objClass) {
		try {
			return mapper.readValue(json, objClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 *
	 * @param json json字符串
	 * @param type 通过new TypeReference<ArrayList<T>>(){}匿名类的方式来获取
	 */
	public static <T> T fromJsonType(String json, TypeReference type) {
		try {
			return (T) mapper.readValue(json,type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static <T> ArrayList<T> fromJsonList(String json, final Class<T> objClass){
		// This local mapper keeps Jackson's default settings, so unlike the shared mapper it fails
		// on unquoted names and unknown properties.
		ObjectMapper mapper = new ObjectMapper();

		ArrayList<T> list = null;
		try {
			list = (ArrayList<T>) mapper.readValue(json , new TypeReference<List<T>>(){
				@Override
				public Type getType() {
					return parameterizedTypeOf(ArrayList.class, objClass);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ParameterizedType parameterizedTypeOf(final Class<?> rawType,
														final Type... typeArguments) {
		// A minimal ParameterizedType with no owner type, which is enough for Jackson to resolve a
		// top-level generic class such as ArrayList<Foo>.
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return rawType;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return typeArguments;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}


		};

	}
}
