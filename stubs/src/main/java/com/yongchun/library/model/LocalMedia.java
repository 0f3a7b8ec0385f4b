// Stand-in for the image selector's LocalMedia (com.yongchun.library, not on Maven Central): one
// picture of a selection: an emoticon (path = drawable id as text), a server image (URI, path = image
// id), a picture from the device (LOCAL) or a new camera shot (CAMERA).
package com.yongchun.library.model;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    public enum ImgType {
        EMOTION, URI, LOCAL, CAMERA
    }

    public ImgType type;
    public String path;
    public boolean is_play;

    public LocalMedia(ImgType type, String path) {
        this(type, path, false);
    }

    public LocalMedia(ImgType type, String path, boolean isPlay) {
        this.type = type;
        this.path = path;
        this.is_play = isPlay;
    }

    public String getPath() {
        return path;
    }

    /** Two medias are the same picture when type and path match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalMedia)) return false;
        LocalMedia m = (LocalMedia) o;
        return type == m.type && (path == null ? m.path == null : path.equals(m.path));
    }

    @Override
    public int hashCode() {
        return (type == null ? 0 : type.hashCode()) * 31 + (path == null ? 0 : path.hashCode());
    }

    @Override
    public String toString() {
        return "LocalMedia{" + type + ", " + path + "}";
    }
}
