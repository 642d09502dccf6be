/*
 * Plain holder for a role report; a new model reads as a LOGIN event with an empty role id and
 * level until the setters change it.
 */
package com.kwai.common.internal.report.model;

/** One role report from the game: which event happened, for which role and at what level. */
public class ReportModel {

    private ROLE.STATE reportType = ROLE.STATE.LOGIN;
    private String roleId = "";
    private String roleLevel = "";

    public ROLE.STATE getReportType() {
        return reportType;
    }

    public void setReportType(ROLE.STATE reportType) {
        this.reportType = reportType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public static class ROLE {
        /** The role event, with the number the game sends for it. */
        public enum STATE {
            LOGIN(0), CREATE(1), LEVEL(2), EXIT(3);

            /**
             * The number sent for the event is this field, not the ordinal, so reordering the
             * constants keeps LOGIN at 0 and EXIT at 3.
             */
            private final int type;

            STATE(int type) {
                this.type = type;
            }

            public int getType() {
                return type;
            }
        }
    }
}
