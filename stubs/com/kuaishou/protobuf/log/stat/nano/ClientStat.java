// Stand-in for the Kanas log protocol's statistics events: the holder of the exception kinds
// (none are named here, so a lookup of a kind by name finds none).
package com.kuaishou.protobuf.log.stat.nano;

public final class ClientStat {
    private ClientStat() {
    }

    public static final class ExceptionEvent {
        public static final class Type {
        }
    }
}
