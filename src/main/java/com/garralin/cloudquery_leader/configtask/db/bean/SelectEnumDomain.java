/*
 * Wraps an EnumDomain as a node in a selectable tree, with selected and expanded flags and
 * optional child nodes. setTreeSel pushes selection down to every descendant, and
 * setTreeSelByChild pulls it up from direct children. getSeledEnumDomains collects the selected
 * descendants in depth-first order.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import android.util.Log;

import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;

import java.util.ArrayList;
import java.util.List;

public class SelectEnumDomain {

    private EnumDomain enumDomain;

    private boolean isSel = false;

    private boolean isExpand = true;

    private List<SelectEnumDomain> childEnumDomains;

    public SelectEnumDomain(EnumDomain enumDomain){
        this.enumDomain = enumDomain;
    }

    public SelectEnumDomain(EnumDomain enumDomain,boolean isSel,List<SelectEnumDomain> childEnumDomains){
        this.enumDomain = enumDomain;
        this.isSel = isSel;
        this.childEnumDomains = childEnumDomains;
    }

    public SelectEnumDomain(EnumDomain enumDomain,boolean isSel){
        this.enumDomain = enumDomain;
        this.isSel = isSel;
    }

    /**
     * Copies the wrapped domain and each child recursively and keeps isSel. isExpand is not passed
     * on, so the copy starts expanded.
     */
    public SelectEnumDomain copy(){
        EnumDomain domain = enumDomain != null ? enumDomain.copy() : null;
        SelectEnumDomain copyEnumDomain = new SelectEnumDomain(domain,isSel);
        if(childEnumDomains != null){
            List<SelectEnumDomain> copyList = new ArrayList<>();
            for(SelectEnumDomain enumDomain : childEnumDomains){
                copyList.add(enumDomain.copy());
            }
            copyEnumDomain.setChildEnumDomains(copyList);
        }
        Log.i("haha","copy: "+copyEnumDomain.toString());
        return copyEnumDomain;
    }

    /**
     * Returns null when there is no child list, and an empty list when no child is selected. An
     * unselected child hides its whole subtree: children A (selected, with selected A1) and B
     * (unselected, with selected B1) give [A, A1].
     */
    public List<EnumDomain> getSeledEnumDomains(){
        if(childEnumDomains == null)
            return null;
        List<EnumDomain> selDomains = new ArrayList<>();
        for(SelectEnumDomain enumDomain : childEnumDomains){
            if(!enumDomain.isSel){
                continue;
            }
            selDomains.add(enumDomain.getEnumDomain());
            if(enumDomain.getSeledEnumDomains() != null){
                selDomains.addAll(enumDomain.getSeledEnumDomains());
            }
        }
        return selDomains;
    }

    public List<SelectEnumDomain> getChildEnumDomains() {
        return childEnumDomains;
    }

    public EnumDomain getEnumDomain() {
        return enumDomain;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setChildEnumDomains(List<SelectEnumDomain> childEnumDomains) {
        this.childEnumDomains = childEnumDomains;
    }

    public void setEnumDomain(EnumDomain enumDomain) {
        this.enumDomain = enumDomain;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    /**
     * Sets this node and, recursively, every descendant to the same value.
     */
    public void setTreeSel(boolean sel) {
        isSel = sel;
        if(childEnumDomains != null){
            for(SelectEnumDomain childEnumDomain : childEnumDomains){
                childEnumDomain.setTreeSel(isSel);
            }
        }
    }

    /**
     * Looks only at direct children. The node becomes selected if every child is selected, and
     * also when there are no children or the list is null. For deeper trees, call it from the
     * bottom up. Children [selected, unselected] give false.
     */
    public void setTreeSelByChild(){
        boolean b = true;
        if(childEnumDomains != null){
            for(SelectEnumDomain enumDomain : childEnumDomains){
                if(!enumDomain.isSel()){
                    b = false;
                }
            }
        }
        isSel = b;
    }

    @Override
    public java.lang.String toString() {
        StringBuilder result = new StringBuilder();
        // Reports a child count of 0 when the child list is null.
        result.append("select  ").append(enumDomain)
                .append(", child size: ").append(childEnumDomains == null ? 0 : childEnumDomains.size());
        return result.toString();
    }
}
