/*
 * Builds a projection technique from a name and a flat list of command-line style tokens, where
 * each option flag is immediately followed by its value. getTechnique lowercases the name and
 * passes it to one private builder per technique. Each builder looks up its flags with indexOf and
 * parses the token that follows, or applies a fixed default. The LSP and LAMP builders can also
 * load a precomputed sample projection and build a matching sample matrix by copying rows from the
 * points file given with -f.
 */
package welvania.technique;

import datamining.sampling.Sampling;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lamp.technique.LAMPProjection;

import lsp.technique.LSPProjection2D;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;

import projection.technique.Projection;
import projection.technique.idmap.IDMAPProjection;
import projection.technique.mds.ClassicalMDSProjection;
import projection.technique.pca.PCAProjection;
import projection.technique.sammon.SammonMappingProjection;

/**
 * Factory to create a projection technique
 */
public class ProjectionFactory {

    /**
     * Returns a projection technique
     *
     * @param technique
     * @param params
     * @return
     */
    public static Projection getTechnique(String technique, List<String> params) {
        // Matching is case-insensitive, so "LAMP" and "Lamp" select the same builder; a null
        // technique name throws NullPointerException here.
        if (technique.toLowerCase().equals("idmap")) {
            return getIDMAP(params);
        } else if (technique.toLowerCase().equals("lamp")) {
            return getLAMP(params);
        } else if (technique.toLowerCase().equals("lsp")) {
            return getLSP(params);
        } else if (technique.toLowerCase().equals("pca")) {
            return getPCA(params);
        } else if (technique.toLowerCase().equals("mds")) {
            return getMDS(params);
        } else if (technique.toLowerCase().equals("sammon")) {
            return getSammonMapping(params);
        } 
        // An unrecognised name yields null rather than an exception, so callers must check the
        // result before using it.
        return null;
    }

    /**
     * Creates a Sammon Mapping technique
     *
     * @param params
     * @return
     */
    private static Projection getSammonMapping(List<String> params) {
        /**
         * Definindo valores de configuração para a projeção Sammon Mapping
         */
        SammonMappingProjection sammon = new SammonMappingProjection();
        // The magic factor is fixed; no token in params changes it.
        sammon.setMagicFactor(0.3f);

        // indexOf finds only the first occurrence, so a repeated flag keeps its first value; a
        // flag given as the last token makes the get below throw IndexOutOfBoundsException, and a
        // non-numeric value throws NumberFormatException.
        int nrIterationsIndex = params.indexOf("-iterations");
        if (nrIterationsIndex == -1) {
            sammon.setNumberIterations(50);
        } else {
            // For example, params ["-iterations", "200"] gives index 0, so the token at index 1,
            // "200", sets 200 iterations.
            sammon.setNumberIterations(Integer.valueOf(params.get(nrIterationsIndex + 1)));
        }

        return sammon;
    }

    /**
     * Creates a IDMAP technique
     *
     * @param params
     * @return
     */
    private static Projection getIDMAP(List<String> params) {
        /**
         * Definindo valores de configuração para a projeção IDMAP
         */
        IDMAPProjection idmap = new IDMAPProjection();

        // Defaults to 8.0 when the flag is absent; the value is parsed with Float.valueOf, so "4"
        // and "4.5" are both accepted.
        int fractionDeltaIndex = params.indexOf("-fractiondelta");
        if (fractionDeltaIndex == -1) {
            idmap.setFractionDelta(8.0f);
        } else {
            idmap.setFractionDelta(Float.valueOf(params.get(fractionDeltaIndex + 1)));
        }

        int nrIterationsIndex = params.indexOf("-iterations");
        if (nrIterationsIndex == -1) {
            idmap.setNumberIterations(50);
        } else {
            idmap.setNumberIterations(Integer.valueOf(params.get(nrIterationsIndex + 1)));
        }

        // Initialization is always FastMap; no flag selects another type.
        idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);

        return idmap;
    }

    /**
     * Creates a LSP technique
     * @param params
     * @return 
     */
    private static Projection getLSP(List<String> params) {
        LSPProjection2D lsp = new LSPProjection2D();

        // Sample data is optional; without this flag the technique gets no sample projection or
        // sample matrix from this method.
        int sampleProjectionIndex = params.indexOf("-sampleprojection");
        if (sampleProjectionIndex != -1) {
            try {
                AbstractMatrix sampleProjection = MatrixFactory.getInstance(params.get(sampleProjectionIndex + 1));

                // Stays null when no -f flag is given, so the technique then receives the sample
                // projection with a null sample matrix.
                AbstractMatrix sampleMatrix = null;
                ArrayList<String> sampleLabels = new ArrayList<>();
                int matrixIndex = params.indexOf("-f");
                if (matrixIndex != -1) {
                    AbstractMatrix pointsMatrix = MatrixFactory.getInstance(params.get(matrixIndex + 1));
                    ArrayList<Integer> matrixIds = pointsMatrix.getIds();
                    // Creates an empty matrix of the same concrete class as the points matrix, so
                    // the copied rows have a compatible type.
                    sampleMatrix = MatrixFactory.getInstance(pointsMatrix.getClass());

                    // Rows are added in the order of the sample projection's ids, so each sample
                    // matrix row lines up with its sample id; an id missing from the points matrix
                    // is reported and skipped, leaving the sample matrix with fewer rows than the
                    // sample projection.
                    for (Integer sampleId : sampleProjection.getIds()) {
                        // indexOf compares the boxed Integers with equals, so ids match by value;
                        // the search is linear for each sample id.
                        int line = matrixIds.indexOf(sampleId);
                        if (line == -1) {
                            System.err.println("Error! Sample id " + sampleId + " not found on points matrix!");
                        } else {
                            sampleMatrix.addRow(pointsMatrix.getRow(line));

                            // Only non-null labels are added, so the label list can end up shorter
                            // than the number of rows.
                            String label = pointsMatrix.getLabel(line);
                            if (label != null) {
                                sampleLabels.add(label);
                            }
                        }
                    }
                    sampleMatrix.setLabels(sampleLabels);
                    // Copies the attribute list of the points matrix, so the sample matrix keeps
                    // the same column attributes.
                    sampleMatrix.setAttributes(pointsMatrix.getAttributes());
                }
                // The sample projection is set with the sample matrix, after the points file is
                // read, so a failed read leaves neither set.
                lsp.setSampleProjection(sampleProjection);
                lsp.setSampleMatrix(sampleMatrix);

            } catch (IOException ex) {
                // An IOException is only logged; the technique is still returned, with no sample
                // data set.
                Logger.getLogger(ProjectionFactory.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        int sampleSizeIndex = params.indexOf("-samplesize");
        if (sampleSizeIndex == -1) {
            // Without the flag, the sample size is set to -1; LAMP uses 0 as its default instead.
            lsp.setSampleSize(-1);
        } else {
            lsp.setSampleSize(Integer.valueOf(params.get(sampleSizeIndex + 1)));
        }

        int nrNeighborsIndex = params.indexOf("-neighbors");
        if (nrNeighborsIndex == -1) {
            // Defaults to 10 neighbours when the flag is absent.
            lsp.setNumberNeighbors(10);
        } else {
            lsp.setNumberNeighbors(Integer.valueOf(params.get(nrNeighborsIndex + 1)));
        }

        // The sample type is fixed to clustering medoids whatever params contains.
        lsp.setSampleType(Sampling.SampleType.CLUSTERING_MEDOID);

        return lsp;
    }

    /**
     * Creates a LAMP technique
     *
     * @param params
     * @return
     */
    private static Projection getLAMP(List<String> params) {
        /**
         * Definindo valores de configuração para a projeção LAMP
         */
        LAMPProjection lamp = new LAMPProjection();

        // Same flag and the same 8.0 default as IDMAP.
        int fractionDeltaIndex = params.indexOf("-fractiondelta");
        if (fractionDeltaIndex == -1) {
            lamp.setFractionDelta(8.0f);
        } else {
            lamp.setFractionDelta(Float.valueOf(params.get(fractionDeltaIndex + 1)));
        }

        int nrIterationsIndex = params.indexOf("-iterations");
        if (nrIterationsIndex == -1) {
            // LAMP defaults to 100 iterations, while IDMAP and Sammon Mapping default to 50.
            lamp.setNumberIterations(100);
        } else {
            lamp.setNumberIterations(Integer.valueOf(params.get(nrIterationsIndex + 1)));
        }

        int sampleSizeIndex = params.indexOf("-samplesize");
        if (sampleSizeIndex == -1) {
            // Defaults to 0 when no -samplesize flag is given.
            lamp.setSampleSize(0);
        } else {
            lamp.setSampleSize(Integer.valueOf(params.get(sampleSizeIndex + 1)));
        }

        lamp.setSampleType(Sampling.SampleType.CLUSTERING_MEDOID);

        // Loads the sample data the same way as getLSP, but only after the other options are set,
        // so those options still apply if loading fails.
        int sampleProjectionIndex = params.indexOf("-sampleprojection");
        if (sampleProjectionIndex != -1) {
            try {
                AbstractMatrix sampleProjection = MatrixFactory.getInstance(params.get(sampleProjectionIndex + 1));

                AbstractMatrix sampleMatrix = null;
                ArrayList<String> sampleLabels = new ArrayList<>();
                int matrixIndex = params.indexOf("-f");
                if (matrixIndex != -1) {
                    AbstractMatrix pointsMatrix = MatrixFactory.getInstance(params.get(matrixIndex + 1));
                    ArrayList<Integer> matrixIds = pointsMatrix.getIds();
                    sampleMatrix = MatrixFactory.getInstance(pointsMatrix.getClass());

                    for (Integer sampleId : sampleProjection.getIds()) {
                        int line = matrixIds.indexOf(sampleId);
                        if (line == -1) {
                            System.err.println("Error! Sample id " + sampleId + " not found on points matrix!");
                        } else {
                            sampleMatrix.addRow(pointsMatrix.getRow(line));

                            String label = pointsMatrix.getLabel(line);
                            if (label != null) {
                                sampleLabels.add(label);
                            }
                        }
                    }
                    sampleMatrix.setLabels(sampleLabels);
                    sampleMatrix.setAttributes(pointsMatrix.getAttributes());
                }

                // Both values are set only after every read has succeeded, so an IOException
                // leaves neither of them set.
                lamp.setSampleProjection(sampleProjection);
                lamp.setSampleMatrix(sampleMatrix);
            } catch (IOException ex) {
                // The failure is only logged; the LAMP technique is still returned without sample
                // data.
                Logger.getLogger(ProjectionFactory.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return lamp;
    }

    /**
     * Creates a PCA technique
     *
     * @param params
     * @return
     */
    private static Projection getPCA(List<String> params) {
        // The params list is ignored; the technique is returned with its own default settings.
        return new PCAProjection();
    }

    /**
     * Creates a MDS technique
     *
     * @param params
     * @return
     */
    private static Projection getMDS(List<String> params) {
        // As with PCA, params is ignored and no option can be configured through this factory.
        return new ClassicalMDSProjection();
    }
}
