package com.lanlavia.zxufo.utils;

/**
 * Broadcast actions of the device link; the classes implementing it use the action strings
 * directly.
 */
public interface IAction {
}
