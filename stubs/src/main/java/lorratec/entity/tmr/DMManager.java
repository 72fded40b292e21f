package lorratec.entity.tmr;

import com.lorratec.log.factory.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

/**
 * Stand-in for the host client's document manager: the open momo's session and its interface to
 * the server, which logs each message and keeps it in RECEIVED.
 */
public final class DMManager {

    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();
    private static final DMManager BROWSER_DM_MANAGER = new DMManager();
    public static final List<Object> RECEIVED = new CopyOnWriteArrayList<>();

    private final Momo openMomo = new Momo();

    public static DMManager getBrowserDMManager() {
        return BROWSER_DM_MANAGER;
    }

    public Momo getOpenMomo() {
        return openMomo;
    }

    public static class Momo {

        private final ClientSession clientSession = new ClientSession();
        private final ServerInterface serverInterface = new ServerInterface();

        public ClientSession getClientSession() {
            return clientSession;
        }

        public ServerInterface getInterface() {
            return serverInterface;
        }
    }

    public static class ClientSession {

        public String getSessionIdentifier() {
            return "session-1";
        }
    }

    public static class ServerInterface {

        public Object execute(Object message) {
            LOGGER.info("Message to the server: {}", message);
            RECEIVED.add(message);
            return null;
        }
    }
}
