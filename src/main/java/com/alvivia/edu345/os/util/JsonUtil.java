/*
 * Wraps one shared Jackson ObjectMapper to turn JSON text into objects or typed lists and objects
 * back into JSON, returning null instead of throwing when conversion fails. makeMapper reapplies
 * the settings before each conversion: default field visibility, null properties left out when
 * writing, unknown properties ignored when reading. getList and the getDisposeResult overloads
 * read a table sent as an array of string arrays: the first row gives column names and each later
 * row becomes a ContentValues keyed by them, with empty strings stored as null.
 */
package com.alvivia.edu345.os.util;

import android.content.ContentValues;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.JavaType;

public final class JsonUtil {

    /**
     * Shared by every call; makeMapper reconfigures it in place, and getCollectionType uses it
     * without calling makeMapper.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    public static <T> List<T> fromJsonList(String jsonString, Class<T> clz) {
        List<T> retList = null;
        // Only text whose first character is '{' or '[' is parsed, so null, empty input or leading
        // whitespace returns null at once; fromJson applies the same check.
        if (jsonString != null && !"".equals(jsonString)
                && (jsonString.indexOf("{") == 0 || jsonString.indexOf("[") == 0)) {
            makeMapper();
            try {
                JavaType javaType = getCollectionType(List.class, clz);
                // Builds the type List<clz> so elements bind to clz rather than to generic maps.
                retList = mapper.readValue(jsonString, javaType);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
			}
        }
        return retList;
    }

    public static <T> T fromJson(String jsonString, Class<T> clz) {
    	T t = null;
        if (jsonString != null && !"".equals(jsonString)
                && (jsonString.indexOf("{") == 0 || jsonString.indexOf("[") == 0)) {
            makeMapper();
            try {
                t = mapper.readValue(jsonString, clz);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
			}
        }
        return t;
    }

    /**
     * Writes through a StringWriter and returns null on the caught Jackson or IO errors; unlike
     * the readers it has no catch for other exceptions, so those propagate.
     */
    public static <T> String toJson(T t) {
        makeMapper();
		String jsonString = null;
        StringWriter sw = new StringWriter();
        try {
            mapper.writeValue(sw, t);
            jsonString = sw.toString();
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    private static void makeMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.DEFAULT);
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        // Lets the JSON carry properties the target class lacks without failing the read.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * 根据json获取List<ContentValues>
     *
     * @param result
     * @return
     */
    public static List<ContentValues> getList(String result) {
        List<ContentValues> list = null;
        if (StringHelper.isEmpty(result)) {
            return null;
        }

        // Example: [["id","name"],["1",""]] yields one ContentValues {id=1, name=null}; a header
        // row alone yields an empty list, not null.
        String[][] list1 = fromJson(result, String[][].class);
        if (list1 == null || list1.length == 0) {
            return null;
        }
        list = getDisposeResult(list1);
        return list;
    }

    /**
     * 根据String[][]获取List<ContentValues>
     * 
     * @return
     */
    public static List<ContentValues> getDisposeResult(String[][] list) {
        // Needs at least one row, since list[0] is read first. Each row is read up to the header's
        // length, so a shorter row throws ArrayIndexOutOfBoundsException and cells past the header
        // are ignored.
        String[] first = list[0];
        List<ContentValues> arrs = new ArrayList<ContentValues>();
        int len1 = list.length;
        int len2 = first.length;
        for (int j = 1; j < len1; j++) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < len2; i++) {
                // A repeated header name keeps the value of its last column, because each put
                // overwrites the same key.
                values.put(first[i], "".equals(list[j][i]) ? null : list[j][i]);
            }
            arrs.add(values);
        }
        return arrs;
    }
    /**
     * 根据Json和对应结果返回数据库字段
     *
     * @return
     */
    public static List<ContentValues> getDisposeResult(String json, String[] results) {
        // Unlike getList, empty or unparsable input gives an empty list rather than null.
        List<ContentValues> arrs = new ArrayList<ContentValues>();
        if(StringHelper.isEmpty(json) || StringHelper.isEmpty(results)){
            return arrs;
        }
        // Used as a set of wanted names: header columns not in results are skipped, and names in
        // results that the header lacks simply produce no key.
        HashMap<String ,String> cacheMap = new HashMap<String, String>();
        for(String result : results){
            cacheMap.put(result,result);
        }
        String[][] list = fromJson(json, String[][].class);
        if (list == null || list.length == 0) {
            return arrs;
        }
        String[] first = list[0];
        int len1 = list.length;
        int len2 = first.length;
        for (int j = 1; j < len1; j++) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < len2; i++) {
                if(cacheMap.containsKey(first[i])){
                    values.put(first[i], "".equals(list[j][i]) ? null : list[j][i]);
                }

            }
            // Added even when no column matched, so the list holds one entry per row after the
            // header.
            arrs.add(values);
        }
        return arrs;
    }

    public static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
        return mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
    }


}
