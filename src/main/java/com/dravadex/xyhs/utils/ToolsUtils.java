/*
 * Static helpers that wrap the full text in a SpannableString and style the first occurrence of
 * given substrings: one colour span, plus one or two relative-size spans in the longer overloads.
 * Each substring is found with indexOf, so only its first match is styled. A substring missing
 * from the text gives start -1, which setSpan rejects with an IndexOutOfBoundsException.
 */
package com.dravadex.xyhs.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * 工具类处理各种需要的文字样式。
 */

public class ToolsUtils {
    /**
     * 改变全部文本中指定文字的颜色
     *
     * @param str     需要改变颜色的文字
     * @param allStr  全部的文本
     * @param color   改变的颜色
     */
    public static SpannableString setTextColor(String str, String allStr, int color){
        SpannableString spannableString = new SpannableString(allStr);
        // For "100" in "共100元" start is 1 and end is 4, colouring exactly the three digits.
        int start = allStr.indexOf(str);
        int end = allStr.indexOf(str) + str.length();
        //需要变化的颜色
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString setTextColor(String str, String allStr, int color,float textSize,String textSizeChange){
        SpannableString spannableString = new SpannableString(allStr);
        int start = allStr.indexOf(str);
        int end = start + str.length();
        //需要变化的颜色
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The size range is located independently and may overlap or differ from the coloured
        // range.
        start = allStr.indexOf(textSizeChange);
        end = start + textSizeChange.length();
        spannableString.setSpan(new RelativeSizeSpan(textSize), start, end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//设置大小
        return spannableString;
    }



    public static SpannableString setTextColor(String str, String allStr, int color,float textSize,String textSizeChange,float textSize2,String textSizeChange2){
        SpannableString spannableString = new SpannableString(allStr);
        int start = allStr.indexOf(str);
        int end = start + str.length();
        //需要变化的颜色
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        start = allStr.indexOf(textSizeChange);
        end = start + textSizeChange.length();
        spannableString.setSpan(new RelativeSizeSpan(textSize), start, end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//设置大小

        // Where the two size ranges overlap, the relative sizes multiply, so 1.5 and 2 render that
        // text at three times the base size.
        start = allStr.indexOf(textSizeChange2);
        end = start + textSizeChange2.length();
        spannableString.setSpan(new RelativeSizeSpan(textSize2), start, end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//设置大小
        return spannableString;
    }



}
