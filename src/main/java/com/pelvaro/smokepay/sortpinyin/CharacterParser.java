/*
 * Turns text into toneless lowercase pinyin through pinyin4j, using one shared instance whose
 * output format is fixed in the private constructor. toPinyin first replaces a leading name from
 * PLACE_NAMES with its fixed spelling and converts the rest recursively. It then maps each
 * remaining character to its first pinyin reading and keeps any character without one as it is.
 */
package com.pelvaro.smokepay.sortpinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于按首字母排序
 */
public class CharacterParser {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static CharacterParser instance = new CharacterParser();

    /**
     * 首字是多音字、逐字转换会读错的城市名
     */
    private static final String[][] PLACE_NAMES = {{"厦门", "xiamen"}, {"重庆", "chongqing"}};

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes the ü vowel as the letter v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * 把字符串中的汉字转成拼音（多音字取第一个读音），其他字符原样保留
     */
    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        for (String[] place : PLACE_NAMES) {
            // Only a match at the start counts; the remainder goes back through toPinyin, so a
            // second place name right after the first is caught too: 重庆厦门 gives chongqing followed
            // by xiamen.
            if (text.startsWith(place[0])) {
                return place[1] + toPinyin(text.substring(place[0].length()));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            try {
                // Returns null for characters without a pinyin reading, such as Latin letters and
                // digits, which the else branch appends unchanged.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Thrown only for an invalid format combination; the character is then kept as it
                // is.
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                // A character with several readings takes the first one, and readings are joined
                // with no separator.
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
