/*
 * Holds a jump configuration reply as plain beans: a result code with error text, and a list of
 * items. Each item carries a name, a key, a function type, one jump detail and a list of jump
 * rules, and each rule is a JumpDetailBean holding a type, links, a daily count, a pop flag and a
 * last marker. Several getters return empty objects in place of null, but they differ in whether
 * the new object is stored, which decides whether changes made through it stick.
 */
package com.kwai.common.option;

import java.util.ArrayList;
import java.util.List;

public class GameJumpConfigBean {

    private String error_msg;
    private int result;
    private List<GameJumpItemBean> game_jump_conf;

    public String getError_msg() {
        return error_msg;
    }

    /**
     * Returns a fresh empty list when none is set and does not store it, so adding to that list
     * leaves the bean unchanged; getGame_jump_conf can still return null.
     */
    public List<GameJumpItemBean> getGameJumpConfWrapper() {
        return null == game_jump_conf ? new ArrayList<>() : game_jump_conf;
    }

    public List<GameJumpItemBean> getGame_jump_conf() {
        return game_jump_conf;
    }

    public int getResult() {
        return result;
    }

    /**
     * Only result == 1 counts; the unset default 0 and any other code give false.
     */
    public boolean isSuccess() {
        return result == 1;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setGame_jump_conf(List<GameJumpItemBean> game_jump_conf) {
        this.game_jump_conf = game_jump_conf;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public static class GameJumpItemBean {

        private String conf_name;
        private String conf_key;
        private int function_type;
        private JumpDetailBean jump_detail;
        private List<JumpDetailBean> jump_rules;

        public String getConf_key() {
            return conf_key;
        }

        public String getConf_name() {
            return conf_name;
        }

        public int getFunction_type() {
            return function_type;
        }

        /**
         * Builds a new empty detail on every call when none is set and does not keep it. That
         * detail has pop_show 1, jump_type 0 and null links.
         */
        public JumpDetailBean getJump_detail() {
            return null == jump_detail ? new JumpDetailBean() : jump_detail;
        }

        /**
         * Unlike getJump_detail, this stores the new list, so rules added to the returned list
         * stay on the item.
         */
        public List<JumpDetailBean> getJump_rules() {
            if (null == jump_rules) {
                jump_rules = new ArrayList<>();
            }
            return jump_rules;
        }

        public void setConf_key(String conf_key) {
            this.conf_key = conf_key;
        }

        public void setConf_name(String conf_name) {
            this.conf_name = conf_name;
        }

        public void setFunction_type(int function_type) {
            this.function_type = function_type;
        }

        public void setJump_detail(JumpDetailBean jump_detail) {
            this.jump_detail = jump_detail;
        }

        public void setJump_rules(List<JumpDetailBean> jump_rules) {
            this.jump_rules = jump_rules;
        }

        /**
         * Goes through getJump_detail, so a missing detail prints as an empty JumpDetailBean
         * instead of failing; jump_rules are left out.
         */
        @Override
        public String toString() {
            return "GameJumpItemBean{" +
                    "conf_name='" + conf_name + '\'' +
                    ", conf_key='" + conf_key + '\'' +
                    ", function_type=" + function_type +
                    ", jump_detail=" + getJump_detail().toString() +
                    '}';
        }

        public static class JumpDetailBean {

            private String jump_rule_name;
            private int jump_type;
            private String jump_link;
            private String image_link;
            private int jump_times_per_day;
            /**
             * Starts at 1, so isPopShow is true unless the value is set to something else.
             */
            private int pop_show = 1;
            private boolean isLast;

            public String getImage_link() {
                return image_link;
            }

            /**
             * Returns jump_times_per_day under a different name.
             */
            public int getJump_count() {
                return jump_times_per_day;
            }

            public String getJump_link() {
                return jump_link;
            }

            public String getJump_rule_name() {
                return jump_rule_name;
            }

            public int getJump_type() {
                return jump_type;
            }

            public int getPop_show() {
                return pop_show;
            }

            /**
             * True for any positive count; 0, the default, and negative counts give false.
             */
            public boolean isExposureLimit() {
                return jump_times_per_day > 0;
            }

            public boolean isLast() {
                return isLast;
            }


            /**
             * Any value other than 1, such as 2, also gives false.
             */
            public boolean isPopShow() {
                return pop_show == 1; //0：不弹，1：弹出
            }

            public void setImage_link(String image_link) {
                this.image_link = image_link;
            }

            public void setJump_link(String jump_link) {
                this.jump_link = jump_link;
            }

            public void setJump_rule_name(String jump_rule_name) {
                this.jump_rule_name = jump_rule_name;
            }

            public void setJump_type(int jump_type) {
                this.jump_type = jump_type;
            }

            /**
             * Returns this, so a rule can be marked and passed on in one expression.
             */
            public JumpDetailBean setLast(boolean last) {
                isLast = last;
                return this;
            }

            public void setPop_show(int pop_show) {
                this.pop_show = pop_show;
            }

            @Override
            public String toString() {
                return "JumpDetailBean{" +
                        "jump_type=" + jump_type +
                        ", jump_link='" + jump_link + '\'' +
                        ", image_link='" + image_link + '\'' +
                        ", jump_rule_name='" + jump_rule_name + '\'' +
                        ", pop_show='" + pop_show + '\'' +
                        ", isLast='" + isLast + '\'' +
                        '}';
            }
        }
    }
}
