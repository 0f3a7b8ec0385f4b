package vlor.net.airing;

import java.io.IOException;

import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.VerifyInfo;
import vlor.net.airing.data.service.ServiceFactory;

/**
 * Logs a user in against the replacement server through the app's own UserApi (code sent, read from the server as
 * an SMS would carry it, checked) and stores the session as the login screen does. For jobs that start logged in.
 */
public final class TestLogin {
    private TestLogin() {
    }

    public static VerifyInfo login(String mobile) {
        try {
            UserApi api = ServiceFactory.create(UserApi.class);
            String checkToken = api.sendVerificationCode(mobile, "test", "device", "").execute().body().data;
            String code = TestServer.get().lastCode(mobile);
            VerifyInfo info = api.checkVerificationCode(checkToken, code).execute().body().data;
            UserSession.saveUser(info.access_token, info.user, info.settings);
            return info;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
