package com.solnevik.push.base;

/**
 * 占位R文件
 */
public final class R {

    private R() {

    }

}
