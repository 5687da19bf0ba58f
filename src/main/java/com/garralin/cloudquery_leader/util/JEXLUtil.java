/*
 * Evaluates JEXL expressions against a map of variables. calculateResult returns the raw value,
 * and parseResult reports whether one evaluation comes out as "true". parseListResult repeats that
 * check while adding name/value overrides from a list, and falls back to parseResult when the list
 * is empty. Each call builds its own engine and context, so calls share no state. Evaluation
 * errors are printed and turned into null or false.
 */
package com.garralin.cloudquery_leader.util;

import android.text.TextUtils;
import android.util.Log;

import org.apache.commons.collections4.MultiMapUtils;
import org.apache.commons.collections4.MultiValuedMap;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

public class JEXLUtil {

    /**
     * 计算表达式结果
     */
    public static <T> T calculateResult(String fieldAndValue,Map<String, Object> map) {
        // Returns null for a null map or an empty expression; otherwise every map entry becomes a
        // context variable.
        if(map==null||TextUtils.isEmpty(fieldAndValue)) return null;
        JexlEngine jexlEngine = new JexlBuilder().create();
        JexlContext context = new MapContext();
        for(String key : map.keySet()){
            //动态将参数加入到jexlContext
            context.set(key, map.get(key));
        }
        T value = null;
        try {
            JexlExpression expression = jexlEngine.createExpression(fieldAndValue);
            // The cast to T is unchecked and erased, so a wrong type only fails with
            // ClassCastException where the caller assigns the result; parse or evaluation errors
            // leave value null.
            value = (T) expression.evaluate(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /*
    * 解析多行设置,其中一个满足条件就返回true
    **/
    public static boolean parseListResult(String fieldAndValue, Map<String, Object> infoMap,List<String> fieldAndValueList) {
        if(infoMap==null||TextUtils.isEmpty(fieldAndValue)) return false;
        JexlEngine jexlEngine = new JexlBuilder().create();
        JexlContext context = new MapContext();
        Log.i("jdoe-->","parseResult --> "+fieldAndValue);
        // A null fieldAndValueList throws from size() inside this try, and the method then returns
        // false.
        try {
            // With no entries the condition is run once over infoMap, as parseResult does.
            if(fieldAndValueList.size()==0){
                return parseResult(fieldAndValue, infoMap);
            }
            // Compiled once here and reused for every list entry below.
            JexlExpression expression = jexlEngine.createExpression(fieldAndValue);
            // Every key of infoMap is set before the expression is run; the engine is strict, so
            // a run with a key still unset would throw and end the check as false.
            for(String key : infoMap.keySet()){
                //动态将参数加入到jexlContext
                context.set(key, infoMap.get(key));
            }
            // Each entry is "name,value" and the value is set as a String over the one from
            // infoMap. Entries accumulate, so with ["a,1","b,2"] the second evaluation sees both
            // a and b.
            for(String filedAndValue:fieldAndValueList){
                // split drops trailing empty strings, so an entry like "a," or "a" has no ss[1];
                // the exception stops the loop and the method returns false even if a later entry
                // would match.
                String[] ss = filedAndValue.split(",");
                context.set(ss[0],ss[1]);
                Object value = expression.evaluate(context);
                Log.i("jdoe-->","fieldAndValue --> "+fieldAndValue+" ====> " +value);
                // Only a Boolean true or the String "true" passes; any other value, including
                // null, moves on to the next entry.
                if(String.valueOf(value).equals("true")){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * 是否满足条件
     **/
    public static boolean parseResult(String fieldAndValue, Map<String, Object> infoMap) {
        if(infoMap==null||TextUtils.isEmpty(fieldAndValue)) return false;
        JexlEngine jexlEngine = new JexlBuilder().create();
        JexlContext context = new MapContext();
        Log.i("jdoe-->","parseResult --> "+fieldAndValue);
        String debugStr = null;
        for(String key : infoMap.keySet()){
            //动态将参数加入到jexlContext
            context.set(key, infoMap.get(key));
            debugStr += "["+key+","+ infoMap.get(key)+"],";
        }
        try {
            JexlExpression expression = jexlEngine.createExpression(fieldAndValue);
            Object value = expression.evaluate(context);
            Log.i("jdoe-->","fieldAndValue --> "+fieldAndValue+" ====> " +value);
            // Matches Boolean true or the text "true"; numbers and other non-boolean results give
            // false.
            if(String.valueOf(value).equals("true")){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public void givenUnmodifiableMultiValuedMap() {
        MultiValuedMap<String, String> originalMultiValuedMap = new ArrayListValuedHashMap<>();
        originalMultiValuedMap.put("key1", "value1");
        originalMultiValuedMap.put("key1", "value2");
        MultiValuedMap<String, String> multiValuedMap = MultiMapUtils.unmodifiableMultiValuedMap(originalMultiValuedMap);
        multiValuedMap.put("key1", "value3");
    }
}
