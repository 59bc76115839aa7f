/*
 * Maps control strings onto a fixed set of user actions.
 */
package com.norlelor.multiscreen.dmr.model.type;

public enum Action {
    NONE("none"),
    CLICK("click"),
    BACK("back"),
    SCREEN_SHOT("screen_shot");
    ;

    private String mValue;

    Action(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Case-sensitive scan over all values; "Click", unknown text or null returns NONE, never null.
     */
    public static Action findAction(String control) {
        for (Action action : Action.values()) {
            if (action.getValue().equals(control)) {
                return action;
            }
        }
        return NONE;
    }
}
