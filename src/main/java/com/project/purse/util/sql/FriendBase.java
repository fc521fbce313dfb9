/*
 * Holds one friend or friend-application record and derives a pinyin spelling and a one-character
 * index header from a Chinese name. The constructors and plain setters only store fields.
 * setNameChinese is the one place that also computes namePinyin and nameHeader: it runs the name
 * through getChineseToPinyin, then tests the first result character with isLetter. Both helpers
 * are static and keep no state, so other code can call them directly.
 */
package com.project.purse.util.sql;

import com.project.purse.https.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/*
*底层方法，专门处理作为数据保存的基本性质*
* */
public class FriendBase {
    /**
     * These three are set only by setNameChinese and by no constructor, so namePinyin and
     * nameHeader stay null until that setter runs and always reflect the last name passed to it.
     */
    private String nameChinese;
    private String namePinyin;
    private String nameHeader;

    private Integer Id;
    private Integer friendId;

    private Integer userid;

    private String friendLogo;
    private String friendName;

    //TODO 为什么不是String型
    private Integer applyType;

    private String applyPhone;

    private Integer friendMsgNumber;

    private String applymerType;


    public String getNameChinese() {
        return nameChinese;
    }

    public void setNameChinese(String nameChinese) {
        this.nameChinese = nameChinese;
        LogUtil.i("setNameChinese: "+nameChinese);
        // Requires a non-null name, because its pinyin is read right below; an empty or blank name
        // gets header "~". For example, a name starting with 张 gives pinyin "ZHANG..." and header "Z".
        namePinyin =getChineseToPinyin(nameChinese);
        //getChineseToPinyin 获取完首字母对对大写。然后在对其进行首字母判断。
        if (!namePinyin.isEmpty() && isLetter(namePinyin.substring(0,1))){
            // Only an ASCII letter reaches here. Pinyin output is upper case, but a Latin letter
            // in the name is copied unchanged, so "amy" gets header "a" while "Amy" gets "A".
            nameHeader=namePinyin.substring(0,1);
        }else {
            // The test is on the raw name, not the pinyin. "2号" converts to "2HAO", fails the
            // letter test and gets "#". "3号", or " 2" with a leading space, gets "~".
            if (nameChinese.startsWith("2")){
                nameHeader="#";
            }else {
                nameHeader="~";
            }

        }
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public String getNameHeader() {
        return nameHeader;
    }

    public Integer getFriendId() {
        return friendId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getFriendLogo() {
        return friendLogo;
    }

    public void setFriendLogo(String friendLogo) {
        this.friendLogo = friendLogo;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public Integer getApplyType() {
        return applyType;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public String getApplyPhone() {
        return applyPhone;
    }

    public void setApplyPhone(String applyPhone) {
        this.applyPhone = applyPhone;
    }

    public Integer getFriendMsgNumber() {
        return friendMsgNumber;
    }

    public void setFriendMsgNumber(Integer friendMsgNumber) {
        this.friendMsgNumber = friendMsgNumber;
    }

    public String getApplymerType() {return applymerType;}

    public void setApplymerType(String applymerType) {this.applymerType = applymerType;}

    /**
     * Stores the given fields only, with userid first and friendId second in the argument list;
     * the name fields and Id stay null.
     */
    public FriendBase(Integer userid, Integer friendId, String friendLogo, String friendName, Integer applyType, String applyPhone, Integer friendMsgNumber, String applymerType) {
        this.friendId = friendId;
        this.userid = userid;
        this.friendLogo = friendLogo;
        this.friendName = friendName;
        this.applyType = applyType;
        this.applyPhone = applyPhone;
        this.friendMsgNumber = friendMsgNumber;
        this.applymerType = applymerType;
    }

    /**
     * Same as the fuller constructor but without applymerType, which stays null.
     */
    public FriendBase(Integer userid, Integer friendId, String friendLogo, String friendName, Integer applyType, String applyPhone, Integer friendMsgNumber) {
        this.friendId = friendId;
        this.userid = userid;
        this.friendLogo = friendLogo;
        this.friendName = friendName;
        this.applyType = applyType;
        this.applyPhone = applyPhone;
        this.friendMsgNumber = friendMsgNumber;
    }

    public FriendBase() {
    }


    /**
     * @Title: toString
     * @Description: 为调试方便生成的信息
     */
    @Override
    public String toString() {
        return "FriendBase{" +
                "nameChinese='" + nameChinese + '\'' +
                ", namePinyin='" + namePinyin + '\'' +
                ", nameHeader='" + nameHeader+ '\'' +
                ", Id=" + Id+
                ", friendId=" + friendId +
                ", userid=" + userid +
                ", friendLogo='" + friendLogo + '\'' +
                ", friendName='" + friendName + '\'' +
                ", applyType=" + applyType +
                ", applyPhone='" + applyPhone + '\'' +
                ", friendMsgNumber=" + friendMsgNumber+"\'"+
                ", applymerType="+applymerType+
                '}';
    }

    /**
     *
     * @param chinese
     * @Title: getChineseToPinyin
     * @Description: 将汉字转为不带声调的大写拼音，跳过空白字符
     */
    public static String getChineseToPinyin(String chinese) {
        // Builds the result one character at a time: space separators are dropped, a Chinese
        // character becomes its first pinyin reading and anything else is copied. For example "张
        // 三" gives "ZHANGSAN" and "Li 2" gives "Li2". An empty argument returns an empty string; a
        // null one throws at toCharArray.
        StringBuilder pybf = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        // Upper case and no tone digits, so a reading comes out as "ZHANG" rather than the library
        // default "zhang1".
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        char[] arr = chinese.toCharArray();
        for (char anArr : arr) {

            // isSpaceChar covers Unicode space, line and paragraph separators but not control
            // characters, so a tab is copied like any other non-Chinese character.
            if (Character.isSpaceChar(anArr))
                continue;
            try {
                String[] ss = PinyinHelper.toHanyuPinyinStringArray(anArr, format);
                // A null or empty array means the character has no pinyin reading, such as a digit
                // or a letter. It is kept as it is.
                if (ss != null && ss.length > 0) {
                    // A character with several readings contributes only the first one the library
                    // lists.
                    pybf.append(ss[0]);
                } else {
                    pybf.append(anArr);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // On a format error the character itself is kept, so one bad character does not
                // drop the rest of the name.
                e.printStackTrace();
                pybf.append(anArr);
            }
        }
        return pybf.toString();
    }

    /**
     *
     * @param content
     * @Title: isLetter
     * @Description: 正则表达式判断字符串中是否含有英文字母
     */
    public static boolean isLetter(String content) {
        // Matches when the string holds at least one ASCII letter. setNameChinese passes a single
        // character, so there it asks whether that character is A–Z or a–z: "Z" gives true, "2" or
        // "é" false. Since . does not cross line breaks, "1\nA" gives false. The pattern is
        // compiled on each call.
        Pattern pattern = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher m = pattern.matcher(content);
        if (m.matches())
            return true;
        else
            return false;
    }
}
