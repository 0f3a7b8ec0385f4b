/*
 * Declares Retrofit endpoints for chat messages and the text services around them. These cover
 * paging messages by timestamp, fetching one message, reading history with another user, creating,
 * sharing and deleting messages, and sending text for semantic analysis, word segmentation and
 * named-entity recognition. Three getters reuse the o/v2/messages path and differ only in which
 * query keys they send.
 */
package vlor.net.airing.data.api;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import net.elvinia.app.library.http.ApiCall;
import vlor.net.airing.data.bean.AddMsgResult;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.LexerResultInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.NamedEntityInfo;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.SemanticInfo;
import vlor.net.airing.data.bean.TextInfo;

/**
 * getMessagesEarlierThan pages backwards with earliest_created_ts, while getMessagesSince moves
 * forward with latest_updated_ts plus filter flags. createArrangement repeats the path and body of
 * ArrangeApi.createArrangement, so a change to that endpoint must be made in both.
 */
public interface MessageApi {

    // 获取消息列表
    @GET("o/v2/messages")
    ApiCall<Result<List<MessageInfo>>> getMessagesEarlierThan(
            // 获取指定时间之前的消息
            @Query("earliest_created_ts") long beforeTs,
            // 返回消息的数量
            @Query("size") int size
    );

    // 获取消息列表
    @GET("o/v2/messages")
    ApiCall<Result<List<MessageInfo>>> getMessagesSince(
            // 获取指定时间之后的消息
            @Query("latest_updated_ts") long afterTs,
            @Query("size") int size,
            @Query("is_new_user") boolean isNewUser,
            @Query("type") String type,
            @Query("metadata_id") String metadataId,
            @Query("recommend_flag") boolean recommendFlag
    );

    // 根据消息编号获得消息详细信息
    @GET("o/v2/messages")
    ApiCall<Result<MessageInfo>> getMessage(
            @Query("message_id") String messageId
    );

    // 创建日程
    @POST("i/v2/arrangements/create")
    ApiCall<Result<ArrangeInfo>> createArrangement(@Body ArrangeInfo arrangeInfo);

    // 获取和目标用户的聊天记录
    @GET("o/history-messages")
    ApiCall<Result<List<MessageInfo>>> getHistoryMessages(
            // 对方用户 id
            @Query("opposite_user_id") String oppositeUserId,
            @Query("earliest_created_ts") long beforeTs,
            @Query("size") int size
    );

    // 批量创建消息
    @POST("i/messages/batch-create")
    ApiCall<Result<Object>> batchCreateMessages(@Body List<MessageInfo> messageInfoList);

    // 创建消息
    @POST("i/messages/create")
    ApiCall<Result<AddMsgResult>> createMessage(@Body MessageInfo messageInfo);

    // 获取手机号列表
    @GET("o/mobiles")
    ApiCall<Result<List<String>>> getMobiles();

    // 分享消息
    @POST("i/messages/share")
    ApiCall<Result<String>> shareMessage(@Body MessageInfo messageInfo);

    // 语义分析
    @POST("o/semantic-analysis")
    ApiCall<Result<SemanticInfo>> analyzeSemantics(@Body TextInfo textInfo);

    // 分词
    @POST("o/lexer")
    ApiCall<Result<LexerResultInfo>> analyzeLexer(@Body TextInfo textInfo);

    // 命名实体识别
    @POST("o/named-entity-recognize")
    ApiCall<Result<NamedEntityInfo>> recognizeNamedEntities(@Body TextInfo textInfo);

    /**
     * Sends the message id as a query parameter of a POST with no body, as informMessage does.
     */
    @POST("i/messages/delete")
    ApiCall<Result<Object>> deleteMessage(
            @Query("message_id") String messageId
    );

    /**
     * Issued as GET. The cutoff goes in earliest_created_ts, the same key the history fetch pages
     * with, and the reply is typed as a message list.
     */
    @GET("i/history-messages/delete")
    ApiCall<Result<List<MessageInfo>>> deleteChatBefore(
            // 对方用户 id
            @Query("opposite_user_id") String oppositeUserId,
            @Query("earliest_created_ts") long beforeTs
    );

    /**
     * Posts only the message id in the query, with the reply payload typed as Object.
     */
    @POST("i/messages/inform")
    ApiCall<Result<Object>> informMessage(
            @Query("message_id") String messageId
    );

    // 语音转文本
    @GET("o/voice-text")
    ApiCall<Result<String>> getVoiceText(
            @Query("voice_id") String voiceId
    );

}
