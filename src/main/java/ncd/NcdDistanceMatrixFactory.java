/*
 * Fills a distance matrix with the normalized compression distance of each pair of corpus
 * documents. Each document is compressed once alone, and each pair is compressed once more as
 * content i followed by content j.
 */
package ncd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import distance.DistanceMatrix;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

import textprocessing.corpus.Corpus;

/**
 * Normalized compression distances between the documents of a corpus:
 * NCD(x,y) = (C(xy) - min(C(x),C(y))) / max(C(x),C(y)), C the compressed size. Ids are 0..n-1 and
 * labels the documents' names.
 */
public class NcdDistanceMatrixFactory {

    public static enum CompressorType {
        BZIP2
    }

    public static DistanceMatrix getInstance(CompressorType type, Corpus corpus) throws IOException {
        int n = corpus.getNames().size();
        DistanceMatrix dmat = new DistanceMatrix(n);
        dmat.setLabels(new ArrayList<>(corpus.getNames()));
        int[] sizes = new int[n];
        for (int i = 0; i < n; i++) {
            sizes[i] = compressedSize(corpus.getContent(i));
        }
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < i; j++) {
                int cxy = compressedSize(corpus.getContent(i), corpus.getContent(j));
                float max = Math.max(sizes[i], sizes[j]);
                // For C(x)=100, C(y)=120 and C(xy)=150 this gives (150-100)/120, about 0.42; only
                // pairs with j < i are computed.
                dmat.setDistance(i, j, (cxy - Math.min(sizes[i], sizes[j])) / max);
            }
        }
        return dmat;
    }

    private static int compressedSize(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (BZip2CompressorOutputStream bzip2 = new BZip2CompressorOutputStream(out)) {
            for (byte[] part : parts) {
                bzip2.write(part);
            }
        }
        // The size is read after the stream closes, so the compressed data written on close is
        // counted.
        return out.size();
    }
}
