package com.telvinex.AppBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * One event block of the event file: the reaction to a player event, with the fields of a return
 * code's block. Param1 and Param2 items, when present, list the event parameter values the
 * reaction applies to. ObjParam items are kept as well.
 */
public class EventItem extends ReturnCodeItem {
    private final List<Param> param1 = new ArrayList<>();
    private final List<Param> param2 = new ArrayList<>();
    private final List<Param> objParam = new ArrayList<>();

    public class Param {
        private long paramValue;
        private String description;

        public long getParamValue() {
            return paramValue;
        }

        public void setParamValue(long paramValue) {
            this.paramValue = paramValue;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    public void addParam1(Param param) {
        param1.add(param);
    }

    public void addParam2(Param param) {
        param2.add(param);
    }

    public void addObjParam(Param param) {
        objParam.add(param);
    }

    /** True when the list is empty or holds the value (compared as 32-bit codes). */
    static boolean matches(List<Param> params, int value) {
        if (params.isEmpty()) {
            return true;
        }
        for (Param p : params) {
            if ((int) p.getParamValue() == value) {
                return true;
            }
        }
        return false;
    }

    boolean matches(int value1, int value2) {
        return matches(param1, value1) && matches(param2, value2);
    }
}
