/*
 * Keeps the whole dictionary table in memory. init reads every EnumDomain row once, and the query
 * methods filter that list by dictionary number, level, parent id, id or code, or build
 * parent-child trees from it. Calling getInstance before init yields an empty manager, so every
 * lookup returns nothing.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.db.helper.EnumHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 枚举字典库（EUMN.DB）的内存缓存，init后通过getInstance取用
 */
public class EnumDataManager {
    private static EnumDataManager instance;
    private static Context mContext;
    private static String mDbPath;

    private List<EnumDomain> enumDomains = new ArrayList<>();

    private EnumDataManager() {
    }

    /**
     * 读入字典库，库文件更新后再调用即重新读入
     */
    public static synchronized void init(Context context, String dbPath) {
        mContext = context;
        mDbPath = dbPath;
        // A fresh instance replaces the old one before loading, so a missing or empty path leaves
        // an empty cache rather than the previous data.
        instance = new EnumDataManager();
        if (!TextUtils.isEmpty(dbPath) && new File(dbPath).exists()) {
            // The whole table is loaded at once, and every later lookup scans this list linearly.
            instance.enumDomains = new EnumHelper(dbPath).queryAll(EnumDomain.class);
        }
    }

    public static synchronized EnumDataManager getInstance() {
        if (instance == null) {
            instance = new EnumDataManager();
        }
        return instance;
    }

    /**
     * 某字典的全部项
     */
    public List<EnumDomain> getEnumDomains(long dicno) {
        List<EnumDomain> result = new ArrayList<>();
        for (EnumDomain domain : enumDomains) {
            if (domain.f_dicno == dicno) {
                result.add(domain);
            }
        }
        return result;
    }

    /**
     * 某字典某一级的项
     */
    public List<EnumDomain> getEnumDomains(long dicno, int level) {
        List<EnumDomain> result = new ArrayList<>();
        for (EnumDomain domain : enumDomains) {
            if (domain.f_dicno == dicno && domain.f_level == level) {
                result.add(domain);
            }
        }
        return result;
    }

    /**
     * The level text is parsed: "2" selects level 2, while null, empty or non-numeric text falls
     * back to the whole dictionary.
     */
    public List<EnumDomain> getEnumDomains(long dicno, String level) {
        int lv;
        try {
            lv = Integer.parseInt(level);
        } catch (Exception e) {
            return getEnumDomains(dicno);
        }
        return getEnumDomains(dicno, lv);
    }

    /**
     * 某字典中父项为pid的项
     */
    public List<EnumDomain> getChildEnumDomains(long dicno, long pid) {
        List<EnumDomain> result = new ArrayList<>();
        for (EnumDomain domain : enumDomains) {
            if (domain.f_dicno == dicno && domain.f_pid == pid) {
                result.add(domain);
            }
        }
        return result;
    }

    /**
     * Returns the first match or null; the search is not limited to one dictionary.
     */
    public EnumDomain getEnumDomainByFid(long fid) {
        for (EnumDomain domain : enumDomains) {
            if (domain.f_id == fid) {
                return domain;
            }
        }
        return null;
    }

    public EnumDomain getEnumDomainByCodeAndDicno(long dicno, String code) {
        for (EnumDomain domain : enumDomains) {
            // TextUtils.equals treats two nulls as equal, so a null code matches entries whose
            // f_code is null.
            if (domain.f_dicno == dicno && TextUtils.equals(domain.f_code, code)) {
                return domain;
            }
        }
        return null;
    }

    /**
     * 某字典的层级树，返回根节点（f_pid为-1），下级放在childEnumDomains
     */
    public List<EnumDomain> getEnumDomainTrees(long dicno) {
        List<EnumDomain> all = getEnumDomains(dicno);
        List<EnumDomain> roots = new ArrayList<>();
        for (EnumDomain domain : all) {
            // Only entries with f_pid -1 become roots, so an entry whose parent is absent from
            // this dictionary appears in no tree.
            if (domain.f_pid == -1) {
                roots.add(buildTree(domain, all));
            }
        }
        return roots;
    }

    private EnumDomain buildTree(EnumDomain parent, List<EnumDomain> all) {
        // Children are attached to the result of copy() rather than directly to the entry taken
        // from the list.
        EnumDomain node = parent.copy();
        List<EnumDomain> children = new ArrayList<>();
        for (EnumDomain domain : all) {
            // The second test skips an entry listed as its own parent, which would otherwise
            // recurse without end.
            if (domain.f_pid == parent.f_id && domain.f_id != parent.f_id) {
                children.add(buildTree(domain, all));
            }
        }
        // Leaves get null instead of an empty list, so callers must null-check childEnumDomains.
        node.childEnumDomains = children.isEmpty() ? null : children;
        return node;
    }

    /**
     * 某字典的最大层级
     */
    public int getEnumMaxLevel(long dicno) {
        // The maximum starts at 0, so an unknown or empty dictionary reports level 0.
        int max = 0;
        for (EnumDomain domain : getEnumDomains(dicno)) {
            max = Math.max(max, domain.f_level);
        }
        return max;
    }
}
