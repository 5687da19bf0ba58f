/*
 * Serves only as an enclosing name for the nested user type; because that type is static, it is
 * created without any outer instance.
 */
package com.garralin.cloudquery_leader.entity;

/**
 * 网格管理
 */
public class GridManagerBean {
    /**
     * 图斑流转的审核人：角色名和姓名
     */
    public static class LandUser {
        private String rolename;
        private String rname;

        public String getRolename() {
            return rolename;
        }

        public void setRolename(String rolename) {
            this.rolename = rolename;
        }

        public String getRname() {
            return rname;
        }

        public void setRname(String rname) {
            this.rname = rname;
        }
    }
}
