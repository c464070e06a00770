/*
 * Turns single-byte text into a String. Bytes 0 to 127 become the char with the same value. Bytes
 * with the high bit set are looked up in a caller-supplied table at index byte + 128. The
 * constructor also pairs each table char with its byte code and keeps those pairs sorted by char.
 * decode calls lookup once per byte, so the output length always equals the input length.
 */
package com.tormetra.publiccode.k;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ByteTableDecoder implements TextDecoder {
    private final char[] table;
    private final List entries;

    public ByteTableDecoder(char[] chars) {
        this.table = chars;
// 创建entries集合，指定集合容量
        this.entries = new ArrayList(this.table.length);
// 码值从0x80开始递增（转为byte后为负数）
        int code = Byte.MAX_VALUE;
// 循环把码表中每个字符对应到8位码值（超过127的转为负数）
        for (int index = 0; index < this.table.length; index++) {
            // Starting from 127, the byte cast wraps the first step to -128 (0x80), then -127
            // (0x81) and so on, so table[i] gets code 0x80 + i.
            code = (byte) (code + 1);
            this.entries.add(new ByteTableDecoder.TableEntry((byte) code, chars[index]));
        }
// 对entries按字符值升序排序（调用TableEntry的compareTo方法）
        Collections.sort(this.entries);
    }

    /**
     * For example, byte 0x81 (-127) reads table[1]. A table shorter than 128 throws
     * ArrayIndexOutOfBoundsException for any high byte whose index falls past its end.
     */
    public char lookup(byte value) {
        int ch;
// 是否在ascii码范围内
        if (value >= 0) {
// 在范围内直接强转返回（ascii码编码所有char都是小于128的）
            ch = value;
        } else {
/*
 * 否则返回码表中下标为 value + 128 的字符
 */
            ch = this.table[value + 128];
        }
        return (char) ch;
    }

    @Override
    public String decode(byte[] bytes) throws IOException {
// 创建一个chars数组，指定长度为字节数组长度
        char[] chars = new char[bytes.length];
// 遍历字节数组
        for (int index = 0; index < bytes.length; index++) {
// 把字节转为char并存入chars的对应位置中
            chars[index] = this.lookup(bytes[index]);
        }
// 返回拼接得到的字符串
        return new String(chars);
    }

    /*
     * 内部类，用来存储码值和字符值
     */
    private static final class TableEntry implements Comparable {
        public final byte code;
        public final char value;

        TableEntry(byte coce, char value) {
            this.code = coce;
            this.value = value;
        }

        /**
         * Chars range from 0 to 65535, so the difference always fits in an int.
         */
        public final int compareTo(Object other) {
            ByteTableDecoder.TableEntry entry = (ByteTableDecoder.TableEntry) other;
// 字符值相减，换句话说就是按照unicode码值从小到大排序
            return this.value - entry.value;
        }

        public String toString() {
            // The masks print unsigned values, e.g. code -127 shows as 0x81.
            return "0x" + Integer.toHexString(this.value & '\uffff') + "->0x" + Integer.toHexString(this.code & 255);
        }
    }
}
