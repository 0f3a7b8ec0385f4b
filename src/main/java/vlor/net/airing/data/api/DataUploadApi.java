/*
 * Declares two Retrofit POST endpoints, one creating a session and one uploading semantic-analysis
 * data, each sending its bean as the request body and typing the reply as Result<Object>.
 */
package vlor.net.airing.data.api;

import retrofit2.http.Body;
import retrofit2.http.POST;

import net.elvinia.app.library.http.ApiCall;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.SemanticCollectInfo;
import vlor.net.airing.data.bean.SessionInfo;

public interface DataUploadApi {

    // 创建会话
    @POST("i/sessions")
    ApiCall<Result<Object>> createSession(@Body SessionInfo sessionInfo);

    // 上传语义分析数据
    @POST("o/semantic-analysis-data")
    ApiCall<Result<Object>> uploadSemanticData(@Body SemanticCollectInfo semanticCollectInfo);

}
