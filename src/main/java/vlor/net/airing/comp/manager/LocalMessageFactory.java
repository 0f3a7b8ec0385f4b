package vlor.net.airing.comp.manager;

import java.util.UUID;

import vlor.net.airing.data.bean.MessageInfo;

/**
 * Local list entries made on the phone only.
 */
public class LocalMessageFactory {

    /** Split line placed just below the first new message (created_ts), so it sorts under it. */
    public static MessageInfo createSplitMessage(long createdTs) {
        return create(MessageInfo.SUBTYPE_LOCAL_SPLIT, createdTs - 1L);
    }

    /** "Robot is answering" entry placed just above the message sent to the robot. */
    public static MessageInfo createWaitMessage(long createdTs) {
        return create(MessageInfo.SUBTYPE_LOCAL_WAIT, createdTs + 1L);
    }

    private static MessageInfo create(String subtype, long createdTs) {
        MessageInfo info = new MessageInfo();
        info._id = UUID.randomUUID().toString();
        info.type = "LOCAL";
        info.subtype = subtype;
        info.created_ts = createdTs;
        info.from_user = ContactsManager.getRobotUser();
        return info;
    }
}
