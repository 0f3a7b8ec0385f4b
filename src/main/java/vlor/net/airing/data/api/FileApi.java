/*
 * Declares multipart uploads of an image or a voice file to one files path, each also sending the
 * file's MD5 hex as its own part.
 */
package vlor.net.airing.data.api;

import java.io.File;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import net.elvinia.app.library.http.ApiCall;
import vlor.net.airing.data.bean.Result;

/**
 * Each file part name embeds a quoted filename, so the Content-Disposition header names the file
 * img.png or voice.amr whatever the local file is called.
 */
public interface FileApi {

    // 上传图片文件
    @Multipart
    @POST("i/files")
    ApiCall<Result<String>> uploadImageFile(
            // 文件的 md5 校验和
            @Part("md5") String md5Hex,
            // 文件
            @Part("file\"; filename=\"img.png") File file
    );

    // 上传音频文件
    @Multipart
    @POST("i/files")
    ApiCall<Result<String>> uploadVoiceFile(
            // 文件的 md5 校验和
            @Part("md5") String md5Hex,
            // 文件
            @Part("file\"; filename=\"voice.amr") File file
    );

}
