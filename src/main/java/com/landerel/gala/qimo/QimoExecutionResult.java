package com.landerel.gala.qimo;

/**
 * What the player answered to a push or a change: true when it took it.
 */
public class QimoExecutionResult {
    public boolean result;
}
