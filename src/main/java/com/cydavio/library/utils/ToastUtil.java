package com.cydavio.library.utils;

/** ToastUtils under the name some callers use. */
public class ToastUtil extends ToastUtils {
}
