/*
 * Singleton of text helpers: comma-grouped number formats, digit truncation, character masking,
 * phone-number checks, Chinese numerals, category labels, dates and package-metadata lookups.
 * Three DecimalFormat fields are created on first use and then shared. Each format call re-applies
 * its fraction digits, grouping and rounding mode before formatting, because
 * decimalFormatCommaFive switches the shared instance to HALF_UP. Only getInstance is
 * synchronized; the format methods mutate those shared instances without locking.
 */
package com.dravadex.xyhs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串解析工具类。
 */

public class StringTools {
    private static final String TAG = "StringTools";
    /**
     * Created lazily by getInstance and kept for the process lifetime.
     */
    private static StringTools tools;
    /**
     * Shared by every decimalformatcomma overload and decimalFormatCommaFive; it keeps whichever
     * rounding mode the last call set.
     */
    private DecimalFormat decimalFormat;
    private DecimalFormat decimalFormatNotOperator;
    private DecimalFormat decimalFormatNotDouble;

    private StringTools() {
    }

    /**
     * Synchronized so two threads racing on the first call cannot create two instances.
     */
    public static synchronized StringTools getInstance() {
        if (tools == null)
            tools = new StringTools();
        return tools;
    }

    /**
     * 格式化数字
     */
    public String decimalformatcomma(String formatString) {
        // The 0.00 pattern forces two decimals and FLOOR rounds toward negative infinity, so
        // "1234.567" gives "1,234.56" and "-1.239" gives "-1.24"; a non-numeric string makes
        // Double.valueOf throw NumberFormatException.
        if (decimalFormat == null) {
            //设置分组,以逗号的方式 123,456,789 得到你想要的结果。
            decimalFormat = new DecimalFormat("###,###,###,###,###,##0.00");
        }
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setGroupingSize(3);
        // Reset here because decimalFormatCommaFive may have left HALF_UP on the shared instance.
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        return decimalFormat.format(Double.valueOf(formatString));
    }

    public String decimalformatcomma(float formatFloat) {
        if (decimalFormat == null) {
            //设置分组,以逗号的方式 123,456,789 得到你想要的结果。
            decimalFormat = new DecimalFormat("###,###,###,###,###,##0.00");
        }
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setGroupingSize(3);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        // The float is widened to double first, so 1.15f becomes 1.1499999761… and FLOOR prints
        // "1.14".
        return decimalFormat.format(Double.valueOf(formatFloat));
    }


    public String decimalformatcomma(Double formatDouble) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("###,###,###,###,###,##0.00");
        }
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setGroupingSize(3);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        return decimalFormat.format(formatDouble);
    }

    /**
     * 格式化数字
     * 不包含运算符
     */
    public String decimalFormatNotOperator(String value) {
        if (decimalFormatNotOperator == null) {
            // No grouping and no decimals: with FLOOR, "12345.9" gives "12345" and "-0.5" gives
            // "-1".
            decimalFormatNotOperator = new DecimalFormat("#####");
        }
        decimalFormatNotOperator.setMaximumFractionDigits(0);
        decimalFormatNotOperator.setRoundingMode(RoundingMode.FLOOR);
        return decimalFormatNotOperator.format(Double.valueOf(value));
    }

    public String decimalFormatNotOperator(Double value) {
        if (decimalFormatNotOperator == null) {
            decimalFormatNotOperator = new DecimalFormat("#####");
        }
        decimalFormatNotOperator.setMaximumFractionDigits(0);
        decimalFormatNotOperator.setRoundingMode(RoundingMode.FLOOR);
        return decimalFormatNotOperator.format(value);
    }

    /**
     * 格式化数字，低位省略，不检测四舍五入
     */
    public String decimalformatcomma(Integer formatInteger) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("###,###,###,###,###,##0.00");
        }
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setGroupingSize(3);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        // Whole numbers still get two decimals, so 1234 gives "1,234.00".
        return decimalFormat.format(formatInteger);
    }

    public String decimalFormatCommaFive(double formatDouble) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("###,###,###,###,###,##0.00");
        }
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setGroupingSize(3);
        // Rounds half up instead of flooring, so 1.125 gives "1.13"; this mode stays set until
        // another overload resets it.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(formatDouble);
    }


    /**
     * 设置字符串中某一部分的大小
     */

    public Spannable zoomText(String source, int start, int end, float zoom) {
        SpannableString spannableString = new SpannableString(source);
        // A flags value of 0 is passed; start and end must lie within source, and a zoom of 0.5
        // renders that range at half the surrounding text size.
        spannableString.setSpan(new RelativeSizeSpan(zoom), start, end, 0);
        return spannableString;
    }

    public Spannable zoomText(Spannable source, int start, int end, float zoom) {
        // Mutates and returns the passed Spannable itself instead of building a new one.
        source.setSpan(new RelativeSizeSpan(zoom), start, end, 0);
        return source;
    }


    /**
     * 格式化数字,不保留小数
     */
    public String decimalFormatCommaNotDouble(Double formatDouble) {
        if (decimalFormatNotDouble == null) {
            decimalFormatNotDouble = new DecimalFormat("###,###,###,###,###,###");
        }
        // Drops every decimal with FLOOR, so 1999.99 gives "1,999".
        decimalFormatNotDouble.setMaximumFractionDigits(0);
        decimalFormatNotDouble.setGroupingSize(3);
        decimalFormatNotDouble.setRoundingMode(RoundingMode.FLOOR);
        return decimalFormatNotDouble.format(formatDouble);
    }


    /**
     * 为设置策略类型 加入文字说明
     */
    public String appendCycleType(int cycleType, int loanCycle) {
        // The number always comes first and 定期 is always appended: (2, 6) gives "6月定期", while an
        // unknown type such as (9, 3) gives "3定期".
        String cycleText = "" + loanCycle;
        switch (cycleType) {
            case 1://天
                cycleText += "天";
                break;
            case 2://月
                cycleText += "月";
                break;
            case 3://年
                cycleText += "年";
                break;
            case 4://周
                cycleText += "周";
                break;
            default://以上都不是，不处理
                break;
        }
        cycleText += "定期";
        return cycleText;
    }

    /**
     * 索引从零开始，保留start到end（含）之间的字符，
     * 其余字符用星号替换
     */
    public String cut(String value,int start,int end) {
        // Keeps indices start through end inclusive and stars the rest, so cut("13812345678", 0,
        // 2) gives "138********"; start greater than end masks everything.
        String masked="";
        for(int i=0;i<value.length();i++) {
            if(i>=start&&i<=end) {
                masked=masked+value.substring(i, i+1);

            }else {
                masked=masked+"*";
            }

        }
        return masked;

    }

    /**
     * Returns {versionName, versionCode as text} for the running package, or null when the package
     * lookup fails, so callers must check for null.
     */
    public static String[] getVersionInfos(Context mContext) {
        PackageManager manager;
        PackageInfo info = null;
        manager = mContext.getPackageManager();
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            return new String[]{info.versionName, String.valueOf(info.versionCode)};
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


    /*校验手机号格式*/
    public boolean isMobileNO(String mobiles) {
        // matches() requires the whole string to fit: exactly 11 digits, the first being 1 and the
        // second 3, 5, 7 or 8, so "13812345678" passes and "16612345678" fails.
        String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // Null or empty input returns false before matches() could be called on it.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    public String getStringsubstring(String s) {
        StringBuilder str = new StringBuilder();
        // Keeps the first 3 and last 4 characters, so "13812345678" gives "138****5678"; with 4 to
        // 6 characters no stars are added and head and tail overlap, and fewer than 4 characters
        // throw StringIndexOutOfBoundsException.
        for (int i = 0; i < s.length() - 7; i++) {
            str.append("*");
        }
        str.insert(0, s.substring(0, 3));
        str.append(s.subSequence(s.length() - 4, s.length()));
        return str.toString();
    }

    /**
     * 获取AndroidManifest.xml中指定key的数据
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        // Null context or key, a missing package, missing metadata or an absent key all return
        // null.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                Object value = metaData.get(metaKey);
                if (null != value) {
                    // toString lets numeric or boolean meta-data values come back as text too.
                    apiKey = value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return apiKey;
    }

    /**
     * Builds the reading from the lowest digit upward, so position j in the reversed digits is the
     * power of ten that indexes unit; 0 gives "零" and 10 gives "一十". A negative number fails,
     * because the reversed minus sign reaches Integer.valueOf and throws NumberFormatException.
     */
    public String intToZH(int i) {
        String[] zh = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String[] unit = {"", "十", "百", "千", "万", "十", "百", "千", "亿", "十"};

        String str = "";
        int l = 0;
        StringBuffer sb = new StringBuffer(String.valueOf(i));
        sb = sb.reverse();
        for (int j = 0; j < sb.length(); j++) {

            int r = Integer.valueOf(sb.substring(j, j + 1));
            if (j != 0) {
                l = Integer.valueOf(sb.substring(j - 1, j));
            }
            if (j == 0) {
                // A zero units digit is dropped unless it is the only digit.
                if (r != 0 || sb.length() == 1) {
                    str = zh[r];
                }
            } else if (j == 1 || j == 2 || j == 3 || j == 5 || j == 6 || j == 7 || j == 9) {
                if (r != 0) {
                    str = zh[r] + unit[j] + str;
                } else if (l != 0) {
                    str = zh[r] + str;
                }
            } else if (j == 4 || j == 8) {
                // 亿 is always written at its position, and 万 whenever a digit of its group is not
                // zero, so 100000 gives "一十万" and 100000000 gives "一亿".
                if (j == 8 || !sb.substring(4, Math.min(8, sb.length())).matches("0+")) {
                    str = unit[j] + str;
                }
                // The group digit is written when it is nonzero, or as 零 when the digit below it
                // is nonzero; 10000 gives "一万".
                if (l != 0 && r == 0 || r != 0) {
                    str = zh[r] + str;
                }
            }
        }
        return str;
    }

    /**
     * 事件分类转换(金融 热点 互动 资讯)
     */
    public static String EventConversion(int postCategory) {

        // Codes 1 to 6 map to fixed labels; any other value returns the empty initial string.
        String category = "";
        switch (postCategory) {
            case 1:
                category = "金融";
                break;
            case 2:
                category = "热点";
                break;
            case 3:
                category = "互动";
                break;
            case 4:
                category = "资讯";
                break;
            case 5: {
                category = "V-TIME";
                break;
            }
            case 6: {
                category = "V薇说";
                break;
            }

            default:
                break;
        }
        return category;
    }

    public String toDateYearForInvite( Date date){
        // A new formatter is built per call, so no formatter state is shared between calls; the
        // default time zone decides the printed day.
        SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-MM-dd");
        return myFmt.format(date);
    }

}
