/*
 * Adds nothing; UtilMD5's getMD5Str is reachable under this name too.
 */
package com.valsavik.steven.unizao.utils;

public class MD5Util extends UtilMD5 {
}
