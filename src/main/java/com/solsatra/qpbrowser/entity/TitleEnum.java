/*
 * Its ordinals run from 0 for INDEX to 4 for HOME.
 */
package com.solsatra.qpbrowser.entity;

/**
 * 这个枚举类用来表示标题的几种状态。
 */
public enum TitleEnum {
    INDEX,
    INPUTURL,
    WEBSITE,
    SEARCH,
    HOME
}
