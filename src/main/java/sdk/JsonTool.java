/*
 * Turns JSON text into a flat string map, and turns Java objects into JSON by hand through
 * reflection. ObjToJson, parseObjToJson and parseListToJson call one another recursively and
 * append to one shared StringBuffer. isValue decides whether a value is written bare or wrapped in
 * braces. getAllFields supplies an object's own non-static, non-final fields, and fields that hold
 * null are left out of the output.
 */
package sdk;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTool {
    /**
     * Returns null for null or empty input and for text that is not a JSON object; each top-level
     * value, including a nested object or array, is stored through optString as text.
     */
    public static Map<String, String> convertToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            Iterator<String> nameItr = jsonObj.keys();
            String name;
            String value;
            while (nameItr.hasNext()) {
                name = nameItr.next();
                value = jsonObj.optString(name);
                map.put(name, value);
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Obj转换为json格式
     *
     * @param obj obj
     * @return Json
     */
    public static String ObjToJson(Object obj) {
        // A null object yields an empty string, not "null".
        String resultJson = "";
        if (null != obj) {
            StringBuffer sb = new StringBuffer();
            // 如果传入对象是List类型 则拼成Json数组格式
            if (obj instanceof java.util.List) {
                sb.append("[");
                List<?> temp = (List<?>) obj;
                for (int j = 0; j < temp.size(); j++) {
                    if (!isValue(temp.get(j))) {
                        sb.append("{");
                    }
                    parseObjToJson(sb, temp.get(j), true);
                    if (!isValue(temp.get(j))) {
                        sb.append("}");
                    }
                    // 最后一个值后面不要加逗号
                    if (j < temp.size() - 1) {
                        sb.append(",");
                    }
                }
                sb.append("]");
            } else {
                // For a single object, parseObjToJson adds the surrounding braces itself.
                parseObjToJson(sb, obj, false);
            }
            resultJson = sb.toString();
        }
        return resultJson;
    }

    /**
     * 单个实体对象解析
     *
     * @param sb
     * @param obj
     */
    private static void parseObjToJson(StringBuffer sb, Object obj,
                                       boolean isList) {
        if (null == sb || null == obj)
            return;

        if (!isList) {
            sb.append("{");
        }
        List<Field> fields = new ArrayList<>();
        // Only fields declared on the object's own class are read; inherited fields are not
        // included.
        getAllFields(obj.getClass(), fields);

        // Plain values and objects without instance fields go to the value branch below;
        // everything else is written as name/value pairs.
        if (!isValue(obj) && !fields.isEmpty()) {
            // 已输出过字段时才在前面加逗号，避免末尾字段为null时多出逗号
            boolean hasField = false;
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                String fName = f.getName();
                Object fObj = null;
                try {
                    // setAccessible lets private fields be read; if reading still fails, fObj
                    // stays null and the field is skipped like a null one.
                    f.setAccessible(true);
                    fObj = f.get(obj);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (null != fObj) {
                    if (hasField) {
                        sb.append(",");
                    }
                    hasField = true;
                    sb.append("\"");
                    sb.append(fName);
                    sb.append("\":");
                    // 判断是不是基本类型或(integer, double, long, boolean, string)
                    if (fObj instanceof Integer
                            || fObj instanceof Double
                            || fObj instanceof Long
                            || fObj instanceof Boolean) {
                        sb.append(fObj.toString());
                    } else if (fObj instanceof String || fObj instanceof UUID || fObj instanceof Enum) {
                        sb.append(JSONObject.quote(fObj.toString()));
                    } else if (fObj instanceof List) {
                        parseListToJson(sb, fObj);
                    } else {
                        // Any other object is written as a nested object with its own braces, for
                        // example "inner":{"id":7}.
                        parseObjToJson(sb, fObj, false);
                    }
                }
            }
        } else {
            // 判断是不是基本类型或(integer, double, long, boolean, string)
            if (obj instanceof Integer || obj instanceof Double
                    || obj instanceof Long || obj instanceof Boolean) {
                sb.append(obj.toString());
            } else if (obj instanceof String || obj instanceof UUID) {
                sb.append(JSONObject.quote(obj.toString()));
            }
        }
        if (!isList) {
            sb.append("}");
        }
    }

    /**
     * List集合解析 List<User> userList = new ArrayList<>(); 则Json格式为
     * [{"":"","":""},{"":""},{"":"","":""}...]
     *
     * @param sb
     * @param fObj
     */
    private static void parseListToJson(StringBuffer sb, Object fObj) {
        if (null == sb || null == fObj) {
            return;
        }
        // Elements are wrapped and separated the same way as in ObjToJson's list branch.
        List<?> temp = (List<?>) fObj;
        sb.append("[");
        for (int j = 0; j < temp.size(); j++) {
            if (!isValue(temp.get(j))) {
                sb.append("{");
            }
            parseObjToJson(sb, temp.get(j), true);
            if (!isValue(temp.get(j))) {
                sb.append("}");
            }
            if (j != temp.size() - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
    }

    /**
     * 基本类型及字符串只输出值，不加大括号
     */
    private static boolean isValue(Object obj) {
        // Only these six types are written bare; all others get braces.
        return obj instanceof Integer || obj instanceof Double || obj instanceof Long
                || obj instanceof Boolean || obj instanceof String || obj instanceof UUID;
    }

    /**
     * 反射拿到本类声明的字段
     * 过滤掉final和static修饰的
     *
     * @param cs
     * @param fields 保存字段地址
     */
    private static void getAllFields(Class<?> cs, List<Field> fields) {
        if (cs == null){
            return;
        }

        if (fields == null)
            fields = new ArrayList<Field>();

        // getDeclaredFields returns fields in no guaranteed order, so the order of keys in the
        // output can vary.
        Field[] declaredFields = cs.getDeclaredFields();
        for (Field f : declaredFields) {
            //final类字段和static类字段不需要
            if (Modifier.isFinal(f.getModifiers()) || Modifier.isStatic(f.getModifiers())){
                continue;
            }
            fields.add(f);
        }
    }
}
