package visualizationbasics.util.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A JFileChooser filter that shows folders and the files whose extension, in any case, is the
 * subclass's; the subclass also names the settings key under which the last folder is kept.
 */
public abstract class AbstractFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + getFileExtension().toLowerCase());
    }

    public abstract String getProperty();

    public abstract String getFileExtension();
}
