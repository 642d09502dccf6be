package com.kwai.common;

public class GlobalData {
}
