package vlor.net.airing.utils;

import android.content.Context;

import java.util.ArrayList;

import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.data.bean.UserInfo;

/**
 * Candidates for the @-mention picker of the compose screen: the recent users (robot and self
 * first), or the users whose name or mobile matches a keyword.
 */
public class ContactsSearcher {

    private static final int LIMIT = 20;

    /** The screen is made before its context is attached, so the manager runs on the app context. */
    public ContactsSearcher(Context screen) {
    }

    public ArrayList<UserInfo> getRecentUsers() {
        return ContactsManager.getInstance().getUserInfos(LIMIT, true);
    }

    public ArrayList<UserInfo> searchUsers(String keyword) {
        return ContactsManager.getInstance().searchUsers(keyword, false, LIMIT); // all phone contacts, not only used ones
    }
}
