package lorratec.extension;

import java.util.Map;

/**
 * Stand-in for the host server's extension contract, as WinscribeServerExtension implements it.
 */
public interface Extension {

    boolean setIndex(String index);

    String getIndex();

    boolean init(String[] args);

    boolean loadExtension(Map<String, String> args);

    Object execute(Object command);

    boolean finish();
}
