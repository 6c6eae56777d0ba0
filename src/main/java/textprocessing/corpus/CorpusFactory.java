package textprocessing.corpus;

import java.io.IOException;

/**
 * Reads a corpus from a zip file of text documents.
 */
public class CorpusFactory {

    public static Corpus getInstance(String file, int nrGrams) throws IOException {
        // nrGrams only matters to term-based uses; a plain corpus of whole documents ignores it
        return new Corpus(file);
    }
}
