// Stand-in for the Kanas log protocol's client events: the page and element packages Kanas
// builds, and the holders of the protocol's enum values (none are named here, so a lookup of a
// value by name finds none).
package com.kuaishou.protobuf.log.event.nano;

public final class ClientEvent {
    private ClientEvent() {
    }

    public static final class UrlPackage {
        public String identity = "";
        public String page = "";
        public int pageType;
        public String params = "";

        public static final class PageType {
        }
    }

    public static final class ElementPackage {
        public String action = "";
        public String params = "";
    }

    public static final class ShowEvent {
        public static final class Status {
        }

        public static final class ActionType {
        }
    }

    public static final class TaskEvent {
        public static final class Type {
        }

        public static final class Status {
        }

        public static final class OperationType {
        }

        public static final class OperationDirection {
        }
    }
}
