/*
 * Declares Retrofit endpoints for the current user's account. They cover the protocol and app
 * configuration, reading and updating the profile, creating user settings, checking and inviting
 * contacts, sending and checking verification codes, and a mobile whitelist. The contact calls
 * post ArrayList bodies and get an ArrayList<String> back.
 */
package vlor.net.airing.data.api;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import net.elvinia.app.library.http.ApiCall;
import vlor.net.airing.data.bean.AppSettingInfo;
import vlor.net.airing.data.bean.ContactsInfo;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.UserSettingInfo;
import vlor.net.airing.data.bean.VerifyInfo;
import vlor.net.airing.data.bean.WebInfo;

/**
 * checkVerificationCode is the only method that sets a header: the token goes in x-check-token
 * while the entered code is a query value. sendVerificationCode passes the mobile, channel, device
 * id and registration id as query values. The whitelist add and delete calls use GET with the
 * mobile in the query.
 */
public interface UserApi {

    // 获取协议
    @GET("o/protocol")
    ApiCall<Result<WebInfo>> getProtocol();

    // 获取用户信息
    @GET("o/users/mine")
    ApiCall<Result<UserInfo>> getMyUser();

    // 修改用户信息
    @POST("i/users/update")
    ApiCall<Result<UserInfo>> updateUser(@Body UserInfo userInfo);

    // 创建用户设置
    @POST("i/settings/create")
    ApiCall<Result<UserSettingInfo>> createUserSetting(@Body UserSettingInfo userSettingInfo);

    // 检查通讯录中的手机号
    @POST("o/contacts/check")
    ApiCall<Result<ArrayList<String>>> checkContacts(@Body ArrayList<String> mobileList);

    // 邀请通讯录中的通讯好友
    @POST("i/users/invite")
    ApiCall<Result<ArrayList<String>>> inviteUsers(@Body ArrayList<ContactsInfo> contactsInfos);

    // 获取APP配置信息
    @GET("o/appconfigs/settings")
    ApiCall<Result<AppSettingInfo>> getAppSettings();

    // 获取验证码
    @GET("i/verification-code/send")
    ApiCall<Result<String>> sendVerificationCode(
            @Query("mobile") String mobile,
            @Query("channel") String channel,
            @Query("device_id") String deviceId,
            @Query("registration_id") String registrationId
    );

    // 验证验证码
    @GET("i/verification-code/check")
    ApiCall<Result<VerifyInfo>> checkVerificationCode(
            @Header("x-check-token") String token,
            @Query("code") String inputCode
    );

    // 添加电话号码到白名单
    @GET("i/whitelist/add")
    ApiCall<Result<Object>> addToWhitelist(
            @Query("mobile") String mobile
    );

    // 删除手机白名单
    @GET("i/whitelist/delete")
    ApiCall<Result<Object>> deleteFromWhitelist(
            @Query("mobile") String mobile
    );
}
