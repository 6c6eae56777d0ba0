package textprocessing.corpus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The text documents of a zip file, one a (non-folder) entry, in the file's order, with the
 * entries' names; the contents are kept as the entries' bytes.
 */
public class Corpus {

    protected ArrayList<String> names = new ArrayList<>();
    protected ArrayList<byte[]> contents = new ArrayList<>();

    public Corpus(String filename) throws IOException {
        try (ZipFile zip = new ZipFile(filename)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                    contents.add(zip.getInputStream(entry).readAllBytes());
                }
            }
        }
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public byte[] getContent(int i) {
        return contents.get(i);
    }
}
