/*
 * Describes a contact group for the indexable list, carrying a name, type, member names, user
 * list, use count and times. The list indexes it by name, while equality and hash code follow _id.
 */
package vlor.net.airing.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

import me.yokeyword.indexablerv.IndexableEntity;

public class ContsGroupInfo implements IndexableEntity, Serializable {

    /**
     * Named no-type value, equal to -1.
     */
    public static final int TYPE_NONE = -0x001;

    public String _id;
    public String name;
    public int type;
    public String userNames;
    public ArrayList<UserInfo> userInfos;
    public int times;
    public String updateTime;
    public String createTime;

    public ContsGroupInfo() {

    }

    public ContsGroupInfo(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public ContsGroupInfo(String name, String userNames) {
        this.name = name;
        this.userNames = userNames;
    }

    @Override
    public String getFieldIndexBy() {
        return this.name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.name = indexField;
    }

    /**
     * The pinyin value passed in is dropped.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {

    }

    @Override
    public boolean equals(Object another) {
        boolean result = false;
        if (another == null) {
        } else {
            if (this == another) {
                result = true;
            } else {
                if (another instanceof ContsGroupInfo) {
                    // Groups are equal only when both _id values are non-null and equal; two
                    // distinct groups without an _id never match.
                    if (this._id != null && ((ContsGroupInfo) another)._id != null) {
                        result = this._id.equals((((ContsGroupInfo) another)._id));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when _id is null, which agrees with equals treating
        // id-less groups as distinct.
        return _id != null ? _id.hashCode() : super.hashCode();
    }
}
