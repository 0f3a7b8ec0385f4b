package vlor.net.airing.comp.update.listener;

import vlor.net.airing.comp.update.UpdateData;

/** Turns the check response body into UpdateData (null when there is none). */
public interface VersionResponseParserInterface {
    UpdateData parse(String responseBody) throws Exception;
}
