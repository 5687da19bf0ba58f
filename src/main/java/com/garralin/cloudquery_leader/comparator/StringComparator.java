/*
 * Orders CloudServiceRoot entries either by their time text or by name, ascending or descending,
 * as fixed by the two constructor flags. Name ordering puts non-numeric names before numeric ones
 * in both directions. Non-numeric names are compared by the strings Tool.getPinYin returns,
 * ignoring case, and numeric names are compared as ints.
 */
package com.garralin.cloudquery_leader.comparator;

import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.regist.Tool;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.Comparator;

public class StringComparator implements Comparator<CloudServiceRoot> {
    boolean is_Ascend;//升序是否
    boolean is_sortTime;//是否按时间排
    public StringComparator(boolean is_Ascend,boolean is_sortTime) {
        this.is_Ascend = is_Ascend;
        this.is_sortTime=is_sortTime;
    }

    @Override
    public int compare(CloudServiceRoot a, CloudServiceRoot b) {
        if(is_sortTime){
            if(is_Ascend){
                // Times compare as strings after passing through StringUtil.getString, so ordering
                // is lexicographic; e.g. a time text of "2" sorts after "10".
                return StringUtil.getString(a.getTime(),"null","").compareTo(StringUtil.getString(b.getTime(),"null",""));
            }else{
                return StringUtil.getString(b.getTime(),"null","").compareTo(StringUtil.getString(a.getTime(),"null",""));
            }
        }else {
            if (is_Ascend) {
                // A non-numeric name goes before a numeric one, and the descending branch returns
                // the same values, so this grouping does not flip with direction.
                if(!StringUtil.isNumeric(a.getName())&& StringUtil.isNumeric(b.getName())){
                    return -1;
                }else if(StringUtil.isNumeric(a.getName())&& !StringUtil.isNumeric(b.getName())){
                    return 1;
                }
                else if(!StringUtil.isNumeric(a.getName())&&  !StringUtil.isNumeric(b.getName())) {
                    return Tool.getPinYin(a.getName()).compareToIgnoreCase(Tool.getPinYin(b.getName()));
                }else if(StringUtil.isNumeric(a.getName())&&  StringUtil.isNumeric(b.getName())) {
                    // Both names are numeric here, so they are parsed and compared by value: "9"
                    // sorts before "10", unlike a plain string comparison.
                    return Integer.valueOf(Integer.parseInt(a.getName())).compareTo(Integer.valueOf(Integer.parseInt(b.getName())));
                }else{
                    return 1;
                }
            } else {
                // Descending reverses order only inside each group, by swapping the operands of
                // the Tool.getPinYin and numeric comparisons.
                if(!StringUtil.isNumeric(a.getName())&&StringUtil.isNumeric(b.getName())){
                    return -1;
                }else if(StringUtil.isNumeric(a.getName())&&!StringUtil.isNumeric(b.getName())){
                    return 1;
                }
                else if(!StringUtil.isNumeric(a.getName())&&  !StringUtil.isNumeric(b.getName())) {
                    String pinYinA = Tool.getPinYin(a.getName());
                    return   Tool.getPinYin(b.getName()).compareToIgnoreCase(pinYinA);
                }else if(StringUtil.isNumeric(a.getName())&&   StringUtil.isNumeric(b.getName())){
                   Integer intA=Integer.parseInt(a.getName());
                   return Integer.valueOf(Integer.parseInt(b.getName())).compareTo(intA);
                }else{
                    return -1;
                }
            }
        }
    }
}
