// Stand-in for IndexableRecyclerView's IndexableEntity (not on Maven Central): an item that the
// index list groups by the first letter of its index field.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
