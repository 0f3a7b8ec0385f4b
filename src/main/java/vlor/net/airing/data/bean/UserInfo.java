/*
 * Person or contact record used for server users and phone contacts, and as an entry of the
 * indexablerv indexed list through IndexableEntity. Server fields go through JSON, while
 * @JsonIgnore fields such as pinyin, list index, contact flags and the _next/_previous links stay
 * on the device. The list indexes by name: getFieldIndexBy returns name, setFieldIndexBy
 * overwrites it, and the pinyin callback stores into pinyin. Equality depends only on name and
 * mobile.
 */
package vlor.net.airing.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * UserInfo,也用于手机联系人数据.
 */
public class UserInfo implements  Serializable,IndexableEntity {

    /**
     * 朋友名字.
     */
    public String name;
    /**
     * 朋友类型.
     */
    public String type;
    /**
     * 头像id.
     */
    public String avatar;
    /**
     * 朋友手机号.
     */
    public String mobile;

    /**
     * 用户目前的状态.
     */
    public boolean active;
    /**
     * id.
     */
    public String _id;


    public long created_at;
    public long updated_at;

    /**
     * 扩展消息状态.
     */
    public MessageOpsInfo message_ext;

    /**
     * 别名列表.
     */
    public List<Aliases> aliases;




    public final static  String PERSONAL = "PERSONAL";
    public final static  String COMPANY = "COMPANY";
    public final static  String ROBOT = "ROBOT";

    /**
     *本地识别名称拼音
     */
    @JsonIgnore
    public String pinyin;

    /**
     * index of the indexable list view
     */
    @JsonIgnore
    public int _index;


    /**
     * 是否有联系方式.
     */
    @JsonIgnore
    public boolean _is_contact;

    /**
     * 是否在服务端注册.
     */
    @JsonIgnore
    public boolean _is_register;

    /**
     * 电话号码是否完整.
     */
    @JsonIgnore
    public boolean _is_uncertain;

    /**
     * 联系人id.
     */
    @JsonIgnore
    public int _contacts_id;
    /**
     * 指向下一个Contacts 数据.
     */
    @JsonIgnore
    public UserInfo _next;
    /**
     * 指向前一个Contacts 数据.
     */
    @JsonIgnore
    public UserInfo _previous;



    /**
     * Jackson builds beans through a no-argument constructor, and declaring the other constructors
     * removes the implicit one, so this one is needed.
     */
    public UserInfo() {}

    public UserInfo(String userName, String userTel){
        this.name = userName;
        this. mobile = userTel;
    }


    /**
     * The argument order is name, phone, type, but type is assigned before mobile; the order of
     * assignment has no effect.
     */
    public UserInfo(String userName, String userTel, String userType){
        this.name = userName;
        this.type = userType;
        this. mobile = userTel;
    }

    /**
     * Name and mobile must each be both null or equal; _id and all other fields are ignored.
     * Example: ("x", null) equals ("x", null) but not ("x", "1"). A non-UserInfo argument falls
     * back to Object identity, which is always false here, and null gives false.
     */
    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (object != null) {
            if (object instanceof UserInfo) {
                UserInfo user = (UserInfo) object;
                //都空或者相等才相等
                isEqual = ((this.name == null && user.name == null) || (this.name != null && this.name.equals(user.name))) &&
                        ((this.mobile == null && user.mobile == null) ||(this.mobile != null && this.mobile.equals(user.mobile)));

            } else {
                isEqual = super.equals(object);
            }
        }
        return isEqual;
    }



    @Override
    public String getFieldIndexBy() {
        return this.name;
    }

    /**
     * Writes straight into name, so whatever string the list passes replaces the contact's name.
     */
    @Override
    public void setFieldIndexBy(String indexByString) {
        this.name = indexByString;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyinString) {
        this.pinyin = pinyinString;
    }
}
