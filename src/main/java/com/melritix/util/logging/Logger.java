/*
 * Writes log lines to a file named after the logger, opening it in append mode for each message
 * and closing it again afterwards. Print lazily calls InitLog on first use; InitLog picks the
 * directory and builds OutPath. It then either empties the file or, when RetainLogs is set, adds a
 * yyyyMMdd suffix and deletes expired matching files. Before each write, AppendLog compares the
 * clock with LastWrite and calls ReinitLog when the day has changed.
 */
package com.melritix.util.logging;

import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeSpan;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Calendar;
import java.util.regex.Pattern;

public class Logger {
   
    public static String DefaultExtension = "txt";
    
    public static Boolean UseDebugLog = false;
    public static Boolean DefaultInitDaily = true;
    public static Boolean DefaultRetainLogs = false;
    /**
     * Created at class load from the static defaults, so later changes to DefaultExtension don't
     * change this logger.
     */
    public static Logger DEBUG = new Logger("DEBUG");

    
    /**
     * Fields & Properties
     * 
     * 
     */
    
    public PrintWriter w;

    public boolean InitDaily;
    public Boolean RetainLogs;
    public String Extension;
    
    public String Name;
    
    public TimeSpan RetentionPeriod;
    public String OutPath;
    /**
     * Epoch milliseconds of the previous write; 0 until the first AppendLog.
     */
    public long LastWrite;
    
    private String _outputDir;
    
    
    /**
     * Constructors & Initialization
     * 
     * 
     */

    public Logger () {   
        this(Logger.class, DefaultExtension);
    }
    
    public Logger (Class _type) {
        this(_type.getSimpleName(), DefaultExtension);
    }
    
    public Logger (Class _type, Boolean _initDaily) {
        this(_type);
        InitDaily = _initDaily;
    }
    
    public Logger (Class _type, String _extension) {
        this(_type.getSimpleName(), _extension);
    }
    
    public Logger(String _name, Boolean _initDaily) {
        this(_name, DefaultExtension);
        InitDaily = _initDaily;
    }
    
    public Logger(String _name) {
        this(_name, DefaultExtension);
    }
    
    /**
     * Every constructor ends here; the Boolean overloads replace InitDaily only after this
     * returns, and no file is touched until InitLog.
     */
    public Logger(String _name, String _extension) {

        w = null;
        Name = "";
        OutPath = "";
        InitDaily = DefaultInitDaily;
        RetainLogs = DefaultRetainLogs;
        Extension = DefaultExtension;
        HasBeenInitialized = false;
        RetentionPeriod = new TimeSpan(14, 0, 0, 0);
        LastWrite = 0;
        _outputDir = "";

        Name = _name;
        Extension = _extension;
        HasBeenInitialized = false;
    }
    
    
    /**
     * Basic Logging Operations
     * 
     * 
     */
    
    protected Boolean IsNewDay() {
        
        // Returns true if it's a new day since we last wrote to this log.
        
        Calendar cTime = TimeOperations.GetCurrentCalendar();
        Calendar _lastWrite = TimeOperations.GetTime(LastWrite);
        
        // A LastWrite of 0 maps to 1970, so the very first write never counts as a new day.
        if (_lastWrite.get(Calendar.YEAR) < 1990) {          
            return false;
        }
        
        // Fields are compared from year down to day, each reached only when the earlier ones are
        // equal. A December write checked in January of the next year returns true here, and the
        // 31st checked against the 1st of the next month returns true at the month check.
        if (_lastWrite.get(Calendar.YEAR) < cTime.get(Calendar.YEAR)) {
            return true;
        }
        
        if (_lastWrite.get(Calendar.YEAR) > cTime.get(Calendar.YEAR)) {
            return false;
        }
        
        if (_lastWrite.get(Calendar.MONTH) < cTime.get(Calendar.MONTH)) {
            return true;
        }
        
        if (_lastWrite.get(Calendar.MONTH) > cTime.get(Calendar.MONTH)) {
            return false;
        }        
        
        if (_lastWrite.get(Calendar.DAY_OF_MONTH) < cTime.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }        
        
        return false;
    }
    
    /**
     * Matches only this log's own files, Name.Extension and Name.<yyyyMMdd>.Extension. The age
     * check uses file creation time. Any failure, including an unlistable directory,
     * silently ends the loop.
     */
    protected void PruneLogs() {
        
        // Iterate through all logs in the current output directory and delete logs of
        // the specified name which are older than the retention period.


        File dir = new File(_outputDir);
        BasicFileAttributes attr;
        long creationTime;
        
        File[] files = dir.listFiles();
        try {            
            for (File f : files)
            {
                // For Name DEBUG and Extension txt this matches DEBUG.txt and DEBUG.<eight
                // digits>.txt but not DEBUG2.txt; Pattern.quote keeps dots in either part literal.
                if (f.getName().matches(Pattern.quote(Name) + "(\\.\\d{8})?\\." + Pattern.quote(Extension))) {
                    
                    attr = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
                    
                    FileTime creationTimeFileTime = attr.creationTime();
                    creationTime = creationTimeFileTime.toMillis();
                    
                    // A file is deleted only when its age strictly exceeds RetentionPeriod; a
                    // failure here leaves later files unchecked.
                    if ((TimeOperations.GetCurrentTime() - creationTime) > RetentionPeriod.TotalMilliseconds()) {
                        Files.delete(f.toPath());
                    }
                }
                else {
                    ;
                }
            }
        } catch (Exception e) {
            ;
        }
        
    }
    
    public void InitLog() {
        // Passes DefaultRetainLogs, not the instance RetainLogs, so lazy initialization from Print
        // applies the static default.
        this.InitLog(System.getProperty("user.dir"), DefaultRetainLogs, RetentionPeriod);
    }
    
    public void InitLog(String outDir) {
        this.InitLog(outDir, DefaultRetainLogs, RetentionPeriod);
    }
    
    public void InitLog(String outDir, Boolean retainLogs) {
        this.InitLog(outDir, retainLogs, RetentionPeriod);
    }
    
    public void InitLog(String outDir, Boolean retainLogs, TimeSpan retentionPeriod) {
        
        HasBeenInitialized = true;
        RetainLogs = retainLogs;
        RetentionPeriod = retentionPeriod;
        CloseLog();
        String _name = Name;
        
        if (RetainLogs) {
            _name += "." + TimeOperations.GetTimeString(TimeOperations.GetCurrentCalendar(),"yyyyMMdd");
        }

        File f = new File(outDir);
        if (f.isDirectory()) {
            // The platform file separator is appended to the directory.
            _outputDir = outDir + File.separator;
        }
        else {
            // not a directory, fall back to the working directory
            _outputDir = System.getProperty("user.dir") + File.separator;
        }
        
        OutPath = _outputDir + _name + "." + Extension;
        
        // A dated file is created by the first AppendLog; a plain file is truncated at once by
        // OpenLog(true).
        if (RetainLogs) {
            PruneLogs();
        }
        else {
            OpenLog(true);
        }
    }
    
    public void ReinitLog() {
        
        if (false == HasBeenInitialized) {
            this.InitLog();
        } else {

            this.CloseLog();
            // Runs even when RetainLogs is false; the undated file also matches the pattern, so it
            // is deleted once older than RetentionPeriod.
            PruneLogs();

            if (RetainLogs) {
                OutPath = _outputDir + Name + "." + TimeOperations.GetTimeString(TimeOperations.GetCurrentCalendar(), "yyyyMMdd") + "." + Extension;
            }

            // With RetainLogs this creates the new day's empty dated file; without it the same
            // file is cleared, giving the daily reset.
            this.OpenLog(true);
        }
    }
        
    protected void OpenLog(Boolean reset) {

        try {
            // The append flag is !reset, so reset true truncates or creates the file. On failure w
            // keeps its old value, which is null after any CloseLog.
            w = new PrintWriter(new BufferedWriter(new FileWriter(OutPath, !reset)));
        }
        catch (Exception e) {
            ;
        }
        // A reset open only empties or creates the file, so the writer is closed at once and
        // writes reopen in append mode.
        if (reset) {
            CloseLog();
        }
    }
    
    protected void CloseLog() {
        
        if (null != w) {
            try {
                w.close();
                w = null;
            }
            catch (Exception e) {

            }
        }
        
    }
    
    protected void AppendLog(String msg) {
                
                
        // Must run before LastWrite is updated below, since IsNewDay compares against the previous
        // write.
        if (RetainLogs || InitDaily) {
            if  (IsNewDay())
            {
                ReinitLog();
            }
        }
        
        LastWrite = TimeOperations.GetCurrentTime(); // help us figure out when the 'day' changes
        
        // If the open failed, w is null and println throws, which the empty catch absorbs; the
        // finally still closes.
        OpenLog(false);
        try {
            w.println(msg);
        }
        catch (Exception e) {
        } finally {
            CloseLog();
        }      
    }
    
    /**
     * Advanced Logging Operations
     * 
     * 
     */

    public void Info(String msg) {
        Info(msg, true);
    }

    public void Info(String msg, Boolean includeTimestamp) {
        // Yields for example "INFO  Name - msg" with two spaces after the level; Error uses the
        // same layout.
        String _msg = "INFO  " + Name + " - " + msg;
        Print(_msg, includeTimestamp);
    }

    public void Error(String msg) {
        Error(msg, true);
    }

    public void Error(String msg, Boolean includeTimestamp) {
        String _msg = "ERROR  " + Name + " - " + msg;
        Print(_msg, includeTimestamp);
    }

    public void Print(String msg) {
        Print(msg, false);
    }
    
    public void Print(String msg, Boolean includeTimestamp) {
        
        if (false == HasBeenInitialized) {
            this.InitLog();
        }
        
        String _msg = msg;
        if (includeTimestamp) {
            _msg = TimeOperations.GetTimeString(TimeOperations.GetCurrentCalendar(),"yyyy-MM-dd HH:mm:ss.SSS") + " -- " + _msg;
        }
        
        AppendLog(_msg);
    }
    
    /**
     * Set only by InitLog; Print and ReinitLog check it to decide whether to call InitLog first.
     */
    public boolean HasBeenInitialized;
}
