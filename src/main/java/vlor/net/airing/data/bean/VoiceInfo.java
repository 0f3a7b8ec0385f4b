/*
 * Voice clip. voice_id and duration travel in JSON, while the local path, playing flag and image
 * int stay on the device. The two-argument constructor is for local recordings and leaves voice_id
 * null.
 */
package vlor.net.airing.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class VoiceInfo implements Serializable{

    /**
     * id.
     */
    public String voice_id;

    /**
     * 本地路径.
     */
   @JsonIgnore
   public String localPath;

    /**
     * 语音时长.
     */
    public int duration;


    /**
     * 音频是否正在播放状态.
     */
    @JsonIgnore
    public boolean isPlaying;

    /**
     * 播放状态图片.
     */
    @JsonIgnore
    public int imageView;

    /**
     * No-argument constructor used by Jackson, since the two-argument one removes the implicit
     * default.
     */
    public VoiceInfo() {

    }


    /**
     * 本地创建的语音.
     */
    public VoiceInfo(String path, int time){
        this.localPath = path;
        this.duration = time;
    }


}
