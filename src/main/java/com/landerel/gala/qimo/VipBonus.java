package com.landerel.gala.qimo;

/**
 * The VIP bonus part of the callback info; nothing fills or reads it yet.
 */
public class VipBonus {
}
