package com.landerel.gala.pingback;

/**
 * A pingback of one push or remote-control operation; all its keys are those of
 * BasePingbackInfo.
 */
public class OperationPingbackInfo extends BasePingbackInfo {
}
