/*
 * Maps the anti-addiction status reply into nested beans. The top level carries result, interval
 * and actions. Actions holds the addiction state, whether the reminder can be closed, whether the
 * player is anonymous, and how to remind. Success is result 1.
 */
package com.kwai.common.mock.user.bean;

import com.kwai.common.internal.gson.annotations.SerializedName;

/**
 * The user server's anti-addiction status: result 1 on success, the interval (seconds) until the
 * next check, and the actions the game should take.
 */
public class UserStatusBean {
    private int result;
    private String error_msg;
    private long interval;
    /**
     * Null when the reply has no actions, and the same holds for addiction and remind_way inside
     * it, so callers check each level.
     */
    private ActionsBean actions;

    public boolean isSuccess() {
        return result == 1;
    }

    public long getInterval() {
        return interval;
    }

    public ActionsBean getActions() {
        return actions;
    }

    public static class ActionsBean {
        private AddictionBean addiction;
        @SerializedName("can_close")
        private boolean canClose;
        private boolean anonymous;
        private RemindWayBean remind_way;

        public AddictionBean getAddiction() {
            return addiction;
        }

        public boolean isCanClose() {
            return canClose;
        }

        public boolean isAnonymous() {
            return anonymous;
        }

        public RemindWayBean getRemind_way() {
            return remind_way;
        }

        /**
         * status and remind_status are raw server codes. This class gives them no meaning.
         */
        public static class AddictionBean {
            private int status;
            private int remind_status;
            private String message;

            public int getStatus() {
                return status;
            }

            public int getRemind_status() {
                return remind_status;
            }

            public String getMessage() {
                return message;
            }

            @Override
            public String toString() {
                // Prints all three fields. A missing message shows as "null" through string
                // concatenation.
                return "AddictionBean{status=" + status + ", remind_status=" + remind_status + ", message=" + message + "}";
            }
        }

        public static class RemindWayBean {
            private int type;

            public int getType() {
                return type;
            }
        }
    }
}
