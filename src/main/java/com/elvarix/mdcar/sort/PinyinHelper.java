/*
 * A lazily created singleton holding one pinyin4j output format, shared by every conversion:
 * lowercase, no tone marks, and ü written as v. If pinyin4j rejects that format, a conversion
 * hands back its input unchanged.
 */
package com.elvarix.mdcar.sort;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese to pinyin with pinyin4j, for matching what the user types against city names:
 * "上海" gives "shanghai".
 */
public class PinyinHelper {

    private static PinyinHelper instance;
    private final HanyuPinyinOutputFormat format;

    private PinyinHelper() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü comes out as v, so 绿 gives lv, which can be typed on a plain keyboard.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinHelper getInstance() {
        // Built on first use. The format never changes after construction, so every instance
        // converts the same way.
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * Loads pinyin4j's table ahead of the first search, so typing does not wait for it.
     */
    public static void preload() {
        getInstance().toPinyin("中");
    }

    /**
     * Lowercase pinyin without tones and without separators; other characters are kept as they
     * are: "北京" gives "beijing", "A3奥迪" gives "A3aodi". pinyin4j's word list picks the reading
     * of known words ("重庆" gives "chongqing", "厦门" "xiamen").
     */
    public String toPinyin(String text) {
        try {
            // The empty separator joins syllables directly, and the final true keeps characters
            // that have no pinyin, such as Latin letters and digits, instead of dropping them.
            return net.sourceforge.pinyin4j.PinyinHelper.toHanYuPinyinString(text, format, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
            // Returns the input as it is, so matching still works on the raw text.
            return text;
        }
    }
}
