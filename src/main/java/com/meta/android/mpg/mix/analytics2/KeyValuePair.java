package com.meta.android.mpg.mix.analytics2;

/**
 * 键值对。
 */
public class KeyValuePair {
    private final String key;    // 键
    private final String value;  // 值

    /**
     * 构造函数。
     * @param key 键
     * @param value 值
     */
    public KeyValuePair(String key, String value) {
        // Both values are stored as given, and no null check is made.
        this.key = key;
        this.value = value;
    }

    /**
     * 获取值。
     * @return 值
     */
    public String getValue() {
        return value;
    }

    /**
     * 获取键。
     * @return 键
     */
    public String getKey() {
        return key;
    }
}
