package com.lanlavia.zxufo.utils;

/**
 * Shared constants of the app's screens and services; the classes implementing it use the values
 * directly.
 */
public interface IConstant {
}
