package projection.util;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class ProjectionUtil {

    private static FileHandler filehandler = null;

    /**
     * Turns the techniques' INFO log lines on or off; the second flag sends the log to
     * "projection.log" in the working folder as well.
     */
    public static void log(boolean info, boolean tofile) {
        Logger root = Logger.getLogger("");
        root.setLevel(info ? Level.INFO : Level.WARNING);

        if (tofile && filehandler == null) {
            try {
                filehandler = new FileHandler("projection.log", true);
                filehandler.setFormatter(new SimpleFormatter());
                root.addHandler(filehandler);
            } catch (IOException ex) {
                Logger.getLogger(ProjectionUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (!tofile && filehandler != null) {
            root.removeHandler(filehandler);
            filehandler.close();
            filehandler = null;
        }
    }
}
