package com.melritix.util.csv;

import com.melritix.util.data.StringOperations;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Holds a text file as one string per line in Rows. Load and write failures are recorded in Errors
 * as strings instead of being thrown.
 */
public class TextFile
{
    /*** [public properties] ***/

    //List of individual line rows
    public ArrayList<String> Rows = new ArrayList<String>();
    //List of errors encountered in loading, writing, and manipulating TextFile objects
    public ArrayList<String> Errors = new ArrayList<String>();

    /*** [constructors] ***/

    /** empty constructor **/
    public TextFile() { }

    /** copy constructor **/
    public TextFile(TextFile src) { CopyFrom(src); }

    /*** [public methods] ***/

    /** Remove values from Rows and Errors **/
    public void Clear() { Rows.clear(); Errors.clear(); }

    /** Copy from TextFile object **/
    public void CopyFrom(TextFile src)
    {
        // Clearing first makes a copy replace the current contents rather than append to them.
        Clear();
        if(src != null) { Rows.addAll(src.Rows); Errors.addAll(src.Errors); }
    }

    /** Replace oldValue with newValue for all lines in file (saved object unattached) **/
    public void ReplaceInFile(String oldValue, String newValue)
    {
        for(int i=0;i<Rows.size();i++)
        {
            // String.replace swaps every literal occurrence, not a regex. Only the in-memory rows
            // change until WriteToFile is called.
            Rows.set(i, Rows.get(i).replace(oldValue, newValue));
        }
    }//replace

    /*** [STATIC UTILITIES] ***/

    /** read entire file as a string and return **/
    public static String ReadTextFromFile(String filename)
    {
        String rv;

        TextFile src = LoadFromFile(filename);

        if(src == null) { rv = ""; }
        else
        {
            String[] allRows = new String[src.Rows.size()];
            // Rows are joined with "\r\n" whatever endings the file had, then trimmed, so rows
            // "a", "b", "" give "a\r\nb".
            rv = StringOperations.Join(src.Rows.toArray(allRows), "\r\n").trim();
        }//else

        return rv;
    }//ReadTextFromFile

    /** Load from fully qualified file name into TextFile object **/
    public static TextFile LoadFromFile(String filename)
    {
        TextFile rv = new TextFile();

        BufferedReader r = null;
        try
        {
            r = new BufferedReader(new FileReader(filename));
            // The reader overload collects its own read errors, and CopyFrom brings its rows and
            // errors into rv.
            rv.CopyFrom(TextFile.LoadFromFile(r));
        }
        catch(Exception e)
        {
            String eMsg = e.getMessage();
            // getMessage can be null, so a placeholder keeps the error entry readable.
            if(eMsg == null) { eMsg = "error message is null"; }
            rv.Errors.add("Exception in TextFile::LoadFromFile() -- " + eMsg);
        }
        finally
        {
            // Closing in finally releases the file even when reading fails. A failed close is
            // ignored so it cannot replace the result.
            if(r != null) { try { r.close(); } catch(Exception ignore) {} }
        }//c

        return rv;
    }//LoadFromFile

    /** Load string from fully qualified file name **/
    public static String LoadStringFromFile(String filename)
    {
        String rv = "";

        BufferedReader r = null;
        try
        {
            r = new BufferedReader(new FileReader(filename));
            rv = TextFile.LoadStringFromFile(r);
        }
        catch(Exception e)
        {
            // Any failure yields "", the same result as an empty file.
            rv = "";
        }
        finally
        {
            if(r != null) { try { r.close(); } catch(Exception ignore) {} }
        }//c

        return rv;
    }//LoadStringFromFile

    /**
     * Load Rows from BufferedReader into TextFile and return <br />
     * NOTE: caller is responsible for closing reader after call
     **/
    public static TextFile LoadFromFile(BufferedReader r)
    {
        TextFile rv = new TextFile();

        if(r == null) { rv.Errors.add("ERROR in TextFile::LoadFromFile() -- reader was null"); }
        else
        {
            try
            {
                String cLine = "";
                // readLine drops line terminators. Rows read before an exception stay in Rows
                // alongside the error entry.
                while((cLine = r.readLine()) != null) { rv.Rows.add(cLine); }
            }
            catch(Exception e)
            {
                String eMsg = e.getMessage();
                if(eMsg == null) { eMsg = "error message is null"; }
                rv.Errors.add("Exception in TextFile::LoadFromFile() -- " + eMsg);
            }
        }//else

        return rv;
    }//LoadFromFile

    /**
     * Read string from BufferedReader (lines are concatenated without separators)
     */
    public static String LoadStringFromFile(BufferedReader r)
    {
        String rv = "";

        if(r != null)
        {
            try
            {
                StringBuilder sb = new StringBuilder();
                String cLine = "";
                // Lines are joined with no separator, so "ab" and "cd" give "abcd". On an
                // exception rv stays "" even if some lines were read.
                while((cLine = r.readLine()) != null) { sb.append(cLine); }
                rv = sb.toString();
            }
            catch(Exception e) {  }
        }//if

        return rv;
    }//LoadStringFromFile

    /**
     * Write string to file by creating and saving a temporary TextFile object.
     * Carriage returns and line endings are NOT stripped.
     *
     * @param content   A string to write to file as a single row
     * @param filename  A fully qualified path to the file that will be written
     * @return          A success/failure flag
     */
    public static boolean WriteTextToFile(String content, String filename)
    {
        boolean rv = false;

        try
        {
            TextFile tFile = new TextFile();
            // The whole string becomes one row, so embedded line breaks are written unchanged, and
            // println adds the platform line separator after it.
            tFile.Rows.add(content);
            rv = WriteToFile(filename, tFile);
        }
        catch (Exception e) { }

        return rv;
    }//WriteTextToFile

    /** Write current Rows to TextFile (Errors are cleared on each call) **/
    public static boolean WriteToFile(String filename, TextFile src)
    {
        boolean rv = false;

        if(src != null)
        {
            // Errors are cleared so they describe only this write.
            src.Errors.clear();

            PrintWriter w = null;

            try
            {
                // PrintWriter(filename) creates the file or truncates an existing one.
                w = new PrintWriter(filename);
                rv = TextFile.WriteToFile(w, src);
                w.close();
                if(rv && w.checkError())
                {
                    rv = false;
                    src.Errors.add("ERROR in TextFile::WriteToFile() -- writer reported an error on close");
                }
            }
            catch(Exception e)
            {
                rv = false;
                String eMsg = e.getMessage();
                if(eMsg == null) { eMsg = "error message is null"; }
                src.Errors.add("Exception in TextFile::WriteToFile() -- " + eMsg);
            }
            finally
            {
                if(w != null) { try { w.close(); } catch(Exception ignore) {} }
            }//f
        }//if

        return rv;
    }//WriteToFile

    /**
     * Write TextFile rows to PrintWriter <br />
     * NOTE: caller is responsible for closing writer after call
     **/
    public static boolean WriteToFile(PrintWriter w, TextFile src)
    {
        boolean rv = false;
        if(w != null && src != null)
        {
            src.Errors.clear();
            Boolean ok = true;

            // println writes the platform line separator after each row. PrintWriter does not
            // throw IOException here; write failures show only through checkError, so this catch
            // sees runtime exceptions only.
            try { for(String cRow : src.Rows) { w.println(cRow); } }
            catch(Exception e)
            {
                String eMsg = e.getMessage();
                if(eMsg == null) { eMsg = "error message is null"; }
                src.Errors.add("Exception in TextFile::WriteToFile() -- " + eMsg);
                ok = false;
            }

            if(ok && w.checkError())
            {
                src.Errors.add("ERROR in TextFile::WriteToFile() -- writer reported an error");
                ok = false;
            }

            rv = ok;
        }//if

        return rv;
    }//WriteToFile

}//end of TextFile
