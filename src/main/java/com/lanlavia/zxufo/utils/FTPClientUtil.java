package com.lanlavia.zxufo.utils;

/**
 * Type of SettingActivity's unused FTP field; nothing calls a member of it.
 */
public class FTPClientUtil {
}
