/*
 * Holds a text, a repeat count and a length equal to the text's character count, or 0 for null
 * text; toString gives, for example, "abc 3.0 ** ".
 */
package com.talrotia.library.mq.dashboard;

public class TextLengthItem {
    private float length;//显示所需长度
    private int count;  //重复次数
    private String text;  // 文本

    public TextLengthItem(String text, int count) {
        this.text = text;
        this.count = count;
        if (text != null) length = text.length();
    }

    public float getLength() {
        return length;
    }

    public int getCount() {
        return count;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return this.text + " " + length + " ** ";
    }
}
