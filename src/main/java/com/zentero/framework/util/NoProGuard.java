package com.zentero.framework.util;

/**
 * 标记接口: 实现类(如供WAP页JS调用的对象)在混淆时保留类名和方法名
 */
public interface NoProGuard {
}
