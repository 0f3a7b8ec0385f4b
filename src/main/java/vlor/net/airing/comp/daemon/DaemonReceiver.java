package vlor.net.airing.comp.daemon;

import vlor.net.airing.comp.receiver.AIRingReceiver;

/**
 * Receives vlor.net.airing.ACTION_AIRING_DAEMON (sent by AiringReportManager.init) and, as
 * AIRingReceiver does, hands it to AIRingService under a wake lock; the service then schedules
 * every report.
 */
public class DaemonReceiver extends AIRingReceiver {
}
