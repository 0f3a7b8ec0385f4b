/*
 * Declares the Retrofit endpoints for arrangements and related lookup data: placeholders,
 * festivals and a weather-and-plate-restriction string. Each method maps one HTTP request. Its
 * annotations give the verb and relative path, its parameters become query values or a serialized
 * body, and the reply payload is typed through the Result wrapper. Every list fetch passes a
 * timestamp, and all but placeholders also pass a size.
 */
package vlor.net.airing.data.api;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import net.elvinia.app.library.http.ApiCall;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.data.bean.PlaceHolderInfo;
import vlor.net.airing.data.bean.Result;

/**
 * getArrangements and getArrangementsByUpdate hit the same path and differ only in the cursor key,
 * latest_created_ts versus latest_updated_ts, while placeholders and festivals use
 * latest_updated_at, so keep each key spelled as shown. shareArrangement posts with the id in the
 * query and no body, and deleteArrangement uses GET.
 */
public interface ArrangeApi {

    // 获取日程列表
    @GET("o/v2/arrangements")
    ApiCall<Result<List<ArrangeInfo>>> getArrangements(
            @Query("latest_created_ts") long afterTs,
            @Query("source") String source,
            @Query("size") int size
    );

    // 获取日程列表
    @GET("o/v2/arrangements")
    ApiCall<Result<List<ArrangeInfo>>> getArrangementsByUpdate(
            @Query("latest_updated_ts") long afterTs,
            @Query("size") int size
    );

    // 批量创建日程
    @POST("i/arrangements/batch-create")
    ApiCall<Result<Object>> batchCreateArrangements(@Body List<ArrangeInfo> arrangeInfoList);

    // 创建日程
    @POST("i/v2/arrangements/create")
    ApiCall<Result<ArrangeInfo>> createArrangement(@Body ArrangeInfo arrangeInfo);

    // 修改日程
    @POST("i/v2/arrangements/update")
    ApiCall<Result<ArrangeInfo>> updateArrangement(@Body ArrangeInfo arrangeInfo);

    // 删除日程
    @GET("i/arrangements/delete")
    ApiCall<Result<Object>> deleteArrangement(
            @Query("arrangement_id") String arrangementId
    );

    // 分享日程
    @POST("i/arrangements/share")
    ApiCall<Result<String>> shareArrangement(@Query("arrangement_id") String arrangementId);

    // 获取占位符列表
    @GET("o/appconfigs/placeholder")
    ApiCall<Result<List<PlaceHolderInfo>>> getPlaceholders(
            @Query("latest_updated_at") long afterTs
    );

    // 获取节日列表
    @GET("o/trends/festival")
    ApiCall<Result<List<FestivalInfo>>> getFestivals(
            @Query("latest_updated_at") long afterTs,
            @Query("size") int size
    );

    // 天气和限行尾号
    @GET("o/weatherAndRestrictCarNo")
    ApiCall<Result<String>> getWeatherRestriction(
            @Query("city") String city,
            @Query("distance") int distance
    );
}
