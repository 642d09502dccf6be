package com.kwai.common.utils;

public class SystemUtil {
}
