/*
 * Reads a semicolon-separated dense matrix text file and prints any format problems to standard
 * output instead of stopping. The header line, element count, dimension count and label line are
 * read in that order. Each data row is then tokenized and its field count compared with the
 * declared dimensions, and the number of rows is compared with the declared element count. I/O
 * errors are rethrown as IOException, and the reader is closed in the finally block.
 */
package matrix.dense;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DenseMatrixSanityCheck 
{
    public static void main(String args[]) throws IOException
    {
        String filename = "D:/Meus Documentos/Dropbox/artigos/2013/ProjectionWidget/DatatoJoana/Image/bic_free_photo_nature.data";
        check(filename);
        
        
    } 
    
    public static void check(String filename) throws IOException
    {
        BufferedReader in = null;
        
        try{      
            in = new BufferedReader(new FileReader(filename));
            
            char header[] = in.readLine().trim().toCharArray();
            
            if(header.length != 2)
                System.out.println("Wrong format of header information.");
            
            if(header.length < 1 || header[0] != 'D')
                System.out.println("Wrong matrix format. It is not the dense format.");
            
            // A second header character 'Y' means each row carries a class value, so one more
            // field per row is not counted as a dimension.
            boolean has_class = (header.length > 1 && header[1] == 'Y');
            
            int nr_elements = Integer.parseInt(in.readLine());
            int nr_dimensions = Integer.parseInt(in.readLine());
            
            String labels = in.readLine();
            
            StringTokenizer tokenizer = new StringTokenizer(labels, ";");
            
            // An empty label line yields zero tokens, which skips the label check.
            int nr_labels = tokenizer.countTokens();
            
            if(nr_labels > 0 && nr_labels != nr_dimensions)
                System.out.println("WRONG NUMBER LABELS: " + nr_labels + " == " + nr_dimensions);
            
            int count = 0;
            
            String line;
            
            // Counting stops at end of file or at the first blank line.
            while ((line = in.readLine()) != null && line.trim().length() > 0) {
                count++;
                
                tokenizer = new StringTokenizer(line, ";");
                int vector_size = tokenizer.countTokens();
                // One non-dimension field is always subtracted, and a second when has_class is
                // set; for example, 7 tokens with a class give 5 dimensions.
                vector_size = has_class ? vector_size - 2 : vector_size -1;
                
                if(vector_size != nr_dimensions)
                    System.out.println("VECTOR WRONG SIZE: " + vector_size + " == " + nr_dimensions);
            }
            
            if(nr_elements != count)
                System.out.println("WRONG NUMBER ELEMENTS: " + count + " == " + nr_elements);
            
        }
        catch(FileNotFoundException fnfe) {
            // A missing file is reported as an IOException that names the file.
            throw new IOException("File " + filename + " does not exist!");
        }
        catch(IOException ioe) {
            throw new IOException(ioe.getMessage());
        }
        finally {
            if(in != null){
                // A close failure is logged rather than thrown, so it never replaces an exception
                // already leaving the try block.
                try{in.close();}catch(IOException ioe){Logger.getLogger(DenseMatrixSanityCheck.class.getName()).log(Level.SEVERE, null, ioe);}
            }
        }
        
    }
}
