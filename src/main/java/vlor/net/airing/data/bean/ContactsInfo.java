/*
 * Represents one phone contact for an indexable list and for JSON, where only name and mobile are
 * written; the JsonIgnore fields hold local state such as use count, register flag and times. The
 * list indexes it by name, and equality and hash code depend on name and mobile alone.
 */
package vlor.net.airing.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import me.yokeyword.indexablerv.IndexableEntity;

import java.io.Serializable;

public class ContactsInfo implements IndexableEntity, Serializable {

    @JsonIgnore
    public String version;
    @JsonIgnore
    public int id;
    public String name;
    @JsonIgnore
    public int serial;
    public String mobile;
    @JsonIgnore
    public int useCount;
    @JsonIgnore
    public int _id;
    @JsonIgnore
    public boolean isTrust;
    @JsonIgnore
    public boolean isRegster;
    @JsonIgnore
    public String updateTime;
    @JsonIgnore
    public String createTime;
    @JsonIgnore
    public int dbAction;

    public static final int DB_ACTION_ADD = 1;

    public ContactsInfo() {
    }

    public ContactsInfo(String name, String mobile) {
        this.name = name;
        this.mobile = mobile;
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
     * The pinyin value passed in is dropped, so only name is stored for indexing.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
    }

    /**
     * Leaves out the time fields and dbAction.
     */
    @Override
    public String toString() {
        return "ContactsInfo{" +
                "_id='" + _id + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", serial=" + serial +
                ", mobile='" + mobile + '\'' +
                ", version='" + version + '\'' +
                ", useCount=" + useCount +
                ", isTrust=" + isTrust +
                ", isRegster=" + isRegster +
                '}';
    }

    @Override
    public int hashCode() {
        // Starts from 37 and folds in mobile then name, with null counting as 0, so both null
        // gives 37 * 37 = 1369; this agrees with equals, which also compares only these two
        // fields.
        int result = 37 + (mobile == null ? 0 : mobile.hashCode());
        result = 37 * result + (name == null ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object object) {
        boolean isEquals = false;
        // Only objects of exactly the same class can be equal, so a subclass instance never equals
        // a ContactsInfo.
        if (object != null && object.getClass() == this.getClass()) {
            if (this == object) {
                isEquals = true;
            } else {
                ContactsInfo temp = (ContactsInfo) object;
                // A null name matches only a null name; the same rule is then applied to mobile,
                // and both fields must match for true.
                if (this.name == null && temp.name != null) {
                    isEquals = false;
                } else if (this.name == null || this.name.equals(temp.name)) {
                    if (this.mobile == null && temp.mobile != null) {
                        isEquals = false;
                    }else if(this.mobile == null || this.mobile.equals(temp.mobile)){
                        isEquals = true;
                    }else {
                        isEquals = false;
                    }
                } else {
                    isEquals = false;
                }
            }
        }
        return isEquals;
    }

}
