package sirius.tools;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Logy aplikace: logger (editor a biofeedback) a pcmm (modul PCMM), oba do log.txt
 * v pracovnim adresari (URLTools.sendFeedback ho posila jako log)
 */
public final class Log {

    public static final Logger logger = Logger.getLogger("sirius");
    public static final Logger pcmm = Logger.getLogger("sirius.pcmm");

    static {
        try {
            FileHandler handler = new FileHandler("log.txt", true);
            handler.setFormatter(new SimpleFormatter());
            logger.addHandler(handler);
        } catch (IOException ex) {
            logger.warning("log.txt: " + ex.getMessage());
        }
    }

    private Log() {
    }
}
